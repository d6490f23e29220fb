/*
 * Builds a pop-up form from a server reply and sends the user's edits back. onCreate and SLRefresh
 * run the load, which POSTs a LoadSLPU request with stored credentials and the opener's
 * parameters. It splits the reply into fixed-size records and adds text, edit and spinner views to
 * one layout, while recording each object's type, name and spinner values in parallel arrays
 * indexed by ServiceLabObjectsPtr. SLUpdate runs the update, which reads those views back by ID,
 * POSTs them as UpdateSLPU and finishes with RESULT_OK on success. Both requests save their
 * command name and elapsed time in preferences and send the previous pair with the next request.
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
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ServiceLabPopUp extends Activity {
	/**
	 * Key of the extra that onCreate reads the opener's parameter string from.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Query fragment from the opener, appended unencoded to the load request; the load prefixes
	 * "&" when it is missing.
	 */
	public String strParamFromOpener;
	/**
	 * Each bracket holds one character, so this matches the literal four-character sequence ".!!."
	 * that separates fields in the server reply.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	/**
	 * Splits a spinner's data field at each "//" into its option parts.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]";
	/**
	 * arObjName and arObjType are filled in record order by the load and read by the update at the
	 * same index; 100 slots, matching the loop bound in the load.
	 */
	String[] arObjName = new String[100];
	String[] arObjType = new String[100];
	/**
	 * Number of objects parsed by the last successful load; the update walks indices 0 to
	 * ServiceLabObjectsPtr-1.
	 */
	int ServiceLabObjectsPtr;
	/**
	 * Row is the object index and column the option position, so a spinner's selected position
	 * maps straight to the value it sends.
	 */
	String[][] arSpinner = new String[100][100]; // the option values of each spinner object
	public int ServiceLabRecordID;
	/**
	 * ItemKey, BarCodeNo and BarCodePopUpNotesRecordID are taken from HIDDEN objects during the
	 * load and sent as fixed fields by the update.
	 */
	public String ItemKey = "";
	public String BarCodeNo = "";
	public String BarCodePopUpNotesRecordID;
	/**
	 * Set when the "ShowSql" preference is "y"; nothing sets it back to false, so once set it
	 * stays on for this activity. While on, a successful update keeps the screen open.
	 */
	boolean ShowSql=false;
	/**
	 * Shared by onCreate, SLUpdate and SLRefresh; each one replaces it with a new dialog before
	 * starting work.
	 */
	ProgressDialog dialog;

	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run on the
	 * main thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_lab_pop_up);

		// Lifts the thread policy so the network calls in the load and update are allowed on the
		// main thread, which is where the posted runnable runs them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder().permitAll();StrictMode.setThreadPolicy(builder.build());			
		}
		
		Intent intent = getIntent();

// Reading Value From previous Activity
		strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);


		dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.strGettingData));
        
    
        dialog.show();
        // The thread only posts the work to the handler, so the load and then dismiss run on the
        // main thread in that order, and the dialog closes only after the load returns.
        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {


                		DoLoadSericeLabPopUp();
                    	dialog.dismiss();
                    }
                });
            }
        }.start();
	}


