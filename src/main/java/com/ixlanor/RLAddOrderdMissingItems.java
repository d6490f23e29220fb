/*
 * Shows the items of a repair-lab record that a server lists as addable, and posts the user's
 * choices back to that server. On start it splits the opener's extra into two record IDs, then,
 * behind a progress dialog, posts the LoadRLOMI command to IPhoneWebService.asp and builds check
 * boxes, barcode fields and text rows from the delimited reply. The view IDs and parallel arrays
 * filled while building are read again by RLAMIAddItems, which collects the checked record IDs and
 * their barcodes and then runs DoAddRepairLabOrderdItems to post AddRLOMI. Both requests store
 * their elapsed time and command name in shared preferences, and the next request sends them back.
 * On success the raw reply is returned to the opener and the screen finishes.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class RLAddOrderdMissingItems extends Activity implements View.OnClickListener
{
	/**
	 * Intent extra key under which onCreate reads the opener's delimited parameter string.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";  
	
	/**
	 * Raw parameter string from the opener. It must hold at least two parts split on the ".!!."
	 * delimiter.
	 */
	public String strParamFromOpener;
    
	/**
	 * First part of the opener's string. Both requests send it as RepairLabRecordID.
	 */
	String RepairLabRecordID;
	/**
	 * Second part of the opener's string. Both requests send it as ServiceLabRecordID.
	 */
	String ServiceLabRecordID;
	ProgressDialog dialog;
	
	//------------------------
	
	final private static String My_Params_PREFS_NAME = null;
	
	/**
	 * Set false in onCreate and set true only when the ShowSql preference is "y". While true, a
	 * successful add leaves the screen open instead of returning to the opener.
	 */
	boolean ShowSql;
	/**
	 * Created with the activity on the main thread, so every Runnable posted to it runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Parallel arrays indexed from 1, because each pointer is incremented before it is stored.
	 * Slot 0 stays unused, so each array holds at most 999 entries, and more rows would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] arRepairLabItemsRecordID = new int[1000];
	String[] arRepairLabItemsSpacialType = new String[1000];
	int[] arRepairLabItemsBarCodeRecordID = new int[1000];
	
	/**
	 * Counts of check boxes and barcode fields made by the last load. They are also the highest
	 * array slot used and the offset in view IDs 9000+n and 8000+n.
	 */
	int RepairLabItemsRecordIDPtr;
	int RepairLabItemsBarCodePtr;
	
	/**
	 * Built by RLAMIAddItems and read by DoAddRepairLabOrderdItems, so the item list is filled
	 * before the add request is sent.
	 */
	String strAddItemRecordIDList;
	String strAddBarCodeList;
	
	/**
	 * Regex forms of the field delimiter ".!!." and the sub-field delimiter "//", with each
	 * character in a bracket class so that dot and slash match literally.
	 */
	String IPhoneDelimiter_RegExp;
	String SecondaryDelimiter_RegExp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    	    
	    IPhoneDelimiter_RegExp   = "[.][!][!][.]";
	    SecondaryDelimiter_RegExp= "[/][/]";
	    strAddItemRecordIDList="";
	    strAddBarCodeList="";
	    
	    ShowSql = false;
	    
	    setContentView(R.layout.activity_rladd_orderd_missing_items);
		
		// permitAll lets the network calls below run on the UI thread, where the handler runs
		// them, without StrictMode rejecting them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy); 
	    }
	    
	    Intent intent = getIntent();
	    
	    strParamFromOpener = intent.getStringExtra(RLAddOrderdMissingItems.EXTRA_MESSAGE);
	    
	    // Index 0 and index 1 are required. A string without the delimiter throws
	    // ArrayIndexOutOfBoundsException here.
	    String[] arParam = strParamFromOpener.split(this.IPhoneDelimiter_RegExp);
	    RepairLabRecordID = arParam[0];
	    ServiceLabRecordID = arParam[1];
	    
	    this.dialog = new ProgressDialog(RLAddOrderdMissingItems.this);
		this.dialog.setMessage(getResources().getString(R.string.strGettingData));
		this.dialog.show();
	
		// The thread only posts to the handler, so DoShowOrderdMissingItems and the dismiss run on
		// the UI thread after the dialog is shown. The dialog is dismissed only after the whole
		// list is built.
		new Thread() 
		{
			public void run() 
			{
				handler.post(new Runnable() 
				{
					public void run() 
					{
						DoShowOrderdMissingItems();
						RLAddOrderdMissingItems.this.dialog.dismiss();
					}
			    });
			}
		 }.start();
	}

	void DoShowOrderdMissingItems()
	{
		// Server URL, credentials, timeouts and the device ID all come from this one preferences
		// file, which is shared with the add request.
		SharedPreferences MyPrefs = getSharedPreferences(RLAddOrderdMissingItems.My_Params_PREFS_NAME,	MODE_PRIVATE);
	    String strURL = MyPrefs.getString("ServerURL", "");
	    String UserName = MyPrefs.getString("UserName", "");
	    String UserPassword = MyPrefs.getString("UserPassword", "");
	    
	    // Timeouts are stored as seconds in text and converted to milliseconds. For example "2.5"
	    // becomes 2500 ms. A non-numeric value throws NumberFormatException before any request is
	    // made.
	    int ConnTimeOut = (int)( Float.parseFloat(MyPrefs.getString("ConnectTimeout", "10") ) * 1000.0f );
	    int ReadTimeOut = (int)( Float.parseFloat(MyPrefs.getString("ConnectTimeout", "30") ) * 1000.0f );
	    	    
	    long starttime = System.currentTimeMillis();
	    
	    //===============================================================
	    //===============================================================
		
		String IPhoneWebServiceFullPath = strURL + "/IPhoneWebService.asp";
		String strDataToSend="";
		String ResultFromServer="";
		
		String ErrorMsg="";
	
		try 
		{     
		   URL url = new URL(IPhoneWebServiceFullPath);
		   HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		
		   //---------------------------------------
		   //---------------------------------------
		   // Prepare Data To Send
		   String MyCmd="LoadRLOMI";
		   
		   String strUniqDeviceID = MyPrefs.getString("UniqDeviceID", "");
		   String strLastCmdSend = MyPrefs.getString("LastCmdSend", "");
		   String strLastCmdConnExecTime = MyPrefs.getString("LastCmdConnExecTime", "");
		   
		   // Every value is URL-encoded, which keeps the form body in plain ASCII.
		   strDataToSend = "UserName="      + URLEncoder.encode(UserName,"UTF-8") 
				         + "&UserPassword=" + URLEncoder.encode(UserPassword,"UTF-8")
				         + "&CMD="+ URLEncoder.encode(MyCmd,"UTF-8");
		   
		   strDataToSend = strDataToSend   + "&UniqDeviceID=" + URLEncoder.encode(strUniqDeviceID,"UTF-8");
		   
		   strDataToSend = strDataToSend   + "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID,"UTF-8");
		   strDataToSend = strDataToSend   + "&ServiceLabRecordID=" + URLEncoder.encode(ServiceLabRecordID,"UTF-8");
		   
		   strDataToSend = strDataToSend   + "&LastCmdSend="         + URLEncoder.encode(strLastCmdSend,"UTF-8");              
		   strDataToSend = strDataToSend   + "&LastCmdConnExecTime=" + URLEncoder.encode(strLastCmdConnExecTime,"UTF-8");              
		   
		   //---------------------------------------
		   //---------------------------------------
		
		   connection.setConnectTimeout(ConnTimeOut);
		   connection.setReadTimeout(ReadTimeOut);  
		
		   connection.setDoOutput(true);            
		   
		   connection.setRequestMethod("POST");  
		   
		   // Because the body is ASCII, the default-charset byte count equals the characters that
		   // PrintWriter writes. The fixed length therefore matches what is sent.
		   connection.setFixedLengthStreamingMode(strDataToSend.getBytes().length);
		   connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		   		   
		   PrintWriter out = new PrintWriter(connection.getOutputStream());
		   out.print(strDataToSend); 
		   out.flush();
		   out.close();
		   
		   Scanner inStream = new Scanner(connection.getInputStream());
		   
		   // Process the HTTP Response
		   String response = "";
		            
		   // Lines are joined with no separator, so newlines in the reply are lost before it is
		   // split.
		   while(inStream.hasNextLine())
			   response += (inStream.nextLine());
		   
		   ResultFromServer = response;	    	    
		   ErrorMsg="";	    	    
		   
		} 
		catch (MalformedURLException error) 
		{
		   ErrorMsg = "Err1:"+error.toString();  
		}     
		catch (IOException error) 
		{       
		   ErrorMsg = "Err2:"+error.toString();
		}
		
		//===================
		SharedPreferences.Editor editor = MyPrefs.edit();
	    // Runs whether or not the request failed. It stores elapsed milliseconds as a float
	    // string, for example "1234.0", and the next request sends it as LastCmdConnExecTime.
	    editor.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis()-starttime) );
	    editor.putString("LastCmdSend", "LoadRLOMI");
	    editor.commit();
	    
		//----------------------------------------------
		//----------------------------------------------
		LinearLayout SFlinearLayout=null;
		
		SFlinearLayout = (LinearLayout) findViewById(R.id.RLAMIlinearLayout);
				
		int i;
		int j; // a counter
		
		String[] arParam = "".split(".");
		String[] arLine = "".split(".");
		
		int iNoOfFieldsInRow=0;
		
		int nID;
		
		if (ErrorMsg.length()==0)
		{
			// The reply is a count n at index 0, then n header cells "label//type", then rows of n
			// values each. A count below 1 means index 1 carries the server's message. parseInt
			// throws on a non-numeric count.
			arParam = ResultFromServer.split(IPhoneDelimiter_RegExp);
			if (arParam.length > 1)
			{
				iNoOfFieldsInRow = Integer.parseInt(arParam[0]);	
				
				// An error reply is shown in the error panel below instead of being parsed as
				// rows.
				if (iNoOfFieldsInRow<1)
				   ErrorMsg = arParam[1]; //Some kind of error
			}
			else
			{	
				ErrorMsg = "Result From Server is Short";
			}
		}	
				
		if (ErrorMsg.length()==0)
		{
			String[] arLineType = new String[iNoOfFieldsInRow];
			String[] arLineDesc = new String[iNoOfFieldsInRow];
			
			String strDesc;
			String strType;
			String strValue;
			
			i=0;
			// Reads the n header cells at indexes 1..n. A header without "//" gets an empty type,
			// so it falls through to the plain text case below.
			while (i<iNoOfFieldsInRow)
			{
			   arLine = arParam[i+1].split(SecondaryDelimiter_RegExp);
			   
			   arLineDesc[i] = arLine[0];
			   if (arLine.length > 1)
			   {
			      arLineType[i] = arLine[1];
			   }
			   else
			   {
				  arLineType[i] = "";
			   }	
				
			   i=i+1;
			}
			
			RepairLabItemsRecordIDPtr=0;
			RepairLabItemsBarCodePtr=0;
			
			// Each row starts at arParam[i+1], and the test i+n < length keeps the whole row in
			// range, so a short trailing row is dropped. For example, with n=3 and parts [3, ID,
			// Name//AddItem, Code//BarCodeNo, 17, CheckBox, ABC], only i=3 runs: the ID is 17,
			// then a check box for Name and a barcode field holding ABC.
			for (i=iNoOfFieldsInRow; i<arParam.length - iNoOfFieldsInRow; i = i+iNoOfFieldsInRow)
			{
				// Column 0 of every row is its record ID, used for the check box and barcode maps
				// and for the label choice below.
				nID = Integer.parseInt(arParam[i+1]);				
				
				// The loop starts at column 1 because column 0 is the ID and is not displayed.
				for (j=1; j<iNoOfFieldsInRow; j++)
				{
					strDesc = arLineDesc[j];
					strType = arLineType[j];
					strValue = arParam[i+1+j];
					
					if (strType.toUpperCase().equals("AddItem".toUpperCase()) )
					{
					   if (strValue.toUpperCase().equals("CheckBox".toUpperCase()) ) 
					   {
						  // The pointer is advanced before the store, so the first check box is
						  // slot 1 with view ID 9001. RLAMIAddItems walks the slots from 1 to the
						  // pointer.
						  RepairLabItemsRecordIDPtr = RepairLabItemsRecordIDPtr + 1;
						  arRepairLabItemsRecordID[RepairLabItemsRecordIDPtr] = nID;
						  arRepairLabItemsSpacialType[RepairLabItemsRecordIDPtr] = strType;
						  
						  final CheckBox CBAddItem = new CheckBox(this);
						  CBAddItem.setText(strDesc);
						  CBAddItem.setTextSize(20);
						  CBAddItem.setTypeface(null, Typeface.BOLD);
						  CBAddItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
						  CBAddItem.setGravity(Gravity.RIGHT); // Right align
						  // This ID is how RLAMIAddItems finds the box again, so it must stay in
						  // step with the 9000 offset used there.
						  CBAddItem.setId(9000 + RepairLabItemsRecordIDPtr);						  
						  CBAddItem.setTextColor(Color.parseColor("#006400")); // DarkGreen Color
						  CBAddItem.setBackgroundColor(Color.parseColor("#98FB98"));
						  
						  SFlinearLayout.addView(CBAddItem);
					   }
					   else
					   {
						 // Any value other than CheckBox or IconDisabled in an AddItem column adds
						 // no view.
						 if (strValue.toUpperCase().equals("IconDisabled".toUpperCase()) ) 
						 {
							ImageView redsignal = new ImageView(this);
					        redsignal.setImageResource(R.drawable.answer_bad);  
					                                   
					        SFlinearLayout.addView(redsignal);   
						 }
					   }
					}
					else
					{
						if (strType.toUpperCase().equals("BarCodeNo".toUpperCase()) )
						{
							// An empty barcode adds neither a label nor a field and is not
							// recorded, so that item is sent without a barcode.
							if (strValue.length() > 0)
							{
								RepairLabItemsBarCodePtr = RepairLabItemsBarCodePtr + 1;
								arRepairLabItemsBarCodeRecordID[RepairLabItemsBarCodePtr] = nID;
								
								final TextView textView1 = new TextView(this);					
					            textView1.setText(strDesc);
					            textView1.setGravity(Gravity.RIGHT); // Right align
					            textView1.setTextColor(Color.parseColor("#ffffff"));
					            textView1.setTextSize(20);
					            SFlinearLayout.addView(textView1);									
							
							    EditText Barcodee = null;
							    Barcodee = new EditText(this);
							    Barcodee.setText(strValue);
							    Barcodee.setTextSize(20);
							    Barcodee.setGravity(Gravity.LEFT); // Left align
							    Barcodee.setId(8000 + RepairLabItemsBarCodePtr);
							    Barcodee.setTextColor(Color.parseColor("#000000")); // Black
							    Barcodee.setBackgroundColor(Color.parseColor("#ffffff"));
							    
							    SFlinearLayout.addView(Barcodee);
							}								
						}
						else
						{
			               final TextView textView1 = new TextView(this);
			               
			               String strMyText = "";
			               // The column label is prefixed only when the row ID is positive.
			               // Otherwise only the value shows.
			               if (nID > 0)
			               {
			            	  strMyText = strDesc + " " + strValue; 
			               }
			               else
			               {
			            	  strMyText = strValue; 
			               }	
			                
			               textView1.setText(strMyText);
			               textView1.setGravity(Gravity.RIGHT); // Right align
			               textView1.setTextColor(Color.parseColor("#ffffff"));
			               textView1.setTextSize(20);
	
			               SFlinearLayout.addView(textView1);
						}	
					}	
				}	
			
				//--------------------------
				final TextView textView1 = new TextView(this);
				// Each row ends with a thin red bar, made by a 3-size blank text on a red
				// background, followed by an empty line.
				textView1.setText(" ");
				textView1.setBackgroundColor(Color.parseColor("#ff0000"));							   
				textView1.setTextSize(3);
				SFlinearLayout.addView(textView1);
				//--------------------
				final TextView textView2 = new TextView(this);
				textView2.setText(" ");
				
				SFlinearLayout.addView(textView2);
			}	
		}	
		
		// The error panel shows the message, the raw reply, and the sent body with the password
		// masked.
		if (ErrorMsg.length() > 0)
		{    
	       final TextView ErrorhintMsg = new TextView(this);
		   ErrorhintMsg.setText(getResources().getString(R.string.strError));//Error:
		   ErrorhintMsg.setTextColor(Color.parseColor("#ffffff"));
		   ErrorhintMsg.setBackgroundColor(Color.parseColor("#ff0000"));
		   						   
		   SFlinearLayout.addView (ErrorhintMsg);
					
		   EditText ErrorData = null;
		   ErrorData = new EditText(this);
		   ErrorData.setText(ErrorMsg);
		   ErrorData.setTextColor(Color.parseColor("#ff0000"));
		   SFlinearLayout.addView (ErrorData);
		    
		   //-----------
		   final TextView RecdDatahintMsg = new TextView(this);
		   RecdDatahintMsg.setText(getResources().getString(R.string.strRcvdData));//Rcvd Data:
		   RecdDatahintMsg.setTextColor(Color.parseColor("#ffffff"));
		   RecdDatahintMsg.setBackgroundColor(Color.parseColor("#ff0000"));
		   SFlinearLayout.addView (RecdDatahintMsg);
					
		   EditText RecdData = null;
		   RecdData = new EditText(this);
		   RecdData.setText(ResultFromServer);
		   RecdData.setTextColor(Color.parseColor("#ff0000")); // red
		   SFlinearLayout.addView (RecdData);				

		   //------------
		   final TextView SendDatahintMsg = new TextView(this);					
		   SendDatahintMsg.setText(getResources().getString(R.string.strSndData));
		   SendDatahintMsg.setTextColor(Color.parseColor("#ffffff"));
		   SendDatahintMsg.setBackgroundColor(Color.parseColor("#ff0000"));
		   SendDatahintMsg.setTextSize(20);
		   SFlinearLayout.addView (SendDatahintMsg);
					
		   EditText SentData = null;
		   SentData = new EditText(this);
		   // Replaces everything from "UserPassword=" up to the next "&" with asterisks, so the
		   // displayed body never shows the stored password.
		   SentData.setText(strDataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
		   SentData.setTextColor(Color.parseColor("#ff0000")); // red
		   SFlinearLayout.addView (SentData);
		}	
		else
		{
		   // No error: only a blank spacer is added after the rows.
		   final TextView tv1 = new TextView(this);
		   tv1.setText(" ");
		   
		   SFlinearLayout.addView(tv1);
		}	
	}	

	/**
	 * Rebuilds both lists from the current check box states each time it runs. The add request
	 * starts only if at least one box is checked.
	 */
	public void RLAMIAddItems(View view) throws UnsupportedEncodingException
	{
		 strAddItemRecordIDList="";
		 strAddBarCodeList="";
   
		 int i=0;
		 
		 i=1;
		 while (i<=RepairLabItemsRecordIDPtr)
		 {
			 if (arRepairLabItemsSpacialType[i].toUpperCase().equals("AddItem".toUpperCase()) ) 
			  {
				  // The ID uses the same 9000 offset as when the box was built.
				  CheckBox ValueBox = (CheckBox) findViewById(i + 9000); 
				
				  if ( ValueBox.isChecked() ) 
				  {
					  if (strAddItemRecordIDList.length()>0)
						  strAddItemRecordIDList = strAddItemRecordIDList + ",";
					  
					  strAddItemRecordIDList = strAddItemRecordIDList + arRepairLabItemsRecordID[i];
					  
					  //====================
					  int j=1;
					  while (j<=RepairLabItemsBarCodePtr)
					  {
						  // Only the first barcode entry with the same record ID is used. Setting
						  // j past the pointer ends the search.
						  if (arRepairLabItemsBarCodeRecordID[j]==arRepairLabItemsRecordID[i])
						  {
							  int IDBarCodeNo=j+8000;
							  EditText BarCodeNo = (EditText) findViewById(IDBarCodeNo);
							  
							  // Appends an already encoded pair, for example "&BarCodeNo17=ABC".
							  // Checked IDs 17 and 23 give the list "17,23".
							  strAddBarCodeList = strAddBarCodeList + "&BarCodeNo" + arRepairLabItemsRecordID[i] + "="  + URLEncoder.encode(BarCodeNo.getText().toString(),"UTF-8") ;
							  
							  j=RepairLabItemsBarCodePtr+1;
						  }
						  else
							j=j+1;  
					  }	
				  }
			  }
			  
			  i=i+1;
		 }	
		 
		 // Nothing checked: a toast is shown and no request is made.
		 if ( strAddItemRecordIDList.length()==0 ) 
		 {							   
			  Toast.makeText(this, getResources().getString(R.string.strNothingSelected), Toast.LENGTH_SHORT).show();
		 }
		 else 
		 {
			  this.dialog = new ProgressDialog(RLAddOrderdMissingItems.this);
			  this.dialog.setMessage(getResources().getString(R.string.strUpdatingData));
			  this.dialog.show();
			
			  new Thread() 
			  {
				public void run() 
				{
					handler.post(new Runnable() 
					{
						public void run() 
						{
							DoAddRepairLabOrderdItems();
							RLAddOrderdMissingItems.this.dialog.dismiss();
						}
				    });
				}
			 }.start();					 
		 }								 					  
	}
	    	
	void DoAddRepairLabOrderdItems()
	{
		// The toast is queued on the UI thread, which this method blocks, so it appears only after
		// the request finishes.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
	    
		//----------------
		String ResultFromServer = "";
		String strResult="";
		
		SharedPreferences MyPrefs = getSharedPreferences(RLAddOrderdMissingItems.My_Params_PREFS_NAME,	MODE_PRIVATE);
		String strURL = MyPrefs.getString("ServerURL", "");
	    String UserName = MyPrefs.getString("UserName", "");
	    String UserPassword = MyPrefs.getString("UserPassword", "");
	    
	    int ConnTimeOut = (int)( Float.parseFloat(MyPrefs.getString("ConnectTimeout", "10") ) * 1000.0f );
	    int ReadTimeOut = (int)( Float.parseFloat(MyPrefs.getString("ConnectTimeout", "30") ) * 1000.0f );
	    	    
	    long starttime = System.currentTimeMillis();  
	    
	    // Only the value "y" turns ShowSql on. Any other value leaves the earlier setting
	    // unchanged.
	    String strShowSql = MyPrefs.getString("ShowSql", ""); 
		if (strShowSql.equals("y"))
			ShowSql=true;
	    
	    //=============================================================
	    //=============================================================
	    
		String IPhoneWebServiceFullPath = strURL + "/IPhoneWebService.asp";
		String strDataToSend="";
	
		String ErrorMsg="";
	
		try 
		{     
		   URL url = new URL(IPhoneWebServiceFullPath);
		   HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		   
	       String MyCmd="AddRLOMI";
	       
	       String strUniqDeviceID = MyPrefs.getString("UniqDeviceID", "");
	       String strLastCmdSend = MyPrefs.getString("LastCmdSend", "");
	       String strLastCmdConnExecTime = MyPrefs.getString("LastCmdConnExecTime", "");
	       
	       //-----------------------------------------------------
	       // -----  Prepare Data To Send -----
	       //-----------------------------------------------------
	       strDataToSend = "UserName="      + URLEncoder.encode(UserName,"UTF-8") 
	                     + "&UserPassword=" + URLEncoder.encode(UserPassword,"UTF-8")
	                     + "&CMD="+ URLEncoder.encode(MyCmd,"UTF-8");
	       
	       strDataToSend = strDataToSend  + "&UniqDeviceID=" + URLEncoder.encode(strUniqDeviceID,"UTF-8");
	       
	       strDataToSend = strDataToSend   + "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID,"UTF-8");              
	       strDataToSend = strDataToSend   + "&ServiceLabRecordID=" + URLEncoder.encode(ServiceLabRecordID,"UTF-8");              

	       // The comma list is encoded as one value, so each comma is sent as %2C.
	       if (strAddItemRecordIDList.length()>0)
	       {
	    	  strDataToSend = strDataToSend   + "&AddItemsRecordIDList=" + URLEncoder.encode(strAddItemRecordIDList,"UTF-8");              
	    	  
	    	  // Added without encoding because each value was already encoded in RLAMIAddItems.
	    	  strDataToSend = strDataToSend   + strAddBarCodeList;              
	       }
	       
	       strDataToSend = strDataToSend   + "&LastCmdSend="         + URLEncoder.encode(strLastCmdSend,"UTF-8");              
	       strDataToSend = strDataToSend   + "&LastCmdConnExecTime=" + URLEncoder.encode(strLastCmdConnExecTime,"UTF-8");              
	       
	       //-----------------------
	       // -----  Send Data To Server -----
	       //-----------------------
	
		   connection.setConnectTimeout(ConnTimeOut);
		   connection.setReadTimeout(ReadTimeOut);  		
		   connection.setDoOutput(true);            		   
		   connection.setRequestMethod("POST");  		   
		   // Redirects are followed for this POST, which the load request does not set.
		   connection.setInstanceFollowRedirects(true); 
		   connection.setFixedLengthStreamingMode(strDataToSend.getBytes().length);
		   connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		   		   
		   PrintWriter out = new PrintWriter(connection.getOutputStream());
		   out.print(strDataToSend); 
		   out.flush();
		   out.close();
		   
		   //-----------------------
		   // -----  Process The HTTP Response -----		   
		   //-----------------------
		   Scanner inStream = new Scanner(connection.getInputStream());
		   
		   String response = "";
		            
		   while(inStream.hasNextLine())
			   response += (inStream.nextLine());
		   
		   ResultFromServer = response;	    	    
		   ErrorMsg="";	    	    
		             
		} 
		catch (MalformedURLException error) 
		{
		   ErrorMsg = "Err1:"+error.toString();  
		}     
		catch (IOException error) 
		{
		   ErrorMsg = "Err2:" + error.toString();  
		}     
		
		//-----------------------		
		SharedPreferences.Editor editor = MyPrefs.edit();
	    editor.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis()-starttime) );
	    editor.putString("LastCmdSend", "AddRLOMI");
	    editor.commit();
	    
	    //-----------------------
	    //-----------------------
	    String[] arParam = "".split(".");	
	    
	    int iNoOfFieldsInRow=0;
	    
	    LinearLayout SFlinearLayout;
		
		// Errors from the add go to a separate layout and leave the loaded item list in place.
		SFlinearLayout = (LinearLayout) findViewById(R.id.RLAMIErrorMsgll);
	    
		if (ErrorMsg.length()==0)
		{
			arParam = ResultFromServer.split(IPhoneDelimiter_RegExp);
			if (arParam.length > 1)
			{
				iNoOfFieldsInRow = Integer.parseInt(arParam[0]);	
				
				if (iNoOfFieldsInRow<1)
				   ErrorMsg = arParam[1]; //Some kind of error
			}
			else
			{	
				ErrorMsg = "Result From Server is Short";
			}
		}	
		
		String strServiceOrderLineList = "";
		
		if (ErrorMsg.length()==0)
		{
			// A field count of six or more counts as success, and the whole raw reply becomes the
			// result for the opener.
			if (iNoOfFieldsInRow>=6)
			{
				strServiceOrderLineList=ResultFromServer;
				strResult = "OK";
			}
			else
			{
			    // A positive count below six is treated as a message reply, and the text at index
			    // 2 is shown in a toast.
			    Toast.makeText(this, arParam[2], Toast.LENGTH_LONG).show();//Msg From Server 
			}	
		}		
		
		if (ErrorMsg.length() > 0)
		{    
			// Previous error views are cleared, so repeated failed attempts show only the latest
			// error.
			SFlinearLayout.removeAllViews(); 
			Toast.makeText(this, ErrorMsg, Toast.LENGTH_LONG).show();
			
	        TextView ErrorhintMsg = new TextView(this);
	        
	        ErrorhintMsg.setText(getResources().getString(R.string.strError));
	        ErrorhintMsg.setTextColor(Color.parseColor("#ffffff"));
	        ErrorhintMsg.setBackgroundColor(Color.parseColor("#ff0000"));
	        
	        SFlinearLayout.addView(ErrorhintMsg);
							
	        EditText ErrorData = null;
	        ErrorData = new EditText(this);
	        ErrorData.setText(ErrorMsg);
	        ErrorData.setTextColor(Color.parseColor("#ff0000"));
	        
	        SFlinearLayout.addView(ErrorData);
	  		    
			//-----------
			final TextView RecdDatahintMsg = new TextView(this);
			RecdDatahintMsg.setText(getResources().getString(R.string.strRcvdData));  
			RecdDatahintMsg.setTextColor(Color.parseColor("#ffffff"));
			RecdDatahintMsg.setBackgroundColor(Color.parseColor("#ff0000"));
			
			SFlinearLayout.addView(RecdDatahintMsg);
					
			EditText RecdData = null;
			RecdData = new EditText(this);
			RecdData.setText(ResultFromServer);
			
			RecdData.setTextColor(Color.parseColor("#ff0000")); 
			
			SFlinearLayout.addView(RecdData);				

			//------------
			final TextView SendDatahintMsg = new TextView(this);
			SendDatahintMsg.setText(getResources().getString(R.string.strSndData));  
			SendDatahintMsg.setTextColor(Color.parseColor("#ffffff"));
			SendDatahintMsg.setBackgroundColor(Color.parseColor("#ff0000"));

			SFlinearLayout.addView(SendDatahintMsg);
					
			EditText SentData = null;
			SentData = new EditText(this);
			SentData.setText(strDataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			
			SentData.setTextColor(Color.parseColor("#ff0000"));
			
			SFlinearLayout.addView(SentData);
		}
		
		// Returns only after a successful add while ShowSql is off. In every other case the user
		// stays on this screen.
		if (ErrorMsg.length()==0 && strResult.length()>0 && ShowSql==false )
		{					
		   // return the result to the opener and close this screen
		   Intent myIntent = new Intent();
		
		   myIntent.putExtra("MyResultMsg", getResources().getString(R.string.strUpdateDoneOK));
		   
		   // The opener receives the unparsed reply string, still using the ".!!." delimiters.
		   myIntent.putExtra("AddItemLineList", strServiceOrderLineList );
		   setResult(RESULT_OK, myIntent);
		   finish();
		}							
	}	

	@Override
	public void onClick(View arg0) 
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_rladd_orderd_missing_items, menu);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {

	        // The action bar home button goes up to the parent activity in the same task.
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            
	            NavUtils.navigateUpFromSameTask(this);
	            
	            return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }

	 }
}
