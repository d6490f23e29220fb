/*
 * An Android screen for editing one shipping-transfer document held on a server. It POSTs
 * form-encoded commands to a web-service endpoint and splits each reply on the ".!!." token: load,
 * update, add or delete a barcode, refresh totals, delete all, delete the document, and issue.
 * onCreate queues DoShippingTransferLoad, which builds header widgets from the server's records.
 * That load also fills the parallel arObj* arrays, the 9500-based view ids and the WHFrom,
 * ShippingTransferNo and AccountKey fields that later requests read. Click handlers hide the
 * buttons and queue a Do* method on the main thread through handler; most Do* methods end with
 * ShowAllBtns, which picks buttons from HideIssueBtn and WHFrom. Each request saves its name and
 * duration in preferences for the next request to report.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Shipping_transfer extends Activity {
	
	/**
	 * Created on the main thread along with the activity, so Runnables posted to it run there; the
	 * worker threads in this class only post work to it.
	 */
	private Handler handler = new Handler();
	/**
	 * Progress dialog of the latest action; each click handler replaces it, and the Runnable it
	 * queues dismisses it after the request returns.
	 */
	ProgressDialog dialog;
	
	/**
	 * Always null; passed as the View argument when ShippingTransferUpdate is triggered from code
	 * rather than by a click.
	 */
	protected static final View view = null;

	/**
	 * Id of the single menu entry added in onPrepareOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int menu_ShippingTransfer_ItemList=1; 
	/**
	 * Passed to every getSharedPreferences call in this class, so all methods read and write the
	 * same preference store.
	 */
	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Intent extra key for the ".!!."-joined strings sent to the list and signature screens.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";

	public String strParamFromOpener;
	/**
	 * Document number from the HIDDEN ShippingTransferNo record; sent with every command after the
	 * load, and 0 until then or when the value does not parse.
	 */
	public int ShippingTransferNo;
	/**
	 * Object index of the WHFrom spinner, so its view id is 9500 plus this value.
	 */
	int WHFromSpinnerObjID = 0;
	/**
	 * Set from HIDDEN records and from later replies; while true, ShowAllBtns leaves the issue
	 * button hidden.
	 */
	boolean HideIssueBtn = false;
	
	/**
	 * Display size in pixels, filled in onCreate and sent with the load request.
	 */
	int ScreenWidth;
	int ScreenHeight;
	
	/**
	 * Regex for the literal ".!!." token that separates fields in every server reply.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	/**
	 * Regex for "//", which separates the items inside a spinner record's value.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]";
	
	/**
	 * Literal separator used when packing several values into EXTRA_MESSAGE.
	 */
	String ActvtyToActvtyDelimiter = ".!!.";
	/**
	 * Parallel arrays indexed by object position: type, name and record id of each loaded record,
	 * whose widget has view id 9500 plus the same index. At most 1000 records fit.
	 */
	String[] arObjName = new String[1000];
	String[] arObjType = new String[1000];
	String[] arObjRecordID = new String[1000];

	/**
	 * Item ids of the WHFrom spinner by list position; at most 100 items fit.
	 */
	String[] arSpinnerWHFrom = new String[100];

	/**
	 * True once a WHFrom spinner exists; the selection listener ignores callbacks until then.
	 */
	boolean WHFromSpinnerWasCreated;
	/**
	 * Starts true in onCreate so that the first WHFrom selection callback is swallowed instead of
	 * sending an update.
	 */
	boolean IgnoreWHFromSpinnerChanges;
	/**
	 * Text of the last WHFrom choice: the default index after a load, an item id after an update.
	 */
	String LastWHFrom;

	/**
	 * Number of objects loaded; bounds the loops in Update and Issue that read the form back.
	 */
	int AddNewObjectsPtr;

	/**
	 * Value of the HIDDEN AccountKey record, forwarded to the signature screen.
	 */
	String AccountKey="";
	/**
	 * Destination warehouse from the HIDDEN WareHouseTo record, forwarded to the signature screen.
	 */
	int WHTo=0;
	/**
	 * Source warehouse; 0 means none chosen, which hides the barcode buttons, blocks the menu and
	 * shows the must-be-selected prompt.
	 */
	int WHFrom=0;
	/**
	 * Barcode of the latest add, kept for delete-last; emptied by any removal.
	 */
	String LastBarCdoe="";
	
	/**
	 * Sets up the screen, measures the display for the load request, reads the signature
	 * preference and queues the first load. The checkbox listener only restyles the barcode field;
	 * DoShippingTransferAddBarCode reads the checkbox itself when it sends.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shipping_transfer);

		// From Honeycomb on, StrictMode can reject network calls on the main thread. Because
		// handler runs every Do* method there, this permissive policy is what lets their
		// HttpURLConnection calls go through.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(threadPolicy);
			 }

		Display display = getWindowManager().getDefaultDisplay();
		// getSize needs API 13; older releases fall back to the deprecated getWidth and getHeight.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
		  Point size = new Point(); 
		  display.getSize(size); 
		  ScreenWidth = size.x; 
		  ScreenHeight = size.y; 
		}
		else
		{	ScreenWidth = display.getWidth();
			ScreenHeight = display.getHeight();
		}
		
		// Spinner state starts fresh: no WHFrom spinner exists yet, and the first selection
		// callback after it is built is to be ignored.
		WHFromSpinnerWasCreated = false;
		IgnoreWHFromSpinnerChanges = true;
		LastWHFrom="";

		// The signature step after a successful issue defaults to on; only a stored value other
		// than "y" turns it off.
		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 
		SignatureAfterIssueShippingTrans = (MyPreferences.getString("SignatureAfterIssueShippingTrans","y").equals("y")) ;
		SubmitHasBeenDoneAlready=false;

		// The worker thread only posts a Runnable to handler, so DoShippingTransferLoad and the
		// dismiss run on the main thread after onCreate returns and may touch views directly.
		dialog = new ProgressDialog(Shipping_transfer.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		new Thread() {
		    public void run() {
		            handler.post(new Runnable() {
		                    public void run() {
		                      
		                            DoShippingTransferLoad(); 
		                    	   dialog.dismiss();
		                    }
		            });
		    }
		}.start();
		
		// Pan rather than resize when the keyboard opens, so the focused field stays visible
		// without relaying out the built widgets.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
        // Checked means remove mode: title and field turn red and an add sends
        // ShippingTransferDeleteBarCode instead. Unchecked restores the white title and the
        // black-on-white field.
        CheckBox ShippingTransferDeleteBarCode = (CheckBox) findViewById(R.id.ShippingTransferDeleteBarCode);
        ShippingTransferDeleteBarCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
            	TextView ShippingTransferBarCodeTitle = (TextView) findViewById(R.id.ShippingTransferBarCodeTitle);
                EditText ShippingTransferBarCode = (EditText) findViewById(R.id.ShippingTransferBarCode);
            	
                if(isChecked){
                	ShippingTransferBarCodeTitle.setText(getResources().getString(R.string.strBarCodeRemove));
                	ShippingTransferBarCodeTitle.setTextColor(Color.parseColor("#ff0000"));
                	ShippingTransferBarCode.setBackgroundColor(Color.parseColor("#f8e0e0"));
                	ShippingTransferBarCode.setTextColor(Color.parseColor("#ff0000"));
                }
                else
                {
                	ShippingTransferBarCodeTitle.setText(getResources().getString(R.string.strBarCodeAdd));
                	ShippingTransferBarCodeTitle.setTextColor(Color.parseColor("#ffffff"));
                	ShippingTransferBarCode.setBackgroundColor(Color.parseColor("#ffffff"));
                	ShippingTransferBarCode.setTextColor(Color.parseColor("#000000"));
                }
              }
        });

	}
	
	private void ShowConfirmDialog(String Title, String strMsg)
	{
	  new AlertDialog.Builder(this)
	  .setTitle(Title)
	  .setMessage(strMsg)
	  .setPositiveButton(R.string.StrConfirm,
	    new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  
	    	  
	    	  dialog.dismiss();
	          HideAllBtns();
		      new Thread() {
		                public void run() {
		                        handler.post(new Runnable() {
		                                public void run() {
		                                        DoShippingTransferDeleteAll();
		                                        dialog.dismiss();
		                                        
		                                }
		                        });
		                }
		         }.start();
	      }
	  })
	  .setNegativeButton(R.string.StrCancel,
	    new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	      dialog.dismiss();
	      }
	  })
	  .create().show();
	}

	
	/**
	 * Requests the document layout with CMD=ShippingTransferLoad and rebuilds the header from the
	 * reply. Each fixed-size record either creates a TextView, EditText or Spinner with id 9500
	 * plus its index, or sets a HIDDEN field such as WHFrom or ShippingTransferNo. Update and
	 * Issue later rely on the arrays and ids written here. Failures go to the red error panel
	 * instead, and the buttons are restored at the end either way.
	 */
	void DoShippingTransferLoad() {
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.ShippingTransferHeaderDatalinearLayout); 
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.ShippingTransferBotton1linearLayout);
		LinearLayout llWHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);
		// Header widgets from a previous load are dropped before new ones are added.
		ll2.removeAllViews();

		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);

		// Hidden while the request runs; ShowAllBtns at the end decides which come back.
		HideAllBtns();

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		// Server address and credentials come from the shared preferences; an empty address leaves
		// a URL with no protocol, which fails as Err1.
		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String ShippingTransferTitle= "";
		String strMsg = "";
		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int iCntr=0;

		// The preference holds seconds, possibly fractional: "2.5" becomes 2500 ms. A non-numeric
		// value makes parseFloat throw here, before the try block.
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		// The read timeout is parsed from the same ConnectTimeout key; only the default differs,
		// 30 s when the key is absent.
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		// Start of the timing that is stored as LastCmdConnExecTime after the request, whether it
		// succeeded or failed.
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			// A stored En_Debug of "y" switches to the debug endpoint on the same server.
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Each value is URL-encoded, so the body is ASCII and its byte count equals its
			// character count for the fixed-length stream below.
			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");
			parameters += "&CMD=";
			parameters += URLEncoder.encode("ShippingTransferLoad","UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			// Screen size in pixels, as measured in onCreate, is sent only with this load command.
			parameters += "&ScreenWidth=";
			parameters += URLEncoder.encode(String.valueOf(ScreenWidth),"UTF-8");
			parameters += "&ScreenHeight=";
			parameters += URLEncoder.encode(String.valueOf(ScreenHeight),"UTF-8");
			
			// The previous command's name and duration, saved after the last request, travel with
			// this one; the values saved below replace them only after it finishes.
			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			// Fixed-length streaming needs the exact body size before writing; the PrintWriter
			// then writes that same text.
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			// Lines are joined with no separator, so any line breaks in the reply vanish before it
			// is split.
			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			// Err1 marks a malformed URL, Err2 any other I/O failure such as a refused connection
			// or a timeout; either one skips parsing and fills the error panel.
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		// Timing is saved whether or not the request succeeded; a 1.2 s round trip stores
		// "1200.0", and commit writes it before parsing starts.
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		editor.putString("LastCmdSend", "ShippingTransferLoad");

		editor.commit();
		
		// Placeholder only; the split below replaces GetRows whenever the request succeeded.
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		
		if(strMsg.length()==0)
		{
			// The reply is split on the literal ".!!." token. GetRows[0] is the field count per
			// object; a value below 1 means GetRows[1] carries the server's error text. A reply
			// with fewer than two tokens is reported as short.
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
				// A non-numeric first token throws NumberFormatException here, outside any try.
				iCntr = Integer.parseInt(GetRows[0]);
				if (iCntr < 1) { strMsg = GetRows[1]; }
			} else { strMsg = "Result From Server is Short";}
		}
		

		if(strMsg.length()==0)
		{
			// The object table is rebuilt from index 0, so view ids from 9500 on are reused for
			// the new widgets.
			AddNewObjectsPtr=0;
			if(WHFromSpinnerWasCreated)
			{ for(int iCntr11=0;iCntr11<AddNewObjectsPtr;iCntr11++)
					{
					if(arObjType[iCntr11].equals("SPINNER")){
						if(arObjName[iCntr11].toUpperCase().equals("WHFrom".toUpperCase())){
							Spinner MyView1 = (Spinner)findViewById(iCntr11+9500);
				            llWHFrom.removeView(MyView1);  
				            WHFromSpinnerWasCreated=false;
				            iCntr11=AddNewObjectsPtr;
				      }
				  }
				}
			}
			// GetRows[0] holds the number of fields per object
			for(int iCntr1=1;iCntr1<GetRows.length;iCntr1+=iCntr)
			{
				// Records start at token 1 and step by the per-object count: with 13 fields per
				// object and 27 tokens, records start at 1 and 14, and the loop stops at 27.
				// Offsets: 0 type, 1 tag, 2 name, 3 title or hint, 4 value, 5 alignment, 6 bold or
				// width, 7 text size, 8 and 9 text and background colors without "#", 11 target
				// layout, 12 record id. Each record therefore needs at least 13 tokens.
				arObjType[AddNewObjectsPtr]=GetRows[iCntr1+0];
				arObjName[AddNewObjectsPtr]=GetRows[iCntr1+2];
				arObjRecordID[AddNewObjectsPtr]=GetRows[iCntr1+12];
				// TXT records become display-only labels; Update and Issue skip them when reading
				// the form back.
				if(GetRows[iCntr1+0].toUpperCase().equals("TXT")) {
					TextView MyView = new TextView(this);
					MyView.setId(9500+AddNewObjectsPtr);
					ShippingTransferTitle="";
					// Title and value are joined by a space only when a title exists: "Doc" and
					// "17" give "Doc 17", while an empty title gives "17".
					if(GetRows[iCntr1+3].length()>0){ ShippingTransferTitle+=GetRows[iCntr1+3] + " "; }
					ShippingTransferTitle+=GetRows[iCntr1+4];
					MyView.setText(ShippingTransferTitle);

					// Colors arrive as hex without the "#", and an empty field keeps the default
					// color; Color.parseColor throws IllegalArgumentException on text it cannot
					// parse.
					if(GetRows[iCntr1+9].length()>0)
					{
					  MyView.setBackgroundColor(Color.parseColor("#" + GetRows[iCntr1+9]));
					}
					
					if(GetRows[iCntr1+8].length()>0)
					{
					  MyView.setTextColor(Color.parseColor("#" + GetRows[iCntr1+8]));
					}
					
					if(GetRows[iCntr1+6].toUpperCase().equals("BOLD")){MyView.setTypeface(null, Typeface.BOLD);}
				
					if(GetRows[iCntr1+5].toUpperCase().equals("LEFT")){MyView.setGravity(Gravity.LEFT);}
					else if(GetRows[iCntr1+5].toUpperCase().equals("RIGHT")){MyView.setGravity(Gravity.RIGHT);}
					
					// Size is in scaled pixels; a blank or non-integer value leaves the default
					// size.
					try	{ MyView.setTextSize	(Integer.parseInt(GetRows[iCntr1+7]));	} catch (NumberFormatException e)	{ 
					}
				
					// Only LLHD labels are attached; a label with any other target is built but
					// not added to a layout.
					if(GetRows[iCntr1+11].toUpperCase().equals("LLHD")) {	ll2.addView(MyView);	}
					
				} else if(GetRows[iCntr1+0].toUpperCase().equals("HIDDEN")){
					
					// HIDDEN records set state rather than views. Names compare
					// case-insensitively, and each numeric value that fails to parse becomes 0, so
					// a bad WareHouseFrom leaves WHFrom at 0 and the barcode buttons hidden.
					// ShowIssueBtn is the inverse flag: its value "n" hides the issue button.
					if(GetRows[iCntr1+2].toUpperCase().equals("AccountKey".toUpperCase())) {AccountKey = GetRows[iCntr1+4];}
					else if(GetRows[iCntr1+2].toUpperCase().equals("ShippingTransferNo".toUpperCase())) {try {ShippingTransferNo = Integer.parseInt(GetRows[iCntr1+4]);}catch(NumberFormatException nfe){ShippingTransferNo = 0;};}
					else if(GetRows[iCntr1+2].toUpperCase().equals("WareHouseTo".toUpperCase())) {try {WHTo = Integer.parseInt(GetRows[iCntr1+4]);}catch(NumberFormatException nfe){WHTo = 0;};}
					else if(GetRows[iCntr1+2].toUpperCase().equals("WareHouseFrom".toUpperCase())) {try {WHFrom = Integer.parseInt(GetRows[iCntr1+4]);}catch(NumberFormatException nfe){WHFrom = 0;};}
					else if(GetRows[iCntr1+2].toUpperCase().equals("ShippingTransferTitle".toUpperCase())) {TextView ShippingTransferTopTitle = (TextView) findViewById(R.id.ShippingTransferTopTitle);ShippingTransferTopTitle.setText(GetRows[iCntr1+4]);}
					else if(GetRows[iCntr1+2].toUpperCase().equals("TotalShipmentsInDoc".toUpperCase())) {TextView ShippingTransferShipmentsCntr = (TextView) findViewById(R.id.ShippingTransferShipmentsCntr);ShippingTransferShipmentsCntr.setText(GetRows[iCntr1+4]);}
					else if(GetRows[iCntr1+2].toUpperCase().equals("TotalPackagesInDoc".toUpperCase())) {TextView ShippingTransferPackagesCntr = (TextView) findViewById(R.id.ShippingTransferPackagesCntr);ShippingTransferPackagesCntr.setText(GetRows[iCntr1+4]);}
					else if (GetRows[iCntr1 + 2].toUpperCase().equals("HideIssueBtn".toUpperCase())) { HideIssueBtn = GetRows[iCntr1 + 4].equals("y"); }
					else if (GetRows[iCntr1 + 2].toUpperCase().equals("ShowIssueBtn".toUpperCase())) { HideIssueBtn = GetRows[iCntr1 + 4].equals("n"); }
					
					// This check runs apart from the chain above, and only the record's name
					// matters, not its value. The WHFrom title row and spinner row change
					// together, and INVISIBLE keeps their space in the layout.
					if(GetRows[iCntr1+2].toUpperCase().equals("ShowWHFromSpinner".toUpperCase())) {
				         LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll_WHFrom.setVisibility(View.VISIBLE);
				          LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll_WHFrom2.setVisibility(View.VISIBLE);
					} else if(GetRows[iCntr1+2].toUpperCase().equals("HideWHFromSpinner".toUpperCase())) {
				         LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll_WHFrom.setVisibility(View.INVISIBLE);
				          LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll_WHFrom2.setVisibility(View.INVISIBLE);
					}
					
					
				} else if(GetRows[iCntr1+0].toUpperCase().equals("EDIT")) {
					
					// EDIT records become editable fields whose text Update and Issue send back
					// under the record's name.
					EditText MyEditText = new EditText(this);
					MyEditText.setId(9500+AddNewObjectsPtr);
					// The server marks line breaks as <BR>; Update and Issue turn newlines back
					// into <BR>, so a multi-line value round-trips.
					MyEditText.setText(GetRows[iCntr1+4].replace("<BR>", "\n"));
					MyEditText.setHint(GetRows[iCntr1+3]);
					if(GetRows[iCntr1+9].length()>0)
					{
						  MyEditText.setBackgroundColor(Color.parseColor("#" + GetRows[iCntr1+9]));
					}
					if(GetRows[iCntr1+8].length()>0)
					{
						  MyEditText.setTextColor(Color.parseColor("#" + GetRows[iCntr1+8]));
					}
					if(GetRows[iCntr1+6].toUpperCase().equals("BOLD")){MyEditText.setTypeface(null, Typeface.BOLD);}
					if(GetRows[iCntr1+5].toUpperCase().equals("LEFT")){MyEditText.setGravity(Gravity.RIGHT);}
					else if(GetRows[iCntr1+5].toUpperCase().equals("RIGHT")){MyEditText.setGravity(Gravity.LEFT);}


					try{ MyEditText.setTextSize(Integer.parseInt(GetRows[iCntr1+7])); } catch (NumberFormatException e)	{  }

					{
						// Tag field, upper-cased: "MAXLINES=6" limits the field to 6 lines by
						// parsing the text after the 9-character prefix. A non-number there falls
						// back to 4, and any other tag is ignored.
						String strTagR = GetRows[iCntr1+1].toUpperCase();
						if(strTagR.length()>0) {
							if (strTagR.startsWith("MAXLINES=")) {
								int iCntrMaxLines = 4;
								try { iCntrMaxLines = Integer.parseInt(strTagR.substring(9)); } catch (NumberFormatException e) { }
								MyEditText.setMaxLines(iCntrMaxLines);
							}
						}
					}
					MyEditText.setSingleLine(false);
					// The same offset 6 that can say BOLD is tried as a pixel width: "300" sets
					// 300 px, while "BOLD" fails to parse and leaves the width alone.
					if(GetRows[iCntr1+6].length()>0)
					{	try {
						int iWidthInt = Integer.parseInt(GetRows[iCntr1+6]);
						MyEditText.setWidth(iWidthInt);  } catch (NumberFormatException e)	{  }
					}
					
				
					
					// Leaving a field sends the whole form through ShippingTransferUpdate; the
					// View argument is the null constant, which that method does not read.
					MyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							
							if (hasFocus) { } else{	
								ShippingTransferUpdate(view);
							}
							
						}});
					
					// Only the key-down of Enter triggers the update, so one press sends one
					// request; returning false lets the field still handle the key.
					MyEditText.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
									(keyCode == KeyEvent.KEYCODE_ENTER)){ 
								
								ShippingTransferUpdate(view);
						}
							return false;
						}});
					
					

					// LLHD fields go to the header and LLSTAT fields to the WHFrom row; the object
					// is registered in the arrays whatever its target.
					if(GetRows[iCntr1+11].toUpperCase().equals("LLHD")) {	ll2.addView(MyEditText);	}
					else if(GetRows[iCntr1+11].toUpperCase().equals("LLSTAT")) {	llWHFrom.addView(MyEditText);	}
					
				} else if(GetRows[iCntr1+0].toUpperCase().equals("SPINNER")) {

					// Every spinner record is registered in the arrays, but only one named WHFrom
					// gets items, a listener and a place in the layout.
					Spinner MySpinner = new Spinner(this); 
					MySpinner.setBackgroundResource(R.drawable.btn_white);
					MySpinner.setId(9500+AddNewObjectsPtr);
					
					int iCntr2,iDefaultItem=0;
					List<String> list = new ArrayList<String>(); 
					String GetRows_SpinnerItems[]="".split(".");
					
					// The value holds "//"-separated items led by the field count per item.
					// Example "3//5//Main//N//7//Side//Y": count 3, items at 1 and 4, labels "
					// Main  " and "  Side  ", ids 5 and 7 in arSpinnerWHFrom, default index 1 from
					// the "Y".
					GetRows_SpinnerItems=GetRows[iCntr1+4].split(SecondaryDelimiter_RegExp);
					iCntr2= Integer.parseInt(GetRows_SpinnerItems[0]);
					int iCntr21=0;
					// GetRows_SpinnerItems[0] holds the number of fields per item
					for(int iCntr22=1;iCntr22<GetRows_SpinnerItems.length;iCntr22+=iCntr2)
						{
							// Only an exact "Y" marks the default; with none, index 0 is selected,
							// and with several the last one wins.
							if(GetRows_SpinnerItems[iCntr22+2].equals("Y")) {iDefaultItem=iCntr21;}

							
							// For WHFrom, arSpinnerWHFrom maps each list position to the item's
							// id, which Update and Issue send instead of the label.
							if(GetRows[iCntr1+2].toUpperCase().equals("WHFrom".toUpperCase())) {
								LastWHFrom=iDefaultItem + "";
								arSpinnerWHFrom[iCntr21]=GetRows_SpinnerItems[iCntr22];
								}
							iCntr21++;
							list.add("  " + GetRows_SpinnerItems[iCntr22+1] + "  ");
						}
					if(GetRows[iCntr1+2].toUpperCase().equals("WHFrom".toUpperCase())) {
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, list);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						MySpinner.setAdapter(dataAdapter);
						MySpinner.setSelection(iDefaultItem);
						llWHFrom.addView(MySpinner);
						
						// The first callback once the spinner exists only clears
						// IgnoreWHFromSpinnerChanges; each later selection posts
						// ShippingTransferUpdate.
						MySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				            @Override
				            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
				            	if(WHFromSpinnerWasCreated){if(IgnoreWHFromSpinnerChanges){IgnoreWHFromSpinnerChanges =false;}else
				            	{ShippingTransferUpdate(view);}}
				            }
				            @Override
				            public void onNothingSelected(AdapterView<?> parent) {
				            	
				            }
				        });
						// Records which object index holds the WHFrom spinner and marks it as
						// built, which arms the selection listener above.
						WHFromSpinnerObjID = AddNewObjectsPtr;
						WHFromSpinnerWasCreated=true;
					}
				}
				// Advances for every record, HIDDEN ones included, so array index and view id
				// minus 9500 stay in step with record order.
				AddNewObjectsPtr++;
			}
		}
		
		
		// Without a source warehouse the barcode area shows a prompt; ShowAllBtns below also keeps
		// the barcode buttons hidden.
		if(strMsg.length()==0)
		{ if(WHFrom==0)
			{ TextView ShippingTransferBarCodeErrorMsg = (TextView) findViewById(R.id.ShippingTransferBarCodeErrorMsg);
			  ShippingTransferBarCodeErrorMsg.setText(getResources().getString(R.string.strWMMustBeSelected)); }
		} else {
			// Error panel: a title, the message (focused), the raw reply and the request sent,
			// each in red. The panel is emptied first so only the latest failure shows.
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			MyErrorTitle.setTextSize(20);
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			// The password value is masked up to the next "&":
			// "UserName=a&UserPassword=x%26y&CMD=…" shows "UserPassword=****&CMD=…". URL encoding
			// turns any "&" inside the password into %26, so the mask ends at the real separator.
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		}

		// Buttons come back even after an error, according to HideIssueBtn and WHFrom as they now
		// stand.
		ShowAllBtns();

		return;
	}

	/**
	 * Sends CMD=ShippingTransferDeleteAll for the current document. On success it shows the WHFrom
	 * rows, sets the title from reply token 2, clears the prompt, zeroes both counters and hides
	 * the issue button.
	 */
	void DoShippingTransferDeleteAll() {
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String strMsg = "";
		int iCntr=0;

		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");
			parameters += "&CMD=";
			parameters += URLEncoder.encode("ShippingTransferDeleteAll","UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			// The document number set by the load selects which transfer is affected; it is 0 if
			// no number arrived.
			parameters += "&ShippingTransferNo=";
			parameters += URLEncoder.encode(String.valueOf(ShippingTransferNo),"UTF-8");

			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		editor.putString("LastCmdSend", "ShippingTransferDeleteAll");

		editor.commit();
		
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		
		if(strMsg.length()==0)
		{
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
				iCntr = Integer.parseInt(GetRows[0]);
				// Any positive count is success; the reply must then have at least three tokens,
				// because token 2 is read as the new title.
				if (iCntr < 1) { strMsg = GetRows[1]; } else {
					Toast.makeText(this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();
	        
			         // After the delete, both WHFrom rows are made visible again.
			         LinearLayout ll = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll.setVisibility(View.VISIBLE);
			          LinearLayout ll2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll2.setVisibility(View.VISIBLE);

			          TextView ShippingTransferTopTitle = (TextView) findViewById(R.id.ShippingTransferTopTitle);ShippingTransferTopTitle.setText(GetRows[2]);
			          TextView ShippingTransferBarCodeErrorMsg = (TextView) findViewById(R.id.ShippingTransferBarCodeErrorMsg);ShippingTransferBarCodeErrorMsg.setText("");
			          TextView ShippingTransferPackagesCntr = (TextView) findViewById(R.id.ShippingTransferPackagesCntr);ShippingTransferPackagesCntr.setText("0");
			          TextView ShippingTransferShipmentsCntr = (TextView) findViewById(R.id.ShippingTransferShipmentsCntr);ShippingTransferShipmentsCntr.setText("0");
			          // The issue button stays hidden until a later refresh or barcode reply
			          // clears HideIssueBtn.
			          HideIssueBtn = true;
				}
			} else { strMsg = "Result From Server is Short"; }
		}
		
		if(strMsg.length()>0)
		{
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		} else {
			// Buttons return only on success; after an error they stay as hidden as the caller
			// left them, with the error panel on screen.
			ShowAllBtns(); } 

		return;
	}


	/**
	 * Sends CMD=ShippingTransferDeleteTrans for the current document. On success the screen
	 * finishes with RESULT_OK and a message under MyResultMsg for its opener; on error the panel
	 * shows the details.
	 */
	void DoShippingTransferDeleteTrans() {
		
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String strMsg = "";
		int iCntr=0;

		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");
			parameters += "&CMD=";
			parameters += URLEncoder.encode("ShippingTransferDeleteTrans","UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			parameters += "&ShippingTransferNo=";
			parameters += URLEncoder.encode(String.valueOf(ShippingTransferNo),"UTF-8");

			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		editor.putString("LastCmdSend", "ShippingTransferDeleteTrans");

		editor.commit();
		
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		
		if(strMsg.length()==0)
		{
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
			iCntr = Integer.parseInt(GetRows[0]);
				// finish only schedules the close, so the code after this branch, ShowAllBtns
				// included, still runs.
				if(iCntr<1) { strMsg=GetRows[1]; } else { Toast.makeText(this, getResources().getString(R.string.strDeleteDoneOK), Toast.LENGTH_SHORT).show(); 
				Intent returnIntent = new Intent();
				returnIntent.putExtra("MyResultMsg",getResources().getString(R.string.strDeleteDoneOK));
				setResult(RESULT_OK,returnIntent);     
				finish();
				}
			} else {
				strMsg = "Result From Server is Short";
			}
		}

		if(strMsg.length()>0)
		{
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		} 

		ShowAllBtns();

		return;
	}
	
	/**
	 * Re-reads totals and state for the document, called after the list screen reports a change.
	 * Reply tokens: 2 spinner visibility, 3 title, 4 an error text (empty on success), 5 packages,
	 * 6 shipments, 7 issue-button flag, so at least eight tokens are read.
	 */
	void DoShippingTransferRefreshTotals() {
		
		HideAllBtns();

		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String strMsg = "";
		int iCntr=0;

		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");
			parameters += "&CMD=";
			parameters += URLEncoder.encode("ShippingTransferRefreshTotals","UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			parameters += "&ShippingTransferNo=";
			parameters += URLEncoder.encode(String.valueOf(ShippingTransferNo),"UTF-8");

			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		editor.putString("LastCmdSend", "ShippingTransferRefreshTotals");

		editor.commit();
		
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		
		if(strMsg.length()==0)
		{
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
			iCntr = Integer.parseInt(GetRows[0]);
				if(iCntr<1) { strMsg=GetRows[1]; } else {
					// A non-empty token 4 is a soft error: the data below is still applied, but
					// the user also gets an error toast and the beep.
					if(GetRows[4].length() !=0) { Toast.makeText(this, getResources().getString(R.string.strError) + ": " + GetRows[4], Toast.LENGTH_SHORT).show();
						{ 
    						// The beep file is read from a folder on external storage named by the
    						// external_dir resource; any failure to load or play it is only
    						// printed.
    						String MyScannerBeepSnd=Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.external_dir) + "/";
						  MediaPlayer mp=new MediaPlayer();
						  try {
							  mp.setDataSource(MyScannerBeepSnd + "/AndroidBLIP.WAV");
							  mp.prepare();
							  mp.start();
						  } catch (Exception e) { e.printStackTrace(); }}
					} else {Toast.makeText(this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();}
					  // Token 2 may toggle the WHFrom rows; any other text leaves them as they
					  // are.
					  if(GetRows[2].equals("HideWHFromSpinner"))
					   		{ LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll_WHFrom.setVisibility(View.INVISIBLE);  
					          LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll_WHFrom2.setVisibility(View.INVISIBLE); }
					   else if(GetRows[2].equals("ShowWHFromSpinner"))
					   		{ LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll_WHFrom.setVisibility(View.VISIBLE);  
					   		  LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll_WHFrom2.setVisibility(View.VISIBLE);	  }
					   TextView ShippingTransferTopTitle = (TextView) findViewById(R.id.ShippingTransferTopTitle);ShippingTransferTopTitle.setText(GetRows[3]);
					   TextView ShippingTransferBarCodeErrorMsg = (TextView) findViewById(R.id.ShippingTransferBarCodeErrorMsg);ShippingTransferBarCodeErrorMsg.setText(GetRows[4]);
					   TextView ShippingTransferPackagesCntr = (TextView) findViewById(R.id.ShippingTransferPackagesCntr);ShippingTransferPackagesCntr.setText(GetRows[5]);
					   TextView ShippingTransferShipmentsCntr = (TextView) findViewById(R.id.ShippingTransferShipmentsCntr);ShippingTransferShipmentsCntr.setText(GetRows[6]);
					   // Only the exact text "HideIssueBtn" hides the issue button; anything else
					   // shows it on the next ShowAllBtns.
					   if(GetRows[7].equals("HideIssueBtn"))
					   		{ HideIssueBtn = true; } else { HideIssueBtn = false; }
				}
			} else {
				strMsg = "Result From Server is Short";
			}
		}

		if(strMsg.length()>0)
		{
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		} 
		

		ShowAllBtns();

		return;
	}

	/**
	 * Sends one barcode change. With "ShippingTransferAddBarCode" it reads and clears the barcode
	 * field, then adds the code, or deletes it when the remove checkbox is ticked. With any other
	 * command it deletes the barcode last added. The reply is read the same way as the refresh
	 * reply.
	 */
	void DoShippingTransferAddBarCode(String MyCommand)
	{
		CheckBox chk = (CheckBox) findViewById(R.id.ShippingTransferDeleteBarCode);
		boolean chk_state = chk.isChecked();
		
		String MyCommand2;
		MyCommand2=MyCommand;
		String MyBarCode="";
		// LastBarCdoe keeps only an added barcode, so one delete-last can follow one add: add
		// "123", then delete-last sends ShippingTransferDeleteBarCode with "123". After a removal
		// or a delete-last it is empty, and another delete-last stops at the empty-barcode toast.
		if(MyCommand.equals("ShippingTransferAddBarCode")) {
		EditText ShippingTransferBarCode = (EditText) findViewById(R.id.ShippingTransferBarCode);
		MyBarCode = ShippingTransferBarCode.getText().toString();
		if(chk_state){ MyCommand2 = "ShippingTransferDeleteBarCode";LastBarCdoe="";} else LastBarCdoe=MyBarCode;
		ShippingTransferBarCode.setText("");
		} else { MyCommand2 = "ShippingTransferDeleteBarCode"; MyBarCode=LastBarCdoe; LastBarCdoe=""; }
		// An empty barcode sends nothing; ShowAllBtns at the end still restores the buttons.
		if(MyBarCode.length()==0){
			Toast.makeText(this, getResources().getString(R.string.strBarCodeCantBeEmpty), Toast.LENGTH_SHORT).show(); 
		} else {
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String strMsg = "";
		int iCntr=0;

		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");
			parameters += "&CMD=";
			parameters += URLEncoder.encode(MyCommand2,"UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			parameters += "&ShippingTransferNo=";
			parameters += URLEncoder.encode(String.valueOf(ShippingTransferNo),"UTF-8");
			// BarCodeNo carries the scanned or typed text, encoded like the other values.
			parameters += "&BarCodeNo=";
			parameters += URLEncoder.encode(MyBarCode,"UTF-8");

			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		// The stored command name is the one actually sent, so a delete-last is logged as
		// ShippingTransferDeleteBarCode.
		editor.putString("LastCmdSend", MyCommand2);

		editor.commit();
		
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		
		if(strMsg.length()==0)
		{
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
			iCntr = Integer.parseInt(GetRows[0]);
				if(iCntr<1) { strMsg=GetRows[1]; } else {
					
					// Same soft-error handling as the refresh: a non-empty token 4 gives an error
					// toast and beep, yet title, counters and flags are still updated and token 4
					// is shown under the barcode field.
					if(GetRows[4].length() !=0) { Toast.makeText(this, getResources().getString(R.string.strError) + ": " + GetRows[4], Toast.LENGTH_SHORT).show(); 
					{ 
						String MyScannerBeepSnd=Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.external_dir) + "/";
					  MediaPlayer mp=new MediaPlayer();
					  try {
						  mp.setDataSource(MyScannerBeepSnd + "/AndroidBLIP.WAV");
						  mp.prepare();
						  mp.start();
					  } catch (Exception e) { e.printStackTrace(); }}
					} else {Toast.makeText(this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();}
					  if(GetRows[2].equals("HideWHFromSpinner"))
					   		{ LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll_WHFrom.setVisibility(View.INVISIBLE);  
					          LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll_WHFrom2.setVisibility(View.INVISIBLE); }
					   else if(GetRows[2].equals("ShowWHFromSpinner"))
					   		{ LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);ll_WHFrom.setVisibility(View.VISIBLE);  
					   		  LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);ll_WHFrom2.setVisibility(View.VISIBLE);	  }
					   TextView ShippingTransferTopTitle = (TextView) findViewById(R.id.ShippingTransferTopTitle);ShippingTransferTopTitle.setText(GetRows[3]);
					   TextView ShippingTransferBarCodeErrorMsg = (TextView) findViewById(R.id.ShippingTransferBarCodeErrorMsg);ShippingTransferBarCodeErrorMsg.setText(GetRows[4]);
					   TextView ShippingTransferPackagesCntr = (TextView) findViewById(R.id.ShippingTransferPackagesCntr);ShippingTransferPackagesCntr.setText(GetRows[5]);
					   TextView ShippingTransferShipmentsCntr = (TextView) findViewById(R.id.ShippingTransferShipmentsCntr);ShippingTransferShipmentsCntr.setText(GetRows[6]);
					   if(GetRows[7].equals("HideIssueBtn"))
					   		{ HideIssueBtn = true; } else { HideIssueBtn = false; } }
				
			} else {
				strMsg = "Result From Server is Short";
			}
		}

		if(strMsg.length()>0)
		{
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		} 
		} 
		
		// Runs on both branches, the empty-barcode case included.
		ShowAllBtns();

		return;
	}

	/**
	 * Sends every EDIT value and the WHFrom spinner's item id with CMD=ShippingTransferUpdate.
	 * Reply token 3 becomes the title and token 4 becomes WHFrom, which decides whether the
	 * barcode buttons appear; token 2 shows or hides the WHFrom rows.
	 */
	void DoShippingTransferUpdate() {
	
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String strMsg = "";
		int iCntr=0;

		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");

			parameters += "&CMD=";
			parameters += URLEncoder.encode("ShippingTransferUpdate","UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			parameters += "&ShippingTransferNo=";
			parameters += URLEncoder.encode(String.valueOf(ShippingTransferNo),"UTF-8");
			
			// Walks the object table built by the load: EDIT entries are found by id 9500 plus
			// index and sent under their record name, while TXT and HIDDEN entries are skipped.
			for(int iCntr11=0;iCntr11<AddNewObjectsPtr;iCntr11++)
			{ 
				if(arObjType[iCntr11].equals("EDIT")) {
					EditText MyView = (EditText)findViewById(iCntr11+9500); 
				  String strFieldValue = MyView.getText().toString();
					// Newlines go back as <BR>, the inverse of the load.
					strFieldValue = strFieldValue.replaceAll("\\n","<BR>");
				  parameters += "&" + arObjName[iCntr11] + "=" ;
				  parameters += URLEncoder.encode(strFieldValue,"UTF-8");
				} else if(arObjType[iCntr11].equals("SPINNER"))
				{
		           if(arObjName[iCntr11].toUpperCase().equals("WHFrom".toUpperCase())) {
		        	    // The selected position indexes arSpinnerWHFrom, so the server gets the
		        	    // item's id rather than its label: position 1 sends "7" in the load
		        	    // example.
		        	    Spinner MySpinner = (Spinner)findViewById(iCntr11+9500);
                    int iDefaultItem	=MySpinner.getSelectedItemPosition();
					String strFieldValue = arSpinnerWHFrom[iDefaultItem]	;
					
				  parameters += "&" + arObjName[iCntr11] + "=" ;
				  parameters += URLEncoder.encode(strFieldValue,"UTF-8");
				  if(!LastWHFrom.toUpperCase().equals(arSpinnerWHFrom[iDefaultItem].toUpperCase()))
				  {
					  LastWHFrom	=arSpinnerWHFrom[iDefaultItem]	;	
					  
				  }
				  }
				}
			}
			
			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		editor.putString("LastCmdSend", "ShippingTransferUpdate");

		editor.commit();
		
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		
		if(strMsg.length()==0)
		{
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
			iCntr = Integer.parseInt(GetRows[0]);
				if(iCntr<1) { strMsg=GetRows[1]; } else {
					Toast.makeText(this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();
					  // A non-numeric token 4 resets WHFrom to 0, which hides the barcode buttons
					  // on the ShowAllBtns below.
					  TextView ShippingTransferTopTitle = (TextView) findViewById(R.id.ShippingTransferTopTitle);ShippingTransferTopTitle.setText(GetRows[3]);
				    {
					    try {
						    WHFrom = Integer.parseInt(GetRows[4]);
					    } catch (NumberFormatException nfe) {
					        WHFrom = 0;
					    }
				    }
					// When the server hides the WHFrom rows the prompt is cleared; when it shows
					// them, the prompt returns only while WHFrom is still 0.
					if(GetRows[2].equals("HideWHFromSpinner"))
					   		{
						    LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);
						        ll_WHFrom.setVisibility(View.INVISIBLE);  
					          LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);
					          	  ll_WHFrom2.setVisibility(View.INVISIBLE); 
					          	  TextView ShippingTransferBarCodeErrorMsg = (TextView) findViewById(R.id.ShippingTransferBarCodeErrorMsg);ShippingTransferBarCodeErrorMsg.setText("");
					   } else if(GetRows[2].equals("ShowWHFromSpinner"))
					   		{
					         LinearLayout ll_WHFrom = (LinearLayout) findViewById(R.id.ShippingTransferWHFromTitlelinearLayout);
					         		ll_WHFrom.setVisibility(View.VISIBLE);  
					          LinearLayout ll_WHFrom2 = (LinearLayout) findViewById(R.id.ShippingTransferWHFromlinearLayout);
					          		ll_WHFrom2.setVisibility(View.VISIBLE);
					          		TextView ShippingTransferBarCodeErrorMsg = (TextView) findViewById(R.id.ShippingTransferBarCodeErrorMsg);
					          		if(WHFrom==0) ShippingTransferBarCodeErrorMsg.setText(getResources().getString(R.string.strWMMustBeSelected));else ShippingTransferBarCodeErrorMsg.setText("");
					          }
				}
			} else {
				strMsg = "Result From Server is Short";
			}
		}

		if(strMsg.length()>0)
		{
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		} 

		ShowAllBtns();

		return;
	}

	/**
	 * Runs each time the menu is about to show; it drops whatever onCreateOptionsMenu inflated and
	 * leaves only the list entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{menu.clear();
	menu.add(0, menu_ShippingTransfer_ItemList, 0, R.string.strShippingTransferList);
	return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates the menu resource; onPrepareOptionsMenu replaces these items before display.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_shipping_transfer, menu);
		return true;
	}
	
	 /**
	  * Selections are refused with a toast while no source warehouse is set. Otherwise only the
	  * list entry opens another screen, and every other id returns false.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    
		if(WHFrom==0){Toast.makeText(this,getResources().getString(R.string.strWHStillnotSelected), Toast.LENGTH_SHORT).show();return false;}
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
		int id = item.getItemId();
		if(id == menu_ShippingTransfer_ItemList)
		{
			DoOpenShowShippingTransferList(this); return true;
		}
	   
	    
	    return false;
		}

	/**
	 * Opens ShippingTransferList under request code 333, whose result onActivityResult handles;
	 * the MyVar argument is not read.
	 */
	public void DoOpenShowShippingTransferList(Shipping_transfer MyVar) {
		Intent MyIntent = new Intent(this, ShippingTransferList.class);
		// Packs document number, source warehouse and "x": document 42 with warehouse 5 gives
		// "42.!!.5.!!.x".
		MyIntent.putExtra(EXTRA_MESSAGE, ShippingTransferNo + ActvtyToActvtyDelimiter + WHFrom + ActvtyToActvtyDelimiter + "x");
		startActivityForResult(MyIntent,333);
		return;
	}
	
	/**
	 * Click handler: after confirmation it hides the buttons and queues
	 * DoShippingTransferDeleteAll on the main thread without a progress dialog; cancelling only
	 * closes the dialog.
	 */
	public void ShippingTransferDeleteAll (final View view) {
		new AlertDialog.Builder(this)
		  .setTitle(R.string.StrAlert)
		  .setMessage(R.string.StrConfirmDelete)
		  .setPositiveButton(R.string.StrConfirm,
		    new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      	
		      	
			    	  dialog.dismiss();
			          HideAllBtns();
				      new Thread() {
				                public void run() {
				                        handler.post(new Runnable() {
				                                public void run() {
				                                        DoShippingTransferDeleteAll();
				                                }
				                        });
				                }
				         }.start();
		      }
		  })
		  .setNegativeButton(R.string.StrCancel,
		    new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      dialog.dismiss();
		      }
		  })
		  .create().show();
		return ;
	}


	
	/**
	 * Same confirmation flow as the delete-all handler, but it queues
	 * DoShippingTransferDeleteTrans, which closes the screen on success.
	 */
	public void ShippingTransferDeleteTrans (final View view) {
		new AlertDialog.Builder(this)
		  .setTitle(R.string.StrAlert)
		  .setMessage(R.string.StrConfirmDelete)
		  .setPositiveButton(R.string.StrConfirm,
		    new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      	
		      	
			    	  dialog.dismiss();
			          HideAllBtns();
				      new Thread() {
				                public void run() {
				                        handler.post(new Runnable() {
				                                public void run() {
				                                        DoShippingTransferDeleteTrans();
				                                }
				                        });
				                }
				         }.start();
		      }
		  })
		  .setNegativeButton(R.string.StrCancel,
		    new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      dialog.dismiss();
		      }
		  })
		  .create().show();
		return ;
	}

	/**
	 * Click handler for adding the typed barcode; the dialog goes into the shared field and the
	 * queued Runnable dismisses it after the request.
	 */
	public void ShippingTransferAddBarCode(View view) {
		HideAllBtns();
        dialog = new ProgressDialog(Shipping_transfer.this);
    	dialog.setMessage(getResources().getString(R.string.strUpdatingData));
    	dialog.show();
		new Thread() {
		    public void run() {
		            handler.post(new Runnable() {
		                    public void run() {
		                      
		                            DoShippingTransferAddBarCode("ShippingTransferAddBarCode"); 
		                    	   dialog.dismiss();
		                    }
		            });
		    }
		}.start();
		
		return;}

	/**
	 * Click handler for undoing the last added barcode; any command other than the add name makes
	 * DoShippingTransferAddBarCode delete LastBarCdoe.
	 */
	public void ShippingTransferDeleteLast(View view) {
		HideAllBtns();
        dialog = new ProgressDialog(Shipping_transfer.this);
    	dialog.setMessage(getResources().getString(R.string.strUpdatingData));
    	dialog.show();
		new Thread() {
		    public void run() {
		            handler.post(new Runnable() {
		                    public void run() {
		                      
		                            DoShippingTransferAddBarCode("ShippingTransferDeleteLast"); 
		                    	   dialog.dismiss();
		                    }
		            });
		    }
		}.start();
		
		return;
	}

	/**
	 * Clears the field and asks an installed ZXing barcode scanner for a one-dimensional code; the
	 * result arrives in onActivityResult under request code 0.
	 */
	public void ShippingTransferScanBarCode(View view) throws IOException {
		EditText ShippingTransferBarCode = (EditText) findViewById(R.id.ShippingTransferBarCode);
		ShippingTransferBarCode.setText("");
		// If no installed app handles this action, startActivityForResult throws
		// ActivityNotFoundException.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "ONE_D_MODE");
		startActivityForResult(intent, 0);
		return;
	}

	/**
	 * Dispatches returning screens. Code 0 is the scanner: its SCAN_RESULT goes into the barcode
	 * field and is added at once. Code 333 is the list screen: its message is toasted before
	 * totals are refreshed. Cancelled results and other codes do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	 if (requestCode == 0) {
		    if (resultCode == RESULT_OK) { 
		      String contents = intent.getStringExtra("SCAN_RESULT");
		      String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
					HideAllBtns();
					EditText ShippingTransferBarCode = (EditText) findViewById(R.id.ShippingTransferBarCode);
					ShippingTransferBarCode.setText(contents);
					// Called directly rather than through handler, so no progress dialog is shown
					// for scanned codes.
					DoShippingTransferAddBarCode("ShippingTransferAddBarCode");
		    }
		  
		  } else if (requestCode == 333) { //ShippingTransferList Result
			    if (resultCode == RESULT_OK) { 
			    	String MessageFromShippingTransferList = intent.getStringExtra("MyResultMsg");
					Toast.makeText(this, MessageFromShippingTransferList, Toast.LENGTH_SHORT).show();
					DoShippingTransferRefreshTotals();
			    }
		  }
	}
	/**
	 * Read in onCreate; when true, a clean issue is followed by the signature screen.
	 */
	boolean SignatureAfterIssueShippingTrans;
	/**
	 * Set by a clean issue; the next press of the issue button, now labelled finish, closes the
	 * screen instead of issuing again.
	 */
	boolean SubmitHasBeenDoneAlready = false;
	/**
	 * Click handler for issuing; once an issue succeeds cleanly, this button only finishes the
	 * activity.
	 */
	public void ShippingTransferIssue(View view) throws IOException {
		if(SubmitHasBeenDoneAlready){
		  finish();
		}
		else {
		HideAllBtns();
		dialog = new ProgressDialog(Shipping_transfer.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		new Thread() {
		    public void run() {
		            handler.post(new Runnable() {
		                    public void run() {
		                            DoShippingTransferIssue(); 
		                    	   dialog.dismiss();
		                    }
		            });
		    }
		}.start();
		}
	}

	/**
	 * Sends CMD=ShippingTransferIssue with all form values. Unlike the other replies, a count
	 * below 2 is an error. A token 1 other than "0" is a warning shown with message token 2, and
	 * the issue is then not treated as done. With "0" the button turns into finish and the
	 * signature screen may open.
	 */
	void DoShippingTransferIssue() {
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.ShippingTransferErrorMsgll);
		ll4.removeAllViews(); 

		SharedPreferences MyPreferences = getSharedPreferences(My_Params_PREFS_NAME,MODE_PRIVATE); 

		String ServerURL = MyPreferences.getString("ServerURL",""); 	
		String UserName = MyPreferences.getString("UserName",""); 	
		String UserPassword = MyPreferences.getString("UserPassword","");

		String strMsg = "";
		int iCntr=0;

		String ConnTimeout = MyPreferences.getString("ConnectTimeout","10");
		int connectTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);
		ConnTimeout = MyPreferences.getString("ConnectTimeout","30");
		int readTimeout = (int)(Float.parseFloat(ConnTimeout) * 1000);

		String parameters = "";
		String strResult = "";
		float ConnectionExecTime;
		URL url;
		long CmdStartTime = System.currentTimeMillis(); 
		
		try {
			String EN_Debug = MyPreferences.getString("En_Debug","");
			if(EN_Debug.equals("y")){url = new URL(ServerURL + "/" + "IPhoneWebServiceDBG.asp");}
			else{url = new URL(ServerURL + "/" + "IPhoneWebService.asp");}

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			parameters ="UserName=";
			parameters += URLEncoder.encode(UserName,"UTF-8");
			parameters += "&UserPassword=";
			parameters += URLEncoder.encode(UserPassword,"UTF-8");
			parameters += "&ShippingTransferNo=";
			parameters += URLEncoder.encode(String.valueOf(ShippingTransferNo),"UTF-8");
			parameters += "&CMD=";
			parameters += URLEncoder.encode("ShippingTransferIssue","UTF-8");
			parameters += "&UniqDeviceID=";
			parameters += URLEncoder.encode(MyPreferences.getString("UniqDeviceID",""),"UTF-8");
			
			// Same form collection as DoShippingTransferUpdate: EDIT text with newlines as <BR>,
			// and the WHFrom spinner's item id.
			for(int iCntr11=0;iCntr11<AddNewObjectsPtr;iCntr11++)
			{ 
				if(arObjType[iCntr11].equals("EDIT")) {
					EditText MyView = (EditText)findViewById(iCntr11+9500); 
				  String strFieldValue = MyView.getText().toString();
					strFieldValue = strFieldValue.replaceAll("\\n","<BR>");
				  parameters += "&" + arObjName[iCntr11] + "=" ;
				  parameters += URLEncoder.encode(strFieldValue,"UTF-8");
				} else if(arObjType[iCntr11].equals("SPINNER"))
				{
		           if(arObjName[iCntr11].toUpperCase().equals("WHFrom".toUpperCase())) {
		        	   Spinner MySpinner = (Spinner)findViewById(iCntr11+9500);
                   int iDefaultItem	=MySpinner.getSelectedItemPosition();
					String strFieldValue = arSpinnerWHFrom[iDefaultItem]	;
				  parameters += "&" + arObjName[iCntr11] + "=" ;
				  parameters += URLEncoder.encode(strFieldValue,"UTF-8");
				  }
				}
			}
			
			parameters += "&LastCmdSend=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdSend",""),"UTF-8");

			parameters += "&LastCmdConnExecTime=" ;
			parameters += URLEncoder.encode(MyPreferences.getString("LastCmdConnExecTime",""),"UTF-8");
			
			conn.setConnectTimeout(connectTimeout); 
			conn.setReadTimeout(readTimeout); 
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setFixedLengthStreamingMode(parameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(parameters);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());

			while(inStream.hasNextLine())
				strResult += (inStream.nextLine());
		} catch (MalformedURLException e) {
			strMsg="Err1:" + e.toString();
		}
		catch (IOException e) {
			strMsg="Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = MyPreferences.edit();

		ConnectionExecTime = System.currentTimeMillis() - CmdStartTime;

		editor.putString("LastCmdConnExecTime", Float.toString(ConnectionExecTime));
		editor.putString("LastCmdSend", "ShippingTransferIssue");

		editor.commit();
		
		String GetRows[]="".split(".");
		String GetRowFields[] = "".split(".");
		String strMsgToast="";
		if(strMsg.length()==0)
		{
			GetRows=strResult.split(IPhoneDelimiter_RegExp);
			if(GetRows.length>1) {
			iCntr = Integer.parseInt(GetRows[0]);
				if(iCntr<2) { strMsg=GetRows[1]; } else {
					if(iCntr>=2) {
					   // Example: tokens "2", "0", "Issued<BR>OK" toast "Issued" and "OK" on two
					   // lines and count as a clean issue; a token 1 of "Stock low" is appended on
					   // its own line and blocks the finish state.
					   if(!GetRows[1].equals("0")) { strMsgToast=GetRows[1];
					   Toast.makeText(this, GetRows[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + strMsgToast, Toast.LENGTH_LONG).show();}
					   else Toast.makeText(this, GetRows[2].replace("<BR>", "\n").replace("<br>", "\n"), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				strMsg = "Result From Server is Short";
			}
		}

		if(strMsg.length()>0)
		{
			// Both <BR> and <br> become line breaks in the error text; the raw reply below is
			// shown unchanged.
			strMsg = strMsg.replace("<BR>", "\n");
			strMsg = strMsg.replace("<br>", "\n");
			EditText MyResultEditText;
			ll4.removeAllViews(); 
			TextView MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strError));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			MyErrorTitle.setTextSize(20);
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strMsg);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			MyResultEditText.requestFocus();
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strRcvdData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			MyErrorTitle.setTextSize(20);
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(strResult);
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

			MyErrorTitle = new TextView(this);
			MyErrorTitle.setText(getResources().getString(R.string.strSndData));
			MyErrorTitle.setTextColor(Color.parseColor("#ffffff"));
			MyErrorTitle.setBackgroundColor(Color.parseColor("#ff0000"));
			MyErrorTitle.setTextSize(20);
			ll4.addView(MyErrorTitle);

			MyResultEditText = new EditText(this);
			MyResultEditText.setText(parameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			MyResultEditText.setTextColor(Color.parseColor("#ff0000"));
			MyResultEditText.setBackgroundColor(Color.parseColor("#ffffff"));
			ll4.addView(MyResultEditText);

		}  
		else
		{
			// Only a clean issue switches the screen into finish mode; a warning calls ShowAllBtns
			// instead, and the error path leaves the buttons hidden.
			if(strMsgToast.length()==0) { 
				SubmitHasBeenDoneAlready=true;
				Button ShippingTransferButtonIssue = (Button) findViewById(R.id.ShippingTransferButtonIssue); 
				ShippingTransferButtonIssue.setText(getResources().getString(R.string.strFinish));
				ShippingTransferButtonIssue.setVisibility(View.VISIBLE);
				
				if(SignatureAfterIssueShippingTrans){
					Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
					Intent MyIntent = new Intent(this, CapureSignature.class);
					// The signature screen receives seven ".!!."-joined fields: "54", "0", WHTo,
					// ShippingTransferNo, AccountKey, an empty field and "x", under request code
					// 777.
					MyIntent.putExtra(EXTRA_MESSAGE, "54" + ActvtyToActvtyDelimiter + "0" + ActvtyToActvtyDelimiter + WHTo + ActvtyToActvtyDelimiter + ShippingTransferNo + ActvtyToActvtyDelimiter + AccountKey + ActvtyToActvtyDelimiter + ActvtyToActvtyDelimiter + "x"); 
					startActivityForResult(MyIntent,777);
				}
			}
			else ShowAllBtns(); }

		return;
	}
	/**
	 * Shared entry for updates, used by field focus loss, the Enter key and spinner changes; the
	 * View argument is ignored, and each call replaces the dialog field with a new progress
	 * dialog.
	 */
	public void ShippingTransferUpdate(View view) {
		HideAllBtns();
        dialog = new ProgressDialog(Shipping_transfer.this);
    	dialog.setMessage(getResources().getString(R.string.strUpdatingData));
    	dialog.show();
		new Thread() {
		    public void run() {
		            handler.post(new Runnable() {
		                    public void run() {
		                      
		                            DoShippingTransferUpdate(); 
		                    	   dialog.dismiss();
		                    }
		            });
		    }
		}.start();
		
		return;}

	/**
	 * Shows the delete-document button, the issue button unless HideIssueBtn is set, and the four
	 * barcode buttons only while WHFrom is non-zero. It does not hide the issue button, so it
	 * relies on HideAllBtns having run first.
	 */
	void ShowAllBtns() {
		if(!HideIssueBtn)
		((Button) findViewById(R.id.ShippingTransferButtonIssue)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.ShippingTransferButtonDeleteTrans)).setVisibility(View.VISIBLE);
		
		if(WHFrom!=0) {
			((Button) findViewById(R.id.ShippingTransferButtonScanBarCode)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ShippingTransferButtonAddBarCode)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ShippingTransferButtonDeleteAll)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ShippingTransferButtonDeleteLast)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.ShippingTransferButtonScanBarCode)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.ShippingTransferButtonAddBarCode)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.ShippingTransferButtonDeleteAll)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.ShippingTransferButtonDeleteLast)).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Hides all six action buttons; called before requests so ShowAllBtns can bring back the right
	 * subset.
	 */
	void HideAllBtns() {
		((Button) findViewById(R.id.ShippingTransferButtonIssue)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.ShippingTransferButtonDeleteAll)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.ShippingTransferButtonDeleteLast)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.ShippingTransferButtonDeleteTrans)).setVisibility(View.INVISIBLE); 
		((Button) findViewById(R.id.ShippingTransferButtonScanBarCode)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.ShippingTransferButtonAddBarCode)).setVisibility(View.INVISIBLE);
	}
}
