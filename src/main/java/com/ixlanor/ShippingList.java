/*
 * Loads a shipping list from a web service, builds one button plus a run of detail views per
 * record, and posts edited values back. onCreate and the update button each run their work through
 * the main-thread handler. DoShowShippingList sends a LoadShippingList form POST and parses the
 * ".!!."-delimited reply into views. DoUpdateShippingList sends an UpdateShippingList POST built
 * from the ids and edit boxes that the last load recorded, so it depends on a load having run
 * first. A successful update reloads the list, and onClick routes taps on record buttons and
 * address links.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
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
import java.util.regex.Pattern;

/**
 * Activity that holds the record and address tables filled by the list builder; it also acts as
 * the click listener for the generated record buttons and address links.
 */
public class ShippingList extends Activity implements View.OnClickListener{
	/**
	 * Count of records listed by the last load. The update loop reads it as the upper bound for
	 * edit-box ids 13001 to 13000+count.
	 */
	int ShippingRecordIDPtr;
	/**
	 * Server record id for each listed record, indexed from 1 by button number; slot 0 is never
	 * filled. The loader stops at 499 entries, so the index stays inside the 500 slots.
	 */
	int[] arShippingRecordID = new int[500];
	/**
	 * Number of address links stored so far. The loader resets it to 0, and each stored address
	 * uses the next index from 1 up.
	 */
	int WazeAddressPtr;
	/**
	 * Address text for each address link, indexed by view id minus 11000. The loader switches to
	 * map links once index 499 is reached.
	 */
	String[] arWazeAddress = new String[500];
	/**
	 * Intent extra key used for two things: reading the extra form fields this screen receives,
	 * and passing "recordId,0" to the Shipping screen.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	public String strParamFromOpener;
	private static final String My_Params_PREFS_NAME = null;
	 /**
	  * Regex for the literal ".!!." sequence that separates every value in a server reply.
	  */
	 String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	 /**
	  * Regex for a literal "//". It splits "value//type" pairs and also cuts the scheme off the
	  * server URL.
	  */
	 String SecondaryDelimiter_RegExp = "[/][/]";
	 private ProgressDialog dialog;
	/**
	 * Shows a toast and a progress dialog, then queues the list load. The dialog is dismissed in
	 * the same runnable once the load returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_list);
		// Lifting the thread policy on API 11 and later lets the blocking HTTP call in the loader
		// run on the main thread without the network-on-main-thread exception.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); StrictMode.setThreadPolicy(policy);}
		Toast.makeText(ShippingList.this, getResources().getString(R.string.strPlsWait),Toast.LENGTH_LONG).show();
		dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.strGettingData));
        dialog.show();
        // The thread only posts to handler, so DoShowShippingList and the dialog dismissal both
        // run on the main thread, where views may be built.
        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                        public void run() {
                        	DoShowShippingList();
                        	dialog.dismiss();
                            }
                        });
            }
        }.start();
	}

	 /**
	  * Created while the activity is constructed on the main thread, so every runnable posted to
	  * it runs on that thread.
	  */
	 private Handler handler = new Handler();
	  /**
	   * Requests the list and rebuilds ShippingListlinearLayout from scratch. Reply layout:
	   * element 0 holds the field count N. Elements 1..N are "label//type" headers. Each record
	   * then takes N elements: its id followed by N-1 fields. For example, with N=4 the first
	   * record's id is at index 5 and its fields are at 6, 7 and 8.
	   */
	  void DoShowShippingList() 
		 {  
			Boolean Is_DeviceType_Tablet=true;
			WazeAddressPtr=0;
		    WebView mWebView = new WebView(this);
		    // A WebView user agent containing "Mobile" marks the device as a phone. Otherwise it
		    // is treated as a tablet, which decides the edit-box size below.
		    String strUserAgent=mWebView.getSettings().getUserAgentString();
		    if (strUserAgent.contains("Mobile"))
		    	Is_DeviceType_Tablet=false;
			strParamFromOpener = getIntent().getStringExtra(EXTRA_MESSAGE);
			int intParamLength=strParamFromOpener.length();
			// Extra fields from the opener are appended to the POST body, so they need a leading
			// "&". For example, "x=1" becomes "&x=1". They are not encoded here and must already
			// be form-encoded.
			if (intParamLength>0) {
			String c=strParamFromOpener.substring(0,1);
			if (!c.equals("&")) {strParamFromOpener="&"+strParamFromOpener;}
			}
			//////////// Get Preferences
			SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
			String strServerURL = settings.getString("ServerURL", "");
			String str_UserName = settings.getString("UserName", "");
			String str_UserPassword = settings.getString("UserPassword", "");
			// TimeOut variables
			String strOpenConnTimeOut = settings.getString("ConnectTimeout", "10");
			float float_OpenConnTimeOut = Float.parseFloat(strOpenConnTimeOut);
			// Timeouts are stored as seconds, possibly fractional, and converted to milliseconds.
			// For example, "10" gives 10000 and "2.5" gives 2500.
			int int_OpenConnTimeOut = (int)(float_OpenConnTimeOut*1000);
			String strReadTimeOut = settings.getString("ConnectTimeout", "30");
			float float_ReadTimeOut = Float.parseFloat(strReadTimeOut);
			int int_ReadTimeOut = (int)(float_ReadTimeOut*1000);
			long StartTime=System.currentTimeMillis();
			String strMapType=settings.getString("MapType","");
			//////////// Send command for connection by POST method
    		String UrlToConnTo=strServerURL + "/IPhoneWebService.asp";
  		    String strRecievedData="";
  		    String strErrorMessage="";
  		    HttpURLConnection connection = null;
  		    String strToSend="";
  		    try {
	  		    	URL url = new URL(UrlToConnTo);
	  		    	connection = (HttpURLConnection) url.openConnection();
	  		    	strToSend = "UserName="+URLEncoder.encode(str_UserName,"UTF-8");
	  		    	strToSend += "&UserPassword="+URLEncoder.encode(str_UserPassword,"UTF-8");
	  		    	strToSend += "&CMD="+URLEncoder.encode("LoadShippingList","UTF-8");
	  		    	strToSend += "&UniqDeviceID="+URLEncoder.encode(settings.getString("UniqDeviceID",""),"UTF-8");
	  		    	strToSend += strParamFromOpener;
	  		    	// The previous command's name and timing are read here, before they are
	  		    	// overwritten below, so each request reports on the one before it.
	  		    	strToSend += "&LastCmdSend="+URLEncoder.encode(settings.getString("LastCmdSend",""),"UTF-8");
	  		    	strToSend += "&LastCmdConnExecTime="+URLEncoder.encode(settings.getString("LastCmdConnExecTime",""),"UTF-8");
	  		    	connection.setConnectTimeout(int_OpenConnTimeOut);
	  		    	connection.setReadTimeout(int_ReadTimeOut);
	  		    	connection.setDoOutput(true);
	  		    	connection.setRequestMethod("POST");
	  		    	// Fixed-length streaming needs the exact body byte count, which is computed
	  		    	// from the same string the writer prints.
	  		    	connection.setFixedLengthStreamingMode(strToSend.getBytes().length);
	  		    	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	  		    	PrintWriter fullRequestWriter = new PrintWriter(connection.getOutputStream());
	  		    	fullRequestWriter.print(strToSend);
	  		    	fullRequestWriter.flush();
	  		    	fullRequestWriter.close();
	  		    	Scanner inStream=new Scanner(connection.getInputStream());
	  		    	strRecievedData="";
	  		    	// Reply lines are joined with no separator. The ".!!." delimiters, not line
	  		    	// breaks, mark the value boundaries.
	  		    	while (inStream.hasNextLine())
	  		    		 strRecievedData+=inStream.nextLine();
  		    }
  		    catch(MalformedURLException error) { strErrorMessage="Err1:"+error.toString();} 
  		    catch(IOException error) { strErrorMessage="Err2:"+error.toString();} 
	          LinearLayout layout;
	        long nowTime = System.currentTimeMillis();
	        long diffTime = nowTime-StartTime;
	        //////////// Save last connection execution time
	        SharedPreferences.Editor editor = settings.edit();
	        // The elapsed milliseconds are stored as a float string, so 1234 ms becomes "1234.0".
	        // The next request sends it as LastCmdConnExecTime.
	        editor.putString("LastCmdConnExecTime",Float.toString(diffTime));
	        editor.putString("LastCmdSend","LoadShippingList");
	        editor.commit();
            int i=0;
            int j=0;
            int k=0; 
            int ptr=0;
            String strField="";
            String strType="";
            String[] arParseTotalRec ="".split(".");
            String[] arParseEachRec ="".split(".");
            String[] arParseParts;
            String[] arLabel;
            String[] arType;
            int StartOfSecondLinePtr=0;
            int FirstFieldLabelPtr=0;
            layout = (LinearLayout) findViewById(R.id.ShippingListlinearLayout);
            layout.removeAllViews();
            if (strErrorMessage.length() == 0)
            {arParseTotalRec=strRecievedData.split(IPhoneDelimiter_RegExp);
             if (arParseTotalRec.length > 1) {
              	 // A first element that is not a number counts as 0, which sends element 1 to the
              	 // error path as the server's message.
              	 try { StartOfSecondLinePtr=Integer.parseInt(arParseTotalRec[0]); }
              	 catch (NumberFormatException e) { StartOfSecondLinePtr=0; }
               // A count below 1 means element 1 is an error text. A count at or beyond the number
               // of elements means no record can follow the headers.
               if (StartOfSecondLinePtr < 1) { strErrorMessage=arParseTotalRec[1];}
               else if (StartOfSecondLinePtr >= arParseTotalRec.length) { strErrorMessage="Result From Server is Short";}
              }
              else {
            	   strErrorMessage="Result From Server is Short";
                  }
            }
            if (strErrorMessage.length() == 0)
           {
            FirstFieldLabelPtr=0;
            // first line of the reply: field labels and field types
            arLabel= new String[StartOfSecondLinePtr];
            arType= new String[StartOfSecondLinePtr];  
            
            // FirstFieldLabelPtr is incremented first, so arLabel[i] and arType[i] come from reply
            // element i+1. A header without "//" gets an empty type.
            for (i=0;i<StartOfSecondLinePtr;i++){
            	FirstFieldLabelPtr++;
            	arParseParts = arParseTotalRec[FirstFieldLabelPtr].split(SecondaryDelimiter_RegExp);
            	arLabel[i]=arParseParts[0];
            	if (arParseParts.length > 1) {
            		arType[i]=arParseParts[1];            		
            		
            	}
            	else { arType[i]="";}
            }
            ShippingRecordIDPtr=0;
            // Steps one record (N elements) at a time. The loop runs only when N is at least 3,
            // because the button text needs fields 1 and 2. It stops when fewer than N elements
            // remain after j or when the id table is full. With N=4 and 9 elements, only j=4 runs.
            for (j=StartOfSecondLinePtr;j<(arParseTotalRec.length-StartOfSecondLinePtr)&&StartOfSecondLinePtr>=3&&ShippingRecordIDPtr<(arShippingRecordID.length-1);j=j+StartOfSecondLinePtr){ShippingRecordIDPtr++;
	           ptr=j+1;
	           // Element j+1 is the record id. The button number maps back to it through
	           // arShippingRecordID.
	           arShippingRecordID[ShippingRecordIDPtr]=Integer.parseInt(arParseTotalRec[ptr]);
	           Button b = new Button(this);
	           // Button text is "n. " followed by header 1, field 1, header 2 and field 2, taken
	           // from elements j+2 and j+3.
	           b.setText(ShippingRecordIDPtr+". "+arLabel[1]+" "+arParseTotalRec[j+2]+" "+arLabel[2]+" "+arParseTotalRec[j+3]);
	           b.setTextSize(20);
	           b.setTextColor(getResources().getColor(R.color.btnFontColor));
	           b.setBackgroundResource(R.drawable.my_button);
	           b.setTypeface(null, Typeface.BOLD);
	           b.setGravity(Gravity.RIGHT);
	           // The 9000+n id is how onClick tells record buttons apart and finds the record id.
	           b.setId(9000+(ShippingRecordIDPtr));
	           b.setOnClickListener(this); 
               layout.addView(b); 
   
            // Fields 3 to N-1 of the record are at ptr+k and are matched with header label
            // arLabel[k].
            for(k=3;k<(StartOfSecondLinePtr);k++){
            	arParseParts = arParseTotalRec[ptr+k].split(SecondaryDelimiter_RegExp);
            	strField = arParseParts[0];
            	strType="Text";
            	// The edit-box choice uses the type attached to the value itself
            	// ("value//EditText"). A value without "//" defaults to Text.
            	if (arParseParts.length > 1) {strType=arParseParts[1];}
            	if (strType.equals("EditText")) {
                 TextView tvLabel = new TextView(this);
                 tvLabel.setText(" ");
                 tvLabel.setTextSize(3);
                 layout.addView(tvLabel);
                    tvLabel = new TextView(this);
                    tvLabel.setText(Html.fromHtml("<b>" + arLabel[k] + "</b>"));
                    tvLabel.setGravity(Gravity.RIGHT);
                    tvLabel.setTextColor(Color.parseColor("#ffffff"));
                    tvLabel.setTextSize(20);
                    layout.addView(tvLabel);
                EditText editText = new EditText(this);
                // Edit-box size in raw pixels: 100x35 on tablets and 200x70 on phones.
                if (Is_DeviceType_Tablet==true)  // tablet
                   {
                    LinearLayout.LayoutParams par1=new LinearLayout.LayoutParams(100, 35);

                	editText.setLayoutParams(par1);
                   }
                else  // phone
                   {
                    LinearLayout.LayoutParams par1=new LinearLayout.LayoutParams(200, 70);

                	editText.setLayoutParams(par1);
                   }
                editText.setPadding(5, 0, 5, 0);
                // The id 13000+n depends only on the record number, and DoUpdateShippingList looks
                // it up with the same formula.
                editText.setId(13000+(ShippingRecordIDPtr));
                editText.setText(strField);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setBackgroundColor(Color.parseColor("#d8d8d8"));
                editText.setTextColor(Color.parseColor("#ff0000"));
                editText.setTypeface(null, Typeface.BOLD);
                editText.setGravity(Gravity.LEFT);
                try {
                	editText.setTextSize(20);
                	}
                catch (NumberFormatException e) {}
                editText.setSingleLine(true);
    

                

                 // Any key press in an edit box reveals the update button. Returning false lets
                 // the key still reach the EditText.
                 editText.setOnKeyListener(new View.OnKeyListener()
                        {
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                            	Button b = (Button)findViewById(R.id.ShippingListbuttonUpdate);
                            	b.setVisibility(View.VISIBLE);                                             
                            	return false;
                            } 
                        });         
                
                layout.addView(editText); 
                tvLabel = new TextView(this);
                tvLabel.setText(" ");
                tvLabel.setTextSize(3);
                layout.addView(tvLabel);
            	}
            	else {
                  TextView tvLabel = new TextView(this);
                    // Link handling uses the header's type for this column, not the type attached
                    // to the value.
                    strType=arType[k];
                  	String strLabelColor="";
                    if  ((strType.equals("GoogleMaps"))&&(strField.length()>3)){       
                    	// Values of 3 characters or fewer skip both link branches. Map type "G"
                    	// (any case), or a full address table, gives a Google Maps link; otherwise
                    	// the address is stored for the Waze click path.
                    	if (strMapType.toUpperCase().equals("G".toUpperCase()) || WazeAddressPtr >= (arWazeAddress.length-1)) {
                    		setAsLink(tvLabel, "maps.google.com/maps?q=" + strField+"&z=16&hl=iw", "<b>"+getResources().getString(R.string.strShowOnMap)+"</b> "+strField);
                        	tvLabel.setMovementMethod(LinkMovementMethod.getInstance());
                        	tvLabel.setGravity(Gravity.RIGHT);
                    	}
                    	else {   // Waze
                    		// The stored index becomes the view id minus 11000, which onClick uses
                    		// to read the address back.
                    		WazeAddressPtr++;
                    		arWazeAddress[WazeAddressPtr]=strField;
                    		tvLabel.setId(11000+(WazeAddressPtr));
                            tvLabel.setOnClickListener(this); 
                    		tvLabel.setText(Html.fromHtml("<u><b>"+getResources().getString(R.string.strShowOnMap)+"</b> "+strField+"</u>"));
                        	tvLabel.setGravity(Gravity.RIGHT);
                    	}
                    	tvLabel.setLinkTextColor(Color.parseColor("#ffffff"));
                    	strLabelColor="#ffffff";
                    }
                    ////////////// Manual Dialer
                    else if  ((strType.equals("Dialer"))&&(strField.length()>3)){                   	
                    		setAsDialer(tvLabel, "tel:" + strField, "<b>"+getResources().getString(R.string.strDialNumber)+arLabel[k]+"</b> "+strField);
                    		tvLabel.setMovementMethod(LinkMovementMethod.getInstance());
                    		tvLabel.setLinkTextColor(Color.parseColor("#ffffff"));
                    		tvLabel.setGravity(Gravity.RIGHT);
                    		strLabelColor="#ffffff";
                    }
                    ////////////// Manual Dialer
                    else {

                    	// The 6 characters after "<font color=" become the label colour. For
                    	// example, "<font color=00ff00>" gives "#00ff00".
                    	if (strField.contains("<font color=")) {
                    		String[] ar1=strField.split("<font color=");
                    		String color=ar1[1].substring(0,6);
                    		strLabelColor="#"+color;
                    		tvLabel.setGravity(Gravity.RIGHT);
                    	}
                    	else {
                    		// Takes the href up to the first ">" and the link text up to the next
                    		// "<".
                    		if (strField.contains("<A HREF=")) {
                    			String[] ar1=strField.split("<A HREF=");
                    			String[] ar3=ar1[1].split(">");
                    			String[] ar5=strServerURL.split(SecondaryDelimiter_RegExp);
                    			String strUrl=ar5[1]+"/"+ar3[0];
                    			String[] ar2=ar3[1].split("<");
                    			String strText=ar2[0];
                    			// A value containing "." gets an inline anchor with the label in
                    			// bold. Otherwise setAsLink builds the anchor from the text alone.
                    			if (strField.contains(".")) {
                    				tvLabel.setText(Html.fromHtml("<a href='" + "http://" + strUrl + "'><b>" + arLabel[k] + " " + strText + "</b></a>"));
                    			}
                    			else {
                    			setAsLink(tvLabel, strUrl, strText); 
                    			}
                    			tvLabel.setMovementMethod(LinkMovementMethod.getInstance());
                    		}                  		
                    		else {
                    			tvLabel.setText(Html.fromHtml("<b>" + arLabel[k] + "</b> <i>" + strField + "</i>"));
                    		}
                    		strLabelColor="#ffffff";
                    		tvLabel.setGravity(Gravity.RIGHT);
                    	}
                    }
                    tvLabel.setTextColor(Color.parseColor(strLabelColor));
                    tvLabel.setTextSize(20);
                    layout.addView(tvLabel);
                }
           }
           // A thin red bar followed by a blank line closes each record's block.
           TextView tvLabel = new TextView(this);
           tvLabel.setText(" ");
           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
           tvLabel.setTextSize(3);
           layout.addView(tvLabel);
           tvLabel = new TextView(this);
           tvLabel.setText(" ");
           layout.addView(tvLabel);
  
          } 
          
            }
            
            
    
