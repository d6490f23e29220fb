/*
 * Lets the user pick an item by key or name from live server suggestions, enter or scan a barcode,
 * and post both to a repair record, then hands the stored item back to the opening activity.
 * onCreate unpacks four fields from the launching intent, sets the search mode and threshold from
 * shared preferences, and attaches a text watcher to the item-key field. The watcher queues
 * DoFillIKFromServer, which posts a form request and fills the suggestion table. Tapping a row
 * goes through onClick and stores its key in LastSelectedItemKey. AddItem then sends that key with
 * the barcode, note and flag, and on a success reply returns the item's fields through setResult
 * and finishes.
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

/**
 * Acts as its own click listener for the suggestion rows, which onClick tells apart from other
 * views by id.
 */
public class GetIWBC extends Activity implements View.OnClickListener {
	
	/**
	 * Intent extra key under which the opener passes the packed string that onCreate splits into
	 * the four record fields.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	public String strParamFromOpener;
	/**
	 * Shows either the current suggestion rows or, after a failed request, the error and reply
	 * rows; every fill clears it first.
	 */
	TableLayout TLSugestions;
	ProgressDialog dialog;
	
	String RepairLabRecordID , ServiceSearchOnlyInCollectionDefault , AjentSearchOnlyInCollection ;
	String CollectionItemBGAItemsRecordID  ; 
	
	   /**
	    * Per-keystroke decision flag: the watcher sets it true, each guard may clear it, and a
	    * lookup is queued only if it is still true at the end.
	    */
	   private boolean GetIKMatchFromServer;
	   private EditText IKEditText;
	   /**
	    * Bound to the thread that creates the activity, so runnables posted to it from the
	    * watcher's worker thread run DoFillIKFromServer back on that thread, where it can touch
	    * views.
	    */
	   private Handler IKFillhandler = new Handler();
	   GetIWBC thisthis ;
		 /**
		  * Regular expression matching the literal separator ".!!."; it splits both the opener's
		  * parameter string and every server reply into fields.
		  */
		 String IPhoneDelimiter_RegExp = "[.][!][!][.]"  ;
		 /**
		  * Item key that AddItem sends; set from the typed text in key mode, or from the part
		  * between " <<" and ">>" of a tapped suggestion.
		  */
		 String LastSelectedItemKey = "" ;
		 /**
		  * Search mode sent to the server: "K", "N", or any other value (cycled as "M"); it also
		  * picks the field's background color and hint.
		  */
		 String IKINMiddel = "K";  
		 /**
		  * Fewest typed characters before a lookup is sent; falls back to 3 when the stored
		  * preference is not an integer.
		  */
		 int MinCharsForAjax = 3 ;
		 
		 String YellowColor = "#ffffcc" ;
		 String GreenColor = "#bbffcc" ;
		 String OrangeColor = "#ffbe79" ;
		
		private static final String My_Params_PREFS_NAME = null;
		/**
		 * Becomes true only when the "ShowSql" preference is "y"; while true, a successful AddItem
		 * leaves the activity open instead of returning its result.
		 */
		boolean ShowSql = false;
		
