/*
 * Shows a server-supplied list of check-list forms for one document, then takes the user through
 * filling a form, signing it and asking the server to email the result. onCreate parses the
 * five-field intent message and queues DoShowFormList behind a progress dialog, as the new/history
 * toggle also does. DoShowFormList posts a form-encoded request and turns the delimited reply into
 * a button and text rows per record, or shows the error with the sent and received data. A record
 * button starts CheckListForm (request 333); its OK result starts CapureSignature (666), whose OK
 * result calls GoSendCheckListResultBeEmail.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class FormList extends Activity implements View.OnClickListener{

	/**
	 * Parallel arrays indexed by CheckListFormRecordIDPtr. Slot N holds the form and result record
	 * ids behind the button whose id is 9000 + N. Slot 0 is never filled because the pointer is
	 * incremented before each write, so the 1000-slot arrays hold at most 999 records.
	 */
	int[] arCheckListFormRecordID;
	int[] arCheckListResultRecordID;
	
	/**
	 * Count of records placed by the latest DoShowFormList call, reset to 0 there before parsing.
	 */
	int CheckListFormRecordIDPtr;
	
	/**
	 * Fields taken from the incoming intent message in onCreate and passed on unchanged to
	 * CheckListForm when a record is picked.
	 */
	String  BgateDocType;	    
	String  BgateGroupNum;	    
	String  BgateDocNumber;	    
	String  BgateDocRecordID;	 
	String  BgateAccountKey;
	
	/**
	 * Extra key under which this activity reads its own input and writes the messages for
	 * CheckListForm and CapureSignature.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	 
	private static final String My_Params_PREFS_NAME = null;
		
	/**
	 * Holds "NEW" or "HISTORY". It is sent as HistNew to choose which set the server returns, and
	 * FLFlipHistNewAndReload toggles it.
	 */
	String FlipHistNewState;
	
	/**
	 * Regex for ".!!.". The dots and bangs sit in character classes so they match literally, where
	 * a bare "." would match any character.
	 */
	String IPhoneDelimiter_RegExp;
	
	String SecondaryDelimiter_RegExp;
	
	/**
	 * Literal form of the same separator, used to join outgoing messages so the receiving side can
	 * split them with the regex.
	 */
	String ActvtyToActvtyDelimiter;
	
	/**
	 * Carries the result record id from the form result (request 333) to the signature result
	 * (request 666), because the second result's intent is not read for it.
	 */
	String SigndCheckListResultRecordID;

	private ProgressDialog dialog;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where views may be built.
	 */
	private Handler handler = new Handler();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_list);
		
		arCheckListFormRecordID = new int[1000];
		arCheckListResultRecordID = new int[1000];
		SigndCheckListResultRecordID = "";
		
		IPhoneDelimiter_RegExp		= "[.][!][!][.]";
		SecondaryDelimiter_RegExp 	= "[/][/]";
		ActvtyToActvtyDelimiter		= ".!!.";
		
		
		// The request methods run their HTTP calls on the main thread through the handler, and
		// permitAll lifts StrictMode's network check that would otherwise throw there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
	      // enable network tasks on Android Honeycomb+
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
		}		
		
	    Intent i = getIntent();
	    
	    // Get the message from the intent
	    
	    String message = i.getStringExtra(EXTRA_MESSAGE); // [!!!] LIST Delimiter
	    
	    // Needs at least five pieces. For example "T.!!.G.!!.N.!!.R.!!.K" gives type T, group G,
	    // number N, record id R and account key K; fewer pieces throw
	    // ArrayIndexOutOfBoundsException below.
	    String[] separated = message.split( IPhoneDelimiter_RegExp );  
	    
	    BgateDocType 	= separated[0] ;	    
	    BgateGroupNum 	= separated[1] ;	    
	    BgateDocNumber 	= separated[2] ;	    
	    BgateDocRecordID	= separated[3] ;	   
	    BgateAccountKey = separated[4] ;
	    
	    FlipHistNewState = "NEW";
	    
	    Toast.makeText(FormList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
		
		// Shown now and dismissed by the posted runnable once the list is built.
		dialog = new ProgressDialog(this);
		
	
		dialog.setMessage( getResources().getString(R.string.strGettingData) );
		dialog.show();
		

		// The thread only posts a runnable, so DoShowFormList runs on the UI thread after this
		// callback returns, not on the new thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				
			handler.post(new Runnable() {
					
			public void run() {
				
				DoShowFormList(FlipHistNewState);
						
				dialog.dismiss();
					
					
			}
 
		});
	      
 
}
      
};
 