/////////////////////////////////////////////////////////////////////////////////////////////
	void DoLoadSericeLabPopUp() {


		// Clearing the layout first makes a refresh replace the previous views instead of
		// appending to them.
		LinearLayout SLPUlinearLayout = (LinearLayout) findViewById(R.id.SLPUlinearLayout);
		SLPUlinearLayout.removeAllViews();

		// An opener value of "id=5" becomes "&id=5" so it joins cleanly after UniqDeviceID; an
		// empty value stays empty and adds nothing.
		if (strParamFromOpener.length() > 0 && !strParamFromOpener.substring(0,1).equals("&"))
		{
			strParamFromOpener = "&"+strParamFromOpener;
		}
		
		
		SharedPreferences Params = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE);
		String SendURL = Params.getString("ServerURL", ""); 
		String strUserName = Params.getString("UserName", ""); 
		String strUserPassword = Params.getString("UserPassword", "");
		String CmdToSend="LoadSLPU";
		// The preference holds seconds as text and is turned into milliseconds: "10" gives 10000
		// and "2.5" gives 2500.
		int ConnectTimeout = (int)(Float.parseFloat(Params.getString("ConnectTimeout","10"))*1000);
		int ReadTimeout = (int)(Float.parseFloat(Params.getString("ConnectTimeout","30"))*1000);
		// Start time for the elapsed time saved after the request, whether it succeeded or not.
		long StartTime = System.currentTimeMillis();
		
		String PostParams = "";
		String returnedData = "";
		String ErrMsg="";

		try {
		      String address = SendURL+"/IPhoneWebService.asp";
		      URL url = new URL(address);
		      HttpURLConnection  conn = (HttpURLConnection ) url.openConnection();
		      

			
		      // Credentials, command and device ID are URL-encoded; the opener's fragment is
		      // appended exactly as received.
		      PostParams = "UserName=" + URLEncoder.encode(strUserName,"UTF-8") + "&" +
		                "UserPassword=" + URLEncoder.encode(strUserPassword,"UTF-8") + "&" +
		    		    "CMD=" + URLEncoder.encode(CmdToSend,"UTF-8") + "&" +
		    		    "UniqDeviceID="+ URLEncoder.encode(Params.getString("UniqDeviceID",""),"UTF-8")
		    		    +strParamFromOpener;
		      // Reports the previous request's command and duration, saved by the bookkeeping step
		      // after every request.
		      PostParams = PostParams + "&LastCmdSend="+ URLEncoder.encode(Params.getString("LastCmdSend",""),"UTF-8");
		      PostParams = PostParams + "&LastCmdConnExecTime="+ URLEncoder.encode(Params.getString("LastCmdConnExecTime",""),"UTF-8");				
			
		      conn.setConnectTimeout(ConnectTimeout);
		      conn.setReadTimeout(ReadTimeout);
		      conn.setDoOutput(true);
		      conn.setRequestMethod("POST");
		      conn.setInstanceFollowRedirects(true);
		      // The declared length is the byte count of PostParams, so the body must be written
		      // exactly as built with nothing added.
		      conn.setFixedLengthStreamingMode(PostParams.getBytes().length);
		      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			
		      PrintWriter xOut = new PrintWriter(conn.getOutputStream());
		      xOut.print(PostParams);
		      xOut.flush();
		      xOut.close();
		     
		      // Lines are joined with no separator, so line breaks in the reply are dropped and
		      // only the ".!!." delimiters carry its structure.
		      Scanner inStream = new Scanner(conn.getInputStream());
		     
		      returnedData = "";
		      //read the response line by line
			while (inStream.hasNextLine())
			{
				returnedData = returnedData+inStream.nextLine();
			}		      
		 }
		 catch(MalformedURLException e) {
			 // A failed request leaves returnedData empty and a non-empty ErrMsg, which skips
			 // parsing and shows the error panel.
			 ErrMsg = "Err1:"+e.toString();
			 returnedData = "";
		 }
		 catch(IOException e) {
			 ErrMsg = "Err2:"+e.toString();
			 returnedData = "";
		 }
		 
		SharedPreferences.Editor ParamsEdit = Params.edit();
		// Elapsed milliseconds saved as float text, for example 1523 ms becomes "1523.0"; the next
		// request sends it as LastCmdConnExecTime.
		ParamsEdit.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis()-StartTime));
		ParamsEdit.putString("LastCmdSend", "LoadSLPU");
		ParamsEdit.commit();

		
		
 		// Splitting an empty string gives a one-element array holding "", a placeholder until the
 		// reply is parsed.
 		String [] arData = "".split(".");
 		String[] arSubSpinnerData = "".split(".");

 		int NoOfFields=0;
		
 		if (ErrMsg.length()==0)
 		{
	 		arData = returnedData.split(IPhoneDelimiter_RegExp);
	 		NoOfFields=0;
	 		if (arData.length>1)
	 		{
	 			// The first field is the field count. A count below 1 means the second field is an
	 			// error message: "0.!!.Login failed" sets ErrMsg to "Login failed".
	 			NoOfFields=Integer.parseInt(arData[0]);
	 			if (NoOfFields<1)
	 			{
	 				ErrMsg=arData[1];
	 			}
	 		}
	 		else
	 		{
	 			// A reply with no delimiter yields a single field, too short to hold both a count
	 			// and a message.
	 			ErrMsg="Result From Server is Short";
	 		}
 		}
 		


 		if (ErrMsg.length()==0) // IF ALL OK SHOW RESULTS
 		{

 			// Cleared so values from an earlier load do not carry over when this reply has no
 			// matching HIDDEN objects.
 			BarCodeNo="";
 			ItemKey="";
 			BarCodePopUpNotesRecordID="";

 			// Restarting at 0 overwrites the parallel arrays and view IDs from the first slot.
 			ServiceLabObjectsPtr=0;
 			
 	 		// NoOfFields, the count in the first field, is also the stride: each object takes NoOfFields
 	 		// consecutive fields starting at index 1. With NoOfFields=12, objects start at 1, 13 and
 	 		// 25. The test k+11 needs fields 0 to 11 of an object to exist, and the loop stops at
 	 		// 100 objects, the size of the arrays.
 	 		for(int k=1;k+11<arData.length && ServiceLabObjectsPtr<arObjType.length;k += NoOfFields){

 	 			
 	 			// 0>OBJECT TYPE >> LIST OF POSSIBLE OBJECTS AND THERE TYPES
 	 			// *********************|||**********
 	 			// TXT >> 
 	 			// HIDDEN
 	 			// EDIT
 	 			// SPINNER
 	 			// *********************|||**********
 	 			
 	 			// 1>OPTION ( MAXLINES=n )
 	 			// 		1-MAXLINES=n---EDIT ONLY---limit the number of lines to n
 	 			// *********************|||**********
 	 			
 	 			// 2>OBJECT NAME / SEND AS
 	 			
 	 			// 3>LABEL / HINT
 	 			
 	 			// 4>DATA / VALUE
 	 			
 	 			// 5>ALIGN ( LEFT OR RIGHT )
 	 			
 	 			// 6>BOLD
 	 			
 	 			// 7>SIZE
 	 			
 	 			// 8>OBJECT FONT COLOR
 	 			
 	 			// 9>OBJECT BK COLOR
 	 			
 	 			//11>PARENT CONTAINER TYPE >> LIST OF POSSIBLE POSSIBLE CONTAINERS
 	 			// *********************|||**********
 	 			// LLSPUD= SL POP UP DATA
 	 			// LLSID= SL BODY
 	 			
 	 			arObjType[ServiceLabObjectsPtr]=arData[k+0];
 	 			// The name at offset 2 becomes the form field name when the update sends this
 	 			// object's value.
 	 			arObjName[ServiceLabObjectsPtr]=arData[k+2];
 	 			
 	 			if (arData[k+0].toUpperCase().equals("TXT"))
 	 				{
 	 						TextView tv=new TextView(this);
 	 						// IDs are 13300 plus the object index so the update can find each view
 	 						// from its index alone.
 	 						tv.setId(13300+ServiceLabObjectsPtr);
 	 						
 	 						// The label at offset 3 and the value at offset 4 are shown joined by
 	 						// one space.
 	 						tv.setText(arData[k+3]+" "+arData[k+4]);
 	 						
 	 						if (arData[k+9].length()>0)
 	 						{
 	 							// The colour field holds hex digits without "#", for example
 	 							// "FF0000"; an empty field keeps the default colour.
 	 							tv.setBackgroundColor(Color.parseColor("#"+arData[k+9]));	
 	 						}

 	 						if (arData[k+8].length()>0)
 	 						{
 	 							tv.setTextColor(Color.parseColor("#"+arData[k+8]));	
 	 						}


 	 						if (arData[k+6].toUpperCase().equals("BOLD"))
 	 						{
 	 							tv.setTypeface(null, Typeface.BOLD);
 	 						}


	 						if (arData[k+5].toUpperCase().equals("LEFT"))
	 						{
		 						tv.setGravity(Gravity.LEFT);
	 						} else if (arData[k+5].toUpperCase().equals("RIGHT"))
	 						{
		 						tv.setGravity(Gravity.RIGHT);
	 						}

	 						try {
		 						// An empty or non-numeric size is ignored and the default text
		 						// size stays.
		 						tv.setTextSize(Integer.parseInt(arData[k+7]));
	 						} catch (NumberFormatException e){}

	 						// ADD OBJECT TO THE PARENT
	 						if (arData[k+11].toUpperCase().equals("LLSPUD"))
	 						{
	 							// Only LLSPUD objects are attached; an LLSID view is built but
	 							// never added, so the update's findViewById skips it.
	 							SLPUlinearLayout.addView(tv);
	 						}
	 						else
		 					if (arData[k+11].toUpperCase().equals("LLSID"))
		 					{
		 						// the SL body container is not shown in this pop-up
		 					}


 	 				}



 					if (arData[k+0].toUpperCase().equals("HIDDEN"))
 	 				{
 	 					// Names match regardless of case; if several HIDDEN objects share a name,
 	 					// the last one in the reply wins.
 	 					if ((arData[k+2].toUpperCase().equals("ItemKey".toUpperCase())))
 	 					{
 	 						ItemKey = arData[k+4];			 	 							
 	 					}			 	 						

 	 					if ((arData[k+2].toUpperCase().equals("BarCodeNo".toUpperCase())))
 	 					{
 	 						BarCodeNo = arData[k+4];			 	 							
 	 					}			 	 						


 	 					if ((arData[k+2].toUpperCase().equals("BarCodePopUpNotesRecordID".toUpperCase())))
 	 					{
 	 						BarCodePopUpNotesRecordID = arData[k+4];			 	 							
 	 					}			 	 						
 	 					
 	 					
 	 					
 	 				}			 	 						

 					if (arData[k+0].toUpperCase().equals("EDIT"))
 	 				{

 	 					EditText et=new EditText(this);
 	 					et.setId(13300+ServiceLabObjectsPtr);
 	 					
	 					String data = arData[k+4];
	 					// The server marks line breaks as "<BR>"; the update turns newlines back
	 					// into "<BR>" before sending.
	 					data=data.replace("<BR>", "\n");
	 					et.setText(data);
 	 					
	 					// The label field is used as the hint, shown only while the box is empty.
	 					et.setHint(arData[k+3]);

 	 						if (arData[k+9].length()>0)
 	 						{
 	 							et.setBackgroundColor(Color.parseColor("#"+arData[k+9]));	
 	 						}

 	 						if (arData[k+8].length()>0)
 	 						{
 	 							et.setTextColor(Color.parseColor("#"+arData[k+8]));	
 	 						}


 	 						if (arData[k+6].toUpperCase().equals("BOLD"))
 	 						{
 	 							et.setTypeface(null, Typeface.BOLD);
 	 						}


	 						if (arData[k+5].toUpperCase().equals("LEFT"))
	 						{
		 						et.setGravity(Gravity.RIGHT);
	 						} else if (arData[k+5].toUpperCase().equals("RIGHT"))
	 						{
		 						et.setGravity(Gravity.LEFT);
	 						}


	 						try {
		 						et.setTextSize(Integer.parseInt(arData[k+7]));
	 						} catch (NumberFormatException e){}


	 					// Options are uppercased first: "MaxLines=3" gives substring(9) "3" and a
	 					// limit of 3 lines, while "MAXLINES=x" keeps the fallback of 4.
	 					String ObjectOptions = arData[k+1].toUpperCase();
	 					if (ObjectOptions.length()>0)
	 						if (ObjectOptions.startsWith("MAXLINES="))
	 						{
	 							int intMaxLines =4;
	 							try {
	 								intMaxLines = Integer.parseInt(ObjectOptions.substring(9));
	 							} catch (NumberFormatException e){}
	 							et.setMaxLines(intMaxLines);
	 						}
	 					et.setSingleLine(false);

	 					if (arData[k+11].toUpperCase().equals("LLSPUD"))
	 					{
	 						SLPUlinearLayout.addView(et);
	 					}
	 					else
		 					if (arData[k+11].toUpperCase().equals("LLSID"))
		 					{
		 						// the SL body container is not shown in this pop-up
		 					}

 	 				}

 			    if (arData[k+0].toUpperCase().equals("SPINNER"))
 	 				{

 	 			        Spinner tSpinner = new Spinner(this);
 	 			       tSpinner.setId(13300+ServiceLabObjectsPtr);

 	 			        //..Options shown in the spinner as a string list
 	 			        List<String> spinnerData = new ArrayList<String>();
 	 			        int tdefault=0;
 	 			        int ti=0;
 	 					// Example: "A//Alpha//N//B//Beta//Y" gives values A and B, captions Alpha
 	 					// and Beta, and default position 1.
 	 					arSubSpinnerData = arData[k+4].split(SecondaryDelimiter_RegExp);
 	 			        // each option is a triple: value // caption // Y when selected
 	 			        for(int m=0;m+1<arSubSpinnerData.length && ti<arSpinner[ServiceLabObjectsPtr].length;m += 3)
 	 			        {
 	 			        	// The third part may be missing in the last triple, so it is checked
 	 			        	// before reading; if several options carry "Y", the last one wins.
 	 			        	if (m+2<arSubSpinnerData.length && arSubSpinnerData[m+2].equals("Y")) { tdefault = ti;  }
 	 			        	// Values go into arSpinner in the same order as captions go into the
 	 			        	// adapter, so positions match.
 	 			        	arSpinner[ServiceLabObjectsPtr][ti++]=arSubSpinnerData[m];
 	 			        	spinnerData.add(arSubSpinnerData[m+1]);
 	 			        }
 	 			        
 	 			      ArrayAdapter <String>spinnerArrayAdapter = new ArrayAdapter <String>(this, android.R.layout.simple_spinner_item, spinnerData);

 	 			        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

 	 			        tSpinner.setAdapter(spinnerArrayAdapter);

 	 			        // Position 0 is selected when no option carries "Y".
 	 			        tSpinner.setSelection(tdefault);
 	 			        
 	 					if (arData[k+11].toUpperCase().equals("LLSPUD"))
 	 					{
 	 						SLPUlinearLayout.addView(tSpinner);
 	 					} else
 	 					if (arData[k+11].toUpperCase().equals("LLSID"))
 	 					{
 	 						// the SL body container is not shown in this pop-up
 	 					}
 	 				}


 	 			// Incremented for every record, HIDDEN and unknown types included, so array slots
 	 			// and view IDs stay aligned with record order.
 	 			ServiceLabObjectsPtr++;
 			    
 	 		}
 			 
 	 		TextView SLPUBarCodeNoTextView = (TextView)findViewById(R.id.SLPUBarCodeNoTextView);
 			
 	 		// The header line shows the bar code and item key taken from the HIDDEN objects,
 	 		// separated by " | ".
 	 		SLPUBarCodeNoTextView.setText(BarCodeNo+" | "+ItemKey);
 	 		
 	 		
 		}

 		if (ErrMsg.length()>0)
 		{ 
       		
 			// Error panel: a red heading, the message (focused), the received data, and the sent
 			// data.
 			TextView tv=new TextView(this);
 			tv.setText(getResources().getString(R.string.strError));
 			tv.setTextColor(Color.parseColor("#ffffff"));
 			tv.setBackgroundColor(Color.parseColor("#ff0000"));
 			SLPUlinearLayout.addView(tv);


 			
 			
	        EditText descr=new EditText(this);
	        descr.setText(ErrMsg);
	        descr.setTextColor(Color.parseColor("#ff0000"));
	        descr.setBackgroundColor(Color.parseColor("#ffffff"));
	        descr.requestFocus();
	        SLPUlinearLayout.addView(descr);

 			
 			
 			TextView tv1=new TextView(this);
 			tv1.setText(getResources().getString(R.string.strRcvdData));
 			tv1.setTextColor(Color.parseColor("#ffffff"));
 			tv1.setBackgroundColor(Color.parseColor("#ff0000"));
 			SLPUlinearLayout.addView(tv1);


 			
 			
	        EditText descr1=new EditText(this);
	        descr1.setText(returnedData);
	        descr1.setTextColor(Color.parseColor("#ff0000"));
	        descr1.setBackgroundColor(Color.parseColor("#ffffff"));
	        SLPUlinearLayout.addView(descr1);
	        
 			
 			TextView tv2=new TextView(this);
 			tv2.setText(getResources().getString(R.string.strSndData));
 			tv2.setTextColor(Color.parseColor("#ffffff"));
 			tv2.setBackgroundColor(Color.parseColor("#ff0000"));
 			tv2.setTextSize(20);
 			SLPUlinearLayout.addView(tv2);
 			
 	        EditText descr2=new EditText(this);
 	        // Replaces the password value up to the next "&" with asterisks, so the stored
 	        // password is not displayed.
 	        descr2.setText(PostParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
 	        descr2.setTextColor(Color.parseColor("#ff0000"));
 	        descr2.setBackgroundColor(Color.parseColor("#ffffff"));
 	        SLPUlinearLayout.addView(descr2);

 	    
 			
 		}else
 		{

			TextView tv=new TextView(this);
			// On success a one-space line is appended under the form.
			tv.setText(" ");
			SLPUlinearLayout.addView(tv);
 			
 		}


	}//end function

