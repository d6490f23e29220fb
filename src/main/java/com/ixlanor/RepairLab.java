/*
 * Drives a repair lab screen. It asks the web service for one record, builds header text, edit
 * boxes, a status spinner, a warehouse spinner and item tables from the delimited reply, then
 * posts edits, status changes, sales-document creation and the issue command back to the same
 * endpoint. Each reply row, and each item row added later, takes one entry in the parallel arObj
 * arrays, and that index plus 9500 is the id of any view built for it. Child activities for
 * adding, editing and signing return through onActivityResult, which appends or removes table rows
 * under the same scheme. Each network call runs on the UI thread through the handler after a
 * progress dialog is shown.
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Holds per-record state filled from the load reply: hidden values, iron status option tables and
 * the created-view registry. Every later request and button-visibility check reads this state, so
 * the record must be loaded before they run.
 */
public class RepairLab extends Activity {
	 
	/**
	 * Intent extra key used both for the comma-separated ids this activity receives in onCreate
	 * and for the delimited strings it sends to child activities.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	/**
	 * Passed to every getSharedPreferences call here, so the feature switches, the connection
	 * timing and the treat times all read and write one preferences store.
	 */
	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Set from the first comma-separated value of the opener's message. It is 0 when that value is
	 * not a number, and then onCreate loads nothing.
	 */
	public int ServiceLabRecordID;
	/**
	 * WareHouse and BarCodeServiceLabAssignRecordID are the second and third opener values, each 0
	 * when not numeric, and both are sent back with the load request.
	 */
	public int WareHouse;
	public int BarCodeServiceLabAssignRecordID;
	/**
	 * FirstSLBarCodeNo and FirstSLItemKey hold the first BarCodeNo and ItemKeyIn cell values seen
	 * in SLItemsData rows; both are reset to empty on each load.
	 */
	public String FirstSLBarCodeNo;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Progress dialog shared by the background actions; each posted runnable dismisses whatever
	 * dialog this field holds when its work returns.
	 */
	ProgressDialog dialog;
	/**
	 * Measured in onCreate and sent to the server with the load request.
	 */
	int ScreenWidth,ScreenHeight;
	/**
	 * Parsed from the HIDDEN RepairLabNo row, falling back to 0 when not numeric, and passed to
	 * the signature, camera and form activities.
	 */
	public int RepairLabNo;
	/**
	 * Starts each load as the string "0" until a HIDDEN row sets it; it is sent with every update,
	 * issue and sales-document request and passed to every child activity.
	 */
	public String RepairLabRecordID;
	public String DefaultRepairLabWH;
	public String FirstSLItemKey;
	public int XeroxContractItemsRecordID;
	/**
	 * Filled from a HIDDEN row and passed to the signature, camera and form screens, including the
	 * signature for a new sales document.
	 */
	public String AccountKey;
	/**
	 * These three values and SpacialItemKeyList come from HIDDEN rows and are passed unchanged to
	 * the item-picking activities as the leading fields of their message.
	 */
	public String CollectionItemBGAItemsRecordID;
	public String AjentSearchOnlyInCollection;
	public String ServiceSearchOnlyInCollectionDefault;
	public String SpacialItemKeyList;
	/**
	 * A non-empty BGAToBCDocRecordID means a sales document already exists for this record. The
	 * load step then turns one document button into a link, and the menu and the create buttons
	 * refuse further work.
	 */
	public String BGAToBCDocRecordID;
	public String BGAToBCRBDocType;
	public String BGAToBCRBGADocLink;
	/**
	 * Both default to true on each load and become false unless the server sends "y" in any case.
	 * ShowAllBtns shows the invoice and delivery-note buttons only when these and the matching
	 * preference agree.
	 */
	public boolean EnCreateBGADeliveryNote;
	public boolean EnCreateBGAInvoice;
	/**
	 * True until the iron status spinner's listener receives its first event, which it then
	 * ignores; only onCreate sets it back to true.
	 */
	boolean IgnoreIronStatusSpinnerChanges;
	/**
	 * arObj index of the iron status spinner, whose view id is this value plus 9500. It stays 0
	 * until such a spinner is built.
	 */
	int IronStatusSpinnerObjID=0;
	/**
	 * Set once the iron status spinner exists; until then its listener does nothing.
	 */
	boolean IronStatusSpinnerWasCreated;
	/**
	 * Regex for the literal text ".!!.", the main separator of server replies and child results.
	 * Each character is bracketed so the dots and bangs match themselves.
	 */
	String IPhoneDelimiter_RegExp="[.][!][!][.]";
	/**
	 * Regex for the literal "//" that separates values inside one reply field, such as spinner
	 * options or table cells.
	 */
	String SecondaryDelimiter_RegExp="[/][/]";
	/**
	 * Plain-text form of the main separator, used when joining fields for child activities.
	 */
	String ActvtyToActvtyDelimiter=".!!.";
	/**
	 * Set during load to the default option position as text. After a status change is sent, it
	 * holds that option's record id instead.
	 */
	String LastServiceLabIronStatus;
	/**
	 * Position the iron status spinner had when it was last loaded or last sent. An update
	 * compares the current selection against it.
	 */
	int LastServiceLabIronSpinnerPos;
	
	// Views created from server data get the id 9500 + their index in these arrays
	String[] arObjName=new String[1000];
	/**
	 * Entry type from field 0 of a reply row, such as TXT, HIDDEN, EDIT, SPINNER or TABLEROW.
	 * Requests read back only the EDIT entries and the iron status SPINNER entry.
	 */
	String[] arObjType=new String[1000];
	/**
	 * Record id taken from field 12, or the id returned by a child activity. Deletion and
	 * replacement results match rows against it.
	 */
	String[] arObjRecordID=new String[1000];
	/**
	 * Iron status options by spinner position: record id, start-treat and end-treat flags, an item
	 * key to add or "0", and can-issue, can-open and can-change-up flags that default to "y". At
	 * most 100 options are kept.
	 */
	String[] arSpinnerIronStat=new String[100];
	/**
	 * Warehouse option record ids by spinner position; the filling loop stops at 101 options.
	 */
	String[] arSpinnerWareHouse=new String[101];
	String[] arSpinnerIronStarTreat=new String[100];
	String[] arSpinnerIronEndTreat=new String[100];
	String[] arSpinnerIronCanIssueRepairLab=new String[100];
	String[] arSpinnerIronAtoAddBGAItemsRecordID=new String[100];
	String[] arSpinnerIronStatCanOpenRepair=new String[100];
	String[] arSpinnerIronStatCanchangeUp=new String[100];
	
	/**
	 * Number of used entries in the arObj arrays. It is reset to 0 on each load and advanced by
	 * every reply row and every row a child activity adds.
	 */
	int AddNewObjectsPtr;
    
    /**
     * Options menu ids, consecutive from Menu.FIRST; onOptionsItemSelected switches on them.
     */
    private static final int menu_RL_EditItem = Menu.FIRST;
    private static final int menu_RL_AddItemWBC = Menu.FIRST+1;
    private static final int menu_RL_AddItemWOBC = Menu.FIRST+2;
    private static final int menu_RL_AddNonStockItem = Menu.FIRST+3;
    private static final int menu_RL_OrderMissingItem = Menu.FIRST+4;
    private static final int menu_RL_AddMissingItems = Menu.FIRST+5;
    private static final int menu_RL_AddItemsFromOrder = Menu.FIRST+6;
    
