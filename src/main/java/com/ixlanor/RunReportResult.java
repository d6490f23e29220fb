/*
 * Fetches a report from the configured server and shows it as rows of text views, some of which
 * can be tapped. onCreate shows a progress dialog and posts DoShowRunReportResult to the
 * main-thread handler. That method POSTs the credentials, the LoadReportResult command and the
 * parameters from the starting intent, splits the reply into columns and rows, and adds one view
 * per cell. Drill-down and Waze cells store their targets in arrays and encode the array slot in
 * the view id, so onClick can find the target again. Drill-down taps start ServiceLab, Shipping or
 * another RunReportResult with the stored parameters.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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

public class RunReportResult extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key; it is read for the incoming parameters and written when a tap launches the
	 * next screen.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there and may
	 * add views.
	 */
	private Handler handler = new Handler();
	private ProgressDialog dialog;
	public String strParamFromOpener;

	/**
	 * Each pointer holds the last used slot of its array. Slot 0 stays unused because every
	 * pointer is incremented before it is written. ReportResultRecordPtr is reset before rows are
	 * read; the other two start at 0 with each new activity.
	 */
	int ReportResultRecordPtr, WazeAddressPtr,
			DDReportParamsPtr;
	/**
	 * Record ids of the shown rows go in slots 1 to 300; the row loop stops before the pointer
	 * reaches the end.
	 */
	int arReportResultRecord[] = new int[301];

	/**
	 * Addresses for Waze views; each view's id is 11000 plus its slot here.
	 */
	String arWazeAddress[] = new String[1000];

	/**
	 * Drill-down parameters, indexed by view id minus 7000. arDDReportActivityType at the same
	 * slot picks the screen to open.
	 */
	String arDDReportParams[] = new String[1000];
	String arDDReportActivityType[] = new String[1000];
	/**
	 * Matches the literal ".!!." between response fields; the secondary pattern matches "//"
	 * inside a field.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	String SecondaryDelimiter_RegExp = "[/][/]";
	/**
	 * Name passed to getSharedPreferences for every setting read and written here.
	 */
	private static final String My_Params_PREFS_NAME = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_report_result);
		// Permits every thread operation on API levels above 10. This lets the network request run
		// on the main thread, where the handler below posts it.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Toast.makeText(RunReportResult.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
        
		// Stays up until the posted work finishes, because the runnable dismisses it right after
		// building the views.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();

		// The thread only posts to the handler, so DoShowRunReportResult itself runs on the main
		// thread.
		new Thread(){
				@Override
				public void run() {
					handler.post(new Runnable() {
							public void run() {
								DoShowRunReportResult();
								dialog.dismiss();
							}
						});
				}
			}.start();
    }

    /**
     * Expects fields separated by ".!!.": a column count, that many "name//type//extra" headers, a
     * title, then rows of that many values. The first value of each row is parsed as the record
     * id. A count below 1 makes the second field an error text. When errMsg ends up non-empty, the
     * layout shows the error, the received text and the sent parameters.
     */
    void DoShowRunReportResult() {
        Intent intent = getIntent();
        strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);
        // An opener value such as "ReportID=5" becomes "&ReportID=5", so it joins the form body as
        // extra fields. It is appended without URL encoding.
        if (strParamFromOpener.length() > 0){
        	if (!strParamFromOpener.substring(0,1).equals("&"))
        		strParamFromOpener = "&" + strParamFromOpener;
        }
        SharedPreferences SettingsMap = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
        final URL	url;
        final String	strURL, strUserName, strUserPassword;
        strURL = SettingsMap.getString("ServerURL", "");
        strUserName = SettingsMap.getString("UserName", "");
        strUserPassword = SettingsMap.getString("UserPassword", "");
        
        String tmpHTTP_Timeout = SettingsMap.getString("ConnectTimeout", "10");
        // The settings hold seconds as text, so "10" gives 10000 ms and "2.5" gives 2500 ms.
        int ConnectTimeoutInMilliseconds = (int) (Float.parseFloat(tmpHTTP_Timeout) * 1000);
        tmpHTTP_Timeout = SettingsMap.getString("ConnectTimeout", "30");
        int ReadTimeoutInMilliSeconds = (int) (Float.parseFloat(tmpHTTP_Timeout) * 1000);
        
        String urlParameters = "";
        String LastURLcmdParameter = "LoadReportResult";
        // Start time for the round-trip duration saved after the request.
        long t = System.currentTimeMillis();
        String errMsg = "";
        String responseAsString = "";
    	String MapType = SettingsMap.getString("MapType","");
    	
		try {
			url = new URL(strURL + "/IPhoneWebService.asp");

	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

 			urlParameters = "UserName=" + URLEncoder.encode(strUserName,"UTF-8");
			urlParameters += "&UserPassword=" + URLEncoder.encode(strUserPassword,"UTF-8");
			urlParameters += "&CMD=" + URLEncoder.encode(LastURLcmdParameter,"UTF-8");
			urlParameters += "&UniqDeviceID=" + URLEncoder.encode(SettingsMap.getString("UniqDeviceID",""),"UTF-8");
			urlParameters += strParamFromOpener;

			// These report the previous command and its duration. They are read before the editor
			// below overwrites them with this request's values.
			urlParameters += "&LastCmdSend=" + URLEncoder.encode(SettingsMap.getString("LastCmdSend",""),"UTF-8");
			urlParameters += "&LastCmdConnExecTime=" + URLEncoder.encode(SettingsMap.getString("LastCmdConnExecTime",""),"UTF-8");
	        
	        connection.setConnectTimeout(ConnectTimeoutInMilliseconds);
	        connection.setReadTimeout(ReadTimeoutInMilliSeconds);
	        connection.setDoOutput(true);
	        connection.setRequestMethod("POST");
	        // The body length must be fixed before the output stream is opened; it is the byte
	        // count of the same string printed below.
	        connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
	        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        PrintWriter out = new PrintWriter(connection.getOutputStream());
	       	out.print(urlParameters);
	        out.flush();
	        out.close();
	    
	        Scanner inStream = new Scanner(connection.getInputStream());

	        String textResult="";
	        // Lines are joined with no separator, so line breaks in the reply are gone before it
	        // is split.
	        while(inStream.hasNextLine())
	        	textResult+=(inStream.nextLine());
	        responseAsString = textResult;
			errMsg = "";
		} catch (MalformedURLException e) {
			responseAsString = "";
			errMsg = "Err1:" + e.toString();
		} catch (IOException e) {
			responseAsString = "";
			errMsg = "Err2:" + e.toString();
		}
		
        // Elapsed milliseconds, stored as text such as "850.0" and sent with the next request.
        t = System.currentTimeMillis() - t;
        
        SharedPreferences.Editor SettingsEditor = SettingsMap.edit();
        SettingsEditor.putString("LastCmdConnExecTime", Float.toString(t));
        SettingsEditor.putString("LastCmdSend", LastURLcmdParameter);
        SettingsEditor.commit();

	    final LinearLayout layout = (LinearLayout) findViewById(R.id.RunReportResultlinearLayout);

		int NumOfColumns_i;
		
        String splitRowBy_RegExp = ".";
        // Placeholder; it is read only after the response split below replaces it.
        String ar_SplitedResponseString[] = ("").split(splitRowBy_RegExp);

		if (errMsg.length() == 0) {
			ar_SplitedResponseString = responseAsString.split(IPhoneDelimiter_RegExp);
			if (ar_SplitedResponseString.length > 1 ) {
				NumOfColumns_i = Integer.parseInt(ar_SplitedResponseString[0]);
				// a column count below 1 means the second element holds the server's error message
				if (NumOfColumns_i < 1) {
					errMsg = ar_SplitedResponseString[1];
				} else if (NumOfColumns_i + 1 >= ar_SplitedResponseString.length) {
					// The reply must hold the headers plus the title. With 2 columns, 3 fields is
					// short; 4 fields passes but yields no rows.
					errMsg = "Result From Server is Short";
				}
			} else {
				// Reached by a reply with no separator at all, such as a bare error page.
				errMsg = "Result From Server is Short";
				NumOfColumns_i = 0;
			}
		} else {
			NumOfColumns_i = 0;
		}

		if (errMsg.length() == 0) {
			// column headers: name//type//extra
			final String strColumnName_Array[] = new String[NumOfColumns_i];
			final String strColumnType_Array[] = new String[NumOfColumns_i];
			final String strColumnExtra_Array[] = new String[NumOfColumns_i];
			// Counts the columns that take a drill-down or Waze slot per row, so the row loop can
			// stop before a row would overrun those arrays.
			int DDColumnsPerRow = 0, WazeColumnsPerRow = 0;
			for (int Column_Iterator = 0; Column_Iterator < NumOfColumns_i; Column_Iterator++) {
				// A missing type or extra part defaults to "", which is rendered by the plain-text
				// branch.
				String[] headerParts = ar_SplitedResponseString[Column_Iterator + 1].split(SecondaryDelimiter_RegExp);
				strColumnName_Array[Column_Iterator] = headerParts[0];
				if (headerParts.length > 1)
					strColumnType_Array[Column_Iterator] = headerParts[1];
				else
					strColumnType_Array[Column_Iterator] = "";
				if (headerParts.length > 2)
					strColumnExtra_Array[Column_Iterator] = headerParts[2];
				else
					strColumnExtra_Array[Column_Iterator] = "";
				String columnType = strColumnType_Array[Column_Iterator];
				if (columnType.equals("Report") || columnType.equals("ServiceLab") || columnType.equals("Shipping"))
					DDColumnsPerRow++;
				else if (columnType.equals("GoogleMaps"))
					WazeColumnsPerRow++;
			}

			// The field after the headers is the title; each row's values start one past RowIndex.
			int FirstRowIndex = NumOfColumns_i + 1;
			setTitle(ar_SplitedResponseString[FirstRowIndex]);
			ReportResultRecordPtr = 0;
			// Example with 2 columns and fields ["2","A//Text","B//Dialer","T","5","x"]: the title
			// is "T". RowIndex 3 is below 6-2, so id 5 comes from field 4 and the values from
			// fields 4 and 5. The next RowIndex, 5, fails the test, so there is one row. The other
			// conditions stop before any of the three arrays is written past its end.
			for (int RowIndex = FirstRowIndex; RowIndex < ar_SplitedResponseString.length - NumOfColumns_i
					&& ReportResultRecordPtr + 1 < arReportResultRecord.length
					&& DDReportParamsPtr + DDColumnsPerRow < arDDReportParams.length
					&& WazeAddressPtr + WazeColumnsPerRow < arWazeAddress.length; RowIndex+=NumOfColumns_i ){
				++ReportResultRecordPtr;
				// The first value of each row must be an integer; it is also shown as the first
				// column.
				int idPerRecord_i = Integer.parseInt(ar_SplitedResponseString[RowIndex + 1]);
				arReportResultRecord[ReportResultRecordPtr] = idPerRecord_i;

				for (int Column_Iterator = 0; Column_Iterator < NumOfColumns_i; Column_Iterator++) {
					final TextView txt = new TextView(this);
					String ColumnAttributes = strColumnType_Array[Column_Iterator];
					String ColumnValueWithAttribute = ar_SplitedResponseString[RowIndex + 1 + Column_Iterator];
					String sFontColor;

					// Values of 3 characters or fewer skip this branch and the Dialer branch and
					// are shown as plain text. A map type of "G", in any case, gives a Google Maps
					// web link; any other type stores the address for Waze.
					if (ColumnAttributes.equals("GoogleMaps") && ColumnValueWithAttribute.length() > 3) {
						if( MapType.toUpperCase().equals("G".toUpperCase()) ){
							setAsLink(txt, "maps.google.com/maps?q=" + ColumnValueWithAttribute + "&z=16&hl=iw", "<b>" + strColumnName_Array[Column_Iterator] + "</b>" + " " + ColumnValueWithAttribute );
							txt.setMovementMethod(LinkMovementMethod.getInstance());
							txt.setGravity(Gravity.RIGHT);
						}else{
							arWazeAddress[++WazeAddressPtr] = ColumnValueWithAttribute;
							// The id encodes the array slot; onClick subtracts 11000 from it to
							// find the address.
							txt.setId(WazeAddressPtr + 11000);
							txt.setOnClickListener(this);
							txt.setText(Html.fromHtml("<u>" + "<b>"+ strColumnName_Array[Column_Iterator]  + "</b>" + " " + ColumnValueWithAttribute + "</u>"));
							txt.setGravity(Gravity.RIGHT);
						}
						txt.setLinkTextColor(Color.parseColor("#ffffff"));
						sFontColor = "#ffffff";
					}else if (ColumnAttributes.equals("Dialer") && ColumnValueWithAttribute.length() > 3) {
						// Builds a tel: anchor; LinkMovementMethod makes a tap open the dialer.
						setAsDialer(txt, "tel:" + ColumnValueWithAttribute, "<b>"+ strColumnName_Array[Column_Iterator] + "</b>" + " " + ColumnValueWithAttribute);
						txt.setMovementMethod(LinkMovementMethod.getInstance());
						txt.setLinkTextColor(Color.parseColor("#ffffff"));
						txt.setGravity(Gravity.RIGHT);
						sFontColor = "#ffffff";
					}else if(ColumnAttributes.equals("Report")) {
						// A value such as "Open//ReportID=5" shows "Open" and stores "ReportID=5"
						// for the drill-down.
						String[] twoParts = ColumnValueWithAttribute.split(SecondaryDelimiter_RegExp);
						arDDReportParams[++DDReportParamsPtr] = twoParts[1];
						arDDReportActivityType[DDReportParamsPtr] = ColumnAttributes;
						// onClick subtracts 7000 from this id to get the slot. Slots stay below
						// 1000, so these ids never reach the Waze range.
						txt.setId(DDReportParamsPtr + 7000);
						txt.setOnClickListener(this);
						txt.setText(Html.fromHtml("<u>" + "<b>"+ strColumnName_Array[Column_Iterator]  + "</b>" + " " + twoParts[0] + "</u>"));
						txt.setGravity(Gravity.RIGHT);
						txt.setLinkTextColor(Color.parseColor("#ffffff"));
						sFontColor = "#ffffff";
					}else if(ColumnAttributes.equals("ServiceLab")) {
						// Same value layout as Report; the stored type sends the tap to the
						// ServiceLab screen.
						String[] twoParts = ColumnValueWithAttribute.split(SecondaryDelimiter_RegExp);
						++DDReportParamsPtr;
						arDDReportActivityType[DDReportParamsPtr] = ColumnAttributes;
						arDDReportParams[DDReportParamsPtr] = twoParts[1];
						txt.setId(DDReportParamsPtr + 7000);
						txt.setOnClickListener(this);
						txt.setText(Html.fromHtml("<u>" + "<b>"+ strColumnName_Array[Column_Iterator]  + "</b>" + " " + twoParts[0] + "</u>"));
						txt.setGravity(Gravity.RIGHT);
						txt.setLinkTextColor(Color.parseColor("#ffffff"));
						sFontColor = "#ffffff";
					}else if (!ColumnAttributes.equals("Shipping")) {
						if (ColumnValueWithAttribute.contains("<font color=")){
							// Takes the six characters after the tag as a hex colour: "x<font
							// color=00ff00>ok" gives "#00ff00".
							sFontColor = "#" + ColumnValueWithAttribute.split("<font color=")[1].substring(0, 6);
							txt.setText(Html.fromHtml("<b>" + strColumnName_Array[Column_Iterator] + "</b>" + " " + ColumnValueWithAttribute));
						} else {
							if (ColumnValueWithAttribute.contains("<A HREF=")){
								String[] urlParts = ColumnValueWithAttribute.split("<A HREF=")[1].split(">");
								String link = SettingsMap.getString("ServerURL","").split(SecondaryDelimiter_RegExp)[1] + "/" + urlParts[0];
								String Vendor = urlParts[1].split("<")[0];
								// A value containing a dot shows the column name with the vendor;
								// otherwise only the vendor text is linked.
								if (ColumnValueWithAttribute.contains(".")) {
									txt.setText(
											Html.fromHtml("<a href='http://" + link + "'>" + "<b>"+ strColumnName_Array[Column_Iterator] + " " + Vendor + "</b>" + "</a>")
												);
								}else{
									setAsLink(txt, link, Vendor);
								}
								txt.setMovementMethod(LinkMovementMethod.getInstance());
							} else {
								txt.setText(Html.fromHtml("<b>" + strColumnName_Array[Column_Iterator] + "</b>" + " " + "<i>" + ColumnValueWithAttribute + "</i>"));
							}
							sFontColor = "#ffffff";
						}
						txt.setGravity(Gravity.RIGHT);
					}else {
						// Shipping uses the same "label//params" split and sends the tap to the
						// Shipping screen.
						String[] twoParts = ColumnValueWithAttribute.split(SecondaryDelimiter_RegExp);
						DDReportParamsPtr+=1;
						arDDReportActivityType[DDReportParamsPtr] = ColumnAttributes;
						arDDReportParams[DDReportParamsPtr] = twoParts[1];
						txt.setId(DDReportParamsPtr + 7000);
						txt.setOnClickListener(this);
						txt.setText(Html.fromHtml("<u>" + "<b>"+ strColumnName_Array[Column_Iterator]  + "</b>" + " " + twoParts[0] + "</u>"));
						txt.setGravity(Gravity.RIGHT);
						txt.setLinkTextColor(Color.parseColor("#ffffff"));
						sFontColor = "#ffffff";
					}
					// Every branch above sets sFontColor, so each cell has a colour before it is
					// added.
					txt.setTextColor(Color.parseColor(sFontColor));
					txt.setTextSize(20);
					layout.addView(txt);
				}

				// A thin red bar followed by a blank line separates records.
				TextView txtEachNextRecord = new TextView(this);
				txtEachNextRecord.setText(" ");
				txtEachNextRecord.setBackgroundColor(Color.parseColor("#ff0000"));
				txtEachNextRecord.setTextSize(3);
				layout.addView(txtEachNextRecord);

				TextView emptyText = new TextView(this);
				emptyText.setText(" ");
				layout.addView(emptyText);
			}
		}

	    			// Error block: shows the error, the raw reply and the sent form body, with the
	    			// password value hidden.
	    			if (errMsg.length() > 0) {
	    				TextView txtError = new TextView(this);
	    				txtError.setText(getResources().getString(R.string.strError));
	    				txtError.setTextColor(Color.parseColor("#ffffff"));
	    	    			txtError.setBackgroundColor(Color.parseColor("#ff0000"));
	    				layout.addView(txtError);
	    	    			
	    				EditText editTxtMainElement = new EditText(this);
	    				editTxtMainElement.setText(errMsg);
	    				editTxtMainElement.setTextColor(Color.parseColor("#ff0000"));
	    				editTxtMainElement.setBackgroundColor(Color.parseColor("#ffffff"));
	    				editTxtMainElement.requestFocus();
	        			layout.addView(editTxtMainElement);
	        			
	    			TextView txtRcvd = new TextView(this);
	    			txtRcvd.setText(getResources().getString(R.string.strRcvdData));
	    			txtRcvd.setTextColor(Color.parseColor("#ffffff"));
	    	    			txtRcvd.setBackgroundColor(Color.parseColor("#ff0000"));
	    			layout.addView(txtRcvd);
	    			
	            editTxtMainElement = new EditText(this);
	            editTxtMainElement.setText(responseAsString);
	            editTxtMainElement.setTextColor(Color.parseColor("#ff0000"));
	    	    			editTxtMainElement.setBackgroundColor(Color.parseColor("#ffffff"));
	            layout.addView(editTxtMainElement);
	    	    			
	    			TextView txtSnd = new TextView(this);
	    			txtSnd.setText(getResources().getString(R.string.strSndData));
	    			txtSnd.setTextColor(Color.parseColor("#ffffff"));
	    	    			txtSnd.setBackgroundColor(Color.parseColor("#ff0000"));
	    				txtSnd.setTextSize(20);
	    			layout.addView(txtSnd);
	            editTxtMainElement = new EditText(this);
	            // Replaces everything after "UserPassword=" up to the next "&" with asterisks.
	            editTxtMainElement.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
	            editTxtMainElement.setTextColor(Color.parseColor("#ff0000"));
	    	    			editTxtMainElement.setBackgroundColor(Color.parseColor("#ffffff"));
	            layout.addView(editTxtMainElement);

	    		} else {
	    			// A successful parse ends with a blank spacer view.
	    			TextView textText = new TextView(this);
	    			textText.setText(" ");
		        	layout.addView(textText);
	    		}
	    }

	private void setAsLink(TextView textView, String url, String linkText) {
	    Linkify.addLinks(textView, Pattern.compile(Pattern.quote(url)), "http://");
	    textView.setText(Html.fromHtml("<a href='http://" + url + "'>" + linkText + "</a>"));
	    }

	    private void OpenWaze(String lvAddress) {
			try {
		    	String wazeURI = "waze://?q=" + lvAddress;
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse(wazeURI)));
			} catch (ActivityNotFoundException anfe) 
			{
				// Waze is not installed: open its store page
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.waze")));
			}
		}

	/**
	 * Builds an anchor whose href is the given URI, such as a tel: link.
	 */
	private void setAsDialer(TextView textView, String dialUri, String linkText) {
	    textView.setText(Html.fromHtml("<a href='" + dialUri + "'>" + linkText + "</a>"));
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// ids above 11000 are Waze addresses, ids above 7000 are drill-down entries
		if (viewId > 11000) {
			// The id minus 11000 is the slot filled when the view was built.
			int wazeIndex = viewId - 11000;
			Toast.makeText(this, getResources().getString(R.string.strOpenWazePlsWait) + "\n" + arWazeAddress[wazeIndex], Toast.LENGTH_SHORT).show();
			OpenWaze(arWazeAddress[wazeIndex]);
		} else if (viewId > 7000) {
			Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
			int paramsIndex = viewId - 7000;
			String strParams = arDDReportParams[paramsIndex];
			// Report, and any other stored type, reopens this screen with the stored parameters,
			// which gives a nested drill-down.
			if (arDDReportActivityType[paramsIndex].equals("ServiceLab")) {
				Intent intent = new Intent(this, ServiceLab.class);
				intent.putExtra(EXTRA_MESSAGE, strParams);
				startActivity(intent);
			} else if (arDDReportActivityType[paramsIndex].equals("Shipping")) {
				Intent intent = new Intent(this, Shipping.class);
				intent.putExtra(EXTRA_MESSAGE, strParams);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, RunReportResult.class);
				intent.putExtra(EXTRA_MESSAGE, strParams);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_run_report_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; it navigates up to the parent activity declared for
		// this screen.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		NavUtils.navigateUpFromSameTask(this);
		return true;
	}
	}
