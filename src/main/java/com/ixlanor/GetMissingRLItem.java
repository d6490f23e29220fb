/*
 * Lets the user pick an item, either from a spinner of preset items or by typing into a field that
 * fetches matching suggestions from a web service, and then posts an order for that item, with
 * quantity and notes, against a repair lab record. onCreate parses the opener's delimited
 * parameter into the spinner arrays, the collection toggle and the search mode. The text watcher
 * decides on each change whether to query; DoFillIKFromServer then fills the suggestions table,
 * and onClick reads a tapped suggestion back. LastSelectedItemKey is the state they share: the
 * spinner, key-mode typing and a tapped suggestion set it, and AddItem sends it as the item key.
 * On success AddItem hands the server's item fields back to the caller through setResult and
 * finishes. The watcher's thread only posts the fetch to a Handler created with the activity, so
 * both requests block on that Handler's thread, which is why onCreate relaxes StrictMode.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GetMissingRLItem extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key for one string of five fields joined by ".!!.": collection record id, agent
	 * collection flag, service collection default flag, repair lab record id, and the special item
	 * list. onCreate indexes all five, so the opener must supply each of them.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
    public String strParamFromOpener;
	ProgressDialog dialog;
	/**
	 * Gate the text watcher sets true on each change and clears under each rule that rules out a
	 * query; a fetch is started only if it is still true after every check.
	 */
	private boolean GetIKMatchFromServer;
	private EditText IKEditText;
	private Handler IKFillhandler = new Handler();
	/**
	 * Filled from the opener's parameter in onCreate. While the toggle is checked, the collection
	 * record id is appended to both server requests.
	 */
	String CollectionItemBGAItemsRecordID, AjentSearchOnlyInCollection, ServiceSearchOnlyInCollectionDefault, RepairLabRecordID, SpacialItemKeyList;
	/**
	 * Splits on the literal ".!!." that separates fields in the opener parameter and in server
	 * replies; the second pattern splits the special item list on "//".
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	String SecondaryDelimiter_RegExp = "[/][/]";
	TableLayout TLSugestions;
	private static final String My_Params_PREFS_NAME = null;
	GetIWBC thisthis;
	/**
	 * Sent as ItemKey by AddItem, so the order uses this value rather than the field text. A query
	 * typed in name mode clears it, as does choosing the spinner's prompt entry.
	 */
	String LastSelectedItemKey = "";
	/**
	 * Search mode sent with each suggestion query: "K" for item key, "N" for item name, and any
	 * other value (the watcher cycles to "M") for middle of name. It also picks the field colour
	 * and hint.
	 */
	String IKINMiddel = "K";
    /**
     * Queries start only once the typed text has at least this many characters; it is read from
     * preferences and falls back to 3 when that value is not an integer.
     */
    int MinCharsForAjax = 3;
    String YellowColor = "#ffffcc";
    String GreenColor = "#bbffcc";
    String OrangeColor = "#ffbe79";
    
	/**
	 * Parallel arrays indexed by spinner position that hold only non-hidden entries, so index and
	 * position stay aligned. Slot 0 is the prompt entry, leaving 100 slots for real items.
	 */
	String[] arSpinnerSpacialRecordID = new String[101];
	String[] arSpinnerSpacialItemKey = new String[101];
	String[] arSpinnerSpacialItemName = new String[101];


	/**
	 * Becomes true in AddItem when the ShowSql preference is "y" and is never set back. While
	 * true, a successful order leaves the activity open.
	 */
	boolean ShowSql = false;	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        String ItemName = "";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_missing_rlitem);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
		    StrictMode.setThreadPolicy(policy); 
		}		
	    Intent ThisIntent = getIntent();
        strParamFromOpener = ThisIntent.getStringExtra(EXTRA_MESSAGE);
        // Precondition: the extra must be present, and its split must give at least five fields.
        String[] ArrParam = strParamFromOpener.split(IPhoneDelimiter_RegExp);
        CollectionItemBGAItemsRecordID = ArrParam[0];
        AjentSearchOnlyInCollection = ArrParam[1];
        ServiceSearchOnlyInCollectionDefault = ArrParam[2];
        RepairLabRecordID = ArrParam[3];
        SpacialItemKeyList = ArrParam[4];

        // Prepends a prompt record (id "0", empty key, localized name, empty hidden flag) so
        // spinner position 0 means no item was chosen.
        SpacialItemKeyList = "0////" + getResources().getString(R.string.strSelectItem) + "////" + SpacialItemKeyList;
        
        // Each entry has four fields: record id, item key, item name, hidden flag
        List<String> lstSpinnerSpacialDescripteon = new ArrayList<String>();
        // Records are four consecutive fields. For example, "0////Pick////17//AB12//Screw//N"
        // splits into "0","","Pick","" and "17","AB12","Screw","N"; the second record is shown as
        // "  <<AB12>> Screw  ".
        String[] arSL = SpacialItemKeyList.split(SecondaryDelimiter_RegExp);
        int i = 0;
        int ii = 0;
        for (i=0;i < arSL.length;i=i+4) {
        	// Records flagged "Y" (in any case) are skipped entirely, and ii advances only for
        	// kept records, so spinner positions match the array indexes.
        	if (!arSL[i+3].toUpperCase().equals("Y")) {
        		arSpinnerSpacialRecordID[ii] = arSL[i];
        		arSpinnerSpacialItemKey[ii] = arSL[i+1];
        		arSpinnerSpacialItemName[ii] = arSL[i+2];
        		ItemName = arSpinnerSpacialItemName[ii];
        		// Items with a key show it in "<<key>>" form. onClick and the text watcher rely on
        		// these markers to recognise text that did not come from typing.
        		if (arSpinnerSpacialItemKey[ii].length() > 0) {
        			ItemName = "<<"+arSpinnerSpacialItemKey[ii]+">> " + arSpinnerSpacialItemName[ii];
        		}        	
        		ItemName =  "  " + ItemName + "  ";
    			lstSpinnerSpacialDescripteon.add(ItemName);
            	ii++;
        	}
        }
        
        
        Spinner spinner = (Spinner) findViewById(R.id.GMissingRLIKSpinnerItemKey);
        
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lstSpinnerSpacialDescripteon);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);        
      	// Any selection, including the prompt, overwrites the item field and resets the quantity
      	// to 1.
      	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				SpinnerUpdateItemName();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
      	
      	
        ToggleButton IKtoggleButton = (ToggleButton) findViewById(R.id.GMissingRLIKtoggleButton);
		// A collection record id of "0" hides the toggle, so requests never carry a collection
		// filter. Otherwise the toggle starts checked when either collection flag is "Y".
		if (CollectionItemBGAItemsRecordID.toUpperCase().equals("0")) {
			IKtoggleButton.setClickable(false);
			IKtoggleButton.setVisibility(View.GONE);
		}
		else if (AjentSearchOnlyInCollection.toUpperCase().equals("Y") || ServiceSearchOnlyInCollectionDefault.toUpperCase().equals("Y")) {
			IKtoggleButton.setChecked(true);
		}		

    	TLSugestions = (TableLayout) findViewById(R.id.GMissingRLIKSugestionsTableLayout);
    	TLSugestions.setStretchAllColumns(true);
        TLSugestions.setShrinkAllColumns(true);
        String MinCharsForAjaxStr = "";

        // Reads the stored search mode and minimum query length, so the screen opens in the mode
        // last saved rather than in the one cycled during a previous visit.
        SharedPreferences SettingsR = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
        IKINMiddel = SettingsR.getString("IKINMiddel", "K");
        MinCharsForAjaxStr = SettingsR.getString("MinCharsForAjax", "3");
        try {
        	MinCharsForAjax = Integer.parseInt(MinCharsForAjaxStr);
        }
        catch( NumberFormatException e )		    {
        	MinCharsForAjax = 3;
        }        
        EditText IKEditText = (EditText)findViewById(R.id.GMissingRLIKItemKey);
        String ThisColorFill = YellowColor;
        String Hintstr = getResources().getString(R.string.strItemKeyAjaxHint);        
        // Mode-to-appearance mapping: "K" gives yellow with the key hint, "N" gives green with the
        // name hint, and anything else gives orange with the middle-of-name hint. The watcher
        // repeats this mapping when the mode cycles.
        if (IKINMiddel.equals("K")) {
        	ThisColorFill = YellowColor;
        	Hintstr = getResources().getString(R.string.strItemKeyAjaxHint);
        }
        else {
        	if (IKINMiddel.equals("N")) {
            	ThisColorFill = GreenColor;
            	Hintstr = getResources().getString(R.string.strItemNameAjaxHint);
        	}
        	else {
            	ThisColorFill = OrangeColor;
            	Hintstr = getResources().getString(R.string.strItemNameMiddelAjaxHint);

        	}
        }
        IKEditText.setBackgroundColor(Color.parseColor(ThisColorFill));
    	IKEditText.setHint(Hintstr);
        
		this.IKEditText = (EditText)findViewById(R.id.GMissingRLIKItemKey);
	    // The watcher is attached only after the field's colour and hint are set, so that setup
	    // never triggers a query.
	    this.IKEditText.addTextChangedListener(IKtextChecker);
	    GetIKMatchFromServer = true;
	    
	}

	/**
	 * Reads the spinner position and copies that entry into the item field as "<<key>> name",
	 * setting LastSelectedItemKey. The prompt entry, having an empty key, clears both the field
	 * and LastSelectedItemKey.
	 */
	public void SpinnerUpdateItemName() {
		Spinner ThisSpinner = (Spinner) findViewById(R.id.GMissingRLIKSpinnerItemKey);
		int spos = ThisSpinner.getSelectedItemPosition();
		String ItemName = "";
		LastSelectedItemKey = "";
  		if (arSpinnerSpacialItemKey[spos].length() > 0) {
			ItemName = "<<"+arSpinnerSpacialItemKey[spos]+">> " + arSpinnerSpacialItemName[spos];
			LastSelectedItemKey = arSpinnerSpacialItemKey[spos];
		}        	
    	EditText IKEditText = (EditText)findViewById(R.id.GMissingRLIKItemKey);
    	// Setting this text fires the watcher; the ">>" marker, or an empty string for the prompt,
    	// keeps it from starting a query.
    	IKEditText.setText(ItemName);
    	EditText IQEditText = (EditText)findViewById(R.id.GMissingRLIKItemQty);
    	IQEditText.setText("1");		
	}

	

    /**
     * Runs on every edit of the item field and applies its rules in order: empty text,
     * single-space mode cycling, too short, then marker text. Each rule can only clear the gate,
     * never reopen it.
     */
    final TextWatcher IKtextChecker = new TextWatcher() {
		public void onTextChanged(final CharSequence input, int start, int before, int count) {
			GetIKMatchFromServer = true;
			// Empty text clears the suggestions, so deleting the input also removes stale matches.
			if (input.length() == 0) {
				TLSugestions.removeAllViews();
				GetIKMatchFromServer = false;
			}
			// A single space cycles the search mode: item key, item name, middle of name
			if ((GetIKMatchFromServer) && (input.length() == 1) && (input.toString().equals(" ")) ) {
				GetIKMatchFromServer = false;
				// Cycles the mode K to N, N to M, and anything else back to K.
				if (IKINMiddel.equals("K")) { IKINMiddel = "N"; }
				else {
					if (IKINMiddel.equals("N")) { IKINMiddel = "M"; }
					else { IKINMiddel = "K"; }
				}
            	EditText IKEditText = (EditText)findViewById(R.id.GMissingRLIKItemKey);
            	String ThisColorFill = YellowColor;
                String Hintstr = getResources().getString(R.string.strItemKeyAjaxHint);        
                if (IKINMiddel.equals("K")) {
                	ThisColorFill = YellowColor;
                	Hintstr = getResources().getString(R.string.strItemKeyAjaxHint);
                }
                else {
                	if (IKINMiddel.equals("N")) {
                    	ThisColorFill = GreenColor;
                    	Hintstr = getResources().getString(R.string.strItemNameAjaxHint);

                	}
                	else {
                    	ThisColorFill = OrangeColor;
                    	Hintstr = getResources().getString(R.string.strItemNameMiddelAjaxHint);
                	}
                }
                IKEditText.setBackgroundColor(Color.parseColor(ThisColorFill));
            	IKEditText.setHint(Hintstr);
            	// Clearing the field fires this watcher again with empty text, which also removes
            	// any visible suggestions.
            	IKEditText.setText("");
			}
			if ((GetIKMatchFromServer) && (input.length() < MinCharsForAjax)) {
				GetIKMatchFromServer = false;
			}
			// A space is appended because split drops trailing empty parts. For example, "Screw
			// <<AB12" alone would give one part, while "Screw <<AB12 " gives two, so text ending
			// right after a marker is still detected.
			if ((GetIKMatchFromServer) && (((input+" ").split(" <<").length) > 1)) {
				GetIKMatchFromServer = false;
			}
			// Text holding ">>" came from the spinner or a suggestion, for example "<<AB12>>
			// Screw", so it is not sent as a new query.
			if ((GetIKMatchFromServer) && (((input+" ").split(">>").length) > 1)) {
				GetIKMatchFromServer = false;
			}
			if (GetIKMatchFromServer) {
				// A typed name is no key: the key comes from the suggestion picked
				LastSelectedItemKey = IKINMiddel.equals("K") ? input.toString() : "";
				// The thread only posts back to IKFillhandler, so DoFillIKFromServer runs on that
				// Handler's thread. Queries for fast successive edits queue up, and each one
				// rebuilds the table in turn.
				new Thread() {
		    		public void run() {

					    IKFillhandler.post(new Runnable() {
			        		public void run() {
								DoFillIKFromServer(input.toString());
			        		}
		                 });

		               }
		             }.start();
			}
		}
        public void afterTextChanged(Editable s) {
         }
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
         }       
        };		
	
    /**
     * Posts the typed text and search mode to the web service with CMD FillIKAdapter. It then
     * shows the first field of each record in the reply as a tappable row, or shows the error
     * together with the received and sent data.
     */
    public void DoFillIKFromServer(String IKinput) {
            
            SharedPreferences Settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
            String ServerURL = Settings.getString("ServerURL", "");
            String AgentCode = Settings.getString("UserName", "");
            String UserPassword = Settings.getString("UserPassword", "");
            // Timeouts are stored as seconds and may be fractional; for example, "2.5" gives 2500
            // ms. A value that is not a number throws here, outside the try block.
            int ConnectTimeoutInt = (int) (Float.parseFloat(Settings.getString("ConnectTimeout", "10")) * 1000);
            int ConnReadTimeoutInt = (int) (Float.parseFloat(Settings.getString("ConnectTimeout", "30")) * 1000);
    		String ConnRsltstr = "";
    		String Ecxstr = "";
    		long tsLong = System.currentTimeMillis();
    		String urlParameters = "";
    		try {
    			URL ServerURLC = new URL(ServerURL + "/IPhoneWebService.asp");
    			HttpURLConnection con = (HttpURLConnection) ServerURLC.openConnection();
    			// Every value except the collection id is URL-encoded; the server sees the user
    			// name, password, device id and current mode.
    			urlParameters = "UserName="+URLEncoder.encode(AgentCode, "UTF-8")+"&UserPassword="+URLEncoder.encode(UserPassword, "UTF-8")+"&IKInput="+URLEncoder.encode(IKinput, "UTF-8")+"&IKINMiddel="+URLEncoder.encode(IKINMiddel, "UTF-8")+"&CMD="+URLEncoder.encode("FillIKAdapter", "UTF-8")+"&UniqDeviceID="+URLEncoder.encode(Settings.getString("UniqDeviceID", ""), "UTF-8");
	        	if (((ToggleButton) findViewById(R.id.GMissingRLIKtoggleButton)).isChecked()) {
	        		urlParameters = urlParameters+"&CollectionItemBGAItemsRecordID="+CollectionItemBGAItemsRecordID;
	    		}
                // Sends the previous command's name and elapsed time, which the block after the
                // request stores for the next call.
                urlParameters = urlParameters + "&LastCmdSend=" + URLEncoder.encode(Settings.getString("LastCmdSend", ""), "UTF-8");
                urlParameters = urlParameters + "&LastCmdConnExecTime=" + URLEncoder.encode(Settings.getString("LastCmdConnExecTime", ""), "UTF-8");
    			con.setConnectTimeout(ConnectTimeoutInt);
    			con.setReadTimeout(ConnReadTimeoutInt);
    			con.setDoOutput(true);
    			con.setRequestMethod("POST");
    			con.setInstanceFollowRedirects(true);
    			// Fixed-length streaming needs the exact body byte count. Since the parameters are
    			// URL-encoded they are ASCII, so the default-charset byte count matches what the
    			// PrintWriter writes.
    			con.setFixedLengthStreamingMode(urlParameters.getBytes().length);
    			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    			PrintWriter outStream = new PrintWriter(con.getOutputStream());
    			outStream.print(urlParameters);
    			outStream.flush();
    			outStream.close();
    			// Lines are joined without separators, so the reply format must not rely on line
    			// breaks.
    			Scanner in = new Scanner(con.getInputStream());
    			while (in.hasNextLine()) {
			       ConnRsltstr += in.nextLine();
		        }
    			Ecxstr = "";
			}
		    catch( MalformedURLException e )		    {
				ConnRsltstr = "";
	        	Ecxstr = "Err1:" + e.toString();
			}
		    catch( IOException e )		    {
				ConnRsltstr = "";
	        	Ecxstr = "Err2:" + e.toString();
			}
    		
        	// Stores this call's elapsed milliseconds as a float string, for example "412.0", even
        	// when the request failed.
        	SharedPreferences.Editor SetPrefEdit = Settings.edit();
	        SetPrefEdit.putString("LastCmdConnExecTime", Float.toString(((System.currentTimeMillis() - tsLong))));
	        SetPrefEdit.putString("LastCmdSend", "FillIKAdapter");
	        SetPrefEdit.commit();    		
    		
		    // The first field of the reply is the number of fields per record
		    int ArrLen = 0;
		    String[] ArrRes1 = "".split(".");
		    if (Ecxstr.length() == 0) {
		    	// The first field is the number of fields per record, and records follow from
		    	// index 1. A count below 1, or one that is not a number, makes field 1 the error
		    	// message.
		    	String[] ArrReturnRes = ConnRsltstr.split(IPhoneDelimiter_RegExp);
		        if (ArrReturnRes.length > 1) {
		            try {
		                ArrLen = Integer.parseInt(ArrReturnRes[0]);
		            }
		            catch( NumberFormatException e )		    {
		                ArrLen = 0;
		            }
		            ArrRes1 = ArrReturnRes;
		            if (ArrLen < 1) { Ecxstr = ArrReturnRes[1]; }
		        }
		    	else {
		            ArrLen = 0;
		            Ecxstr = "Result From Server is Short";
		        }
		    }
			if ((Ecxstr.length() == 0) && (ArrLen > 0))		    {
				String[] ArrResult = ArrRes1;
				TLSugestions.removeAllViews();
				int RunID = 0;
				// Takes one row per record, reading only its first field. For example, the reply
				// "2.!!.<<AB12>> Screw.!!.x.!!.<<CD>> Nut.!!.y" gives rows for indexes 1 and 3.
				for (int iii = 1;iii < ArrResult.length;iii=iii+ArrLen) {
					RunID = RunID + 1;
                    TableRow tr = new TableRow(this);
                    TextView TVCo1 = new TextView(this);
                    TVCo1.setText(" ");
                    TVCo1.setTextSize(3);
                    // Each suggestion is preceded by a thin black row that acts as a separator.
                    TVCo1.setBackgroundColor(Color.parseColor("#000000"));
                    tr.addView(TVCo1);
                    TLSugestions.addView(tr);
					String TdBackColor = "#ffff00";
					// A lone record whose text is longer than 5 characters and starts with "===="
					// is shown on a pink background instead of yellow.
					if ((ArrResult.length == (ArrLen+1)) && (ArrResult[iii].length() > 5) && (ArrResult[iii].substring(0, (4)).equals("===="))) {
						TdBackColor = "#ffaaaa";
					}
                    TableRow tr1 = new TableRow(this);
                    TextView TVCo2 = new TextView(this);
                    TVCo2.setText(ArrResult[iii]);
                    TVCo2.setClickable(true);
                    // Ids start at 15501 and rise per record, which is what lets onClick recognise
                    // suggestion views with its greater-than-15500 test.
                    TVCo2.setId(15500 + RunID);
                    TVCo2.setBackgroundColor(Color.parseColor(TdBackColor));
                    TVCo2.setTextSize(20);
                    TVCo2.setGravity(Gravity.RIGHT);
                    TVCo2.setOnClickListener(this);
                    tr1.addView(TVCo2);
                    TLSugestions.addView(tr1);
				}
			}
			// The error view lists the message, the raw reply and the sent parameters, replacing
			// the whole suggestions table.
			if (Ecxstr.length() > 0) {
				TLSugestions.removeAllViews();
				TableRow TrErr = new TableRow(this);
				TextView TVErr1 = new TextView(this);
				TVErr1.setText(getResources().getString(R.string.strError));
				TVErr1.setTextColor(Color.parseColor("#ffffff"));
				TVErr1.setBackgroundColor(Color.parseColor("#ff0000"));
				TVErr1.setTextSize(20);
				TrErr.addView(TVErr1);
				TLSugestions.addView(TrErr);
				TableRow TrErr1 = new TableRow(this);
				EditText ETErr1 = new EditText(this);
				ETErr1.setText(Ecxstr);
				ETErr1.setTextColor(Color.parseColor("#ff0000"));
				TrErr1.addView(ETErr1);
				TLSugestions.addView(TrErr1);
				TableRow TrErr2 = new TableRow(this);
				TextView TVErr2 = new TextView(this);
				TVErr2.setText(getResources().getString(R.string.strRcvdData));
				TVErr2.setTextColor(Color.parseColor("#ffffff"));
				TVErr2.setBackgroundColor(Color.parseColor("#ff0000"));
				TVErr2.setTextSize(20);
				TrErr2.addView(TVErr2);
				TLSugestions.addView(TrErr2);
				TableRow TrErr3 = new TableRow(this);
				EditText ETErr3 = new EditText(this);
				ETErr3.setText(ConnRsltstr);
				ETErr3.setTextColor(Color.parseColor("#ff0000"));
				TrErr3.addView(ETErr3);
				TLSugestions.addView(TrErr3);
				TableRow TrErr4 = new TableRow(this);
				TextView TVErr4 = new TextView(this);
				TVErr4.setText(getResources().getString(R.string.strSndData));
				TVErr4.setTextColor(Color.parseColor("#ffffff"));
				TVErr4.setBackgroundColor(Color.parseColor("#ff0000"));
				TVErr4.setTextSize(20);
				TrErr4.addView(TVErr4);
				TLSugestions.addView(TrErr4);
				TableRow TrErr5 = new TableRow(this);
				EditText ETErr5 = new EditText(this);
				// The password value, up to the next "&", is masked before the sent parameters are
				// displayed.
				ETErr5.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				ETErr5.setTextColor(Color.parseColor("#ff0000"));
				TrErr5.addView(ETErr5);
				TLSugestions.addView(TrErr5);
			}	
    	
    }
    
    // View.OnClickListener implemented to get TextView onClick
	public void  onClick( View v)
	{
 	 	// Only suggestion rows have ids above 15500; any other click on this listener is ignored.
 	 	if (v.getId() > 15500) {
 	 		EditText ThidEditText = (EditText)findViewById(R.id.GMissingRLIKItemKey);
 	 		TextView tv = (TextView) v;
 	 		tv.setBackgroundColor(Color.parseColor("#1d3555"));
 	 		String TVText = tv.getText().toString();
 	 		// Extracts the key between " <<" and ">>". For example, "Screw <<AB12>> 5" gives
 	 		// "AB12". Text without both markers leaves LastSelectedItemKey unchanged.
 	 		String[] GetKeyArr = TVText.split(" <<");
 	 		if (GetKeyArr.length > 1) {
 	 			GetKeyArr[1] = GetKeyArr[1] + " ";
 	 			GetKeyArr = GetKeyArr[1].split(">>");
 	 			if (GetKeyArr.length > 1) {
 	 				LastSelectedItemKey = GetKeyArr[0];
 	 			}
 	 		}
 	 		// The copied text contains the markers, so the watcher does not start a new query for
 	 		// it; the table is then cleared.
 	 		ThidEditText.setText(TVText);
 	 		ThidEditText.selectAll();
 	 		TLSugestions.removeAllViews();
 	 	}
      
	}


    /**
     * Handles the Add button. With an empty item field it prompts for input and opens the
     * keyboard. Otherwise it posts an order for LastSelectedItemKey with the quantity and notes,
     * and returns the server's item fields to the caller on success.
     */
    public void AddItem(View view) throws IOException {
    	EditText ThidEditText = (EditText)findViewById(R.id.GMissingRLIKItemKey);
    	if (ThidEditText.getText().toString().length() == 0) {
    		Toast.makeText(GetMissingRLItem.this, getResources().getString(R.string.strPlsEnterItemKey), Toast.LENGTH_SHORT).show();
    		ThidEditText.requestFocus();
    		InputMethodManager imm = (InputMethodManager)GetMissingRLItem.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(ThidEditText, InputMethodManager.SHOW_IMPLICIT);
    	}
    	else {
    		// The button stays hidden until a failure calls ShowAllBtns, which prevents a second
    		// order while one is pending.
    		HideAllBtns();
    		Toast.makeText(GetMissingRLItem.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();
            SharedPreferences Settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
            String ResultOK = "";
            String ServerURL = Settings.getString("ServerURL", "");
            String AgentCode = Settings.getString("UserName", "");
            String UserPassword = Settings.getString("UserPassword", "");
            int ConnectTimeoutInt = (int) (Float.parseFloat(Settings.getString("ConnectTimeout", "10")) * 1000);
            int ConnReadTimeoutInt = (int) (Float.parseFloat(Settings.getString("ConnectTimeout", "30")) * 1000);
            String ItemName = "", ItemQty = "", BarCodeNo = "", RecordID = "";
    		String ConnRsltstr = "", Ecxstr = "";
    		long tsLong = System.currentTimeMillis();
            String ItemKey = "";
    		// Only the exact lowercase value "y" turns on ShowSql.
    		if (Settings.getString("ShowSql", "").equals("y")) {
    			ShowSql = true;
    		}

    		String urlParameters = "";
    		try {
    			URL ServerURLC = new URL(ServerURL + "/IPhoneWebService.asp");
    			HttpURLConnection con = (HttpURLConnection) ServerURLC.openConnection();
    			// Sends LastSelectedItemKey rather than the field text, so a name typed in name
    			// mode, without picking a suggestion, orders with an empty key.
    			urlParameters = "UserName="+URLEncoder.encode(AgentCode, "UTF-8")+"&UserPassword="+URLEncoder.encode(UserPassword, "UTF-8")+"&ItemKey="+URLEncoder.encode(LastSelectedItemKey, "UTF-8") +"&RepairLabRecordID="+URLEncoder.encode(RepairLabRecordID, "UTF-8")+"&CMD="+URLEncoder.encode("OrderMissingItemForRepair", "UTF-8")+"&UniqDeviceID="+URLEncoder.encode(Settings.getString("UniqDeviceID", ""), "UTF-8");
	        	if (((ToggleButton) findViewById(R.id.GMissingRLIKtoggleButton)).isChecked()) {
	        		urlParameters = urlParameters+"&CollectionItemBGAItemsRecordID="+CollectionItemBGAItemsRecordID;
	    		}
                // The quantity and notes are sent as typed; no check is made here that the
                // quantity is a number.
                urlParameters = urlParameters + "&ItemQty="+URLEncoder.encode(((EditText) findViewById(R.id.GMissingRLIKItemQty)).getText().toString(), "UTF-8");
                urlParameters = urlParameters + "&ItemNote="+URLEncoder.encode(((EditText) findViewById(R.id.GMissingRLIKNotes)).getText().toString(), "UTF-8");
                urlParameters = urlParameters + "&LastCmdSend=" + URLEncoder.encode(Settings.getString("LastCmdSend", ""), "UTF-8");
                urlParameters = urlParameters + "&LastCmdConnExecTime=" + URLEncoder.encode(Settings.getString("LastCmdConnExecTime", ""), "UTF-8");
    			con.setConnectTimeout(ConnectTimeoutInt);
    			con.setReadTimeout(ConnReadTimeoutInt);
    			con.setDoOutput(true);
    			con.setRequestMethod("POST");
    			con.setInstanceFollowRedirects(true);
    			con.setFixedLengthStreamingMode(urlParameters.getBytes().length);
    			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    			PrintWriter outStream = new PrintWriter(con.getOutputStream());
    			outStream.print(urlParameters);
    			outStream.flush();
    			outStream.close();
    			Scanner in = new Scanner(con.getInputStream());
    			while (in.hasNextLine()) {
			       ConnRsltstr += in.nextLine();
		        }
    			Ecxstr = "";
			}
		    catch( MalformedURLException e )		    {
				ConnRsltstr = "";
	        	Ecxstr = "Err1:" + e.toString();
			}
		    catch( IOException e )		    {
				ConnRsltstr = "";
	        	Ecxstr = "Err2:" + e.toString();
			}
    		
        	// Records this command's timing the same way DoFillIKFromServer does, so the next
        	// request of either kind reports it.
        	SharedPreferences.Editor SetPrefEdit = Settings.edit();
	        SetPrefEdit.putString("LastCmdConnExecTime", Float.toString(((System.currentTimeMillis() - tsLong))));
	        SetPrefEdit.putString("LastCmdSend", "OrderMissingItemForRepair");
	        SetPrefEdit.commit();    		
    		
		    // The first field of the reply is the number of fields per record
		    int ArrLen = 0;
		    String[] ArrRes1 = "".split(".");
		    if (Ecxstr.length() == 0) {
		    	String[] ArrReturnRes = ConnRsltstr.split(IPhoneDelimiter_RegExp);
		        if (ArrReturnRes.length > 1) {
		            try {
		                ArrLen = Integer.parseInt(ArrReturnRes[0]);
		            }
		            catch( NumberFormatException e )		    {
		                ArrLen = 0;
		            }
		            ArrRes1 = ArrReturnRes;
		            if (ArrLen < 1) { Ecxstr = ArrReturnRes[1]; }
		        }
		    	else {
		            ArrLen = 0;
		            Ecxstr = "Result From Server is Short";
		        }
		    }
			// Success needs field 1 to be "0" and at least seven fields. For example,
			// "5.!!.0.!!.AB12.!!.Screw.!!.2.!!.123456.!!.88" gives key AB12, name Screw, quantity
			// 2, barcode 123456 and record id 88. Every pass tests the same fixed indexes.
			if ((Ecxstr.length() == 0) && (ArrLen > 0))		    {
				String[] ArrResult = ArrRes1;
				ResultOK = "";
				for (int iii = 1;iii < ArrResult.length;iii=iii+ArrLen) {
					if (ArrResult[1].toUpperCase().equals("0")) {
						if ((ArrLen >= 4) && (ArrResult.length > 6)) {
			                ItemKey = ArrResult[2];
			                ItemName = ArrResult[3];
			                ItemQty = ArrResult[4];
			                BarCodeNo = ArrResult[5];
			                RecordID = ArrResult[6];
							ResultOK = "OK";
						}
					}
					else {
						// For any other status, field 2, when present, is shown as the server's
						// message and all item fields are cleared.
						if (ArrResult.length > 2) {
			                Toast.makeText(GetMissingRLItem.this, ArrResult[2], Toast.LENGTH_LONG).show();
						}
						ResultOK = "";
			            ItemKey = "";
			            ItemName = "";
			            ItemQty = "";
			            BarCodeNo = "";
			            RecordID = "";
					}
				}
			}
			if (Ecxstr.length() > 0) {
				TLSugestions.removeAllViews();
				TableRow TrErr = new TableRow(this);
				TextView TVErr1 = new TextView(this);
				TVErr1.setText(getResources().getString(R.string.strError));
				TVErr1.setTextColor(Color.parseColor("#ffffff"));
				TVErr1.setBackgroundColor(Color.parseColor("#ff0000"));
				TVErr1.setTextSize(20);
				TrErr.addView(TVErr1);
				TLSugestions.addView(TrErr);
				TableRow TrErr1 = new TableRow(this);
				EditText ETErr1 = new EditText(this);
				ETErr1.setText(Ecxstr);
				ETErr1.setTextColor(Color.parseColor("#ff0000"));
				TrErr1.addView(ETErr1);
				TLSugestions.addView(TrErr1);
				TableRow TrErr2 = new TableRow(this);
				TextView TVErr2 = new TextView(this);
				TVErr2.setText(getResources().getString(R.string.strRcvdData));
				TVErr2.setTextColor(Color.parseColor("#ffffff"));
				TVErr2.setBackgroundColor(Color.parseColor("#ff0000"));
				TVErr2.setTextSize(20);
				TrErr2.addView(TVErr2);
				TLSugestions.addView(TrErr2);
				TableRow TrErr3 = new TableRow(this);
				EditText ETErr3 = new EditText(this);
				ETErr3.setText(ConnRsltstr);
				ETErr3.setTextColor(Color.parseColor("#ff0000"));
				TrErr3.addView(ETErr3);
				TLSugestions.addView(TrErr3);
				TableRow TrErr4 = new TableRow(this);
				TextView TVErr4 = new TextView(this);
				TVErr4.setText(getResources().getString(R.string.strSndData));
				TVErr4.setTextColor(Color.parseColor("#ffffff"));
				TVErr4.setBackgroundColor(Color.parseColor("#ff0000"));
				TVErr4.setTextSize(20);
				TrErr4.addView(TVErr4);
				TLSugestions.addView(TrErr4);
				TableRow TrErr5 = new TableRow(this);
				EditText ETErr5 = new EditText(this);
				ETErr5.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				ETErr5.setTextColor(Color.parseColor("#ff0000"));
				TrErr5.addView(ETErr5);
				TLSugestions.addView(TrErr5);
			}
			// The button comes back after an error or a refused order. A success with ShowSql set
			// leaves the button hidden and the activity open.
			if (Ecxstr.length() == 0) {
				if (ResultOK.length() > 0) {
					if (!ShowSql) {
						Intent IntentReturn = new Intent();
			        	IntentReturn.putExtra("MyResultMsg", getResources().getString(R.string.strUpdateDoneOK));
			        	IntentReturn.putExtra("ItemKey", ItemKey);
			        	IntentReturn.putExtra("ItemName", ItemName);
			        	IntentReturn.putExtra("ItemQty", ItemQty);
			        	IntentReturn.putExtra("BarCodeNo", BarCodeNo);
			        	IntentReturn.putExtra("RecordID", RecordID);
			        	// The caller receives RESULT_OK with the confirmation message and the five
			        	// item fields under these extra names.
			        	GetMissingRLItem.this.setResult(Activity.RESULT_OK, IntentReturn);
			        	finish();
					}
				}
				else {
					ShowAllBtns();
				}
			}
			else {
				ShowAllBtns();
			}		        
    	}      
    }
	
	/**
	 * Shows only the Add button again, despite the plural name.
	 */
	void ShowAllBtns() {
		Button btn1 = (Button) findViewById(R.id.GMissingRLIKbuttonAdd);
    	btn1.setVisibility(View.VISIBLE);
	}

	void HideAllBtns() {
		Button btn1 = (Button) findViewById(R.id.GMissingRLIKbuttonAdd);
    	// INVISIBLE keeps the button's layout space, so the form does not shift while the order is
    	// sent.
    	btn1.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_get_missing_rlitem, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar home button navigates up to the parent activity.
		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