    /**
     * Feature switches read from preferences in onCreate. Each is true only when its setting is
     * exactly "y", and a missing setting counts as "y".
     */
    boolean En_RL_EditItem,En_RL_AddItemWBC,En_RL_AddItemWOBC,En_RL_AddNonStockItem,En_RL_OrderMissingItem,En_RL_AddMissingItems,En_RL_AddItemsFromOrder,ShowFormsBtnInRepairLab,SignatureAfterIssueRepair;
    boolean ShowCreateDNoteInRepairLab, ShowCreateInvInRepairLab;
    /**
     * Raw message from the opener, kept after its values are parsed.
     */
    public String strParamFromOpener;
    /**
     * These two tables receive reply rows tagged LLRNID and LLRPID. Child results append new rows
     * to the first, and deletions remove rows from both.
     */
    TableLayout RLNewItemsTableLayout;
    TableLayout RLPrevItemsTableLayout;
    /**
     * Set after a successful issue. From then on the issue button finishes the activity and the
     * menu refuses item changes.
     */
    boolean SubmitRepairLabHasBeenDoneAlready;
	/**
	 * Reads the preferences and the opener's ids. When a record id is present, it schedules the
	 * load on the UI thread behind a progress dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_lab);
		
		// Relaxing the thread policy to permit all lets the HTTP calls that the posted runnables
		// make on the main thread go ahead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        {
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         StrictMode.setThreadPolicy(policy); 
        }
		
		Display display = getWindowManager().getDefaultDisplay(); 
		// Display.getSize exists from API 13; older devices fall back to the deprecated width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{ 
		    Point size = new Point(); 
		    display.getSize(size); 
		    ScreenWidth = size.x; 
		    ScreenHeight = size.y; 
		} 
		else 
		{     
		    ScreenWidth = display.getWidth();  // deprecated 
		    ScreenHeight = display.getHeight();  // deprecated 
		}
		
		// Reset the iron status tracking before any load can run.
		IronStatusSpinnerWasCreated=false;
		IgnoreIronStatusSpinnerChanges=true;
		LastServiceLabIronStatus="";
		LastServiceLabIronSpinnerPos=0;
		
		// Kept as a field because onActivityResult appends rows to this table later.
		RLNewItemsTableLayout=(TableLayout)findViewById(R.id.RLNewItemsTableLayout);
		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		
		// A preference counts as enabled only when it is exactly "y". For example "Y" or "yes"
		// disables the menu entry or button.
		En_RL_EditItem=settings.getString("En_RL_EditItem", "y").equals("y");
		En_RL_AddItemWBC=settings.getString("En_RL_AddItemWBC", "y").equals("y");
		En_RL_AddItemWOBC=settings.getString("En_RL_AddItemWOBC", "y").equals("y");
		En_RL_AddNonStockItem=settings.getString("En_RL_AddNonStockItem", "y").equals("y");
		En_RL_OrderMissingItem=settings.getString("En_RL_OrderMissingItem", "y").equals("y");
		En_RL_AddMissingItems=settings.getString("En_RL_AddMissingItems", "y").equals("y");
		En_RL_AddItemsFromOrder=settings.getString("En_RL_AddItemsFromOrder", "y").equals("y");
		ShowFormsBtnInRepairLab=settings.getString("ShowFormsBtnInRepairLab", "y").equals("y");
		SignatureAfterIssueRepair=settings.getString("SignatureAfterIssueRepair", "y").equals("y");
		ShowCreateDNoteInRepairLab=settings.getString("ShowCreateDNoteInRepairLab", "y").equals("y");
		ShowCreateInvInRepairLab=settings.getString("ShowCreateInvInRepairLab", "y").equals("y");
		
    	Intent intent = getIntent();
    	strParamFromOpener=(intent.getStringExtra(EXTRA_MESSAGE));
    	// Expects at least three comma-separated values. For example "42,3,7" gives
    	// ServiceLabRecordID 42, WareHouse 3 and BarCodeServiceLabAssignRecordID 7.
    	String [] arExtraValues = strParamFromOpener.split(",");

		// A non-numeric value, such as the empty middle value of "42,,7", makes that id 0 instead
		// of failing.
		try 
	    {
	    	ServiceLabRecordID= Integer.parseInt(arExtraValues[0]);
	    } 
		catch(NumberFormatException nfe) 
		{
			ServiceLabRecordID=0;
		}
		
		try 
	    {
			WareHouse= Integer.parseInt(arExtraValues[1]);
	    } 
		catch(NumberFormatException nfe) 
		{
			WareHouse=0;
		}
	    
		try 
	    {
			BarCodeServiceLabAssignRecordID= Integer.parseInt(arExtraValues[2]);
	    } 
		catch(NumberFormatException nfe) 
		{
			BarCodeServiceLabAssignRecordID=0;
		}
		
		SubmitRepairLabHasBeenDoneAlready=false;
		
		// With no record id nothing is loaded, so the screen stays empty and the iron status
		// spinner is never built.
		if (ServiceLabRecordID!=0)
		{
		dialog = new ProgressDialog(RepairLab.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();			
		
		// The thread only posts back to the handler. DoLoadNewRepairLab therefore runs on the UI
		// thread once onCreate has returned, which lets the dialog appear first, and the dialog is
		// dismissed after the load returns.
		new Thread() 
		{
			public void run() 
			{
				handler.post(new Runnable() 
				{
					public void run() 
					{
						DoLoadNewRepairLab(); 
						dialog.dismiss();   
					}
				});
			}
		}.start();
		
		}
		
		// Pan the window instead of resizing it when the soft keyboard opens over the edit boxes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
	}
	
	/**
	 * Posts LoadNewRL with the screen size and the opener ids, then rebuilds the screen from the
	 * reply. The header and the three item tables are cleared and refilled, hidden values are
	 * copied into fields, and button visibility is reset. On failure the header instead shows the
	 * error, the raw reply and the request with the password masked.
	 */
	void DoLoadNewRepairLab() 
	    {
	    	LinearLayout obj;
	    	TextView Tvobj;
	    	EditText EdObj;
	    	obj=(LinearLayout)RepairLab.this.findViewById(R.id.RLHeaderDatalinearLayout);
	    	LinearLayout RLbotton2=(LinearLayout)RepairLab.this.findViewById(R.id.RLBotton2linearLayout);
	    	LinearLayout RLIronStatus=(LinearLayout)RepairLab.this.findViewById(R.id.RLIronStatuslinearLayout);
	    	
	    	obj.removeAllViews();
	    	
	    	TableLayout SLItemsTableLayout=(TableLayout)findViewById(R.id.RLSLItemsTableLayout);
	    	SLItemsTableLayout.removeAllViews();
	    	SLItemsTableLayout.setStretchAllColumns(true);
	    	
	    	RLPrevItemsTableLayout=(TableLayout)findViewById(R.id.RLPrevItemsTableLayout);
	    	RLPrevItemsTableLayout.removeAllViews();
	    	RLPrevItemsTableLayout.setStretchAllColumns(true);
	    	
	    	RLNewItemsTableLayout.removeAllViews();
	    	RLNewItemsTableLayout.setStretchAllColumns(true);
	    	
	    	// Server address, credentials and device id all come from the shared preferences
	    	// store; empty defaults make a bad URL that is reported as Err1.
	    	SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);    		
	    	String ServerURL = settings.getString("ServerURL", "");
	    	String UserName = settings.getString("UserName","");
	    	String UserPassword = settings.getString("UserPassword","");
	    	// The settings hold seconds as text, so "2.5" becomes 2500 ms. Both timeouts read the
	    	// ConnectTimeout setting, so the 10 s and 30 s defaults apply only while it is unset.
	    	int ConnectTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000);
	    	int ReadTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000);
	    	String ErrorMsg="";
	    	String RecievedData="";
	    	String DataToSend="";
	    	long starttime,endtime;
	    	// Timed so that the next request can report how long this one took.
	    	starttime = System.currentTimeMillis();      

	    	URL url;
	    	// MalformedURLException is a subclass of IOException, so it must be caught first. Err1
	    	// marks a bad server URL, and Err2 any failure to connect, write or read.
	    	try 
	    	{
	            // Every command in this class goes to the same endpoint, and the CMD form field
	            // tells them apart.
	            url = new URL(ServerURL+"/IPhoneWebService.asp");
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            
	            // Each value is URL-encoded so that characters such as & or = in a password cannot
	            // split the form body.
	            DataToSend="UserName=" + URLEncoder.encode(UserName, "UTF-8") 
	            + "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8")
	            + "&CMD=" + URLEncoder.encode("LoadNewRL", "UTF-8")
	            + "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID",""), "UTF-8")
	            + "&ScreenWidth=" + URLEncoder.encode(String.valueOf(ScreenWidth), "UTF-8")
	            + "&ScreenHeight=" + URLEncoder.encode(String.valueOf(ScreenHeight), "UTF-8")
	            + "&ServiceLabRecordID=" + URLEncoder.encode(String.valueOf(ServiceLabRecordID), "UTF-8")
	            + "&WareHouse=" + URLEncoder.encode(String.valueOf(WareHouse), "UTF-8")
	            + "&BarCodeServiceLabAssignRecordID=" + URLEncoder.encode(String.valueOf(BarCodeServiceLabAssignRecordID), "UTF-8");
	            
	            // Each request reports the previous command and its duration, read from
	            // preferences before they are overwritten below.
	            DataToSend=DataToSend + "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
	            DataToSend=DataToSend + "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
	                 
	            conn.setConnectTimeout(ConnectTimeOut);
	            conn.setReadTimeout(ReadTimeOut);
	            conn.setDoOutput(true);
	      
	            // POST with a form body, following redirects on the same protocol.
	            conn.setRequestMethod("POST");
	            conn.setInstanceFollowRedirects(true);
	            // Create the form content
	            
	      
	            conn.setFixedLengthStreamingMode(DataToSend.getBytes().length);

	            conn.setRequestProperty("Content-Type",
	                    "application/x-www-form-urlencoded");
	            PrintWriter out = new PrintWriter(conn.getOutputStream());
	            out.print(DataToSend);
	            out.flush();
	            out.close();
	            
	            // Lines are joined with no separator. A reply "a" newline "b" is read as "ab", so
	            // fields cannot depend on line breaks.
	            Scanner inStream = new Scanner(conn.getInputStream());

	            //read the whole response
	            while(inStream.hasNextLine())
	                RecievedData+=(inStream.nextLine());
	            
	    	}
	    	// catch some error
	        catch(MalformedURLException ex) 
	        { 
	        	// URL is invalid
	        	ErrorMsg= "Err1:" + ex.toString();
	        } 
	        catch(IOException ioe) 
	        {  
	        	// can not read from server
	        	ErrorMsg= "Err2:" + ioe.toString();
	        } 
	       
		 endtime = System.currentTimeMillis();
		 
		 SharedPreferences.Editor connprefs = settings.edit();
		 // Stored as float text in milliseconds; for example 1234 ms is stored as "1234.0".
		 connprefs.putString("LastCmdConnExecTime", Float.toString(endtime-starttime));
		 connprefs.putString("LastCmdSend", "LoadNewRL");
		 connprefs.commit();
	        
		 // Splitting an empty string yields a one-element array holding "". It serves as a
		 // placeholder until the reply is split.
		 String [] arPrefs = "".split(".");
		 String [] arRcvdData= "".split(".");
		 int NoOfFieldsInRow = 0;
		 if (ErrorMsg.length() == 0) 	
		 {
			 // Field 0 is the number of fields per row, and a value below 1 means field 1 holds
			 // the server's error text. A reply with no separator yields one element and is
			 // reported as short.
			 arRcvdData=RecievedData.split(IPhoneDelimiter_RegExp);
			 if (arRcvdData.length>1)
			 {
				 NoOfFieldsInRow = Integer.parseInt(arRcvdData[0]);
				 if (NoOfFieldsInRow <1)
				 {
					 ErrorMsg=arRcvdData[1];
				 }

			 }
			 else
			 {
				 ErrorMsg="Result From Server is Short";
			 }
		 }	
		 
		if (ErrorMsg.length() == 0) 	
		 { 
			 // Reset every value a HIDDEN row may set, so a reload keeps nothing from an earlier
			 // reply. The two create flags start enabled.
			 FirstSLBarCodeNo="";
			 AccountKey="";
			 FirstSLItemKey="";
			 DefaultRepairLabWH="";
			 RepairLabNo=0;
			 RepairLabRecordID="0";
			 CollectionItemBGAItemsRecordID="";
			 AjentSearchOnlyInCollection="";
			 ServiceSearchOnlyInCollectionDefault="";
			 SpacialItemKeyList="";
			 BGAToBCDocRecordID="";
			 BGAToBCRBDocType="";
			 BGAToBCRBGADocLink="";
			 EnCreateBGADeliveryNote=true;
			 EnCreateBGAInvoice=true;
			 
			 // Restart the registry, so new views again take ids from 9500 upward.
			 AddNewObjectsPtr=0;
			 if (IronStatusSpinnerWasCreated)
			 {
			  for (int i=0;i<AddNewObjectsPtr;i++)
			  {
				 if (arObjType[i].equals("SPINNER")) 
				  {
					 if (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase())) 
					  {
						 RLIronStatus.removeView(((Spinner) RepairLab.this.findViewById(i+9500) ));
						 IronStatusSpinnerWasCreated=false;
						 i=AddNewObjectsPtr;
					  }
				  }
			  }
			 }
			 
			  // Rows start at index 1 and sit NoOfFieldsInRow apart. A row is read only while its
			  // field 12 exists, up to 1000 entries. With 13 fields per row and a 40-element
			  // reply, rows start at 1, 14 and 27, and 40 stops because 52 is not below 40.
			  for (int i=1;(i+12<arRcvdData.length) && (AddNewObjectsPtr<arObjType.length);i=i+NoOfFieldsInRow)
			  {
				  // Fields used in a row: 0 type, 1 edit parameters, 2 name, 3 label or hint, 4
				  // value, 5 alignment, 6 BOLD, 7 text size, 8 text colour, 9 background colour,
				  // 11 target layout, 12 record id.
				  arObjType[AddNewObjectsPtr] =arRcvdData[i+0];
				  arObjName[AddNewObjectsPtr] =arRcvdData[i+2];
				  arObjRecordID[AddNewObjectsPtr] =arRcvdData[i+12];
				  if (arRcvdData[i+0].toUpperCase().equals("TXT"))
				  {
					  Tvobj=new TextView(RepairLab.this);
					  Tvobj.setId(AddNewObjectsPtr+9500);
					  // Field 3 is a label joined to the value by one space, so "Model" and "X1"
					  // show "Model X1". An empty label shows the value alone.
					  String TxtToShow = arRcvdData[i+3];
					  if (TxtToShow.length()>0) TxtToShow=TxtToShow + " ";
					  Tvobj.setText(TxtToShow + arRcvdData[i+4]);
					  // Colours are hex digits without the #, so "ff0000" gives red. They must be
					  // 6 or 8 hex digits because parseColor rejects other text, and an empty
					  // field keeps the default colour.
					  if (arRcvdData[i+9].length()>0)   {Tvobj.setBackgroundColor(Color.parseColor("#"+arRcvdData[i+9]));}
					  if (arRcvdData[i+8].length()>0)   {Tvobj.setTextColor(Color.parseColor("#"+arRcvdData[i+8]));}
					  // Only the word BOLD, in any case, sets a bold face.
					  if (arRcvdData[i+6].toUpperCase().equals("BOLD"))   {Tvobj.setTypeface(null,Typeface.BOLD);}
					  // Any other value keeps the default gravity.
					  if (arRcvdData[i+5].toUpperCase().equals("LEFT"))   {Tvobj.setGravity(Gravity.LEFT);}
					  else if (arRcvdData[i+5].toUpperCase().equals("RIGHT"))   {Tvobj.setGravity(Gravity.RIGHT);}
					  // A missing or non-numeric size keeps the default text size.
					  try {Tvobj.setTextSize(Integer.parseInt(arRcvdData[i+7]));} catch (NumberFormatException nfe) {}
					  // Only LLHD places the text in the header. For LLSID or any other target,
					  // the view is created but not attached.
					  if (arRcvdData[i+11].toUpperCase().equals("LLHD"))    {obj.addView(Tvobj);}
					  else if (arRcvdData[i+11].toUpperCase().equals("LLSID"))    {}
				  }
				  else if (arRcvdData[i+0].toUpperCase().equals("HIDDEN"))
				  {

					  // Hidden rows build no view. The name in field 2 is matched
					  // case-insensitively and field 4 is copied into the matching member; unknown
					  // names are ignored, but the row still takes a registry slot.
					  String FieldName = arRcvdData[i+2].toUpperCase();
					  
	    			  if (FieldName.equals("AccountKey".toUpperCase())) 
	    			  {
	    				  AccountKey = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("RepairLabNo".toUpperCase())) 
	    			  {
	    				  // Non-numeric text gives 0 instead of failing the whole load.
	    				  try {RepairLabNo = Integer.parseInt(arRcvdData[i+4]);}
	    				  catch (NumberFormatException nfe) {RepairLabNo=0;}
	    			  }
	    			  else if (FieldName.equals("RepairLabRecordID".toUpperCase())) 
	    			  {
	    				  RepairLabRecordID = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("CollectionItemBGAItemsRecordID".toUpperCase())) 
	    			  {
	    				  CollectionItemBGAItemsRecordID = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("XeroxContractItemsRecordID".toUpperCase())) 
	    			  {
	    				  try {XeroxContractItemsRecordID = Integer.parseInt(arRcvdData[i+4]);}
	    				  catch (NumberFormatException nfe) {XeroxContractItemsRecordID=0;}
	    			  }
	    			  else if (FieldName.equals("AjentSearchOnlyInCollection".toUpperCase())) 
	    			  {
	    				  AjentSearchOnlyInCollection = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("ServiceSearchOnlyInCollectionDefault".toUpperCase())) 
	    			  {
	    				  ServiceSearchOnlyInCollectionDefault = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("SpacialItemKeyList".toUpperCase())) 
	    			  {
	    				  SpacialItemKeyList = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("BGAToBCDocRecordID".toUpperCase())) 
	    			  {
	    				  BGAToBCDocRecordID = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("BGAToBCRBDocType".toUpperCase())) 
	    			  {
	    				  BGAToBCRBDocType = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("BGAToBCRBGADocLink".toUpperCase())) 
	    			  {
	    				  BGAToBCRBGADocLink = arRcvdData[i+4];
	    			  }
	    			  else if (FieldName.equals("EnCreateBGADeliveryNote".toUpperCase())) 
	    			  {
	    				  // True when field 4 is "y" or "Y". Anything else, including empty,
	    				  // disables creating that document.
	    				  EnCreateBGADeliveryNote = (arRcvdData[i+4].toUpperCase().equals("y".toUpperCase()));
	    			  }
	    			  else if (FieldName.equals("EnCreateBGAInvoice".toUpperCase())) 
	    			  {
	    				  EnCreateBGAInvoice = (arRcvdData[i+4].toUpperCase().equals("y".toUpperCase()));
	    			  }
	    			  
				  }  
				  else if (arRcvdData[i+0].toUpperCase().equals("EDIT"))
				  {
					  	EdObj=new EditText(this);
					  	EdObj.setId(AddNewObjectsPtr+9500);
					    // Edit values carry line breaks as <BR>, which become newlines here.
					    // Requests turn them back into <BR> when sending.
					    String EditBxString=arRcvdData[i+4].replace("<BR>", "\n");
					    EdObj.setText(EditBxString);
					    // Field 3 is shown as the hint while the box is empty.
					    EdObj.setHint(arRcvdData[i+3]);
						  if (arRcvdData[i+9].length()>0)   {EdObj.setBackgroundColor(Color.parseColor("#"+arRcvdData[i+9]));}
						  if (arRcvdData[i+8].length()>0)   {EdObj.setTextColor(Color.parseColor("#"+arRcvdData[i+8]));}
						  if (arRcvdData[i+6].toUpperCase().equals("BOLD"))   {EdObj.setTypeface(null,Typeface.BOLD);}
						  if (arRcvdData[i+5].toUpperCase().equals("LEFT"))   {EdObj.setGravity(Gravity.RIGHT);}
						  else if (arRcvdData[i+5].toUpperCase().equals("RIGHT"))   {EdObj.setGravity(Gravity.LEFT);}
						  try {EdObj.setTextSize(Integer.parseInt(arRcvdData[i+7]));} catch (NumberFormatException nfe) {}
						  // Field 1 may hold MAXLINES=n. "maxlines=6" is upper-cased and gives 6,
						  // "MAXLINES=x" falls back to 4, and other parameters are ignored.
						  String EditParameters=arRcvdData[i+1].toUpperCase();
						  if (EditParameters.length()>0)
						  {
						      if (EditParameters.startsWith("MAXLINES="))
						      {
						    	  int MaxLines;
								  try {MaxLines = Integer.parseInt(EditParameters.substring(9));}
								  catch (NumberFormatException nfe) {MaxLines=4;}
						    	  EdObj.setMaxLines(MaxLines);
						      }
						  }
						
					  // Keeps the box multi-line so that newlines restored from <BR> stay visible.
					  EdObj.setSingleLine(false);
					  
					  if (arRcvdData[i+11].toUpperCase().equals("LLHD"))    {obj.addView(EdObj);}
					  else if (arRcvdData[i+11].toUpperCase().equals("LLSID"))    {}
				  }
				  else if (arRcvdData[i+0].toUpperCase().equals("SPINNER"))
				  {
					  
					  		// Field 4 holds the options. Its first value is the number of values
					  		// per option, followed by the options themselves. Iron status options
					  		// read record id, label, default flag, start-treat, end-treat, item
					  		// key, then optionally can-issue, can-open and can-change-up; other
					  		// spinners use the first three.
					  		Spinner spin = new Spinner(this);
					  		spin.setBackgroundResource(R.drawable.btn_white);
					  		spin.setId(AddNewObjectsPtr+9500);
					        List<String> list = new ArrayList<String>();
					        // ValuesArray[0] must be a whole number, or parseInt throws and the
					        // load stops.
					        String [] ValuesArray= arRcvdData[i+4].split(SecondaryDelimiter_RegExp);
					        int DataRowLen = Integer.parseInt(ValuesArray[0]);
					        int SpinnerDefaultItem=0;
					        int ItemPos=0;
					        boolean IsIronStatusSpinner=arRcvdData[i+2].toUpperCase().equals("ServiceLabIronStatus".toUpperCase());
					        boolean IsWareHouseSpinner=arRcvdData[i+2].toUpperCase().equals("WareHouse".toUpperCase());
					        int SpinnerFieldsNeeded = IsIronStatusSpinner ? 6 : 3;
					        // An option is read only while its last required value exists: 6
					        // values for the iron status, 3 otherwise. For example
					        // "6//10//Open//Y//n//n//0//11//Closed//n//y//n//0" gives Open as the
					        // default at position 0 and Closed at 1. A length of 0 or less reads
					        // nothing.
					        for (int j=1;(DataRowLen>0) && (j+SpinnerFieldsNeeded-1<ValuesArray.length);j=j+DataRowLen)
					        { 
					        	// Stops at 100 iron status or 101 warehouse options, and the label
					        	// list stops with it, so positions stay aligned.
					        	if ((IsIronStatusSpinner) && (ItemPos>=arSpinnerIronStat.length)) break;
					        	if ((IsWareHouseSpinner) && (ItemPos>=arSpinnerWareHouse.length)) break;
					        	// Only an exact "Y" marks the default. If several options have it,
					        	// the last one wins; if none does, position 0 is used.
					        	if (ValuesArray[j+2].equals("Y")) {SpinnerDefaultItem=ItemPos;}
					        	if (arRcvdData[i+2].toUpperCase().equals("ServiceLabIronStatus".toUpperCase())) 
					            {
					        	    LastServiceLabIronStatus=""+SpinnerDefaultItem;   
					        		arSpinnerIronStat[ItemPos]=ValuesArray[j+0];
					        		arSpinnerIronStarTreat[ItemPos]=ValuesArray[j+3];
					        		arSpinnerIronEndTreat[ItemPos]=ValuesArray[j+4];
					        		arSpinnerIronAtoAddBGAItemsRecordID[ItemPos]=ValuesArray[j+5];
					        		// The three permission flags default to "y" when the option is
					        		// too short to carry them.
					        		arSpinnerIronCanIssueRepairLab[ItemPos]="y";
					        		arSpinnerIronStatCanOpenRepair[ItemPos]="y";
					        		arSpinnerIronStatCanchangeUp[ItemPos]="y";
					        		if ((DataRowLen>6) && (j+6<ValuesArray.length)) arSpinnerIronCanIssueRepairLab[ItemPos]=ValuesArray[j+6];
					        		if ((DataRowLen>7) && (j+7<ValuesArray.length)) arSpinnerIronStatCanOpenRepair[ItemPos]=ValuesArray[j+7];
					        		if ((DataRowLen>8) && (j+8<ValuesArray.length)) arSpinnerIronStatCanchangeUp[ItemPos]=ValuesArray[j+8];
					            }
					        	else if (arRcvdData[i+2].toUpperCase().equals("WareHouse".toUpperCase())) 
					            {
					        		arSpinnerWareHouse[ItemPos]=ValuesArray[j+0];
					            }
					        	ItemPos=ItemPos+1;
					            // Each label is padded with two spaces on each side for display.
					            // The arrays above hold the option values at the same positions.
					            list.add("  "+ValuesArray[j+1]+"  ");
					        }

					        // Only the iron status and warehouse spinners get an adapter and a
					        // place on screen. A spinner with any other name is registered but not
					        // shown.
					        if (arRcvdData[i+2].toUpperCase().equals("ServiceLabIronStatus".toUpperCase())) 
				            {
						        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
						        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						        spin.setAdapter(dataAdapter);
						        spin.setSelection(SpinnerDefaultItem);
						        RLIronStatus.addView(spin);
						        // Remember the loaded position so that DoUpdateRepairLab can tell
						        // whether the user changed it.
						        LastServiceLabIronSpinnerPos=SpinnerDefaultItem;
						        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
						        {
						            @Override
						            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
						            {
						        		// After the first, ignored event, each new selection sends
						        		// an update at once. It then shows or hides the issue and
						        		// signature buttons by the chosen option's can-issue flag.
						        		if (IronStatusSpinnerWasCreated) 
						        		{
							        		// the first selection event comes from the initial setSelection
							        		if (IgnoreIronStatusSpinnerChanges)
						        	        {
						        	        	IgnoreIronStatusSpinnerChanges=false;
						        	        }
							        		else
							        		{
							        			RLUpdate(view);
							        			// Reads the spinner back through its registry id so
							        			// that the can-issue flag of the current position
							        			// decides.
							        			int Sel=((Spinner) RepairLab.this.findViewById(IronStatusSpinnerObjID+9500) ).getSelectedItemPosition();
							        			Button RLbuttonIssue=(Button) RepairLab.this.findViewById(R.id.RLbuttonIssue);
									        	Button RLbuttonSignature=(Button) RepairLab.this.findViewById(R.id.RLbuttonSignature);
							        			// The signature button appears beside the issue
							        			// button only when signing is not set to follow the
							        			// issue.
							        			if (arSpinnerIronCanIssueRepairLab[Sel].toUpperCase().equals("y".toUpperCase()))
										        {
										        	RLbuttonIssue.setVisibility(View.VISIBLE);
										        	if (!SignatureAfterIssueRepair) RLbuttonSignature.setVisibility(View.VISIBLE);
										        }
										        else
										        {
										        	RLbuttonIssue.setVisibility(View.INVISIBLE);
										        	RLbuttonSignature.setVisibility(View.INVISIBLE);
										        }
							        		}
						        		}
						            }
						        
						            @Override
						            public void onNothingSelected(AdapterView<?> parent) 
						            {
						            	
						            }
						        });
						        // Taken before AddNewObjectsPtr advances, so it equals the index
						        // used for spin's id.
						        IronStatusSpinnerObjID=AddNewObjectsPtr;
					        	IronStatusSpinnerWasCreated=true;
					        	
				            }
				            else if (arRcvdData[i+2].toUpperCase().equals("WareHouse".toUpperCase())) 
				            {
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
								dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spin.setAdapter(dataAdapter);
								spin.setSelection(SpinnerDefaultItem);
							    RLbotton2.addView(spin);
				            }
				  }
				  else if (arRcvdData[i+0].toUpperCase().equals("TABLEROW"))
				  {
					  
					  // Field 4 holds cells as groups of three "//"-separated values. The first
					  // value of each group becomes a text cell styled by the row's fields 5 to 9,
					  // and the second names its column.
					  TableRow row= new TableRow(this);
					  row.setId(AddNewObjectsPtr+9500);
					  String [] arTDData= arRcvdData[i+4].split(SecondaryDelimiter_RegExp);
			          for (int j=0;j<arTDData.length;j=j+3)
					  { 
				        
				        // In SLItemsData rows, the first cell whose column is BarCodeNo and the
				        // first whose column is ItemKeyIn are kept. Later matches are skipped
				        // because the fields are no longer empty.
				        if ((j+1<arTDData.length) && (arRcvdData[i+2].toUpperCase().equals("SLItemsData".toUpperCase()))) 
				        {
			        		if ((FirstSLBarCodeNo.length()==0) && (arTDData[j+1].toUpperCase().equals("BarCodeNo".toUpperCase())))
			        		{FirstSLBarCodeNo=arTDData[j];}
				            if ((FirstSLItemKey.length()==0) && (arTDData[j+1].toUpperCase().equals("ItemKeyIn".toUpperCase())))
				            {FirstSLItemKey=arTDData[j];}
				        }
				          
					    TextView Row1Text1= new TextView(this);
					    Row1Text1.setText(arTDData[j]);	
					    if (arRcvdData[i+9].length()>0)   {Row1Text1.setBackgroundColor(Color.parseColor("#"+arRcvdData[i+9]));}
					    if (arRcvdData[i+8].length()>0)   {Row1Text1.setTextColor(Color.parseColor("#"+arRcvdData[i+8]));}
					    if (arRcvdData[i+6].toUpperCase().equals("BOLD"))   {Row1Text1.setTypeface(null,Typeface.BOLD);}
					    if (arRcvdData[i+5].toUpperCase().equals("LEFT"))   {Row1Text1.setGravity(Gravity.LEFT);}
					    else if (arRcvdData[i+5].toUpperCase().equals("RIGHT"))   {Row1Text1.setGravity(Gravity.RIGHT);}
					    try {Row1Text1.setTextSize(Integer.parseInt(arRcvdData[i+7]));} catch (NumberFormatException nfe) {}
					    row.addView(Row1Text1);
				          
					  }
					  // LLSID, LLRPID and LLRNID pick the table; any other target leaves the row
					  // unattached.
					  if (arRcvdData[i+11].toUpperCase().equals("LLSID")) {SLItemsTableLayout.addView(row);}
					  else if (arRcvdData[i+11].toUpperCase().equals("LLRPID")) {RLPrevItemsTableLayout.addView(row);}
					  else if (arRcvdData[i+11].toUpperCase().equals("LLRNID")) {RLNewItemsTableLayout.addView(row);}
				  }

				  // Every row advances the index whether or not it built a view. Registry entry i
				  // therefore corresponds to view id 9500+i for the rows that did build one.
				  AddNewObjectsPtr=AddNewObjectsPtr+1;
			  }
			  
			  String BGADocNumber;
			  
			  // When a sales document exists, its link text must look like <A HREF=P>N</A>. P is
			  // joined to the part of ServerURL after its first "//", and N, up to the next "<",
			  // is the document number. The link needs "<A HREF=" and ">", and ServerURL needs
			  // "//".
			  if (BGAToBCDocRecordID.length()>0)
			  {
				  String [] arBGAToBCRBGADocLink= BGAToBCRBGADocLink.split("<A HREF=");
				  String [] arBGAToBCRBGADocLink2=arBGAToBCRBGADocLink[1].split(">");
				  String [] arSvrInfo=settings.getString("ServerURL", "").split(SecondaryDelimiter_RegExp);
				  String BGAToBCRBGADocLink3=arSvrInfo[1]+"/"+arBGAToBCRBGADocLink2[0];
				  BGADocNumber=arBGAToBCRBGADocLink2[1].split("<")[0];
				  // Type 113 is the type RLCreateInvoice requests. So the invoice button becomes a
				  // link and the delivery-note button is removed; any other type does the reverse.
				  if (BGAToBCRBDocType.equals("113")) 
				  {
					  Button RLbuttonDeliveryNote=(Button) RepairLab.this.findViewById(R.id.RLbuttonDeliveryNote);
					  RLbuttonDeliveryNote.setVisibility(View.GONE);
					  Button RLbuttonInvoice=(Button) RepairLab.this.findViewById(R.id.RLbuttonInvoice);
					  // A path containing a dot is set directly as an HTML anchor; otherwise
					  // setAsLink also runs Linkify. LinkMovementMethod makes the anchor open when
					  // tapped.
					  if (BGAToBCRBGADocLink.contains("."))
					  {
						RLbuttonInvoice.setText(Html.fromHtml("<a href='http://"+BGAToBCRBGADocLink3+"'>"+getResources().getString(R.string.strShowInv)+"</a>"));
					  }
					  else
					  {
						  setAsLink(RLbuttonInvoice,BGAToBCRBGADocLink3,getResources().getString(R.string.strShowInv));
					  }
					  RLbuttonInvoice.setMovementMethod(LinkMovementMethod.getInstance());
				  }
				  else
				  {
					  Button RLbuttonInvoice=(Button) RepairLab.this.findViewById(R.id.RLbuttonInvoice);
					  RLbuttonInvoice.setVisibility(View.GONE);
					  Button RLbuttonDeliveryNote=(Button) RepairLab.this.findViewById(R.id.RLbuttonDeliveryNote); 
					  if (BGAToBCRBGADocLink.contains("."))
					  {
						  RLbuttonDeliveryNote.setText(Html.fromHtml("<a href='http://"+BGAToBCRBGADocLink3+"'>"+getResources().getString(R.string.strShowDNote)+"</a>"));
					  }
					  else
					  {
						  setAsLink(RLbuttonDeliveryNote,BGAToBCRBGADocLink3,getResources().getString(R.string.strShowDNote));
					  }
					  RLbuttonDeliveryNote.setMovementMethod(LinkMovementMethod.getInstance());
					  RLbuttonDeliveryNote.setMovementMethod(LinkMovementMethod.getInstance());
				  }
			  }  
			  
				  // Hiding first means buttons the flags do not allow stay hidden. ShowAllBtns
				  // casts the view at IronStatusSpinnerObjID+9500 to a Spinner, so the reply is
				  // expected to include the iron status spinner.
				  HideAllBtns();
				  ShowAllBtns();
		 }
		 else
		 {
			 
		        // On failure, the header shows the error text, the raw reply and the sent form,
		        // each under a red label.
		        Tvobj= new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strError));	
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(ErrorMsg);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				EdObj.requestFocus();
				obj.addView(EdObj);	
				
				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strRcvdData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(RecievedData);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);

				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strSndData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize(20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				// The regex replaces everything from UserPassword= up to the next &. For example
				// "UserPassword=abc&CMD=x" shows as "UserPassword=****&CMD=x".
				EdObj.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);								
		            
		 }
		 
	    }
	    
	    
	    /**
	     * Posts UpdateRL with every edit box and, when allowed, a changed iron status. A status
	     * flagged for start or end treatment stores the current time in preferences. A status
	     * naming an item key opens the non-stock item screen after a successful reply, and the
	     * buttons are shown again afterwards.
	     */
	    void DoUpdateRepairLab() 
	    {
	    	
	    	Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
	    	LinearLayout obj;
	    	TextView Tvobj;
	    	EditText EdObj;
	    	// Connection setup, timeouts and timing work as in DoLoadNewRepairLab.
	    	SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);    		
	    	String ServerURL = settings.getString("ServerURL", "");
	    	String UserName = settings.getString("UserName","");
	    	String UserPassword = settings.getString("UserPassword","");
	    	int ConnectTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000);
	    	int ReadTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000);
	    	String ErrorMsg="";
	    	String RecievedData="";
	    	String DataToSend="";
	    	long starttime,endtime;
	    	starttime = System.currentTimeMillis();      
	    	// Item key taken from the chosen status. When it is non-empty after a successful
	    	// reply, the non-stock item screen opens with it.
	    	String AddItemKey = "";
	    	URL url;
	    	try 
	    	{
	            url = new URL(ServerURL+"/IPhoneWebService.asp");
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            
	            DataToSend="UserName=" + URLEncoder.encode(UserName, "UTF-8") 
	            + "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8")
	            + "&CMD=" + URLEncoder.encode("UpdateRL", "UTF-8")
	            + "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID",""), "UTF-8")
	            + "&ServiceLabRecordID=" + URLEncoder.encode(String.valueOf(ServiceLabRecordID), "UTF-8")
	            + "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8");

	            // Values are read back by registry index through view id 9500+i, and the name the
	            // server gave each entry becomes its form key.
	            for (int i=0;i<AddNewObjectsPtr;i++)
	            {
	            String ObjType=arObjType[i];		
	            if (ObjType.equals("EDIT"))
				{
	            	// Newlines go back to <BR>, the form they arrived in.
	            	String EditBxString=((EditText) findViewById(i+9500)).getText().toString().replaceAll("\\n", "<BR>");
	            	DataToSend=DataToSend + "&" + arObjName[i] + "=" + URLEncoder.encode(EditBxString, "UTF-8");
	            }
	            else if ((arObjType[i].equals("SPINNER")))
				{
					if (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase()))
		            {
						boolean StartDataFound=false;
						// The selected position indexes the option tables filled during load.
						Spinner IronSpinner = ((Spinner) RepairLab.this.findViewById(i+9500) );
						int SelectedIronItem = IronSpinner.getSelectedItemPosition();
						String SelectedIronItemRecID=arSpinnerIronStat[SelectedIronItem];
						
						// an unchanged status is not sent; a step back is undone when the last status forbids it
						if (LastServiceLabIronSpinnerPos==SelectedIronItem)
						{
							StartDataFound=false;
						}
						else if ((arSpinnerIronStatCanchangeUp[LastServiceLabIronSpinnerPos].toUpperCase().equals("y".toUpperCase())) && (SelectedIronItem<LastServiceLabIronSpinnerPos))
						{
							// Example: with last position 3 and can-change-up "y", choosing 1
							// snaps the spinner back to 3 and sends nothing, while choosing 4
							// sends option 4's record id.
							IronSpinner.setSelection(LastServiceLabIronSpinnerPos);
							SelectedIronItem=LastServiceLabIronSpinnerPos;
							StartDataFound=false;
						}
						else
						{
							StartDataFound=true;
						}
						
						if (StartDataFound)
						{
			            DataToSend=DataToSend + "&" + arObjName[i] + "=" + URLEncoder.encode(SelectedIronItemRecID, "UTF-8");
			            // The time is a two-digit hour, a space and a two-digit minute, so 9:05
			            // becomes "09 05". A start-treat status stores it and clears the end time;
			            // otherwise an end-treat status stores only the end time.
			            if (arSpinnerIronStarTreat[SelectedIronItem].toUpperCase().equals("y".toUpperCase()))
			            {
			            	final Calendar c = Calendar.getInstance();
				            int mHour = c.get(Calendar.HOUR_OF_DAY);
				            String StartTreatHour="";
				            if (mHour<10) StartTreatHour=StartTreatHour+"0";
				            StartTreatHour=StartTreatHour+mHour+" ";
				            int mMinute = c.get(Calendar.MINUTE);
				            if (mMinute<10) StartTreatHour=StartTreatHour+"0";
				            StartTreatHour=StartTreatHour+mMinute;				            
			            	
				            SharedPreferences.Editor connprefs = settings.edit();
							 connprefs.putString("SLIronStatusStartTreat", StartTreatHour);
							 connprefs.putString("SLIronStatusEndTreat", "");
							 connprefs.commit();
			            }
			            else if (arSpinnerIronEndTreat[SelectedIronItem].toUpperCase().equals("y".toUpperCase()))
			            {
			            	final Calendar c = Calendar.getInstance();
				            int mHour = c.get(Calendar.HOUR_OF_DAY);
				            String EndTreatHour="";
				            if (mHour<10) EndTreatHour=EndTreatHour+"0";
				            EndTreatHour=EndTreatHour+mHour+" ";
				            int mMinute = c.get(Calendar.MINUTE);
				            if (mMinute<10) EndTreatHour=EndTreatHour+"0";
				            EndTreatHour=EndTreatHour+mMinute;				            
			            	
				            SharedPreferences.Editor connprefs = settings.edit();
							 connprefs.putString("SLIronStatusEndTreat", EndTreatHour);
							 connprefs.commit();
			            }
			            
			            // "0" means the status adds no item.
			            if (!arSpinnerIronAtoAddBGAItemsRecordID[SelectedIronItem].toUpperCase().equals("0".toUpperCase()))
			            {
			            	AddItemKey=arSpinnerIronAtoAddBGAItemsRecordID[SelectedIronItem];
			            }
			            // This status becomes the baseline for the next update's comparison.
			            LastServiceLabIronStatus=arSpinnerIronStat[SelectedIronItem];
			            LastServiceLabIronSpinnerPos = SelectedIronItem;
						}
		            }					
	            }
				}

	            DataToSend=DataToSend + "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
	            DataToSend=DataToSend + "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");	                 
	            conn.setConnectTimeout(ConnectTimeOut);
	            conn.setReadTimeout(ReadTimeOut);
	            conn.setDoOutput(true);
	      
	            conn.setRequestMethod("POST");
	            conn.setInstanceFollowRedirects(true);
	            // Create the form content
	            
	      
	            conn.setFixedLengthStreamingMode(DataToSend.getBytes().length);

	            conn.setRequestProperty("Content-Type",
	                    "application/x-www-form-urlencoded");
	            PrintWriter out = new PrintWriter(conn.getOutputStream());
	            out.print(DataToSend);
	            out.flush();
	            out.close();
	            
	            Scanner inStream = new Scanner(conn.getInputStream());

	            //read the whole response
	            while(inStream.hasNextLine())
	                RecievedData+=(inStream.nextLine());
	            
	    	}
	    	// catch some error
	        catch(MalformedURLException ex) 
	        { 
	        	// URL is invalid
	        	ErrorMsg= "Err1:" + ex.toString();
	        } 
	        catch(IOException ioe) 
	        {  
	        	// can not read from server
	        	ErrorMsg= "Err2:" + ioe.toString();
	        } 
	        
		 endtime = System.currentTimeMillis();
		 
		 SharedPreferences.Editor connprefs = settings.edit();
		 connprefs.putString("LastCmdConnExecTime", Float.toString(endtime-starttime));
		 connprefs.putString("LastCmdSend", "UpdateRL");
		 connprefs.commit();
	        
		 // Reply parsing works as in the load, but no rows are read from the reply.
		 String [] arRcvdData= "".split(".");
		 if (ErrorMsg.length() == 0) 	
		 { 
			 arRcvdData=RecievedData.split(IPhoneDelimiter_RegExp);
			 if (arRcvdData.length>1)
			 {
				 // Fewer than 1 field is an error, more than 1 confirms with a toast, and exactly
				 // 1 is accepted silently.
				 int NoOfFieldsInRow = Integer.parseInt(arRcvdData[0]);
				 if (NoOfFieldsInRow <1)
				 {
					 ErrorMsg=arRcvdData[1];
				 }
				 else if (NoOfFieldsInRow>1)
				 {
					 Toast.makeText(RepairLab.this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();
				 }

			 }
			 else
			 {
				 ErrorMsg="Result From Server is Short";
			 }
		 }	
		 
		 obj=(LinearLayout)RepairLab.this.findViewById(R.id.RLHeaderDatalinearLayout);
	        
		 // The error panel replaces the whole header, including the edit boxes built from the load
		 // reply.
		 if (ErrorMsg.length() > 0) 	
		 {
			 
			 	obj.removeAllViews();
		        Tvobj= new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strError));	
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(ErrorMsg);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				EdObj.requestFocus();
				obj.addView(EdObj);	
				
				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strRcvdData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(RecievedData);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);

				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strSndData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);								
		            
		 }
		 else if (AddItemKey.length()>0)
		 {
			    //Open Add-Non-Stock Item Screen As New Activity
			    DoOpenAddNSItem(RepairLab.this,AddItemKey);
		 }
		 
		 // Buttons come back whether or not the update succeeded.
		 ShowAllBtns();
		 
	    }
	    
	    /**
	     * Rebuilds the menu each time it opens, adding only the entries whose switch is on.
	     * Clearing first keeps entries from repeating.
	     */
	    @Override
		public boolean onPrepareOptionsMenu(Menu menu) 
		{
	    	menu.clear();

	    	if (En_RL_EditItem) 		{menu.add(0, menu_RL_EditItem, 0, R.string.strEditItem);}
	    	if (En_RL_AddItemWBC) 		{menu.add(0, menu_RL_AddItemWBC, 0, R.string.strAddItemWBC);}
	    	if (En_RL_AddItemWOBC) 		{menu.add(0, menu_RL_AddItemWOBC, 0, R.string.strAddItemWOBC);}
	    	if (En_RL_AddNonStockItem) 	{menu.add(0, menu_RL_AddNonStockItem, 0, R.string.strAddNonStockItem);}
	    	if (En_RL_OrderMissingItem) 	{menu.add(0, menu_RL_OrderMissingItem, 0, R.string.strOrderMissingItem);}
	    	if (En_RL_AddMissingItems) 	{menu.add(0, menu_RL_AddMissingItems, 0, R.string.strAddMissingItem);}
	    	if (En_RL_AddItemsFromOrder) 	{menu.add(0, menu_RL_AddItemsFromOrder, 0, R.string.strAddItemsFromOrder);}
		    
	        return super.onPrepareOptionsMenu(menu);
		    
		}
	
	    /**
	     * Inflates the menu resource; onPrepareOptionsMenu then clears it and adds the enabled
	     * entries.
	     */
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
	     // Inflate the menu; this adds items to the action bar if it is present.
	     		getMenuInflater().inflate(R.menu.activity_repair_lab, menu);
	     		return true;
		}
	    
	    /**
	     * Refuses all item actions once a sales document exists or the repair lab has been issued,
	     * and says why. Otherwise it starts the matching child activity and returns true; refused
	     * actions and unknown ids return false.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	
	    	if (BGAToBCDocRecordID.length()>0) Toast.makeText(RepairLab.this, getResources().getString(R.string.strCantAddItems_BGADocCreated),Toast.LENGTH_SHORT).show();
	    	else if (SubmitRepairLabHasBeenDoneAlready) Toast.makeText(RepairLab.this, getResources().getString(R.string.strCantAddItems_DocSubmited),Toast.LENGTH_SHORT).show();
	    	else
	    	{
	    		Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();

		    	switch (item.getItemId()) {
		        	case menu_RL_EditItem:
		        		DoOpenEditItem(RepairLab.this);
		            return true;
		        	case menu_RL_AddItemWBC:
		        		//Open Add-Item With Barcode As New Activity
		        		DoOpenAddIWBC(RepairLab.this);

		            return true;
		        	case menu_RL_AddItemWOBC:
		        		//Open Add-Item Without Barcode as new activity
		        		DoOpenAddIWOBC(RepairLab.this);
		            return true;
		        	case menu_RL_AddNonStockItem:
		        		//Open Add-Non-Stock Item Screen As New Activity
		        		DoOpenAddNSItem(RepairLab.this,"");
		            return true;
		        	case menu_RL_OrderMissingItem:
		        		DoOpenOrderMissingItem(RepairLab.this);
		            return true;
		        	case menu_RL_AddMissingItems:
		        		DoOpenAddMissingItems(RepairLab.this);
		            return true;
		        	case menu_RL_AddItemsFromOrder:
		        		DoOpenAddItemsFromOrder(RepairLab.this);
		            return true;
		        }
	    		
	    	}
	    	return false;
	    }
	    
		/**
		 * Handles child results by request code. 333 adds one item row, 888 a missing-item row,
		 * 555 removes deleted rows, 777 follows a signature, 111 a camera capture, 999 and 222 add
		 * rows and remove the rows they replace, and 666 follows a sales-document signature. Other
		 * codes, or results other than RESULT_OK, change nothing.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			
			if (requestCode == 333)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// Registers the row as an RLItemsData TABLEROW with the returned record id, so
					// a later deletion result can find and remove it.
					TableRow row= new TableRow(this);
					arObjType[AddNewObjectsPtr]="TABLEROW";
					arObjName[AddNewObjectsPtr]="RLItemsData";
					arObjRecordID[AddNewObjectsPtr]=data.getStringExtra("RecordID");
					row.setId(AddNewObjectsPtr+9500);
					AddNewObjectsPtr=AddNewObjectsPtr+1;
					
					// Cells in order: barcode, quantity, name and item key, each bold yellow on
					// black at size 12 and right-aligned.
					String theValue = data.getStringExtra("BarCodeNo");
					TextView Row1Text1= new TextView(this);
				    Row1Text1.setText(theValue);	
					Row1Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row1Text1.setTextColor(Color.parseColor("#ffff00"));
					Row1Text1.setTypeface(null,Typeface.BOLD);
					Row1Text1.setGravity(Gravity.RIGHT);
				    Row1Text1.setTextSize( (float) 12);
		            row.addView(Row1Text1);
		            
					theValue = data.getStringExtra("ItemQty");
					TextView Row2Text1= new TextView(this);
				    Row2Text1.setText(theValue);	
					Row2Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row2Text1.setTextColor(Color.parseColor("#ffff00"));
					Row2Text1.setTypeface(null,Typeface.BOLD);
					Row2Text1.setGravity(Gravity.RIGHT);
				    Row2Text1.setTextSize( (float) 12);
		            row.addView(Row2Text1);
					
					theValue = data.getStringExtra("ItemName");
					TextView Row3Text1= new TextView(this);
				    Row3Text1.setText(theValue);	
					Row3Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row3Text1.setTextColor(Color.parseColor("#ffff00"));
					Row3Text1.setTypeface(null,Typeface.BOLD);
				    Row3Text1.setGravity(Gravity.RIGHT);
				    Row3Text1.setTextSize( (float) 12);
		            row.addView(Row3Text1);
		            
					theValue = data.getStringExtra("ItemKey");
					TextView Row4Text1= new TextView(this);
				    Row4Text1.setText(theValue);	
					Row4Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row4Text1.setTextColor(Color.parseColor("#ffff00"));
					Row4Text1.setTypeface(null,Typeface.BOLD);
					Row4Text1.setGravity(Gravity.RIGHT);
				    Row4Text1.setTextSize( (float) 12);
		            row.addView(Row4Text1);

		            RLNewItemsTableLayout.addView(row);
		            
		            Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_SHORT).show(); 
		            // Adding an item may bring back the issue button that DoOpenAddNSItem hid, if
		            // the current status allows issuing.
		            ShowRLbuttonIssueBaseOnIronStatus();
				}
				
			}
			
			else if (requestCode == 888)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					TableRow row= new TableRow(this);
					arObjType[AddNewObjectsPtr]="TABLEROW";
					arObjName[AddNewObjectsPtr]="RLItemsData";
					arObjRecordID[AddNewObjectsPtr]=data.getStringExtra("RecordID");
					row.setId(AddNewObjectsPtr+9500);
					AddNewObjectsPtr=AddNewObjectsPtr+1;
					
					TextView Row1Text1= new TextView(this);
				    // The first cell is a fixed missing-item label in orange instead of a barcode.
				    Row1Text1.setText(getResources().getString(R.string.strMissingOrderdItem));	
					Row1Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row1Text1.setTextColor(Color.parseColor("#ffcc99"));
					Row1Text1.setTypeface(null,Typeface.BOLD);
					Row1Text1.setGravity(Gravity.RIGHT);
				    Row1Text1.setTextSize( (float) 12);
		            row.addView(Row1Text1);
		            
					String theValue = data.getStringExtra("ItemQty");
					TextView Row2Text1= new TextView(this);
				    Row2Text1.setText(theValue);	
					Row2Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row2Text1.setTextColor(Color.parseColor("#ffcc99"));
					Row2Text1.setTypeface(null,Typeface.BOLD);
					Row2Text1.setGravity(Gravity.RIGHT);
				    Row2Text1.setTextSize( (float) 12);
		            row.addView(Row2Text1);
					
					theValue = data.getStringExtra("ItemName");
					TextView Row3Text1= new TextView(this);
				    Row3Text1.setText(theValue);	
					Row3Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row3Text1.setTextColor(Color.parseColor("#ffcc99"));
					Row3Text1.setTypeface(null,Typeface.BOLD);
					Row3Text1.setGravity(Gravity.RIGHT);
				    Row3Text1.setTextSize( (float) 12);
		            row.addView(Row3Text1);
		            
					theValue = data.getStringExtra("ItemKey");
					TextView Row4Text1= new TextView(this);
				    Row4Text1.setText(theValue);	
					Row4Text1.setBackgroundColor(Color.parseColor("#000000"));
					Row4Text1.setTextColor(Color.parseColor("#ffcc99"));
					Row4Text1.setTypeface(null,Typeface.BOLD);
					Row4Text1.setGravity(Gravity.RIGHT);
				    Row4Text1.setTextSize( (float) 12);
		            row.addView(Row4Text1);

		            RLNewItemsTableLayout.addView(row);
		            
		            Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_SHORT).show(); 
				}
			}
			
			
			else if (requestCode == 555)
			{
				if (resultCode == Activity.RESULT_OK)
				{
				
					// Comma-separated record ids of deleted item lines, such as "17,23". Each id
					// removes the first registered RLItemsData row with that id.
					String DeleteRLIRecordIDList=data.getStringExtra("DeleteRLIRecordIDList");
					if (DeleteRLIRecordIDList.length()>0)
					{
						String [] arDeleteRLIRecordID	= DeleteRLIRecordIDList.split(",");
						for (int i=0;i<arDeleteRLIRecordID.length;i++)
					  	{
							String RLIrec=arDeleteRLIRecordID[i];
							for (int j=0;j<AddNewObjectsPtr;j++)
							{
								if (arObjName[j].toUpperCase().equals("RLItemsData".toUpperCase()))
								{
									String TheRecordID=arObjRecordID[j];
									if (arObjRecordID[j].equals(RLIrec) )
								    {
										
										// The row sits in one of the two tables, so removing it
										// from both covers either one. Setting j ends the search,
										// and registry entries stay in place so indexes are not
										// reused.
										TableRow RowToRemove = (TableRow) findViewById(j+9500);
										RLNewItemsTableLayout.removeView(RowToRemove);
										RLPrevItemsTableLayout.removeView(RowToRemove);
										j=AddNewObjectsPtr;
								    }

								}
							}
					  	}
					    
					}
					
					Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_SHORT).show(); 	

				}
			}
			
			else if (requestCode == 777)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					((Button) RepairLab.this.findViewById(R.id.RLbuttonSignature)).setText(getResources().getString(R.string.strSignatureAgain));
					Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_LONG).show(); 	
			    	
			    	// When IssueRepairAfterRepairSignature is "y", the repair lab is issued right
			    	// away behind a progress dialog, with the buttons hidden.
			    	if (getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE).getString("IssueRepairAfterRepairSignature", "n").equals("y"))
				 	{
				 	HideAllBtns();
				 	dialog = new ProgressDialog(RepairLab.this);
					dialog.setMessage(getResources().getString(R.string.strGettingData));
					dialog.show();			
						
					new Thread() 
					{
						public void run() 
						{
							handler.post(new Runnable() 
							{
								public void run() 
								{
									DoRepairLabIssue();  
									dialog.dismiss();   
								}
							});
						}
					}.start();
					}
				}
			}
			
			else if (requestCode == 111)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					
					((Button) RepairLab.this.findViewById(R.id.RLbuttonCamera)).setText(getResources().getString(R.string.strAnotherCameraCapture));
					// The camera button now offers another capture, and the child's message is
					// shown.
					Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_LONG).show(); 	
					
				}
			}
			
			else if (requestCode == 999)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					String AddItemLineList=data.getStringExtra("AddItemLineList");
					

					// The list uses the main separator. Field 0 is the number of values per line;
					// each line then gives a record id, four cell values and the record id of the
					// row it replaces.
					String [] arAddItemLineList = AddItemLineList.split(IPhoneDelimiter_RegExp);
					int DataRowLen   = Integer.parseInt(arAddItemLineList[0]);
					// Example: "6.!!.R1.!!.K1.!!.Nut.!!.2.!!.B1.!!.M1" adds one row with id R1 and
					// removes the row registered as M1. A line without its sixth value, a full
					// registry or a length of 0 or less stops the loop.
					for (int i=1;(DataRowLen>0) && (i+5<arAddItemLineList.length) && (AddNewObjectsPtr<arObjType.length);i=i+DataRowLen)
					{
					
						TableRow row= new TableRow(this);
						arObjType[AddNewObjectsPtr]="TABLEROW";
						arObjName[AddNewObjectsPtr]="RLItemsData";
						arObjRecordID[AddNewObjectsPtr]=arAddItemLineList[i+0];
						row.setId(AddNewObjectsPtr+9500);
						AddNewObjectsPtr=AddNewObjectsPtr+1;
					
						// Values 4, 3, 2 and 1 fill the columns that 333 rows use for barcode,
						// quantity, name and item key.
						String theValue = arAddItemLineList[i+4];
						TextView Row1Text1= new TextView(this);
						Row1Text1.setText(theValue);	
						Row1Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row1Text1.setTextColor(Color.parseColor("#ffff00"));
						Row1Text1.setTypeface(null,Typeface.BOLD);
						Row1Text1.setGravity(Gravity.RIGHT);
						Row1Text1.setTextSize( (float) 12);
						row.addView(Row1Text1);
		            
		            	theValue = arAddItemLineList[i+3];
		            	data.getStringExtra("ItemQty");
						TextView Row2Text1= new TextView(this);
						Row2Text1.setText(theValue);	
						Row2Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row2Text1.setTextColor(Color.parseColor("#ffff00"));
						Row2Text1.setTypeface(null,Typeface.BOLD);
						Row2Text1.setGravity(Gravity.RIGHT);
						Row2Text1.setTextSize( (float) 12);
						row.addView(Row2Text1);
					
						theValue = arAddItemLineList[i+2];
						TextView Row3Text1= new TextView(this);
						Row3Text1.setText(theValue);	
						Row3Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row3Text1.setTextColor(Color.parseColor("#ffff00"));
						Row3Text1.setTypeface(null,Typeface.BOLD);
						Row3Text1.setGravity(Gravity.RIGHT);
						Row3Text1.setTextSize( (float) 12);
						row.addView(Row3Text1);
		            
						theValue = arAddItemLineList[i+1];
						TextView Row4Text1= new TextView(this);
						Row4Text1.setText(theValue);	
						Row4Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row4Text1.setTextColor(Color.parseColor("#ffff00"));
						Row4Text1.setTypeface(null,Typeface.BOLD);
						Row4Text1.setGravity(Gravity.RIGHT);
						Row4Text1.setTextSize( (float) 12);
						row.addView(Row4Text1);

						RLNewItemsTableLayout.addView(row);
		            
		            //Delete MissingItem From Table
		            
					for (int j=0;j<AddNewObjectsPtr;j++)
					{
						if (arObjName[j].toUpperCase().equals("RLItemsData".toUpperCase()))
						{
							String TheRecordID=arObjRecordID[j];
							if (arObjRecordID[j].equals(arAddItemLineList[i+5]) )
							{
								
								TableRow RowToRemove = (TableRow) findViewById(j+9500);
								RLNewItemsTableLayout.removeView(RowToRemove);
								j=AddNewObjectsPtr;
							}

						}
					}
		            
					}					
					
		            
		            Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_SHORT).show(); 
				}
			}
			
			else if (requestCode == 222)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// Same line format and handling as the 999 result, coming from the
					// items-from-order picker.
					String AddItemsAndQtyList=data.getStringExtra("AddItemsAndQtyList");
					

					String [] arAddItemLineList = AddItemsAndQtyList.split(IPhoneDelimiter_RegExp);
					// The first value must be a whole number, or parseInt throws.
					int DataRowLen   = Integer.parseInt(arAddItemLineList[0]);
					for (int i=1;(DataRowLen>0) && (i+5<arAddItemLineList.length) && (AddNewObjectsPtr<arObjType.length);i=i+DataRowLen)
					{
					
						TableRow row= new TableRow(this);
						arObjType[AddNewObjectsPtr]="TABLEROW";
						arObjName[AddNewObjectsPtr]="RLItemsData";
						arObjRecordID[AddNewObjectsPtr]=arAddItemLineList[i+0];
						row.setId(AddNewObjectsPtr+9500);
						AddNewObjectsPtr=AddNewObjectsPtr+1;
					
						String theValue = arAddItemLineList[i+4];
						TextView Row1Text1= new TextView(this);
						Row1Text1.setText(theValue);	
						Row1Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row1Text1.setTextColor(Color.parseColor("#ffff00"));
						Row1Text1.setTypeface(null,Typeface.BOLD);
						Row1Text1.setGravity(Gravity.RIGHT);
						Row1Text1.setTextSize( (float) 12);
						row.addView(Row1Text1);
		            
		            	theValue = arAddItemLineList[i+3];
		            	data.getStringExtra("ItemQty");
						TextView Row2Text1= new TextView(this);
						Row2Text1.setText(theValue);	
						Row2Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row2Text1.setTextColor(Color.parseColor("#ffff00"));
						Row2Text1.setTypeface(null,Typeface.BOLD);
						Row2Text1.setGravity(Gravity.RIGHT);
						Row2Text1.setTextSize( (float) 12);
						row.addView(Row2Text1);
					
						theValue = arAddItemLineList[i+2];
						TextView Row3Text1= new TextView(this);
						Row3Text1.setText(theValue);	
						Row3Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row3Text1.setTextColor(Color.parseColor("#ffff00"));
						Row3Text1.setTypeface(null,Typeface.BOLD);
						Row3Text1.setGravity(Gravity.RIGHT);
						Row3Text1.setTextSize( (float) 12);
						row.addView(Row3Text1);
		            
						theValue = arAddItemLineList[i+1];
						TextView Row4Text1= new TextView(this);
						Row4Text1.setText(theValue);	
						Row4Text1.setBackgroundColor(Color.parseColor("#000000"));
						Row4Text1.setTextColor(Color.parseColor("#ffff00"));
						Row4Text1.setTypeface(null,Typeface.BOLD);
						Row4Text1.setGravity(Gravity.RIGHT);
						Row4Text1.setTextSize( (float) 12);
						row.addView(Row4Text1);

						RLNewItemsTableLayout.addView(row);
		            
		            //Delete MissingItem From Table
		            
					for (int j=0;j<AddNewObjectsPtr;j++)
					{
						if (arObjName[j].toUpperCase().equals("RLItemsData".toUpperCase()))
						{
							String TheRecordID=arObjRecordID[j];
							if (arObjRecordID[j].equals(arAddItemLineList[i+5]) )
							{
								
								TableRow RowToRemove = (TableRow) findViewById(j+9500);
								RLNewItemsTableLayout.removeView(RowToRemove);
								j=AddNewObjectsPtr;
							}

						}
					}
		            
					}					
					
		            
		            Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_SHORT).show(); 
				}
			}
			
			else if (requestCode == 666)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					
					Toast.makeText(RepairLab.this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_LONG).show(); 	
			    	
			    	// When IssueRepairAfterBGADoc is "y", the repair lab is issued right after the
			    	// sales-document signature.
			    	if (getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE).getString("IssueRepairAfterBGADoc", "n").equals("y"))
				 	{
				 	HideAllBtns();
				 	dialog = new ProgressDialog(RepairLab.this);
					dialog.setMessage(getResources().getString(R.string.strGettingData));
					dialog.show();			
						
					new Thread() 
					{
						public void run() 
						{
							handler.post(new Runnable() 
							{
								public void run() 
								{
									DoRepairLabIssue();  
									dialog.dismiss();   
								}
							});
						}
					}.start();
					}
				}
			}
		}
		
		/**
		 * Starts the barcode item picker with request 333. The message joins the collection and
		 * search values and RepairLabRecordID with the ".!!." separator. The closing "x" puts a
		 * separator after every real field, and since String.split drops only trailing empty
		 * strings, empty fields keep their positions.
		 */
		public void DoOpenAddIWBC(RepairLab OriginActvty )
		{
			Intent intent = new Intent(RepairLab.this, GetIWBC.class);
			intent.putExtra(EXTRA_MESSAGE, CollectionItemBGAItemsRecordID+ActvtyToActvtyDelimiter+
					AjentSearchOnlyInCollection+ActvtyToActvtyDelimiter+
					ServiceSearchOnlyInCollectionDefault+ActvtyToActvtyDelimiter+
					RepairLabRecordID+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,333);
		}
		
		/**
		 * Same message and request code as DoOpenAddIWBC, for the picker without a barcode; both
		 * results arrive as 333.
		 */
		public void DoOpenAddIWOBC(RepairLab OriginActvty )
		{
			Intent intent = new Intent(RepairLab.this, GetIWOBC.class);
			intent.putExtra(EXTRA_MESSAGE, CollectionItemBGAItemsRecordID+ActvtyToActvtyDelimiter+
					AjentSearchOnlyInCollection+ActvtyToActvtyDelimiter+
					ServiceSearchOnlyInCollectionDefault+ActvtyToActvtyDelimiter+
					RepairLabRecordID+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,333);
		}
		
		/**
		 * Hides the issue button while an item is added, and the 333 result may show it again.
		 * AddItemKey, empty from the menu or a status's item key after an update, goes in the
		 * sixth field.
		 */
		public void DoOpenAddNSItem(RepairLab OriginActvty, String AddItemKey )
		{
			
			Button RLbuttonIssue=(Button) RepairLab.this.findViewById(R.id.RLbuttonIssue);
        	RLbuttonIssue.setVisibility(View.INVISIBLE);
			
			Intent intent = new Intent(RepairLab.this, GetNSItem.class);
			intent.putExtra(EXTRA_MESSAGE, CollectionItemBGAItemsRecordID+ActvtyToActvtyDelimiter+
					AjentSearchOnlyInCollection+ActvtyToActvtyDelimiter+
					ServiceSearchOnlyInCollectionDefault+ActvtyToActvtyDelimiter+
					RepairLabRecordID+ActvtyToActvtyDelimiter+
					SpacialItemKeyList+ActvtyToActvtyDelimiter+
					AddItemKey+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,333);
		}
		
		/**
		 * Opens the missing-item order picker with result 888, adding SpacialItemKeyList as the
		 * fifth field.
		 */
		public void DoOpenOrderMissingItem(RepairLab OriginActvty )
		{
			Intent intent = new Intent(RepairLab.this, GetMissingRLItem.class);
			intent.putExtra(EXTRA_MESSAGE, CollectionItemBGAItemsRecordID+ActvtyToActvtyDelimiter+
					AjentSearchOnlyInCollection+ActvtyToActvtyDelimiter+
					ServiceSearchOnlyInCollectionDefault+ActvtyToActvtyDelimiter+
					RepairLabRecordID+ActvtyToActvtyDelimiter+
					SpacialItemKeyList+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,888);
		}
		
		/**
		 * Only RepairLabRecordID is sent; the editor's 555 result lists the ids of deleted lines.
		 */
		public void DoOpenEditItem(RepairLab OriginActvty )
		{
			Intent intent = new Intent(RepairLab.this, RepairLabEditItem.class);
			intent.putExtra(EXTRA_MESSAGE, RepairLabRecordID);
			startActivityForResult(intent,555);
		}
		
		/**
		 * This picker and the next receive RepairLabRecordID and ServiceLabRecordID. Their 999 and
		 * 222 results carry lines in the main separator format.
		 */
		public void DoOpenAddMissingItems(RepairLab OriginActvty )
		{
			Intent intent = new Intent(RepairLab.this, RLAddOrderdMissingItems.class);
			intent.putExtra(EXTRA_MESSAGE, RepairLabRecordID+ActvtyToActvtyDelimiter+
					ServiceLabRecordID+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,999);
		}
		
		public void DoOpenAddItemsFromOrder(RepairLab OriginActvty )
		{
			Intent intent = new Intent(RepairLab.this, RLAddItemsFromOrder.class);
			intent.putExtra(EXTRA_MESSAGE, RepairLabRecordID+ActvtyToActvtyDelimiter+
					ServiceLabRecordID+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,222);
		}
		
		/**
		 * Creates a delivery note, document type "115", unless a sales document already exists, in
		 * which case a tap does nothing. The buttons are hidden first, and invisible buttons take
		 * no taps while the request runs.
		 */
		public void RLCreateDeliveryNote(View view) throws IOException 
		{
			if (BGAToBCDocRecordID.length()==0)
			{
				Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
				
				{
					 
					dialog = new ProgressDialog(RepairLab.this);
					dialog.setMessage(getResources().getString(R.string.strGettingData));
					dialog.show();			
						
					HideAllBtns();
					
					new Thread() 
					{
						public void run() 
						{
							handler.post(new Runnable() 
							{
								public void run() 
								{
 
                                    DoCreateBGASalesDoc("115");
									dialog.dismiss();   
								}
							});
						}
					}.start(); 
					
				}
				
			 } 
		}

		/**
		 * Same flow for an invoice, document type "113".
		 */
		public void RLCreateInvoice(View view) throws IOException 
		{
			if (BGAToBCDocRecordID.length()==0)
			{
				Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
				
				{
					 
					dialog = new ProgressDialog(RepairLab.this);
					dialog.setMessage(getResources().getString(R.string.strGettingData));
					dialog.show();			
						
					HideAllBtns();
					
					new Thread() 
					{
						public void run() 
						{
							handler.post(new Runnable() 
							{
								public void run() 
								{

                                    DoCreateBGASalesDoc("113");
									dialog.dismiss();   
								}
							});
						}
					}.start(); 
					
				}
				
			 } 
		}
		
		/**
		 * Opens the signature screen with result 777. The message carries fixed leading values
		 * "41" and "0", RepairLabNo, RepairLabRecordID, AccountKey and an empty field before the
		 * closing "x".
		 */
		public void RepairLabgetSignature(View view) throws IOException 
		{
				Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RepairLab.this, CapureSignature.class);
				intent.putExtra(EXTRA_MESSAGE, "41"+ActvtyToActvtyDelimiter+
						"0"+ActvtyToActvtyDelimiter+
						RepairLabNo+ActvtyToActvtyDelimiter+
						RepairLabRecordID+ActvtyToActvtyDelimiter+
						AccountKey+ActvtyToActvtyDelimiter+
						ActvtyToActvtyDelimiter+
						"x");
				startActivityForResult(intent,777);
		}
		
		/**
		 * The camera capture takes the same message as the signature screen; its 111 result only
		 * changes the button text and shows the message.
		 */
		public void RepairLabCamera(View view) throws IOException 
		{
			Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(RepairLab.this, Camera_Capture.class);
			intent.putExtra(EXTRA_MESSAGE, "41"+ActvtyToActvtyDelimiter+
					"0"+ActvtyToActvtyDelimiter+
					RepairLabNo+ActvtyToActvtyDelimiter+
					RepairLabRecordID+ActvtyToActvtyDelimiter+
					AccountKey+ActvtyToActvtyDelimiter+
					ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,111);
		}
		
		/**
		 * The form list message has no empty field before "x". onActivityResult has no branch for
		 * 444, so its result changes nothing here.
		 */
		public void RLFormList(View view) throws IOException 
		{
			Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(RepairLab.this, FormList.class);
			intent.putExtra(EXTRA_MESSAGE, "41"+ActvtyToActvtyDelimiter+
					"0"+ActvtyToActvtyDelimiter+
					RepairLabNo+ActvtyToActvtyDelimiter+
					RepairLabRecordID+ActvtyToActvtyDelimiter+
					AccountKey+ActvtyToActvtyDelimiter+
					"x");
			startActivityForResult(intent,444);
		}
		
	    /**
	     * Posts RLCreateBGADoc with the document type, every edit box and the current iron status.
	     * Errors go to RLErrorMsgll, not the header. On success the work buttons return; if the
	     * preference SigAfter plus the returned signature id is "y", the signature screen opens
	     * for the new document with result 666.
	     */
	    void DoCreateBGASalesDoc(String BGADocType) 
	    {
	    	Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
	    	LinearLayout obj;
	    	TextView Tvobj;
	    	EditText EdObj;
	    	// Clear any error panel left by an earlier document or issue request.
	    	obj=(LinearLayout)RepairLab.this.findViewById(R.id.RLErrorMsgll);
	    	obj.removeAllViews();
	    	SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);    		
	    	String ServerURL = settings.getString("ServerURL", "");
	    	String UserName = settings.getString("UserName","");
	    	String UserPassword = settings.getString("UserPassword","");
	    	int ConnectTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000);
	    	int ReadTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000);
	    	String ErrorMsg="";
	    	String RecievedData="";
	    	String DataToSend="";
	    	long starttime,endtime;
	    	starttime = System.currentTimeMillis();      

	    	URL url;
	    	try 
	    	{
	            url = new URL(ServerURL+"/IPhoneWebService.asp");
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            
	            DataToSend="UserName=" + URLEncoder.encode(UserName, "UTF-8") 
	            + "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8")
	            + "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8")
	            + "&BGADocType=" + URLEncoder.encode(BGADocType, "UTF-8")
	            + "&CMD=" + URLEncoder.encode("RLCreateBGADoc", "UTF-8")
	            + "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID",""), "UTF-8");

	            for (int i=0;i<AddNewObjectsPtr;i++)
	            {
	            if (arObjType[i].equals("EDIT"))
				{
	            String EditBxString=((EditText) findViewById(i+9500)).getText().toString().replaceAll("\\n", "<BR>");
	            DataToSend=DataToSend + "&" + arObjName[i] + "=" + URLEncoder.encode(EditBxString, "UTF-8");
	            }
	            else if ((arObjType[i].equals("SPINNER")))
				{
					if (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase()))
		            {
						// Unlike DoUpdateRepairLab, the selected status is sent even when
						// unchanged and without the step-back check.
						Spinner IronSpinner = ((Spinner) RepairLab.this.findViewById(i+9500) );
						int SelectedIronItem = IronSpinner.getSelectedItemPosition();
						String SelectedIronItemRecID=arSpinnerIronStat[SelectedIronItem];
			            DataToSend=DataToSend + "&" + arObjName[i] + "=" + URLEncoder.encode(SelectedIronItemRecID, "UTF-8");
					}
				}
				}

	            DataToSend=DataToSend + "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
	            DataToSend=DataToSend + "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");	                 
	            conn.setConnectTimeout(ConnectTimeOut);
	            conn.setReadTimeout(ReadTimeOut);
	            conn.setDoOutput(true);
	      
	            conn.setRequestMethod("POST");
	            conn.setInstanceFollowRedirects(true);
	            // Create the form content
	            
	      
	            conn.setFixedLengthStreamingMode(DataToSend.getBytes().length);

	            conn.setRequestProperty("Content-Type",
	                    "application/x-www-form-urlencoded");
	            PrintWriter out = new PrintWriter(conn.getOutputStream());
	            out.print(DataToSend);
	            out.flush();
	            out.close();
	            
	            Scanner inStream = new Scanner(conn.getInputStream());

	            //read the whole response
	            while(inStream.hasNextLine())
	                RecievedData+=(inStream.nextLine());
	            
	    	}
	    	// catch some error
	        catch(MalformedURLException ex) 
	        { 
	        	// URL is invalid
	        	ErrorMsg= "Err1:" + ex.toString();
	        } 
	        catch(IOException ioe) 
	        {  
	        	// can not read from server
	        	ErrorMsg= "Err2:" + ioe.toString();
	        } 
	        
		 endtime = System.currentTimeMillis();
		 
		 SharedPreferences.Editor connprefs = settings.edit();
		 connprefs.putString("LastCmdConnExecTime", Float.toString(endtime-starttime));
		 connprefs.putString("LastCmdSend", "RLCreateBGADoc");
		 connprefs.commit();
	        
		 String [] arRcvdData= "".split(".");
		 String BGADocDate="";
		 String BGADocNumber="";
		 String BGADocRecordID="";
		 String SignatureOnBGADocRecID="";
		 // set when the server refused the document without a hard error
		 String FailCode="";
		 if (ErrorMsg.length() == 0) 	
		 { 
			 arRcvdData=RecievedData.split(IPhoneDelimiter_RegExp);
			 if (arRcvdData.length>1)
			 {
				 // At least 2 fields are needed per row. Field 1 is a status code with "0" for
				 // success, and field 2 a message with <BR> line breaks.
				 int NoOfFieldsInRow = Integer.parseInt(arRcvdData[0]);
				 if (NoOfFieldsInRow <2)
				 {
					 ErrorMsg=arRcvdData[1];
				 }
				 else if (NoOfFieldsInRow>=2)
				 {
					 if (arRcvdData[1].equals("0"))
				    {
						Toast.makeText(RepairLab.this, arRcvdData[2].replace("<BR>", "\n").replace("<br>", "\n"), Toast.LENGTH_LONG).show();
				    	
				    	// Field 3 lists the signature id, document number, date and document
				    	// record id, comma-separated. With fewer than four parts they stay empty,
				    	// which skips the signature step.
				    	String [] arBGADocRec	= arRcvdData[3].split(",");
					    if (arBGADocRec.length>=4)
						{
					    SignatureOnBGADocRecID=arBGADocRec[0];
					    BGADocNumber=arBGADocRec[1];
						BGADocDate=arBGADocRec[2];
						BGADocRecordID=arBGADocRec[3];
						}
				    }
					else
					{
					   // Code -9993 is reported only by a toast, with no error panel. Any other
					   // non-zero code gets both.
					   if (arRcvdData[1].equals("-9993"))
					   {
						   FailCode=arRcvdData[1];
						   Toast.makeText(RepairLab.this, arRcvdData[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + FailCode, Toast.LENGTH_LONG).show();
					   }
					   else
					   {
						   ErrorMsg=arRcvdData[1];
						   Toast.makeText(RepairLab.this, arRcvdData[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + ErrorMsg, Toast.LENGTH_LONG).show();
						   FailCode=ErrorMsg;
					   }
					}
				    

				 }

			 }
			 else
			 {
				 ErrorMsg="Result From Server is Short";
			 }
		 }	
	        
		 if (ErrorMsg.length() > 0) 	
		 {
			 	ErrorMsg = ErrorMsg.replace("<BR>", "\n").replace("<br>", "\n");
			 	obj.removeAllViews();
		        Tvobj= new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strError));	
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize( (float) 20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(ErrorMsg);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				EdObj.requestFocus();
				obj.addView(EdObj);	
				
				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strRcvdData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize( (float) 20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(RecievedData);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);

				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strSndData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize( (float) 20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);								
				// After an error the buttons come back so the user can try again.
				ShowAllBtns();
		 }
		 else if (FailCode.length() == 0)
		 {
				((Button) RepairLab.this.findViewById(R.id.RLbuttonUpdate)).setVisibility(View.VISIBLE); 
				// On success the update, signature and camera buttons return, and the issue button
				// follows the status. The invoice, delivery-note and form buttons stay hidden from
				// the earlier HideAllBtns.
				ShowRLbuttonIssueBaseOnIronStatus();
				((Button) RepairLab.this.findViewById(R.id.RLbuttonSignature)).setVisibility(View.VISIBLE); 
		        ((Button) RepairLab.this.findViewById(R.id.RLbuttonCamera)).setVisibility(View.VISIBLE); 
				Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
				// The key is built from the returned id, so id 12 checks SigAfter12.
				if ((BGADocRecordID.length()>0) && (settings.getString("SigAfter"+SignatureOnBGADocRecID, "n").equals("y")))
				{
				Intent intent = new Intent(RepairLab.this, CapureSignature.class);
				intent.putExtra(EXTRA_MESSAGE, SignatureOnBGADocRecID+ActvtyToActvtyDelimiter+
						BGADocNumber+ActvtyToActvtyDelimiter+
						BGADocDate+ActvtyToActvtyDelimiter+
						BGADocRecordID+ActvtyToActvtyDelimiter+
						AccountKey+ActvtyToActvtyDelimiter+
						ActvtyToActvtyDelimiter+
						"x");
				startActivityForResult(intent,666);
        		}
		 }
		 else 
		 {
			 // A refused document, with FailCode set, only restores the buttons.
			 ShowAllBtns();
	    }
	    }
			

	    /**
	     * After a successful issue, a second tap closes the activity with RESULT_OK and the issued
	     * message for the opener. Before that, it hides the buttons and runs DoRepairLabIssue on
	     * the UI thread behind a progress dialog.
	     */
	    public void RepairLabIssue(View view) throws IOException 
        {
		  if (SubmitRepairLabHasBeenDoneAlready)
		  {
  		    Intent intent = new Intent();
            intent.putExtra("MyResultMsg", getResources().getString(R.string.strRepairLabIssueOK));
            setResult(RESULT_OK, intent);
            finish();
		  } 
		  else
		  {
  			HideAllBtns();
  			
  			dialog = new ProgressDialog(RepairLab.this);
  			dialog.setMessage(getResources().getString(R.string.strGettingData));
  			dialog.show();	
  			
	    	new Thread() 
	    	{
	    		public void run() 
	    		{
	    			handler.post(new Runnable() 
	    			{
	    				public void run() 
	    				{
	    					DoRepairLabIssue(); 
	    					dialog.dismiss();   
	    				}
	    			});
	    		}
	    	}.start();
		  }
        }
	    
	    
	    /**
	     * Posts IssueRepairLab with every edit box and the current iron status. A "0" in field 1
	     * marks success. Any other code is shown by toast and only restores the buttons, while
	     * transport or format errors fill RLErrorMsgll.
	     */
	    void DoRepairLabIssue() 
	    {
	    	Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
	    	LinearLayout obj;
	    	TextView Tvobj;
	    	EditText EdObj;
	    	obj=(LinearLayout)RepairLab.this.findViewById(R.id.RLErrorMsgll);
	    	obj.removeAllViews();
	    	SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);    		
	    	String ServerURL = settings.getString("ServerURL", "");
	    	String UserName = settings.getString("UserName","");
	    	String UserPassword = settings.getString("UserPassword","");
	    	int ConnectTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000);
	    	int ReadTimeOut=(int) (Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000);
	    	String ErrorMsg="";
	    	String RecievedData="";
	    	String DataToSend="";
	    	long starttime,endtime;
	    	starttime = System.currentTimeMillis();      

	    	URL url;
	    	try 
	    	{
	            url = new URL(ServerURL+"/IPhoneWebService.asp");
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            
	            DataToSend="UserName=" + URLEncoder.encode(UserName, "UTF-8") 
	            + "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8")
	            + "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8")
	            + "&CMD=" + URLEncoder.encode("IssueRepairLab", "UTF-8")
	            + "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID",""), "UTF-8");

	            for (int i=0;i<AddNewObjectsPtr;i++)
	            {
	            if (arObjType[i].equals("EDIT"))
				{
	            String EditBxString=((EditText) findViewById(i+9500)).getText().toString().replaceAll("\\n", "<BR>");
	            DataToSend=DataToSend + "&" + arObjName[i] + "=" + URLEncoder.encode(EditBxString, "UTF-8");
	            }
	            else if ((arObjType[i].equals("SPINNER")))
				{
					if (arObjName[i].toUpperCase().equals("ServiceLabIronStatus".toUpperCase()))
		            {
						Spinner IronSpinner = ((Spinner) RepairLab.this.findViewById(i+9500) );
						int SelectedIronItem = IronSpinner.getSelectedItemPosition();
						String SelectedIronItemRecID=arSpinnerIronStat[SelectedIronItem];
			            DataToSend=DataToSend + "&" + arObjName[i] + "=" + URLEncoder.encode(SelectedIronItemRecID, "UTF-8");
					}
				}
				}

	            DataToSend=DataToSend + "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
	            DataToSend=DataToSend + "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");	                 
	            conn.setConnectTimeout(ConnectTimeOut);
	            conn.setReadTimeout(ReadTimeOut);
	            conn.setDoOutput(true);
	      
	            conn.setRequestMethod("POST");
	            conn.setInstanceFollowRedirects(true);
	            // Create the form content
	            
	      
	            conn.setFixedLengthStreamingMode(DataToSend.getBytes().length);

	            conn.setRequestProperty("Content-Type",
	                    "application/x-www-form-urlencoded");
	            PrintWriter out = new PrintWriter(conn.getOutputStream());
	            out.print(DataToSend);
	            out.flush();
	            out.close();
	            
	            Scanner inStream = new Scanner(conn.getInputStream());

	            //read the whole response
	            while(inStream.hasNextLine())
	                RecievedData+=(inStream.nextLine());
	            
	    	}
	    	// catch some error
	        catch(MalformedURLException ex) 
	        { 
	        	// URL is invalid
	        	ErrorMsg= "Err1:" + ex.toString();
	        } 
	        catch(IOException ioe) 
	        {  
	        	// can not read from server
	        	ErrorMsg= "Err2:" + ioe.toString();
	        } 
	        
		 endtime = System.currentTimeMillis();
		 
		 SharedPreferences.Editor connprefs = settings.edit();
		 connprefs.putString("LastCmdConnExecTime", Float.toString(endtime-starttime));
		 connprefs.putString("LastCmdSend", "IssueRepairLab");
		 connprefs.commit();
	        
		 String [] arRcvdData= "".split(".");
		 // set when the server refused the issue without a hard error
		 String FailCode="";
		 if (ErrorMsg.length() == 0) 	
		 { 
			 arRcvdData=RecievedData.split(IPhoneDelimiter_RegExp);
			 if (arRcvdData.length>1)
			 {
				 int NoOfFieldsInRow = Integer.parseInt(arRcvdData[0]);
				 // Fewer than 2 fields means field 1 holds the error text.
				 if (NoOfFieldsInRow <2)
				 {
					 ErrorMsg=arRcvdData[1];
				 }
				 else if (NoOfFieldsInRow>=2)
				 {
					 if (arRcvdData[1].equals("0"))
					 {
						Toast.makeText(RepairLab.this, arRcvdData[2].replace("<BR>", "\n").replace("<br>", "\n"), Toast.LENGTH_LONG).show();
					 }
					 else
					 {
					   FailCode=arRcvdData[1];
					   Toast.makeText(RepairLab.this, arRcvdData[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + FailCode, Toast.LENGTH_LONG).show();
					 }

				 }

			 }
			 else
			 {
				 ErrorMsg="Result From Server is Short";
			 }
		 }	
	        
		 if (ErrorMsg.length() > 0) 	
		 {
			 	ErrorMsg = ErrorMsg.replace("<BR>", "\n").replace("<br>", "\n");
			 	obj.removeAllViews();
		        Tvobj= new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strError));	
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize( (float) 20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(ErrorMsg);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				EdObj.requestFocus();
				obj.addView(EdObj);	
				
				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strRcvdData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize( (float) 20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(RecievedData);
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);

				Tvobj=new TextView(this);
				Tvobj.setText(getResources().getString(R.string.strSndData));
				Tvobj.setTextColor(Color.parseColor("#ffffff"));
				Tvobj.setBackgroundColor(Color.parseColor("#ff0000")); //Red
				Tvobj.setTextSize( (float) 20);
				obj.addView(Tvobj);
				
				EdObj=new EditText(this);
				EdObj.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				EdObj.setTextColor(Color.parseColor("#ff0000"));
				EdObj.setBackgroundColor(Color.parseColor("#ffffff"));
				obj.addView(EdObj);								
				ShowAllBtns();
		 }
		 else if (FailCode.length() == 0)
		 {
			// From here the issue button reads as finish and the menu refuses item changes; the
			// next issue tap ends the activity.
			SubmitRepairLabHasBeenDoneAlready = true;
			((Button) RepairLab.this.findViewById(R.id.RLbuttonSignature)).setVisibility(View.VISIBLE); 
		    ((Button) RepairLab.this.findViewById(R.id.RLbuttonCamera)).setVisibility(View.VISIBLE); 
		    ((Button) RepairLab.this.findViewById(R.id.RLbuttonIssue)).setText(getResources().getString(R.string.strFinish));
		    ShowRLbuttonIssueBaseOnIronStatus();
			// When signing follows the issue, the signature screen opens at once with result 777.
			if (SignatureAfterIssueRepair)
			{
				Toast.makeText(RepairLab.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RepairLab.this, CapureSignature.class);
				intent.putExtra(EXTRA_MESSAGE, "41"+ActvtyToActvtyDelimiter+
						"0"+ActvtyToActvtyDelimiter+
						RepairLabNo+ActvtyToActvtyDelimiter+
						RepairLabRecordID+ActvtyToActvtyDelimiter+
						AccountKey+ActvtyToActvtyDelimiter+
						ActvtyToActvtyDelimiter+
						"x");
				startActivityForResult(intent,777);
			}			
		 }
		 else 
		 {
			 ShowAllBtns();
	    }
	    }

	    /**
	     * Runs from the update button and from iron status changes. It hides the buttons and runs
	     * DoUpdateRepairLab on the UI thread behind a progress dialog, and that method's closing
	     * ShowAllBtns brings them back.
	     */
	    public void RLUpdate(View view) 
        {
 			HideAllBtns();
 			dialog = new ProgressDialog(RepairLab.this);
 			dialog.setMessage(getResources().getString(R.string.strUpdatingData));
 			dialog.show();			
    	
    	new Thread() 
    	{
    		public void run() 
    		{
    			handler.post(new Runnable() 
    			{
    				public void run() 
    				{
    					DoUpdateRepairLab(); 
    					dialog.dismiss();   
    				}
    			});
    		}
    	}.start();
        	
        }
		

		/**
		 * Shows update and camera. It shows issue, and signature unless that follows the issue,
		 * only when the selected status allows issuing, and shows the form, invoice and
		 * delivery-note buttons by their flags. Buttons whose flags are off keep their current
		 * visibility, which is why the load hides everything first.
		 */
		void ShowAllBtns()
		{
		((Button) RepairLab.this.findViewById(R.id.RLbuttonUpdate)).setVisibility(View.VISIBLE);
		
		// Reads the live selection, not LastServiceLabIronSpinnerPos, so a choice that has not
		// been sent already governs the issue button.
		int Sel=((Spinner) RepairLab.this.findViewById(IronStatusSpinnerObjID+9500) ).getSelectedItemPosition();
		Button RLbuttonIssue=(Button) RepairLab.this.findViewById(R.id.RLbuttonIssue);
    	Button RLbuttonSignature=(Button) RepairLab.this.findViewById(R.id.RLbuttonSignature);
        if (arSpinnerIronCanIssueRepairLab[Sel].toUpperCase().equals("y".toUpperCase()))
		        {
			    RLbuttonIssue.setVisibility(View.VISIBLE);
			    if (!SignatureAfterIssueRepair) RLbuttonSignature.setVisibility(View.VISIBLE);
		    	}
		   else
		      {
		    	RLbuttonIssue.setVisibility(View.INVISIBLE);
		    	RLbuttonSignature.setVisibility(View.INVISIBLE);
			  }
		((Button) RepairLab.this.findViewById(R.id.RLbuttonCamera)).setVisibility(View.VISIBLE);
		if (ShowFormsBtnInRepairLab)
		{((Button) RepairLab.this.findViewById(R.id.RLbuttonFormList)).setVisibility(View.VISIBLE);}
		if ((EnCreateBGAInvoice) && (ShowCreateInvInRepairLab))
	    {((Button) RepairLab.this.findViewById(R.id.RLbuttonInvoice)).setVisibility(View.VISIBLE);}
		if ((EnCreateBGADeliveryNote) && (ShowCreateDNoteInRepairLab))
		{((Button) RepairLab.this.findViewById(R.id.RLbuttonDeliveryNote)).setVisibility(View.VISIBLE);}
		}
		
		/**
		 * Makes all seven action buttons invisible, so none can be tapped while a request runs.
		 */
		void HideAllBtns()
		{
		((Button) RepairLab.this.findViewById(R.id.RLbuttonUpdate)).setVisibility(View.INVISIBLE);
		((Button) RepairLab.this.findViewById(R.id.RLbuttonIssue)).setVisibility(View.INVISIBLE);
		((Button) RepairLab.this.findViewById(R.id.RLbuttonSignature)).setVisibility(View.INVISIBLE);
		((Button) RepairLab.this.findViewById(R.id.RLbuttonCamera)).setVisibility(View.INVISIBLE);
		((Button) RepairLab.this.findViewById(R.id.RLbuttonFormList)).setVisibility(View.INVISIBLE);
		((Button) RepairLab.this.findViewById(R.id.RLbuttonInvoice)).setVisibility(View.INVISIBLE);
		((Button) RepairLab.this.findViewById(R.id.RLbuttonDeliveryNote)).setVisibility(View.INVISIBLE);
		}

		/**
		 * Only ever shows the issue button; when the selected status forbids issuing, it leaves
		 * the button as it is.
		 */
		void ShowRLbuttonIssueBaseOnIronStatus()
		{
		  Button RLbuttonIssue=(Button) RepairLab.this.findViewById(R.id.RLbuttonIssue);
          int Sel=((Spinner) RepairLab.this.findViewById(IronStatusSpinnerObjID+9500) ).getSelectedItemPosition();
		  if (arSpinnerIronCanIssueRepairLab[Sel].toUpperCase().equals("y".toUpperCase()))
		  {
		    RLbuttonIssue.setVisibility(View.VISIBLE);
		  }
		}
		private void setAsLink(TextView bgaDocLink, String bgaDocURL, String bgaDocDescription) {
			// Pattern.quote makes dots and other characters in the URL match literally.
			Pattern pattern = Pattern.compile(Pattern.quote(bgaDocURL));
			Linkify.addLinks(bgaDocLink, pattern, "http://");
			bgaDocLink.setText(Html.fromHtml("<a href='http://"+bgaDocURL+"'>"+bgaDocDescription+"</a>"));
		}
}
