/*
 * Builds a screen for opening a new service call on one contract item and sends it to a web
 * service. On creation it posts a LoadSLCWizTables request; the reply is a flat list of fields
 * split by ".!!.", and DoLoadWizTablesFromServer turns it into header texts, two choice lists, a
 * hidden failure-code table and contact fields, filling the parallel arrays arObjType and
 * arObjName and the code arrays. DoCreateServiceLab later reads those arrays, the checked flags
 * kept by onClick and the form fields. It then posts SLCreate and, on success, opens ServiceLab
 * with the returned number. Each request reports the name and duration of the command sent before
 * it.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ServiceLabCreate extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key used both to read this screen's input, the contract item record id as text,
	 * and to pass the new service call number on to ServiceLab.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	public String strParamFromOpener;
	LinearLayout llHeaderData;
	/**
	 * Number of reply records read by the last load, which is the count of used slots in arObjType
	 * and arObjName. A TXT or SPINNER record at slot j gets view id 9500 + j, so later lookups
	 * rebuild the id from the slot index.
	 */
	int AddNewObjectsPtr;
	int ScreenWidth;
	int ScreenHeight;
	/**
	 * Highest used slot in arServiceLabFailureCodeNo and arServiceLabFailureCodeNoChecked. Slot 0
	 * is never filled, so slots 1 to this value hold the current failure codes, and 0 means there
	 * are none.
	 */
	int ServiceLabFailureCodeNoCBPtr;
	ProgressDialog dialog;
	ServiceLabCreate thisthis;	
	private EditText AKEditText;	
	LinearLayout llFailureCodeNoCB;
	TableLayout  SLCFailureCodeNoTableLayout;
	/**
	 * Tracks whether the failure-code table is shown; it is reset to false each time the table is
	 * rebuilt, because the rebuild hides the table.
	 */
	boolean IronStatTableIsVisible;
	/**
	 * Record id sent with both the load and the create request. It stays 0 when the intent extra
	 * is missing or not a number, and SLCOpenNew refuses to send while it is 0.
	 */
	int XeroxContractItemsRecordID;
	/**
	 * Codes behind the two choice lists, indexed by list position, so a spinner's selected
	 * position maps straight to the code sent to the server.
	 */
	String[] arSpinnerServiceLabCallIn = new String[100];
	String[] arSpinnerServiceLabAction = new String[100];
	private Handler AKFillhandler = new Handler();
	/**
	 * Each character sits in its own bracket class, so the regex matches the four characters
	 * ".!!." literally, not any character.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	String SecondaryDelimiter_RegExp = "[/][/]";
	String YellowColor = "#ffffcc";
	String GreenColor = "#bbffcc";
	String OrangeColor = "#ffbe79";
	private static final String My_Params_PREFS_NAME = null;
	private Handler handler = new Handler();
	boolean ServiceLabCallInSpinnerWasCreated;
	boolean ServiceLabActionSpinnerWasCreated;		
	/**
	 * 201 slots because slot 0 is skipped, which leaves room for 200 failure codes; the Checked
	 * array holds "y" or "n" per slot.
	 */
	String[] arServiceLabFailureCodeNo = new String[201];
	String[] arServiceLabFailureCodeNoChecked = new String[201];
	String[] arObjName = new String[100];	
	String[] arObjType = new String[100];
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_lab_create);
		// The load posted below runs on the thread that owns the handler, which was created with
		// this activity. This policy lets network calls go ahead on that thread.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);			
		}
		
        llHeaderData = (LinearLayout) findViewById(R.id.SLCHeaderDatalinearLayout);
        llFailureCodeNoCB = (LinearLayout) findViewById(R.id.SLCllFailureCodeNo);
        thisthis = this;
        ServiceLabFailureCodeNoCBPtr = 0;
		getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize needs API level 13; older devices use the deprecated getters. The size
		// is sent to the server and also sets the failure-table column widths.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
		    display.getSize(size);
		    ScreenWidth = size.x;
		    ScreenHeight = size.y;
		}else {
			ScreenWidth = display.getWidth();  // deprecated
			ScreenHeight = display.getHeight();  // deprecated
		}
		
		Intent intent = getIntent();
		strParamFromOpener = intent.getStringExtra(ServiceLabCreate.EXTRA_MESSAGE);
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so a missing extra also ends with id 0.
		try {
			XeroxContractItemsRecordID = Integer.parseInt(strParamFromOpener);
		} catch (NumberFormatException e) {
			XeroxContractItemsRecordID = 0;
		}
	    SLCFailureCodeNoTableLayout = (TableLayout) findViewById(R.id.SLCFailureCodeNoTableLayout);
	    IronStatTableIsVisible = false;

		// The progress dialog is shown before the worker thread starts and is dismissed in the
		// same posted Runnable after the load, so it stays up for the whole request and view
		// build.
		dialog = new ProgressDialog(ServiceLabCreate.this);		
		dialog.setMessage(this.getResources().getString(R.string.strGettingData));
		dialog.show();
	    // The thread only posts the load to the handler, so DoLoadWizTablesFromServer and the view
	    // changes it makes run on the handler's thread, not on this new thread.
	    new Thread(){
	        public void run(){
	        	handler.post(new Runnable() {
	                public void run() {
	                    DoLoadWizTablesFromServer();
	        			dialog.dismiss();
	                }
	        	});
	    }}.start();			
	}	
  	
	@Override
	public void onClick(View view) {
		int ID = view.getId();

		if (ID > 12000) {
			CheckBox cb = (CheckBox) findViewById(ID);
			if (cb.isChecked()) {
				arServiceLabFailureCodeNoChecked[ID-12000] = "y";
			}else{
				arServiceLabFailureCodeNoChecked[ID-12000] = "n";
			}
		}
	}
	
	/**
	 * Fetches the form description from the server and builds the views from it. It must run on
	 * the thread that owns the views, since it adds and removes them directly. On a network or
	 * reply error it replaces the header area with an error panel instead of building the form.
	 */
	public void DoLoadWizTablesFromServer(){
		String strErrMsg;
		String strResultFromServer;
		long DiffBetweenCurrentTimeMillisAndStart;
		long timeMillisStart;
		String LastCmdConnExecTime;
		String LastCmdSend;
		int i;
		int j;
		int n;
		
		LinearLayout llSpinnerServiceLabCallIn;
		LinearLayout llSpinnerServiceLabAction;

		llSpinnerServiceLabCallIn = (LinearLayout) findViewById(R.id.SLCCallInlinearLayout);
		llSpinnerServiceLabAction = (LinearLayout) findViewById(R.id.SLCActionlinearLayout);

		Intent intent = getIntent();
		// Re-reads the opener's extra into strParamFromOpener; the record id that is sent comes
		// from XeroxContractItemsRecordID, set in onCreate.
		strParamFromOpener = intent.getStringExtra(ServiceLabCreate.EXTRA_MESSAGE);
		SharedPreferences preferences = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		String strServerURL = preferences.getString("ServerURL", "");
		String strUserName = preferences.getString("UserName", "");
		String strUserPassword = preferences.getString("UserPassword", "");
		// Timeouts are stored as seconds in text and turned into milliseconds, so "10" gives 10000
		// ms; a value that is not a number throws NumberFormatException from Float.parseFloat.
		float ConnectTimeout1 = Float.parseFloat(preferences.getString("ConnectTimeout", "10")); //default  10 sec
		float ReadTimeout = Float.parseFloat(preferences.getString("ConnectTimeout", "30")); //default  30 sec
		int ConnectTimeout = (int) (ConnectTimeout1 * 1000.0F);
		int ConnectRead = (int) (ReadTimeout * 1000.0F);
		timeMillisStart = System.currentTimeMillis();
		strErrMsg = "";
		strResultFromServer = "";
		String ReqParams = "";
		try {
			// The service path is appended to the saved base URL, so an empty ServerURL preference
			// gives a relative URL and MalformedURLException, reported as Err1.
			strServerURL = strServerURL + "/IPhoneWebService.asp";
			URL url = new URL(strServerURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			ReqParams = "";		
			// Each value is URL-encoded, so the body is plain ASCII and its length in bytes equals
			// its length in characters. That is the length handed to setFixedLengthStreamingMode
			// below.
			ReqParams = "UserName=" + URLEncoder.encode(strUserName, "UTF-8");
			ReqParams = ReqParams + "&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8");
			ReqParams = ReqParams + "&ScreenWidth=" + URLEncoder.encode(String.valueOf(ScreenWidth), "UTF-8");
			ReqParams = ReqParams + "&ScreenHeight=" + URLEncoder.encode(String.valueOf(ScreenHeight), "UTF-8");
			ReqParams = ReqParams + "&CMD=" + URLEncoder.encode("LoadSLCWizTables", "UTF-8");
			ReqParams = ReqParams + "&XeroxContractItemsRecordID=" + URLEncoder.encode(String.valueOf(XeroxContractItemsRecordID), "UTF-8");
			ReqParams = ReqParams + "&UniqDeviceID=" + URLEncoder.encode(preferences.getString("UniqDeviceID", ""), "UTF-8");		
			// The name and duration of the previous command, saved by the last request of any of
			// the three senders, travel with this request; they are overwritten below after this
			// one finishes.
			ReqParams = ReqParams + "&LastCmdSend=" + URLEncoder.encode(preferences.getString("LastCmdSend", ""), "UTF-8");		
			ReqParams = ReqParams + "&LastCmdConnExecTime=" + URLEncoder.encode(preferences.getString("LastCmdConnExecTime", ""), "UTF-8");		
		    connection.setConnectTimeout(ConnectTimeout);
		    connection.setReadTimeout(ConnectRead);
		    connection.setDoOutput(true);
		    connection.setRequestMethod("POST");
		    connection.setInstanceFollowRedirects(true);
		    // Fixed-length streaming needs the body length before the body is written, so the
		    // whole ReqParams string is built first.
		    connection.setFixedLengthStreamingMode(ReqParams.getBytes().length);
		    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    PrintWriter PW = new PrintWriter(connection.getOutputStream());
		    PW.print(ReqParams);
		    PW.flush();
		    PW.close();
		    // Read the response
		    Scanner inStream = new Scanner(connection.getInputStream());
            // Lines are joined with no separator, so line breaks in the reply vanish before it is
            // split on the field delimiter.
            while(inStream.hasNextLine())
                strResultFromServer += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strErrMsg = "Err1:" + e.toString();
			strResultFromServer = "";
		} catch (IOException e) {
			strErrMsg = "Err2:" + e.toString();
			strResultFromServer = "";
		}
		
		// Elapsed milliseconds are saved as float text, so 1234 ms is stored as "1234.0"; commit
		// writes the preferences at once so the next request can read them.
		DiffBetweenCurrentTimeMillisAndStart = System.currentTimeMillis() - timeMillisStart;
		LastCmdConnExecTime = Float.toString(DiffBetweenCurrentTimeMillisAndStart); // Milli second
		LastCmdSend = "LoadSLCWizTables";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LastCmdConnExecTime", LastCmdConnExecTime);
		editor.putString("LastCmdSend", LastCmdSend);
	    editor.commit();	

		String[] sArray1 = strResultFromServer.split(".");
		String Num1stFldRetURN;
		int NumOfIronStatFldsRetURN = 0;
		if (strErrMsg.length() == 0) {
			// The reply is split on the literal ".!!." delimiter. Field 0 holds the number of
			// fields per record. A value below 1 means field 1 is an error message instead of
			// data. Empty trailing fields are kept.
			sArray1 = strResultFromServer.split(IPhoneDelimiter_RegExp, -1);
			if (sArray1.length > 1) {
				Num1stFldRetURN = sArray1[0];
				NumOfIronStatFldsRetURN = Integer.parseInt(Num1stFldRetURN);
				if (NumOfIronStatFldsRetURN < 1) {
					strErrMsg = sArray1[1];
				}
			} else {
				strErrMsg = "Result From Server is Short";
			}
		}

		// Column widths for the failure-code rows: on a 800-pixel-wide screen the text column is
		// 600 and the spacer and checkbox columns are 80 each.
		int MaxRowWidth = (int)(ScreenWidth*0.75);
		int IDBtnColWidth = (int)(ScreenWidth*0.1);
		
		if(strErrMsg.length() == 0){  // Success
			SLCFailureCodeNoTableLayout.removeAllViews();
			SLCFailureCodeNoTableLayout.setStretchAllColumns(true);
			String SpinnerName_Str = "";
			// A spinner created by an earlier call of this method is found by its slot in
			// arObjName and removed before AddNewObjectsPtr is reset; after the reset its id could
			// no longer be found. Setting j to AddNewObjectsPtr ends the search at the first
			// match.
			if (ServiceLabCallInSpinnerWasCreated == true) {
				SpinnerName_Str = "ServiceLabCallIn".toUpperCase();
				for (j=0;j<AddNewObjectsPtr;j++) {
					if (arObjType[j].equals("SPINNER") == true  &&  arObjName[j].toUpperCase().equals(SpinnerName_Str) == true ) {
						n = j + 9500;
						Spinner MySpinner = (Spinner) findViewById(n);
						llSpinnerServiceLabCallIn.removeView(MySpinner);
						ServiceLabCallInSpinnerWasCreated = false;
						j = AddNewObjectsPtr;
					}
				}
			}
			if (ServiceLabActionSpinnerWasCreated == true) {
				SpinnerName_Str = "ServiceLabAction".toUpperCase();
				for (j=0;j<AddNewObjectsPtr;j++) {
					if (arObjType[j].equals("SPINNER") == true  &&  arObjName[j].toUpperCase().equals(SpinnerName_Str) == true ) {
						n = j + 9500;
						Spinner MySpinner = (Spinner) findViewById(n);
						llSpinnerServiceLabAction.removeView(MySpinner);
						ServiceLabActionSpinnerWasCreated = false;
						j = AddNewObjectsPtr;
						
					}
				}
			}
			AddNewObjectsPtr = 0;		
			// Records start at index 1, and each spans NumOfIronStatFldsRetURN fields, so the step
			// equals the count from the first field. Within a record, +0 is the type, +2 the name,
			// +3 a label prefix, +4 the text or value, +5 the alignment, +6 the weight, +7 the
			// text size, +8 the text colour, +9 the background colour and +11 the target
			// container. With a count of 12, records begin at 1, 13, 25 and so on; a record is read
			// only when its +11 field is in the reply. The loop also stops after 100 objects, the
			// size of arObjType and arObjName.
			for (i=1;i+11 < sArray1.length && AddNewObjectsPtr < arObjType.length && AddNewObjectsPtr < arObjName.length;i+=NumOfIronStatFldsRetURN) {
				// Type and name are stored for every record, not only for views, so slot numbers
				// and view ids stay in step with the record order.
				arObjType[AddNewObjectsPtr] = sArray1[i+0];
				arObjName[AddNewObjectsPtr] = sArray1[i+2];

				if (sArray1[i+0].toUpperCase().equals("TXT") == true) {
					TextView txtCur = new TextView(this);
					txtCur.setId(9500 + AddNewObjectsPtr);
					// The prefix and the value are joined with one space only when the prefix is
					// not empty: "Model" and "X1" give "Model X1", while an empty prefix gives
					// just "X1".
					String strTextCur = sArray1[i+3];
					if (strTextCur.length() > 0) {
						strTextCur = strTextCur + " ";
					}
					strTextCur = strTextCur + sArray1[i+4];
					txtCur.setText(strTextCur);
			        // Colours arrive as hex without "#"; an empty field keeps the default colour,
			        // and text that Color.parseColor cannot read throws IllegalArgumentException.
			        if (sArray1[i+9].length() > 0) {
			        	txtCur.setBackgroundColor(Color.parseColor("#" + sArray1[i+9]));
			        }
			        if (sArray1[i+8].length() > 0) {
			        	txtCur.setTextColor(Color.parseColor("#" + sArray1[i+8]));
			        }
					if (sArray1[i+6].toUpperCase().equals("BOLD") == true) {
						txtCur.setTypeface(null, Typeface.BOLD);
					}
					if (sArray1[i+5].toUpperCase().equals("LEFT") == true) {
						txtCur.setGravity(Gravity.LEFT);
					} else if (sArray1[i+5].toUpperCase().equals("RIGHT") == true) {
						txtCur.setGravity(Gravity.RIGHT);
					}
					// A size field that is not a whole number is ignored, and the view keeps its
					// default text size.
					try {
						txtCur.setTextSize(Integer.parseInt(sArray1[i+7]));
					} catch (NumberFormatException e) {
					}
					// Only records whose container field is LLHD are placed on screen; other TXT
					// records take a slot and an id but are not added to any layout.
					if (sArray1[i+11].toUpperCase().equals("LLHD") == true) {
						llHeaderData.addView(txtCur);
					} else if (sArray1[i+11].toUpperCase().equals("LLSID") == true) {
					}
				} else if (sArray1[i+0].toUpperCase().equals("SPINNER") == true) {
					Spinner sp = new Spinner(this);
			        sp.setBackgroundResource(R.drawable.btn_white);
			        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			        	sp.setGravity(Gravity.RIGHT);
			        }
			        sp.setId(9500 + AddNewObjectsPtr);
	                List<String> list = new ArrayList<String>();
	        		// The value field holds the choices split on "//": first the number of fields
	        		// per choice, then for each choice its code, its label and "Y" if it is the
	        		// default. "3//10//Phone//N//11//Email//Y" gives codes "10" and "11", labels "
	        		// Phone  " and "  Email  ", and preselects position 1.
	        		String sSectionsCur = sArray1[i+4];
	        		String[] sArraySectionsCur = sSectionsCur.split("//");
	        		// Math.max keeps the step at least 1, so a count of 0 cannot stall the loop; a
	        		// count that is not a number throws NumberFormatException.
	        		int NumFldsInSection = Math.max(1, Integer.parseInt(sArraySectionsCur[0]));
	        		int c = 0;
	        		int iDefaultChosen = 0;
	        		
	        		// The loop stops at 100 choices, the size of both code arrays, and only when a
	        		// choice's default flag field is present. When several choices are marked "Y",
	        		// the last one wins.
	        		for (int p = 1;p + 2 < sArraySectionsCur.length && c < arSpinnerServiceLabCallIn.length && c < arSpinnerServiceLabAction.length;p+=NumFldsInSection) {
	        			if (sArraySectionsCur[p + 2].equals("Y") == true) {
	        				iDefaultChosen = c;
	        			}
	        			// Which code array receives the codes is chosen by the record name. A
	        			// spinner with any other name gets its labels, but is neither added to a
	        			// layout nor given codes.
	        			if (sArray1[i+2].toUpperCase().equals("ServiceLabCallIn".toUpperCase()) == true) {
	        				arSpinnerServiceLabCallIn[c] = sArraySectionsCur[p];
	        			} else if (sArray1[i+2].toUpperCase().equals("ServiceLabAction".toUpperCase()) == true) {
	        				arSpinnerServiceLabAction[c] = sArraySectionsCur[p];
						}
	        			c++;
	        			list.add("  " + sArraySectionsCur[p+1] + "  ");
	        		}
	        		
	        		// The adapter holds the same labels, in the same order, as the code array
	        		// filled above, so the selected position indexes the right code.
	        		if (sArray1[i+2].toUpperCase().equals("ServiceLabCallIn".toUpperCase()) == true) {
	                    ArrayAdapter<String> dataAdapterSection = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	                    dataAdapterSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                    sp.setAdapter(dataAdapterSection);
	                    sp.setSelection(iDefaultChosen);
	                    llSpinnerServiceLabCallIn.addView(sp);
	                	ServiceLabCallInSpinnerWasCreated = true;
	        		} else if (sArray1[i+2].toUpperCase().equals("ServiceLabAction".toUpperCase()) == true) {
	                    ArrayAdapter<String> dataAdapterSection = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	                    dataAdapterSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                    sp.setAdapter(dataAdapterSection);
	                    sp.setSelection(iDefaultChosen);
	                    llSpinnerServiceLabAction.addView(sp);
	                    ServiceLabActionSpinnerWasCreated = true;
					}
				} else if (sArray1[i+0].toUpperCase().equals("HIDDEN") == true) {
						// The failure-code list starts its own count at 0, so a reload replaces
						// the earlier codes rather than adding to them.
						if (sArray1[i+2].toUpperCase().equals("FailureCodeNoList".toUpperCase())) {
							ServiceLabFailureCodeNoCBPtr = 0;
			        		String sSectionsCur = sArray1[i+4];
			        		String[] sArraySectionsCur = sSectionsCur.split(SecondaryDelimiter_RegExp);
			        		// Inside the list, field 0 is the number of fields per entry and field
			        		// 2 is the toggle button's caption. Entries start at field 3, so with
			        		// a count of 5 they begin at 3, 8, 13 and so on.
			        		int NumFldsInSection = Math.max(1, Integer.parseInt(sArraySectionsCur[0]));
			        		Button bt = (Button) findViewById(R.id.SLCllFailureCodeNoBtn);
			        		bt.setText(sArraySectionsCur[2]);
			        		// An entry is read only when its text field, p + 4, exists. The
			        		// pointer is kept below 200 so the pre-increment never passes the last
			        		// slot, 200.
			        		for (int p = 3;p + 4 < sArraySectionsCur.length && ServiceLabFailureCodeNoCBPtr + 1 < arServiceLabFailureCodeNo.length && ServiceLabFailureCodeNoCBPtr + 1 < arServiceLabFailureCodeNoChecked.length;p+=NumFldsInSection) {
			        			// Per entry: p is the code, p + 2 the background colour, p + 3 the
			        			// starting checked flag and p + 4 the row text. The pre-increment
			        			// leaves slot 0 empty, so the first code lands in slot 1.
			        			arServiceLabFailureCodeNo[++ServiceLabFailureCodeNoCBPtr] = sArraySectionsCur[p+0];
			        			arServiceLabFailureCodeNoChecked[ServiceLabFailureCodeNoCBPtr] = sArraySectionsCur[p+3];
			        			String BackgroundColor = sArraySectionsCur[p+2];
			        			if (BackgroundColor.length() == 0) {
			        				BackgroundColor = "#ffffff";
			        			} else {
			        				BackgroundColor = "#" + BackgroundColor;
			        			}
			        			// Each row has three columns: an empty spacer at 10% of the screen
			        			// width, the text at 75% and the checkbox at 10%.
			        			TableRow tr = new TableRow(this);
			        			TextView tv = new TextView(this);
		                        tv.setWidth(IDBtnColWidth);
		                        tr.addView(tv);

			        			tv = new TextView(this);
		                        tv.setWidth(MaxRowWidth);
		                        // The server marks line breaks as "<br>"; they become newlines so
		                        // a long code description wraps onto several lines.
		                        tv.setText(sArraySectionsCur[p+4].replace("<br>", "\n"));
		                        tv.setBackgroundColor(Color.parseColor(BackgroundColor));
		                        tv.setTextColor(Color.parseColor("#000000"));
		                        tv.setGravity(Gravity.RIGHT);
		                        tv.setTypeface(null,Typeface.NORMAL);
		                        tv.setTextSize(18);
		                        tr.addView(tv);
		                        CheckBox cb = new CheckBox(this);
		                        cb.setWidth(IDBtnColWidth);
		                        // The checkbox starts in the state the server sent, matched
		                        // without regard to case, and the same text is stored in the
		                        // Checked array above, which onClick later overwrites with "y" or
		                        // "n".
		                        if (sArraySectionsCur[p+3].toUpperCase().equals("y".toUpperCase()) == true) {
		                        	cb.setChecked(true);
		                        }
		                        cb.setText(" ");
		                        cb.setTextSize(15);
		                        cb.setTypeface(null,Typeface.NORMAL);
		                        cb.setGravity(Gravity.CENTER);
	                        	// The id 12000 + slot is what lets onClick find the slot to
	                        	// update, and it must not collide with the 9500-based ids of the
	                        	// reply objects.
	                        	cb.setId(12000 + ServiceLabFailureCodeNoCBPtr);
	                        	cb.setOnClickListener(this);
		                        cb.setTextColor(Color.parseColor(BackgroundColor));
		                        cb.setBackgroundColor(Color.parseColor(BackgroundColor));
		                        tr.addView(cb);
			                    SLCFailureCodeNoTableLayout.addView(tr);
			        		}
			        		// The table is built hidden; SLCSHowHideIronStat shows it, and the
			        		// flag is reset here to match.
			        		SLCFailureCodeNoTableLayout.setVisibility(View.GONE);
			        		IronStatTableIsVisible = false;
						} else if (sArray1[i+2].toUpperCase().equals("XeroxContractItemsRecordID".toUpperCase())) {
							try {
								XeroxContractItemsRecordID = Integer.parseInt(sArray1[i+4]);
							} catch (NumberFormatException e) {
								XeroxContractItemsRecordID = 0;
							}
						} else if (sArray1[i+2].toUpperCase().equals("Phone".toUpperCase())) {
							EditText ed = (EditText) findViewById(R.id.SLCPhone);
							ed.setText(sArray1[i+4]);
						} else if (sArray1[i+2].toUpperCase().equals("Mobile".toUpperCase())) {
							EditText ed = (EditText) findViewById(R.id.SLCMobile);
							ed.setText(sArray1[i+4]);
						} else if (sArray1[i+2].toUpperCase().equals("Email".toUpperCase())) {
							EditText ed = (EditText) findViewById(R.id.SLCEmail);
							ed.setText(sArray1[i+4]);
						} else if (sArray1[i+2].toUpperCase().equals("ContactPerson".toUpperCase())) {
							EditText ed = (EditText) findViewById(R.id.SLCContactPerson);
							ed.setText(sArray1[i+4]);
						}
				}
				// The pointer grows for every record, including hidden ones, so a record's slot
				// always equals its order in the reply.
				AddNewObjectsPtr++;
			}
		}

		
		// The error panel replaces the header area and lists the message, the raw reply and the
		// sent body, so a failed exchange can be read on the device.
		if(strErrMsg.length() > 0){  // error - Show it + sent and receive strings
			llHeaderData.removeAllViews();
			TableRow tr = new TableRow(this);
			TextView txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strError));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			tr.addView(txtCur);
			llHeaderData.addView(tr);

			tr = new TableRow(this);
			EditText editTxtCur = new EditText(this);
			editTxtCur.setText(strErrMsg);
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			// Set focus to it
		    editTxtCur.requestFocus();
			tr.addView(editTxtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strRcvdData));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			tr.addView(txtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			editTxtCur = new EditText(this);
			editTxtCur.setText(strResultFromServer);
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			tr.addView(editTxtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strSndData));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			tr.addView(txtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			editTxtCur = new EditText(this);
			// The password value, up to the next "&", is masked before display. Because values are
			// URL-encoded, an "&" inside a password is "%26" and does not end the match early.
			editTxtCur.setText(ReqParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			tr.addView(editTxtCur);
			llHeaderData.addView(tr);
		}	
	}	
		
	/**
	 * Sends the given input with the FillAKAdapter command and lists the first field of each reply
	 * record as a clickable row in the header area. It uses the same request, timing and
	 * error-panel steps as the load above.
	 */
	public void DoFillAKFromServer(String AKInput){
		SharedPreferences preferences = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		String strServerURL = preferences.getString("ServerURL", "");
		String strUserName = preferences.getString("UserName", "");
		String strUserPassword = preferences.getString("UserPassword", "");
		float ConnectTimeout1 = Float.parseFloat(preferences.getString("ConnectTimeout", "10")); //default  10 sec
		float ReadTimeout = Float.parseFloat(preferences.getString("ConnectTimeout", "30")); //default  30 sec
		int ConnectTimeout = (int) (ConnectTimeout1 * 1000.0F);
		int ConnectRead = (int) (ReadTimeout * 1000.0F);
		String strResultFromServer;
		String strErrMsg;
		long DiffBetweenCurrentTimeMillisAndStart;
		long timeMillisStart;
		String LastCmdConnExecTime;
		String LastCmdSend;
		
		timeMillisStart = System.currentTimeMillis();
		strErrMsg = "";
		strResultFromServer = "";
		String ReqParams = "";
		try {
			strServerURL = strServerURL + "/IPhoneWebService.asp";
			URL url = new URL(strServerURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			ReqParams = "";		
			ReqParams = "UserName=" + URLEncoder.encode(strUserName, "UTF-8");
			ReqParams = ReqParams + "&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8");
			ReqParams = ReqParams + "&AKInput=" + URLEncoder.encode(AKInput, "UTF-8");
			ReqParams = ReqParams + "&CMD=" + URLEncoder.encode("FillAKAdapter", "UTF-8");
			ReqParams = ReqParams + "&UniqDeviceID=" + URLEncoder.encode(preferences.getString("UniqDeviceID", ""), "UTF-8");		
			ReqParams = ReqParams + "&LastCmdSend=" + URLEncoder.encode(preferences.getString("LastCmdSend", ""), "UTF-8");		
			ReqParams = ReqParams + "&LastCmdConnExecTime=" + URLEncoder.encode(preferences.getString("LastCmdConnExecTime", ""), "UTF-8");		
		    connection.setConnectTimeout(ConnectTimeout);
		    connection.setReadTimeout(ConnectRead);
		    connection.setDoOutput(true);
		    connection.setRequestMethod("POST");
		    connection.setInstanceFollowRedirects(true);
		    connection.setFixedLengthStreamingMode(ReqParams.getBytes().length);
		    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    PrintWriter PW = new PrintWriter(connection.getOutputStream());
		    PW.print(ReqParams);
		    PW.flush();
		    PW.close();
		    // Read the response
		    Scanner inStream = new Scanner(connection.getInputStream());
            while(inStream.hasNextLine())
                strResultFromServer += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strErrMsg = "Err1:" + e.toString();
			strResultFromServer = "";
		} catch (IOException e) {
			strErrMsg = "Err2:" + e.toString();
			strResultFromServer = "";
		}
		
		DiffBetweenCurrentTimeMillisAndStart = System.currentTimeMillis() - timeMillisStart;
		LastCmdConnExecTime = Float.toString(DiffBetweenCurrentTimeMillisAndStart); // Milli second
		LastCmdSend = "FillAKAdapter";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LastCmdConnExecTime", LastCmdConnExecTime);
		editor.putString("LastCmdSend", LastCmdSend);
	    editor.commit();	
		
		String Num1stFldRetURN;
		int NumOfIronStatFldsRetURN = 0;
		String[] sArray1;
		sArray1 = strResultFromServer.split(".");
		if (strErrMsg.length() == 0) {
			// This split drops trailing empty fields, unlike the load, which keeps them with a
			// limit of -1.
			sArray1 = strResultFromServer.split(IPhoneDelimiter_RegExp);
			if (sArray1.length > 1) {
				Num1stFldRetURN = sArray1[0];
				NumOfIronStatFldsRetURN = Integer.parseInt(Num1stFldRetURN);
				if (NumOfIronStatFldsRetURN < 1) {
					strErrMsg = sArray1[1];
				}
			} else {
				strErrMsg = "Result From Server is Short";
			}
		}
		
		if(strErrMsg.length() == 0){  // Success
			llHeaderData.removeAllViews();
			int i = 0;
			int ic = 0;
			// Records start at field 1 and step by the count in field 0, and only their first
			// field is shown. With a count of 3 and a reply of seven fields, rows come from fields
			// 1 and 4.
			for (i=1;i < sArray1.length;i+=NumOfIronStatFldsRetURN) {
				// Set black empty line
				ic++;
				TableRow tr = new TableRow(this);
				TextView txtCur = new TextView(this);
				txtCur.setText(" ");
				txtCur.setTextSize(3);
				txtCur.setBackgroundColor(Color.parseColor("#000000"));
				tr.addView(txtCur);
				llHeaderData.addView(tr);
				
				String BgColor = "#ffff00"; // yellow
				// Pink marks the case where the reply holds exactly one record whose first field
				// is longer than five characters and starts with "===="; every other row is
				// yellow.
				if (sArray1.length == NumOfIronStatFldsRetURN + 1  &&  sArray1[i].length() > 5  &&
						sArray1[i].substring(0, 4).equals("====") == true) {
					BgColor = "#ffaaaa"; // Pink
				}
				tr = new TableRow(this);
				txtCur = new TextView(this);
				txtCur.setText(sArray1[i]);
				txtCur.setClickable(true);
				txtCur.setId(15000 + ic);                        
				txtCur.setBackgroundColor(Color.parseColor(BgColor));
				txtCur.setTextSize(20);
				txtCur.setGravity(Gravity.RIGHT);
				txtCur.setOnClickListener(this);
				tr.addView(txtCur);
				llHeaderData.addView(tr);
				
			}
		} else {
			llHeaderData.removeAllViews();
			TableRow tr = new TableRow(this);
			TextView txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strError));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			tr.addView(txtCur);
			llHeaderData.addView(tr);

			tr = new TableRow(this);
			EditText editTxtCur = new EditText(this);
			editTxtCur.setText(strErrMsg);
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			// Set focus to it
		    editTxtCur.requestFocus();
			tr.addView(editTxtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strRcvdData));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			tr.addView(txtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			editTxtCur = new EditText(this);
			editTxtCur.setText(strResultFromServer);
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			tr.addView(editTxtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strSndData));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			tr.addView(txtCur);
			llHeaderData.addView(tr);
			
			tr = new TableRow(this);
			editTxtCur = new EditText(this);
			editTxtCur.setText(ReqParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			tr.addView(editTxtCur);
			llHeaderData.addView(tr);					
			
		}	
	}
	
	/**
	 * Shows or hides the failure-code table and flips the flag. The XOR with true inverts the
	 * boolean, and the View argument is not read.
	 */
	public void SLCSHowHideIronStat(View view) throws UnsupportedEncodingException {	
		if (IronStatTableIsVisible == true) {
			SLCFailureCodeNoTableLayout.setVisibility(View.GONE);
		} else {
			SLCFailureCodeNoTableLayout.setVisibility(View.VISIBLE);
		}
		IronStatTableIsVisible = IronStatTableIsVisible ^ true;
	}

	/**
	 * Collects the form, the checked failure codes and the two spinner selections, and posts them
	 * with the SLCreate command. On a clean reply with code "0" it opens ServiceLab with the new
	 * number. On any other code or failure the create button is shown again.
	 */
	void DoCreateServiceLab(){
		int j;
		int n;

		// Let the user know that the program works on his request
		Toast.makeText(ServiceLabCreate.this, this.getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();			
		LinearLayout llErrorMsg;
		llErrorMsg = (LinearLayout) findViewById(R.id.SLCErrorMsgll);
		// Messages from an earlier attempt are cleared first, so only the outcome of this request
		// is shown.
		llErrorMsg.removeAllViews();
		String strRetCode = "";
		String strErrMsg;
		String strResultFromServer;
		long DiffBetweenCurrentTimeMillisAndStart;
		long timeMillisStart;
		String LastCmdConnExecTime;
		String LastCmdSend;
		
		SharedPreferences preferences = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		String strServerURL = preferences.getString("ServerURL", "");
		String strUserName = preferences.getString("UserName", "");
		String strUserPassword = preferences.getString("UserPassword", "");
		float ConnectTimeout1 = Float.parseFloat(preferences.getString("ConnectTimeout", "10")); //default  10 sec
		float ReadTimeout = Float.parseFloat(preferences.getString("ConnectTimeout", "30")); //default  30 sec
		int ConnectTimeout = (int) (ConnectTimeout1 * 1000.0F);
		int ConnectRead = (int) (ReadTimeout * 1000.0F);
		timeMillisStart = System.currentTimeMillis();
		strErrMsg = "";
		strResultFromServer = "";
		String ReqParams = "";
		try {
			strServerURL = strServerURL + "/IPhoneWebService.asp";
			URL url = new URL(strServerURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			ReqParams = "";	
			ReqParams = "UserName=" + URLEncoder.encode(strUserName, "UTF-8");
			ReqParams = ReqParams + "&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8");
			ReqParams = ReqParams + "&XeroxContractItemsRecordID=" + URLEncoder.encode(String.valueOf(XeroxContractItemsRecordID), "UTF-8");
			ReqParams = ReqParams + "&CMD=" + URLEncoder.encode("SLCreate", "UTF-8");
			ReqParams = ReqParams + "&UniqDeviceID=" + URLEncoder.encode(preferences.getString("UniqDeviceID", ""), "UTF-8");		
			EditText editTxtRef = (EditText) findViewById(R.id.SLCRef);
			ReqParams = ReqParams + "&Ref=" + URLEncoder.encode(editTxtRef.getText().toString(), "UTF-8");
			EditText editTxtFailureDescription;
			ReqParams = ReqParams + "&Phone=" + URLEncoder.encode(((EditText) findViewById(R.id.SLCPhone)).getText().toString(), "UTF-8");
			ReqParams = ReqParams + "&Mobile=" + URLEncoder.encode(((EditText) findViewById(R.id.SLCMobile)).getText().toString(), "UTF-8");
			ReqParams = ReqParams + "&Email=" + URLEncoder.encode(((EditText) findViewById(R.id.SLCEmail)).getText().toString(), "UTF-8");
			ReqParams = ReqParams + "&ContactPerson=" + URLEncoder.encode(((EditText) findViewById(R.id.SLCContactPerson)).getText().toString(), "UTF-8");
			editTxtFailureDescription = (EditText) findViewById(R.id.SLCFailureDescription);
			String FailureDescription = editTxtFailureDescription.getText().toString();
			// Newlines in the description are sent as "<BR>", matching how the server writes line
			// breaks in its own messages.
			FailureDescription = FailureDescription.replaceAll("\\n", "<BR>");
			ReqParams = ReqParams + "&FailureDescription=" + URLEncoder.encode(FailureDescription, "UTF-8");
			String SourceFailureCodeNo = "";
			// Checked codes from slots 1 to the pointer are joined with commas. Slots 1 "101" y, 2
			// "102" n and 3 "103" y give "101,103"; when nothing is checked the value "-999" is
			// sent instead.
			for (j=1;j<=ServiceLabFailureCodeNoCBPtr;j++) {
				if (arServiceLabFailureCodeNoChecked[j].toUpperCase().equals("y".toUpperCase()) == true) {
					if (SourceFailureCodeNo.length() > 0) {
						SourceFailureCodeNo = SourceFailureCodeNo + ",";
					}
					SourceFailureCodeNo = SourceFailureCodeNo + arServiceLabFailureCodeNo[j];
				}
			}
			if (SourceFailureCodeNo.length() == 0) {
				SourceFailureCodeNo = "-999";
			}
			ReqParams = ReqParams + "&FailureCodeNoList=" + URLEncoder.encode(SourceFailureCodeNo, "UTF-8");				
			String SpinnerName_Str = "";
			String ServiceLabCallIn = "";
			SpinnerName_Str = "ServiceLabCallIn".toUpperCase();
			// The spinner for each list is found by its slot in arObjName and view id 9500 + slot.
			// If the load made no such spinner, an empty code is sent.
			for (j=0;j<AddNewObjectsPtr;j++) {
				if (arObjType[j].equals("SPINNER") == true  &&  arObjName[j].toUpperCase().equals(SpinnerName_Str) == true ) {
					n = j + 9500;
					Spinner MySpinner = (Spinner) findViewById(n);
					ServiceLabCallIn = arSpinnerServiceLabCallIn[MySpinner.getSelectedItemPosition()];
					j = AddNewObjectsPtr;
				}
			}
			ReqParams = ReqParams + "&ServiceLabCallIn=" + URLEncoder.encode(ServiceLabCallIn, "UTF-8");
			String ServiceLabAction = "";
			SpinnerName_Str = "ServiceLabAction".toUpperCase();
			for (j=0;j<AddNewObjectsPtr;j++) {
				if (arObjType[j].equals("SPINNER") == true  &&  arObjName[j].toUpperCase().equals(SpinnerName_Str) == true ) {
					n = j + 9500;
					Spinner MySpinner = (Spinner) findViewById(n);
					ServiceLabAction = arSpinnerServiceLabAction[MySpinner.getSelectedItemPosition()];
					j = AddNewObjectsPtr;
				}
			}
			ReqParams = ReqParams + "&ServiceLabAction=" + URLEncoder.encode(ServiceLabAction, "UTF-8");
			
			
			ReqParams = ReqParams + "&LastCmdSend=" + URLEncoder.encode(preferences.getString("LastCmdSend", ""), "UTF-8");		
			ReqParams = ReqParams + "&LastCmdConnExecTime=" + URLEncoder.encode(preferences.getString("LastCmdConnExecTime", ""), "UTF-8");		
		    connection.setConnectTimeout(ConnectTimeout);
		    connection.setReadTimeout(ConnectRead);
		    connection.setDoOutput(true);
		    connection.setRequestMethod("POST");
		    connection.setInstanceFollowRedirects(true);
		    connection.setFixedLengthStreamingMode(ReqParams.getBytes().length);
		    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    PrintWriter PW = new PrintWriter(connection.getOutputStream());
		    PW.print(ReqParams);
		    PW.flush();
		    PW.close();
		    // Read the response
		    Scanner inStream = new Scanner(connection.getInputStream());
            while(inStream.hasNextLine())
                strResultFromServer += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strErrMsg = "Err1:" + e.toString();
			strResultFromServer = "";
		} catch (IOException e) {
			strErrMsg = "Err2:" + e.toString();
			strResultFromServer = "";
		}
		
		DiffBetweenCurrentTimeMillisAndStart = System.currentTimeMillis() - timeMillisStart;
		LastCmdConnExecTime = Float.toString(DiffBetweenCurrentTimeMillisAndStart); // Milli second
		LastCmdSend = "SLCreate";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LastCmdConnExecTime", LastCmdConnExecTime);
		editor.putString("LastCmdSend", LastCmdSend);
	    editor.commit();	
		
		
        // Placeholder until a reply arrives; when a network error was caught it is not split
        // again.
        String[] sArray1 = "".split(".");
		String ServiceLabelNo = "";
		String Num1stFldRetURN;
		int NumOfServiceLabelFldsRetURN = 0;
		if (strErrMsg.length() == 0) {
			sArray1 = strResultFromServer.split(IPhoneDelimiter_RegExp);
			// Field 0 must be at least 2 for a reply to count as a result. Field 1 is the return
			// code, field 2 a message with "<BR>" line breaks and, on code "0", field 3 the new
			// service call number.
			if (sArray1.length > 1) {
				Num1stFldRetURN = sArray1[0];
				NumOfServiceLabelFldsRetURN = Integer.parseInt(Num1stFldRetURN);
				if (NumOfServiceLabelFldsRetURN < 2) {
					strErrMsg = sArray1[1];
				} else if (NumOfServiceLabelFldsRetURN >= 2) {
					if(sArray1[1].equals("0") == true){
						ServiceLabelNo = sArray1[3];
						Toast.makeText(ServiceLabCreate.this, sArray1[2].replace("<BR>", "\n").replace("<br>", "\n"), Toast.LENGTH_LONG).show();
					} else if(sArray1[1].equals("-9993") == true){
						// Not an error: shown as a message only, the buttons come back
						strRetCode = sArray1[1];
						Toast.makeText(ServiceLabCreate.this, sArray1[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + strRetCode, Toast.LENGTH_LONG).show();
					} else {
						strErrMsg = sArray1[1];
						Toast.makeText(ServiceLabCreate.this, sArray1[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + strErrMsg, Toast.LENGTH_LONG).show();
						strRetCode = strErrMsg;
					}
				}
			} else {
				strErrMsg = "Result From Server is Short";
			}
      	}

		// After an error the button comes back so the user can retry with the same form.
		if(strErrMsg.length() > 0){  // error - Show it + sent and receive strings
			String erstr = strErrMsg.replace("<BR>", "\n").replace("<br>", "\n");
			llErrorMsg.removeAllViews();
			TextView txtCur = new TextView(this);
			txtCur.setText(getResources().getString(R.string.strError));
			txtCur.setTextColor(Color.parseColor("#ffffff"));
			txtCur.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur.setTextSize(20);
			llErrorMsg.addView(txtCur);

			EditText editTxtCur = new EditText(this);
			editTxtCur.setText(erstr);
			editTxtCur.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur.setBackgroundColor(Color.parseColor("#ffffff"));
			// Set focus to it
		    editTxtCur.requestFocus();
		    llErrorMsg.addView(editTxtCur);
			
		    TextView txtCur2 = new TextView(this);
			txtCur2.setText(getResources().getString(R.string.strRcvdData));
			txtCur2.setTextColor(Color.parseColor("#ffffff"));
			txtCur2.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur2.setTextSize(20);
			llErrorMsg.addView(txtCur2);
			
			EditText editTxtCur2 = new EditText(this);
			editTxtCur2.setText(strResultFromServer);
			editTxtCur2.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur2.setBackgroundColor(Color.parseColor("#ffffff"));
			llErrorMsg.addView(editTxtCur2);
			
			TextView txtCur3 = new TextView(this);
			txtCur3.setText(getResources().getString(R.string.strSndData));
			txtCur3.setTextColor(Color.parseColor("#ffffff"));
			txtCur3.setBackgroundColor(Color.parseColor("#ff0000"));
			txtCur3.setTextSize(20);
			llErrorMsg.addView(txtCur3);
			
			EditText editTxtCur3 = new EditText(this);
			editTxtCur3.setText(ReqParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			editTxtCur3.setTextColor(Color.parseColor("#ff0000"));
			editTxtCur3.setBackgroundColor(Color.parseColor("#ffffff"));
			llErrorMsg.addView(editTxtCur3);
			ShowAllBtns();
		} 	else if(strRetCode.length() == 0){
			Toast.makeText(ServiceLabCreate.this, this.getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();			
			Intent intentServiceLab = new Intent(ServiceLabCreate.this, ServiceLab.class);			
			intentServiceLab.putExtra(ServiceLabCreate.EXTRA_MESSAGE, ServiceLabelNo);
			startActivity(intentServiceLab);
		} else {
			ShowAllBtns();
		}
	}
	
	/**
	 * Does nothing while the record id is 0. Otherwise it hides the create button so the form
	 * cannot be sent twice, then runs DoCreateServiceLab through the handler with a progress
	 * dialog that is dismissed once the request and its views are done.
	 */
	public void SLCOpenNew(View view) throws IOException {
		if (XeroxContractItemsRecordID != 0) {		
			Toast.makeText(ServiceLabCreate.this, this.getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
			dialog = new ProgressDialog(ServiceLabCreate.this);		
			dialog.setMessage(this.getResources().getString(R.string.strGettingData));
			dialog.show();
			HideAllBtns();
		    new Thread(){
		        public void run(){
		        	handler.post(new Runnable() {
		                public void run() {
		                	DoCreateServiceLab();
		        			dialog.dismiss();
		                }
		        	});
		    }}.start();
		}	
	}	
	
	/**
	 * Shows the create button again; DoCreateServiceLab calls it on every outcome except a
	 * successful create.
	 */
	void ShowAllBtns(){
		Button btnCreateNew = (Button)findViewById(R.id.SLCbuttonCreateNew);
		btnCreateNew.setVisibility(View.VISIBLE);
 	}
 	
	/**
	 * Hides the button without removing it from the layout, so the screen does not shift while the
	 * request runs.
	 */
	void HideAllBtns(){
		Button btnCreateNew = (Button)findViewById(R.id.SLCbuttonCreateNew);
		btnCreateNew.setVisibility(View.INVISIBLE);
 	}
	
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_service_lab_create, menu);
        return true;
    }
    
    /**
     * The home item navigates up with NavUtils, which finishes this screen and returns to the
     * parent activity declared for it; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