////////////////////////////////////////////////////////////////////////////////////
	
	
		
	
/////////////////////////////////////////////////////////////////////////////////////////////
	void DoUpdateSericeLabPopUp() {
		// Not cleared here, so an error panel is appended below the form the load built.
		LinearLayout SLPUlinearLayout = (LinearLayout) findViewById(R.id.SLPUlinearLayout);
		
		SharedPreferences Params = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE);
		String SendURL = Params.getString("ServerURL", ""); 
		String strUserName = Params.getString("UserName", ""); 
		String strUserPassword = Params.getString("UserPassword", "");
		String CmdToSend="UpdateSLPU";
		int ConnectTimeout = (int)(Float.parseFloat(Params.getString("ConnectTimeout","10"))*1000);
		int ReadTimeout = (int)(Float.parseFloat(Params.getString("ConnectTimeout","30"))*1000);
		long StartTime = System.currentTimeMillis();
		
		String PostParams = "";
		String returnedData = "";
		String ErrMsg="";

		if(Params.getString("ShowSql","").equals("y"))
		{
			ShowSql=true;
		}		

		
		 try {
		      String address = SendURL+"/IPhoneWebService.asp";
		      URL url = new URL(address);
		      HttpURLConnection  conn = (HttpURLConnection ) url.openConnection();
		      

			
		      // Needs a successful load first, which sets BarCodeNo, ItemKey and
		      // BarCodePopUpNotesRecordID; without one BarCodeNo and ItemKey go out empty and
		      // the server refuses.
		      PostParams = "UserName=" + URLEncoder.encode(strUserName,"UTF-8") + "&" +
		                "UserPassword=" + URLEncoder.encode(strUserPassword,"UTF-8") + "&" +
		    		    "CMD=" + URLEncoder.encode(CmdToSend,"UTF-8") + "&" +
		    		    "UniqDeviceID="+ URLEncoder.encode(Params.getString("UniqDeviceID",""),"UTF-8")
		    		    
		    		    +"&BarCodeNo="+URLEncoder.encode(BarCodeNo,"UTF-8")
		    		    +"&ItemKey="+URLEncoder.encode(ItemKey,"UTF-8")
		    		    +"&BarCodePopUpNotesRecordID="+URLEncoder.encode(String.valueOf(BarCodePopUpNotesRecordID),"UTF-8")

		    		    ;
		      
		      
	 			// Only EDIT and SPINNER objects add fields; their types are compared exactly as
	 			// the server sent them.
	 			for(int k=0;k<ServiceLabObjectsPtr;k++)
	 			{
	 				String strData="";
	 				// an object placed in a container this pop-up does not show has no view
	 				if (findViewById(k+13300) == null) continue;
	 				
	 				if (arObjType[k].equals("EDIT"))
	 	 			{
	 					 EditText v = (EditText) findViewById(k+13300);
	 					 strData = v.getText().toString();	 				
	 	 			}
	 				else
		 			if (arObjType[k].equals("SPINNER"))
	 				{
	 					 Spinner sp = (Spinner) findViewById(k+13300);
	 					 // The selected position indexes the arSpinner row built in adapter order,
	 					 // giving the option's value rather than its caption.
	 					 int SelectedPosition = sp.getSelectedItemPosition();
	 					 
	 					 strData = arSpinner[k][SelectedPosition];
	 							 
	 			        PostParams = PostParams + "&" + arObjName[k] 
	 			        		+ "=" + URLEncoder.encode(strData,"UTF-8");

		 			}
	 			
	 				if (arObjType[k].equals("EDIT"))
	 	 			{
	 			    	// Newlines go back to "<BR>", reversing the conversion made when the load
	 			    	// filled the box.
	 			    	strData=strData.replaceAll("\\n", "<BR>");
	 			        
	 			        PostParams = PostParams + "&" + arObjName[k] 
	 			        		+ "=" + URLEncoder.encode(strData,"UTF-8");

	 	 			}
	 				
	 				
	 			}
		      
		      PostParams = PostParams + "&LastCmdSend="+ URLEncoder.encode(Params.getString("LastCmdSend",""),"UTF-8");
		      PostParams = PostParams + "&LastCmdConnExecTime="+ URLEncoder.encode(Params.getString("LastCmdConnExecTime",""),"UTF-8");				
				
		      conn.setConnectTimeout(ConnectTimeout);
		      conn.setReadTimeout(ReadTimeout);
		      conn.setDoOutput(true);
		      conn.setRequestMethod("POST");
		      conn.setInstanceFollowRedirects(true);
		      conn.setFixedLengthStreamingMode(PostParams.getBytes().length);
		      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			
		      PrintWriter xOut = new PrintWriter(conn.getOutputStream());
		      xOut.print(PostParams);
		      xOut.flush();
		      xOut.close();
		     
		      Scanner inStream = new Scanner(conn.getInputStream());
		     
		      returnedData = "";
		      //read the response line by line
			while (inStream.hasNextLine())
			{
				returnedData = returnedData+inStream.nextLine();
			}		      
		 }
		 catch(MalformedURLException e) {
			 ErrMsg = "Err1:"+e.toString();
			 returnedData = "";
		 }
		 catch(IOException e) {
			 ErrMsg = "Err2:"+e.toString();
			 returnedData = "";
		 }
		 
		SharedPreferences.Editor ParamsEdit = Params.edit();
		ParamsEdit.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis()-StartTime));
		// CmdToSend here is "UpdateSLPU", so the next request reports it as LastCmdSend.
		ParamsEdit.putString("LastCmdSend", CmdToSend);
		ParamsEdit.commit();

 		
 		String [] arData = "".split(".");
		LinearLayout SLHeaderDatalinearLayout = (LinearLayout)findViewById(R.id.SLHeaderDatalinearLayout);

 		int NoOfFields=0;
 		
 		if (ErrMsg.length()==0)
 		{
	 		arData = returnedData.split(IPhoneDelimiter_RegExp);
	 		NoOfFields=0;
	 		if (arData.length>1)
	 		{
	 			// As in the load, a count below 1 turns the second field into the error message;
	 			// any count of 1 or more is taken as success.
	 			NoOfFields=Integer.parseInt(arData[0]);
	 			if (NoOfFields<1)
	 			{
	 				ErrMsg=arData[1];
	 			}
	 			else
	 			{
	 				if (!ShowSql)
	 				{
			        	// The result and its extras go back to the activity that started this one,
			        	// and finish closes the pop-up. With ShowSql on, the screen stays open and
			        	// only the blank line below is added.
			        	Intent myIntent = new Intent();
			        	myIntent.putExtra("MyResult",getResources().getString(R.string.strUpdateDoneOK));
			        	myIntent.putExtra("MyResult1","!!!");
			        	setResult(Activity.RESULT_OK, myIntent);
						finish();
	 				}
	 			}
	 		}
	 		else
	 		{
	 			ErrMsg="Result From Server is Short";
	 		}
 		}

 		

 		
 		if (ErrMsg.length()>0)
 		{ 
       		
 			// Same error panel as the load, appended after the existing form views.
 			TextView tv=new TextView(this);
 			tv.setText(getResources().getString(R.string.strError));
 			tv.setTextColor(Color.parseColor("#ffffff"));
 			tv.setBackgroundColor(Color.parseColor("#ff0000"));
 			SLPUlinearLayout.addView(tv);


 			
 			
	        EditText descr=new EditText(this);
	        descr.setText(ErrMsg);
	        descr.setTextColor(Color.parseColor("#ff0000"));
	        descr.setBackgroundColor(Color.parseColor("#ffffff"));
	        descr.requestFocus();
	        SLPUlinearLayout.addView(descr);

 			
 			
 			TextView tv1=new TextView(this);
 			tv1.setText(getResources().getString(R.string.strRcvdData));
 			tv1.setTextColor(Color.parseColor("#ffffff"));
 			tv1.setBackgroundColor(Color.parseColor("#ff0000"));
 			SLPUlinearLayout.addView(tv1);


 			
 			
	        EditText descr1=new EditText(this);
	        descr1.setText(returnedData);
	        descr1.setTextColor(Color.parseColor("#ff0000"));
	        descr1.setBackgroundColor(Color.parseColor("#ffffff"));
	        SLPUlinearLayout.addView(descr1);
	        
 			TextView tv2=new TextView(this);
 			tv2.setText(getResources().getString(R.string.strSndData));
 			tv2.setTextColor(Color.parseColor("#ffffff"));
 			tv2.setBackgroundColor(Color.parseColor("#ff0000"));
 			tv2.setTextSize(20);
 			SLPUlinearLayout.addView(tv2);

 	        EditText descr2=new EditText(this);
 	        descr2.setText(PostParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
 	        descr2.setTextColor(Color.parseColor("#ff0000"));
 	        descr2.setBackgroundColor(Color.parseColor("#ffffff"));
 	        SLPUlinearLayout.addView(descr2);
 	        
 		}else
 		{

			TextView tv=new TextView(this);
			tv.setText(" ");
			SLPUlinearLayout.addView(tv);
 			
 		}
		

	}//end function


