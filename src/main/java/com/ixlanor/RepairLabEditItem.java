/*
 * Shows the items of one repair-lab record fetched from a web service and sends the user's
 * checkbox choices back to it. onCreate takes the record ID from the launching intent and
 * schedules DoShowRepairLabItems, which posts a LoadRLI form request, parses the delimited reply
 * into a header row and data rows, and adds a view for each value. Each checkbox it creates gets
 * ID 9000 plus a 1-based slot, and that slot's record ID and type sit in two parallel arrays.
 * DoUpdateRepairLabItems, started by RLEIUpdate, reads the same slots, so it only works after a
 * load. It posts UpdateRLI with comma-separated record-ID lists and, on success, returns a result
 * intent and finishes.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

public class RepairLabEditItem extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key under which the opening activity passes the repair-lab record ID; onCreate
	 * reads it into RepairLabRecordID.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	public String strParamFromOpener;
	String RepairLabRecordID;
	/**
	 * Regex for the literal top-level field separator ".!!." in server replies; the brackets make
	 * each dot and bang match literally.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	/**
	 * Regex for the literal "//" that splits a header field into its label and its column type.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]";
	/**
	 * Count of checkboxes created so far, used as a 1-based slot index; slot 0 of both arrays
	 * below is never filled, and DoUpdateRepairLabItems walks slots 1 through this value.
	 */
	int RepairLabItemsRecordIDPtr;
	/**
	 * Record ID per checkbox slot, parallel to arRepairLabItemsSpacialType; grown by doubling when
	 * a slot index reaches the length.
	 */
	int[] arRepairLabItemsRecordID = new int[1000];
	/**
	 * Column type (DeleteRecord, SetChargeItem or SetAdditionalItem) per checkbox slot, which
	 * decides which update list the checkbox feeds.
	 */
	String[] arRepairLabItemsSpacialType = new String[1000];

	ProgressDialog dialog;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the main thread.
	 */
	private Handler handler = new Handler();

	private static final String My_Params_PREFS_NAME = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_lab_edit_item);

		// The load below runs network I/O on the main thread through the handler, so the thread
		// policy is relaxed to permit it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
		}

		Intent myIntent = getIntent();	
		strParamFromOpener = myIntent.getStringExtra(EXTRA_MESSAGE);		
		RepairLabRecordID = strParamFromOpener;
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));		
		dialog.show();
	     // The worker thread only posts to the handler; both the fetch and the dialog dismissal
	     // then run on the main thread, where creating views is allowed.
	     Thread t = new Thread() {

	        public void run() {
	        	handler.post(new Runnable(){
	   	        	public void run() {
	   	        		DoShowRepairLabItems();
	          			dialog.dismiss();	            			
	   	        	}});
	        }
	      };
	      t.start();
	}

	void DoShowRepairLabItems() {	    
	    // Server URL, credentials, device ID and timeouts all come from these preferences; a
	    // missing key falls back to an empty string or the given default.
	    SharedPreferences My_Params = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
	    String strURL = My_Params.getString("ServerURL","");
	    String strUserName = My_Params.getString("UserName","");
	    String strUserPassword = My_Params.getString("UserPassword","");
	    String strUniqDeviceID = My_Params.getString("UniqDeviceID","");

	    // Timeout settings are stored as seconds in text and turned into milliseconds, e.g. "2.5"
	    // gives 2500.
	    int intConnTimeout = (int)(Float.parseFloat(My_Params.getString("ConnectTimeout","10")) * 1000);
	    int intExecTimeout = (int)(Float.parseFloat(My_Params.getString("ConnectTimeout","30")) * 1000);
	    // Start of the round-trip timing saved afterwards as LastCmdConnExecTime.
	    long startConTime = System.currentTimeMillis();
	    
	    String strCmdSend = "";
	    String strCmdRcvd = "";
	    String strErrToShow = "";
	    try {
	    	URL url = new URL(strURL + "/IPhoneWebService.asp");
	     	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	
	  	(strCmdSend) =
	     		"UserName=" + URLEncoder.encode(strUserName, "UTF-8") +
	 				"&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8") +
	 				"&CMD=" + URLEncoder.encode("LoadRLI", "UTF-8") +
	 				"&UniqDeviceID=" + URLEncoder.encode(strUniqDeviceID, "UTF-8") +
	 				"&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8")
	 				;
	  	// Each request reports the previous command and its elapsed time, read before this call
	  	// overwrites them below.
	  	strCmdSend = strCmdSend + "&LastCmdSend=" + URLEncoder.encode(My_Params.getString("LastCmdSend",""), "UTF-8");
	  	strCmdSend = strCmdSend + "&LastCmdConnExecTime=" + URLEncoder.encode(My_Params.getString("LastCmdConnExecTime",""), "UTF-8");

	 	conn.setConnectTimeout(intConnTimeout);
	     	conn.setReadTimeout(intExecTimeout);
	     	conn.setDoOutput(true);
	     	conn.setRequestMethod("POST");
	     	// URL-encoded text is plain ASCII, so the character count equals the byte count
	     	// declared here.
	     	conn.setFixedLengthStreamingMode(strCmdSend.getBytes().length);
	     	//make some HTTP header nicety
	     	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	     	PrintWriter out = new PrintWriter(conn.getOutputStream());
	     	out.print(strCmdSend);
	     	out.flush();
	     	out.close();
		     	
		     	// Lines are joined with no separator, so the reply's own delimiters must not
		     	// depend on line breaks.
		     	Scanner inStream = new Scanner(conn.getInputStream());
		     	// process the results from webserver
		     	while (inStream.hasNextLine())
		     		(strCmdRcvd) += (inStream.nextLine());
	     	} catch (MalformedURLException ex) {
	     		// On any failure the reply is cleared and the message prefixed, Err1 for a bad URL
	     		// and Err2 for I/O, so the error path below is taken.
	     		strErrToShow = "Err1:" + ex.toString();	    	 
	     		strCmdRcvd = "";
	     	} catch (IOException ex) {
	     		strErrToShow = "Err2:" + ex.toString();
	     		strCmdRcvd = "";
	     	}
	    SharedPreferences.Editor My_Params_edit = My_Params.edit();	    
	    // Elapsed milliseconds stored as float text, e.g. 1234 ms becomes "1234.0".
	    My_Params_edit.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis() - startConTime));
	    My_Params_edit.putString("LastCmdSend", "LoadRLI");
	    My_Params_edit.commit(); 	    
	    // Every view built below is appended to this container in order.
	    LinearLayout r = (LinearLayout)findViewById(R.id.RLEIlinearLayout);
	    // Placeholder so the array is defined when the error branch skips parsing.
	    String[] arRcvdData = "".split(".");

			int intNoOfFieldsInRow = 0;
			if(strErrToShow.length() == 0)
			{
				// Field 0 holds the column count N; fields 1..N are headers; a value below 1 means
				// field 1 carries the server's error text.
				arRcvdData = strCmdRcvd.split(IPhoneDelimiter_RegExp);
				if (arRcvdData.length > 1) {
					// A non-numeric count throws NumberFormatException, which nothing here
					// catches.
					intNoOfFieldsInRow = Integer.parseInt(arRcvdData[0]);
					if (intNoOfFieldsInRow < 1)
						strErrToShow = arRcvdData[1];
					else if (intNoOfFieldsInRow >= arRcvdData.length)
						strErrToShow = "Result From Server is Short";
				} else { 	// result is wrong
					intNoOfFieldsInRow = 0;
					strErrToShow = "Result From Server is Short";
				}
	
			}
			
			// No error
			if(strErrToShow.length() == 0)
			{
				// Header field i (1-based) fills slot i-1, so slot 0 describes the record-ID
				// column and slots 1..N-1 the value columns.
				String[] arRepairLabItemsLabels = new String[intNoOfFieldsInRow];
				String[] arRepairLabItemsType = new String[intNoOfFieldsInRow];
				int intDetailID = 1;
				while(intDetailID <= intNoOfFieldsInRow)
					{
					String[] strtmpHdr = {""};
					// A header like "Label//Type" gives label "Label" and type "Type"; with no
					// "//" the type is empty and the column shows as a plain value.
					strtmpHdr = arRcvdData[intDetailID].split(SecondaryDelimiter_RegExp);
					arRepairLabItemsLabels[intDetailID - 1] = strtmpHdr[0];
					if (strtmpHdr.length > 1)
						arRepairLabItemsType[intDetailID - 1] = strtmpHdr[1];
					else
						arRepairLabItemsType[intDetailID - 1] = "";
					intDetailID = intDetailID + 1;
					}
				
				// Restarting at 0 means a reload reuses slots from 1, which keeps checkbox IDs
				// aligned with the arrays.
				RepairLabItemsRecordIDPtr = 0;
				// Each row takes N fields, record ID first; row k's ID sits at index k*N+1.
				// Example N=3, length 10: rows start at offsets 3 and 6, reading fields 4-6 and
				// 7-9, then 9 < 7 fails and the loop ends.
				int intOuterLoop = intNoOfFieldsInRow;
				while(intOuterLoop < arRcvdData.length - intNoOfFieldsInRow)
					{
					// record ID comes first, followed by the column values
					int intRepairLabItemsRecordID = Integer.parseInt(arRcvdData[intOuterLoop + 1]);

					intDetailID = 1;
					// Starts at 1 because column 0 is the record ID read above; column d's value
					// is at offset + 1 + d.
					while(intDetailID < intNoOfFieldsInRow)
					{
	
					String strForSpecialCond = arRepairLabItemsType[intDetailID];  // colType
					String strItemToShow = arRcvdData[intOuterLoop + 1 + intDetailID];  // colVal
					// Only these three types get special handling; the names are compared
					// case-insensitively by uppercasing both sides.
					if (strForSpecialCond.toUpperCase().equals("SetAdditionalItem".toUpperCase()) ||
							strForSpecialCond.toUpperCase().equals("DeleteRecord".toUpperCase()) ||
							strForSpecialCond.toUpperCase().equals("SetChargeItem".toUpperCase()) )
					{
						String strBKColor = "#FFFFCC";
						String strColor = "#006400";


						// check boxes
						if (strItemToShow.toUpperCase().equals("CheckBox".toUpperCase()) ||
							strItemToShow.toUpperCase().equals("CheckBoxChecked".toUpperCase())) {
								// The background depends on the column type, with DeleteRecord
								// also changing the text colour.
								if (strForSpecialCond.toUpperCase().equals("DeleteRecord".toUpperCase())) {
									strBKColor = "#FFA07A";
									strColor = "#ff0000";
								} else {
									if (strForSpecialCond.toUpperCase().equals("SetAdditionalItem".toUpperCase()))
										strBKColor = "#BBFFCC";
									else {
										if (strForSpecialCond.toUpperCase().equals("SetChargeItem".toUpperCase())) {
											strBKColor = "#FFFFCC"; }
										else
											strBKColor = "#98FB98";
									}		    	        	
								}							
							
							// Slot indices start at 1; when the next slot would fall outside the
							// arrays, both are doubled to the same size so they stay parallel.
							RepairLabItemsRecordIDPtr = RepairLabItemsRecordIDPtr + 1;
							if (RepairLabItemsRecordIDPtr >= arRepairLabItemsRecordID.length) {
								arRepairLabItemsRecordID = Arrays.copyOf(arRepairLabItemsRecordID, RepairLabItemsRecordIDPtr * 2);
								arRepairLabItemsSpacialType = Arrays.copyOf(arRepairLabItemsSpacialType, RepairLabItemsRecordIDPtr * 2);
							}
							arRepairLabItemsRecordID[RepairLabItemsRecordIDPtr] = intRepairLabItemsRecordID;
							arRepairLabItemsSpacialType[RepairLabItemsRecordIDPtr] = strForSpecialCond;
							CheckBox cbRepairLabItemsX = new CheckBox (this);
							if (strItemToShow.toUpperCase().equals("CheckBoxChecked".toUpperCase())) 
								cbRepairLabItemsX.setChecked(true);	
							cbRepairLabItemsX.setText(arRepairLabItemsLabels[intDetailID]);
							cbRepairLabItemsX.setTextSize(20);
							cbRepairLabItemsX.setTypeface(null, Typeface.BOLD);					
							cbRepairLabItemsX.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
							cbRepairLabItemsX.setGravity(Gravity.RIGHT);
							// DoUpdateRepairLabItems finds this checkbox again through slot +
							// 9000, so this ID and the slot arrays must agree.
							cbRepairLabItemsX.setId(RepairLabItemsRecordIDPtr + 9000);
							cbRepairLabItemsX.setTextColor(Color.parseColor(strColor));
							cbRepairLabItemsX.setBackgroundColor(Color.parseColor(strBKColor));
	
							r.addView(cbRepairLabItemsX);
						} else {
							// icons
							if (strItemToShow.toUpperCase().equals("IconChecked".toUpperCase()) ||
									strItemToShow.toUpperCase().equals("IconNotChecked".toUpperCase())) {

								if (strForSpecialCond.toUpperCase().equals("SetAdditionalItem".toUpperCase()))
									strBKColor = "#BBFFCC";
								else
								{
									if (strForSpecialCond.toUpperCase().equals("SetChargeItem".toUpperCase()))
										strBKColor = "#FFFFCC";
									else
										strBKColor = "#000000";
								}


								TextView tvRepairLabItemsX0 = new TextView (this);
								tvRepairLabItemsX0.setText(arRepairLabItemsLabels[intDetailID]);
								tvRepairLabItemsX0.setGravity(Gravity.RIGHT);
								tvRepairLabItemsX0.setTextColor(Color.parseColor("#006400"));
								tvRepairLabItemsX0.setBackgroundColor(Color.parseColor(strBKColor));
								tvRepairLabItemsX0.setTextSize(20);
								r.addView(tvRepairLabItemsX0);
								
								
								ImageView imRepairLabItemsX = new ImageView(this);
								if (strItemToShow.toUpperCase().equals("IconChecked".toUpperCase())) 
									imRepairLabItemsX.setImageResource(R.drawable.answer_good);
								else
									imRepairLabItemsX.setImageResource(R.drawable.answer_bad);
								imRepairLabItemsX.setBackgroundColor(Color.parseColor(strBKColor));
								r.addView(imRepairLabItemsX);
							}
						}

 					} else  // Plain value
					{
						TextView tvRepairLabItemsX1 = new TextView (this);
						// Rows with a positive record ID show "label value"; rows with ID 0 or
						// below show the value alone.
						if (intRepairLabItemsRecordID > 0)
							strItemToShow = arRepairLabItemsLabels[intDetailID] + " " + strItemToShow;
						tvRepairLabItemsX1.setText(strItemToShow);
						tvRepairLabItemsX1.setGravity(Gravity.RIGHT);
						tvRepairLabItemsX1.setTextColor(Color.parseColor("#ffffff"));
						tvRepairLabItemsX1.setTextSize(20);
						r.addView(tvRepairLabItemsX1);
					}		
					
					intDetailID = intDetailID + 1;
					}
					
					// Thin coloured bar plus a blank line separate one row from the next.
					TextView tvRepairLabItemsX2LINE = new TextView (this);
					tvRepairLabItemsX2LINE.setText(" ");
					tvRepairLabItemsX2LINE.setBackgroundColor(Color.parseColor("#ff0000"));
					tvRepairLabItemsX2LINE.setTextSize(3);
					r.addView(tvRepairLabItemsX2LINE);
					
					TextView tvRepairLabItemsX2 = new TextView (this);
					tvRepairLabItemsX2.setText(" ");
					r.addView(tvRepairLabItemsX2);
					
					// Advances to the next row, one full set of N fields later.
					intOuterLoop = intOuterLoop + intNoOfFieldsInRow;
				}
			}
				// Have Error
			if(strErrToShow.length() > 0)
			{
				TextView t7 = new TextView(this);
				t7.setText(getResources().getString(R.string.strError));
				t7.setTextColor(Color.parseColor("#ffffff"));
				t7.setBackgroundColor(Color.parseColor("#ff0000"));
				r.addView(t7);

				EditText eterr = new EditText(this);
				eterr.setText(strErrToShow);				
				eterr.setTextColor(Color.parseColor("#ff0000"));				
				r.addView(eterr);

				TextView t8 = new TextView(this);
				t8.setText(getResources().getString(R.string.strRcvdData));
				t8.setTextColor(Color.parseColor("#ffffff"));
				t8.setBackgroundColor(Color.parseColor("#ff0000"));
				r.addView(t8);

				EditText etrcv = new EditText(this);
				etrcv.setText(strCmdRcvd);				
				etrcv.setTextColor(Color.parseColor("#ff0000"));				
				r.addView(etrcv);

				TextView t9 = new TextView(this);
				t9.setText(getResources().getString(R.string.strSndData));
				t9.setTextColor(Color.parseColor("#ffffff"));
				t9.setBackgroundColor(Color.parseColor("#ff0000"));
				t9.setTextSize(20);
				r.addView(t9);

				EditText etsnd = new EditText(this);
				// The password parameter is masked up to the next "&" before the request text is
				// displayed.
				etsnd.setText(strCmdSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				etsnd.setTextColor(Color.parseColor("#ff0000"));				
				r.addView(etsnd);

			}
			else	// If no err msg
			{
			
		         TextView tvRepairLabItemsX = new TextView (this);
		         tvRepairLabItemsX.setText(" ");
		         r.addView(tvRepairLabItemsX);
		    	}

	}	// end of DoShowRepairLabItems

	
	/**
	 * Same dialog-and-post pattern as onCreate, running the update on the main thread.
	 */
	public void RLEIUpdate(View view) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strUpdatingData));		
		dialog.show();
	     Thread t = new Thread() {

	        public void run() {
	        	handler.post(new Runnable(){
	   	        	public void run() {
	   	        		DoUpdateRepairLabItems();
	          			dialog.dismiss();	            			
	   	        	}});
	        }
	      };
	      t.start();
		
	}

	@Override
	public void onClick(View v) {
		
	}
	void DoUpdateRepairLabItems() {	    
		// Shown before the blocking request, since the main thread is busy until it returns.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
				
	    SharedPreferences My_Params = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);

	    String strReturnedMsgText = "";
	    String strURL = My_Params.getString("ServerURL","");
	    String strUserName = My_Params.getString("UserName","");
	    String strUserPassword = My_Params.getString("UserPassword","");
	    String strUniqDeviceID = My_Params.getString("UniqDeviceID","");
	    int intConnTimeout = (int)(Float.parseFloat(My_Params.getString("ConnectTimeout","10")) * 1000);
	    int intExecTimeout = (int)(Float.parseFloat(My_Params.getString("ConnectTimeout","30")) * 1000);
	    long startConTime = System.currentTimeMillis();

	    String strCmdSend = "";
	    String strCmdReturned = "";
	    String strErrToShow = "";
	    try {
	     	URL url = new URL(strURL + "/IPhoneWebService.asp");
	     	HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	     	(strCmdSend) =
	 	 				"UserName=" + URLEncoder.encode(strUserName, "UTF-8") +
	 					"&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8") +
	 					"&CMD=" + URLEncoder.encode("UpdateRLI", "UTF-8") +
	 					"&UniqDeviceID=" + URLEncoder.encode(strUniqDeviceID, "UTF-8") +
	 					"&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8");
	     		// Stray empty statement; the request text is complete at the line above.
	     		;
	     	String strSetChargeRecordIDList = "";
	     	String strSetAdditionalItemRecordIDList = "";
	     	String strDeleteRecordIDList = "";
	     	String strClrAdditionalItemRecordIDList = "";
	     	// Walks every filled slot, 1 through RepairLabItemsRecordIDPtr, matching each checkbox
	     	// by ID slot + 9000.
	     	int iPtr = 1;
	     	while (iPtr <= RepairLabItemsRecordIDPtr) {
	     		// DeleteRecord and SetChargeItem send only checked IDs; SetAdditionalItem sends
	     		// checked IDs to the set list and unchecked IDs to the clear list.
	     		if (arRepairLabItemsSpacialType[iPtr].toUpperCase().equals("DeleteRecord".toUpperCase())) {
	     			CheckBox cbRepairLabItemsX = (CheckBox) findViewById(iPtr + 9000);
	     			if (cbRepairLabItemsX.isChecked()) {
	     				if (strDeleteRecordIDList.length() > 0)
	     					strDeleteRecordIDList = strDeleteRecordIDList + ",";
	     				// Lists are comma-joined, e.g. checked slots with IDs 12 and 15 give
	     				// "12,15".
	     				strDeleteRecordIDList = strDeleteRecordIDList + arRepairLabItemsRecordID[iPtr];
	     			}
	     		} else {
	     			if (arRepairLabItemsSpacialType[iPtr].toUpperCase().equals("SetChargeItem".toUpperCase())) {
	     				CheckBox cbRepairLabItemsX = (CheckBox) findViewById(iPtr + 9000);
		     			if (cbRepairLabItemsX.isChecked()) {
		     				if (strSetChargeRecordIDList.length() > 0)
		     					strSetChargeRecordIDList = strSetChargeRecordIDList + ",";
		     				strSetChargeRecordIDList = strSetChargeRecordIDList + arRepairLabItemsRecordID[iPtr];
		     			}
	     			} else {
		     			if (arRepairLabItemsSpacialType[iPtr].toUpperCase().equals("SetAdditionalItem".toUpperCase())) {
		     				CheckBox cbRepairLabItemsX = (CheckBox) findViewById(iPtr + 9000);
			     			if (cbRepairLabItemsX.isChecked()) {
			     				if (strSetAdditionalItemRecordIDList.length() > 0)
			     					strSetAdditionalItemRecordIDList = strSetAdditionalItemRecordIDList + ",";
			     				strSetAdditionalItemRecordIDList = strSetAdditionalItemRecordIDList + arRepairLabItemsRecordID[iPtr];
			     			} else {		     				
			     				if (strClrAdditionalItemRecordIDList.length() > 0)
			     					strClrAdditionalItemRecordIDList = strClrAdditionalItemRecordIDList + ",";
			     				strClrAdditionalItemRecordIDList = strClrAdditionalItemRecordIDList + arRepairLabItemsRecordID[iPtr];		     				
			     			} 		     				
		     			}
	     			}
	     		}
	     		iPtr = iPtr + 1;
	     	}
	     	// A list is only added when non-empty, so no choices at all sends no list parameters.
	     	if (strSetChargeRecordIDList.length() > 0)	     		
	     		strCmdSend = strCmdSend + "&SetChargeRecordIDList=" + URLEncoder.encode(strSetChargeRecordIDList, "UTF-8");
	     	if (strSetAdditionalItemRecordIDList.length() > 0)	     		
	     		strCmdSend = strCmdSend + "&SetAdditionalItemRecordIDList=" + URLEncoder.encode(strSetAdditionalItemRecordIDList, "UTF-8");
	     	if (strClrAdditionalItemRecordIDList.length() > 0)	     		
	     		strCmdSend = strCmdSend + "&ClrAdditionalItemRecordIDList=" + URLEncoder.encode(strClrAdditionalItemRecordIDList, "UTF-8");
	     	if (strDeleteRecordIDList.length() > 0)	     		
	     		strCmdSend = strCmdSend + "&DeleteRecordIDList=" + URLEncoder.encode(strDeleteRecordIDList, "UTF-8");

	     	strCmdSend = strCmdSend + "&LastCmdSend=" + URLEncoder.encode(My_Params.getString("LastCmdSend",""), "UTF-8");
	  	strCmdSend = strCmdSend + "&LastCmdConnExecTime=" + URLEncoder.encode(My_Params.getString("LastCmdConnExecTime",""), "UTF-8");

	     	conn.setConnectTimeout(intConnTimeout);
	     	conn.setReadTimeout(intExecTimeout);
	     	conn.setDoOutput(true);
	     	conn.setRequestMethod("POST");
	     	conn.setInstanceFollowRedirects(true);
	     	conn.setFixedLengthStreamingMode(strCmdSend.getBytes().length);
	     	//make some HTTP header nicety
	     	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

	     	PrintWriter out = new PrintWriter(conn.getOutputStream());
	     	out.print(strCmdSend);
	     	out.flush();
	     	out.close();
       	
	     	Scanner inStream = new Scanner(conn.getInputStream());
	     	// process the results from webserver
	     	while (inStream.hasNextLine())
	     		(strCmdReturned) += (inStream.nextLine());
	    	} catch (MalformedURLException ex) {
	    		strErrToShow = "Err1:" + ex.toString();	    	 
	    		strCmdReturned = "";
	    	} catch (IOException ex) {
	    		strErrToShow = "Err2:" + ex.toString();
	    		strCmdReturned = "";
	    	}
	    SharedPreferences.Editor My_Params_edit = My_Params.edit();	    
	    My_Params_edit.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis() - startConTime));
	    My_Params_edit.putString("LastCmdSend", "UpdateRLI");
	    My_Params_edit.commit(); 	    
	    // Placeholder so the array is defined when the error branch skips parsing.
	    String[] arRcvdData = "".split(".");

	    // for data responces from server
		int intNoOfFieldsInRow = 0;
		String strOBServerReturnedData = "";		
		// Update errors go to a separate container, leaving the loaded item views in place.
		LinearLayout r = (LinearLayout)findViewById(R.id.RLEIErrorMsgll);

		if(strErrToShow.length() == 0)
		{
			// Same layout as the load reply: field 0 is a count, and a count below 1 puts the
			// server's error text in field 1.
			arRcvdData = strCmdReturned.split(IPhoneDelimiter_RegExp);
			if (arRcvdData.length > 1) {
				intNoOfFieldsInRow = Integer.parseInt(arRcvdData[0]);
				if (intNoOfFieldsInRow < 1)
					strErrToShow = arRcvdData[1];
			} else {	// result is wrong
				intNoOfFieldsInRow = 0;
				strErrToShow = "Result From Server is Short";
			}
		}

		// Have Data
		if(strErrToShow.length() == 0)
		{
			// Field 1 equal to "0" means success; only with a count of at least 3 and a field 3
			// present is that field kept and the result marked OK. Any other status shows field 2
			// as a toast if it exists.
			if (arRcvdData[1].toUpperCase().equals("0")) {
				if (intNoOfFieldsInRow >= 3 && arRcvdData.length > 3) {
					strOBServerReturnedData = arRcvdData[3];
					strReturnedMsgText = "OK";
				}
			} else if (arRcvdData.length > 2) {
				Toast.makeText(this, arRcvdData[2], Toast.LENGTH_LONG).show();				
			}	
		}
		
		// Have Error
		if(strErrToShow.length() > 0)
		{
			// Cleared first so a repeated failure replaces the previous error views instead of
			// stacking them.
			r.removeAllViews();

			Toast.makeText(this, strErrToShow, Toast.LENGTH_LONG).show();				

				TextView t7 = new TextView(this);
				t7.setText(getResources().getString(R.string.strError));
				t7.setTextColor(Color.parseColor("#ffffff"));
				t7.setBackgroundColor(Color.parseColor("#ff0000"));
				r.addView(t7);

				EditText etserr = new EditText(this);
				etserr.setText(strErrToShow);
				etserr.setTextColor(Color.parseColor("#ff0000"));
				r.addView(etserr);

				TextView t8 = new TextView(this);
				t8.setText(getResources().getString(R.string.strRcvdData));
				t8.setTextColor(Color.parseColor("#ffffff"));
				t8.setBackgroundColor(Color.parseColor("#ff0000"));
				r.addView(t8);

				EditText etrcv = new EditText(this);
				etrcv.setText(strCmdReturned);				
				etrcv.setTextColor(Color.parseColor("#ff0000"));				
				r.addView(etrcv);

				TextView t9 = new TextView(this);
				t9.setText(getResources().getString(R.string.strSndData));
				t9.setTextColor(Color.parseColor("#ffffff"));
				t9.setBackgroundColor(Color.parseColor("#ff0000"));
				r.addView(t9);

				EditText etsnd = new EditText(this);
				// The password is masked before the sent request is shown.
				etsnd.setText(strCmdSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				etsnd.setTextColor(Color.parseColor("#ff0000"));				
				r.addView(etsnd);

			}
			
		// Only a clean reply with the OK marker ends the activity; a "0" status with too few
		// fields leaves it open with no message.
		if (strErrToShow.length() == 0 && strReturnedMsgText.length() > 0)
		{
			// Prepare the Intent
		    Intent myIntent = new Intent();
		    myIntent.putExtra("MyResultMsg",getResources().getString(R.string.strUpdateDoneOK));
		    // Passes field 3 of the reply back to the opener under this key.
		    myIntent.putExtra("DeleteRLIRecordIDList",strOBServerReturnedData);
		    setResult(RESULT_OK, myIntent);
		    finish();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_repair_lab_edit_item, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId())
	    {
	        // The action-bar home button navigates to the parent activity declared for this one.
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	        return true;

	    default:	            
	            return super.onOptionsItemSelected(item);
	    }
	}	
}
