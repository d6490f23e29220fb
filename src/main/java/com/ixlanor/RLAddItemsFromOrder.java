/*
 * Shows the items of a repair-lab order fetched from a web service, lets the user enter quantities
 * or scan barcodes, then posts the entries back and returns the server's reply to the opening
 * activity. onCreate splits the opener's extra into two record IDs. DoShowOrderItems then posts a
 * LoadRLOrderItems form request and builds labels, numeric fields, scanner fields and icons from
 * the delimited reply. Each editable cell is recorded in parallel arrays at index n, with edit
 * field ID 9000+n and scan button ID 10000+n; onClick and onActivityResult use these IDs to fill a
 * field from a scan. DoUpdateRepairLabItems reads the fields back through the same arrays, sends
 * AddRLOrderItems, and on success finishes with RESULT_OK.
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
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import java.util.Scanner;

/**
 * Acts as its own click listener so the scan buttons created at run time are routed to onClick.
 */
public class RLAddItemsFromOrder extends Activity implements View.OnClickListener
{
	/**
	 * Intent extra key under which the opener passes the two record IDs, joined by the primary
	 * delimiter.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	/**
	 * Passed as the name to getSharedPreferences in both requests, so the show and update paths
	 * read and write the same preference store.
	 */
	private static final String My_Params_PREFS_NAME = null;
	public String strParamFromOpener;

	int ScreenWidth;
	int ScreenHeight;

	/**
	 * Regex for the literal sequence .!!. that separates top-level tokens in the opener's extra
	 * and in every server reply; the brackets make each dot literal.
	 */
	String IPhoneDelimiter_RegExp="[.][!][!][.]";
	/**
	 * Splits a header token into display name and field type, written as name//type.
	 */
	String SecondaryDelimiter_RegExp="[/][/]";
	String RepairLabRecordID;
	String ServiceLabRecordID;

	/**
	 * Parallel arrays filled from index 1 up to RepairLabItemsRecordIDPtr; index 0 is never
	 * written because the pointer is incremented before each store. Entry n belongs to the edit
	 * field with ID 9000+n.
	 */
	int[] arRepairLabItemsRecordID=new int[1000];
	String[] arRepairLabItemsOpenQty=new String[1000];
	String[] arRepairLabItemsSpacialType=new String[1000];
	/**
	 * Both the count of filled entries and the last used index; reset to 0 each time the order
	 * items are built.
	 */
	int RepairLabItemsRecordIDPtr;
	/**
	 * ID of the edit field that receives the next scan result, set in onClick and read in
	 * onActivityResult.
	 */
	int ScannerFocusOnViewID;  
	
	/**
	 * Created on the UI thread, so runnables posted to it run on that thread.
	 */
	private Handler handler=new Handler();
	ProgressDialog				dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must provide RLEIlinearLayout for the item rows and RLEIErrorMsgll for update
		// errors.
		setContentView(R.layout.activity_repair_lab_edit_item);
		
		// Allow network calls on the main thread.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		  
		Intent thisCallerIntent = getIntent();
		strParamFromOpener = thisCallerIntent.getStringExtra(EXTRA_MESSAGE);

