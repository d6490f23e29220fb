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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.Scanner;

public class GetIWOBC extends Activity implements View.OnClickListener {
	
	/**
	 * Key under which the opener passes the delimited parameter string.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	
	ProgressDialog dialog;
	
	// Delimited parameters: CollectionItemBGAItemsRecordID, AjentSearchOnlyInCollection, ServiceSearchOnlyInCollectionDefault, RepairLabRecordID
	public String strParamFromOpener; 
	/**
	 * All reads and the timing writes use this same name, so they share one preference store.
	 */
	private static final String My_Params_PREFS_NAME = null;
	
	GetIWBC thisthis;
	
	private boolean GetIKMatchFromServer;
	private Handler IKFillhandler = new Handler();
	private Handler handler = new Handler();

	
	String AjentSearchOnlyInCollection;
	
	private EditText IKEditText;

	/**
	 * Each bracket class matches one literal character, so this pattern matches the text ".!!."
	 * exactly.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]"; // version for regular expression
	String ServiceSearchOnlyInCollectionDefault;
	String RepairLabRecordID;
	String LastSelectedItemKey = "";
	String IKINMiddel = "K"; // K mean to fill from key N for name M for Middel
	String CollectionItemBGAItemsRecordID;
	
	int MinCharsForAjax = 3; // Minimum number of chars to start fill from server
	
	String YellowColor = "#ffffcc";
	String GreenColor = "#bbffcc";
	String OrangeColor = "#ffbe79";
	
	boolean ShowSql = false;
	
	TableLayout TLSugestions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_iwobc);
		
		
		// permitAll allows network calls on the main thread. The thread below only posts back to
		// IKFillhandler, so DoFillIKFromServer and AddItem both do their HTTP on the UI thread.
		// Without this policy, API 11 and later throw NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}		
		
	    // Get the Intent that started this activity and extract the string
	    Intent intent = getIntent();
	    strParamFromOpener = intent.getStringExtra(GetIWOBC.EXTRA_MESSAGE);
	    
		// The opener must send at least four parts joined by ".!!.", for example
		// "12.!!.Y.!!.N.!!.7". Fewer parts, or a missing extra, make onCreate throw.
		String[] MyRows = strParamFromOpener.split( IPhoneDelimiter_RegExp );
		CollectionItemBGAItemsRecordID = MyRows[0];
		AjentSearchOnlyInCollection = MyRows[1];
		ServiceSearchOnlyInCollectionDefault = MyRows[2];
		RepairLabRecordID = MyRows[3];
		
		// Set toggle button to CollectionItems..
		ToggleButton TB=(ToggleButton)findViewById(R.id.GIWOBCItmsOFCtoggleButton);
		// "0" means no collection. The toggle is hidden and never set checked here, so
		// CollectionItemBGAItemsRecordID is not added to requests.
		if (CollectionItemBGAItemsRecordID.toUpperCase().equals("0") ) {
			TB.setClickable(false);
			TB.setVisibility(View.GONE );
		} else {
			if ( AjentSearchOnlyInCollection.toUpperCase().equals("Y") || ServiceSearchOnlyInCollectionDefault.toUpperCase().equals("Y") ) {
				TB.setChecked(true);
			}	
		}
		
				
        TableLayout parent = (TableLayout) findViewById(R.id.GIWOBCSugestionsTableLayout);
        
        parent.setStretchAllColumns(true);
        parent.setShrinkAllColumns(true);	
        TLSugestions = parent;
        
        //
        // Setting for 1- ItemKey search; 2- Name search; or 3- Name middel location search
        //
		SharedPreferences settings = getSharedPreferences( My_Params_PREFS_NAME, MODE_PRIVATE );
		// "K" means key, "N" means name and "M" means middle. Any value other than K or N is
		// styled like M. The space toggle changes this only for the current activity, and the
		// shown code never writes it back to the settings.
		IKINMiddel = settings.getString("IKINMiddel","K");
		
		String MinCharsForAjaxStr =  settings.getString("MinCharsForAjax","3");
		
		// To manage invalid numbers
		try {
			// A missing or non-numeric setting falls back to 3.
			MinCharsForAjax = Integer.parseInt(MinCharsForAjaxStr);
		}
		catch (NumberFormatException e) {
			// Set default to 3
			MinCharsForAjax = 3;
		}	
		
		EditText IKTxtBox= (EditText) findViewById(R.id.GIWOBCItemKey);
		String strBackColor;
		String strHint;
		if ( IKINMiddel.equals("K") ) {
			strBackColor = YellowColor;
			strHint = getResources().getString(R.string.strItemKeyAjaxHint);
		} else if ( IKINMiddel.equals("N") ) {
			strBackColor = GreenColor;
			strHint = getResources().getString(R.string.strItemNameAjaxHint);
		} else {
			strBackColor = OrangeColor;
			strHint = getResources().getString(R.string.strItemNameMiddelAjaxHint);
		}
		IKTxtBox.setBackgroundColor( Color.parseColor( strBackColor ));
		IKTxtBox.setHint( strHint );
							
		/////
		///// Prepare the Ajax for ItemKey
		/////
		IKEditText = (EditText) findViewById(R.id.GIWOBCItemKey);
		IKEditText.addTextChangedListener(IKtextChecker);
		GetIKMatchFromServer = true;	
		
	}
	


	//
	// Checks on the Entry to fill the Select field from Server
	//
	final TextWatcher IKtextChecker = new TextWatcher(){
		
		@Override
		public void onTextChanged(final CharSequence input, int arg1, int arg2, int arg3) {
			// The gates run in order, and any of them can turn the query off: empty text, the
			// space toggle, too few characters, or a picked-suggestion marker.
			GetIKMatchFromServer = true ;
			if (input.length() == 0 ) {
				// The text is erased so remove all rows
				TLSugestions.removeAllViews();				
				GetIKMatchFromServer = false ;
			}
			
			//
			//Space Toggle
			//
			if ( GetIKMatchFromServer && input.length() == 1 && input.toString().equals(" ") ) {
				// A single space cycles K to N to M and back to K. The space itself is then
				// cleared, so it is never searched.
				GetIKMatchFromServer = false ;
				
				// Switch Key to Name to Middel
				if ( IKINMiddel.equals("K") ) {
					IKINMiddel = "N";
				} else if ( IKINMiddel.equals("N") ) {
					IKINMiddel = "M";
				} else {
					IKINMiddel = "K";
				}
				
				// set the new colors
				EditText IKTxtBox= (EditText) findViewById(R.id.GIWOBCItemKey);
				
				String strBackColor;
				String strHint;
				if ( IKINMiddel.equals("K") ) {
					strBackColor = YellowColor;
					strHint = getResources().getString(R.string.strItemKeyAjaxHint);
				} else if ( IKINMiddel.equals("N") ) {
					strBackColor = GreenColor;
					strHint = getResources().getString(R.string.strItemNameAjaxHint);
				} else {
					strBackColor = OrangeColor;
					strHint = getResources().getString(R.string.strItemNameMiddelAjaxHint);
				}
				IKTxtBox.setBackgroundColor( Color.parseColor( strBackColor ));
				IKTxtBox.setHint( strHint );
								 
				// Clearing the text calls onTextChanged again with length 0, and that call removes
				// the old suggestions.
				IKTxtBox.setText("");		
			}
			
			// Text shorter than MinCharsForAjax is not sent. With the default of 3, "ab" waits and
			// "abc" queries.
			if (GetIKMatchFromServer && input.length() < MinCharsForAjax ) {
				GetIKMatchFromServer = false ;
			}
			// Appending a space keeps a marker at the very end detectable, because split drops
			// trailing empty strings: "Bolt <<" alone splits into ["Bolt"], but "Bolt << " splits
			// into ["Bolt", " "], so the length is 2. A marker means the text came from a picked
			// suggestion (onClick writes the row text), so no new query is sent.
			if ( GetIKMatchFromServer && (input + " ").split(" <<").length > 1 ) {
				// The user has selected the item from drop down. using << as a part of the name
				GetIKMatchFromServer = false ;
			}
			if ( GetIKMatchFromServer && (input + " ").split(">>").length > 1 ) {
				// The user has selected the item from drop down. using >> as a part of the name
				GetIKMatchFromServer = false ;
			}						
						
			if ((GetIKMatchFromServer == true )) {
				//---------------------------------
				// Default is match by begginings of ItemKey
				//---------------------------------							
				if ( IKINMiddel.equals("K") ) {					
					// Only in K mode does typed text become the item key sent by AddItem. In N and
					// M modes, only a suggestion pick sets it.
					LastSelectedItemKey = input.toString();
				}
				
				
				
				// The worker thread only posts to IKFillhandler, which was created on the main
				// thread, so the fill runs on the UI thread in posting order. Each keystroke past
				// the threshold queues its own request, and each reply rebuilds the table.
				final Thread ti = new Thread() {
				    @Override
					public void run() {
				      IKFillhandler.post(new Runnable() {
				        @Override
						public void run() {
				          DoFillIKFromServer( input.toString() );
				        }				        
				      });
				    }
				  };
				  ti.start();
			  
			}
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
		
		
	
	//
	// Fills the ItemKey field from server
	//
	public void DoFillIKFromServer( String funcsearchIK ) {		
		
		// Get values from settings store
		SharedPreferences settings = getSharedPreferences( My_Params_PREFS_NAME, MODE_PRIVATE );
		
		String ServerURL_str = settings.getString("ServerURL","");
	    String UserName_str = settings.getString("UserName","");
	    String UserPassword_str = settings.getString("UserPassword","");
	    // The setting is in seconds and may be fractional: "10" becomes 10000 ms and "2.5" becomes
	    // 2500 ms. A non-numeric value throws NumberFormatException before the try block.
	    float ConnectTimeout_flt = Float.parseFloat( settings.getString("ConnectTimeout","10") );
	    ConnectTimeout_flt = ConnectTimeout_flt * 1000;
	    int ConnectionTimeout = (int)ConnectTimeout_flt;
	    float ReadTimeout_flt = Float.parseFloat( settings.getString("ConnectTimeout","30") );
	    ReadTimeout_flt = ReadTimeout_flt * 1000;
	    int ReadTimeout = (int)ReadTimeout_flt;
	    long StartTime = System.currentTimeMillis();
	    
	    URL url;
	    HttpURLConnection con = null;		
		String DataToSend = "";
		// Collect data to respond
		String RespondDataStr = "";
		String ErrDataStr = "";
		try {
			
	        // Create request URL
	        url = new URL( ServerURL_str + "/IPhoneWebService.asp" );
	     
	        // Create connection to the server
	        con = (HttpURLConnection) url.openConnection();
	        
		    DataToSend = 
		    		"UserName="+URLEncoder.encode(UserName_str, "UTF-8") +
		    		"&UserPassword="+URLEncoder.encode(UserPassword_str, "UTF-8") +
		    		"&IKInput="+URLEncoder.encode(funcsearchIK, "UTF-8") +
		    		"&IKINMiddel="+URLEncoder.encode(IKINMiddel, "UTF-8") +
		    		"&ItemWOBarCode="+URLEncoder.encode("y", "UTF-8") +
		    		"&CMD="+URLEncoder.encode("FillIKAdapter", "UTF-8") +
		    		"&UniqDeviceID="+URLEncoder.encode( settings.getString("UniqDeviceID",""), "UTF-8");
		    
			if (((ToggleButton)findViewById(R.id.GIWOBCItmsOFCtoggleButton)).isChecked()) {
				DataToSend = DataToSend + "&CollectionItemBGAItemsRecordID=" + CollectionItemBGAItemsRecordID;
			}			
			
			// These report the previous request's command and duration. Both are overwritten after
			// this request completes.
			DataToSend = DataToSend +
					"&LastCmdSend=" + URLEncoder.encode( settings.getString("LastCmdSend",""), "UTF-8") +
		    		"&LastCmdConnExecTime=" + URLEncoder.encode( settings.getString("LastCmdConnExecTime",""), "UTF-8");		    
		    
		    con.setConnectTimeout(ConnectionTimeout);
		    con.setReadTimeout(ReadTimeout);		    
		    con.setDoOutput(true);
		    con.setRequestMethod("POST");		    
		    con.setInstanceFollowRedirects(true);		    
            // The body is URL-encoded ASCII, so its byte length equals the number of characters
            // printed.
            con.setFixedLengthStreamingMode(DataToSend.getBytes().length);            
		    
            //send the POST out
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(con.getOutputStream());
            out.print(DataToSend);
            out.flush();
            out.close();
            
            // build the string to store the response text from the server
            Scanner inStream = new Scanner(con.getInputStream());
            // Lines are joined without separators, so line breaks in the reply are lost and only
            // the ".!!." delimiter gives it structure.
            String response = "";
            //process the stream and append each line to the response
            while(inStream.hasNextLine()) {
                response += (inStream.nextLine());
                
            }            
            RespondDataStr = response;
	        
		} catch (MalformedURLException e) {
			ErrDataStr = "Err1:" + e.toString();
		} catch (IOException e) {
			ErrDataStr = "Err2:" + e.toString();
		} 		
		
	    // For Debugging purposes
	    long ConnectionTime = System.currentTimeMillis() - StartTime;		    
	    SharedPreferences.Editor editor = settings.edit();
	    // The elapsed time is milliseconds stored as a float string. For example, 1234 is stored
	    // as "1234.0".
	    editor.putString("LastCmdConnExecTime",  Float.toString(ConnectionTime) );
	    editor.putString("LastCmdSend", "FillIKAdapter" );
	    editor.commit();
		
	    // Spilits Line and Displyas
	    String[] ToField = "".split(".");	    
	    int NumOfFields = 0; // number of fields per row, as sent by the server
	    if ( ErrDataStr.length() == 0 ) {     	
	    	// Analyze the response
	    	ToField = RespondDataStr.split( IPhoneDelimiter_RegExp );    
	    	// Not enough data
	    	if ( ToField.length > 1 ){
	    		// Reply format: the first element is the number of fields per row (N), followed by
	    		// rows of N elements each. Only the first field of each row is shown. Example:
	    		// "2.!!.A.!!.x.!!.C.!!.y" gives N=2, the loop visits indices 1 and 3, and it shows
	    		// "A" and "C". N below 1 marks an error whose text is in element 1, and this also
	    		// keeps the loop step positive. A non-numeric first element throws
	    		// NumberFormatException, which is not caught here.
	    		NumOfFields = Integer.parseInt( ToField[0] );
		    	if ( NumOfFields < 1 ) {
		    		ErrDataStr = ToField[1];    		
		    	}	    	
	    	} else {
	    		ErrDataStr = "Result From Server is Short" ;    		
	    	}    	
	    }
	    if ( ErrDataStr.length() == 0 ) {
	    	// Everything is fine so we continue to dislpay items as a drop down
        	int DropDownIndex = 0; 
        	
		   	//
			// Create a Table from the read fields
			//
	        // Remove all rows before insert in order to get a FRESH new table
	        TLSugestions.removeAllViews();
	        
	        // Loop on the rows that fit the search
	    	for( int iRCnt = 1; iRCnt < ToField.length; iRCnt = iRCnt + NumOfFields ) {
	    		DropDownIndex = DropDownIndex + 1;	    		
		        //
				// Add spacer
				//
				TableRow tr = new TableRow(this);
							
				TextView tv = new TextView(this);
				tv.setText( " " );				
				tv.setTextSize(3);
				
				String rowColor = "#ffff00";
				String BlackColor = "#000000";
				tv.setBackgroundColor( Color.parseColor( BlackColor ));
				
				tr.addView(tv);
				TLSugestions.addView(tr);				
				
		    	
		    	// Depend on the string it selects the color
	    		// A yellow on initial, pink on a "====" row when only one row is returned
	    		//
				if (( ToField.length == NumOfFields + 1 ) && ( ToField[iRCnt].length() > 5 ) && ( ToField[iRCnt].substring(0,4).equals("====") )) { 
		    		rowColor = "#ffaaaa";
		    	}
				
				
				
		    	
		    	//
				// Create Row in the table dropdown
				//
		    	tr = new TableRow(this);				
				tv = new TextView(this);
				tv.setText( ToField[iRCnt] );
				
				tv.setClickable(true);
				// Ids start at 15501. onClick accepts only ids above 15500, so spacer rows and
				// other views are ignored.
				tv.setId( 15500 + DropDownIndex ); // id from the drop down row index

				tv.setBackgroundColor( Color.parseColor( rowColor ));
				
				tv.setTextSize(20);
				tv.setGravity( Gravity.RIGHT);
				tv.setOnClickListener(this);
				tr.addView(tv);
				TLSugestions.addView(tr);
	    	}
    	} // Ajax
	    	
	    if ( ErrDataStr.length() > 0 ) {
	    	//
	    	// Error was needed to display
	    	//
	    	
	    	// Remove all rows before insert in order to get a Error Table
	        TLSugestions.removeAllViews();
	        
	        // Create Row
	        TableRow tr = new TableRow(this);
			TextView tv = new TextView(this);
			tv.setText( getResources().getString(R.string.strError) );
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setBackgroundColor( Color.parseColor("#ff0000"));	        
	        tv.setTextSize(20);
			tr.addView(tv);
			TLSugestions.addView(tr);	        
	        
			EditText ErrorTxtBox = new EditText(this); 
			// Row with the ErrTxt
			tr = new TableRow(this);			
			ErrorTxtBox.setText( ErrDataStr );
			ErrorTxtBox.setTextColor(Color.parseColor("#ff0000"));
	        tr.addView(ErrorTxtBox);
	        TLSugestions.addView(tr);	        
	        
	        // Row with the Recived title
	        tr = new TableRow(this);
			tv = new TextView(this);
			tv.setText( getResources().getString(R.string.strRcvdData) );
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setBackgroundColor( Color.parseColor("#ff0000"));	        
	        tv.setTextSize(20);
			tr.addView(tv);
			TLSugestions.addView(tr);
			// Row with the Recived Data
			tr = new TableRow(this);			
			EditText RcvdTxtBox = new EditText(this);
			RcvdTxtBox.setText( RespondDataStr );
			RcvdTxtBox.setTextColor(Color.parseColor("#ff0000"));
	        tr.addView(RcvdTxtBox);
	        TLSugestions.addView(tr);
	        
	        // Row with the Send Data Title
	        tr = new TableRow(this);
			tv = new TextView(this);
			tv.setText( getResources().getString(R.string.strSndData) );
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setBackgroundColor( Color.parseColor("#ff0000"));	        
	        tv.setTextSize(20);
			tr.addView(tv);
			TLSugestions.addView(tr);		
			// Row with the Send Data
			tr = new TableRow(this);			
			EditText SndTxtbox = new EditText(this);
			SndTxtbox.setText( DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****") );
			SndTxtbox.setTextColor(Color.parseColor("#ff0000"));
	        tr.addView(SndTxtbox);
	        TLSugestions.addView(tr);	        
	    }
	}		
	
	
	
	
	//
	// Executes on click on the filed to fill it in the edit field
	//
	@Override	
	public void onClick(View v) {
		
					    	
		//
		// find the row and colon clicked and loads to the Text Field
		//
		if ( v.getId() > 15500 ){
		
		    EditText IK = (EditText) findViewById(R.id.GIWOBCItemKey);		    	
		    
		    TextView tv = (TextView)v;    	
		    tv.setBackgroundColor( Color.parseColor("#1d3555"));    	
		    
			String row = tv.getText().toString();
			String tmp;
			// Suggestion rows carry the key between " <<" and ">>". For example, "Bolt <<AB12>>"
			// gives "AB12>> ", which splits into ["AB12", " "], so the key is "AB12". The added
			// space keeps the second part when ">>" ends the row. A row without both markers
			// leaves LastSelectedItemKey unchanged.
			String[] MyRow = row.split(" <<");
			if ( MyRow.length > 1 ) {
				tmp = MyRow[1]+" ";
				MyRow = tmp.split(">>");
				if ( MyRow.length > 1 ) {				
					LastSelectedItemKey = MyRow[0];						
				}	
			}		
			
			// Setting the row text fires onTextChanged, which sees the markers and skips the
			// server query.
			IK.setText( row );
		    
			// Selecting all lets the next typing replace the picked row.
			IK.selectAll();
			TLSugestions.removeAllViews();
		}				
	}
	
	
	
	
	//
	// Start send to server the current item to repair
	//
	public void AddItem(View view) throws IOException {
		// 
		EditText ItemKeyET = (EditText) findViewById(R.id.GIWOBCItemKey);
							
		// Only checks that the field is not empty. The key actually sent is LastSelectedItemKey,
		// which comes from the last K-mode typing or suggestion pick, not from the field text.
		if (ItemKeyET.getText().toString().length() == 0 ) {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.strPlsEnterItemKey), Toast.LENGTH_SHORT);
			toast.show();
			ItemKeyET.requestFocus();			
			(( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE )).showSoftInput(ItemKeyET, InputMethodManager.SHOW_IMPLICIT );
			
			
		} else {
		
			// Hide Button To safe double clicks
			HideAllBtns();
						
			Toast toast = Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT);
			toast.show();
			
			String StatusID = ""; // set to "OK" when the server accepted the item
			String ItemKey = "";
			String ItemName = "";
			String ItemQty = "";
			String BarCodeNo = "";
			String RecordID = "";
			
			// Get values from settings store
			SharedPreferences settings = getSharedPreferences( My_Params_PREFS_NAME, MODE_PRIVATE );
			
			String ServerURL_str = settings.getString("ServerURL","");
		    String UserName_str = settings.getString("UserName","");
		    String UserPassword_str = settings.getString("UserPassword","");
		    float ConnectTimeout_flt = Float.parseFloat( settings.getString("ConnectTimeout","10") );
		    ConnectTimeout_flt = ConnectTimeout_flt * 1000;
		    int ConnectionTimeout = (int)ConnectTimeout_flt;
		    float ReadTimeout_flt = Float.parseFloat( settings.getString("ConnectTimeout","30") );
		    ReadTimeout_flt = ReadTimeout_flt * 1000;
		    int ReadTimeout = (int)ReadTimeout_flt;
		    long StartTime = System.currentTimeMillis();
		    
		    // Show SQL
		    if ( settings.getString("ShowSql","").equals("y") ){		    	
		    	// ShowSql is only ever set true, so once the setting is seen as "y" it stays on
		    	// for the life of this activity.
		    	ShowSql = true;
		    }
		    
		    
		    URL url;
		    HttpURLConnection con = null;		
			String DataToSend ="";
			// Collect data to respond
			String RespondDataStr = "";
			String ErrDataStr = "";
			try {
				
		        // Create request URL
		        url = new URL( ServerURL_str + "/IPhoneWebService.asp" );
		     
		        // Create connection to the server
		        con = (HttpURLConnection) url.openConnection();
		        
			    DataToSend = "UserName="+URLEncoder.encode(UserName_str, "UTF-8") +
			    				"&UserPassword="+URLEncoder.encode(UserPassword_str, "UTF-8") +
			    				"&ItemKey="+URLEncoder.encode(LastSelectedItemKey, "UTF-8") +
			    				"&RepairLabRecordID="+URLEncoder.encode(RepairLabRecordID, "UTF-8") +
			    				"&CMD="+URLEncoder.encode("AddIWOBCToRepair", "UTF-8") +
			    				"&UniqDeviceID="+URLEncoder.encode( settings.getString("UniqDeviceID",""), "UTF-8");
				
				if (((ToggleButton)findViewById(R.id.GIWOBCItmsOFCtoggleButton)).isChecked()) {
					DataToSend = DataToSend + "&CollectionItemBGAItemsRecordID=" + CollectionItemBGAItemsRecordID;
				}
				
				
				DataToSend = DataToSend + "&ItemQty="+URLEncoder.encode( ((EditText) findViewById(R.id.GIWOBCItemQty)).getText().toString(), "UTF-8" );				
				
				DataToSend = DataToSend + "&ItemNote="+URLEncoder.encode( ((EditText) findViewById(R.id.GIWOBCNotes)).getText().toString(), "UTF-8" );
								
			
				DataToSend = DataToSend + "&AdditionalItem="+URLEncoder.encode( (( (CheckBox)findViewById(R.id.GIWOBCAddedItem)).isChecked() ? "y" : "n" ), "UTF-8");
			    
				DataToSend = DataToSend +
						"&LastCmdSend=" + URLEncoder.encode( settings.getString("LastCmdSend",""), "UTF-8") +
						"&LastCmdConnExecTime=" + URLEncoder.encode( settings.getString("LastCmdConnExecTime",""), "UTF-8");		    
			    
			    con.setConnectTimeout(ConnectionTimeout);
			    con.setReadTimeout(ReadTimeout);		    
			    con.setDoOutput(true);
			    con.setRequestMethod("POST");		    
			    con.setInstanceFollowRedirects(true);		    
	            con.setFixedLengthStreamingMode(DataToSend.getBytes().length);            
			    
	            //send the POST out
	            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            PrintWriter out = new PrintWriter(con.getOutputStream());
	            out.print(DataToSend);
	            out.flush();
	            out.close();
	            
	            // build the string to store the response text from the server
	            Scanner inStream = new Scanner(con.getInputStream());
	            String response = "";
	            //process the stream and append each line to the response
	            while(inStream.hasNextLine()) {
	                response += (inStream.nextLine());
	                
	            }
	            RespondDataStr = response;	        
		        
			} catch (MalformedURLException e) {
				ErrDataStr = "Err1:" + e.toString();			
			} catch (IOException e) {
				ErrDataStr = "Err2:" + e.toString();
			} 
			
		    // For Debugging purposes
		    long ConnectionTime = System.currentTimeMillis() - StartTime;		    
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString("LastCmdConnExecTime",  Float.toString(ConnectionTime) );
		    editor.putString("LastCmdSend", "AddIWOBCToRepair" );
		    editor.commit();
		    
		    // Spilits Line
		    String[] ToField = "".split(".");
		    
		    int NumOfFields = 0; // number of fields per row, as sent by the server
		    if ( ErrDataStr.length() == 0 ) {     	
		    	// Analyze the response
		    	ToField = RespondDataStr.split( IPhoneDelimiter_RegExp );    
		    
		    	// Passord/Autentication not returend as expected
		    	if ( ToField.length > 1 ){
		    		NumOfFields = Integer.parseInt( ToField[0] );
			    	if ( NumOfFields < 1 ) {
			    		ErrDataStr = ToField[1];    		
			    	}	    	
		    	} else {
		    		ErrDataStr = "Result From Server is Short" ;    		
		    	}
		    }
		    
		    if ( ErrDataStr.length() == 0 ) {
		    	// Analyze the Rows
		    	// Loop on the rows
		    	for( int iRCnt = 1; iRCnt < ToField.length; iRCnt = iRCnt + NumOfFields ) {
		    		
		    		// Status is read from ToField[1] and values from fixed indices 2 through 6, so
		    		// only the first row's data is used. Later iterations repeat the same result.
		    		// Any status other than "0" toasts the message in element 2 and clears the
		    		// fields.
		    		if ( !ToField[1].toUpperCase().equals("0")  ) {
		    			// Transaction not done
		    			Toast toast1 = Toast.makeText(this, ToField[2], Toast.LENGTH_LONG);
						toast1.show();
						StatusID = "";
						ItemKey = "";
						ItemName = "";
						ItemQty = "";
						BarCodeNo = "";
						RecordID = ""; // internal ID
		    			
		    		} else {
		    		
		    			//
		    			//---- Starting to Analyze the item record
		    			//
		    			if ( NumOfFields >= 6 ) {
					    	// Indices 2 to 6 must exist, so the reply needs at least seven
					    	// elements. Example: "6.!!.0.!!.AB12.!!.Bolt.!!.5.!!.123.!!.88" gives
					    	// key AB12, name Bolt, qty 5, bar code 123 and record 88.
					    	ItemKey = ToField[2];
					    	
					    	ItemName = ToField[3];
					    	
					    	ItemQty = ToField[4];
					    	
					    	// BarCodeNo
					    	BarCodeNo = ToField[5];
					    	
					    	// RecordID
					    	RecordID = ToField[6];
					    	
					    	StatusID = "OK";
	    				}
		    		} // Success state
	    		}
    		}
			    
	    			    		    
		    if ( ErrDataStr.length() > 0 ) {
		    	//
		    	// Error need to dislpay
		    	//
		    	
		    	// Remove all rows before insert in order to get a Error Table
		        TLSugestions.removeAllViews();
		        
		        // Create Row
		        TableRow tr = new TableRow(this);
				TextView tv = new TextView(this);
				tv.setText( getResources().getString(R.string.strError) );
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundColor( Color.parseColor("#ff0000"));	        
		        tv.setTextSize(20);
				tr.addView(tv);
				TLSugestions.addView(tr);	        
		        
				EditText ErrorTxtBox = new EditText(this); 
				// Row with the ErrTxt
				tr = new TableRow(this);
				ErrorTxtBox.setText( ErrDataStr );
				ErrorTxtBox.setTextColor(Color.parseColor("#ff0000"));
		        tr.addView(ErrorTxtBox);
		        TLSugestions.addView(tr);	        
		        
		        // Row with the Recived title
		        tr = new TableRow(this);
				tv = new TextView(this);
				tv.setText( getResources().getString(R.string.strRcvdData) );
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundColor( Color.parseColor("#ff0000"));	        
		        tv.setTextSize(20);
				tr.addView(tv);
				TLSugestions.addView(tr);
				// Row with the Recived Data
				tr = new TableRow(this);			
				EditText RcvdTxtBox = new EditText(this);
				RcvdTxtBox.setText( RespondDataStr );
				RcvdTxtBox.setTextColor(Color.parseColor("#ff0000"));
		        tr.addView(RcvdTxtBox);
		        TLSugestions.addView(tr);
		        
		        // Row with the Send Data Title
		        tr = new TableRow(this);
				tv = new TextView(this);
				tv.setText( getResources().getString(R.string.strSndData) );
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundColor( Color.parseColor("#ff0000"));	        
		        tv.setTextSize(20);
				tr.addView(tv);
				TLSugestions.addView(tr);		
				// Row with the Send Data
				tr = new TableRow(this);			
				EditText SndTxtbox = new EditText(this);
				SndTxtbox.setText( DataToSend.replaceAll("UserPassword=[^&]*", "UserPassword=****") );
				SndTxtbox.setTextColor(Color.parseColor("#ff0000"));
		        tr.addView(SndTxtbox);
		        TLSugestions.addView(tr);
		    }

		    // Return Value
		    if ( ErrDataStr.length() == 0 && StatusID.length() > 0 ) {
		    	//Return and close activity only when not in debug mode
		    	if ( !ShowSql ) 
		    	{
			    	Intent MyIntent = new Intent();
			    	
					//
					// Return data to main
					//
					MyIntent.putExtra("MyResultMsg", getResources().getString(R.string.strUpdateDoneOK) );
					
					MyIntent.putExtra("ItemKey", ItemKey );
					MyIntent.putExtra("ItemName", ItemName );
					MyIntent.putExtra("ItemQty", ItemQty );
					MyIntent.putExtra("BarCodeNo", BarCodeNo );
					MyIntent.putExtra("RecordID", RecordID );
					
					setResult(RESULT_OK, MyIntent);
					
		    		finish();
		    	}			
		    } else {
		    	
		    	// Show Button because of error
		    	ShowAllBtns();
		    } 
		} 		
	}
	

	void ShowAllBtns() {
		//Add Button
		Button bb=(Button)findViewById(R.id.GIWOBCbuttonAdd);
		// Restores the Add button after a failed attempt so the user can retry.
		bb.setVisibility( View.VISIBLE );	
	}
	void HideAllBtns() {		
		//Add Button
		Button b=(Button)findViewById(R.id.GIWOBCbuttonAdd);
		// Hidden during the request so a second tap cannot send the item twice.
		b.setVisibility( View.INVISIBLE );	
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_get_iwobc, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
