/*
 * Loads the item list of one shipping transfer from a web service, shows it as a table, and lets
 * the user tick rows and send a delete request for them. onCreate measures the screen, shows a
 * progress dialog and queues DoShowShippingTransferList on the main thread. That method sends a
 * form-encoded POST, splits the ".!!."-delimited reply into fixed-size records and builds one
 * table row per record. Each row's view ids are derived from its position, and
 * CheckIfNeedToChangeBGColor, DoShippingTransferListDelete and onClick use those same ids to find
 * checkboxes, cells and move IDs. Deleting goes through a confirm dialog, then a second POST
 * listing the checked move IDs; on success the screen returns a result to its caller and finishes.
 * Each request saves its command name and elapsed time in preferences, and the next request sends
 * them.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so that tapped table rows are routed to onClick.
 */
public class ShippingTransferList extends Activity implements View.OnClickListener {
	
	/**
	 * Intent-extra key used in two ways: it is read from the incoming intent as
	 * "transferNo.!!.warehouse", and it is used to pass "<moveID>,0" when opening Shipping.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	int ScreenWidth,ScreenHeight ;
	public String strParamFromOpener ;
	/**
	 * Move IDs by data-row number: data row k stores its ID at index k, and index 0 is not written
	 * for data rows.
	 */
	int[] arBarCodeTransMovesMoveID = new int[1000];
	String[] arWazeAddress = new String[1000];
	/**
	 * After a load this equals the number of data rows, and both the recolour loop and the delete
	 * loop run from 1 to this value.
	 */
	int BarCodeTransMovesMoveIDPtr;
	int WazeAddressPtr;
	/**
	 * Zero-based data-row counter used to offset checkbox and cell ids; while data row k is being
	 * built it holds k-1.
	 */
	int AddNewObjectsPtr ;
	/**
	 * The bracket classes make each dot match literally, so this pattern matches the same text as
	 * ActvtyToActvtyDelimiter.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]" ;
	/**
	 * Separates the column tokens inside field 4 of a record.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]" ;
	String ActvtyToActvtyDelimiter = ".!!." ;
	private ProgressDialog dialog;
	/**
	 * The handler is created with the activity, on the main thread, so runnables posted to it run
	 * there.
	 */
	private Handler handler = new Handler();
	String strShippingTransferNo = "" ;
	String strWHFrom = "" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_transfer_list);

		// permitAll lifts the StrictMode check that throws NetworkOnMainThreadException, which is
		// needed because the HTTP calls run inside runnables posted to the main thread.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13, which is above HONEYCOMB_MR1. Both dimensions are
		// sent to the server with the load request.
		if (android.os.Build.VERSION.SDK_INT >android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			ScreenWidth = size.x;
			ScreenHeight = size.y;
		} else {
			ScreenWidth = display.getWidth();  // deprecated
			ScreenHeight = display.getHeight();  // deprecated
		}
		Toast.makeText(ShippingTransferList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
		// get data
		
		dialog = new ProgressDialog(ShippingTransferList.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		// The thread does nothing but post to the main-thread handler, so the load and the dismiss
		// run only after onCreate returns and the progress dialog has been drawn.
		Thread thread = new Thread () {
			public void run () {
				handler.post(new Runnable() {
					public void run () {
						DoShowShippingTransferList();
						dialog.dismiss();
					}
				});
			}
		};
		thread.start();
	}
	
	/**
	 * Clears the table, POSTs ShippingTransferListLoad, records timing, then either fills the
	 * table from the reply or fills the error panel, and finally shows the delete button if any
	 * data rows were loaded.
	 */
	void DoShowShippingTransferList() {
		TableLayout tableLayout = (TableLayout) findViewById(R.id.ShippingTransferListTableLayout);
		tableLayout.removeAllViews();
		tableLayout.setStretchAllColumns(true);

		WebView wv = new WebView(this);
		String ua = wv.getSettings().getUserAgentString();
		Boolean boolPhone=false;
		if (ua.contains("Mobile")) boolPhone=false; else boolPhone=true;

		Intent intent = getIntent();
		strParamFromOpener = intent.getStringExtra(ShippingTransferList.EXTRA_MESSAGE);
		// The extra must contain at least one delimiter, because reading element 1 throws
		// otherwise.
		String[] listitems = strParamFromOpener.split(IPhoneDelimiter_RegExp);
		strShippingTransferNo = listitems[0] ;
		strWHFrom = listitems[1] ;
		((Button) findViewById(R.id.ShippingTransferListbuttonDelete)).setVisibility(View.INVISIBLE);
		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);

		String ServerUrl = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		// The stored setting is in seconds as text and is scaled to milliseconds; for example,
		// "2.5" becomes 2500. The read timeout below is taken from the same key, with a 30-second
		// default.
		int intConnectTimeout = (int) (Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000) ;
		int intReadTimeout = (int) (Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000) ;
		
		String ErrStr="", inputStr = "", DataStrRcvd = "", DataStrSend="" ;
		
		// The elapsed time covers the whole exchange, including failed attempts, and it is stored
		// after the try block either way.
		long startRT = System.currentTimeMillis();
		try {
			String ScriptInWebService = "IPhoneWebService.asp" ;
			// When En_Debug is "y", the request goes to the debug script on the same server.
			if (settings.getString("En_Debug", "").equals("y")) ScriptInWebService = "IPhoneWebServiceDBG.asp" ;
			URL url = new URL(ServerUrl+"/"+ScriptInWebService); // open a connection to the site
			
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			// NameValuePairs
			DataStrSend = "UserName=" + URLEncoder.encode(UserName, "UTF-8");
			DataStrSend += "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8");
			DataStrSend += "&CMD=" + URLEncoder.encode("ShippingTransferListLoad", "UTF-8");
			DataStrSend += "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");
			DataStrSend += "&ShippingTransferNo=" + URLEncoder.encode(strShippingTransferNo, "UTF-8");
			DataStrSend += "&ScreenWidth=" + URLEncoder.encode(String.valueOf(ScreenWidth), "UTF-8");
			DataStrSend += "&ScreenHeight=" + URLEncoder.encode(String.valueOf(ScreenHeight), "UTF-8");
				// Reports the command and duration saved by the previous request, which was made
				// from any screen that writes these keys.
				DataStrSend += "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
				DataStrSend += "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
			urlConnection.setConnectTimeout(intConnectTimeout);
			urlConnection.setReadTimeout(intReadTimeout);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			// The body is URL-encoded and therefore ASCII, so this byte count equals the number of
			// characters printed below.
			urlConnection.setFixedLengthStreamingMode(DataStrSend.getBytes().length);

			// make some HTTP header nicety
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			//open        
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());

			out.print(DataStrSend);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(urlConnection.getInputStream());

			while(inStream.hasNextLine()) inputStr += (inStream.nextLine());
			ErrStr="" ;
			DataStrRcvd=inputStr ;
		} catch (MalformedURLException e) {
			// Failures are kept as text rather than rethrown, so the timing is still saved and the
			// error panel can show the message.
			ErrStr="Err1:"+e.toString() ; 
		} catch (IOException e)            {
			ErrStr="Err2:"+e.toString() ; 
		}
		// The timing is saved even when the request failed.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis()-startRT));
		editor.putString("LastCmdSend", "ShippingTransferListLoad");
		editor.commit();
		LinearLayout ErrorMsgll = (LinearLayout) findViewById(R.id.ShippingTransferListErrorMsgll);
		TextView tvErr1;
		EditText ed1;

		ErrorMsgll.removeAllViews();		
		String[] ResultFromServer="".split(".");
		String[] ResultFromServerRow="".split(".");
		int ColumnPtr,NumberOfResultFileds=0;
		if (ErrStr.length()==0) {
			// Element 0 is the field count N. When N is below 1, element 1 holds the server's
			// message; for example, "0.!!.Not found" sets ErrStr to "Not found". A non-numeric
			// element 0 makes parseInt throw.
			ResultFromServer=DataStrRcvd.split(IPhoneDelimiter_RegExp);
			if ((ResultFromServer.length>1)) {
				NumberOfResultFileds=Integer.parseInt(ResultFromServer[0]);
				if (NumberOfResultFileds<1) ErrStr = ResultFromServer[1] ;
			} else {
				ErrStr = "Result From Server is Short";
			}
		}
		if (ErrStr.length()==0) {
			TextView cell ; TableRow tableRow ;CheckBox chkbx ;

			// The counters are reset before parsing so that a reload numbers ids again from their
			// base values.
			AddNewObjectsPtr=0;BarCodeTransMovesMoveIDPtr=0;
			// loop to read return lines
			for (int i =1; i<(ResultFromServer.length); i=i+NumberOfResultFileds) {
				// Field 12 is parsed as the move ID for every record, including the header.
				int MoveID = Integer.parseInt(ResultFromServer[i+12]) ;
				// The first record is the header and is not stored, so data row k lands at index
				// k.
				if (i>1) {BarCodeTransMovesMoveIDPtr++; arBarCodeTransMovesMoveID[BarCodeTransMovesMoveIDPtr]=MoveID;}
				// Only TABLEROW records produce views, but every record after the first still
				// advances both counters.
				if (ResultFromServer[i+0].toUpperCase().equals("TABLEROW")) {
					tableRow=new TableRow(this);
					// Data row k gets id 9000+k, and the header gets 9000. onClick only handles
					// ids above 9000, so tapping the header does nothing.
					tableRow.setId(9000+BarCodeTransMovesMoveIDPtr); tableRow.setOnClickListener(this); // data row k opens its shipment
					// Only every third token becomes a cell; for example, "A//x//y//B//x//y"
					// yields the cells A and B.
					ResultFromServerRow=ResultFromServer[i+4].split(SecondaryDelimiter_RegExp);
					for (ColumnPtr =0; ColumnPtr<ResultFromServerRow.length; ColumnPtr=ColumnPtr+3) {
						// In a data row, the last token triple becomes a checkbox with id 9499+k
						// instead of a text cell.
						if (((i>1) && (ColumnPtr==(ResultFromServerRow.length-3))))
						{
							chkbx=new CheckBox(this);
							chkbx.setId(AddNewObjectsPtr+9500);
							chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									CheckIfNeedToChangeBGColor() ;
								}
							});
							
							chkbx.setBackgroundColor(Color.parseColor("#ffaaaa")); 
							chkbx.setTextColor(Color.parseColor("#000000"));
							chkbx.setTypeface(null, Typeface.BOLD);
							chkbx.setGravity(Gravity.RIGHT);			
							// Field 7 is the text size, and a non-numeric value leaves the default
							// size.
							try { chkbx.setTextSize(Integer.parseInt(ResultFromServer[i+7])); } catch (NumberFormatException e) { }
							tableRow.addView(chkbx);
						} else {
							cell=new TextView(this);
							// Tokens 6 and 9, the third and fourth cells, get ids 999+k and
							// 1999+k, which CheckIfNeedToChangeBGColor recolours.
							if ((ColumnPtr==6) && (i>1)) cell.setId(AddNewObjectsPtr+1000);
							else if ((ColumnPtr==9) && (i>1)) cell.setId(AddNewObjectsPtr+2000);
							cell.setSingleLine(false);
							cell.setPadding(15, 0, 0, 0);
							cell.setText(ResultFromServerRow[ColumnPtr].replace("<BR>", "\n").replace("<br>", "\n")) ;
							// Fields 9 and 8 are hex colours without "#", and an empty field keeps
							// the default colour. Color.parseColor throws on text it cannot parse.
							if ((ResultFromServer[i+9].length()>0)) cell.setBackgroundColor(Color.parseColor("#"+ResultFromServer[i+9]));
							if ((ResultFromServer[i+8].length()>0)) cell.setTextColor(Color.parseColor("#"+ResultFromServer[i+8]));
							if (ResultFromServer[i+6].toUpperCase().equals("BOLD")) cell.setTypeface(null, Typeface.BOLD);
							// Field 5 sets the alignment, and field 6 set to BOLD makes the text
							// bold.
							if ((ResultFromServer[i+5].toUpperCase().equals("LEFT"))) cell.setGravity(Gravity.LEFT); 
							else if ((ResultFromServer[i+5].toUpperCase().equals("RIGHT"))) cell.setGravity(Gravity.RIGHT); 
							else if ((ResultFromServer[i+5].toUpperCase().equals("CENTER"))) cell.setGravity(Gravity.CENTER); 
							
							try { cell.setTextSize(Integer.parseInt(ResultFromServer[i+7])); } catch (NumberFormatException e) { }

							tableRow.addView(cell);
						}
					}
					// A row is attached only when field 11 is LLSID. Otherwise it is built but
					// never shown, while its ids are still used up.
					if (ResultFromServer[i+11].toUpperCase().equals("LLSID")) tableLayout.addView(tableRow);
				}
				// The counter is incremented after the row is built, which is why data row k uses
				// offset k-1.
				if (i>1)              AddNewObjectsPtr++;
			} // for i

		}
		TextView tvLbl ;
		// The error panel shows three label/value pairs: the error text, the raw reply and the
		// request that was sent.
		if  (ErrStr.length()>0) {
			tvErr1=new TextView(this);
			tvErr1.setText(getResources().getString(R.string.strError));
			tvErr1.setTextColor(Color.parseColor("#ffffff")); 
			tvErr1.setBackgroundColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(tvErr1);
			ed1=new EditText(this);
			ed1.setText(ErrStr);
			ed1.setTextColor(Color.parseColor("#ff0000")); 
			ed1.setBackgroundColor(Color.parseColor("#ffffff")); 
			ed1.requestFocus();
			ErrorMsgll.addView(ed1);

			tvErr1=new TextView(this);
			tvErr1.setText(getResources().getString(R.string.strRcvdData));
			tvErr1.setTextColor(Color.parseColor("#ffffff")); 
			tvErr1.setBackgroundColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(tvErr1);
			ed1=new EditText(this);
			ed1.setText(DataStrRcvd);
			ed1.setTextColor(Color.parseColor("#ff0000")); 
			ed1.setBackgroundColor(Color.parseColor("#ffffff")); 
			ErrorMsgll.addView(ed1);

			tvErr1=new TextView(this);
			tvErr1.setText(getResources().getString(R.string.strSndData));
			tvErr1.setTextColor(Color.parseColor("#ffffff")); 
			tvErr1.setBackgroundColor(Color.parseColor("#ff0000")); 
			tvErr1.setTextSize(20);
			ErrorMsgll.addView(tvErr1);
			ed1=new EditText(this);
			// Replaces the password value, up to the next "&", with asterisks before it is
			// displayed.
			ed1.setText(DataStrSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			ed1.setTextColor(Color.parseColor("#ff0000")); 
			ed1.setBackgroundColor(Color.parseColor("#ffffff")); 
			ErrorMsgll.addView(ed1);
		} else {
			tvLbl=new TextView(this);
			tvLbl.setText(" ");
			ErrorMsgll.addView(tvLbl);
		}
		// The button stays hidden unless at least one data row was read.
		if (BarCodeTransMovesMoveIDPtr>0)			((Button) findViewById(R.id.ShippingTransferListbuttonDelete)).setVisibility(View.VISIBLE);
	} // end DoShowShippingTransferList


	/**
	 * Asks for confirmation. Only on confirm does it hide the delete button and queue
	 * DoShippingTransferListDelete on the main thread.
	 */
	public void ShippingTransferListDelete(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.StrAlert) 
		.setMessage(R.string.StrConfirmDelete)
		.setPositiveButton(R.string.StrConfirm,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The button is hidden so that a second tap cannot queue another delete while this
				// one is pending.
				dialog.dismiss();
				((Button) findViewById(R.id.ShippingTransferListbuttonDelete)).setVisibility(View.INVISIBLE);

				Thread thread = new Thread () {
					public void run () {
						handler.post(new Runnable() {
							public void run () {
								DoShippingTransferListDelete();
							}
						});
					}};
				thread.start();

			} })
			.setNegativeButton(R.string.StrCancel,
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create().show();

	}

	/**
	 * For each data row k, looks up checkbox 9499+k and recolours cells 999+k and 1999+k: light
	 * red with red text when checked, black with white text when not. Every row is recoloured on
	 * each change, and the method relies on the ids assigned during the load.
	 */
	void CheckIfNeedToChangeBGColor() {
		for (int i=1;i<=BarCodeTransMovesMoveIDPtr;i++) {												
			if (((CheckBox) findViewById(9499+i)).isChecked()) {
				((TextView) findViewById(999+i)).setBackgroundColor(Color.parseColor("#f8e0e0"));
				((TextView) findViewById(999+i)).setTextColor(Color.parseColor("#ff0000")); 
				((TextView) findViewById(1999+i)).setBackgroundColor(Color.parseColor("#f8e0e0"));
				((TextView) findViewById(1999+i)).setTextColor(Color.parseColor("#ff0000")); 
			} else {
				((TextView) findViewById(999+i)).setBackgroundColor(Color.parseColor("#000000"));
				((TextView) findViewById(999+i)).setTextColor(Color.parseColor("#ffffff")); 
				((TextView) findViewById(1999+i)).setBackgroundColor(Color.parseColor("#000000"));
				((TextView) findViewById(1999+i)).setTextColor(Color.parseColor("#ffffff")); 
			}
		}
	}
	
	/**
	 * POSTs ShippingTransferListDelete with the move IDs of the checked rows, records timing, then
	 * shows a message, shows the error panel, or returns success to the caller.
	 */
	void DoShippingTransferListDelete() {
		Toast.makeText(ShippingTransferList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		
		String ServerUrl = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		int intConnectTimeout = (int) (Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000) ;
		int intReadTimeout = (int) (Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000) ;
		
		String ErrStr="", inputStr = "", DataStrRcvd = "", DataStrSend = "" ;
		
		long startRT = System.currentTimeMillis();
		try {
			// This request always uses the non-debug script.
			URL url = new URL(ServerUrl+"/"+"IPhoneWebService.asp"); // open a connection to the site
			
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			
			DataStrSend = "UserName=" + URLEncoder.encode(UserName, "UTF-8") + "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8") 
			+ "&CMD=" + URLEncoder.encode("ShippingTransferListDelete", "UTF-8") 
			+ "&ShippingTransferNo=" + URLEncoder.encode(strShippingTransferNo, "UTF-8")
			+ "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");
			String DeleteMoveIDList="" ;
			// Builds a comma-separated list; for example, if rows 1 and 3 are checked with IDs 501
			// and 777, the list is "501,777". When nothing is checked, the parameter is left out.
			for (int i=1;i<=BarCodeTransMovesMoveIDPtr;i++) {												
				if (((CheckBox) findViewById(9499+i)).isChecked()) {
					if (DeleteMoveIDList.length()>0) DeleteMoveIDList+=",";
					DeleteMoveIDList+=arBarCodeTransMovesMoveID[i] ;
				}
			}
			if (DeleteMoveIDList.length()>0)
				DataStrSend += "&DeleteMoveIDList=" + URLEncoder .encode(DeleteMoveIDList, "UTF-8");
			DataStrSend += "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
			DataStrSend += "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
			urlConnection.setConnectTimeout(intConnectTimeout);
			urlConnection.setReadTimeout(intReadTimeout);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setInstanceFollowRedirects( true );
			// make some HTTP header nicety
			urlConnection.setFixedLengthStreamingMode(DataStrSend.getBytes().length);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			//open        
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			
			// write the data in our out stream
			out.print(DataStrSend);
			out.flush();
			out.close();
			
			Scanner inStream = new Scanner(urlConnection.getInputStream());
			
			// read the response and store it in a string
			while(inStream.hasNextLine()) inputStr += (inStream.nextLine());
			ErrStr="" ;
			DataStrRcvd=inputStr ;
		} catch (MalformedURLException e) {
			ErrStr="Err1:"+e.toString() ; 
		} catch (IOException e) {
			ErrStr="Err2:"+e.toString() ; 
		}
		
		// update pref - LastCmdConnExecTime, LastCmdSend
		SharedPreferences.Editor editor = settings.edit();
		// Saves this command's timing so the next request reports it.
		editor.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis()-startRT));
		editor.putString("LastCmdSend", "ShippingTransferListDelete");
		editor.commit();
		
		// parse returns to list
		String[] ResultFromServer="".split(".");
		LinearLayout ErrorMsgll = (LinearLayout) findViewById(R.id.ShippingTransferListErrorMsgll);
		EditText ed1; TextView tvErr1;
		int NumberOfResultFileds = 0 ;
		String strOKMsg="";
		if (ErrStr.length()==0) {
			// The reply is parsed with the same count rule as the load request.
			ResultFromServer=DataStrRcvd.split(IPhoneDelimiter_RegExp);
			if ((ResultFromServer.length>1)) {
				NumberOfResultFileds=Integer.parseInt(ResultFromServer[0]);
				if (NumberOfResultFileds<1) ErrStr=ResultFromServer[1] ;
			} else {
				ErrStr = "Result From Server is Short";
			}
		}
		if (ErrStr.length()==0) {
			// Element 1 is a result code. Any value other than "0" shows element 2 as a toast, and
			// the screen stays open.
			if (!ResultFromServer[1].toUpperCase().equals("0")) {
				Toast.makeText(ShippingTransferList.this, ResultFromServer[2], Toast.LENGTH_LONG).show();
			} else { // result=0 => no error
				// A code of "0" counts as success only when N is at least 2.
				if (NumberOfResultFileds>=2) {
					strOKMsg="OK";
				}
			}
		}
		// Earlier panel content is removed before the three label/value pairs are added.
		if  (ErrStr.length()>0) {
			ErrorMsgll.removeAllViews();
			Toast.makeText(ShippingTransferList.this, ErrStr, Toast.LENGTH_LONG).show();
			tvErr1=new TextView(this);
			tvErr1.setText(getResources().getString(R.string.strError));
			tvErr1.setTextColor(Color.parseColor("#ffffff")); 
			tvErr1.setBackgroundColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(tvErr1);
			ed1=new EditText(this);
			ed1.setText(ErrStr);
			ed1.setTextColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(ed1);

			tvErr1=new TextView(this);
			tvErr1.setText(getResources().getString(R.string.strRcvdData));
			tvErr1.setTextColor(Color.parseColor("#ffffff")); 
			tvErr1.setBackgroundColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(tvErr1);
			ed1=new EditText(this);
			ed1.setText(DataStrRcvd);
			ed1.setTextColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(ed1);

			tvErr1=new TextView(this);
			tvErr1.setText(getResources().getString(R.string.strSndData));
			tvErr1.setTextColor(Color.parseColor("#ffffff")); 
			tvErr1.setBackgroundColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(tvErr1);
			ed1=new EditText(this);
			ed1.setText(DataStrSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			ed1.setTextColor(Color.parseColor("#ff0000")); 
			ErrorMsgll.addView(ed1);
		}
		// On success, the caller receives RESULT_OK with MyResultMsg and MyResultCode "0", and
		// this screen finishes.
		if  ((ErrStr.length()==0) && (strOKMsg.length()>0) ) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("MyResultMsg",getResources().getString(R.string.strDeleteDoneOK));
			returnIntent.putExtra("MyResultCode","0");
			setResult(RESULT_OK,returnIntent);     
			finish();

		}
	} // end DoShippingTransferListDelete

	private void setAsLink(TextView textView, String text, String clickableText ){
		Linkify.addLinks(textView, Pattern.compile(Pattern.quote(text)), "http://");
		String url = "http://" + text;
		textView.setText(Html.fromHtml("<a href='" + url + "'>" + clickableText + "</a>"));
	}

    /**
     * Appends the address to the query as is, without encoding it. If no activity handles that
     * URI, it opens the store details page instead.
     */
    private void OpenWaze(String strAddress) {
    	Uri uri;
		try {
			uri = Uri.parse("waze://?q="+strAddress);
	    	startActivity(new Intent(Intent.ACTION_VIEW, uri));
    	} catch (ActivityNotFoundException ex)  {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
    	}
	}
    
	/**
	 * Sets an HTML anchor whose href is the bare number and whose visible text is clickableText.
	 */
	private void setAsDialer(TextView textView, String number, String clickableText ){
		String url = "" + number + "";
		textView.setText(Html.fromHtml("<a href='" + url + "'>" + clickableText + "</a>"));
	}

	
	/**
	 * Dispatches on view-id ranges that were assigned when the table was built.
	 */
	public void onClick(View v) {
		Intent intent ;
		int curView = v.getId() ;
     // Ids above 11000 index arWazeAddress by the id minus 11000.
     if (curView > 11000) {
     	Toast.makeText(ShippingTransferList.this, getResources().getString(R.string.strOpenWazePlsWait)+"\n"+arWazeAddress[curView-11000], Toast.LENGTH_SHORT).show();
         OpenWaze(arWazeAddress[curView-11000] );
     } else if (curView > 9000) {
      	Toast.makeText(ShippingTransferList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
     	int IDMainShippingSendForm = arBarCodeTransMovesMoveID[curView-9000] ;
     	// open it
 		intent = new Intent(this,Shipping.class);
 		intent.putExtra(EXTRA_MESSAGE, String.valueOf(IDMainShippingSendForm)+",0");
 		startActivity(intent);
     }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_shipping_transfer_list, menu);
		return true;
	}

	/**
	 * The Up button returns to the parent activity in the same task; all other items go to the
	 * default handling.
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