         Display thisDisplay = getWindowManager().getDefaultDisplay();
         int width;     
         int height;
                  
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) 
         {
             Point size = new Point();
             thisDisplay.getSize(size);
             width = size.x;
             height = size.y;
         } 
         else 
         {
             width = thisDisplay.getWidth();  // deprecated in api 13
             height = thisDisplay.getHeight();  // deprecated in api 13
         }

         ScreenWidth=width;
         ScreenHeight=height;
         
		// The extra must hold at least two tokens; for example "12.!!.34" gives RepairLabRecordID
		// "12" and ServiceLabRecordID "34".
		String[] strParams=strParamFromOpener.split(IPhoneDelimiter_RegExp);

		RepairLabRecordID=strParams[0];
		ServiceLabRecordID=strParams[1];
		
		// The dialog is shown first; the thread only posts DoShowOrderItems back through handler,
		// so the request and the view building run on the main thread, and dismiss follows once
		// both are done.
		dialog = new ProgressDialog(this);						
		dialog.setMessage(getResources().getString(R.string.strGettingData));	
		dialog.show();
		Thread thread	= new Thread()	{
    		@Override
    		public void run()
    		{
				handler.post(new Runnable()
				{
					public void run()
					{
						DoShowOrderItems();
						dialog.dismiss();						
					}
				});
    		}
		};
		thread.start();
	}
	
	/**
	 * Fetches the order's rows with one POST and appends views for them to RLEIlinearLayout; on
	 * any transport or format error it appends the error, the raw reply and the sent form data
	 * instead.
	 */
	void DoShowOrderItems()
	{
		
		String IphoneResult = null;
		String errMsg=null;		
		String DataToSend;
		String[] SubItems;

		
       	SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		
		String strServerURL="";
		String strUserName="";
		String strUserPassword="";
	    int ServerConnectTimeout;
	    int ServerSocketTimeout;
	    
		strServerURL =settings.getString("ServerURL", ""); 
		strUserName =settings.getString("UserName", "");
		strUserPassword =settings.getString("UserPassword", "");
		// Timeouts are stored as seconds in string form and converted to milliseconds, so "2.5"
		// gives 2500; both conversions read the ConnectTimeout key, with different defaults.
		ServerConnectTimeout=(int)( Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000.0f);
		ServerSocketTimeout=(int)( Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000.0f);
		
	    // Start time for the duration stored afterwards under LastCmdConnExecTime.
	    long	StopWatch=System.currentTimeMillis();    	        
        DataToSend="";        
        try
        {  
          URL url = new URL(strServerURL+"/IPhoneWebService.asp");
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          // Every value is URL-encoded, so the body is plain ASCII and its byte length equals the
          // number of characters the PrintWriter writes.
          DataToSend=DataToSend+
        		  "UserName=" + URLEncoder.encode(strUserName, "UTF-8");
          
          DataToSend=DataToSend+
        	  "&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8");
		  DataToSend=DataToSend+
    		  "&CMD=" + URLEncoder.encode("LoadRLOrderItems", "UTF-8"); 
		  DataToSend=DataToSend+
		      "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", "") , "UTF-8");
		  DataToSend=DataToSend+
		    		  "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8");   
		  DataToSend=DataToSend+
		    		  "&ServiceLabRecordID=" + URLEncoder.encode(ServiceLabRecordID, "UTF-8");
		  // Reports the previous command and its duration, read before this request overwrites
		  // them below.
		  DataToSend=DataToSend+
				  "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8"); 
		  DataToSend=DataToSend+
				  "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8"); 
		  
		  
		  conn.setConnectTimeout(ServerConnectTimeout);
		  conn.setReadTimeout(ServerSocketTimeout);          
          conn.setDoOutput(true);
          conn.setRequestMethod("POST");
          // Fixed-length mode has to be set before getOutputStream opens the connection.
          conn.setFixedLengthStreamingMode(DataToSend.getBytes().length);
          
          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          PrintWriter outOutputStream = new PrintWriter(conn.getOutputStream());
          outOutputStream.print(DataToSend);
          
          outOutputStream.flush();
          outOutputStream.close();
          Scanner inStream = new Scanner(conn.getInputStream());
          
          IphoneResult="";
          // Lines are joined without separators, so line breaks in the reply are dropped before
          // the reply is split on the delimiter.
          while(inStream.hasNextLine())
          {
        	  IphoneResult += (inStream.nextLine()); 
          }
          // An empty errMsg marks success; each later stage checks it before going on.
          errMsg="";
        }
        catch(MalformedURLException ex)
        {
        	errMsg="Err1:"+ex.toString();
        	IphoneResult="";
        }
        catch(IOException ex)
        {
        	errMsg="Err2:"+ex.toString();
        	IphoneResult="";
        }
	     
		  // Runs after a failed request as well, so the next request also reports this one; the
		  // duration is elapsed milliseconds as a float string, such as "843.0".
		  SharedPreferences.Editor editor = settings.edit();				    
		  editor.putString("LastCmdConnExecTime", 
					Float.toString(System.currentTimeMillis()-StopWatch));  
		  editor.putString("LastCmdSend", "LoadRLOrderItems");
		  editor.commit();
		  
		LinearLayout myList=(LinearLayout)findViewById(R.id.RLEIlinearLayout);
		   
		TextView myTxt;				

		EditText myEdit;
		ImageView myImgView;
		Button btnNewObj=null;
		
		String[] ServerOutputSub;
		String[] iArOrderNames=null;
		String[] iArOrderFields=null;
		int NoOfFieldsInRow=0;

		SubItems="".split(".");
		ServerOutputSub="".split("."); 
		
		if (errMsg.length()==0)
		{
			// Reply layout: token 0 is the field count N, tokens 1..N are name//type headers, and
			// rows of N tokens follow. If N is below 1, token 1 holds the server's error text
			// instead.
			SubItems=IphoneResult.split(IPhoneDelimiter_RegExp);

			if (SubItems.length>1)
			{
				NoOfFieldsInRow=Integer.parseInt(SubItems[0]);
				// There must be room for all N headers; with 4 tokens, N=3 passes this check and
				// N=4 fails it.
				if (NoOfFieldsInRow<1){errMsg=SubItems[1];}
				else if (NoOfFieldsInRow>=SubItems.length){errMsg="Result From Server is Short";}
			}
			else
			{
				errMsg="Result From Server is Short";
			}
		}
		
		if (errMsg.length()==0)
		{  
			iArOrderNames=new String[NoOfFieldsInRow];				
			iArOrderFields=new String[NoOfFieldsInRow];			
						
			for(int i=0; i<NoOfFieldsInRow;i++)
			{
				// A header without // gets an empty type, so its column is shown as plain text.
				ServerOutputSub=SubItems[i+1].split(SecondaryDelimiter_RegExp);

				iArOrderNames[i]=ServerOutputSub[0];
				if (ServerOutputSub.length>1)
				{
					iArOrderFields[i]=ServerOutputSub[1];
				}
				else
				{
					iArOrderFields[i]="";
				}
			}
			
			// Restarts the entry arrays so their indices match the fields created in this pass.
			RepairLabItemsRecordIDPtr=0;
			
			// Each row starts at MyPtr+1: token 0 is the record ID, token 1 the open quantity,
			// and tokens 2..N-1 are displayed. The bound admits only complete rows. Example with
			// N=4 and 13 tokens: rows start at 5 and 9, and MyPtr=12 stops, since 12 is not below
			// 9.
			for (int MyPtr=NoOfFieldsInRow;MyPtr<(SubItems.length-NoOfFieldsInRow);MyPtr=MyPtr+NoOfFieldsInRow)
			{
				int iOrderItemsRecordID=Integer.parseInt(SubItems[MyPtr+1]);
				// Falls back to an empty open quantity when the row has no token at that position.
				String iOrderItemsOpenQty=(MyPtr+2<SubItems.length)?SubItems[MyPtr+2]:"";

				for(int i=2; i<NoOfFieldsInRow;i++)								
				{					
					// Only columns typed EditItemQty or MaintenanceKit become inputs or icons,
					// chosen by the cell value Edit, EditScanner, IconChecked or IconNotChecked,
					// compared ignoring case; any other value in these columns adds no view.
					if (iArOrderFields[i].toUpperCase().equals("EditItemQty".toUpperCase()) || iArOrderFields[i].toUpperCase().equals("MaintenanceKit".toUpperCase()))
					{									
						// The capacity check keeps the pointer at 999 or below, so a store never
						// indexes past the arrays; further editable cells are then skipped.
						if (SubItems[MyPtr+1+i].toUpperCase().equals("Edit".toUpperCase()) && RepairLabItemsRecordIDPtr+1<arRepairLabItemsRecordID.length)
						{
							String strFgClr="#000000";
							String strBgClr="#006400";
							// EditItemQty uses black and white, MaintenanceKit two greens; the
							// label uses the field's two colors swapped.
							if (iArOrderFields[i].toUpperCase().equals("EditItemQty".toUpperCase())){strBgClr="#ffffff";}else{strFgClr="#BBFFCC";}
							
							// Incremented first so entries start at 1; the edit ID 9000+n below
							// ties this view to entry n.
							RepairLabItemsRecordIDPtr=RepairLabItemsRecordIDPtr+1;
							arRepairLabItemsRecordID[RepairLabItemsRecordIDPtr]=iOrderItemsRecordID;
							arRepairLabItemsSpacialType[RepairLabItemsRecordIDPtr]=iArOrderFields[i];
							arRepairLabItemsOpenQty[RepairLabItemsRecordIDPtr]=iOrderItemsOpenQty;
							
							myTxt = new TextView(this);
							myTxt.setText(iArOrderNames[i]);								    
							myTxt.setGravity(Gravity.RIGHT);									
							myTxt.setTextColor(Color.parseColor(strBgClr));
							myTxt.setBackgroundColor(Color.parseColor(strFgClr));
							myTxt.setTextSize(20);			    
							myList.addView(myTxt);
							
							myEdit = new EditText(this);
							myEdit.setText("");
							myEdit.setTextSize(20);
							myEdit.setTypeface(null, Typeface.BOLD);
							myEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
							myEdit.setGravity(Gravity.LEFT);
							myEdit.setWidth(200);
							// Accepts signed decimal numbers, and the update later sends this text
							// as the entered quantity.
							myEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
							myEdit.setId(9000+RepairLabItemsRecordIDPtr);
							myEdit.setTextColor(Color.parseColor(strFgClr));
							myEdit.setBackgroundColor(Color.parseColor(strBgClr));							
							myList.addView(myEdit);																				
						}
						else if (SubItems[MyPtr+1+i].toUpperCase().equals("EditScanner".toUpperCase()) && RepairLabItemsRecordIDPtr+1<arRepairLabItemsRecordID.length)
						{									
							String strFgClr="#000000";
							String strBgClr="#006400";
							if (iArOrderFields[i].toUpperCase().equals("EditItemQty".toUpperCase())){strBgClr="#ffffff";}else{strFgClr="#BBFFCC";}
							
							RepairLabItemsRecordIDPtr=RepairLabItemsRecordIDPtr+1;
							arRepairLabItemsRecordID[RepairLabItemsRecordIDPtr]=iOrderItemsRecordID;
							arRepairLabItemsSpacialType[RepairLabItemsRecordIDPtr]=iArOrderFields[i];
							arRepairLabItemsOpenQty[RepairLabItemsRecordIDPtr]=iOrderItemsOpenQty;
							
							myTxt = new TextView(this);
							myTxt.setText(this.getResources().getString(R.string.strBarCodeNo));									    
							myTxt.setGravity(Gravity.RIGHT);									
							myTxt.setTextColor(Color.parseColor(strBgClr));
							myTxt.setBackgroundColor(Color.parseColor(strFgClr));
							myTxt.setTextSize(20);			    
							myList.addView(myTxt);
							
							myEdit = new EditText(this);
							myEdit.setText("");
							myEdit.setTextSize(20);
							myEdit.setTypeface(null, Typeface.BOLD);
							myEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
							myEdit.setGravity(Gravity.LEFT);
							// Scanner fields span nearly the full screen width measured in
							// onCreate.
							myEdit.setWidth(ScreenWidth-50);									    
							myEdit.setInputType(InputType.TYPE_CLASS_TEXT);
							myEdit.setId(9000+RepairLabItemsRecordIDPtr);
							myEdit.setTextColor(Color.parseColor(strFgClr));
							myEdit.setBackgroundColor(Color.parseColor(strBgClr));							
							myList.addView(myEdit);							
							
							btnNewObj = new Button(this);
							btnNewObj.setText(this.getResources().getString(R.string.strScanBarCodeNo));
							btnNewObj.setTextSize(20);
							btnNewObj.setTextColor(getResources().getColor(R.color.btnFontColor));													
							btnNewObj.setBackgroundResource(R.drawable.my_button);
							btnNewObj.setTypeface(null, Typeface.BOLD);
							btnNewObj.setGravity(Gravity.RIGHT);
							// Button ID 10000+n lets onClick find field 9000+n; with at most 999
							// entries the field IDs stay below 10000 and never collide with button
							// IDs.
							btnNewObj.setId(10000+RepairLabItemsRecordIDPtr);
							btnNewObj.setOnClickListener(this);
							myList.addView(btnNewObj);							
						}
						else if (SubItems[MyPtr+1+i].toUpperCase().equals("IconChecked".toUpperCase()))
						{
							String strBgClr="#000000";
							if (iArOrderFields[i].toUpperCase().equals("MaintenanceKit".toUpperCase())){strBgClr="#BBFFCC";}
							
							myTxt = new TextView(this);
							myTxt.setText(iArOrderNames[i]);									    
							myTxt.setGravity(Gravity.RIGHT);									
							myTxt.setTextColor(Color.parseColor("#006400"));
							myTxt.setBackgroundColor(Color.parseColor(strBgClr));
							myTxt.setTextSize(20);			    
							myList.addView(myTxt);
															
							myImgView = new ImageView(this);					    								
							myImgView.setImageResource(R.drawable.answer_good); 
							myImgView.setBackgroundColor(Color.parseColor(strBgClr));							
							myList.addView(myImgView);									  											
						}
						else if (SubItems[MyPtr+1+i].toUpperCase().equals("IconNotChecked".toUpperCase()))
						{
							String strBgClr="#000000";
							if (iArOrderFields[i].toUpperCase().equals("MaintenanceKit".toUpperCase())){strBgClr="#BBFFCC";}
							
							myTxt = new TextView(this);
							myTxt.setText(iArOrderNames[i]);									    
							myTxt.setGravity(Gravity.RIGHT);									
							myTxt.setTextColor(Color.parseColor("#006400"));
							myTxt.setBackgroundColor(Color.parseColor(strBgClr));
							myTxt.setTextSize(20);			    
							myList.addView(myTxt);
							
							myImgView = new ImageView(this);					    								
							myImgView.setImageResource(R.drawable.answer_bad); 
							myImgView.setBackgroundColor(Color.parseColor(strBgClr));							
							myList.addView(myImgView);
						}							
					}
					else 
					{
						// Plain columns show "name value" for rows with a positive record ID and
						// only the value otherwise; a name Part with value X shows "Part X" for ID
						// 17 but "X" for ID 0.
						myTxt = new TextView(this);
						if (iOrderItemsRecordID>0)
						{
							myTxt.setText(iArOrderNames[i]+" "+SubItems[MyPtr+1+i]); 
						}
						else
						{
							myTxt.setText(SubItems[MyPtr+1+i]);
						}
											    
						myTxt.setGravity(Gravity.RIGHT);									
						myTxt.setTextColor(Color.parseColor("#ffffff"));
						myTxt.setTextSize(20);			    
						myList.addView(myTxt);
					}					
				}
		    	
		    	// A thin red bar and a blank line separate one row from the next.
		    	myTxt = new TextView(this);
		    	myTxt.setText(" ");
		    	myTxt.setBackgroundColor(Color.parseColor("#ff0000"));
		    	myTxt.setTextSize(3);		    			    	
		    	myList.addView(myTxt);				
				
				myTxt = new TextView(this);
				myTxt.setText(" ");								    
				myList.addView(myTxt);																														
			}
		}
		
		if (errMsg.length()>0)
		{
			// The error view lists the error, the raw reply and the request body, with the
			// password value masked up to the next &.
			myTxt = new TextView(this);
			myTxt.setText(getResources().getString(R.string.strError)); 
			myTxt.setTextColor(Color.parseColor("#ffffff"));
			myTxt.setBackgroundColor(Color.parseColor("#ff0000"));			
			myList.addView(myTxt);
			
			myEdit = new EditText(this);
			myEdit.setText(errMsg);
			myEdit.setTextColor(Color.parseColor("#ff0000"));
			myList.addView(myEdit);

			myTxt = new TextView(this);
			myTxt.setText(getResources().getString(R.string.strRcvdData)); 
			myTxt.setTextColor(Color.parseColor("#ffffff"));
			myTxt.setBackgroundColor(Color.parseColor("#ff0000"));			
			myList.addView(myTxt);
			
			myEdit = new EditText(this);
			myEdit.setText(IphoneResult);
			myEdit.setTextColor(Color.parseColor("#ff0000"));
			myList.addView(myEdit);
			

			myTxt = new TextView(this);
			myTxt.setText(getResources().getString(R.string.strSndData)); 
			myTxt.setTextColor(Color.parseColor("#ffffff"));
			myTxt.setBackgroundColor(Color.parseColor("#ff0000"));			
			myList.addView(myTxt);
			myTxt.setTextSize(20);
			
			myEdit = new EditText(this);
			myEdit.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			myEdit.setTextColor(Color.parseColor("#ff0000"));
			myList.addView(myEdit);			
										
		}
		else
		{
			myTxt = new TextView(this);
			myTxt.setText(" "); 
			myList.addView(myTxt);
		}
	}
	
	/**
	 * Same pattern as onCreate: the dialog is shown, DoUpdateRepairLabItems runs on the UI thread
	 * through handler, and the dialog is dismissed after it returns.
	 */
	public void RLEIUpdate(View view)
	{
		dialog = new ProgressDialog(this);						
		dialog.setMessage(getResources().getString(R.string.strUpdatingData));	
		dialog.show();
		Thread thread	= new Thread()	{
    		@Override
    		public void run()
    		{
				handler.post(new Runnable()
				{
					public void run()
					{
						DoUpdateRepairLabItems();
						dialog.dismiss();
					}
				});
    		}
		};
		thread.start();		    	
	}	
	
	/**
	 * Sends the entered quantities with AddRLOrderItems; on success it finishes with the server's
	 * reply, otherwise it shows the error in RLEIErrorMsgll and leaves the fields for another try.
	 */
	void DoUpdateRepairLabItems()
	{
		Toast.makeText(this, this.getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		
		String IphoneResult = null;		
		String errMsg=null;
		String DataToSend;
		
		String[] ServerOutput;
				   
       	SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		
		String strServerURL="";
		String strUserName="";
		String strUserPassword="";
	    int ServerConnectTimeout;
	    int ServerSocketTimeout;
	    
		strServerURL =settings.getString("ServerURL", ""); 
		strUserName =settings.getString("UserName", "");
		strUserPassword =settings.getString("UserPassword", "");
		ServerConnectTimeout=(int)( Float.parseFloat(settings.getString("ConnectTimeout", "10"))*1000.0f);
		ServerSocketTimeout=(int)( Float.parseFloat(settings.getString("ConnectTimeout", "30"))*1000.0f);
		
	    long	StopWatch=System.currentTimeMillis();
	    
        DataToSend="";        
        try
        {  
          URL url = new URL(strServerURL+"/IPhoneWebService.asp");
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          DataToSend=DataToSend+
        		  "UserName=" + URLEncoder.encode(strUserName, "UTF-8");
          
          DataToSend=DataToSend+
        	  "&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8");
		  DataToSend=DataToSend+
    		  "&CMD=" + URLEncoder.encode("AddRLOrderItems", "UTF-8"); 
		  DataToSend=DataToSend+
		      "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", "") , "UTF-8");
		  DataToSend=DataToSend+
		    		  "&RepairLabRecordID=" + URLEncoder.encode(RepairLabRecordID, "UTF-8");   
		  DataToSend=DataToSend+
		    		  "&ServiceLabRecordID=" + URLEncoder.encode(ServiceLabRecordID, "UTF-8");

		  String ItemsAndQtyList="";

		  // Walks entries 1..RepairLabItemsRecordIDPtr; only EditItemQty entries with non-empty
		  // text are sent, so MaintenanceKit fields are not read here.
		  for(int i=1; i<= RepairLabItemsRecordIDPtr;i++)
		  {
			  if (arRepairLabItemsSpacialType[i].toUpperCase().equals("EditItemQty".toUpperCase()))								
			  {
				  EditText tEdit=(EditText)findViewById(9000+i);
				  String t=tEdit.getText().toString();
				  if (t.length()>0)
				  {
					  if (ItemsAndQtyList.length()>0){ItemsAndQtyList=ItemsAndQtyList+",";}							  
					  // Appends a recordID,openQty,entered triple; entries (17, "5", "2") and (20,
					  // "", "-1") give "17,5,2,20,,-1".
					  ItemsAndQtyList=ItemsAndQtyList+arRepairLabItemsRecordID[i]+","+arRepairLabItemsOpenQty[i]+","+t;
				  }
			  }
		  }
		  
		
		  // The parameter is left out entirely when nothing was entered.
		  if (ItemsAndQtyList.length()>0)
		  {
			  DataToSend=DataToSend+
				  "&ItemsAndQtyList=" + URLEncoder.encode(ItemsAndQtyList, "UTF-8");
		  }
		  
		  DataToSend=DataToSend+
				  "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8"); 
		  DataToSend=DataToSend+
				  "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8"); 
		  
		  
		  conn.setConnectTimeout(ServerConnectTimeout);
		  conn.setReadTimeout(ServerSocketTimeout);          
          conn.setDoOutput(true);
          conn.setRequestMethod("POST");
          conn.setInstanceFollowRedirects(true);
          conn.setFixedLengthStreamingMode(DataToSend.getBytes().length);
          
          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          PrintWriter outOutputStream = new PrintWriter(conn.getOutputStream());
          outOutputStream.print(DataToSend);
          
          outOutputStream.flush();
          outOutputStream.close();
          Scanner inStream = new Scanner(conn.getInputStream());
          
          IphoneResult="";
          while(inStream.hasNextLine())
          {
        	  IphoneResult += (inStream.nextLine()); 
          }
          errMsg="";
        }
        catch(MalformedURLException ex)
        {
        	errMsg="Err1:"+ex.toString();
        	IphoneResult="";
        }
        catch(IOException ex)
        {
        	errMsg="Err2:"+ex.toString();
        	IphoneResult="";
        }

		  SharedPreferences.Editor editor = settings.edit();				    
		  editor.putString("LastCmdConnExecTime", 
					Float.toString(System.currentTimeMillis()-StopWatch));  
		  editor.putString("LastCmdSend", "AddRLOrderItems");
		  
		  editor.commit();		
		  
		ServerOutput="".split(".");
		// Errors go to a separate layout rather than the items list, so the entered values stay in
		// place.
		LinearLayout myList=(LinearLayout)findViewById(R.id.RLEIErrorMsgll);
		TextView myTxt;				
		EditText myEdit;
		String myResultMsg="";
		String myItemsAndQtyList="";
		int UpdateResultCode=0;
		
		if (errMsg.length()==0)
		{
			ServerOutput=IphoneResult.split(IPhoneDelimiter_RegExp);

			if (ServerOutput.length>1)
			{
				// Token 0 is the result code; a code below 1 means token 1 is the error text.
				UpdateResultCode=Integer.parseInt(ServerOutput[0]);
				if (UpdateResultCode<1){errMsg=ServerOutput[1];}
			}
			else
			{
				errMsg="Result From Server is Short";
			}
		}

		if (errMsg.length()==0)
		{
			// A token 1 other than "0" is a server message shown as a toast, using token 2 when
			// present; the activity stays open.
			if (!ServerOutput[1].toUpperCase().equals("0"))
			{
				Toast.makeText(this, (ServerOutput.length>2)?ServerOutput[2]:ServerOutput[1], Toast.LENGTH_LONG).show();
			}
			else
			{
				// Success needs a code of 3 or more; the whole raw reply is then passed back to
				// the opener.
				if (UpdateResultCode>=3)
				{
					myResultMsg="OK";
					myItemsAndQtyList=IphoneResult;
				}
			}				
		}
		
		if (errMsg.length()>0)
		{
			// Cleared first so a repeated failed update replaces the previous report instead of
			// stacking below it.
			myList.removeAllViews();
			
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();

			myTxt = new TextView(this);
			myTxt.setText(getResources().getString(R.string.strError)); 
			myTxt.setTextColor(Color.parseColor("#ffffff"));
			myTxt.setBackgroundColor(Color.parseColor("#ff0000"));			
			myList.addView(myTxt);
			
			myEdit = new EditText(this);
			myEdit.setText(errMsg);
			myEdit.setTextColor(Color.parseColor("#ff0000"));
			myList.addView(myEdit);

			myTxt = new TextView(this);
			myTxt.setText(getResources().getString(R.string.strRcvdData)); 
			myTxt.setTextColor(Color.parseColor("#ffffff"));
			myTxt.setBackgroundColor(Color.parseColor("#ff0000"));			
			myList.addView(myTxt);
			
			myEdit = new EditText(this);
			myEdit.setText(IphoneResult);
			myEdit.setTextColor(Color.parseColor("#ff0000"));
			myList.addView(myEdit);
			

			myTxt = new TextView(this);
			myTxt.setText(getResources().getString(R.string.strSndData)); 
			myTxt.setTextColor(Color.parseColor("#ffffff"));
			myTxt.setBackgroundColor(Color.parseColor("#ff0000"));			
			myList.addView(myTxt);
			
			myEdit = new EditText(this);
			myEdit.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			myEdit.setTextColor(Color.parseColor("#ff0000"));
			myList.addView(myEdit);			
										
		}

		// Returns the reply under AddItemsAndQtyList with RESULT_OK and closes; with token 1 "0"
		// and a code under 3, nothing is shown and the activity stays open.
		if (errMsg.length()==0 && myResultMsg.length()>0)
		{
			Intent myResult = new Intent();
			myResult.putExtra("MyResultMsg", getResources().getString(R.string.strUpdateDoneOK));
			myResult.putExtra("AddItemsAndQtyList", myItemsAndQtyList);
			setResult(RESULT_OK,myResult);
			finish();
		}
	}	
	
	// Scan buttons have IDs 10000+n; their edit fields have IDs 9000+n.
	@Override
      public void onClick(View v)
	{	
		
		// Scan button IDs start at 10001 because the first entry is 1; views with any other ID are
		// ignored.
		int ClickedBtnId=v.getId();

		if (ClickedBtnId>10000)
		{
			Toast.makeText(this, this.getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
			EditText tEdit=(EditText)findViewById(9000+(ClickedBtnId-10000));
			// The field is cleared before scanning, so a cancelled scan leaves it empty.
			tEdit.setText("");
			
			// The target field is remembered here because the scan result arrives later in
			// onActivityResult.
			ScannerFocusOnViewID=9000+(ClickedBtnId-10000);
			// Starts an external barcode scanner by intent action in one-dimensional mode, with
			// request code 0.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "ONE_D_MODE");			
			startActivityForResult(intent, 0);
		}	
	}

	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{    
	    // Request code 0 is the scan started in onClick; a result other than RESULT_OK leaves the
	    // field as it was cleared there.
	    if (requestCode == 0) 
	    {   
	      if (resultCode == RESULT_OK) 
	      {   
	        String contents = intent.getStringExtra("SCAN_RESULT");   
	        String format = intent.getStringExtra("SCAN_RESULT_FORMAT");   
	        // Writes the scanned text into the field chosen when the scan started.
	        EditText tEdit=(EditText)findViewById(ScannerFocusOnViewID);
			tEdit.setText(contents);
	      }   
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_repair_lab_edit_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
        // The Up button returns to the parent activity.
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
		}		
		return super.onOptionsItemSelected(item);
	}
}
