/*
 * Fetches a list of records from the configured web service with the "LoadSLH" command and builds
 * the screen from the reply at run time. onCreate shows a progress dialog and queues
 * DoShowServiceLabHist on the main thread. That method posts the stored credentials plus the
 * opener's parameter line, splits the reply into field headers and fixed-size records, and adds
 * one button per record and one text row per extra field. Record ids and map addresses are kept in
 * arrays indexed by offset view ids, which onClick uses to open ServiceLab or Waze. Failures show
 * an error panel holding the raw reply and the sent data.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ServiceLabHist extends Activity implements OnClickListener  {
	/**
	 * Key used both to read the opener's parameter line and to pass the chosen record id on to
	 * ServiceLab.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Number of record buttons made so far and the last used slot of arServiceLabRecordID; filling
	 * starts at index 1, so slot 0 stays unused.
	 */
	int ServiceLabRecordIDPtr;
	/**
	 * Maps a button's ordinal (its view id minus 13000) to the record id the server sent; the size
	 * caps the list at 999 buttons.
	 */
	int []arServiceLabRecordID = new int[1000];
	/**
	 * Regex matching the literal sequence ".!!.", which separates top-level items in the server
	 * reply.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]"; 
	/**
	 * Regex matching "//", used to split a header into name and kind and to cut the scheme off the
	 * server URL.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]"; 
	public String strParamFromOpener;
	//FOR WAZE:
	String [] arWazeAddress = new String[100];
	/**
	 * Last used slot in arWazeAddress; it starts at 0 and is not reset, so slot 0 is unused and at
	 * most 99 addresses get clickable rows.
	 */
	int WazeAddressPtr;
	private ProgressDialog dialog; //FOR ON CREATE ANIMATION
	/**
	 * Created on the main thread, so runnables posted to it run there and may touch views.
	 */
	private Handler handler = new Handler(); //Handler will allow access to the main thread of Android

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_lab_hist);
		// allow the network request below to run on the main thread
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    {	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
	    }
		dialog = new ProgressDialog(ServiceLabHist.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		// The thread only posts back to the main thread, so the network call and the view building
		// both run on the UI thread, which is why StrictMode is relaxed above; the dialog is
		// dismissed only after DoShowServiceLabHist returns.
		new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DoShowServiceLabHist();
						dialog.dismiss();
				  }
				});
			}
	    }.start();

	    }
	
	
	/**
	 * Runs one full request, parse and render cycle, appending views to SLHlinearLayout and
	 * filling the id and address arrays that onClick reads.
	 */
	void DoShowServiceLabHist() 
	{
	    // Get the Intent that started this activity and extract the string	
        // The extra will contain param line for the WebService
		Intent intent = getIntent();
	    strParamFromOpener = intent.getStringExtra(ServiceLabHist.EXTRA_MESSAGE);
	    // The opener must supply this extra, since the length check needs a non-null string; a
	    // leading "&" is added so it joins the parameter list, e.g. "ID=5" becomes "&ID=5", while
	    // an empty string stays empty.
	    if ( (strParamFromOpener.length() > 0) 
	    	&& (!strParamFromOpener.substring(0, 1).equals("&")) )
	    	strParamFromOpener = "&" + strParamFromOpener;

		//retrive data from the "persistent storage" 
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		String My_Server_IP = settings.getString("ServerURL", "");
		String userName = settings.getString("UserName", "");
		String userPassword = settings.getString("UserPassword", "");
		// Timeouts are stored as seconds in text, possibly fractional, e.g. "2.5" gives 2500 ms.
		int ConnectTimeout = (int) (Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000);
		// This also reads the ConnectTimeout key, so the "30" default applies only when that key
		// is absent.
		int ReadTimeout = (int) (Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000);
		long milStart = System.currentTimeMillis();
		String MapType = settings.getString("MapType", "");
		StringBuilder response  = new StringBuilder();
        String urlParameters  = "";
        String Err = "";
        try {
        	String targetURL = My_Server_IP + "/IPhoneWebService.asp"; 
       	 	URL url = new URL(targetURL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Each stored value is URL-encoded here, but strParamFromOpener is appended as given,
            // so it must already be in encoded key=value form.
            urlParameters  = "UserName=" + URLEncoder.encode(userName, "UTF-8");
	        urlParameters += "&UserPassword=" + URLEncoder.encode(userPassword, "UTF-8");
	        urlParameters += "&CMD=" + URLEncoder.encode("LoadSLH", "UTF-8");
	        urlParameters += "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");
	        urlParameters += strParamFromOpener;
	        // These report the previous command and its duration, read before the editor below
	        // overwrites them.
	        urlParameters += "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
	        urlParameters += "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
            connection.setConnectTimeout(ConnectTimeout);
            connection.setReadTimeout(ReadTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Fixed-length mode needs the exact byte count of the body printed below, so the body
            // must not change after this line.
            connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(urlParameters);
            out.flush();
            out.close();
            Scanner inStream = new Scanner(connection.getInputStream());
            response = new StringBuilder();
            // Lines are joined without separators, so the reply's delimiters cannot depend on line
            // breaks.
            while(inStream.hasNextLine())
                response.append(inStream.nextLine());        
       } catch (MalformedURLException e) {
    	   	// Any failure leaves response empty and puts a message in Err, which skips parsing
    	   	// below and shows the error panel.
    	   	Err = "Err1:" + e.toString();
       } catch (IOException e) {
    		Err = "Err2:" + e.toString();
       }
        SharedPreferences.Editor editor = settings.edit();
		// Runs on success and failure alike; elapsed milliseconds are stored as a float string,
		// e.g. 1234 ms becomes "1234.0".
		editor.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis() - milStart));
        editor.putString("LastCmdSend", "LoadSLH");
        editor.commit();
       
        // now ServerStr includes the answer from the server
        String ServerStr = response.toString();
        
        // the layout that receives the dynamically created views
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.SLHlinearLayout);
        
		int FieldsNamesAndKindCnt;
		String []FieldsNamesAndKind;
		// Placeholder values only; both arrays are reassigned before any read.
		FieldsNamesAndKind = "".split("."); 
		String [] arSrvrRespParams;
		arSrvrRespParams = "".split(".");
		String ServerRespNotAsExpectedErr = Err;
		if (Err.length() == 0) {
			// Reply layout: item 0 is the field count N, items 1..N are headers "name//kind", and
			// each later group of N items is one record whose first value is its id.
			arSrvrRespParams = ServerStr.split(IPhoneDelimiter_RegExp);
			if (arSrvrRespParams.length > 1) {
				try {
					FieldsNamesAndKindCnt = Integer.parseInt(arSrvrRespParams[0]);
				} catch (NumberFormatException e) {
					FieldsNamesAndKindCnt = 0;
					ServerRespNotAsExpectedErr = "Result From Server is Not Valid";
				}
				// A count below 1 means item 1 carries the server's own error text; at least 3
				// fields are required because fields 1 and 2 label the button, and N must leave
				// room for its own headers.
				if (ServerRespNotAsExpectedErr.length() > 0) {
					// the field count could not be read
				}
				else if (FieldsNamesAndKindCnt < 1)
					ServerRespNotAsExpectedErr = arSrvrRespParams[1];
				else if (FieldsNamesAndKindCnt < 3 || FieldsNamesAndKindCnt >= arSrvrRespParams.length) {
					ServerRespNotAsExpectedErr = "Result From Server is Short";
					FieldsNamesAndKindCnt = 0;
				}
			}
			else {
				ServerRespNotAsExpectedErr = "Result From Server is Short";
				FieldsNamesAndKindCnt = 0;
			}
		}
		else
			FieldsNamesAndKindCnt = 0;

		if (ServerRespNotAsExpectedErr.length() == 0)
		{// SUCCESS
        
        	String [] FieldNames = new String[FieldsNamesAndKindCnt];
        	String [] FieldNamesKind = new String[FieldsNamesAndKindCnt];
	    	// A header without "//" gets an empty kind, so it falls through to the plain text
	    	// branch below.
	    	for (int Ind=0; Ind<FieldsNamesAndKindCnt; Ind++) {
	    		FieldsNamesAndKind = arSrvrRespParams[Ind+1].split(SecondaryDelimiter_RegExp);
	    		FieldNames[Ind] = FieldsNamesAndKind[0];    		
	    		if (FieldsNamesAndKind.length  > 1)
		    		FieldNamesKind[Ind] = FieldsNamesAndKind[1];	    			
	    		else 
	    			FieldNamesKind[Ind] = "";	    			
	    	}    		
	        ServiceLabRecordIDPtr = 0;
        	// Ind points at the item just before a record, whose values sit at Ind+1..Ind+N. With
        	// N=4 and 13 items, Ind takes 4 and 8 (values 5..8 and 9..12) and stops at 12, since
        	// 12 is not below 13-4.
        	for (int Ind = FieldsNamesAndKindCnt ; Ind < arSrvrRespParams.length-FieldsNamesAndKindCnt ; Ind += FieldsNamesAndKindCnt) {
        		// Stops while the next slot still fits, so the array write below stays in bounds.
        		if (ServiceLabRecordIDPtr + 1 >= arServiceLabRecordID.length)
        			break;
        		int ServiceLabRecordId;
        		try {
        			ServiceLabRecordId = Integer.parseInt(arSrvrRespParams[Ind+1]);
        		} catch (NumberFormatException e) {
        			// A non-numeric id skips the whole record without using up a button ordinal.
        			continue;
        		}
        		ServiceLabRecordIDPtr++;
        		arServiceLabRecordID[ServiceLabRecordIDPtr] = ServiceLabRecordId;
    			Button btn = new Button(this);
        		btn.setText(ServiceLabRecordIDPtr + ". " + FieldNames[1] + " " + arSrvrRespParams[Ind+2] 
        				+ " " + FieldNames[2] + " " + arSrvrRespParams[Ind+3]);
                btn.setTextSize(20);
                btn.setTextColor(getResources().getColor(R.color.btnFontColor));
                btn.setBackgroundResource (R.drawable.my_button);
                btn.setTypeface(null, Typeface.BOLD);
                btn.setGravity(Gravity.RIGHT);
                // The view id encodes the ordinal: onClick subtracts 13000 to find the record id,
                // so buttons use ids from 13001 upward.
                btn.setId(13000 + ServiceLabRecordIDPtr);
                btn.setOnClickListener(this);
                linearLayout.addView(btn);
        		// Fields 0 to 2 are already on the button; each remaining field gets its own row,
        		// with its value at Ind+1+IndHdr.
        		for (int IndHdr=3; IndHdr<FieldsNamesAndKindCnt; IndHdr++){
        	        TextView tv = new TextView(this);
        	        String FieldKind = FieldNamesKind[IndHdr];
        	        String FieldValue = arSrvrRespParams[Ind + 1 + IndHdr];
        	        String TextColor = "#ffffff";
        	        // Values of 3 characters or fewer skip the map and dialer handling and are
        	        // shown as plain labelled text.
        	        if ( (FieldKind.equals("GoogleMaps")) && (FieldValue.length() > 3) ) {
        	        	// MapType "G", in any case, gives a web map link; any other value,
        	        	// including the empty default, gives a Waze row.
        	        	if ( (MapType.toUpperCase()).equals("G".toUpperCase()) ) {
            	        	String LinkUrl = "maps.google.com/maps?q=" + FieldValue + "&z=16&hl=iw";
            	        	String LinkDisplay = "<b>" + getResources().getString(R.string.strShowOnMap) + "</b> " + FieldValue;
            	        	setAsLink(tv,LinkUrl, LinkDisplay) ;
                    	    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    	    tv.setGravity(Gravity.RIGHT);
        	        	}
        	        	else {
        	        		String LinkDisplay = "<b>" + getResources().getString(R.string.strShowOnMap) + "</b> " + FieldValue;
        	        		// Only while a slot remains does the row get an id (11000 plus slot)
        	        		// and a click listener; later rows show the same text without
        	        		// underline and do nothing when tapped.
        	        		if (WazeAddressPtr + 1 < arWazeAddress.length) {
                				WazeAddressPtr++;
        	        			arWazeAddress[WazeAddressPtr] = FieldValue;
        	        			tv.setId(11000 + WazeAddressPtr);
        	        			tv.setOnClickListener(this);
        	        			LinkDisplay = "<u>" + LinkDisplay + "</u>";
        	        		}
        	        		tv.setText(Html.fromHtml(LinkDisplay));
            	    	    tv.setGravity(Gravity.RIGHT);
         	        				        		
        	        	}
        	     	    tv.setLinkTextColor(Color.parseColor("#ffffff"));        	            	       
        	      }
        	        else if ( (FieldKind.equals("Dialer")) && (FieldValue.length() > 3) ) {
            	        	// A tel: anchor made clickable by LinkMovementMethod, so a tap is
            	        	// handed to the phone dialer.
            	        	String LinkUrl = "tel:" + FieldValue;
            	        	String LinkDisplay = "<b>" + getResources().getString(R.string.strDialNumber) + FieldNames[IndHdr] + "</b> " + FieldValue;
            	        	setAsDialer(tv,LinkUrl, LinkDisplay) ;
                    	    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    	    tv.setLinkTextColor(Color.parseColor("#ffffff"));
                    	    tv.setGravity(Gravity.RIGHT);
            	      }
        	        else if ( FieldValue.contains("<font color=") )
        	        {
        	        	String [] arColorAndData = FieldValue.split("<font color=");
        	        	// Takes the six characters after the tag as the row color, e.g. "<font
        	        	// color=ff0000>Late" gives "#ff0000"; the whole value, tag included, is
        	        	// still rendered through Html.
        	        	TextColor = "#" + arColorAndData[1].substring(0, 6);
        	        	tv.setText(Html.fromHtml("<b>" + FieldNames[IndHdr] + "</b> " + "<i>" + FieldValue + "</i>"));
                	    tv.setGravity(Gravity.RIGHT);
        	        }
        	        else if ( FieldValue.contains("<A HREF=") )
        	        {
        	        	String [] arAHrefTagAndData = FieldValue.split("<A HREF=");
        	        	String [] arData = arAHrefTagAndData[1].split(">");
        	        	// arData[0] is the link path on the server,
        	        	// arData[1] starts with the text to display;
        	        	// construct the url for the link from the server host:
        	        	String [] ServerNameAndUrl = My_Server_IP.split(SecondaryDelimiter_RegExp);
        	        	String WebServer = ServerNameAndUrl[1];
        	        	String Url2 = WebServer + "/" + arData[0];
        	        	String [] LinkDisplayAr = arData[1].split("<");
        	        	String LinkDisplay = LinkDisplayAr[0];
       	        	    if (FieldValue.contains(".") )
       	        	    {
        	        		Url2 = "http://" + Url2; 
        	        		tv.setText(Html.fromHtml("<a href='" + Url2 + "'>" + "<b>" + FieldNames[IndHdr] + " " + LinkDisplay + "</b></a>"));
	        	    	    
       	        	     }
        	        	else {
        	        		setAsLink(tv,Url2, LinkDisplay) ;
        	        	}
        	        		
                	    tv.setMovementMethod(LinkMovementMethod.getInstance());
                	    tv.setGravity(Gravity.RIGHT);
        	        	
        	        }
        	        else {
            	        tv.setText(Html.fromHtml("<b>" + FieldNames[IndHdr] + "</b> " + "<i>" + FieldValue + "</i>"));
            	        tv.setGravity(Gravity.RIGHT);
        	        }
        	        // TextColor stays white unless the font branch above changed it.
        	        tv.setTextColor(Color.parseColor(TextColor));
        	        tv.setTextSize(20);
        	        linearLayout.addView(tv);
        		}
        	    // A thin red bar followed by a blank row separates each record from the next.
        	    TextView tv2 = new TextView(this);
        	    tv2.setText(" ");
                tv2.setBackgroundColor(Color.parseColor("#ff0000"));
                tv2.setTextSize(3);
                linearLayout.addView(tv2);
        	    TextView tv3 = new TextView(this);
        	    tv3.setText(" ");
        	    linearLayout.addView(tv3);
        	}    
		}
    	// The error panel shows the message, the raw reply and the sent parameters, so a failed
    	// request can be inspected on the device.
    	if (ServerRespNotAsExpectedErr.length() > 0){
    		TextView ServerRespNotAsExpectedErrLblTv = new TextView(this);
        	ServerRespNotAsExpectedErrLblTv.setText(getResources().getString(R.string.strError));
        	ServerRespNotAsExpectedErrLblTv.setTextColor(Color.parseColor("#ffffff"));
        	ServerRespNotAsExpectedErrLblTv.setBackgroundColor(Color.parseColor("#ff0000"));
        	linearLayout.addView(ServerRespNotAsExpectedErrLblTv);
        	EditText ServerRespNotAsExpectedErrEt = new EditText(this);
        	ServerRespNotAsExpectedErrEt.setText(ServerRespNotAsExpectedErr);
        	ServerRespNotAsExpectedErrEt.setTextColor(Color.parseColor("#ff0000"));
        	ServerRespNotAsExpectedErrEt.setBackgroundColor(Color.parseColor("#ffffff"));
        	ServerRespNotAsExpectedErrEt.requestFocus();
        	linearLayout.addView(ServerRespNotAsExpectedErrEt);
        	TextView ReceivedDataLblTv = new TextView(this);
        	ReceivedDataLblTv.setText(getResources().getString(R.string.strRcvdData)); 
        	ReceivedDataLblTv.setTextColor(Color.parseColor("#ffffff"));
        	ReceivedDataLblTv.setBackgroundColor(Color.parseColor("#ff0000"));
        	linearLayout.addView(ReceivedDataLblTv);
        	EditText ReceivedDataEt = new EditText(this);
        	ReceivedDataEt.setText(ServerStr);
        	ReceivedDataEt.setTextColor(Color.parseColor("#ff0000"));
        	ReceivedDataEt.setBackgroundColor(Color.parseColor("#ffffff"));
        	linearLayout.addView(ReceivedDataEt);
        	TextView SendDataLblTv = new TextView(this);
        	SendDataLblTv.setText(getResources().getString(R.string.strSndData));
        	SendDataLblTv.setTextColor(Color.parseColor("#ffffff"));
        	SendDataLblTv.setBackgroundColor(Color.parseColor("#ff0000"));
        	SendDataLblTv.setTextSize(20);
        	linearLayout.addView(SendDataLblTv);
        	EditText SendDataEt = new EditText(this);
        	// Replaces the password value up to the next "&" with asterisks before it is
        	// displayed.
        	SendDataEt.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
        	SendDataEt.setTextColor(Color.parseColor("#ff0000"));
        	SendDataEt.setBackgroundColor(Color.parseColor("#ffffff"));
        	linearLayout.addView(SendDataEt);
    	}
    	else
    	{
    	    // On success only a blank trailing row is added.
    	    TextView tv = new TextView(this);
    	    tv.setText(" ");
    	    linearLayout.addView(tv);
    	}
	}    	
	
	private void setAsLink(TextView tv, String LinkUrl, String LinkDisplay){
	    // make smartphone able to do google maps link  
	    Pattern pattern = Pattern.compile(Pattern.quote(LinkUrl));
	    String scheme = "http://";
	    Linkify.addLinks(tv, pattern, scheme);
	    tv.setText(Html.fromHtml("<a href='http://" + LinkUrl + "'>" + LinkDisplay + "</a>"));
	}
	/**
	 * Opens the address in the Waze app through its URI scheme; when no installed app handles that
	 * intent, it opens the app's store page instead.
	 */
	private void OpenWaze(String addr){
		try {
		    //open waze from APP
		    String url = "waze://?q=" + addr;
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(i);
		}
		catch (ActivityNotFoundException ex) {
		    // If Waze app is not installed then open app page in market
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
		    startActivity(intent);
		}		
	}
	
	/**
	 * Wraps the display text in an anchor to the given tel: URL; the caller sets the movement
	 * method that makes it tappable.
	 */
	private void setAsDialer(TextView tv, String LinkUrl, String LinkDisplay){
	    // make smartphone able to dial the number from the link
	    tv.setText(Html.fromHtml("<a href='" + LinkUrl + "'>" + LinkDisplay + "</a>"));
	}
	/**
	 * Maps the view id back to stored data: ids above 13000 are record buttons and start
	 * ServiceLab with the record id, ids from 11001 to 13000 are Waze rows and open the stored
	 * address, and any other id is only logged.
	 */
	@Override
    public void onClick(View v) {
		int i = v.getId();
        Log.d("LISSINER", "" + v.getId());
        Log.w("ANDROID DYNAMIC VIEWS:","View Id: " + v.getId());
        
        if ( i >13000) {
            // Buttons were dynamically created
            Toast.makeText(this,
                getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
            String ServiceLabRecordId = String.valueOf(arServiceLabRecordID[i-13000]);
            final Intent intent = new Intent(this, ServiceLab.class);
            intent.putExtra(EXTRA_MESSAGE, ServiceLabRecordId);
            startActivity(intent);
      }
        else
        {
        	if ( i >11000) 
        	// FOR WAZE:
        	{
                Toast.makeText(this,
                    getResources().getString(R.string.strOpenWazePlsWait) + "\n" + arWazeAddress[i-11000], Toast.LENGTH_SHORT).show();
                OpenWaze(arWazeAddress[i-11000]);
        	}        	
        	
        }
     }

	/**
	 * Inflates the activity's menu and returns true so it is displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_service_lab_hist, menu);
		return true;
	}

	/**
	 * The action bar Up button returns to the parent activity; other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