		private Handler handler = new Handler();
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_get_iwbc);

			// Relaxing the thread policy lets DoFillIKFromServer and AddItem open HTTP connections
			// on the main thread, where both run.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			Intent intent = getIntent();
			strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);
			
			// The opener must send at least four fields joined by ".!!."; for example
			// "12.!!.Y.!!.N.!!.340" gives collection record 12, AjentSearchOnlyInCollection "Y",
			// ServiceSearchOnlyInCollectionDefault "N" and repair lab record 340.
			String[] FromArr =  strParamFromOpener.split( IPhoneDelimiter_RegExp)   ; 
			CollectionItemBGAItemsRecordID = FromArr[0] ; 
			AjentSearchOnlyInCollection = FromArr[1] ;
			ServiceSearchOnlyInCollectionDefault = FromArr[2] ;
			RepairLabRecordID = FromArr[3] ; 

			ToggleButton toggleButton = (ToggleButton) findViewById(R.id.GIWBCItmsOFCtoggleButton);
			

	  		// With a collection record ID of "0" the toggle is hidden and never checked, so
	  		// requests never add CollectionItemBGAItemsRecordID; otherwise it starts checked when
	  		// either opener flag is "Y".
	  		if (CollectionItemBGAItemsRecordID.toUpperCase().equals("0")) {
	  			toggleButton.setClickable(false);
	  			toggleButton.setVisibility(View.GONE);
	  			
	  		} else {
	  			if (AjentSearchOnlyInCollection.toUpperCase().equals("Y") || ServiceSearchOnlyInCollectionDefault.toUpperCase().equals("Y")) {
	  				toggleButton.setChecked(true);
	  			}
	  		}
			
			TLSugestions = (TableLayout) findViewById(R.id.GIWBCISugestionsTableLayout);
			
			TLSugestions.setStretchAllColumns(true);
		    TLSugestions.setShrinkAllColumns(true);
		    thisthis = this ;
			
			SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
			
			IKINMiddel = settings.getString("IKINMiddel", "K");
			try   { 
				  MinCharsForAjax  = Integer.parseInt( settings.getString("MinCharsForAjax", "3")) ;
			} catch( NumberFormatException ex )   { 
				MinCharsForAjax = 3 ;
			}
			
			  EditText ET = (EditText) findViewById(R.id.GIWBCItemKey);
			  String OrigColor = YellowColor ;
			  String DispHint  = "" ;
			
		        // The same three-way color and hint choice is repeated in the watcher when a space
		        // cycles modes, so the two must be kept in step.
		        if ( IKINMiddel.equals("K") ==  true ) { 
			    	   OrigColor = YellowColor ; 
			    	   DispHint  = getResources().getString(R.string.strItemKeyAjaxHint) ;
			    } else if ( IKINMiddel.equals("N") ==  true ) {
				    	   OrigColor = GreenColor ; 
				    	   DispHint  = getResources().getString(R.string.strItemNameAjaxHint) ;
			    } else {
				    	   OrigColor = OrangeColor ; 
				    	   DispHint  = getResources().getString(R.string.strItemNameMiddelAjaxHint) ;
			    } 	  	    
		    			 
		    ET.setBackgroundColor(Color.parseColor(OrigColor));
		    ET.setHint(DispHint);		
		    
		    
		    IKEditText = (EditText) findViewById(R.id.GIWBCItemKey);
		    IKEditText.addTextChangedListener(IKtextChecker);  
		    GetIKMatchFromServer = true;
		      
		    String En_RL_AutoBarCodeScanner = settings.getString("En_RL_AutoBarCodeScanner", "n");
	    	
	    	// When the preference is "y", scanning starts at once with request code 0, and
	    	// onActivityResult writes its result into the barcode field.
	    	if (En_RL_AutoBarCodeScanner.equals("y")) {
	    		
		    	Intent intent2 = new Intent("com.google.zxing.client.android.SCAN");
				intent2.putExtra("SCAN_MODE", "ONE_D_MODE");
				startActivityForResult(intent2, 0);	
	    	}		
		}
		
		/**
		 * Handles request code 0 from both the startup scan and RunScanner; a cancelled scan
		 * leaves the barcode field as it was.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");
					intent.getStringExtra("SCAN_RESULT_FORMAT"); 
					EditText ET = (EditText) findViewById(R.id.GIWBCBarCodeNo);
					ET.setText(contents);
				}
			}
		}		
		
		
		/**
		 * Runs on every edit of the item-key field and decides, through the GetIKMatchFromServer
		 * flag, whether to ask the server for suggestions.
		 */
		final TextWatcher IKtextChecker = new TextWatcher()  {
			//Sending Request after every char input start from number of chars in MinCharsForAjax
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		    public void afterTextChanged(Editable s) {  }
		    public void onTextChanged(final CharSequence input, int start, int before, int count) {
		        GetIKMatchFromServer = true;
		        
		        // Empty text clears the suggestions and never queries; this also runs re-entrantly
		        // when the mode switch below clears the field.
		        if (input.length() == 0) { // Cancel suggestions if enter is empty
		        	    TLSugestions.removeAllViews();
						GetIKMatchFromServer = false; 
				}
		        
		        
		        // A lone space is a command, not a search: it advances the mode K to N to M and
		        // back to K, restyles the field and clears it. For example, in mode "N" a space
		        // switches to "M" with the orange background and the middle-name hint.
		        if ((GetIKMatchFromServer) && (input.length() == 1) && (input.toString().equals(" "))) {
		        	    GetIKMatchFromServer = false;
		        	    // Cycle between 3 searching modes
						if (IKINMiddel.equals("K")) {
							IKINMiddel = "N";
						} else {
							if (IKINMiddel.equals("N")) {
								IKINMiddel = "M";
							} else {
								IKINMiddel = "K";
							}
						}
						
						
						EditText ET = (EditText) findViewById(R.id.GIWBCItemKey);
					    String OrigColor = YellowColor ;
					    String DispHint  = "" ;
					    
					    if ( IKINMiddel.equals("K") ==  true ) { 
					    	   OrigColor = YellowColor ; 
					    	   DispHint  = getResources().getString(R.string.strItemKeyAjaxHint) ;
					    } else if ( IKINMiddel.equals("N") ==  true ) {
						    	   OrigColor = GreenColor ; 
						    	   DispHint  = getResources().getString(R.string.strItemNameAjaxHint) ;
					    } else {
						    	   OrigColor = OrangeColor ; 
						    	   DispHint  = getResources().getString(R.string.strItemNameMiddelAjaxHint) ;
					    } 	  	    
					    			 
					    ET.setBackgroundColor(Color.parseColor(OrigColor));
					    ET.setHint(DispHint);
						ET.setText("");				
		        }
		        
		        // With MinCharsForAjax at 3, "ab" sends nothing while "abc" queries.
		        if ((GetIKMatchFromServer) && (input.length() < MinCharsForAjax)) {
					GetIKMatchFromServer = false;
				}
				
				if (GetIKMatchFromServer) {
					// Text containing " <<" or ">>" was written back by onClick, so it must not
					// start another lookup. The appended space keeps a trailing marker counted:
					// "Bolt <<" alone splits into one part, but "Bolt << " splits into two.
					String[] LastSelectedItemKeyArr = (input + " ").split(" <<");   
					if (LastSelectedItemKeyArr.length > 1) {
						GetIKMatchFromServer = false;
					}
		        }
				
				if (GetIKMatchFromServer) {
					String[] LastSelectedItemKeyArr = (input + " ").split(">>");
					if (LastSelectedItemKeyArr.length > 1) {
						GetIKMatchFromServer = false;
					}
		        }
		        
		        if (GetIKMatchFromServer) {
		        	// Only in key mode is the typed text itself taken as the key for AddItem; in
		        	// the name modes the key comes from a tapped suggestion.
		        	if (IKINMiddel.equals("K")) {
						LastSelectedItemKey = input.toString();
					}
					// The new thread only posts to IKFillhandler, so the request itself runs on
					// the handler's thread after this callback returns.
					new Thread() {
						public void run() { 
							IKFillhandler.post(new Runnable() {
									public void run() {
										DoFillIKFromServer( input.toString());
									}
							 }); 
						}
		           }.start(); 		
		        }
		    }
		}; 
		

   /**
    * Posts a FillIKAdapter request with the given text and the current mode, then rebuilds
    * TLSugestions from the reply or shows the error. The reply's fields are split on ".!!."; the
    * first gives the number of fields per suggestion, and if it is below 1 the second field is the
    * error text.
    */
   public void DoFillIKFromServer( String IKinput) {
		
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
	    String ServerURL = settings.getString("ServerURL", ""); 	
	    String UserName =  settings.getString("UserName",  "");
	    String UserPassword =  settings.getString("UserPassword",  "");
		// Timeouts are stored in seconds and may be fractional: "2.5" becomes 2500 ms.
		float ConnectTimeoutSec = Float.parseFloat(settings.getString("ConnectTimeout", "10")) ;
	    int ConnectTimeoutMS = (int) (ConnectTimeoutSec * 1000);
	    
	    float ReadTimeoutSec = Float.parseFloat(settings.getString("ConnectTimeout", "30")) ;
	    int ReadTimeoutMS = (int) (ReadTimeoutSec * 1000);    
		

		
		long startTime = System.currentTimeMillis();
	    
			 String Err = "";
			 String inputLine = "";
		    try {
				  String urlParameters  = "";
				  URL url;
				  HttpURLConnection urlConnection ;

				  Err = "";
				  url = new URL(ServerURL + "/IPhoneWebService.asp");
				  urlConnection = (HttpURLConnection) url.openConnection();

				  urlParameters  = "" ; 
			      urlParameters += "UserName" + "=" + URLEncoder.encode(UserName,"UTF-8") ; 
		          urlParameters += "&" + "UserPassword" + "=" + URLEncoder.encode(UserPassword,"UTF-8") ;
		          urlParameters += "&" + "IKInput" + "=" + URLEncoder.encode(IKinput,"UTF-8") ;
		          urlParameters += "&" + "IKINMiddel" + "=" + URLEncoder.encode(IKINMiddel,"UTF-8") ;
		          urlParameters += "&" + "ItemWOBarCode" + "=" + URLEncoder.encode("n","UTF-8") ;
		          urlParameters += "&" + "CMD" + "=" + URLEncoder.encode("FillIKAdapter","UTF-8") ; 
		          urlParameters += "&" + "UniqDeviceID" + "=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""),"UTF-8") ;		          
		          
				  // A checked toggle adds the collection record ID, restricting the search to that
				  // collection.
				  if ((( ToggleButton ) findViewById(R.id.GIWBCItmsOFCtoggleButton)).isChecked()) {
					
					urlParameters += "&" + "CollectionItemBGAItemsRecordID" + "=" +  CollectionItemBGAItemsRecordID ;
				  }
				  
				 // Enable The App To Record Last Cmd Send   ================================
				  urlParameters += "&" + "LastCmdSend" + "=" +  URLEncoder.encode(settings.getString("LastCmdSend", ""),"UTF-8") ;
				  // These carry the previous request's command name and elapsed milliseconds; this
				  // request's own values are stored only after it completes, so the server sees
				  // them on the next request.
				  urlParameters += "&" + "LastCmdConnExecTime" + "=" +  URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""),"UTF-8") ;
				  // ==========================================================================
				   
				  urlConnection.setConnectTimeout(ConnectTimeoutMS); 
				  urlConnection.setReadTimeout(ReadTimeoutMS); 
				  urlConnection.setDoOutput(true);
				  urlConnection.setRequestMethod ( "POST" ); 
				  urlConnection.setInstanceFollowRedirects ( true ); 
				  // Fixed-length mode requires the written body to match this byte count exactly,
				  // so the parameter string must not change after this line.
				  urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
				  urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  PrintWriter output = new PrintWriter(urlConnection.getOutputStream());
				  output.print(urlParameters);
				  output.flush();
				  output.close();
				  // Reply lines are joined with no separator, so the ".!!." field separator, not
				  // line breaks, divides the fields.
				  Scanner scInput = new Scanner(urlConnection.getInputStream());
				  while (scInput.hasNextLine()) {
					  	inputLine += scInput.nextLine() ;
			      } 				      

		    } catch (MalformedURLException e) {
		    	// A failure empties the received text, so the error view shows only the exception
		    	// message.
		    	Err = "Err1:" +  e.toString();
		    	inputLine = "";
		    } catch (IOException e) {
		    	Err = "Err2:" +  e.toString();
		    	inputLine = "";
		    }    

   	        
	        SharedPreferences.Editor MyEditor = settings.edit();	        
	        // The elapsed time covers the whole request, failed or not, and is stored as a float
	        // string such as "250.0".
	        MyEditor.putString("LastCmdConnExecTime",Float.toString(System.currentTimeMillis() - startTime)) ; 
	        MyEditor.putString("LastCmdSend","FillIKAdapter" );
	        MyEditor.commit() ;	        
	        
	        
	        //Handle The Result for Adaptere Layout
	         String[]                 ResultLinesArr = "".split(".") ;
	         
	         String dLSearchResult    = "" ;
	         String dLLinesInRow    = "" ;
			 
			 if (Err.length() == 0) {
				
				// Example: "3.!!.a.!!.b.!!.c" gives LinesInRow 3 and one suggestion; "0.!!.No
				// access" makes Err "No access"; a reply without any separator is reported as
				// short.
				ResultLinesArr = (    inputLine ).split(IPhoneDelimiter_RegExp ) ;
				if (ResultLinesArr.length > 1) {
					dLLinesInRow = ResultLinesArr[0] ;
					int LinesInRow = Integer.parseInt(dLLinesInRow);
					if (LinesInRow < 1) {
						 Err  = ResultLinesArr[1]  ;
					}
				} else {
					Err = "Result From Server is Short" ; 	
				
				}
				
	         } // end If Err.length() == 0) 
			 
			if (Err.length() == 0) {

				TLSugestions.removeAllViews();

				int i = 0 ;
				int i2 = 0 ;
				int LinesInRow = Integer.parseInt(dLLinesInRow);
				
				// Each suggestion spans LinesInRow fields, but only its first is shown. With
				// LinesInRow 2 and five fields after the count, rows show fields 1, 3 and 5, while
				// i counts rows for the view ids.
				for( i2 = 1 , i = 0 ; i2 < ResultLinesArr.length ; i2+=LinesInRow , i++ )
				{	 
					TableRow DLRSpace = new TableRow(this);
			        TextView DLVS = new TextView(this);
			        DLVS.setText(" ");
			        DLVS.setTextSize(3);
			        DLVS.setBackgroundColor(Color.parseColor("#000000"));
			        DLRSpace.addView(DLVS);			         
			        TLSugestions.addView(DLRSpace);
			        
				    dLSearchResult = ResultLinesArr[i2] ;
				    
				    String rowColor = "#ffff00";
				    // A reply with exactly one suggestion whose text is longer than five
				    // characters and starts with "====" is drawn pink instead of yellow.
				    if (ResultLinesArr.length  == LinesInRow+1 && dLSearchResult.length() > 5 ){
				    	    if (dLSearchResult.substring(0,4).equals("====")){
				    	        rowColor = "#ffaaaa" ;
				    	    }
				    }
							    
					TableRow DLR = new TableRow(this);
			        TextView TV = new TextView(this);
			        TV.setText(ResultLinesArr[i2]);
			        TV.setClickable(true);
			        // Ids start at 15501 so that onClick's greater-than-15500 test picks out
			        // suggestion rows.
			        TV.setId(15500+i+1) ;
			        TV.setBackgroundColor(Color.parseColor(rowColor));
			        TV.setTextSize(20);
			        TV.setGravity(Gravity.RIGHT) ; 
			        TV.setOnClickListener(this);
			        DLR.addView(TV);			         
			        TLSugestions.addView(DLR);
			        
			       
				} // For Loop Show
			} 
			
			// The error view shows a header, the message in an editable field that takes focus,
			// and then the raw reply.
			if (Err.length() > 0) {
				// SHOW ERROR TO USER
				TLSugestions.removeAllViews();

				TableRow DLR = new TableRow(this);
		        TextView TV = new TextView(this);
		        TV.setText( getResources().getString(R.string.strError) ); 
		        TV.setTextColor(Color.parseColor("#ffffff")   ); 
		        TV.setBackgroundColor(Color.parseColor("#ff0000"));
		        TV.setTextSize(20);
		        DLR.addView(TV);			         
		        TLSugestions.addView(DLR);

		        
				 TableRow TRTitleErr = new TableRow(this);
				 EditText TitleErrET = new EditText(this);
				 TitleErrET.setText(Err);
				 TitleErrET.setTextColor(Color.parseColor("#ff0000")   ); 
				 TitleErrET.setBackgroundColor(Color.parseColor("#ffffff"));
				 TitleErrET.requestFocus();
				 TRTitleErr.addView(TitleErrET);			         
				 TLSugestions.addView(TRTitleErr);	

				 // RCVd
				 DLR = new TableRow(this);
		         TV = new TextView(this);
		         TV.setText(getResources().getString(R.string.strRcvdData));
		         TV.setTextColor(Color.parseColor("#ffffff")   ); 
		         TV.setBackgroundColor(Color.parseColor("#ff0000"));
		         TV.setTextSize(20);
		         DLR.addView(TV);			         
		         TLSugestions.addView(DLR);

		        
				 TableRow TRTitleRCVd = new TableRow(this);
				 EditText TitleRCVdET = new EditText(this);
				 TitleRCVdET.setText(inputLine);
				 TitleRCVdET.setTextColor(Color.parseColor("#ff0000")   ); 
				 TitleRCVdET.setBackgroundColor(Color.parseColor("#ffffff"));
				 TRTitleRCVd.addView(TitleRCVdET);			         
				 TLSugestions.addView(TRTitleRCVd);					 
				 
			     
			}			
	
	}	
   /**
    * Copies the tapped suggestion into the key field and clears the table. If its text has the
    * form "name <<key>>", the key part becomes LastSelectedItemKey, so "Bolt M6 <<K17>>" gives
    * "K17"; text without both markers leaves the previous key in place.
    */
   public void onClick(View v)   {
	   
	    if ( v.getId() >  15500) {
		    	   
	    	   EditText IKTB = (EditText) findViewById(R.id.GIWBCItemKey);
	    	   TextView TV = (TextView) v ;
	    	   TV.setBackgroundColor(Color.parseColor("#1d3555"));
	    	   String SuggestedItemKey = TV.getText().toString() ; 

	    	   
	    	   String[] LastSelectedItemKeyArr = SuggestedItemKey.split(" <<");   
					if (LastSelectedItemKeyArr.length > 1) {    
						// The extra space keeps a key that ends in ">>" splitting into two parts,
						// as in the watcher.
						LastSelectedItemKeyArr[1] += " " ;
						String[] LastSelectedItemKeyArr2 = LastSelectedItemKeyArr[1].split(">>");
						if (LastSelectedItemKeyArr2.length > 1) {  
							LastSelectedItemKey =  LastSelectedItemKeyArr2[0];   
						}
						
						
					}
	    	   
	    	   // Setting the text fires the watcher; when the text holds the " <<" or ">>"
	    	   // markers, the watcher does not query again.
	    	   IKTB.setText(SuggestedItemKey);
	    	   IKTB.selectAll();
	    	   
	    	   TLSugestions.removeAllViews();
	    }
    }   
	
   /**
    * Clears the barcode first so that a cancelled scan leaves an empty field.
    */
   public void RunScanner(View view) throws IOException {
		
		EditText LBBarCodeNoET = (EditText) findViewById(R.id.GIWBCBarCodeNo);
		LBBarCodeNoET.setText("");

		
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		  intent.putExtra("SCAN_MODE", "ONE_D_MODE");
		  startActivityForResult(intent, 0);
		
 }     	

  /**
   * An empty barcode only prompts and opens the keyboard. Otherwise the method sends
   * AddIWBCToRepair with LastSelectedItemKey, the repair lab record, the barcode, the note and the
   * additional-item flag, then either returns the stored item or shows the error.
   */
  public void AddItem(View v) throws IOException {
	  
	  EditText BarCodeNoET = (EditText) findViewById(R.id.GIWBCBarCodeNo);
	  String BarCodeNoToSend = BarCodeNoET.getText().toString();
	  
	  if (BarCodeNoToSend.length() == 0 )
      {
          Toast.makeText(this, getResources().getString(R.string.strPlsEnterBarCode), Toast.LENGTH_SHORT).show();
          BarCodeNoET.requestFocus();
          
    	  InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(BarCodeNoET, InputMethodManager.SHOW_IMPLICIT);
          
      } else {
	  
		int duration = Toast.LENGTH_SHORT;
	  

			// Hidden before the request; ShowAllBtns brings it back on an error or a non-success
			// reply.
			HideAllBtns();  

			Toast toast = Toast.makeText(this, getResources().getString(R.string.strPlsWait), duration);
			toast.show();
		  	    
	        SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
	        String ServerURL = settings.getString("ServerURL", ""); 	
	        String UserName =  settings.getString("UserName",  "");
	        String UserPassword =  settings.getString("UserPassword",  "");
	        float ConnectTimeoutSec = Float.parseFloat(settings.getString("ConnectTimeout", "10")) ;
	        int ConnectTimeoutMS = (int) (ConnectTimeoutSec * 1000);
	        
	        float ReadTimeoutSec = Float.parseFloat(settings.getString("ConnectTimeout", "30")) ;
	        int ReadTimeoutMS = (int) (ReadTimeoutSec * 1000);
	        
		    long startTime ;
			startTime = System.currentTimeMillis();
        
        
    		// The flag is only ever switched on here and is never reset for this activity
    		// instance.
    		if (settings.getString("ShowSql", "").equals("y")) {
    			 ShowSql = true;
    		} 	        
	        
			 String urlParameters = "";
			 String Err = "";
			 String inputLine = "";
		    try {
				  URL url;
				  HttpURLConnection urlConnection ;

				  Err = "";
			      url = new URL(ServerURL + "/IPhoneWebService.asp");
				  urlConnection = (HttpURLConnection) url.openConnection();
			      urlParameters = "" ; 
			      urlParameters += "UserName" + "=" + URLEncoder.encode(UserName,"UTF-8") ; 
		          urlParameters += "&" + "UserPassword" + "=" + URLEncoder.encode(UserPassword,"UTF-8") ;
		          urlParameters += "&" + "ItemKey" + "=" + URLEncoder.encode(LastSelectedItemKey,"UTF-8") ;
		          urlParameters += "&" + "RepairLabRecordID" + "=" + URLEncoder.encode(RepairLabRecordID,"UTF-8") ;
		          urlParameters += "&" + "CMD" + "=" + URLEncoder.encode("AddIWBCToRepair","UTF-8") ;   
			      urlParameters += "&" + "UniqDeviceID" + "=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""),"UTF-8") ;			          

					
				  if ((( ToggleButton ) findViewById(R.id.GIWBCItmsOFCtoggleButton)).isChecked()) {
					
					urlParameters += "&" + "CollectionItemBGAItemsRecordID" + "=" +  CollectionItemBGAItemsRecordID ;
				  }
					
				  urlParameters += "&" + "BarCodeNo" + "=" + URLEncoder.encode(BarCodeNoToSend,"UTF-8") ;

				  
				  urlParameters += "&" + "ItemNote" + "=" + URLEncoder.encode(((EditText) findViewById(R.id.GIWBCNotes)).getText().toString(),"UTF-8") ;
				  // The checkbox is sent as "y" or "n".
				  urlParameters += "&" + "AdditionalItem" + "=" + URLEncoder.encode(((CheckBox) findViewById(R.id.GIWBCAddedItem)).isChecked()  == true ? "y" : "n","UTF-8") ;
				  
				  
				 // Enable The App To Record Last Cmd Send   ================================
				  urlParameters += "&" + "LastCmdSend" + "=" +  URLEncoder.encode(settings.getString("LastCmdSend", ""),"UTF-8") ;
				  urlParameters += "&" + "LastCmdConnExecTime" + "=" +  URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""),"UTF-8") ;
				  // ==========================================================================				  
				  
				  urlConnection.setConnectTimeout(ConnectTimeoutMS); 
				  urlConnection.setReadTimeout(ReadTimeoutMS); 
				  urlConnection.setDoOutput(true);
				  urlConnection.setRequestMethod ( "POST" ); 
				  urlConnection.setInstanceFollowRedirects ( true ); 
				  urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
				  urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  PrintWriter output = new PrintWriter(urlConnection.getOutputStream());

				  output.print(urlParameters);
				  output.flush();
				  output.close();
				  
			      Scanner scInput = new Scanner(urlConnection.getInputStream());
				  
			      while (scInput.hasNextLine()) {
					  	inputLine += scInput.nextLine() ;
			      } 				      
		    } catch (MalformedURLException e) {
		    	Err = "Err1:" +  e.toString();
		    	inputLine = "";
		    } catch (IOException e) {
		    	Err = "Err2:" +  e.toString();
		    	inputLine = "";
		    }    

   	        
	        SharedPreferences.Editor MyEditor = settings.edit();	        
	        MyEditor.putString("LastCmdConnExecTime",Float.toString(System.currentTimeMillis() - startTime)) ; 
	        MyEditor.putString("LastCmdSend","AddIWBCToRepair" );
	        MyEditor.commit() ;	        
	        
	        //Handle The Result for Adaptere Layout
	         String[]                 ResultLinesArr = "".split(".") ;
	         
	         String dLLinesInRow    = "" ;
			 String NewItemKey = "" ;
			 String NewItemName = "" ;
			 String NewQtyOH = "" ;
			 String NewBarCodeNo = "" ;
			 String NewTemListLabRecordID = "" ;
			 String finalPara = "" ;
			 
			if (Err.length() == 0) {
				
				// Reply parsing follows the same rules as in DoFillIKFromServer.
				ResultLinesArr = (    inputLine ).split(IPhoneDelimiter_RegExp ) ;
				if (ResultLinesArr.length > 1) {
					dLLinesInRow = ResultLinesArr[0] ;
					int LinesInRow = Integer.parseInt(dLLinesInRow);
					if (LinesInRow < 1) {
						 Err  = ResultLinesArr[1]  ;
					}
				} else {
					Err = "Result From Server is Short" ; 	
				
				}
				
	         } // end If Err.length() == 0) 			
			
			if (Err.length() == 0) {

				int i = 0 ;

				int LinesInRow = Integer.parseInt(dLLinesInRow);
				
				// The body reads fixed indices 1 to 6, so every pass does the same work; field 1
				// is a status, and "0" means success.
				for( i = 1 ; i < ResultLinesArr.length ; i+=LinesInRow )
				{	 
					// A non-"0" status shows field 2 as a long toast and clears the result, so the
					// button comes back. For example, "6.!!.0.!!.K17.!!.Bolt.!!.5.!!.123.!!.88"
					// instead returns key K17, name Bolt, quantity 5, barcode 123 and record 88.
					if (!(ResultLinesArr[1].toUpperCase().equals("0"))) {
						
						Toast toast2 = Toast.makeText(this, ResultLinesArr[2], Toast.LENGTH_LONG );
						toast2.show(); 
						finalPara = "" ;
						NewItemKey = "" ;
						NewItemName = "" ;
						NewQtyOH = "" ;
						NewBarCodeNo = "" ;
						NewTemListLabRecordID = "" ;						
						
					} else {
						
						// A success reply with fewer than six fields per row leaves finalPara
						// empty, and it is handled like a failure.
						if (LinesInRow >= 6) {
							NewItemKey = ResultLinesArr[2]  ;
							NewItemName = ResultLinesArr[3]  ;
							NewQtyOH = ResultLinesArr[4]  ;
							NewBarCodeNo = ResultLinesArr[5]  ;
							NewTemListLabRecordID = ResultLinesArr[6]  ;

							finalPara = "OK"  ;
						}

					}
				    
				} // For Loop Show
			}
			
			if (Err.length() > 0) {
				// SHOW ERROR TO USER
				TLSugestions.removeAllViews();

				TableRow DLR = new TableRow(this);
		        TextView TV = new TextView(this);
		        TV.setText( getResources().getString(R.string.strError) ); 
		        TV.setTextColor(Color.parseColor("#ffffff")   ); 
		        TV.setBackgroundColor(Color.parseColor("#ff0000"));
		        TV.setTextSize(20);
		        DLR.addView(TV);			         
		        TLSugestions.addView(DLR);

		        
				 TableRow TRTitleErr = new TableRow(this);
				 EditText TitleErrET = new EditText(this);
				 TitleErrET.setText(Err);
				 TitleErrET.setTextColor(Color.parseColor("#ff0000")   ); 
				 TitleErrET.setBackgroundColor(Color.parseColor("#ffffff"));
				 TitleErrET.requestFocus();
				 TRTitleErr.addView(TitleErrET);			         
				 TLSugestions.addView(TRTitleErr);	

				 // RCVd
				 DLR = new TableRow(this);
		         TV = new TextView(this);
		         TV.setText(getResources().getString(R.string.strRcvdData));
		         TV.setTextColor(Color.parseColor("#ffffff")   ); 
		         TV.setBackgroundColor(Color.parseColor("#ff0000"));
		         TV.setTextSize(20);
		         DLR.addView(TV);			         
		         TLSugestions.addView(DLR);

		        
				 TableRow TRTitleRCVd = new TableRow(this);
				 EditText TitleRCVdET = new EditText(this);
				 TitleRCVdET.setText(inputLine);
				 TitleRCVdET.setTextColor(Color.parseColor("#ff0000")   ); 
				 TitleRCVdET.setBackgroundColor(Color.parseColor("#ffffff"));
				 TRTitleRCVd.addView(TitleRCVdET);			         
				 TLSugestions.addView(TRTitleRCVd);					 
				
				 DLR = new TableRow(this);
		         TV = new TextView(this);
		         TV.setText(getResources().getString(R.string.strSndData));
		         TV.setTextColor(Color.parseColor("#ffffff")   ); 
		         TV.setBackgroundColor(Color.parseColor("#ff0000"));
		         TV.setTextSize(20);
		         DLR.addView(TV);			         
		         TLSugestions.addView(DLR);	
		 	 
				 TableRow TRTitleSnd = new TableRow(this);
				 EditText TitleSndET = new EditText(this);
				 // Before the sent data is echoed, the password value up to the next '&' is
				 // masked; because the value was URL-encoded, any '&' inside it appears as %26 and
				 // cannot cut the mask short.
				 TitleSndET.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
				 TitleSndET.setTextColor(Color.parseColor("#ff0000")   ); 
				 TitleSndET.setBackgroundColor(Color.parseColor("#ffffff"));
				 TRTitleSnd.addView(TitleSndET);			         
				 TLSugestions.addView(TRTitleSnd);					 
		 
			     
			}			
			
			// On success the new item's fields go back under these extra names with RESULT_OK, and
			// the activity closes.
			if (Err.length() == 0) { // Returning Value
			
				if ( finalPara.length() > 0 ) {

					if (ShowSql ==false) {						
	    				//Send Back The Parameter
	    				Intent intentResultAsParameter = new Intent();
	    				intentResultAsParameter.putExtra("MyResultMsg", getResources().getString(R.string.strUpdateDoneOK)) ;
	    				intentResultAsParameter.putExtra("ItemKey", NewItemKey) ; 
	    				intentResultAsParameter.putExtra("ItemName", NewItemName) ; 
	    				intentResultAsParameter.putExtra("ItemQty", NewQtyOH) ; 
	    				intentResultAsParameter.putExtra("BarCodeNo", NewBarCodeNo) ; 
	    				intentResultAsParameter.putExtra("RecordID", NewTemListLabRecordID) ; 
	    				setResult(RESULT_OK, intentResultAsParameter) ;				
						finish();
					} 
					
				} else {

					ShowAllBtns() ;	
				}
				
			} else {
				ShowAllBtns() ;
			}
			

		
			
	  }
	    
  }	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_get_iwbc, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
			    switch (item.getItemId()) 
			    {
			    case android.R.id.home:
			       // Up navigation returns to the parent activity declared for this one.
			       NavUtils.navigateUpFromSameTask(this);
			       return true;			    	
			    }
			    return super.onOptionsItemSelected(item);
	  }			
	
   /**
    * Affects only the add button.
    */
   void ShowAllBtns() {

		Button btnAdd = (Button) findViewById(R.id.GIWBCbuttonAdd);	
		btnAdd.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * INVISIBLE keeps the button's space, so the layout does not shift while it is hidden.
	 */
	void HideAllBtns() {
		Button btnAdd = (Button) findViewById(R.id.GIWBCbuttonAdd);	 
		btnAdd.setVisibility(View.INVISIBLE); 	
		
	}	
	
}