////////////////////////////////////////////////////////////////////////////////////
	
	public void SLUpdate(View view) {
		
	      // Same pattern as onCreate: a new dialog, then the update posted to the main thread,
	      // followed by dismiss.
	      dialog = new ProgressDialog(this);
	        dialog.setMessage(getResources().getString( R.string.strUpdatingData));
	        
	    
	        dialog.show();
	        new Thread() {
	            public void run() {
	                handler.post(new Runnable() {
	                    public void run() {


	                		DoUpdateSericeLabPopUp();
	                    	dialog.dismiss();
	                    }
	                });
	            }
	        }.start();
	}
	

	
////////////////////////////////////////////////////////////////////////////////////
	
	public void SLRefresh(View view) {
    	
	      // Reloads the form; the load clears the layout and rebuilds every view and array slot
	      // from the new reply.
	      dialog = new ProgressDialog(this);
	        dialog.setMessage(getResources().getString(R.string.strGettingData));
	        
	    
	        dialog.show();
	        new Thread() {
	            public void run() {
	                handler.post(new Runnable() {
	                    public void run() {


	                		DoLoadSericeLabPopUp();
	                    	dialog.dismiss();
	                    }
	                });
	            }
	        }.start();
	}
	
	
	
////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_service_lab_pop_up, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// The Up button navigates to the parent activity.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		// Any item other than Up falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