thread.start();

	}	

	/**
	 * Posts LoadForms with FormState as HistNew and saves the command name and its duration. It
	 * then clears the list container and rebuilds it from the reply. Any connection, short-reply
	 * or server error is shown in place of the list.
	 */
	void DoShowFormList(String FormState)	{
		
		   SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);

		   String s_ServerURL		= settings.getString("ServerURL", "");
		   String s_UserName		= settings.getString("UserName", "");
		   String s_UserPassword	= settings.getString("UserPassword", "");
           
           // Send data
           String urls = s_ServerURL + "/IPhoneWebService.asp";           
           String data = "";
           String data_from_server="";
           
           String ActivitySendData = "LoadForms";
           int cnt = 0;
           String[] arResultColumns;
           
           String Err1_String = "Err1:";
           String Err2_String = "Err2:";
        
           String ErrMsg = "";

           float s_ConnectTimeout;
           float s_ReadTimeout;           
           int i_ConnectTimeout;
           int i_ReadTimeout;
           long StartTick;
           
			 // Timeouts are stored as seconds in text and may be fractional, so "2.5" becomes 2500
			 // ms after the multiply below.
			 s_ConnectTimeout 		= Float.parseFloat( settings.getString("ConnectTimeout", "10") );
			 s_ReadTimeout 			= Float.parseFloat( settings.getString("ConnectTimeout", "30") );
    
			   i_ConnectTimeout = (int)(s_ConnectTimeout * (float)1000);
			   i_ReadTimeout	= (int)(s_ReadTimeout * (float)1000);

              // Start of the interval that is saved as LastCmdConnExecTime whether the request
              // succeeds or fails.
              StartTick	= System.currentTimeMillis();

           
                       
           try{
        	   
            // Defined URL  where to send data
            URL url = new URL( urls );
           
            // Send POST data request

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            
            // Every value is URL-encoded, so the body is plain ASCII and its byte count equals the
            // characters the PrintWriter writes.
            data  = "UserName="        + URLEncoder.encode(s_UserName, "UTF-8");
            data += "&UserPassword="   + URLEncoder.encode(s_UserPassword, "UTF-8");
            data += "&CMD="            + URLEncoder.encode(ActivitySendData, "UTF-8");
            data += "&UniqDeviceID="    + URLEncoder.encode( settings.getString("UniqDeviceID", ""), "UTF-8");
            
            data += "&HistNew="        + URLEncoder.encode(FormState, "UTF-8");            
            
            data += "&BgateDocRecordID="    + URLEncoder.encode(BgateDocRecordID, "UTF-8");            
            data += "&BgateDocType="    + URLEncoder.encode(BgateDocType, "UTF-8");            
    
            // The previous command's name and duration, saved at the end of the last request, are
            // sent along with this one.
            data += "&LastCmdSend="			+ URLEncoder.encode( settings.getString("LastCmdSend", ""), "UTF-8");
            data += "&LastCmdConnExecTime="	+ URLEncoder.encode( settings.getString("LastCmdConnExecTime", ""), "UTF-8");
            
                                    
            // -------------------------------------------------------------------            
           conn.setConnectTimeout(i_ConnectTimeout);
           conn.setReadTimeout(i_ReadTimeout);
           conn.setDoOutput(true);
           conn.setRequestMethod("POST");
           // Must be set before getOutputStream. The declared length has to match the bytes
           // written exactly, or the request fails.
           conn.setFixedLengthStreamingMode(data.getBytes().length);            
           conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
           PrintWriter out = new PrintWriter( conn.getOutputStream() );
           out.print(data);            
           out.flush();            
           out.close();            
            // -------------------------------------------------------------------
            // Get the server response
            
            Scanner inStream = new Scanner(conn.getInputStream());
            
            // Lines are joined with no separator, so line breaks in the reply vanish before
            // splitting.
            while(inStream.hasNextLine())
            {
            	  data_from_server += (inStream.nextLine());            	  
            }
            
       }
           catch(MalformedURLException e)
            {
                // Err1 marks a URL that cannot be built from ServerURL, and Err2 marks any I/O
                // failure, timeouts included. Both empty the reply, so parsing is skipped and the
                // error view is shown.
                ErrMsg = Err1_String + e.toString() ;
                data_from_server = "";
            }
            catch(IOException e1)
            {
            	   ErrMsg = Err2_String + e1.toString() ;
            	   data_from_server = "";
            }
         
           // Write Settings
           
           SharedPreferences.Editor editor = settings.edit();
           
           // Elapsed milliseconds as float text, so 1234 ms is stored as "1234.0" and sent with
           // the next request. commit writes synchronously before the list is drawn.
           editor.putString( "LastCmdConnExecTime", Float.toString( System.currentTimeMillis() - StartTick ) );
           editor.putString( "LastCmdSend", ActivitySendData );
           
           editor.commit();

           //Write data on Tab area
           
           LinearLayout ll = (LinearLayout)findViewById(R.id.FLlinearLayout);
           // Cleared first, so a reload after the toggle replaces the old list instead of
           // appending to it.
           ll.removeAllViews();
           
           // Splitting an empty string returns a one-element array holding "", which keeps both
           // arrays non-null when the error path skips parsing.
           arResultColumns = "".split(".");    
           String arResultForms[] = "".split(".");  
           
           int CurrPos;
    	   CurrPos = 0;
    	   
    	   String s_SubField;
    	   
    	   if (ErrMsg.length() == 0)    	   	   
    	   {    	     
    		   // Reply layout, separated by ".!!.": a count cnt, then cnt column definitions, then
    		   // records of cnt fields each. A count below 1 means the next field is the server's
    		   // error text.
    		   arResultForms = data_from_server.split( IPhoneDelimiter_RegExp );

	    	   if (arResultForms.length > 1) 
	    	   {	   
	   
	    		   cnt = Integer.parseInt( arResultForms[0] );
	    		   
	    		   if (cnt < 1)
	    		   {	    		   
	    			   ErrMsg =	arResultForms[1];	    			   
	    		   }	    	   
	    	   }
	    	   else
	    	   {
	    		   ErrMsg = "Result From Server is Short";
	    		   cnt = 0;
	    	   }    	   
    	   
    	   }    	
   
     	   if (ErrMsg.length() == 0)    	   	   
    	   {	
      	       	       	  
    		   // load content Columns
    		   arResultColumns = new String[cnt];
    		   
    		   String arResultCaption[] = new String[cnt];
    		   
    		   // load column definition
    		   
    		   CurrPos = 0;
    		   
    		   // Each definition is "name//caption", and a missing caption becomes "". The length
    		   // check stops at a short reply, which leaves the later column names null.
    		   while (CurrPos < cnt && CurrPos + 1 < arResultForms.length)
    		   {
      
    			   String[] arSubFields = arResultForms[CurrPos + 1].split(SecondaryDelimiter_RegExp);
      
			       s_SubField =  arSubFields[0]; 
			       
			       arResultColumns[CurrPos] = s_SubField;
			       
			       if (arSubFields.length > 1)
			       {			       
			    	   arResultCaption[CurrPos] = arSubFields[1];
			       }
			       else
			       {
			         arResultCaption[CurrPos] = "";
			       }
		      
			       CurrPos++;
    		   
    		   }
    		
    		// Records start right after the definitions, and CurrPos points one place before each
    		// record's first field.
    		CheckListFormRecordIDPtr = 0;
    		CurrPos = cnt;
    		
    		// cnt must be at least 4 because columns 2 and 3 and record fields 3 and 4 go into the
    		// header. CurrPos < length - cnt ensures that the record's last field, at CurrPos +
    		// cnt, exists. The pointer check keeps writes below index 1000.
    		while (cnt >= 4 && CurrPos < arResultForms.length - cnt
    				&& CheckListFormRecordIDPtr + 1 < arCheckListFormRecordID.length)
    		{
    			// For example, with cnt 5 and 11 fields, CurrPos 5 passes 5 < 6. The ids come from
    			// fields 6 and 7, the header from fields 8 and 9, and field 10 becomes a row.
    			// CurrPos then becomes 10 and the loop ends.
    			CheckListFormRecordIDPtr++;
    			arCheckListFormRecordID[CheckListFormRecordIDPtr] = Integer.parseInt( arResultForms[CurrPos+1] );
    			arCheckListResultRecordID[CheckListFormRecordIDPtr] = Integer.parseInt( arResultForms[CurrPos+2] );
    			
    			// prepare header
    			
    			Button b1 = new Button(this);
                
    			b1.setText( CheckListFormRecordIDPtr + ". " +
                         arResultColumns[2] + ": " + arResultForms[CurrPos+3] + ". " +
                         arResultColumns[3] + ": " + arResultForms[CurrPos+4] 
                       );
                
    			b1.setTextSize(20);
    			b1.setTextColor( getResources().getColor( R.color.btnFontColor ) );
    			
    			b1.setBackgroundResource(R.drawable.my_button);
    			b1.setTypeface(null, Typeface.BOLD);
    			b1.setGravity(Gravity.RIGHT);
    			
                // The 9000 offset lets onClick recover the array slot by subtraction, so the first
                // record's button gets 9001.
                b1.setId( 9000 + CheckListFormRecordIDPtr );
                b1.setOnClickListener(this);
                // add the new button to an existing parent's container
                ll.addView(b1);    
    			
    			// /prepare header
    		   		   			
    			int CurrPos2 = 4;
    			
    			String mycolor = "#ffffff";
    			
           	   	// Record fields 4 to cnt-1 become one row each, read from CurrPos + 1 + CurrPos2
           	   	// and labelled with the matching column name.
           	   	while (CurrPos2 < cnt)
           	   	{    	   	
           	   		TextView myTextBox1 = new TextView(this);
           	     
           	   		int i = 1;
             
           	   		String myData = arResultForms[CurrPos + i + CurrPos2];
             
           	   		
                	// A field holding a font tag sets only the colour: the six characters after
                	// "<font color=" become the colour, so "<font color=ff8800>" gives "#ff8800",
                	// and that row gets no text. Any other field shows a bold label and an italic
                	// value in white.
                	if (myData.contains("<font color="))
                	{
                		
                		String FontPiece = myData.split("<font color=")[1];
                			
                		mycolor = FontPiece.substring(0, 6);
                		
                		mycolor = "#" +  mycolor;

                	}
                	else
                	{
                		myTextBox1.setText( Html.fromHtml("<b>" + arResultColumns[CurrPos2] + "</b> <i>" + myData + "</i>") );
                		mycolor = "#ffffff";                    		
                	}
            	   	
            	   	myTextBox1.setGravity(Gravity.RIGHT);
            	   	myTextBox1.setTextColor(Color.parseColor(mycolor));
            	   	myTextBox1.setTextSize(20);
            	   	
              	   	// add the new textview to an existing parent's container
              	   	ll.addView(myTextBox1);
             
              	   	CurrPos2 ++;
           	   	}

    			// insert horizontal line
    			
    			TextView myLineBox = new TextView(this);
      	   		// A thin red strip made of a space at size 3 marks the end of each record, and the
      	   		// blank view after it adds spacing.
      	   		myLineBox.setText(" ");
      	   		
      	   		myLineBox.setBackgroundColor(Color.parseColor("#ff0000"));
      	   		myLineBox.setTextSize(3);
      	   		ll.addView(myLineBox); 
    			
      	    	TextView myLineBox2 = new TextView(this);
	   		myLineBox2.setText(" ");
	   		
	   		ll.addView(myLineBox2); 
    			
    			// Moves past a whole record of cnt fields.
    			CurrPos = CurrPos + cnt;    		
    			
    		}
    	   }
	       
    	   // Error view: a label, the message in a focused editable box, then the raw reply and
    	   // the body that was sent.
    	   if (ErrMsg.length() > 0)    	   	   
    	   {
 
	        TextView myTextBox1b = new TextView(this);      		  
      	   	myTextBox1b.setText( getResources().getString(R.string.strError));
      	   	myTextBox1b.setTextColor(Color.parseColor("#ffffff"));
      	   	myTextBox1b.setBackgroundColor(Color.parseColor("#ff0000"));
      	   	ll.addView(myTextBox1b);	    	   
      	    		      	   		
      	   	EditText myTextBox1 = new EditText(this);      		  
      	   	myTextBox1.setText(ErrMsg);      		  
      	   	myTextBox1.setTextColor(Color.parseColor("#ff0000"));
      	   	myTextBox1.setBackgroundColor(Color.parseColor("#ffffff"));
      	   		
      	   	myTextBox1.requestFocus();
      	   		
      	   	ll.addView(myTextBox1);
      	   		
      	   	myTextBox1b = new TextView(this);      		  
      	   	myTextBox1b.setText( getResources().getString(R.string.strRcvdData));
      	   	myTextBox1b.setTextColor(Color.parseColor("#ffffff"));
      	   	myTextBox1b.setBackgroundColor(Color.parseColor("#ff0000"));
      	   	ll.addView(myTextBox1b);
      		   	
      	   	myTextBox1 = new EditText(this);
      		 
      	   	myTextBox1.setText(data_from_server);
      	   	myTextBox1.setTextColor(Color.parseColor("#ff0000"));
      	   	myTextBox1.setBackgroundColor(Color.parseColor("#ffffff"));
      	   	ll.addView(myTextBox1);		    	   
      	   		
      	   	myTextBox1b = new TextView(this);      		  
      	   	myTextBox1b.setText( getResources().getString(R.string.strSndData));
      	   	myTextBox1b.setTextColor( Color.parseColor("#ffffff"));
      	   	myTextBox1b.setBackgroundColor(Color.parseColor("#ff0000"));
      	   	myTextBox1b.setTextSize(20);
      	   	ll.addView(myTextBox1b);

      	   	myTextBox1 = new EditText(this);
      		  
      	   	// The password value is masked before display. Because it was URL-encoded, an '&'
      	   	// inside it appears as %26 and cannot end the match early.
      	   	myTextBox1.setText(data.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
      	   	myTextBox1.setTextColor( Color.parseColor("#ff0000") );
      	   	myTextBox1.setBackgroundColor( Color.parseColor("#ffffff") );

      	   	ll.addView(myTextBox1);		    	   
           
    	   }	       	    
           
	}
	
	
	/**
	 * Posts SendCheckListResultByEmail for the given result id, but only when the
	 * EmailSignFileWhenSignd preference is not "y" (its default is "n"). On success, field 2 of
	 * the reply is shown as a toast. Errors are appended below the current list, which is not
	 * cleared here. The command and timing preferences are updated as in DoShowFormList.
	 */
	void GoSendCheckListResultBeEmail(String CheckListResultRecordID)
	{
		   SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);

		   String s_ServerURL			= settings.getString("ServerURL", "");
		   String s_UserName			= settings.getString("UserName", "");
		   String s_UserPassword		= settings.getString("UserPassword", "");
         
           // Send data
           String urls = s_ServerURL + "/IPhoneWebService.asp";           
           String data = "";
           String data_from_server="";
           
           String ActivitySendData = "SendCheckListResultByEmail";
           int cnt;
           String[] arResultColumns;
           
           String Err1_String = "Err1:";
           String Err2_String = "Err2:";
        
           String ErrMsg = "";
           
           float s_ConnectTimeout;
           float s_ReadTimeout;           
           int i_ConnectTimeout;
           int i_ReadTimeout;
           long StartTick;           
       	   
			 s_ConnectTimeout 		= Float.parseFloat( settings.getString("ConnectTimeout", "10") );
			 s_ReadTimeout 			= Float.parseFloat( settings.getString("ConnectTimeout", "30") );
    
			   i_ConnectTimeout = (int)(s_ConnectTimeout * (float)1000);
			   i_ReadTimeout	= (int)(s_ReadTimeout * (float)1000);

              StartTick	= System.currentTimeMillis();           

        if (settings.getString("EmailSignFileWhenSignd" , "n").equals("y") ==  false )
        {
        	   
        	   try{
        	   
            // Defined URL  where to send data
            URL url = new URL( urls );
           
            // Send POST data request

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            
            data  = "UserName="        + URLEncoder.encode(s_UserName, "UTF-8");
            data += "&UserPassword="   + URLEncoder.encode(s_UserPassword, "UTF-8");
            data += "&CMD="            + URLEncoder.encode(ActivitySendData, "UTF-8");
            data += "&UniqDeviceID="    + URLEncoder.encode( settings.getString("UniqDeviceID", ""), "UTF-8");
            data += "&CheckListResultRecordID="    + URLEncoder.encode(CheckListResultRecordID, "UTF-8");            

            data += "&LastCmdSend="			+ URLEncoder.encode( settings.getString("LastCmdSend", ""), "UTF-8");
            data += "&LastCmdConnExecTime="	+ URLEncoder.encode( settings.getString("LastCmdConnExecTime", ""), "UTF-8");
            
            // -------------------------------------------------------------------            
           conn.setConnectTimeout(i_ConnectTimeout);
           conn.setReadTimeout(i_ReadTimeout);
           conn.setDoOutput(true);
           conn.setRequestMethod("POST");
           conn.setFixedLengthStreamingMode(data.getBytes().length);            
           conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
           PrintWriter out = new PrintWriter( conn.getOutputStream() );
           out.print(data);            
           out.flush();            
           out.close();            
            // -------------------------------------------------------------------
            // Get the server response
            
            Scanner inStream = new Scanner(conn.getInputStream());
            
            while(inStream.hasNextLine())
            {
            	  data_from_server += (inStream.nextLine());            	  
            }
            
       }
           catch(MalformedURLException e)
            {
                ErrMsg = Err1_String + e.toString() ;
                data_from_server = "";
            }
            catch(IOException e1)
            {
            	   ErrMsg = Err2_String + e1.toString() ;
            	   data_from_server = "";
            }

           //-----------------------------
           
           SharedPreferences.Editor editor = settings.edit();
           
           editor.putString( "LastCmdConnExecTime", Float.toString( System.currentTimeMillis() - StartTick ) );
           editor.putString( "LastCmdSend", ActivitySendData );
           
           editor.commit();
           
           LinearLayout ll = (LinearLayout)findViewById(R.id.FLlinearLayout);
           
           arResultColumns = "".split(".");  
  
           String arResultForms[];  
    	       	   
    	   if (ErrMsg.length() == 0)    	   	   
    	   {
    		   	  arResultForms = data_from_server.split( IPhoneDelimiter_RegExp );

	    	   // Same reply rule as the list: the count comes first, and a count below 1 puts the
	    	   // error text in field 1.
	    	   if (arResultForms.length > 1) 
	    	   {	       
	    		   cnt = Integer.parseInt( arResultForms[0] );
	    		   
	    		   if (cnt < 1)
	    		   {	    			   
	    			   ErrMsg =	arResultForms[1];	    			   	    			
	    		   }	    	   
	    		   else
	    		   {
	    			   // With a count of at least 1, field 2 carries the message shown to the
	    			   // user.
	    			   Toast.makeText(FormList.this, arResultForms[2], Toast.LENGTH_LONG).show();
	    		   }
	    	   }
	    	   else
	    	   {
	    		   ErrMsg = "Result From Server is Short";
	    	   }    	   
    	   
    	  } 
     	   if (ErrMsg.length() > 0)    	   	   
    	   {
 
	        TextView myTextBox1b = new TextView(this);      		  
      	   	myTextBox1b.setText( getResources().getString(R.string.strError));
      	   	myTextBox1b.setTextColor(Color.parseColor("#ffffff"));
      	   	myTextBox1b.setBackgroundColor(Color.parseColor("#ff0000"));
      	   	ll.addView(myTextBox1b);	    	   
      	    		      	   		
      	   	EditText myTextBox1 = new EditText(this);      		  
      	   	myTextBox1.setText(ErrMsg);      		  
      	   	myTextBox1.setTextColor(Color.parseColor("#ff0000"));
      	   	myTextBox1.setBackgroundColor(Color.parseColor("#ffffff"));
      	   		
      	   	myTextBox1.requestFocus();
      	   		
      	   	ll.addView(myTextBox1);
      	   		
      	   	myTextBox1b = new TextView(this);      		  
      	   	myTextBox1b.setText( getResources().getString(R.string.strRcvdData));
      	   	myTextBox1b.setTextColor(Color.parseColor("#ffffff"));
      	   	myTextBox1b.setBackgroundColor(Color.parseColor("#ff0000"));
      	   	ll.addView(myTextBox1b);
      		   	
      	   	myTextBox1 = new EditText(this);
      		 
      	   	myTextBox1.setText(data_from_server);
      	   	myTextBox1.setTextColor(Color.parseColor("#ff0000"));
      	   	myTextBox1.setBackgroundColor(Color.parseColor("#ffffff"));
      	   	ll.addView(myTextBox1);		    	   
      	   		
      	   	myTextBox1b = new TextView(this);      		  
      	   	myTextBox1b.setText( getResources().getString(R.string.strSndData));
      	   	myTextBox1b.setTextColor( Color.parseColor("#ffffff"));
      	   	myTextBox1b.setBackgroundColor(Color.parseColor("#ff0000"));
      	   	myTextBox1b.setTextSize(20);
      	   	ll.addView(myTextBox1b);

      	   	myTextBox1 = new EditText(this);
      		  
      	   	myTextBox1.setText(data.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
      	   	myTextBox1.setTextColor( Color.parseColor("#ff0000") );
      	   	myTextBox1.setBackgroundColor( Color.parseColor("#ffffff") );

      	   	ll.addView(myTextBox1);		    	   
    		   	
    	   }
  
        }	// if (settings.getString("EmailSignFileWhenSignd" , "n").equals("y") ==  false )

	}
	

	
		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_form_list, menu);
		return true;
	}


	/**
	 * Takes a View like a click handler. It toggles FlipHistNewState between NEW and HISTORY,
	 * relabels btnFlipHistNew and reloads the list through the same dialog-and-handler sequence as
	 * onCreate.
	 */
	public void FLFlipHistNewAndReload(View v) {
		
		// Flip State
		   String ButtonText = "";
		
		   Toast.makeText(FormList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
	    
	    if  (FlipHistNewState.equals("NEW") )
	    {
	    	// When the state becomes HISTORY the button gets strFormNew, and it gets
	    	// strFormHistory when the state becomes NEW.
	    	ButtonText = getString(R.string.strFormNew);	    
	        FlipHistNewState	= "HISTORY";
	    }	   
	    else
	    {
	    	ButtonText = getString(R.string.strFormHistory);
	        FlipHistNewState = "NEW";
	    }
	    	    	
	    Button b = (Button) findViewById(R.id.btnFlipHistNew);
	    	    
	    b.setText( ButtonText );
	    
	    
	    // Reload the list with the new state
		
		dialog = new ProgressDialog(this);	
		
		dialog.setMessage( getResources().getString(R.string.strGettingData) );
		dialog.show();
		

		Thread thread = new Thread() {
			@Override
			public void run() {
				
			handler.post(new Runnable() {
					
			public void run() {
				
				DoShowFormList(FlipHistNewState);
						
				dialog.dismiss();
					
					
			}
 
		});
	      
 
}
      
};
 
thread.start();

		
	}

		@Override
		public void onClick(View _v) {
			
			String message;
			int MyID;
			
			// Only record buttons have ids above 9000, so clicks from any other view are ignored.
			MyID = _v.getId();
			
			// clicked button for a selected form
			if (MyID > 9000)
			{
				  
				Toast.makeText(FormList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
				  
				// Reverses the 9000 offset, so id 9003 reads slot 3 of both id arrays.
				int MyFormRecordID = arCheckListFormRecordID[ (MyID - 9000) ];
				int MyResultRecordID = arCheckListResultRecordID[ (MyID - 9000) ] ; 

				
				// Seven fields joined with ".!!.": the four document fields, the form id, the
				// result id, then the account key.
				message = BgateDocType 
                         + ActvtyToActvtyDelimiter + BgateGroupNum
                         + ActvtyToActvtyDelimiter + BgateDocNumber
                         + ActvtyToActvtyDelimiter + BgateDocRecordID
                         + ActvtyToActvtyDelimiter + String.valueOf(MyFormRecordID)
                         + ActvtyToActvtyDelimiter + String.valueOf(MyResultRecordID)
                         + ActvtyToActvtyDelimiter + BgateAccountKey
                         ;    	

	        	   Intent intent = new Intent(this, CheckListForm.class);
	        	   intent.putExtra(EXTRA_MESSAGE, message );                                 
               
	        	   // Request code 333 is matched in onActivityResult to continue on to signature
	        	   // capture.
	        	   startActivityForResult(intent, 333);                                 		
		 	}
			
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			
			// Results that are not RESULT_OK, for either request code, do nothing.
			if (requestCode == 333) { // Form View
				
				 if(resultCode == RESULT_OK){      
				     // Extras returned by CheckListForm. The result record id is also stored in a
				     // field for the later signature step.
				     String CallBackCheckListResultRecordID = intent.getStringExtra("CheckListResultRecordID");
				     String FileNamePrefix = intent.getStringExtra("FileNamePrefix");
				     String CheckListResultNo = intent.getStringExtra("CheckListResultNo");				      
				     String AccountKey = intent.getStringExtra("AccountKey");
				     
				     
				     SigndCheckListResultRecordID = CallBackCheckListResultRecordID;
				        
				    Toast.makeText(FormList.this,  intent.getStringExtra("MyResultMsg"), Toast.LENGTH_SHORT).show();

	        		Toast.makeText(FormList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();

	        		// Get Signature
			        	
	        		Intent intentSign = new Intent(this, CapureSignature.class);

	        		// "986", "0" and "x" are fixed fields passed as they stand. The number, record
	        		// id, account key and file prefix come from CheckListForm's result.
	        		String message = "986" + ActvtyToActvtyDelimiter + "0" + ActvtyToActvtyDelimiter  + 
                                     CheckListResultNo + ActvtyToActvtyDelimiter  + CallBackCheckListResultRecordID + ActvtyToActvtyDelimiter + 
                                     AccountKey + ActvtyToActvtyDelimiter + FileNamePrefix + ActvtyToActvtyDelimiter + "x"
                                     ;
	        		
	        		intentSign.putExtra(EXTRA_MESSAGE, message );

	        		// Request code 666 ties the signature result to the email request below.
	        		startActivityForResult(intentSign, 666);                           
				     
				    }			
				
				
			} else 
			
	       if (requestCode == 666) { // Capture Signature
				
				 if(resultCode == RESULT_OK){      
				        
				    Toast.makeText(FormList.this,  intent.getStringExtra("MyResultMsg"), Toast.LENGTH_LONG).show();
				    
	        		Toast.makeText(FormList.this, getResources().getString(R.string.strSendingEmail), Toast.LENGTH_LONG).show();

				    
    				dialog = new ProgressDialog(this);	
    				
    				dialog.setMessage( getResources().getString(R.string.strGettingData) );
    				dialog.show();
    				

    				Thread thread = new Thread() {
    					@Override
    					public void run() {
    						
    					handler.post(new Runnable() {
    							
    					public void run() {
    						
    						 // Uses the id stored at the 333 result. As in onCreate, the thread
    						 // only posts, so the request runs on the UI thread before the dialog
    						 // is dismissed.
    						 GoSendCheckListResultBeEmail( SigndCheckListResultRecordID );
    								
    						dialog.dismiss();
    							
    							
    					}
    		 
    				});
    			      
    		 
    		}
    		      
    		};
    		 
    		thread.start();
}
} 
}
}
