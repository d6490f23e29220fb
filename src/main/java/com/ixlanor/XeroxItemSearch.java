/*
 * Drives a search form with two autocomplete fields, one for item keys and one for location
 * cities, plus a spinner of search-by options that is filled once from a web service at startup.
 * Each field's watcher posts the typed text to the same service and shows the returned matches as
 * clickable rows in that field's own TableLayout. All three requests follow one pattern:
 * credentials and timeouts come from SharedPreferences, a form-encoded POST is sent, the whole
 * reply is read into one string, the command name and elapsed time are written back, and the reply
 * is split on ".!!." with field 0 giving the record width. Work is posted to Handlers created on
 * the activity's thread, so network calls and view changes both happen there. Tapping a suggestion
 * copies its text into its field, takes the key between "<<" and ">>", and clears the other field.
 * The search method packs that key, the code and contract fields and the chosen spinner key into a
 * query string for the list activity.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

public class XeroxItemSearch extends Activity implements View.OnClickListener {
	
	/**
	 * Intent extra key used both to read the opener's parameter and to hand the built query string
	 * to the list activity.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	/**
	 * Refreshed from the launching intent at the start of each suggestion request.
	 */
	public String strParamFromOpener;
	
	ProgressDialog dialog;   
	/**
	 * Holds the item-key suggestion rows, and also the error rows of both the startup load and
	 * item-key requests.
	 */
	TableLayout TLSugestions;
	/**
	 * Holds the city suggestion rows, or the error rows of a failed city request.
	 */
	TableLayout TLLocationCitySugestions;
	
	/**
	 * Every getSharedPreferences call in this class passes this same name, so settings, timings
	 * and the item mode all come from one store.
	 */
	private static final String My_Params_PREFS_NAME = null;
	private EditText AKEditText;
	private EditText LocationCityEditText;
	/**
	 * Per-keystroke decision for the item-key watcher: it is set true on each change and cleared
	 * by whichever check rules out a request.
	 */
	private boolean GetXIKMatchFromServer;
	private boolean GetXLocationCityMatchFromServer;
	/**
	 * This Handler and the next are created with the activity, so they post to its main thread;
	 * the fill requests run there, not on the threads that post them.
	 */
	private Handler AKFillhandler = new Handler();
	private Handler LocationCityFillhandler = new Handler();
	private Spinner SpinnerSearchXItemBy;
	/**
	 * Set from the last tapped suggestion (the text between " <<" and ">>") or, in K mode, from
	 * raw typed text; the search sends it as XeroxItemKey.
	 */
	String LastSelectedXeroxItemKey = "";
	/**
	 * Item-key match mode K, N or M. It is restored from preferences, cycled by typing a lone
	 * space, sent with each item-key request, and chooses the field's colour and hint.
	 */
	String XIKXINMiddel = "M";
	/**
	 * The same three-way mode for the city field. It starts at M and onCreate does not read it
	 * from preferences.
	 */
	String XLocationCityMiddel = "M";
	/**
	 * Minimum typed length before a request is sent; at 3, "ab" sends nothing and "abc" sends.
	 */
	int MinCharsForAjax = 3;
    /**
     * Regex for the literal ".!!." that separates the top-level fields of every server reply.
     */
    String IPhoneDelimiter_RegExp;
    /**
     * Regex for the literal "//" that separates sub-fields inside one reply field (the search-by
     * list).
     */
    String SecondaryDelimiter_RegExp;
    String YellowColor;
    String GreenColor;
    String OrangeColor;
    /**
     * Count of keys written into SearchXItemBy. It is reset to 0 before a refill so that array
     * index i matches spinner row i.
     */
    int SearchXItemBySpinnerPTR;
    private Handler handler = new Handler();

	
	XeroxItemSearch thisthis;
	
	int ScreenWidth;
	int ScreenHeight;	
	/**
	 * Keys for the spinner rows, index-aligned with the adapter's label list; the 101 slots cap
	 * how many options are kept.
	 */
	String[] SearchXItemBy = new String[100 + 1];

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xerox_item_search);
		// Delimiters and colours are set before any request or watcher can run, because all of
		// them read these fields.
		IPhoneDelimiter_RegExp = "[.][!][!][.]";
		SecondaryDelimiter_RegExp = "[/][/]";
		YellowColor = "#ffffcc";
		GreenColor = "#bbffcc";
		OrangeColor = "#ffbe79";

		// From API 11 on this permits network access on the main thread, where the startup load
		// and every suggestion fill run through the handlers.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);			
		}
		
		TLSugestions = (TableLayout) findViewById(R.id.XRXITMSRCHSugestionsTableLayout);
		// Stretching and shrinking all columns lets each one-cell suggestion row span the table
		// width and wrap long text.
		TLSugestions.setStretchAllColumns(true);
		TLSugestions.setShrinkAllColumns(true);
		
		TLLocationCitySugestions = (TableLayout) findViewById(R.id.XRXITMSRCHLocationCitySugestionsTableLayout);
		TLLocationCitySugestions.setStretchAllColumns(true);
		TLLocationCitySugestions.setShrinkAllColumns(true);

		thisthis = this;
        SearchXItemBySpinnerPTR = 0;

		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);            
		// Restores the saved item-key mode; a missing entry falls back to M.
		XIKXINMiddel = settings.getString("XIKXINMiddel", "M");
		String strMinCharsForAjax = settings.getString("MinCharsForAjax", "3");
		// A non-numeric stored value falls back to 3.
		try { MinCharsForAjax = Integer.parseInt(strMinCharsForAjax); }
        catch (NumberFormatException nfe) { MinCharsForAjax = 3; } 
		
		String myColor = YellowColor;
		String myHint = "";
		EditText ET_AK = (EditText) findViewById(R.id.XRXITMSRCHXeroxItemKey);

		// K gives yellow, N gives green, and any other value, M included, gives orange. The
		// item-key watcher repeats this mapping when the mode is cycled.
		if ( XIKXINMiddel.equals("K") ) {
			myColor = YellowColor;
			myHint = getResources().getString(R.string.strLocationKeyAjaxHint);				
		} else { if ( XIKXINMiddel.equals("N") ) {						
			myColor = GreenColor;
			myHint =  getResources().getString(R.string.strLocationNameAjaxHint);
			} else {
				myColor = OrangeColor;
				myHint = getResources().getString(R.string.strLocationMiddelAjaxHint);
			}
		}

		ET_AK.setBackgroundColor(Color.parseColor(myColor)); 
		ET_AK.setHint(myHint);


		EditText ET_LocationCity = (EditText) findViewById(R.id.XRXITMSRCHXeroxLocationCity);

		// XLocationCityMiddel still holds its initial M at this point, so on create the city field
		// takes the orange branch.
		if ( XLocationCityMiddel.equals("K") ) {
			myColor = YellowColor;
			myHint = getResources().getString(R.string.strCityKeyAjaxHint);				
		} else { if ( XLocationCityMiddel.equals("N") ) {						
			myColor = GreenColor;
			myHint =  getResources().getString(R.string.strCityNameAjaxHint);
			} else {
				myColor = OrangeColor;
				myHint = getResources().getString(R.string.strCityMiddelAjaxHint);
			}
		}

		ET_LocationCity.setBackgroundColor(Color.parseColor(myColor)); 
		ET_LocationCity.setHint(myHint);
		
		
		Display display = getWindowManager().getDefaultDisplay();
		// Point-based getSize exists from API 13; older devices use the deprecated width and
		// height getters.
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 ) { 
		 Point size = new Point();
		 display.getSize(size);
		 ScreenWidth = size.x;
		 ScreenHeight = size.y;			
		} else {
			ScreenWidth = display.getWidth();
			ScreenHeight = display.getHeight();
		}
	   	// The dialog covers the startup load and is dismissed in the same posted Runnable right
	   	// after the load returns, on success or on error.
	   	dialog = new ProgressDialog(this);
       	dialog.setMessage(getResources().getString(R.string.strGettingData));
       	dialog.show();
	   	 
		 // The thread only posts to handler, so DoLoadWizTablesFromServer itself runs on the main
		 // thread once onCreate has returned and the looper reaches the message.
		 new Thread() {
		       public void run() {
		           handler.post(new Runnable() {
		               public void run() {
        				   DoLoadWizTablesFromServer();
							dialog.dismiss();						               	
		           }
		           });
		       }
		  }.start();		
		
		AKEditText = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemKey);
		// Once attached, later setText calls on this field, such as those in onClick, also pass
		// through the watcher.
		AKEditText.addTextChangedListener(AKtextChecker);		
		GetXIKMatchFromServer = true;
		
		LocationCityEditText = (EditText)findViewById(R.id.XRXITMSRCHXeroxLocationCity);
		LocationCityEditText.addTextChangedListener(LocationCitytextChecker);		
		GetXLocationCityMatchFromServer = true;
		
	}

	@Override
	public void onClick(View v) {
		// Suggestion views carry generated ids: 30000+n for city rows and 15000+n for item-key
		// rows. The larger threshold must be tested first, and views with ids up to 15000 are
		// ignored.
		int ViewId = v.getId();
		if ( ViewId > 30000 ) {
			EditText ET = (EditText)findViewById(R.id.XRXITMSRCHXeroxLocationCity);
			TextView textView = (TextView)v;
			textView.setBackgroundColor(Color.parseColor("#1d3555")); 
			String TVText = textView.getText().toString();
			// For "Alpha <<K1>>" the split gives "Alpha" and "K1>>". The added space turns the
			// second part into "K1>> ", which splits on ">>" into "K1" and " ". Without the space
			// the trailing empty part is dropped, the length is 1 and no key is taken.
			String[] SplittedTxt = TVText.split(" <<");
			if ( SplittedTxt.length > 1 ) {
				SplittedTxt[1] = SplittedTxt[1] + " ";
				String[] SubSplittedTxt = SplittedTxt[1].split(">>");
				if ( SubSplittedTxt.length > 1 ) {
					LastSelectedXeroxItemKey = SubSplittedTxt[0];
				}
			}
			// The new text contains " <<", so the watcher that fires on it sends no request.
			ET.setText(TVText);				
			ET.selectAll();
			
			// Removing all rows also removes the tapped view itself.
			TLLocationCitySugestions.removeAllViews();
			
			EditText ETAK = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemKey);
			// Clearing the other field fires its watcher with empty input, which empties that
			// field's suggestion table too.
			ETAK.setText("");
						
		} else {
			// Item-key branch: it mirrors the city branch but fills the key field, clears
			// TLSugestions and empties the city field.
			if ( ViewId > 15000 ) {
				EditText ET = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemKey);
				TextView textView = (TextView)v;
				textView.setBackgroundColor(Color.parseColor("#1d3555")); 
				String TVText = textView.getText().toString();
				String[] SplittedTxt = TVText.split(" <<");
				if ( SplittedTxt.length > 1 ) {
					SplittedTxt[1] = SplittedTxt[1] + " ";
					String[] SubSplittedTxt = SplittedTxt[1].split(">>");
					if ( SubSplittedTxt.length > 1 ) {
						LastSelectedXeroxItemKey = SubSplittedTxt[0];
					}
				}
				ET.setText(TVText);				
				ET.selectAll();
				
				TLSugestions.removeAllViews();
				
				EditText ETLC = (EditText)findViewById(R.id.XRXITMSRCHXeroxLocationCity);
				ETLC.setText("");
				
			}
		}
	
	}
	
	
	/**
	 * Fetches the search-by options once and fills the spinner, or on failure shows error rows in
	 * the item-key table. It runs synchronously on its caller's thread.
	 */
	public void DoLoadWizTablesFromServer() {

		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);            
		String ServerURL = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		// Settings hold seconds as text, so "10" becomes 10000 ms and "2.5" becomes 2500.
		int ConnectTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000f);
		int ReadTimeout =  (int)(Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000f);
		
		long StartTime = System.currentTimeMillis();					
		String DataToSend = "";
			
		String ReceivedData = "";
		String MyErrorMsg = "";
		try {
			URL url = new URL(ServerURL + "/IPhoneWebService.asp");
			
			HttpURLConnection con =  (HttpURLConnection)url.openConnection();
				
			// Each value is URL-encoded so that '&' or '=' inside credentials cannot split the
			// form fields.
			DataToSend = "UserName=" + URLEncoder.encode(UserName, "UTF-8");
			DataToSend +=  "&UserPassword=" 	+ URLEncoder.encode(UserPassword, "UTF-8");
			DataToSend +=  "&CMD=" 		+ URLEncoder.encode("LoadXrxItmSrchWizTables", "UTF-8");
							
			// Reports the previous command's name and elapsed time along with this request; both
			// are overwritten below once this call ends.
			DataToSend +=  "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");
			DataToSend +=  "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
			DataToSend +=  "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
				
			con.setConnectTimeout(ConnectTimeout);
			con.setReadTimeout(ReadTimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			// URL-encoded text is plain ASCII, so its byte count equals the length of the body the
			// PrintWriter writes.
			con.setFixedLengthStreamingMode(DataToSend.getBytes().length);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(DataToSend);
			out.flush();
			out.close();
			
			// Lines are joined without separators, so any line breaks in the reply are gone before
			// the split.
			Scanner inStream = new Scanner(con.getInputStream());  
			while(inStream.hasNextLine()) {
				ReceivedData += inStream.nextLine();
			}
		}
		catch(MalformedURLException e) {
			MyErrorMsg = "Err1:" + e.toString();
			ReceivedData = "";
		}
		catch( IOException e ) {
			MyErrorMsg = "Err2:" + e.toString();
			ReceivedData = "";
		}			
		
		// Elapsed milliseconds are saved even when the request failed, so the next request reports
		// them.
		long EndTime = System.currentTimeMillis();
		SharedPreferences.Editor SettingsEditor = settings.edit();
		SettingsEditor.putString("LastCmdConnExecTime", Float.toString((float)(EndTime - StartTime)));
		SettingsEditor.putString("LastCmdSend", "LoadXrxItmSrchWizTables");
		SettingsEditor.commit(); 

		// Placeholder; it is replaced by the split reply whenever no transport error occurred.
		String[] iPhoneParams = "".split(".");
		int iField = 0;
		int itemsPerRecord = 0;
		int itemsPtr = 1;
		String ErrorMssge = MyErrorMsg;
		if ( MyErrorMsg.length() == 0 ) { 
			// Field 0 is the record width. A width below 1 makes field 1 the server's error text,
			// and a reply with fewer than two fields counts as too short.
			iPhoneParams = ReceivedData.split(IPhoneDelimiter_RegExp);
			if ( iPhoneParams.length > 1) {
				itemsPerRecord = Integer.parseInt(iPhoneParams[0]);
				if ( itemsPerRecord < 1 ) {
					ErrorMssge = iPhoneParams[1];
				}
			} else {																
				ErrorMssge = "Result From Server is Short";
			}															
		}

		if ( ErrorMssge.length() == 0 ) {
				// Walks the records from field 1, stepping by the record width. It acts only on a
				// record whose first field is SearchXItemByList and that has a following field.
				do {
					iField = itemsPtr + 0;
					if ( iPhoneParams[iField].equals("SearchXItemByList") && (iField + 1 < iPhoneParams.length) ) {
						SearchXItemBySpinnerPTR = 0;
						SpinnerSearchXItemBy = (Spinner) findViewById(R.id.SearchXItemBy);
						List<String> SubSpinnerList = new ArrayList<String>();
						// Example: the field "3//k1//Label1//n//k2//Label2//y" has sub-width 3. It
						// yields row 0 with key k1 and label Label1, then row 1 with key k2 and
						// label Label2, and the final y selects row 1.
						String[] SplittedTxt = iPhoneParams[iField+1].split(SecondaryDelimiter_RegExp);
						int subitemsPerRecord = 0;
						// A non-numeric sub-width becomes 0, which skips the loop and leaves the
						// spinner with an empty list.
						try { subitemsPerRecord = Integer.parseInt(SplittedTxt[0]); }
						catch (NumberFormatException nfe) { subitemsPerRecord = 0; }
						int SubitemsPtr = 1;
						int ListItmSelectidRow = 0;
						int ListItmRow = 0;
						// Each option needs three parts, at SubitemsPtr, +1 and +2. The loop stops
						// when fewer remain or when the key array is full.
						while (  (subitemsPerRecord > 0) && (SubitemsPtr + 2 < SplittedTxt.length) && (SearchXItemBySpinnerPTR < SearchXItemBy.length) ) {
							SearchXItemBy[SearchXItemBySpinnerPTR] = SplittedTxt[SubitemsPtr];
							SearchXItemBySpinnerPTR++;
							String LocSelectDB = SplittedTxt[SubitemsPtr + 2 ];
							// Case-insensitive match on "y"; if several rows are flagged, the last
							// one wins.
							if ( LocSelectDB.toUpperCase().equals("y".toUpperCase()) ) {
								ListItmSelectidRow = ListItmRow;
							}
							SubSpinnerList.add(SplittedTxt[SubitemsPtr + 1]);		
							ListItmRow++;
							SubitemsPtr += subitemsPerRecord;
						}
						ArrayAdapter<String> SubSpinneradapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SubSpinnerList);
					    SubSpinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					    SpinnerSearchXItemBy.setAdapter(SubSpinneradapter);
					    SpinnerSearchXItemBy.setSelection(ListItmSelectidRow);				
					}   // SearchXItemBy								
					// A do-while is used because field 1 is known to exist here: the reply has a
					// width of at least 1 and at least two fields.
					itemsPtr += itemsPerRecord;
				} while (  itemsPtr < iPhoneParams.length );
		}
		

		// Error layout: a title row, the message in a focused editable field, then the raw reply
		// and the sent body, each under its own title row.
		if ( ErrorMssge.length() > 0 ) {
			TLSugestions.removeAllViews();
			TableRow trTitleErr = new TableRow(this);
	        TextView tvTitleErr = new TextView(this);
	        tvTitleErr.setText(getResources().getString(R.string.strError));
	        tvTitleErr.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleErr.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleErr.setTextSize(20);
	        trTitleErr.addView(tvTitleErr);
	        TLSugestions.addView(trTitleErr);
	        
			TableRow trTitleErrMssg = new TableRow(this);
	        EditText tVTitleErrMssg = new EditText(this);
	        tVTitleErrMssg.setText(ErrorMssge);
	        tVTitleErrMssg.setTextColor(Color.parseColor("#ff0000"));
	        tVTitleErrMssg.setBackgroundColor(Color.parseColor("#ffffff"));
	        tVTitleErrMssg.requestFocus();
	        trTitleErrMssg.addView(tVTitleErrMssg);
	        TLSugestions.addView(trTitleErrMssg);
	        

			TableRow trTitleRecvdData = new TableRow(this);
	        TextView tvTitleRecvdData = new TextView(this);
	        tvTitleRecvdData.setText(getResources().getString(R.string.strRcvdData));
	        tvTitleRecvdData.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleRecvdData.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleRecvdData.setTextSize(20);
	        trTitleRecvdData.addView(tvTitleRecvdData);
	        TLSugestions.addView(trTitleRecvdData);
	        	        
			TableRow trRecvdData = new TableRow(this);
	        EditText eTRecvdData = new EditText(this);
	        eTRecvdData.setText(ReceivedData);
	        eTRecvdData.setTextColor(Color.parseColor("#ff0000"));
	        eTRecvdData.setBackgroundColor(Color.parseColor("#ffffff"));
	        trRecvdData.addView(eTRecvdData);
	        TLSugestions.addView(trRecvdData);
	        
			TableRow trTitleSendData = new TableRow(this);
	        TextView tvTitleSendData = new TextView(this);
	        tvTitleSendData.setText(getResources().getString(R.string.strSndData));
	        tvTitleSendData.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleSendData.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleSendData.setTextSize(20);
	        trTitleSendData.addView(tvTitleSendData);
	        TLSugestions.addView(trTitleSendData);
	        	        
			TableRow trSendData = new TableRow(this);
	        EditText eTSendData = new EditText(this);
	        // Masks the password value up to the next '&'. URL encoding leaves no raw '&' inside
	        // the value, so the whole value is hidden.
	        eTSendData.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
	        eTSendData.setTextColor(Color.parseColor("#ff0000"));
	        eTSendData.setBackgroundColor(Color.parseColor("#ffffff"));
	        trSendData.addView(eTSendData);
	        TLSugestions.addView(trSendData);
		}
	}
	

	/**
	 * Sends the typed city text and the current city mode, then replaces the city table with one
	 * clickable row per returned record, or with error rows.
	 */
	public void DoFillXLocationCityFromServer(String XLocationCityInput) {
	
		strParamFromOpener = getIntent().getStringExtra(EXTRA_MESSAGE);
		int ConnectTimeout;
		int ReadTimeout;
		long StartTime;
		long EndTime;
		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);            
		String ServerURL = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		ConnectTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000f);		
		ReadTimeout =  (int)(Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000f);
		
		StartTime = System.currentTimeMillis();					
		String DataToSend = "";
			
		String ReceivedData = "";
		String MyErrorMsg = "";
		try {
			URL url = new URL(ServerURL + "/IPhoneWebService.asp");
			
			HttpURLConnection con =  (HttpURLConnection)url.openConnection();
				
			DataToSend = "UserName=" + URLEncoder.encode(UserName, "UTF-8");
			DataToSend +=  "&UserPassword=" 	+ URLEncoder.encode(UserPassword, "UTF-8");
			// The mode travels with the input, so one text can match differently in K, N or M
			// mode.
			DataToSend +=  "&XLocationCityInput=" 	+ URLEncoder.encode(XLocationCityInput, "UTF-8");
			DataToSend +=  "&XLocationCityMiddel=" 	+ URLEncoder.encode(XLocationCityMiddel, "UTF-8");
			DataToSend +=  "&CMD=" 		+ URLEncoder.encode("FillXLocationCityAdapter", "UTF-8");

			DataToSend +=  "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");
			DataToSend +=  "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
			DataToSend +=  "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
				
			con.setConnectTimeout(ConnectTimeout);
			con.setReadTimeout(ReadTimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			con.setFixedLengthStreamingMode(DataToSend.getBytes().length);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(DataToSend);
			out.flush();
			out.close();
			
			Scanner inStream = new Scanner(con.getInputStream());  
			while(inStream.hasNextLine()) {
				ReceivedData += inStream.nextLine();
			}
		}
		catch(MalformedURLException e) {
			MyErrorMsg = "Err1:" + e.toString();
			ReceivedData = "";
		}
		catch( IOException e ) {
			MyErrorMsg = "Err2:" + e.toString();
			ReceivedData = "";
		}			
		
		EndTime = System.currentTimeMillis();
		SharedPreferences.Editor SettingsEditor = settings.edit();
		SettingsEditor.putString("LastCmdConnExecTime", Float.toString((float)(EndTime - StartTime)));
		SettingsEditor.putString("LastCmdSend", "FillXLocationCityAdapter");
		SettingsEditor.commit(); 

		String[] iPhoneParams = "".split(".");
		// Records start at field 1, right after the width field.
		int iField = 1;
		int itemsPerRecord = 0;
		String ErrorMssge = MyErrorMsg;
		if ( MyErrorMsg.length() == 0 ) { 
			iPhoneParams = ReceivedData.split(IPhoneDelimiter_RegExp);
			if ( iPhoneParams.length > 1) {
				itemsPerRecord = Integer.parseInt(iPhoneParams[0]);
				if ( itemsPerRecord < 1 ) {
					ErrorMssge = iPhoneParams[1];
				}
			} else {																
				ErrorMssge = "Result From Server is Short";
			}															
		}

		if ( ErrorMssge.length() == 0 ) {
			// Old suggestions are removed only when the reply parsed as a success; the error
			// branch clears them separately.
			TLLocationCitySugestions.removeAllViews();
			String MyColor = "#ffff00";
			String Seperator = " ";
			int NoOfRecCounter = 0;
			int itemsPtr = 1;
			// Example: "2.!!.Alpha <<K1>>.!!.x.!!.Beta <<K2>>.!!.y" has width 2, so rows show
			// fields 1 and 3, iField reaches 5 and the loop ends. Only the first field of each
			// record is displayed.
			do {
				NoOfRecCounter++;
				// Each suggestion row is preceded by a thin black separator row.
				TableRow trSugSep = new TableRow(this);
		        TextView tvSugSep = new TextView(this);
		        tvSugSep.setText(Seperator);
		        tvSugSep.setTextSize(3);
		        tvSugSep.setBackgroundColor(Color.parseColor("#000000"));
		        trSugSep.addView(tvSugSep);
		        TLLocationCitySugestions.addView(trSugSep);
		        
				MyColor = "#ffff00";
				// itemsPtr stays 1, so this holds only when the reply is exactly one record. That
				// lone record is coloured differently when its first field is longer than five
				// characters and starts with "====".
				if ( (iPhoneParams.length == (itemsPerRecord + itemsPtr)) && 
						(iPhoneParams[iField + 0].length() > 5) && 
								(iPhoneParams[iField + 0].substring(0, 4).equals("====") ) ) 
				{
					MyColor = "#ffaaaa";					
				}
		        
				TableRow trSugestion = new TableRow(this);
		        TextView tvSugestion = new TextView(this);
		        tvSugestion.setText(iPhoneParams[iField]);
		        tvSugestion.setClickable(true);
		        // Ids 30001, 30002 and so on route taps to the city branch of onClick.
		        tvSugestion.setId(30000 + NoOfRecCounter);
		        tvSugestion.setBackgroundColor(Color.parseColor(MyColor));
		        tvSugestion.setTextSize(20);
		        tvSugestion.setGravity(Gravity.RIGHT);
		        tvSugestion.setOnClickListener(this);
		        
		        trSugestion.addView(tvSugestion);
		        TLLocationCitySugestions.addView(trSugestion);
				
				iField += itemsPerRecord; 
			} while (  iField < iPhoneParams.length );
		}

		// A failure replaces the city suggestions with the same four titled error rows that the
		// startup load uses.
		if ( ErrorMssge.length() > 0 ) {
			TLLocationCitySugestions.removeAllViews();

			TableRow trTitleErr = new TableRow(this);
	        TextView tvTitleErr = new TextView(this);
	        tvTitleErr.setText(getResources().getString(R.string.strError));
	        tvTitleErr.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleErr.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleErr.setTextSize(20);
	        trTitleErr.addView(tvTitleErr);
	        TLLocationCitySugestions.addView(trTitleErr);
	        
			TableRow trTitleErrMssg = new TableRow(this);
	        EditText tVTitleErrMssg = new EditText(this);
	        tVTitleErrMssg.setText(ErrorMssge);
	        tVTitleErrMssg.setTextColor(Color.parseColor("#ff0000"));
	        tVTitleErrMssg.setBackgroundColor(Color.parseColor("#ffffff"));
	        tVTitleErrMssg.requestFocus();
	        trTitleErrMssg.addView(tVTitleErrMssg);
	        TLLocationCitySugestions.addView(trTitleErrMssg);
	        

			TableRow trTitleRecvdData = new TableRow(this);
	        TextView tvTitleRecvdData = new TextView(this);
	        tvTitleRecvdData.setText(getResources().getString(R.string.strRcvdData));
	        tvTitleRecvdData.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleRecvdData.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleRecvdData.setTextSize(20);
	        trTitleRecvdData.addView(tvTitleRecvdData);
	        TLLocationCitySugestions.addView(trTitleRecvdData);
	        	        
			TableRow trRecvdData = new TableRow(this);
	        EditText eTRecvdData = new EditText(this);
	        eTRecvdData.setText(ReceivedData);
	        eTRecvdData.setTextColor(Color.parseColor("#ff0000"));
	        eTRecvdData.setBackgroundColor(Color.parseColor("#ffffff"));
	        trRecvdData.addView(eTRecvdData);
	        TLLocationCitySugestions.addView(trRecvdData);
	        
			TableRow trTitleSendData = new TableRow(this);
	        TextView tvTitleSendData = new TextView(this);
	        tvTitleSendData.setText(getResources().getString(R.string.strSndData));
	        tvTitleSendData.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleSendData.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleSendData.setTextSize(20);
	        trTitleSendData.addView(tvTitleSendData);
	        TLLocationCitySugestions.addView(trTitleSendData);
	        	        
			TableRow trSendData = new TableRow(this);
	        EditText eTSendData = new EditText(this);
	        eTSendData.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
	        eTSendData.setTextColor(Color.parseColor("#ff0000"));
	        eTSendData.setBackgroundColor(Color.parseColor("#ffffff"));
	        trSendData.addView(eTSendData);
	        TLLocationCitySugestions.addView(trSendData);
		}
	}
		
	
	/**
	 * Same flow as the city fill, but it sends XIKInput with XIKXINMiddel and puts rows into
	 * TLSugestions.
	 */
	public void DoFillXIKFromServer(String XIKInput) {
	
		strParamFromOpener = getIntent().getStringExtra(EXTRA_MESSAGE);
		int ConnectTimeout;
		int ReadTimeout;
		long StartTime;
		long EndTime;
		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);            
		String ServerURL = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		ConnectTimeout = (int)(Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000f);
		ReadTimeout =  (int)(Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000f);
		StartTime = System.currentTimeMillis();					
		String DataToSend = "";
			
		String ReceivedData = "";
		String MyErrorMsg = "";
		try {
			URL url = new URL(ServerURL + "/IPhoneWebService.asp");
			
			HttpURLConnection con =  (HttpURLConnection)url.openConnection();
				
			DataToSend = "UserName=" + URLEncoder.encode(UserName, "UTF-8");
			DataToSend +=  "&UserPassword=" 	+ URLEncoder.encode(UserPassword, "UTF-8");
			DataToSend +=  "&XIKInput=" 	+ URLEncoder.encode(XIKInput, "UTF-8");
			DataToSend +=  "&XIKXINMiddel=" 	+ URLEncoder.encode(XIKXINMiddel, "UTF-8");
			DataToSend +=  "&CMD=" 		+ URLEncoder.encode("FillXIKAdapter", "UTF-8");

			DataToSend +=  "&UniqDeviceID=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");
			DataToSend +=  "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
			DataToSend +=  "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
				
			con.setConnectTimeout(ConnectTimeout);
			con.setReadTimeout(ReadTimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			con.setFixedLengthStreamingMode(DataToSend.getBytes().length);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(DataToSend);
			out.flush();
			out.close();
			
			Scanner inStream = new Scanner(con.getInputStream());  
			while(inStream.hasNextLine()) {
				ReceivedData += inStream.nextLine();
			}
		}
		catch(MalformedURLException e) {
			MyErrorMsg = "Err1:" + e.toString();
			ReceivedData = "";
		}
		catch( IOException e ) {
			MyErrorMsg = "Err2:" + e.toString();
			ReceivedData = "";
		}			
		
		EndTime = System.currentTimeMillis();
		SharedPreferences.Editor SettingsEditor = settings.edit();
		SettingsEditor.putString("LastCmdConnExecTime", Float.toString((float)(EndTime - StartTime)));
		SettingsEditor.putString("LastCmdSend", "FillXIKAdapter");
		SettingsEditor.commit(); 

		String[] iPhoneParams = "".split(".");
		int iField = 1;
		int itemsPerRecord = 0;
		String ErrorMssge = MyErrorMsg;
		if ( MyErrorMsg.length() == 0 ) { 
			iPhoneParams = ReceivedData.split(IPhoneDelimiter_RegExp);
			if ( iPhoneParams.length > 1) {
				itemsPerRecord = Integer.parseInt(iPhoneParams[0]);
				if ( itemsPerRecord < 1 ) {
					ErrorMssge = iPhoneParams[1];
				}
			} else {																
				ErrorMssge = "Result From Server is Short";
			}															
		}

		if ( ErrorMssge.length() == 0 ) {
			TLSugestions.removeAllViews();
			String MyColor = "#ffff00";
			String Seperator = " ";
			int NoOfRecCounter = 0;
			int itemsPtr = 1;
			do {
				NoOfRecCounter++;
				TableRow trSugSep = new TableRow(this);
		        TextView tvSugSep = new TextView(this);
		        tvSugSep.setText(Seperator);
		        tvSugSep.setTextSize(3);
		        tvSugSep.setBackgroundColor(Color.parseColor("#000000"));
		        trSugSep.addView(tvSugSep);
		        TLSugestions.addView(trSugSep);
				MyColor = "#ffff00";
				if ( (iPhoneParams.length == (itemsPerRecord + itemsPtr)) && 
						(iPhoneParams[iField + 0].length() > 5) && 
								(iPhoneParams[iField + 0].substring(0, 4).equals("====") ) ) 
				{
					MyColor = "#ffaaaa";					
				}
		        
				TableRow trSugestion = new TableRow(this);
		        TextView tvSugestion = new TextView(this);
		        tvSugestion.setText(iPhoneParams[iField]);
		        tvSugestion.setClickable(true);
		        // Ids 15001, 15002 and so on route taps to the item-key branch of onClick.
		        tvSugestion.setId(15000 + NoOfRecCounter);
		        tvSugestion.setBackgroundColor(Color.parseColor(MyColor));
		        tvSugestion.setTextSize(20);
		        tvSugestion.setGravity(Gravity.RIGHT);
		        tvSugestion.setOnClickListener(this);
		        
		        trSugestion.addView(tvSugestion);
		        TLSugestions.addView(trSugestion);
				
				iField += itemsPerRecord; 
			} while (  iField < iPhoneParams.length );
		}

		// On failure the item-key table shows the titled error, the reply and the masked request
		// body.
		if ( ErrorMssge.length() > 0 ) {
			TLSugestions.removeAllViews();

			TableRow trTitleErr = new TableRow(this);
	        TextView tvTitleErr = new TextView(this);
	        tvTitleErr.setText(getResources().getString(R.string.strError));
	        tvTitleErr.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleErr.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleErr.setTextSize(20);
	        trTitleErr.addView(tvTitleErr);
	        TLSugestions.addView(trTitleErr);
	        
			TableRow trTitleErrMssg = new TableRow(this);
	        EditText tVTitleErrMssg = new EditText(this);
	        tVTitleErrMssg.setText(ErrorMssge);
	        tVTitleErrMssg.setTextColor(Color.parseColor("#ff0000"));
	        tVTitleErrMssg.setBackgroundColor(Color.parseColor("#ffffff"));
	        tVTitleErrMssg.requestFocus();
	        trTitleErrMssg.addView(tVTitleErrMssg);
	        TLSugestions.addView(trTitleErrMssg);
	        

			TableRow trTitleRecvdData = new TableRow(this);
	        TextView tvTitleRecvdData = new TextView(this);
	        tvTitleRecvdData.setText(getResources().getString(R.string.strRcvdData));
	        tvTitleRecvdData.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleRecvdData.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleRecvdData.setTextSize(20);
	        trTitleRecvdData.addView(tvTitleRecvdData);
	        TLSugestions.addView(trTitleRecvdData);
	        	        
			TableRow trRecvdData = new TableRow(this);
	        EditText eTRecvdData = new EditText(this);
	        eTRecvdData.setText(ReceivedData);
	        eTRecvdData.setTextColor(Color.parseColor("#ff0000"));
	        eTRecvdData.setBackgroundColor(Color.parseColor("#ffffff"));
	        trRecvdData.addView(eTRecvdData);
	        TLSugestions.addView(trRecvdData);
	        
			TableRow trTitleSendData = new TableRow(this);
	        TextView tvTitleSendData = new TextView(this);
	        tvTitleSendData.setText(getResources().getString(R.string.strSndData));
	        tvTitleSendData.setTextColor(Color.parseColor("#ffffff"));
	        tvTitleSendData.setBackgroundColor(Color.parseColor("#ff0000"));
	        tvTitleSendData.setTextSize(20);
	        trTitleSendData.addView(tvTitleSendData);
	        TLSugestions.addView(trTitleSendData);
	        	        
			TableRow trSendData = new TableRow(this);
	        EditText eTSendData = new EditText(this);
	        eTSendData.setText(DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
	        eTSendData.setTextColor(Color.parseColor("#ff0000"));
	        eTSendData.setBackgroundColor(Color.parseColor("#ffffff"));
	        trSendData.addView(eTSendData);
	        TLSugestions.addView(trSendData);
		}
	}
	

	/**
	 * Builds the search query from the form and opens the list activity with it.
	 */
	public void XRXITMSRCHSearch(View view) throws UnsupportedEncodingException {
		String Params = "";
		EditText ET = null;
		
		Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();		

		// Every parameter, the first included, starts with '&', so the receiver can append the
		// string to its own parameters.
		Params =  "&IgnoreUserPresetFilters=y" ; 

		Params +=  "&XeroxItemKey=" + URLEncoder.encode(LastSelectedXeroxItemKey, "UTF-8");

		
		ET = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemCode);
		Params += "&XeroxItemCode=" + URLEncoder.encode(ET.getText().toString(), "UTF-8");
		
		ET = (EditText)findViewById(R.id.XRXITMSRCHXeroxContractName);
		Params += "&XeroxContractName=" + URLEncoder.encode(ET.getText().toString(), "UTF-8");
		
		// The spinner stays null if no SearchXItemByList record arrived, and the position is -1
		// without a selection; either case sends an empty SearchXItemBy.
		int SearchXItemByIndx = SpinnerSearchXItemBy == null ? -1 : SpinnerSearchXItemBy.getSelectedItemPosition();
		Params +=  "&SearchXItemBy=" + URLEncoder.encode(SearchXItemByIndx < 0 ? "" : SearchXItemBy[SearchXItemByIndx], "UTF-8");


		// The query string travels as EXTRA_MESSAGE.
		Intent intentInventoryRunTab = new Intent(this, XeroxItemList.class);
		intentInventoryRunTab.putExtra(EXTRA_MESSAGE, Params);
        startActivity(intentInventoryRunTab);

	}

	
	/**
	 * Clears the code field, then asks a barcode scanner app for a one-dimensional scan under
	 * request code 0.
	 */
	public void XeroxItemSearchScanBarCode(View view) throws IOException {		
		EditText ET = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemCode);
		ET.setText("");		
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "ONE_D_MODE");
        startActivityForResult(intent, 0);		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 is the scan; its SCAN_RESULT text fills the code field.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
        		EditText ET = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemCode);
        		ET.setText(contents);
            }
        } else 
			if (requestCode == 333) {
				if (resultCode == RESULT_OK) {
		            String MyResultMsg = intent.getStringExtra("MyResultMsg");		               
					Toast.makeText(this, MyResultMsg, Toast.LENGTH_SHORT).show();

				}    
			}
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_xerox_item_search, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The Up button goes to the parent activity of this task.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Decides on each change to the item-key field whether to query the server; the checks run in
	 * order and any one of them can cancel the request.
	 */
	final TextWatcher AKtextChecker = new TextWatcher() {

		public void onTextChanged(final CharSequence input, int start, int before, int count) {
			
			GetXIKMatchFromServer = true;
			// Empty input, including programmatic clearing from onClick or the mode cycle, empties
			// the suggestion table.
			if ( input.length() == 0 ) {
				TLSugestions.removeAllViews();
				GetXIKMatchFromServer = false;	
			} 
			
			if ( GetXIKMatchFromServer ) { 
				// A lone space cycles the mode K→N→M→K, restyles the field and clears it. The
				// clear re-enters this watcher with empty input.
				if ( (input.length() == 1) && input.toString().equals(" ") )  {
					GetXIKMatchFromServer = false;
					
					if ( XIKXINMiddel.equals("K") ) {
						XIKXINMiddel = "N";
					} else {
						if ( XIKXINMiddel.equals("N") ) 
							{	XIKXINMiddel = "M";	} 
						else 
							{	XIKXINMiddel = "K";	}
					}

					EditText ET_AK = (EditText)findViewById(R.id.XRXITMSRCHXeroxItemKey);
					String myColor = YellowColor;
					String myHint = "";
					if ( XIKXINMiddel.equals("K") ) {
						myColor = YellowColor;
						myHint = getResources().getString(R.string.strLocationKeyAjaxHint);				
					} else { if ( XIKXINMiddel.equals("N") ) {						
						myColor = GreenColor;
						myHint =  getResources().getString(R.string.strLocationNameAjaxHint);
						} else {
							myColor = OrangeColor;
							myHint = getResources().getString(R.string.strLocationMiddelAjaxHint);
						}
					}

					ET_AK.setBackgroundColor(Color.parseColor(myColor)); 
					ET_AK.setHint(myHint);
					
					ET_AK.setText("");
				}
			}
			
			// Too-short input sends nothing and leaves the current suggestions in place.
			if ( GetXIKMatchFromServer ) { 		
				if( input.length() < MinCharsForAjax ) {
				   GetXIKMatchFromServer = false;
				}				
			}

			if ( GetXIKMatchFromServer ){
				// Text copied from a tapped suggestion contains " <<" or ">>", so it sends no
				// request. The added space lets a trailing marker still split into two parts: "abc
				// << " gives "abc" and " ".
				String[] SplittedTxt = (input + " ").split(" <<");
				if ( SplittedTxt.length > 1 ) {
					GetXIKMatchFromServer = false;
				}
			}
			
			if ( GetXIKMatchFromServer ){
				String[] SplittedTxt = (input + " ").split(">>");
				if ( SplittedTxt.length > 1 ) {
					GetXIKMatchFromServer = false;
				}
			}
			
			if ( GetXIKMatchFromServer )  {

				// In K mode the typed text becomes the key directly, so a search works without
				// tapping a suggestion.
				if ( XIKXINMiddel.equals("K") ) {
					LastSelectedXeroxItemKey = input.toString();
				}
				 
				// The thread only posts, so each qualifying keystroke queues one fill on the main
				// thread. The fills run in order, and each one replaces the table, so the last
				// reply's rows remain.
				new Thread() {
			          @Override
			          public void run() {
			              AKFillhandler.post(new Runnable() {
			                  public void run() {
			                	  DoFillXIKFromServer(input.toString());
			                  }
			              });
			          }
			      }.start();
			}
		}

		// Both of these callbacks are empty; all of the work happens in onTextChanged.
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};
	
	

	/**
	 * City-field counterpart of AKtextChecker; the checks and mode cycling are the same but use
	 * the city mode, the city table and the city fill.
	 */
	final TextWatcher LocationCitytextChecker = new TextWatcher() {

		public void onTextChanged(final CharSequence input, int start, int before, int count) {
			
			GetXLocationCityMatchFromServer = true;
			if ( input.length() == 0 ) {
				TLLocationCitySugestions.removeAllViews();
				GetXLocationCityMatchFromServer = false;	
			} 
			  
			if ( GetXLocationCityMatchFromServer ) { 
				// The lone-space cycle here changes only XLocationCityMiddel and the city field's
				// colour and hint.
				if ( (input.length() == 1) && input.toString().equals(" ") )  {
					GetXLocationCityMatchFromServer = false;
					
					if ( XLocationCityMiddel.equals("K") ) {
						XLocationCityMiddel = "N";
					} else {
						if ( XLocationCityMiddel.equals("N") ) 
							{	XLocationCityMiddel = "M";	} 
						else 
							{	XLocationCityMiddel = "K";	}
					}
					
					EditText ET_LocationCity = (EditText)findViewById(R.id.XRXITMSRCHXeroxLocationCity);
					String myColor = YellowColor;
					String myHint = "";
					if ( XLocationCityMiddel.equals("K") ) {
						myColor = YellowColor;
						myHint = getResources().getString(R.string.strCityKeyAjaxHint);				
					} else { if ( XLocationCityMiddel.equals("N") ) {						
						myColor = GreenColor;
						myHint =  getResources().getString(R.string.strCityNameAjaxHint);
						} else {
							myColor = OrangeColor;
							myHint = getResources().getString(R.string.strCityMiddelAjaxHint);
						}
					}

					ET_LocationCity.setBackgroundColor(Color.parseColor(myColor)); 
					ET_LocationCity.setHint(myHint);
					ET_LocationCity.setText("");
				}							
			}  // if ( GetXLocationCityMatchFromServer )
			
			if ( GetXLocationCityMatchFromServer ) { 		
				if( input.length() < MinCharsForAjax ) {
					GetXLocationCityMatchFromServer = false;
				}				
			}

			if ( GetXLocationCityMatchFromServer ){
				String[] SplittedTxt = (input + " ").split(" <<");
				if ( SplittedTxt.length > 1 ) {
					GetXLocationCityMatchFromServer = false;
				}
			}
			
			if ( GetXLocationCityMatchFromServer ){
				String[] SplittedTxt = (input + " ").split(">>");
				if ( SplittedTxt.length > 1 ) {
					GetXLocationCityMatchFromServer = false;
				}
			}
			
			if ( GetXLocationCityMatchFromServer )  {

				// In city K mode the typed city text also overwrites LastSelectedXeroxItemKey, the
				// same field the item-key watcher sets.
				if ( XLocationCityMiddel.equals("K") ) {
					LastSelectedXeroxItemKey = input.toString();
				}
				 
				// As with the item-key field, the fill runs on the main thread through
				// LocationCityFillhandler, one queued request per qualifying change.
				new Thread() {
			          @Override
			          public void run() {
			              LocationCityFillhandler.post(new Runnable() {
			                  public void run() {
			                	  DoFillXLocationCityFromServer(input.toString());
			                  }
			              });
			          }
			      }.start();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	
}
