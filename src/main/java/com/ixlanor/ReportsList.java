/*
 * Fetches a list of reports from the configured server with one form-encoded POST and shows it as
 * a column of buttons and detail lines. onCreate shows a progress dialog and then posts
 * DoShowReportsList to a handler made on the main thread. As a result, the network call, the
 * parsing and the view building all run on the UI thread before the dialog is dismissed. The
 * response is a delimited field stream. Its headers give each column's label and display kind, and
 * each record becomes a numbered button plus map, dialer, link or text lines. View ids index into
 * parallel arrays filled during parsing, which onClick reads back to open a report screen or a map
 * app.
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
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import java.util.Scanner;
import java.util.regex.Pattern;

public class ReportsList extends Activity implements View.OnClickListener{

	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Parallel arrays indexed by a 1-based pointer. Slot 0 is never written because each pointer
	 * is incremented before use. The loops stop one short of the length, so at most 999 entries
	 * are filled.
	 */
	int[] arReportsRecordID = new int[1000];  //[ptr]
	String[] arWazeAddress = new String[1000];  //[ptr]
	String[] arReportShowWizard = new String[1000];  //[ptr]
	/**
	 * Regex for the literal top-level separator .!!. in the server response; the brackets make
	 * each dot and bang literal.
	 */
	String IPhoneDelimiter_RegExp="[.][!][!][.]";  
	/**
	 * Splits a header into label and kind, and also splits ServerURL at its scheme's double slash.
	 */
	String SecondaryDelimiter_RegExp="[/][/]";
	int ReportsRecordIDPtr;
	int WazeAddressPtr;
	int ReportShowWizardPtr;
	
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private ProgressDialog dialog;
	public String strParamFromOpener;
    private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_list);
		
		// On API levels above 10 the main thread refuses network access by default. Permitting
		// everything lets DoShowReportsList, which runs on the UI thread through the handler, make
		// its HTTP call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			    StrictMode.ThreadPolicy policy = new 
			    StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy); 
		} 
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();	
        dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
	    dialog.show();			// this will show your progress dialog
		// The worker thread only posts back to the main-thread handler. So the load and then the
		// dismiss run in that order on the UI thread, after onCreate returns and the dialog is on
		// screen.
		new Thread() {
	        public void run() {
	            handler.post(new Runnable() {    
	                public void run() {
	            	DoShowReportsList();	    			
	            	    dialog.dismiss();
	        			}
	        		}); 
	            }
	    }.start();

	}

	void DoShowReportsList()
	{
		Intent intent = getIntent();
		strParamFromOpener
		= intent.getStringExtra(EXTRA_MESSAGE);		// additional parameters for the server, prefixed with &
		// Extra parameters from the opening activity are appended raw to the POST body, so a
		// leading & is added when missing; an empty string stays empty and adds nothing.
		if ((strParamFromOpener.length() > 0) && !strParamFromOpener.substring(0,1).equals("&"))
		{
			strParamFromOpener = "&"+strParamFromOpener; 
		}
		
	    // Get Params
		SharedPreferences My_Params = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
    	String ServerURL=My_Params.getString("ServerURL", "");
        String UserName=My_Params.getString("UserName", "");
        String UserPassword=My_Params.getString("UserPassword", "");
        // Timeout settings are stored as seconds in text and converted to milliseconds, e.g. "10"
        // becomes 10000 and "2.5" becomes 2500.
        int ConnectTimeout_Param=(int)(1000f*Float.parseFloat(My_Params.getString("ConnectTimeout", "10")));
        int ReadTimeout_Param=(int)(1000f*Float.parseFloat(My_Params.getString("ConnectTimeout", "30")));
        // Start time for the elapsed figure saved as LastCmdConnExecTime, which covers connect,
        // send and read whether they succeed or fail.
        long t0_ConnExecTime = System.currentTimeMillis();
        String InternetAppType=My_Params.getString("MapType", ""); 
        
    	HttpURLConnection c;
    	String rd="";
    	String cmd="LoadReportsList";
    	String errMsg="";
    	String sd="";
        try {
        	URL url = new URL(ServerURL + "/IPhoneWebService.asp");
        	c = (HttpURLConnection) url.openConnection();
        	// Every value is URL-encoded except strParamFromOpener, which is appended as
        	// already-formatted &key=value pairs.
        	sd="UserName=" + java.net.URLEncoder.encode(UserName,"UTF-8") + "&UserPassword=" + java.net.URLEncoder.encode(UserPassword,"UTF-8") + "&CMD=" + java.net.URLEncoder.encode(cmd,"UTF-8") + "&UniqDeviceID=" + java.net.URLEncoder.encode(My_Params.getString("UniqDeviceID", ""),"UTF-8") + strParamFromOpener;
        	// The previous command name and its elapsed milliseconds, stored at the end of the
        	// last call, are reported to the server with this one.
        	sd = sd + "&LastCmdSend=" + java.net.URLEncoder.encode(My_Params.getString("LastCmdSend", ""),"UTF-8");
        	sd = sd + "&LastCmdConnExecTime=" + java.net.URLEncoder.encode(My_Params.getString("LastCmdConnExecTime", ""),"UTF-8");
        	
        	c.setConnectTimeout(ConnectTimeout_Param);  
        	c.setReadTimeout(ReadTimeout_Param);  
        	c.setRequestMethod("POST");
        	// Fixed-length streaming needs the exact byte count, taken from the same string that
        	// is printed below.
        	c.setFixedLengthStreamingMode(sd.getBytes().length);
        	c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");    	
        	c.setDoOutput(true);
        	
        	PrintWriter out = new PrintWriter(c.getOutputStream());
        	out.print(sd);
        	out.flush();
        	out.close();
        	
        	// Lines are joined without separators, so a newline in the response never acts as a
        	// delimiter; only .!!. splits fields.
        	Scanner inStream = new Scanner(c.getInputStream());
        	//Reading from buffer
        	while(inStream.hasNextLine())
        	  rd += inStream.nextLine();
	    }
         catch (MalformedURLException e) {
        	errMsg = "Err1:" + e.toString(); 
        	// Clearing rd on failure makes the error view show an empty received-data box.
        	rd = "";
         } 
        catch (IOException e) {
        	errMsg = "Err2:" + e.toString();
        	rd = "";
        }  
        
        SharedPreferences.Editor editor = My_Params.edit();
        // Saved even when the request failed, so the next call always reports this attempt's
        // duration.
        editor.putString("LastCmdConnExecTime", Float.toString((float)(System.currentTimeMillis() - t0_ConnExecTime)));
        editor.putString("LastCmdSend", cmd);

        // Commit the edits!
        editor.commit(); 
	    
      //LOAD/////////////////////////////////////////////////////////////////        

      LinearLayout myLinLay = (LinearLayout)findViewById(R.id.ReportsListlinearLayout); 
	    // Placeholders. On the error path they are never read, and on success the three arrays are
	    // reassigned before use.
	    String[] arFieldsLabel = "".split(".");
	    String[] arFieldsColorNo = "".split(".");
	    String[] arGotData = "".split(".");
	  
      int FieldsCount=0;
      
      if (errMsg.length() == 0)
    {
    // Element 0 holds the field count N. A count below 1 means element 1 carries the server's
    // error message. Otherwise the stream must have more than N elements to hold the N headers.
    arGotData = rd.split(IPhoneDelimiter_RegExp);
    if (arGotData.length>1)
    {
      FieldsCount=Integer.parseInt(arGotData[0]);
      if (FieldsCount<1)
      {
    		  errMsg = arGotData[1];	//Error Msg!
      }
      else if (FieldsCount >= arGotData.length)
      {
    	  errMsg = "Result From Server is Short";
      }
    }
    else
    {
      errMsg = "Result From Server is Short";
    }
    }
    
      if (errMsg.length() == 0)
    {
    	//LOAD COLUMN HEADINGS
      arFieldsLabel = new String[FieldsCount];
      arFieldsColorNo = new String[FieldsCount];
      String[] arTmp;
			  for (int i=0; i<FieldsCount; i++)
			  {
				  // Header entries sit at indices 1..N as label//kind, and a missing kind becomes
				  // an empty string. Example: with N=4, the headers fill 1..4 and the first record
				  // fills 5..8.
				  arTmp = arGotData[1+i].split(SecondaryDelimiter_RegExp);
				  arFieldsLabel[i] = arTmp[0];
				  if (arTmp.length>1)
				  {
					  arFieldsColorNo[i] = arTmp[1];
				  }
				  else
				  {
					  arFieldsColorNo[i] = "";
				  }
			  }
			      	
			  ReportsRecordIDPtr=0;
			  
			  // i points one before each record, so field k of a record is arGotData[i+1+k]. With
			  // N=4 and 9 elements, i=4 passes (4 < 9-4) and reads 5..8; then i=8 fails and the
			  // loop stops. Fields 0, 1 and 2 are the record id, running number and description.
			  for (int i=FieldsCount; i<arGotData.length-FieldsCount && i+3<arGotData.length && ReportsRecordIDPtr<arReportsRecordID.length-1; i+=FieldsCount)
			  {
				  ReportsRecordIDPtr++;
				  int ReportRecordID = Integer.parseInt(arGotData[i+1]);
				  int ReportsRecordIDRunningNo = Integer.parseInt(arGotData[i+2]);
				  
				  arReportsRecordID[ReportsRecordIDPtr] = ReportRecordID;
				  
				  Button b = new Button(this);
				  b.setText(ReportsRecordIDRunningNo+". "+arGotData[i+3]);  //BUTTON LABEL IS RECORD ITEM DESCR
				  b.setTextSize(20);
				  b.setTextColor(getResources().getColor(R.color.btnFontColor));
				  b.setBackgroundResource(R.drawable.my_button);
				  b.setTypeface(null, Typeface.BOLD);		
				  b.setGravity(Gravity.RIGHT);  
				  
				  // onClick uses the id 9000+pointer (at most 9999) to find this record's id and
				  // wizard flag again; staying below 11000 keeps it apart from map-line ids.
				  b.setId(9000+ReportsRecordIDPtr);
				  b.setOnClickListener(this);
				  myLinLay.addView(b);
				  
				  
				  // Defaults to empty so onClick's comparison never meets null for a record
				  // without a SHOWWIZARD column.
				  arReportShowWizard[ReportsRecordIDPtr] = "";
				  // Only fields from index 3 on become detail lines; the first three were used for
				  // the button.
				  for (int k=3; k<FieldsCount; k++)
				  {
					  String fc = arFieldsColorNo[k];
					  String strGotFieldValue=arGotData[i+1+k];
					  String strFieldLabel=arFieldsLabel[k];
					  
					  // A SHOWWIZARD column is not displayed; its value decides in onClick whether
					  // the wizard or the result screen opens.
					  if (strFieldLabel.toUpperCase().equals("SHOWWIZARD"))		// will not be used as a field in the Item
					  {
						  arReportShowWizard[ReportsRecordIDPtr] = strGotFieldValue;
						  
					  }
					  else
					  {	
		        TextView tv = new TextView(this);
		        boolean boolAppValuesIsGoogleMaps = (fc.equals("GoogleMaps")); 
				        // In a map column, values of three characters or fewer skip the map branch
				        // and go through the text branches.
				        if (boolAppValuesIsGoogleMaps && strGotFieldValue.length()>3)
				        {
				        	String strGoogleMapsName;
				        	
				        	// With MapType G the value becomes a web map link. Otherwise it is
				        	// stored for a tap handler with id 11000+pointer. When the address
				        	// array is full, the view is added with no text.
				        	if (InternetAppType.toUpperCase().equals("G".toUpperCase()))
				        	{
					        	strGoogleMapsName = getResources().getString(R.string.strShowOnMap) + "</b> "+ strGotFieldValue;
								setAsLink(tv, "maps.google.com/maps?q=" + strGotFieldValue+"&z=16&hl=iw", "<b>"+ strGoogleMapsName);
					            tv.setMovementMethod(LinkMovementMethod.getInstance());
					            tv.setGravity(Gravity.RIGHT);
							}
				        	else if (WazeAddressPtr < arWazeAddress.length - 1)
				        	{
				        		WazeAddressPtr++;
				        		arWazeAddress[WazeAddressPtr] = strGotFieldValue;
				        		tv.setId(11000+WazeAddressPtr);
				        		tv.setOnClickListener(this);
								strGoogleMapsName = "<b>" + getResources().getString(R.string.strShowOnMap) + "</b> "+ strGotFieldValue;
								tv.setText(Html.fromHtml("<u>"+ strGoogleMapsName +"</u>"));
								tv.setGravity(Gravity.RIGHT);
				        	}
				        	
							tv.setLinkTextColor(Color.parseColor("#ffffff")); 

				        	tv.setTextColor(Color.parseColor("#ffffff"));
				        	
				        }
				        else 
				        {
				        	// Dialer values become tel: links that a tap opens through
				        	// LinkMovementMethod.
				        	if (fc.equals("Dialer") && strGotFieldValue.length()>3)
				        	{
				        		String strSetAsDialerName = "<b>" + getResources().getString(R.string.strDialNumber) + strFieldLabel + "</b> " + strGotFieldValue;
				        		setAsDialer(tv, "tel:"+strGotFieldValue, strSetAsDialerName);
					            tv.setMovementMethod(LinkMovementMethod.getInstance());
					            tv.setLinkTextColor(Color.parseColor("#ffffff"));
								tv.setGravity(Gravity.RIGHT);
								tv.setTextColor(Color.parseColor("#ffffff"));
							}
				        	else
				        	{
					        	if (strGotFieldValue.contains("<font color="))		//interpret the text, take the color from the font tag
					        	{
					        		// The color is the six characters right after <font color=,
					        		// e.g. <font color=00ff00>OK</font> gives #00ff00. This fc is
					        		// kept for setTextColor below.
					        		fc="#" + strGotFieldValue.split("<font color=")[1].substring(0,6);
					        		tv.setText(Html.fromHtml("<b>" + strFieldLabel + "</b> " + strGotFieldValue));
					        	}
					        	else
					        	{
						        	if (strGotFieldValue.contains("<A HREF="))
						        	{
						        		String[] arGotURL = strGotFieldValue.split("<A HREF=");
						        		arGotURL = arGotURL[1].split(">");
						        		String strFileNameOnly = arGotURL[0];
						        		// The host part is the piece of ServerURL between the
						        		// scheme's double slash and any further double slash; the
						        		// linked file name is appended to it after a slash.
						        		String strAppendWebDomain = myLinLay.getContext().getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE).getString("ServerURL", "").split(SecondaryDelimiter_RegExp)[1];
						        		String strCompleteURL = strAppendWebDomain + "/" + strFileNameOnly;
						        		String strTxtAfterURL = arGotURL[1].split("<")[0];
						        		
						        		// A value containing a dot gets an anchor that shows the
						        		// column label; otherwise setAsLink shows only the text
						        		// after the tag.
						        		if (strGotFieldValue.contains("."))
						        		{
						        			tv.setText(Html.fromHtml("<a href='http://"+ strCompleteURL + "'><b>" + strFieldLabel + " " + strTxtAfterURL + "</b></a>"));
										}
						        		else
						        		{
						        			setAsLink(tv, strCompleteURL, strTxtAfterURL);
						        		}
							            tv.setMovementMethod(LinkMovementMethod.getInstance());
						        	}
						        	else
						        	{ 
						        		tv.setText(Html.fromHtml("<b>" + strFieldLabel + "</b> <i>" + strGotFieldValue + "</i>"));
									}
						        	// Link and plain-text lines are white; only the font-tag
						        	// branch keeps its parsed color.
						        	fc="#ffffff";
					        	}
								
								tv.setTextColor(Color.parseColor(fc)); 
								tv.setGravity(Gravity.RIGHT);
							  }
						}

						tv.setTextSize(20);
						myLinLay.addView(tv);
						
					}
				  }

				  //DIVIDING LINE
				  	TextView tv = new TextView(this);
				  	// Each record ends with a thin red bar, made from a tiny blank text with a red
				  	// background, and then a blank spacer line.
				  	tv.setText(" ");
				  tv.setBackgroundColor(Color.parseColor("#ff0000"));
				  tv.setTextSize(3);
				  myLinLay.addView(tv);
				  
				  
				  tv = new TextView(this);
			      tv.setText(" ");
				  myLinLay.addView(tv);
				      	
			  }
	  }
      
          // On error, three labeled boxes show the message, the raw response and the request body.
          if (errMsg.length() > 0)
          {
	          TextView tv = new TextView(this);
	      tv.setText(getResources().getString(R.string.strError));
	      tv.setTextColor(Color.parseColor("#ffffff")); 
	      tv.setBackgroundColor(Color.parseColor("#ff0000"));
	      myLinLay.addView(tv);
	
	      EditText et = new EditText(this);
	
	      et.setText(errMsg);
	      
	      et.setTextColor(Color.parseColor("#ff0000"));
	
	      et.setBackgroundColor(Color.parseColor("#ffffff"));
	      et.requestFocus();
	      
	      myLinLay.addView(et);
      
		tv = new TextView(this);
		tv.setText(getResources().getString(R.string.strRcvdData));
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundColor(Color.parseColor("#ff0000"));
		myLinLay.addView(tv);
	      
	      et = new EditText(this);
	      et.setText(rd);
	      et.setTextColor(Color.parseColor("#ff0000"));
	      et.setBackgroundColor(Color.parseColor("#ffffff"));
	      myLinLay.addView(et);
	      
	      
tv = new TextView(this);
	      tv.setText(getResources().getString(R.string.strSndData));
	      tv.setTextColor(Color.parseColor("#ffffff")); 
	      tv.setBackgroundColor(Color.parseColor("#ff0000"));
	      tv.setTextSize(20);
	      myLinLay.addView(tv);
	      
	      et = new EditText(this);
	      // The password value is masked up to the next & so the shown request body never reveals
	      // it.
	      et.setText(sd.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
	      et.setTextColor(Color.parseColor("#ff0000"));
	      et.setBackgroundColor(Color.parseColor("#ffffff"));
	      
	      myLinLay.addView(et);
          }
          else	//NO ERROR
          {
	          //JUST FOR SOME SPACE
	          TextView tv = new TextView(this);
	      tv.setText(" ");
	      myLinLay.addView(tv);
          }
	}    
    
    
    private void setAsLink(TextView textView, String strURL, String strText) {
	      // linkify the text in the TextView
	      Linkify.addLinks(textView, Pattern.compile(Pattern.quote(strURL)), "http://");
	      textView.setText(Html.fromHtml("<a href='http://"+ strURL + "'>" + strText + "</a>"));
		}

		private void OpenWaze(String strAddress) {
        try{  
        	String url = "waze://?q=" + strAddress;

               Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url));  
               startActivity( intent );  
        }
        catch( ActivityNotFoundException ex){  
               Intent intent = new Intent( Intent.ACTION_VIEW, 
                      Uri.parse( "market://details?id=com.waze" ) );  
               startActivity(intent);  
        }
		}

		/**
		 * strTelNo already carries the tel: prefix, so tapping the anchor hands the number to the
		 * dialer.
		 */
		private void setAsDialer(TextView textView, String strTelNo, String strText) {
		      textView.setText(Html.fromHtml("<a href='"+ strTelNo + "'>" + strText + "</a>"));
		}

		@Override
			public void onClick(View clickedView) {
				
				int btnId = clickedView.getId();
				
				// Ids above 11000 are map lines and ids above 9000 are record buttons. Subtracting
				// the base recovers the pointer used when the arrays were filled.
				if (btnId>11000)
				{
					Toast.makeText(this, getResources().getString(R.string.strOpenWazePlsWait) + "\n" + arWazeAddress[btnId-11000], Toast.LENGTH_SHORT).show();

					OpenWaze(arWazeAddress[btnId-11000]);
				}				  
				else if (btnId>9000)
				{
					  Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();

					  int ReportsRecordRunningNo = btnId-9000;
					  int ReportsRecordID = arReportsRecordID[ReportsRecordRunningNo];
					  
					  // A SHOWWIZARD value of y or Y opens the parameter wizard; anything else
					  // opens the result screen directly. Both get ReportRecordID=id as their
					  // message.
					  if (arReportShowWizard[ReportsRecordRunningNo].toUpperCase().equals("Y"))
					  {
						  Intent inImSelected = new Intent(this, RunReportWizard.class);			  
						  inImSelected.putExtra(EXTRA_MESSAGE, "ReportRecordID="+String.valueOf(ReportsRecordID));
						  startActivity(inImSelected);
					  }
					  else
					  {
						  Intent inImSelected = new Intent(this, RunReportResult.class);			  
						  inImSelected.putExtra(EXTRA_MESSAGE, "ReportRecordID="+String.valueOf(ReportsRecordID));
						  startActivity(inImSelected);
					  }
					  
				  }  
			 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reports_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar's home item is handled here; every other item goes to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button navigates one level up in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}

}