            // On failure the layout shows the error, the raw reply and the request that was sent,
            // each in its own edit box.
            if (strErrorMessage.length() >0){              
    	           TextView tvLabel = new TextView(this);
    	           tvLabel.setText(getResources().getString(R.string.strError));
    	           tvLabel.setTextColor(Color.parseColor("#ffffff"));
    	           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
    	           layout.addView(tvLabel);
    	           EditText editText = new EditText(this); 
    	           editText.setText(strErrorMessage);
    	           editText.setTextColor(Color.parseColor("#ff0000"));
    	           editText.setBackgroundColor(Color.parseColor("#ffffff"));
    	           editText.requestFocus();
    	           layout.addView(editText); 
    	           tvLabel = new TextView(this); 
    	           tvLabel.setText(getResources().getString(R.string.strRcvdData));
    	           tvLabel.setTextColor(Color.parseColor("#ffffff"));
    	           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
    	           layout.addView(tvLabel);
    	           editText = new EditText(this); 
    	           editText.setText(strRecievedData);
    	           editText.setTextColor(Color.parseColor("#ff0000"));
    	           editText.setBackgroundColor(Color.parseColor("#ffffff"));
    	           layout.addView(editText); 
    	           tvLabel = new TextView(this); 
    	           tvLabel.setText(getResources().getString(R.string.strSndData));
    	           tvLabel.setTextColor(Color.parseColor("#ffffff"));
    	           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
    	           tvLabel.setTextSize(20);
    	           layout.addView(tvLabel);
    	           editText = new EditText(this); 
    	           // The password value, up to the next "&", is replaced with asterisks before the
    	           // request is shown.
    	           editText.setText(strToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
    	           editText.setTextColor(Color.parseColor("#ff0000"));
    	           editText.setBackgroundColor(Color.parseColor("#ffffff"));
    	           layout.addView(editText); 
            }
            else {
            	TextView tvLabel = new TextView(this); 
            	tvLabel.setText(" "); 
            	layout.addView(tvLabel);
            }
            // The update button stays hidden until an edit box receives a key press.
            Button b = (Button)findViewById(R.id.ShippingListbuttonUpdate);
            b.setVisibility(View.INVISIBLE); 
		 }
		
