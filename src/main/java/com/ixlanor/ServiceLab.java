/*
 * Shows one service lab record fetched from a web service and sends edits back to it.
 * DoLoadSericeLab posts a LoadSL request, splits the reply into fixed-size objects and builds
 * labels, input fields, spinners and table rows from them, recording each object's type and name
 * in parallel arrays whose index also gives the view id 9500 plus index. DoUpdateSericeLab walks
 * those same arrays to read the current input values and spinner choice and posts them as
 * UpdateSL. Both requests run on the main thread behind a progress dialog, and each stores its
 * command name and elapsed time in preferences to be reported with the next request. The remaining
 * button handlers open related activities with strings built from values the last load captured.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Expects EXTRA_MESSAGE to hold the record id as decimal text; anything else leaves the id 0 and
 * nothing is loaded.
 */
public class ServiceLab extends Activity { // To open this activity from elsewhere, pass ServiceLabRecordID 
	/**
	 * Intent extra key used both to read the record id in onCreate and to pass strings to every
	 * activity this one opens.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Holds server address, credentials, timeouts, display switches and the last-command timing
	 * that each request sends and updates.
	 */
	SharedPreferences settings;
	public int ServiceLabNo = 0;
	/**
	 * Record shown; 0 means none, which skips the load in onCreate.
	 */
	public int ServiceLabRecordID;
	/**
	 * Filled from the reply by each load: the first bar code and item key of the SLItemsData rows
	 * and the AccountKey and DefaultRepairLabWH hidden fields, cleared before each successful
	 * parse.
	 */
	public String FirstSLBarCodeNo,FirstSLItemKey,AccountKey,strParamFromOpener, DefaultRepairLabWH;
	public int BarCodeServiceLabAssignRecordID;
	/**
	 * The two WasCreated flags are set when a warehouse or iron status spinner is added so the
	 * next load removes it first; IgnoreIronStatusSpinnerChanges swallows the spinner callback
	 * that follows creation.
	 */
	boolean WHSpinnerWasCreated ,IronStatusSpinnerWasCreated,IgnoreIronStatusSpinnerChanges;
	/**
	 * AddNewObjectsPtr is the number of objects read by the last load and the index into the arObj
	 * arrays; LastServiceLabIronSpinnerPos is the iron status position last loaded or sent, used
	 * to detect a real change and to restore a refused one.
	 */
	int AddNewObjectsPtr, LastServiceLabIronSpinnerPos ;
	String LastServiceLabIronStatus;
	/**
	 * Regex forms of the delimiters: the first matches the literal .!!. that separates reply
	 * fields, the same text as ActvtyToActvtyDelimiter, and the second matches // between
	 * sub-values.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	String SecondaryDelimiter_RegExp = "[/][/]";
	String ActvtyToActvtyDelimiter = ".!!.";
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	ProgressDialog dialog ;
	int ScreenWidth, ScreenHeight;
	/**
	 * Parallel tables with capacity 100: arObjType and arObjName per object, the arSpinner arrays
	 * per spinner item position, so a reply with more than 100 objects or items throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] arObjName = new String[100];
	String[] arObjType = new String[100];	
	String[] arSpinnerIronStat = new String[100];
	String[] arSpinnerWareHouse = new String[100];
	String[] arSpinnerIronStarTreat = new String[100];
	String[] arSpinnerIronEndTreat = new String[100];
	String[] arSpinnerIronStatCanOpenRepair = new String[100];
	String[] arSpinnerIronStatCanchangeUp = new String[100];
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_lab);
		// Load and update run inside runnables posted to the main-thread handler, so the network
		// calls execute on the UI thread; the permit-all policy keeps StrictMode from rejecting
		// them on Honeycomb and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}				
		settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);	
		WHSpinnerWasCreated = false ; IronStatusSpinnerWasCreated = false ;
		// Swallows the first iron status selection callback, which the spinner fires for its
		// initial selection rather than from the user.
		IgnoreIronStatusSpinnerChanges = true ;
		LastServiceLabIronStatus = "" ; LastServiceLabIronSpinnerPos = 0 ;
		// Screen size in pixels is sent with the load request.
		Display display = getWindowManager().getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			ScreenWidth = size.x;
			ScreenHeight = size.y ;
		} else {
			ScreenWidth = display.getWidth();  // deprecated
			ScreenHeight = display.getHeight();  // deprecated
		}
		// With no objects loaded yet, ShowAllBtns leaves the repair button hidden; the other
		// buttons follow the display switches.
		HideAllBtns();
		ShowAllBtns();
		Intent intent = getIntent();
		strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);		
		// A missing or non-numeric extra makes parseInt throw NumberFormatException, so the id
		// falls back to 0.
		try { ServiceLabRecordID = Integer.parseInt(strParamFromOpener); } catch(NumberFormatException ee) { ServiceLabRecordID = 0; }  
		if (ServiceLabRecordID != 0) {
			// The dialog is shown first; the thread below only posts back to the handler, so
			// DoLoadSericeLab runs on the main thread once the current main-thread work such as
			// onCreate ends, and dismiss follows it in the same runnable.
			dialog = new ProgressDialog(ServiceLab.this);
			dialog.setMessage(getResources().getString(R.string.strGettingData));
			dialog.show();
			// Starting a new async Load						
			new Thread() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							DoLoadSericeLab(); dialog.dismiss(); // Load data + show result 
						}	} ); }	} . start();			
		}
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // Pan the window so the focused field stays visible
	}


	/**
	 * Fetches the record with CMD LoadSL and rebuilds the header, item tables and spinners from
	 * the reply; on failure it shows the error, the raw reply and the sent parameters instead.
	 */
	void DoLoadSericeLab() {
		LinearLayout SLHeaderDatalinearLayout = (LinearLayout) findViewById(R.id.SLHeaderDatalinearLayout) ;
		LinearLayout SLRepairBottonlinearLayout = (LinearLayout) findViewById(R.id.SLRepairBottonlinearLayout) ;
		LinearLayout SLIronStatuslinearLayout = (LinearLayout) findViewById(R.id.SLIronStatuslinearLayout) ;
		// Header and both tables are cleared wholesale; the spinner containers are not, so their
		// spinners are removed one by one below.
		SLHeaderDatalinearLayout.removeAllViews();
		TableLayout SLItems = (TableLayout) findViewById(R.id.SLItemsTableLayout) ;
		SLItems.removeAllViews();
		SLItems.setStretchAllColumns(true) ;		
		TableLayout RepairLabItems = (TableLayout) findViewById(R.id.SLRLItemsTableLayout) ;
		RepairLabItems.removeAllViews();
		RepairLabItems.setStretchAllColumns(true);
		int ConnectionTimeout;
		int ReadTimeout;
		HttpURLConnection conn;
		String ResultFromServer = "", ErrMsg = "";
		String[] ResultArray = "".split(IPhoneDelimiter_RegExp);
		// Preference values are seconds as text; "10" becomes 10000 ms and "2.5" becomes 2500.
		// Both lines read the ConnectTimeout key and differ only in the default used when it is
		// absent.
		ConnectionTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000);
		ReadTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000);		
		String PostParams = "" ;
		// Start time for the duration stored as LastCmdConnExecTime after the request.
		long t =System.currentTimeMillis();			
		try {
			String urlStr = settings.getString("ServerURL", "") + "/IPhoneWebService.asp" ;
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();        
			PostParams = "" ;
			// Each value is URL-encoded so an & or = inside it does not break the form body.
			PostParams += "UserName=" + URLEncoder.encode(settings.getString("UserName", ""),"UTF-8");			
			PostParams += "&UserPassword=" + URLEncoder.encode(settings.getString("UserPassword", ""),"UTF-8");			
			PostParams += "&CMD=" + URLEncoder.encode("LoadSL","UTF-8");					
			PostParams += "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""),"UTF-8");				
			PostParams += "&ScreenWidth=" + URLEncoder.encode(String.valueOf(ScreenWidth),"UTF-8");			
			PostParams += "&ScreenHeight=" + URLEncoder.encode(String.valueOf(ScreenHeight),"UTF-8");			 
			PostParams += "&ServiceLabRecordID=" + URLEncoder.encode(String.valueOf(ServiceLabRecordID),"UTF-8");							
			// Reports the previous command and its duration, as stored after the last request.
			PostParams += "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""),"UTF-8");										
			PostParams += "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""),"UTF-8");											
			conn.setConnectTimeout(ConnectionTimeout);
			conn.setReadTimeout(ReadTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true); // Follow redirects
			// The declared length must equal the bytes PrintWriter writes; getBytes and
			// PrintWriter both use the platform default charset.
			conn.setFixedLengthStreamingMode(PostParams.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");					
			//send the POST out
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(PostParams);
			out.flush();
			out.close();
			//build the string to store the response text from the server
			Scanner inStream = new Scanner(conn.getInputStream());	        
			// Lines are joined without separators, so line breaks in the reply vanish before
			// splitting.
			while(inStream.hasNextLine())   
				ResultFromServer += (inStream.nextLine()); 
		} catch ( MalformedURLException e) {
			ErrMsg = "Err1:" + e.toString(); 	
			ResultFromServer = "";
		} catch (IOException e) {
			ErrMsg = "Err2:" + e.toString(); 			    			
			ResultFromServer = "";
		}
		
		// Stored even when the request failed, so the next request reports this attempt's command
		// and elapsed milliseconds, for example "850.0".
		SharedPreferences.Editor editor = settings.edit();        
		editor.putString("LastCmdConnExecTime", Float.toString((System.currentTimeMillis() - t))  );			
		editor.putString("LastCmdSend", "LoadSL"  ); // MUST BE UPDATED FROM CALLED VALS
		editor.commit();
		int FieldsPerObject = 0;
		if (ErrMsg.length() == 0) {
			// Limit -1 keeps trailing empty fields so the fixed offsets of the last object stay in
			// range. Field 0 is the object size, so a reply starting 12.!!.TXT gives
			// FieldsPerObject 12; a size below 1 means field 1 carries the server's error text.
			ResultArray = ResultFromServer.split(IPhoneDelimiter_RegExp, -1);
			if (ResultArray.length > 1) {
				FieldsPerObject = Integer.parseInt(ResultArray[0]);
				if (FieldsPerObject < 1)
					ErrMsg = ResultArray[1];
			}			
		    else
				ErrMsg = "Result From Server is Short";
		}	
		String Operation = "";
		int ActionPos;		
		if (ErrMsg.length() == 0) {
			// Runs before AddNewObjectsPtr is reset, while the arrays still describe the previous
			// load, so the old spinner is found by its 9500 plus index id; setting i to
			// AddNewObjectsPtr stops after the first match.
			if (WHSpinnerWasCreated == true) 
				for (int i=0 ; i < AddNewObjectsPtr ; i++)							
					if ((arObjType[i].equals("SPINNER")) && (arObjName[i].toUpperCase().equals("WareHouse".toUpperCase()))  ) {
						SLRepairBottonlinearLayout.removeView(findViewById(9500+i));
						WHSpinnerWasCreated = false ;
						i = AddNewObjectsPtr;
					}
			if (IronStatusSpinnerWasCreated == true) 
				for (int i=0 ; i < AddNewObjectsPtr ; i++)							
					if ((arObjType[i].equals("SPINNER")) && (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase()))  ) {
						SLIronStatuslinearLayout.removeView(findViewById(9500+i));
						IronStatusSpinnerWasCreated = false ;
						i = AddNewObjectsPtr;
						}
				// Cleared so values from a previous record do not survive a reload whose reply
				// lacks them.
				FirstSLBarCodeNo = ""; AccountKey = "";	FirstSLItemKey = ""; DefaultRepairLabWH = "";
				BarCodeServiceLabAssignRecordID = 0;				
				AddNewObjectsPtr = 0 ; // Always Start From scratch
				// Objects start at 1 and follow every FieldsPerObject fields; with size 12 and 25
				// fields, objects at 1 and 13 are read and the loop stops at 25. Offsets: +0 type,
				// +1 edit parameters, +2 name, +3 label or hint, +4 value, +5 alignment, +6 BOLD,
				// +7 text size, +8 text colour, +9 background colour, +11 target container.
				for(int i=1 ; i+11 < ResultArray.length; i += FieldsPerObject){ // an object is read when its +11 field is in the reply  
					ActionPos = i+0 ; arObjType[AddNewObjectsPtr] = ResultArray[ActionPos];	 
					ActionPos = i+2 ; arObjName[AddNewObjectsPtr] = ResultArray[ActionPos];	
					if (ResultArray[i+0].toUpperCase().equals("TXT")) { // Label Field.  			
						// Every view gets id 9500 plus its object index, which is how
						// DoUpdateSericeLab, SLOpenRepairLab and ShowAllBtns find it later.
						final TextView tv = new TextView(this); tv.setId(9500+AddNewObjectsPtr);
						String Lable = ResultArray[i+3]; 
						// Label and value are joined with a space only when a label is present.
						if (Lable.length() > 0)
							Lable = Lable + " ";																		
						tv.setText(Lable + ResultArray[i+4]);										
						// Colour fields are hex digits without the leading #; an empty field keeps
						// the default colour.
						if (ResultArray[i+9].length() > 0)
							tv.setBackgroundColor(Color.parseColor("#" + ResultArray[i+9]));
						if (ResultArray[i+8].length() > 0)
							tv.setTextColor(Color.parseColor("#" + ResultArray[i+8]));
						if (ResultArray[i+6].toUpperCase().equals("BOLD"))
							tv.setTypeface(null, Typeface.BOLD); 
						if (ResultArray[i+5].toUpperCase().equals("LEFT"))
							tv.setGravity(Gravity.LEFT);
						else if (ResultArray[i+5].toUpperCase().equals("RIGHT"))
							tv.setGravity(Gravity.RIGHT);
						// A non-numeric size keeps the default.
						try { tv.setTextSize(Integer.parseInt(ResultArray[i+7])); } catch(NumberFormatException ee) { }
						Operation = ResultArray[i+11];
						// LLHD places the label in the header; LLSID and any other target leave it
						// unattached, so it is created but not shown.
						if (Operation.toUpperCase().equals("LLHD"))
							SLHeaderDatalinearLayout.addView(tv);
						else if (Operation.toUpperCase().equals("LLSID"))
							;
					}
					// HIDDEN objects create no view and only fill the values used later by the
					// navigation handlers.
					if (ResultArray[i+0].toUpperCase().equals("HIDDEN")) { 										
						if (ResultArray[i+2].toUpperCase().equals("AccountKey".toUpperCase()))  
							AccountKey = ResultArray[i+4];			
						else if (ResultArray[i+2].toUpperCase().equals("DefaultRepairLabWH".toUpperCase()))  
							DefaultRepairLabWH = ResultArray[i+4];			
						else if (ResultArray[i+2].toUpperCase().equals("BarCodeServiceLabAssignRecordID".toUpperCase())) {
							try { BarCodeServiceLabAssignRecordID = Integer.parseInt(ResultArray[i+4]); } catch(NumberFormatException ee) { BarCodeServiceLabAssignRecordID = 0; }  
						}		
					} else if (ResultArray[i+0].toUpperCase().equals("EDIT")) {	// Input Field	
						final EditText et = new EditText(this); et.setId(9500+AddNewObjectsPtr);
						// <BR> in the value becomes a newline here and is turned back into <BR>
						// when the field is sent.
						et.setText(ResultArray[i+4].replace("<BR>","\n")); et.setHint(ResultArray[i+3]);	
						if (ResultArray[i+9].length() > 0)
							et.setBackgroundColor(Color.parseColor("#" + ResultArray[i+9]));
						if (ResultArray[i+8].length() > 0)
							et.setTextColor(Color.parseColor("#" + ResultArray[i+8]));
						if (ResultArray[i+6].toUpperCase().equals("BOLD"))
							et.setTypeface(null, Typeface.BOLD); 
						// Alignment is applied mirrored for input fields: LEFT sets right gravity
						// and RIGHT sets left.
						if (ResultArray[i+5].toUpperCase().equals("LEFT"))
							et.setGravity(Gravity.RIGHT);
						else if (ResultArray[i+5].toUpperCase().equals("RIGHT"))
							et.setGravity(Gravity.LEFT);
						try { et.setTextSize(Integer.parseInt(ResultArray[i+7])); } catch(NumberFormatException ee) { }
						// Field +1 may be MAXLINES=n; for MAXLINES=6 the text after the
						// 9-character prefix gives 6, and a non-number keeps 4.
						String EditParameters = ResultArray[i+1].toUpperCase();
						if ((EditParameters.length() > 0) && (EditParameters.startsWith("MAXLINES="))) {
							int MaxLines = 4;
							try { MaxLines = Integer.parseInt(EditParameters.substring(9)); } catch(NumberFormatException ee) { }
							et.setMaxLines(MaxLines);
						}
						et.setSingleLine(false);
						Operation = ResultArray[i+11];
						if (Operation.toUpperCase().equals("LLHD"))
							SLHeaderDatalinearLayout.addView(et);
						else if (Operation.toUpperCase().equals("LLSID"))
							;
					}  
					else if (ResultArray[i+0].toUpperCase().equals("SPINNER")) { // Spinner
						final Spinner sp = new Spinner(this);						
						sp.setBackgroundResource(R.drawable.btn_white);	 						
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							sp.setGravity(Gravity.RIGHT);
						sp.setId(9500+AddNewObjectsPtr);						
						final List<String> list = new ArrayList<String>();							
						// With step 9 and two entries the value splits into 19 parts: the step at
						// 0, then entries at 1 and 10, each holding ID, display text, default
						// flag, start-treat flag at +3, end-treat flag at +4 and, when the step
						// allows, can-open-repair at +7 and can-change-up at +8.
						String[] ValuesArray = ResultArray[i+4].split(SecondaryDelimiter_RegExp); ; // Format is item step, then per item: ID/DisplayedValue/Default/...
						int ItemStep = Integer.parseInt(ValuesArray[0]); int SelectedItem = 0; int ItemPos=0;
						// The last entry flagged Y wins; with none flagged the first entry is
						// selected.
						for (int j1 = 1 ; j1 < ValuesArray.length ; j1 += ItemStep) {
							if (ValuesArray[j1+2].equals("Y"))
								SelectedItem = ItemPos;							
							if (ResultArray[i+2].toUpperCase().equals("ServiceLabIronStatus".toUpperCase())) { 
								// Holds the default position as text here; a sent update later
								// replaces it with the status ID.
								LastServiceLabIronStatus = "" + SelectedItem;															
								arSpinnerIronStat[ItemPos] = ValuesArray[j1];
								arSpinnerIronStarTreat[ItemPos] = ValuesArray[j1+3];
								arSpinnerIronEndTreat[ItemPos] = ValuesArray[j1+4];																					
								// Steps of 7 or less lack these flags, so both default to y, which
								// allows opening repair and blocks backward moves.
								String CanOpenRepairLab = "y" ;										
								if (ItemStep > 7)
									CanOpenRepairLab = ValuesArray[j1+7];
								arSpinnerIronStatCanOpenRepair[ItemPos]  = CanOpenRepairLab;										
								String CanchangeUp = "y" ;										
								if (ItemStep > 8)
									CanchangeUp = ValuesArray[j1+8];
								arSpinnerIronStatCanchangeUp[ItemPos]  = CanchangeUp;								
							} else if (ResultArray[i+2].toUpperCase().equals("WareHouse".toUpperCase())) {
								arSpinnerWareHouse[ItemPos] = ValuesArray[j1];
							}
							// Display text is padded with two spaces each side; the position
							// counter keeps the lookup arrays aligned with adapter positions.
							ItemPos++; list.add("  " + ValuesArray[j1+1] + "  ");
						}
						if (ResultArray[i+2].toUpperCase().equals("ServiceLabIronStatus".toUpperCase())) { 
							final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sp.setAdapter(dataAdapter);
							sp.setSelection(SelectedItem);																																							
							SLIronStatuslinearLayout.addView(sp);								
							// Baseline for DoUpdateSericeLab: a selection equal to it is not sent,
							// and a refused backward move is reset to it.
							LastServiceLabIronSpinnerPos = SelectedItem;	// To Handle Cancelled Selection																						
							sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View v,  int position, long id) {
									// Only the first callback after onCreate is ignored, because
									// the flag is set true only there; every later callback
									// triggers SLUpdate.
									if (IronStatusSpinnerWasCreated == true) {
										if (IgnoreIronStatusSpinnerChanges == true)
											IgnoreIronStatusSpinnerChanges = false;
										else
											SLUpdate(v);
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}									
							});								
							IronStatusSpinnerWasCreated = true ;
						} else if (ResultArray[i+2].toUpperCase().equals("WareHouse".toUpperCase())) { 
							final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sp.setAdapter(dataAdapter);
							sp.setSelection(SelectedItem);
							SLRepairBottonlinearLayout.addView(sp); 
							WHSpinnerWasCreated = true ; 
						}
					}
					else if (ResultArray[i+0].toUpperCase().equals("TABLEROW")) { // Table row of value/name/extra triplets
						final TableRow trLine = new TableRow(this); 
						// Cells come in value/name/extra triplets; only the value at every third
						// position becomes a text view.
						final String[] arTDData = ResultArray[i+4].split(SecondaryDelimiter_RegExp);
						for(int TableDataItemPos=0; TableDataItemPos < arTDData.length ; TableDataItemPos +=3)   
						{  
							// For SLItemsData rows the first BarCodeNo and ItemKeyIn values across
							// all rows are kept for the History and PopUp screens.
							if (ResultArray[i+2].toUpperCase().equals("SLItemsData".toUpperCase())) { 
								if (FirstSLBarCodeNo.length() == 0)
									if (arTDData[TableDataItemPos+1].toUpperCase().equals("BarCodeNo".toUpperCase()))
										FirstSLBarCodeNo = arTDData[TableDataItemPos];									
								if (FirstSLItemKey.length() == 0)
									if (arTDData[TableDataItemPos+1].toUpperCase().equals("ItemKeyIn".toUpperCase()))
										FirstSLItemKey = arTDData[TableDataItemPos];									
							}
							final TextView tv = new TextView(this); tv.setId(9500+AddNewObjectsPtr);
							tv.setText(arTDData[TableDataItemPos]);
							if (ResultArray[i+9].length() > 0)
								tv.setBackgroundColor(Color.parseColor("#" + ResultArray[i+9]));
							if (ResultArray[i+8].length() > 0)
								tv.setTextColor(Color.parseColor("#" + ResultArray[i+8]));
							if (ResultArray[i+6].toUpperCase().equals("BOLD"))
								tv.setTypeface(null, Typeface.BOLD); 
							if (ResultArray[i+5].toUpperCase().equals("LEFT"))
								tv.setGravity(Gravity.LEFT);
							else if (ResultArray[i+5].toUpperCase().equals("RIGHT"))
								tv.setGravity(Gravity.RIGHT);
							try { tv.setTextSize(Integer.parseInt(ResultArray[i+7])); } catch(NumberFormatException ee) { }
							trLine.addView(tv);  
						} 
						Operation = ResultArray[i+11];
						// LLSID rows go to the items table, LLRPID rows to the repair lab table;
						// other targets leave the row unattached.
						if (Operation.toUpperCase().equals("LLSID")) 
							SLItems.addView(trLine);
						else if (Operation.toUpperCase().equals("LLRPID")) 
							RepairLabItems.addView(trLine);
					}						
					// Counts every object, shown or not, so each object's index matches its slot
					// in the arrays and its view id.
					AddNewObjectsPtr++;						
				} // end of i -- Next Action		
		}  // end of ErrMsg.length() == 0
		// The debug box shows the error, the raw reply and the request body, with the password
		// value replaced by **** up to the next &.
		if (ErrMsg.length() > 0) {
			final TextView tv = new TextView(this); tv.setText(getResources().getString(R.string.strError));
			tv.setTextColor(Color.parseColor("#ffffff")); tv.setBackgroundColor(Color.parseColor("#ff0000"));
			SLHeaderDatalinearLayout.addView(tv) ; 
			final EditText et1=new EditText(this); 
			et1.setText(ErrMsg);
			et1.setTextColor(Color.parseColor("#ff0000")); et1.setBackgroundColor(Color.parseColor("#ffffff"));
			et1.requestFocus(); SLHeaderDatalinearLayout.addView(et1);


			final TextView tv1 = new TextView(this); tv1.setText(getResources().getString(R.string.strRcvdData));
			tv1.setTextColor(Color.parseColor("#ffffff")); tv1.setBackgroundColor(Color.parseColor("#ff0000"));
			SLHeaderDatalinearLayout.addView(tv1) ; 
			final EditText et2=new EditText(this); 
			et2.setText(ResultFromServer);
			et2.setTextColor(Color.parseColor("#ff0000")); et2.setBackgroundColor(Color.parseColor("#ffffff"));
			SLHeaderDatalinearLayout.addView(et2);			

			final TextView tv2 = new TextView(this); tv2.setText(getResources().getString(R.string.strSndData));
			tv2.setTextColor(Color.parseColor("#ffffff")); tv2.setBackgroundColor(Color.parseColor("#ff0000"));
			tv2.setTextSize(20); SLHeaderDatalinearLayout.addView(tv2) ; 
			final EditText et3=new EditText(this); 
			et3.setText(PostParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			et3.setTextColor(Color.parseColor("#ff0000")); et3.setBackgroundColor(Color.parseColor("#ffffff"));
			SLHeaderDatalinearLayout.addView(et3);			
		}		
		// Restores buttons and sets the repair button from the loaded iron status.
		ShowAllBtns();
	} // end of DoLoadSericeLab	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the launches below: 222 PopUp, 444 RepairLab, 777 Counters, 555
		// FormList. Only 444 closes this activity after showing its message.
		if (requestCode == 222) {
			if (resultCode == RESULT_OK) {
				String Res = data.getStringExtra("MyResult");
				String Res1 = data.getStringExtra("MyResult1");
				Toast.makeText(this, Res + " " + Res1, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 444) {
			if (resultCode == RESULT_OK) {
				String Res = data.getStringExtra("MyResultMsg");
				Toast.makeText(this, Res, Toast.LENGTH_SHORT).show();
				finish() ;
			}
		} else if (requestCode == 777) {
			if (resultCode == RESULT_OK) {
				String Res = data.getStringExtra("MyResultMsg");
				Toast.makeText(this, Res, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 555) {
			if (resultCode == RESULT_OK) {
				String Res = data.getStringExtra("MyResultMsg");
				Toast.makeText(this, Res, Toast.LENGTH_SHORT).show();
			}
		} 
	}

	
	public void SLFormList(View view) throws IOException { // Go to FormList Activity.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, FormList.class);					
		// Fields joined with .!!.; with ServiceLabNo at its initial 0, record 57 and account A1
		// this is 39.!!.0.!!.0.!!.57.!!.A1.!!.x.
		String StrToPass = "39" + ActvtyToActvtyDelimiter
							+ "0" + ActvtyToActvtyDelimiter
							+ ServiceLabNo + ActvtyToActvtyDelimiter // ServiceLabNo
							+ ServiceLabRecordID + ActvtyToActvtyDelimiter // ServiceLabRecordID
							+ AccountKey + ActvtyToActvtyDelimiter // AccountKey
							+ "x" ; 										
		intent.putExtra(EXTRA_MESSAGE, StrToPass);											
		startActivityForResult(intent, 555);    					
	}	
	

	/**
	 * Hides the buttons so no second request starts, then runs DoUpdateSericeLab on the main
	 * thread through the handler; DoUpdateSericeLab shows them again when done.
	 */
	public void SLUpdate(View view) {
		HideAllBtns();
		dialog = new ProgressDialog(ServiceLab.this);
		dialog.setMessage(getResources().getString(R.string.strUpdatingData));
		dialog.show();
		// Starting a New Async Task						
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						DoUpdateSericeLab(); dialog.dismiss(); // Send update + show result 
					}	} ); }	} . start();			
	}	
	

	/**
	 * Reloads the same record; unlike onCreate it does not check for a zero id.
	 */
	public void SLRefresh(View view) {
		HideAllBtns();
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
		//Reload All Data
		dialog = new ProgressDialog(ServiceLab.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		// Starting a new async Load						
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						DoLoadSericeLab(); dialog.dismiss(); // Load data + show result 
					}	} ); }	} . start();
	}

	
	public void SLHistory(View view) throws UnsupportedEncodingException { // Go to History Screen.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		// The leading & lets the receiver append the pairs to a query; values come from the last
		// load.
		String ToBeEncoded = "&AccountKey=" + URLEncoder.encode(AccountKey,"UTF-8");
		ToBeEncoded += "&BarCodeNo=" + URLEncoder.encode(FirstSLBarCodeNo,"UTF-8");
		Intent intent = new Intent(this, ServiceLabHist.class);
		intent.putExtra(EXTRA_MESSAGE, ToBeEncoded);
		startActivity(intent);
	}

	
	public void SLPopUp(View view) throws UnsupportedEncodingException { // Go to PopUp Screen.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		String ToBeEncoded = "&ItemKey=" + URLEncoder.encode(FirstSLItemKey,"UTF-8");
		ToBeEncoded += "&BarCodeNo=" + URLEncoder.encode(FirstSLBarCodeNo,"UTF-8");	
		Intent intent = new Intent(this, ServiceLabPopUp.class);
		intent.putExtra(EXTRA_MESSAGE, ToBeEncoded);
		startActivityForResult(intent, 222);
	}
	
	
	public void XCounters(View view) throws UnsupportedEncodingException { // Go to Counters Screen.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		// Record id followed by the delimiter, for example 57.!!.
		String StrToPass =  ServiceLabRecordID + ActvtyToActvtyDelimiter ;
		Intent intent = new Intent(this, XCounters.class);					
		intent.putExtra(EXTRA_MESSAGE, StrToPass);											
		startActivityForResult(intent, 777);
	}
    

	public void SLOpenRepairLab(View view) throws UnsupportedEncodingException { // Update and then send data to RepairLab activity.
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();				
		// Posts the current edits first, on this thread, so they are sent before RepairLab opens.
		DoUpdateSericeLab();
		String StrToPass = ServiceLabRecordID + "";
		String WareHouse = DefaultRepairLabWH;
		// The selected warehouse spinner entry overrides DefaultRepairLabWH; without a warehouse
		// spinner the default is passed.
		for (int i=0 ; i < AddNewObjectsPtr ; i++)							
			if ((arObjType[i].equals("SPINNER")) && (arObjName[i].toUpperCase().equals("WareHouse".toUpperCase()))  ) {
				int SpinnerPos = ((Spinner) findViewById(9500 + i)).getSelectedItemPosition();
				WareHouse = arSpinnerWareHouse[SpinnerPos];
				i = AddNewObjectsPtr;
			}
		
		// Comma-separated id, warehouse and assign id, for example 57,WH2,0.
		StrToPass += "," + WareHouse;
		StrToPass += "," + BarCodeServiceLabAssignRecordID;

		Intent intent = new Intent(this, RepairLab.class);
		intent.putExtra(EXTRA_MESSAGE, StrToPass);
		startActivityForResult(intent, 444);	
	}

	
	/**
	 * Posts UpdateSL with every EDIT field and, when it changed by an allowed step, the iron
	 * status, then reports the server reply.
	 */
	void DoUpdateSericeLab() {
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		int ConnectionTimeout;
		int ReadTimeout;
		HttpURLConnection conn;
		String ResultFromServer = "", ErrMsg = "";
		String[] ResultArray = "".split(IPhoneDelimiter_RegExp);
		ConnectionTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000);
		ReadTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000);		
		String PostParams = "" ;
		long t =System.currentTimeMillis();			

		try {
			String urlStr = settings.getString("ServerURL", "") + "/IPhoneWebService.asp" ;
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();        
			PostParams = "" ;
			PostParams += "UserName=" + URLEncoder.encode(settings.getString("UserName", ""),"UTF-8");			
			PostParams += "&UserPassword=" + URLEncoder.encode(settings.getString("UserPassword", ""),"UTF-8");			
			PostParams += "&CMD=" + URLEncoder.encode("UpdateSL","UTF-8");			
			PostParams += "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""),"UTF-8");			
			PostParams += "&ServiceLabRecordID=" + URLEncoder.encode(String.valueOf(ServiceLabRecordID),"UTF-8");							
			PostParams += "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""),"UTF-8");												
			PostParams += "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""),"UTF-8");																		
			conn.setConnectTimeout(ConnectionTimeout);
			conn.setReadTimeout(ReadTimeout);
			// Objects and view ids come from the last load; only EDIT fields and the iron status
			// spinner add parameters.
			for(int i=0 ; i < AddNewObjectsPtr ; i++){
				if (arObjType[i].equals("EDIT")) { // Input Field
						EditText et = (EditText) findViewById(9500 + i);
						String EditStr = et.getText().toString().replaceAll("\\n", "<BR>");
						// Object names are used as form keys as they stand; only values are
						// encoded.
						PostParams += "&" + arObjName[i] + "=" + URLEncoder.encode(EditStr,"UTF-8");										 
				}								
				else if ((arObjType[i].equals("SPINNER")) && (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase()))  ) {
					Spinner sp = (Spinner) findViewById(9500 + i);
					int SpinnerPos = sp.getSelectedItemPosition();
					String SpinnerVal = arSpinnerIronStat[SpinnerPos];									
					boolean SpinnerVallsValid = true;
					// Example: last position 3 with can-change-up y; choosing 1 resets the spinner
					// to 3 and sends nothing, choosing 4 sends. If the last entry's flag is not y,
					// any change is sent.
					if (LastServiceLabIronSpinnerPos != SpinnerPos) {
						String CanchangeUp = arSpinnerIronStatCanchangeUp[LastServiceLabIronSpinnerPos];
						if (CanchangeUp.toUpperCase().equals("y".toUpperCase())) {
							if (SpinnerPos < LastServiceLabIronSpinnerPos) {
								sp.setSelection(LastServiceLabIronSpinnerPos);  // Set it back to Last More than Actual
								SpinnerPos = LastServiceLabIronSpinnerPos;
								SpinnerVallsValid = false;																																			
							}																
						}
					} else
						SpinnerVallsValid = false; // Unchanged status is not sent
					if (SpinnerVallsValid == true) {
						PostParams += "&" + arObjName[i] + "=" + URLEncoder.encode(SpinnerVal,"UTF-8");																									
						// Time is kept as zero-padded hour and minute separated by a space, so
						// 9:05 gives 09 05.
						String DateNow = "";
						// A start-treat status records the time and clears the end time; otherwise
						// an end-treat status records only the end time.
						if (arSpinnerIronStarTreat[SpinnerPos].toUpperCase().equals("y".toUpperCase())) {
							Calendar c = Calendar.getInstance(); 
							int hour = c.get(Calendar.HOUR_OF_DAY);
							if(hour < 10) DateNow += "" + "0";
							DateNow += hour + " ";									
							int minute = c.get(Calendar.MINUTE);									
							if(minute < 10) DateNow += "0";									
							DateNow += minute;									
							SharedPreferences.Editor editor = settings.edit();	
							editor.putString("SLIronStatusStartTreat", DateNow);
							editor.putString("SLIronStatusEndTreat", "");
							editor.commit();														
						} else if (arSpinnerIronEndTreat[SpinnerPos].toUpperCase().equals("y".toUpperCase())) {
							Calendar c = Calendar.getInstance(); 
							int hour = c.get(Calendar.HOUR_OF_DAY);
							if(hour < 10) DateNow += "" + "0";
							DateNow += hour + " ";									
							int minute = c.get(Calendar.MINUTE);									
							if(minute < 10) DateNow += "0";									
							DateNow += minute;									
							SharedPreferences.Editor editor = settings.edit();	
							editor.putString("SLIronStatusEndTreat", DateNow);
							editor.commit();																									
						} 
						// Moves the baseline so the next update compares against the status just
						// sent.
						LastServiceLabIronStatus = arSpinnerIronStat[SpinnerPos];
						LastServiceLabIronSpinnerPos = SpinnerPos;
					}
				}
			}

			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true); // Follow redirects
			conn.setFixedLengthStreamingMode(PostParams.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");					
			//send the POST out
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(PostParams);
			out.flush();
			out.close();
			//build the string to store the response text from the server
			Scanner inStream = new Scanner(conn.getInputStream());	        
			while(inStream.hasNextLine())   
				ResultFromServer += (inStream.nextLine()); 
		} catch ( MalformedURLException e) {
			ErrMsg = "Err1:" + e.toString(); 	
			ResultFromServer = "";
		} catch (IOException e) {
			ErrMsg = "Err2:" + e.toString(); 			    			
			ResultFromServer = "";
		}
		SharedPreferences.Editor editor = settings.edit();        
		editor.putString("LastCmdConnExecTime", Float.toString((System.currentTimeMillis() - t))  );			
		editor.putString("LastCmdSend", "UpdateSL"  ); // MUST BE UPDATED FROM CALLED VALS
		editor.commit();
		int ActionsNo = 0;
		if (ErrMsg.length() == 0) {
			// No limit here, so trailing empty fields are dropped. Count 1 shows nothing, above 1
			// shows field 1 as a success line, below 1 treats field 1 as the error; for 2.!!.Saved
			// the header gets Saved.
			ResultArray = ResultFromServer.split(IPhoneDelimiter_RegExp);
			if (ResultArray.length > 1) {
				ActionsNo = Integer.parseInt(ResultArray[0]);
				if (ActionsNo < 1)
					ErrMsg = ResultArray[1];
				else if (ActionsNo > 1) {
					LinearLayout SLHeaderDatalinearLayout = (LinearLayout) findViewById(R.id.SLHeaderDatalinearLayout) ;
					final TextView tvDoneOK = new TextView(this); 
					tvDoneOK.setText(ResultArray[1]); 
					tvDoneOK.setGravity(Gravity.RIGHT);										
					tvDoneOK.setTextColor(Color.parseColor("#000000"));
					tvDoneOK.setBackgroundColor(Color.parseColor("#bbff44"));
					tvDoneOK.setSelected(true) ; // To Make it Scrolled					
					SLHeaderDatalinearLayout.addView(tvDoneOK);
					Toast.makeText(this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();
				}
				
			}
		    else
				ErrMsg = "Result From Server is Short";
		}	
		if (ErrMsg.length() > 0) { //Open Debug Box
			// Unlike the load, the request body is not shown here.
			LinearLayout SLHeaderDatalinearLayout = (LinearLayout) findViewById(R.id.SLHeaderDatalinearLayout) ;

			final TextView tv = new TextView(this); tv.setText(getResources().getString(R.string.strError));
			tv.setTextColor(Color.parseColor("#ffffff")); tv.setBackgroundColor(Color.parseColor("#ff0000"));
			SLHeaderDatalinearLayout.addView(tv) ; 
			final EditText et1=new EditText(this); 
			et1.setText(ErrMsg);
			et1.setTextColor(Color.parseColor("#ff0000")); et1.setBackgroundColor(Color.parseColor("#ffffff"));
			et1.requestFocus(); SLHeaderDatalinearLayout.addView(et1);


			final TextView tv1 = new TextView(this); tv1.setText(getResources().getString(R.string.strRcvdData));
			tv1.setTextColor(Color.parseColor("#ffffff")); tv1.setBackgroundColor(Color.parseColor("#ff0000"));
			SLHeaderDatalinearLayout.addView(tv1) ; 
			final EditText et2=new EditText(this); 
			et2.setText(ResultFromServer);
			et2.setTextColor(Color.parseColor("#ff0000")); et2.setBackgroundColor(Color.parseColor("#ffffff"));
			SLHeaderDatalinearLayout.addView(et2);			
		}		
		// Shows buttons again after SLUpdate hid them and sets the repair button from the
		// spinner's current position.
		ShowAllBtns();
	} // end of DoUpdateSericeLab	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_service_lab, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation goes to the parent activity declared for this one.
		case android.R.id.home:
			// Home / Up button: navigate up one level.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * ServiceLabShowOnlyRLBtn set to y leaves the other buttons as they are, so after HideAllBtns
	 * they stay hidden.
	 */
	void ShowAllBtns() {
		if (settings.getString("ServiceLabShowOnlyRLBtn", "n").equals("y")) 
			;
		else {
			(( Button ) findViewById( R.id.SLbuttonUpdate)).setVisibility(View.VISIBLE);
			(( Button ) findViewById( R.id.SLbuttonRefresh)).setVisibility(View.VISIBLE);
			(( Button ) findViewById( R.id.SLbuttonHistory)).setVisibility(View.VISIBLE);
			(( Button ) findViewById( R.id.SLbuttonPopUp)).setVisibility(View.VISIBLE);
			(( Button ) findViewById( R.id.SLbuttonCounters)).setVisibility(View.VISIBLE);				
			// The FormList button is shown unless ShowFormsBtnInServiceLab holds something other
			// than y.
			if (settings.getString("ShowFormsBtnInServiceLab", "y").equals("y"))
				(( Button ) findViewById( R.id.SLbuttonFormList)).setVisibility(View.VISIBLE);
		}
		Button SLbuttonRepair = (Button)findViewById(R.id.SLbuttonRepair); // Shown or hidden by the current iron status
		// Only objects named ServiceLabIronStatus affect the repair button; with none loaded it
		// keeps its current visibility.
		for (int i=0 ; i < AddNewObjectsPtr ; i++)							
			if (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase())) {
				int SpinnerPos = ((Spinner) findViewById(9500 + i)).getSelectedItemPosition();
				boolean CanOpenRepairLab = (arSpinnerIronStatCanOpenRepair[SpinnerPos]).toUpperCase().equals("y".toUpperCase());
				if (CanOpenRepairLab == true) { 
					SLbuttonRepair.setVisibility(View.VISIBLE);
				} else { 
					SLbuttonRepair.setVisibility(View.INVISIBLE);
				}
			}				
	}

	/**
	 * Hides all seven buttons, including FormList and repair, which ShowAllBtns may leave hidden
	 * depending on settings and iron status.
	 */
	void HideAllBtns() {
		(( Button ) findViewById( R.id.SLbuttonUpdate)).setVisibility(View.INVISIBLE);
		(( Button ) findViewById( R.id.SLbuttonRefresh)).setVisibility(View.INVISIBLE);
		(( Button ) findViewById( R.id.SLbuttonHistory)).setVisibility(View.INVISIBLE);
		(( Button ) findViewById( R.id.SLbuttonPopUp)).setVisibility(View.INVISIBLE);
		(( Button ) findViewById( R.id.SLbuttonCounters)).setVisibility(View.INVISIBLE);				
		(( Button ) findViewById( R.id.SLbuttonRepair)).setVisibility(View.INVISIBLE);
		(( Button ) findViewById( R.id.SLbuttonFormList)).setVisibility(View.INVISIBLE);
	}


} //end of class