	  ////////// Update Button
	  public void ShippingListUpdate(View view) 
		 {
	     // Hides the update button and shows a progress dialog, then queues the update through the
	     // main-thread handler in the same way onCreate queues the load.
	     dialog = new ProgressDialog(this);
	        dialog.setMessage(getResources().getString(R.string.strUpdatingData));
	        dialog.show();
	        Button b = (Button)findViewById(R.id.ShippingListbuttonUpdate);
        	b.setVisibility(View.INVISIBLE); 
	        new Thread() {
	            public void run() {
	                handler.post(new Runnable() {
	                        public void run() {
	                        	DoUpdateShippingList();
	                        	dialog.dismiss();
	                            }
	                        });
	            }
	        }.start();	  
		 }  
	  /**
	   * Posts the values of all edit boxes from the last load and reports the result. Errors go to
	   * ShippingListErrorMsgll. A reply whose count is at least 3 and whose element 1 is "0"
	   * triggers a full reload.
	   */
	  void DoUpdateShippingList() 
		 {  
		  Toast.makeText(ShippingList.this, getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT).show();
		//////////// Get Preferences
			SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
 		    int TotalRecNumberToValidate=0;
 		    String strServerURL = settings.getString("ServerURL", "");
			String str_UserName = settings.getString("UserName", "");
			String str_UserPassword = settings.getString("UserPassword", "");
			// TimeOut variables
			String strOpenConnTimeOut = settings.getString("ConnectTimeout", "10");
			float float_OpenConnTimeOut = Float.parseFloat(strOpenConnTimeOut);
			int int_OpenConnTimeOut = (int)(float_OpenConnTimeOut*1000);
			String strReadTimeOut = settings.getString("ConnectTimeout", "30");
			float float_ReadTimeOut = Float.parseFloat(strReadTimeOut);
			int int_ReadTimeOut = (int)(float_ReadTimeOut*1000);
			long StartTime=System.currentTimeMillis();
	 		String strErrorMessage="";
	 		String strUpdateStatus="";
 		    String strRecievedData="";
 		    String[] arParseTotalRec;
  		    HttpURLConnection connection = null;
  		    String strToSend="";
  		    String strEditFieldValue="";
  		  String strUpdateData="";
  		    try {
      		String UrlToConnTo=strServerURL + "/IPhoneWebService.asp";
      		URL url = new URL(UrlToConnTo);
  		    connection = (HttpURLConnection) url.openConnection();    
  		    strToSend = "UserName="+URLEncoder.encode(str_UserName,"UTF-8");
  		    strToSend += "&UserPassword="+URLEncoder.encode(str_UserPassword,"UTF-8");
  		    strToSend += "&CMD="+URLEncoder.encode("UpdateShippingList","UTF-8");
  		    strToSend += "&UniqDeviceID="+URLEncoder.encode(settings.getString("UniqDeviceID",""),"UTF-8");
  		    strUpdateData="";
  		 // record id and edited value of every listed record, separated by "|"
  		 TotalRecNumberToValidate=ShippingRecordIDPtr;
  		 // Ids are rebuilt as 13000+jj for jj from 1 to the stored count. Records whose fields
  		 // contained no edit box have no such view and are skipped.
  		 for(int jj=1;jj<=TotalRecNumberToValidate;jj++){
  			 if (findViewById(13000+jj) == null) continue; // a record without an edit box has nothing to send
  			 strEditFieldValue=((EditText) findViewById(13000+jj)).getText().toString();
  			 if (strUpdateData.length() >0) {strUpdateData=strUpdateData+"|";}
  			 // Builds "id|value" pairs joined by "|". For example, ids 57 and 58 with values "12"
  			 // and "" give "57|12|58|". Each value is URL-encoded, so a "|" typed by the user
  			 // arrives as %7C and cannot be mistaken for a separator.
  			 strUpdateData=strUpdateData+arShippingRecordID[jj]+"|"+URLEncoder.encode(strEditFieldValue,"UTF-8");
  		 }
	  	 // If no edit box exists, the UpdateRecordIDList field is left out entirely.
	  	 if (strUpdateData.length() >0) {strToSend += "&UpdateRecordIDList="+strUpdateData;}
  		 strToSend += "&LastCmdSend="+URLEncoder.encode(settings.getString("LastCmdSend",""),"UTF-8");
  		 strToSend += "&LastCmdConnExecTime="+URLEncoder.encode(settings.getString("LastCmdConnExecTime",""),"UTF-8");

  		    connection.setConnectTimeout(int_OpenConnTimeOut);
  		    connection.setReadTimeout(int_ReadTimeOut);
  		    connection.setDoOutput(true);
  		    connection.setRequestMethod("POST");
  		    connection.setInstanceFollowRedirects(true);
  		    connection.setFixedLengthStreamingMode(strToSend.getBytes().length);
  		    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
  		    PrintWriter fullRequestWriter = new PrintWriter(connection.getOutputStream());
  		    fullRequestWriter.print(strToSend);
  		    fullRequestWriter.flush();
  		    fullRequestWriter.close();
  		    Scanner inStream=new Scanner(connection.getInputStream());
  		    strRecievedData="";
  		    while (inStream.hasNextLine())
  		    	strRecievedData+=inStream.nextLine();
  		    }
  		    catch(MalformedURLException error) 
  		    {
			strErrorMessage= "Err1:" + error.toString();
  		    }
  		    catch(IOException error) 
  		    {
			strErrorMessage= "Err2:" + error.toString(); 
  		    }
        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime-StartTime;
        //////////// Save last connection execution time
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LastCmdConnExecTime",Float.toString(diffTime));
        editor.putString("LastCmdSend","UpdateShippingList");
        editor.commit();
		TotalRecNumberToValidate=0;
		arParseTotalRec ="".split(".");
		LinearLayout layout;
        layout = (LinearLayout) findViewById(R.id.ShippingListErrorMsgll);
		if (strErrorMessage.length()==0) 
		{arParseTotalRec=strRecievedData.split(IPhoneDelimiter_RegExp);
 		if (arParseTotalRec.length > 1) {
 			// As in the loader, a non-numeric element 0 counts as 0, and element 1 is then taken
 			// as the error text.
 			try { TotalRecNumberToValidate=Integer.parseInt(arParseTotalRec[0]); }
 			catch (NumberFormatException e) { TotalRecNumberToValidate=0; }
 		 	if (TotalRecNumberToValidate < 1) {
        	  strErrorMessage=arParseTotalRec[1];
        	  }
			}
		 	else {
 		 		strErrorMessage="Result From Server is Short";
			 		}
		}
		if (strErrorMessage.length()==0) 
		{
 		 		// A status other than "0" is shown as a toast, using element 2 when present and
 		 		// element 1 otherwise. In that case no reload happens.
 		 		if (!arParseTotalRec[1].toUpperCase().equals("0"))
 		 		   {
 		 		   Toast.makeText(ShippingList.this, (arParseTotalRec.length > 2) ? arParseTotalRec[2] : arParseTotalRec[1], Toast.LENGTH_LONG).show();
 		 		   }
 		 		else if (TotalRecNumberToValidate >=3) {
 		 			strUpdateStatus="OK";
 		 		}
		}

		
		if (strErrorMessage.length() >0){       
 	           layout.removeAllViews();
 	          Toast.makeText(ShippingList.this, strErrorMessage, Toast.LENGTH_LONG).show();
		           TextView tvLabel = new TextView(this);
		           tvLabel.setText(getResources().getString(R.string.strError));
		           tvLabel.setTextColor(Color.parseColor("#ffffff"));
		           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
		           layout.addView(tvLabel);
		           EditText editText = new EditText(this); 
		           editText.setText(strErrorMessage);
		           editText.setTextColor(Color.parseColor("#ff0000"));
		           layout.addView(editText); 
		           tvLabel = new TextView(this); 
		           tvLabel.setText(getResources().getString(R.string.strRcvdData));
		           tvLabel.setTextColor(Color.parseColor("#ffffff"));
		           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
		           layout.addView(tvLabel);
		           editText = new EditText(this); 
		           editText.setText(strRecievedData);
		           editText.setTextColor(Color.parseColor("#ff0000"));
		           layout.addView(editText); 
		           tvLabel = new TextView(this); 
		           tvLabel.setText(getResources().getString(R.string.strSndData));
		           tvLabel.setTextColor(Color.parseColor("#ffffff"));
		           tvLabel.setBackgroundColor(Color.parseColor("#ff0000"));
		           layout.addView(tvLabel);
		           editText = new EditText(this); 
		           editText.setText(strToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
		           editText.setTextColor(Color.parseColor("#ff0000"));
		           layout.addView(editText); 
           }
		if (strErrorMessage.length() ==0) { 
			// A reload only follows status "0" with a count of at least 3. It rebuilds the whole
			// list, so edited values are replaced by what the server now returns.
			if (strUpdateStatus.length() >0) {DoShowShippingList();}
		}
		
		 }
		 
	
	private void setAsLink(TextView tView, String uri, String description) {
    	  Linkify.addLinks(tView,  Pattern.compile(Pattern.quote(uri)), "http://");
    	  tView.setText(Html.fromHtml("<a href='" + "http://" + uri + "'>" + description + "</a>"));
    	 }
	 
	
	private void OpenWaze(String LocationToNav) {
		try { 
			  String url = "waze://?q=";
			  url=url + LocationToNav;
			  Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
			  startActivity( intent );
			} catch ( ActivityNotFoundException ex  )  {
			  Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
			  startActivity(intent);     
			} 
		
	} 
	
	 /**
	  * Uses the uri, such as "tel:" plus a number, directly as the anchor href. The caller makes
	  * it tappable with LinkMovementMethod.
	  */
	 private void setAsDialer(TextView tView, String uri, String description) {
    	  tView.setText(Html.fromHtml("<a href='" +  uri + "'>" + description + "</a>"));
    	 }	 
	 
	
	  /**
	   * Waze links are checked first because their ids (11001 and up) also exceed 9000. Record
	   * buttons use ids 9001 to 9499. Edit boxes have no click listener, so they never reach this
	   * method.
	   */
	  @Override
	  public void onClick(final View view) {
		     int ViewId=0;
		     int ShippingRecordID=0;
	    	 ViewId=view.getId();
	    	    
	    	    // ids above 11000 are Waze address links, above 9000 record buttons
	    	    if (((ViewId>11000))   ) {
		    		Toast.makeText(ShippingList.this, getResources().getString(R.string.strOpenWazePlsWait)+"\n"+arWazeAddress[ViewId-11000], Toast.LENGTH_SHORT).show();
		    		OpenWaze(arWazeAddress[ViewId-11000]);
	    	    }
	    	    else if (((ViewId>9000))   ) {
		    		Toast.makeText(ShippingList.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
		    		ShippingRecordID=arShippingRecordID[(ViewId-9000)];		
		    			Intent intent = new Intent(ShippingList.this, Shipping.class);
		    			// Passes the record id followed by ",0" to the Shipping screen under the
		    			// shared extra key.
		    			intent.putExtra(EXTRA_MESSAGE, String.valueOf(ShippingRecordID)+","+"0");
		    			startActivity(intent);  
	    	    }  

	}
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_shipping_list, menu);
		return true;
	}
	/**
	 * The home item navigates up to the parent activity. All other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

}
