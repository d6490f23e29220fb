/*
 * Runs a shipping search form: at start it loads status and warehouse lists from a web service,
 * builds a status checkbox table and a warehouse spinner from the reply, and watches the account
 * field to fetch live suggestions once enough characters are typed. Both server calls POST
 * form-encoded credentials and a command to the same page. They split the reply on the ".!!."
 * delimiter, whose first field gives the record width, and store the round-trip time in shared
 * preferences for the next request. On failure they fill the suggestions table with the error, the
 * reply and the masked request. Suggestion rows and status checkboxes share one click listener
 * that tells them apart by view id range. The search button gathers the form fields, checked
 * statuses, chosen warehouse and last picked account key into a query string and passes it to
 * ShippingList.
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
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ShippingSearch extends Activity implements View.OnClickListener  
{
    /**
     * Used as the preferences name in every getSharedPreferences call here, so onCreate and both
     * server calls read and write the same preference set.
     */
    private static final String My_Params_PREFS_NAME = null;
	
	/**
	 * Intent extra key used both to read the opener's parameter and to hand the built search query
	 * to ShippingList.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";

	private EditText              AKEditText;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread, not on the thread that posts them.
     */
    private Handler            AKFillhandler        = new Handler();
    /**
     * Per-keystroke flag: set true on each text change, then cleared by each filter in
     * onTextChanged that rules out a server lookup.
     */
    private boolean            GetAKMatchFromServer;
    
    ShippingSearch thisthis;
	
	ProgressDialog dialog;
	private Handler handler = new Handler();
	
	int ScreenWidth;
	int ScreenHeight;

	public   String strParamFromOpener;
	
	/**
	 * Tracks whether the status table is shown; the load hides the table and resets this, and
	 * SHPSRCHSHowHideShippingStat flips it.
	 */
	boolean ShippingStatTableIsVisible;
	/**
	 * Count of filled status entries. The arrays are used from index 1, so valid entries run from
	 * 1 to this value inclusive.
	 */
	int ShippingStatusCBPtr;
	TableLayout SHPSRCHShippingStatusTableLayout;
	
	/**
	 * Count of warehouse codes in CurrentWH, which is filled from index 0 in the same order as the
	 * spinner items.
	 */
	int CurrentWHSpinnerPTR;
	
	
	
	private Spinner          SpinnerCurrentWH;
	/**
	 * Account key sent by SHPSRCHSearch; set from typed text in key mode or from the part between
	 * " <<" and ">>" of a tapped suggestion.
	 */
	String LastSelectedAccountKey = "";
	/**
	 * Lookup mode sent to the server as AKANMiddel: "K", "N" or "M", cycled by typing a single
	 * space.
	 */
	String AKANMiddel = "K";
	int    MinCharsForAjax = 3;
	 /**
	  * Character classes make these regexes match the literal text ".!!." and "//", because "."
	  * and "!" would otherwise have special meaning.
	  */
	 String IPhoneDelimiter_RegExp = "[.][!][!][.]";  
     String SecondaryDelimiter_RegExp = "[/][/]";  
     String YellowColor = "#ffffcc";  
     String GreenColor = "#bbffcc";  
     String OrangeColor = "#ffbe79";  
     TableLayout TLSugestions ; 
	/**
	 * Status keys and their "y"/"n" checked flags, indexed 1..ShippingStatusCBPtr; a checkbox with
	 * id 12000+i writes flag i.
	 */
	String[]                 arShippingShippingStatus        = new String[101];
	String[]                 arShippingShippingStatusChecked = new String[101];
	
	String[]                 CurrentWH                     = new String[101];

	LinearLayout llShippingStatusCB ;

	/**
	 * Decides per keystroke whether to ask the server for account suggestions, and handles the
	 * single-space mode switch.
	 */
	final TextWatcher AKtextChecker = new TextWatcher() 
	{
		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) 
		{
			int length = s.length();
			GetAKMatchFromServer = true;
			
			// Clearing the field also clears the suggestion rows, and no lookup is made.
			if(length == 0)
			{
				TLSugestions.removeAllViews();
				GetAKMatchFromServer = false;
			}

			if (GetAKMatchFromServer)
			{
			   if( length == 1)
			   {
				   
					  // A lone space is a command, not input: it moves K to N, N to M, and M back
					  // to K, then recolors and rehints the field.
					  if(s.toString().equals(" "))
					  {
						  // a single space cycles the lookup mode: key -> name -> middle of name
						  GetAKMatchFromServer = false ;
						  
						  if(AKANMiddel.equals("K"))
						  {
							  AKANMiddel = "N" ;
						  }
						  else
						  {
							  if(AKANMiddel.equals("N"))
							  {
								  AKANMiddel = "M" ;
							  }
							  else
							  AKANMiddel = "K";
						  }

						  EditText AKEditText ;
				          AKEditText = (EditText)findViewById(R.id.SHPSRCHAccountKey);
				          String ColorSt = "";
				          String Messg = "";
				          if(AKANMiddel.equals("K"))
				          {
				        	  ColorSt = YellowColor;
				        	  Messg = getResources().getString(R.string.strAccountKeyAjaxHint);
				          }
				          else
				        	  if(AKANMiddel.equals("N"))
				        	  {
				        	  ColorSt = GreenColor;
				        	  Messg = getResources().getString(R.string.strAccountNameAjaxHint);
				        	  }
				          else
				          {
				        	  ColorSt = OrangeColor;
				        	  Messg = getResources().getString(R.string.strAccountNameMiddelAjaxHint);
				          }
				          AKEditText.setBackgroundColor(Color.parseColor(ColorSt));  
				          
				          AKEditText.setHint(Messg);
				          // Emptying the field fires this watcher again with length 0, which
				          // clears the suggestions and stops a lookup for the space.
				          AKEditText.setText("");
					  }
			   }
			}
			
			
			// Below the minimum nothing is fetched; with the default of 3, "ab" makes no call but
			// "abc" does.
			if ((GetAKMatchFromServer)&&(length < MinCharsForAjax))
			{
				GetAKMatchFromServer = false;
			}

			
			if(GetAKMatchFromServer)
			{
			// Text holding " <<" or ">>" came from a tapped suggestion, and onClick's setText
			// retriggers this watcher, so such text must not start a new lookup. The appended
			// space makes a trailing delimiter still split into two parts, because split drops
			// trailing empty strings.
			String TempStr = "" ;
					TempStr = s + " ";
				String temp[] = TempStr.split(" <<");
				int TempArrayLength = temp.length;
				if(TempArrayLength >  1)
				{
					GetAKMatchFromServer = false;
				}
			}

			if(GetAKMatchFromServer)
			{
				String TempStr = "" ;
					TempStr = s + " ";
				String temp[] = TempStr.split(">>");
				int TempArrayLength = temp.length;
				if(TempArrayLength >  1)
				{
					GetAKMatchFromServer = false;
				}
			}
			
			if (GetAKMatchFromServer)
			{
				// Only in key mode is the raw typed text taken as the account key; in name modes
				// the key comes from a tapped suggestion.
				if(AKANMiddel.equals("K"))
				{
					LastSelectedAccountKey = s.toString();
				}
				
		        // The thread only posts to AKFillhandler, so DoFillAKFromServer, including its
		        // network call, runs on the UI thread.
		        new Thread() 
				    {   
		           public void run() 
	                 {   
		                   // worker thread posts the lookup to the handler
	                	   AKFillhandler.post(new Runnable()

		                   {   
		                   public void run() 
		                   {   
		                       DoFillAKFromServer(s.toString());
		                   }   
		               });   
	                 }
                    }.start();
			}
		 }
		
		@Override
		public void afterTextChanged(Editable s) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) 
		{
		}
	};

    /** Called when the activity is first created. */
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_search);
        
        // permitAll lifts StrictMode thread checks from API 11 up, which lets the server calls
        // that the handlers run on the UI thread open network connections without a
        // NetworkOnMainThreadException.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		 {
	       	StrictMode.ThreadPolicy policy =
	        new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
		 }
        
        // Suggestion rows and error reports share this table; stretching and shrinking lets long
        // rows fit the screen width.
        TLSugestions = (TableLayout)findViewById(R.id.SHPSRCHSugestionsTableLayout);
        TLSugestions.setStretchAllColumns(true);
        TLSugestions.setShrinkAllColumns(true);
        
        llShippingStatusCB = (LinearLayout)findViewById(R.id.SHPSRCHllShippingStatus);
        
        thisthis = this;
        
        ShippingStatusCBPtr = 0;
        CurrentWHSpinnerPTR = 0;
        
		SharedPreferences Param ;
         Param = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
          
         // Restores the lookup mode and minimum length; a non-numeric MinCharsForAjax value falls
         // back to 3.
         AKANMiddel     = Param.getString("AKANMiddel", "K");
          String TempS  = Param.getString("MinCharsForAjax", "3");
          try 
          {
        	  MinCharsForAjax = Integer.parseInt(TempS);
          } 
          catch (NumberFormatException nfe) 
          {
        	  MinCharsForAjax = 3;
          }

          String ColorSt = "";
          String Messg = "";
          
          AKEditText = (EditText)findViewById(R.id.SHPSRCHAccountKey);
          // Same color and hint mapping as the space-cycle branch in the text watcher: yellow for
          // key mode, green for name mode, orange otherwise.
          if(AKANMiddel.equals("K"))
          {
        	  ColorSt = YellowColor;
        	  Messg = getResources().getString(R.string.strAccountKeyAjaxHint);
          }
          else if(AKANMiddel.equals("N"))
        	  {
          
        	  ColorSt = GreenColor;
        	  Messg = getResources().getString(R.string.strAccountNameAjaxHint);
        	  }
          else
          {
        	  ColorSt = OrangeColor;
        	  Messg = getResources().getString(R.string.strAccountNameMiddelAjaxHint);
          }
          AKEditText.setBackgroundColor(Color.parseColor(ColorSt));  
          AKEditText.setHint(Messg);
          
          Display display = getWindowManager().getDefaultDisplay();


          // Display.getSize exists from API 13; older devices use the deprecated width and height
          // getters. The size sets the table column widths and is sent to the server.
          if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
     	  {
        	  Point size = new Point();
        	  display.getSize(size);
        	  ScreenWidth = size.x;
        	  ScreenHeight = size.y;
          }
     	  else
     	  {
     		  ScreenWidth  = display.getWidth();
               ScreenHeight = display.getHeight();
     	  }
          SHPSRCHShippingStatusTableLayout  = (TableLayout)findViewById(R.id.SHPSRCHShippingStatusTableLayout); 
          // The load hides the table again after filling it; the flag starts false to match.
          ShippingStatTableIsVisible = false;
		 
		// The dialog is dismissed in the same posted runnable, right after the load returns.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
	    // The posted load runs on the UI thread after onCreate returns, so the listener attached
	    // below is already active when the lists arrive.
	    new Thread() {
	      public void run() {
	          // load the search lists from the server through the handler
	          handler.post(new Runnable() {
	            public void run() 
	            {
 	               DoLoadWizTablesFromServer();
 	              dialog.dismiss();
	            }
	          });
	      }
	    }.start();
                            
		       AKEditText = (EditText)findViewById(R.id.SHPSRCHAccountKey);
		       // Attached only after setup so the initial hint and color changes do not fire
		       // lookups.
		       AKEditText.addTextChangedListener(AKtextChecker);
               
		       GetAKMatchFromServer = true;
        
    }
    
    
    @Override
	public void onClick(View v)     
	{
	   // Id ranges tell the sources apart: suggestion rows use 15001 and up, status checkboxes use
	   // 12001 to 12100.
	   int id = v.getId();
	   if (id > 15000)
		 {
		   EditText AKEditText ;
		   TextView ImgCellTextView;
		   String TempText;

			        AKEditText = (EditText)findViewById(R.id.SHPSRCHAccountKey);
			        
			        ImgCellTextView = (TextView)v;
			        ImgCellTextView.setBackgroundColor(Color.parseColor("#1d3555"));  
			        
			        TempText = ((TextView)v).getText().toString();
			
			        // Pulls the key from text like "Name <<K1>> x": the part after " <<" is "K1>>
			        // x", and with a space appended its split on ">>" gives "K1" first. Text
			        // without both markers leaves LastSelectedAccountKey unchanged.
			        String temp[] = TempText.split(" <<");
			        int TempArrayLength = temp.length;
			        
			        if(TempArrayLength > 1)
			        {
			        	temp[1] = temp[1] + " ";
			        	String temp2[] = temp[1].split(">>");
			        	TempArrayLength = temp2.length;
			        	if(TempArrayLength > 1)
			        	{
			        		LastSelectedAccountKey = temp2[0] ;
			        	}
			        }
			        
			        
			        // This setText retriggers the watcher, which then skips the lookup because the
			        // text holds " <<".
			        AKEditText.setText(TempText);
			        
			        // Selecting all lets the next keystroke replace the picked text.
			        AKEditText.selectAll();
			        TLSugestions.removeAllViews();
			
	     }
	   else
		   if (id > 12000)
		   {
			   // The checkbox id minus 12000 is its index in the status arrays, set when the table
			   // was built.
			   CheckBox cb = (CheckBox)findViewById(id);
			   
			   if(cb.isChecked())
			   {
				   arShippingShippingStatusChecked[id-12000]   = "y";
			   }
			   else
			   {
			       arShippingShippingStatusChecked[id-12000]   = "n";
			   }
			  
		   }
	
    }
    
    
    
    /**
     * Fetches the status list and warehouse list with the LoadSHPSRCHWizTables command and
     * rebuilds the status table and warehouse spinner, or shows an error report in the suggestions
     * table.
     */
    public void DoLoadWizTablesFromServer()
    {
    	SharedPreferences Param ;
    	String CMD ="LoadSHPSRCHWizTables";
             Param = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		     String ServerURL		    = Param.getString("ServerURL","");
            String UserName			    = Param.getString("UserName","");
            String UserPassword		    = Param.getString("UserPassword","");
			
            // Timeouts are stored as seconds, possibly fractional, and converted to milliseconds:
            // "1.5" gives 1500.
            float Cto =  Float.parseFloat( Param.getString("ConnectTimeout","10"));
    		int ConnTmO = (int) (Cto * 1000);
    		
    		float Rto =  Float.parseFloat( Param.getString("ConnectTimeout","30"));
    		int ReadTmO = (int) (Rto * 1000);

		String urlParameters = "";
    		
    		URL url ;
		    HttpURLConnection urlConnection = null;
		    String UnEncodedParamsMessage = "";
		    
		    String response = "";
			String errMessage = "";
			
			long t1;
	        long t2;
	        
	       // Starts timing the round trip, which is stored afterwards and reported on the next
	       // request.
	       t1 = System.currentTimeMillis();
			 try {
		           String PageURL    = ServerURL + "/IPhoneWebService.asp";
		           url               = new URL(PageURL);
		           urlConnection     = (HttpURLConnection) url.openConnection();
		           
		           // Every value is URL-encoded, so the body is ASCII and its byte count equals
		           // the characters PrintWriter writes; fixed-length streaming depends on that
		           // match.
		           UnEncodedParamsMessage = 
					    	"UserName="			        	    	+ URLEncoder.encode(UserName, "UTF-8") +
					    	"&UserPassword="	        	    	+ URLEncoder.encode(UserPassword, "UTF-8") +
					    	"&ScreenWidth="	        	    	+ URLEncoder.encode(String.valueOf(ScreenWidth), "UTF-8") +
					    	"&ScreenHeight="	        	    	+ URLEncoder.encode(String.valueOf(ScreenHeight), "UTF-8") +
					    	"&CMD="	        	    	+ URLEncoder.encode(CMD, "UTF-8")+
					    	
					    			"&UniqDeviceID="	        	    	+ URLEncoder.encode(Param.getString("UniqDeviceID",""), "UTF-8") ;
					// Reports the previous command and its duration, which were saved after that
					// command's call.
					UnEncodedParamsMessage = UnEncodedParamsMessage + "&LastCmdSend="	        	    	+ URLEncoder.encode(Param.getString("LastCmdSend",""), "UTF-8");
					UnEncodedParamsMessage = UnEncodedParamsMessage + "&LastCmdConnExecTime="	        	    	+ URLEncoder.encode(Param.getString("LastCmdConnExecTime",""), "UTF-8");
		           
		           urlParameters = UnEncodedParamsMessage;
		           
		           
		           urlConnection.setConnectTimeout(ConnTmO);
		    	   urlConnection.setReadTimeout(ReadTmO);
		           urlConnection.setDoOutput(true);
		           urlConnection.setRequestMethod("POST");
		           urlConnection.setInstanceFollowRedirects(true);
		           urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
		           urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		          PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
		          out.print(urlParameters);
		          out.flush();
		          out.close();
		           /* Get a response from the web service */
		           Scanner in = new Scanner(urlConnection.getInputStream());
		           
		           // Lines are joined without separators, so the reply is parsed as one string
		           // regardless of line breaks.
		           while(in.hasNextLine()) 
		           {
		           	response += in.nextLine();
		           }
		           
		           
		       } 
		       catch (MalformedURLException e) 
		       {
		       	// A bad URL, such as an empty ServerURL, or any I/O failure empties the reply and
		       	// makes the error report show instead of the lists.
		       	errMessage = "Err1:" + e.toString();
		       	response = "" ;
		       } 
		       catch (IOException e) 
		       {
		       	errMessage = "Err2:" + e.toString();
		       	response = "" ;
		       }
		       
		       // The duration is stored in milliseconds as a float string, so 250 ms is saved as
		       // "250.0" and sent with the next command.
		       t2 = System.currentTimeMillis();
	            
	            float xx;
	            xx = (t2-t1);
	            
		       SharedPreferences.Editor prefsEditor = Param.edit();
		  	                      prefsEditor.putString("LastCmdConnExecTime",Float.toString(xx));
		  	                      prefsEditor.putString("LastCmdSend",CMD);
		  	                      prefsEditor.commit();
		  	
		  	String temp[] ;
	        String TempStr = "";
	        
	        temp = TempStr.split(".");
	        
	        int NumberOfResultFields = 0;
	        
	        // Reply format: count.!!.field.!!.field..., where the first element is the number of
	        // fields per record. A count below 1 means element 1 holds the server's error text;
	        // fewer than two elements count as a short reply.
	        if(errMessage.length() == 0)
	        {
	        	temp = response.split(IPhoneDelimiter_RegExp);
	        	int TempArrayLength = temp.length;
	        	
	        	if(TempArrayLength > 1)
	        	{
	        		NumberOfResultFields = Integer.parseInt(temp[0]);
	        		if(NumberOfResultFields < 1)
	        		{
	        			errMessage = temp[1] + "" ;
	        		}
	        	}
	        	else
	        	{
	        		errMessage = "Result From Server is Short" ;
	        		NumberOfResultFields = 0;
	        	}
	        }
	        
	        double xxx ;
	          
			  int BoxWidth;

	          // Column widths from screen width: on 720 px the title column is 540 and the side
	          // columns are 72.
	          xxx = ScreenWidth;
	          xxx = xxx  * 0.75;
	    		BoxWidth =  (int)xxx ;
	    		 
	   	       	xxx = ScreenWidth;
	   	    		xxx = xxx  * 0.10;
	   	    		int BoxWidth2 =  (int)xxx ;

	      
	      if(errMessage.length() == 0)
	      {
	    	  // Old rows are removed first so a repeated load does not duplicate checkboxes.
	    	  SHPSRCHShippingStatusTableLayout.removeAllViews() ;		
	    	  SHPSRCHShippingStatusTableLayout.setStretchAllColumns(true);
	    	  
	    	   int i,j;  
		        // Steps through records of NumberOfResultFields elements, reading a tag at i and
		        // its payload at i+1. With "2.!!.ShippingStatusList.!!.P1.!!.CurrentWHList.!!.P2",
		        // i takes the values 1 and 3.
		        for(i=1;i<temp.length;i=i+NumberOfResultFields)
	    	  	{  
	    	  		String TempS1 = temp[i + 0];
	    	  		
	    	  		if(TempS1.equals("ShippingStatusList") && i + 1 < temp.length)
	    	  		{
	    	  			ShippingStatusCBPtr = 0;
	    	  			String temp2[] ;
	    	  			// The payload splits on "//"; element 0 is the field count per entry and
	    	  			// entries start at index 2. For each entry j, the key is at j, the color
	    	  			// at j+2, the "y"/"n" flag at j+3 and the title at j+4.
	    	  			temp2 = temp[i+1].split(SecondaryDelimiter_RegExp);
	    	      		int    fieldNo     = Integer.parseInt(temp2[0]);
	    	  			// The bounds stop at a zero field count, an entry missing its title field,
	    	  			// or 100 entries, which keeps the index inside the 101-slot arrays and the
	    	  			// ids below 15000.
	    	  			for(j=2;fieldNo > 0 && j+4<temp2.length && ShippingStatusCBPtr < arShippingShippingStatus.length - 1;j=j+fieldNo)
		    	      	{  
	    	  				ShippingStatusCBPtr++ ;
	    	  				arShippingShippingStatus[ShippingStatusCBPtr] = temp2[j];
	    	  				arShippingShippingStatusChecked[ShippingStatusCBPtr] = temp2[j+3];
	    	  				
	    	  				 TableRow tr = new TableRow(this);
	    	  				 
	    	  				// The color arrives as hex without "#"; an empty value gives white.
	    	  				// Color.parseColor throws on text it cannot read.
	    	  				String ColorSt = temp2[j+2];
	    		    		  if(ColorSt.length() == 0 )
	    		    		  {
	    		    			ColorSt =  "#ffffff" ;
	    		    		  }
	    		    		  else
	    		    		  {
	    		    			  ColorSt = "#" + ColorSt;
	    		    		  }
	    		    		  
	    	  				
	    		    		  TextView tvc = new TextView(this);
	                  	    	tvc.setWidth(BoxWidth2);	 
	                  	    	
	                  	    	tr.addView(tvc); 
	                  	    	
	                  	    	int TFS ;
	                  	    	
	                  	    	// Screens wider than 480 px get larger text: checkbox 20 and title
	                  	    	// 23, otherwise 15 and 18.
	                  	    	if(ScreenWidth > 480)
	                  	    		TFS = 20;
	                  	    	else
	                  	    		TFS = 15;
	    	  				
	    	  				 tvc = new TextView(this);
	                  	    	tvc.setWidth(BoxWidth);	 
	                  	    	
	                  	    	String TempTitle = temp2[j+4];
	                  	    	// The server marks line breaks as "<br>", which become real
	                  	    	// newlines in the title.
	                  	    	TempTitle= TempTitle.replace("<br>","\n");
	                  	    	tvc.setText(TempTitle);	  
	                  	    	
	  	    		    		  tvc.setBackgroundColor(Color.parseColor(ColorSt));  
	  	    		    		  tvc.setTextColor(Color.parseColor("#000000"));  
	  	    		    		  tvc.setGravity(Gravity.RIGHT);
	  	    		    		tvc.setTypeface(null, Typeface.NORMAL) ;
	  	            	    	tvc.setTextSize( TFS + 3);
	  	            	    	
	                  	    	
	                  	    	tr.addView(tvc); 
	                  	    	String TempChecked= temp2[j+3];
	                  	    	// The flag is matched case-insensitively, so "y" and "Y" both
	                  	    	// start the box checked.
	                  	    	if(TempChecked.toUpperCase().equals("y".toUpperCase()))
	                  	    	{
	                  	    		CheckBox Checkb = new CheckBox(this);
	                  	    		Checkb.setWidth(BoxWidth2);
	                  	    		Checkb.setChecked(true);
	                  	    		Checkb.setText("  ");
	  				            	Checkb.setTextSize( TFS);
	  				            	Checkb.setTypeface(null, Typeface.NORMAL);
	  				            	Checkb.setGravity( Gravity.CENTER);	 
	  				            	// The id ties the box to its array slot, which onClick updates
	  				            	// on each tap.
	  				            	Checkb.setId(12000 + ShippingStatusCBPtr );	
	                  	    		Checkb.setOnClickListener(this);
	                  	    		
	                  	    		Checkb.setTextColor(Color.parseColor(ColorSt));  
	 	    		    		 
	  	    		    		 Checkb.setBackgroundColor(Color.parseColor(ColorSt));  
	                  	    		tr.addView(Checkb);
	                  	    	}
	                  	    	else
	                  	    	{
	                  	    		CheckBox Checkb = new CheckBox(this);
	                  	    		Checkb.setWidth(BoxWidth2);
	                  	    		Checkb.setText("  ");
	  				            	Checkb.setTextSize( TFS);
	  				            	Checkb.setTypeface(null, Typeface.NORMAL);
	  				            	Checkb.setGravity( Gravity.CENTER);	
	  				            	Checkb.setId(12000 + ShippingStatusCBPtr );
	                  	    		Checkb.setOnClickListener(this);
	
	 	    		    		  Checkb.setTextColor(Color.parseColor(ColorSt));  
	 	    		    		 
	  	    		    		  Checkb.setBackgroundColor(Color.parseColor(ColorSt));  
	  	    		    		  
	                  	    		tr.addView(Checkb);  
	                  	    	}
		    	  				
		    	  		 
	    		             	   SHPSRCHShippingStatusTableLayout.addView(tr);
		    	        }
		    	      
	    	  			// The table starts hidden and is shown by SHPSRCHSHowHideShippingStat.
	    	  			SHPSRCHShippingStatusTableLayout.setVisibility(TableLayout.GONE);
	    	    		ShippingStatTableIsVisible = false;
	    	  		}
	    	  		else
	    	  			
		    	  	if(TempS1.equals("CurrentWHList") && i + 1 < temp.length)
		  	  		{
	    	  			CurrentWHSpinnerPTR = 0;
	    	  			SpinnerCurrentWH = (Spinner)findViewById(R.id.CurrentWH);
	  	  				List<String> CurrentWHList = new ArrayList<String>();
	  	  				int getPTR = 0;
	  	  			int defPtr = 0;
	    	  			String temp2[] ;
	    	  			temp2 = temp[i+1].split(SecondaryDelimiter_RegExp);
	    	      		int    fieldNo     = Integer.parseInt(temp2[0]);
	    	  			// Warehouse entries start at index 1: the code at j, the label at j+1 and
	    	  			// a default flag at j+2. Codes fill CurrentWH from 0 and labels go to the
	    	  			// spinner in the same order, so a spinner position indexes CurrentWH.
	    	  			for(j=1;fieldNo > 0 && j+2<temp2.length && CurrentWHSpinnerPTR < CurrentWH.length;j=j+fieldNo)
		    	      	{  
	    	  				CurrentWH[CurrentWHSpinnerPTR] = temp2[j];
	    	  				CurrentWHSpinnerPTR++;
	  	    	  			String TempT = temp2[j+2];
	  	    	  			String TempT2 = temp2[j+1];
	  	    	  			// If more than one entry is flagged "y", the last one becomes the
	  	    	  			// selection; with none, the first item is selected.
	  	    	  			if(TempT.toUpperCase().equals("y".toUpperCase()))
	  	    	  			{
	  	    	  				defPtr = getPTR;
	  	    	  			}
	  	    	  			
	  						CurrentWHList.add(TempT2);
	  						
	  						getPTR++;
	
	    	        }
		    	      
	  	    	// populate spinner from List
	  	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CurrentWHList);
	  	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  	    	SpinnerCurrentWH.setAdapter(adapter);
	  	    	SpinnerCurrentWH.setSelection(defPtr);
	    	  		}
	    	  		
			}
	      }

	      // The error report shows the error, the raw reply and the sent parameters.
	      if(errMessage.length()> 0)
  		  {
	    	  TLSugestions.removeAllViews();
            
    		         	   TableRow tr = new TableRow(this);
  	                      TextView tv = new TextView(this);
                    	      tv.setText(getResources().getString(R.string.strError));
                    	      tv.setTextColor(Color.parseColor("#ffffff"));  
      	    		      tv.setBackgroundColor(Color.parseColor("#ff0000"));  
      	    		      tv.setTextSize(20);
  		              tr.addView(tv);
  		              TLSugestions.addView(tr);
  						
  						tr= new TableRow(this);
  						EditText edt = new EditText(this);
  	                    edt.setText(errMessage);
  	                     edt.setTextColor(Color.parseColor("#ff0000"));  
  		    		      edt.setBackgroundColor(Color.parseColor("#ffffff")); 
  	                     edt.requestFocus();          		                         
  		                 tr.addView(edt);
  		                 TLSugestions.addView(tr);
  		                 
   					     tr = new TableRow(this);
					      
   						 tv = new TextView(this);
  	                      tv.setText(getResources().getString(R.string.strRcvdData));
  	               
  	                     tv.setTextColor(Color.parseColor("#ffffff"));  
    	    		      tv.setBackgroundColor(Color.parseColor("#ff0000"));  
    	    		      tv.setTextSize(20);
   					      tr.addView(tv);
   					   TLSugestions.addView(tr);
  						
  						tr= new TableRow(this);
  						edt = new EditText(this);
  	                    edt.setText(response);
  	                     edt.setTextColor(Color.parseColor("#ff0000"));  
  		    		      edt.setBackgroundColor(Color.parseColor("#ffffff"));          		                         
  		                 tr.addView(edt);
  		               TLSugestions.addView(tr);
  		                 
   					     tr = new TableRow(this);
					      
   						 tv = new TextView(this);
  	                      tv.setText(getResources().getString(R.string.strSndData));
  	              
      	                tv.setTextColor(Color.parseColor("#ffffff"));  
        	    		      tv.setBackgroundColor(Color.parseColor("#ff0000"));  
        	    		      tv.setTextSize(20);
   					      tr.addView(tv);
   					   TLSugestions.addView(tr);
  						
  						tr= new TableRow(this);
  						edt = new EditText(this);
  	                    // The regex replaces the password value up to the next "&", so
  	                    // "UserPassword=abc&CMD=x" becomes "UserPassword=****&CMD=x".
  	                    edt.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
  	                     edt.setTextColor(Color.parseColor("#ff0000"));  
  		    		      edt.setBackgroundColor(Color.parseColor("#ffffff"));          		                         
  		                 tr.addView(edt);
  		               TLSugestions.addView(tr);
  		               
       
    		 }	
    	
    }
    
    
    /**
     * Sends the typed text and lookup mode with the FillAKAdapter command and lists each returned
     * record as a tappable row in the suggestions table, or shows the same error report as the
     * list load.
     */
    public void DoFillAKFromServer(String AKInput)
    {
    	 Intent intent = getIntent();
	      // Read again on each lookup from the intent that started this activity.
	      strParamFromOpener = intent.getStringExtra(ShippingSearch.EXTRA_MESSAGE);
    	
    	    SharedPreferences Param ;
	    	String CMD ="FillAKAdapter";
	             Param = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
			     String ServerURL		    = Param.getString("ServerURL","");
	            String UserName			    = Param.getString("UserName","");
	            String UserPassword		    = Param.getString("UserPassword","");
				
	            float Cto =  Float.parseFloat( Param.getString("ConnectTimeout","10"));
	    		int ConnTmO = (int) (Cto * 1000);
	    		
	    		float Rto =  Float.parseFloat( Param.getString("ConnectTimeout","30"));
	    		int ReadTmO = (int) (Rto * 1000);

			String urlParameters = "";
			    URL url ;
			    HttpURLConnection urlConnection = null;
			    String UnEncodedParamsMessage = "";
			    String response = "";
				String errMessage = "";
				
				long t1;
		        long t2;
       
		       
		       t1 = System.currentTimeMillis();
			 try {
			        String PageURL    = ServerURL + "/IPhoneWebService.asp";
			           url               = new URL(PageURL);
			           urlConnection     = (HttpURLConnection) url.openConnection();
			           
			           // Same request layout as the list load, but with AKInput and AKANMiddel in
			           // place of the screen size.
			           UnEncodedParamsMessage = 
						    	"UserName="			        	    	+ URLEncoder.encode(UserName, "UTF-8") +
						    	"&UserPassword="	        	    	+ URLEncoder.encode(UserPassword, "UTF-8") +
						    	"&AKInput="	        	    	+ URLEncoder.encode(AKInput, "UTF-8") +
						    	"&AKANMiddel="	        	    	+ URLEncoder.encode(AKANMiddel, "UTF-8") +
						    	"&CMD="	        	    	+ URLEncoder.encode(CMD, "UTF-8")+
						    	
						    			"&UniqDeviceID="	        	    	+ URLEncoder.encode(Param.getString("UniqDeviceID",""), "UTF-8") ;
						UnEncodedParamsMessage = UnEncodedParamsMessage + "&LastCmdSend="	        	    	+ URLEncoder.encode(Param.getString("LastCmdSend",""), "UTF-8");
						UnEncodedParamsMessage = UnEncodedParamsMessage + "&LastCmdConnExecTime="	        	    	+ URLEncoder.encode(Param.getString("LastCmdConnExecTime",""), "UTF-8");
			           urlParameters = UnEncodedParamsMessage;
			           
			           urlConnection.setConnectTimeout(ConnTmO);
			    	   urlConnection.setReadTimeout(ReadTmO);
			           urlConnection.setDoOutput(true);
			           urlConnection.setRequestMethod("POST");
			           urlConnection.setInstanceFollowRedirects(true);
			           urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
			           urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			       
			          PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			          out.print(urlParameters);
			          out.flush();
			          out.close();
			           /* Get a response from the web service */
			           Scanner in = new Scanner(urlConnection.getInputStream());
			           
			           while(in.hasNextLine()) 
			           {
			           	response += in.nextLine();
			           }
			           
			           
			       } 
			       catch (MalformedURLException e) 
			       {
			       	errMessage = "Err1:" + e.toString();
			       	response = "" ;
			       } 
			       catch (IOException e) 
			       {
			       	errMessage = "Err2:" + e.toString();
			       		response = "" ;
			       }
			       
			       t2 = System.currentTimeMillis();
		            
		            float xx;
		            xx = (t2-t1);
		            
			       SharedPreferences.Editor prefsEditor = Param.edit();
			  	                      prefsEditor.putString("LastCmdConnExecTime",Float.toString(xx));
			  	                      prefsEditor.putString("LastCmdSend",CMD);
			  	                      prefsEditor.commit();
			  	
			  	
			  	String temp[] ;
		        String TempStr = "";
		        
		        temp = TempStr.split(".");
		        
		        int NumberOfResultFields = 0;
		        
		        if(errMessage.length() == 0)
		        {
		        	temp = response.split(IPhoneDelimiter_RegExp);
		        	int TempArrayLength = temp.length;
		        	
		        	if(TempArrayLength > 1)
		        	{
		        		NumberOfResultFields = Integer.parseInt(temp[0]);
		        		if(NumberOfResultFields < 1)
		        		{
		        			errMessage = temp[1] + "" ;
		        		}
		        	}
		        	else
		        	{
		        		errMessage = "Result From Server is Short" ;
		        		NumberOfResultFields = 0;
		        	}
		        }
		    
	      if(errMessage.length() == 0)
	      {
	    	  // Previous suggestions are replaced, not appended.
	    	  TLSugestions.removeAllViews();
	      		
	      		int i;  
	            int ScrNo = 0;
	      		// Shows the first field of each record. ScrNo numbers the rows from 1, so their
	      		// ids start at 15001.
	      		for(i=1;i<temp.length;i=i+NumberOfResultFields)
	      		{
	                  ScrNo = ScrNo + 1;
	      		         	   // A 3-point black row separates suggestions.
	      		         	   TableRow tr = new TableRow(this);
    	                      TextView tv = new TextView(this);
                      	      tv.setText(" ");
                      	    tv.setTextSize(3);
                      	    tv.setBackgroundColor(Color.parseColor("#000000"));  
    		              tr.addView(tv);
  	  		             TLSugestions.addView(tr);
  	  						
  	  		         String TempColor = "#ffff00" ;
  	  		         	
  	  		         	// When the reply holds exactly one record's worth of fields, a row longer
  	  		         	// than 5 characters that starts with "====" is shown pink instead of
  	  		         	// yellow.
  	  		         	if(temp.length == NumberOfResultFields + 1)
  	  		         	{
  	  		         		if(temp[i].length() > 5)
  	  		         		{
  	  		         			String TempS1 = temp[i].substring(0, 4);

  	  		         			if(TempS1.equals("===="))
  	  		         			{
  	  		         				TempColor = "#ffaaaa";
  	  		         			}
  	  		         		}
  	  		         	}
  	  		         	
  	  					tr= new TableRow(this);
  	                     tv = new TextView(this);
  	                     tv.setText(temp[i]);
  	                     tv.setClickable(true);
  	                     // Ids above 15000 route taps to the suggestion branch of onClick.
  	                     tv.setId(ScrNo + 15000);

  		    		      tv.setBackgroundColor(Color.parseColor(TempColor));  
  	                     tv.setTextSize(20);
  	                    
  	                     tv.setGravity(Gravity.RIGHT);    
  	                     
  	                
  	                     tv.setOnClickListener(this);
  	                     
    		                 tr.addView(tv);
    		                 TLSugestions.addView(tr);
      		}
	      }


	      // Same error report as in the list load, shown in the suggestions table.
	      if(errMessage.length()> 0)
    		  {
		    	  TLSugestions.removeAllViews();
	            
	    		         	   TableRow tr = new TableRow(this);
  	  	                      TextView tv = new TextView(this);
	                    	      tv.setText(getResources().getString(R.string.strError));
	                    	      tv.setTextColor(Color.parseColor("#ffffff"));  
	      	    		      tv.setBackgroundColor(Color.parseColor("#ff0000"));  
	      	    		      tv.setTextSize(20);
	  		              tr.addView(tv);
	  		              TLSugestions.addView(tr);
	  						
	  						tr= new TableRow(this);
	  						EditText edt = new EditText(this);
	  	                    edt.setText(errMessage);
	  	                     edt.setTextColor(Color.parseColor("#ff0000"));  
	  		    		      edt.setBackgroundColor(Color.parseColor("#ffffff")); 
	  	                     edt.requestFocus();          		                         
	  		                 tr.addView(edt);
	  		                 TLSugestions.addView(tr);
	  		                 
	   					     tr = new TableRow(this);
						      
	   						 tv = new TextView(this);
	  	                      tv.setText(getResources().getString(R.string.strRcvdData));
	  	               
	  	                     tv.setTextColor(Color.parseColor("#ffffff"));  
	    	    		      tv.setBackgroundColor(Color.parseColor("#ff0000"));  
	    	    		      tv.setTextSize(20);
	   					      tr.addView(tv);
	   					   TLSugestions.addView(tr);
	  						
	  						tr= new TableRow(this);
	  						edt = new EditText(this);
	  	                    edt.setText(response);
	  	                     edt.setTextColor(Color.parseColor("#ff0000"));  
	  		    		      edt.setBackgroundColor(Color.parseColor("#ffffff"));          		                         
	  		                 tr.addView(edt);
	  		               TLSugestions.addView(tr);
	  		                 
	   					     tr = new TableRow(this);
						      
	   						 tv = new TextView(this);
	  	                      tv.setText(getResources().getString(R.string.strSndData));
	  	              
	      	                tv.setTextColor(Color.parseColor("#ffffff"));  
	        	    		      tv.setBackgroundColor(Color.parseColor("#ff0000"));  
	        	    		      tv.setTextSize(20);
	   					      tr.addView(tv);
	   					   TLSugestions.addView(tr);
	  						
	  						tr= new TableRow(this);
	  						edt = new EditText(this);
	  	                    edt.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
	  	                     edt.setTextColor(Color.parseColor("#ff0000"));  
	  		    		      edt.setBackgroundColor(Color.parseColor("#ffffff"));          		                         
	  		                 tr.addView(edt);
	  		               TLSugestions.addView(tr);
	  		               
		       
		    		 }	
	
    }
    
    
    /**
     * Toggles the status table between hidden and shown; bound as a view click handler, so it
     * keeps the View parameter.
     */
    public void SHPSRCHSHowHideShippingStat(View view)
           throws UnsupportedEncodingException
    {
	   if(ShippingStatTableIsVisible)
       {
    	   SHPSRCHShippingStatusTableLayout.setVisibility(TableLayout.GONE);               
       }
       else
       {
    	   SHPSRCHShippingStatusTableLayout.setVisibility(TableLayout.VISIBLE);               
       }
       
       ShippingStatTableIsVisible = !ShippingStatTableIsVisible;
       
    }
    
    
    /**
     * Builds the search query and opens ShippingList with it; nothing is sent to the server here.
     */
    public void SHPSRCHSearch(View view)
            throws UnsupportedEncodingException
     {

		 String urlParameters = ""; 
		
		 Toast tempToast;
 	     tempToast = Toast.makeText(this, 
 				getResources().getString(R.string.strPlsWait), 
 				Toast.LENGTH_SHORT); 
 	     tempToast.show(); 
 	     
 	     // Each parameter is prefixed with "&", so the query string starts with "&".
 	     urlParameters += "&IgnoreUserPresetFilters="  + URLEncoder.encode("y", "UTF-8");
 	     
 	     // Empty until a key is typed in key mode or picked from a suggestion.
 	     urlParameters += "&AccountKey="  + URLEncoder.encode(LastSelectedAccountKey, "UTF-8");
 	     
 	     
  	  		EditText	TxtField = (EditText)findViewById(R.id.SHPSRCHFromDate);
 	    	  urlParameters += "&FromDate="  + URLEncoder.encode(TxtField.getText().toString(), "UTF-8");
 	    	  
 	    		  
  	  		TxtField = (EditText)findViewById(R.id.SHPSRCHToDate);
 	    	  urlParameters += "&ToDate="  + URLEncoder.encode(TxtField.getText().toString(), "UTF-8");
 	    	  
  	  		TxtField = (EditText)findViewById(R.id.SHPSRCHShippingNo);
 	    	  urlParameters += "&ShippingNo="  + URLEncoder.encode(TxtField.getText().toString(), "UTF-8");

  	  		TxtField = (EditText)findViewById(R.id.SHPSRCHShippingTag);
 	    	  urlParameters += "&ShippingTag="  + URLEncoder.encode(TxtField.getText().toString(), "UTF-8");

	     	       String TempoutPutList = "";

	    	       // Joins the keys of checked statuses with commas: keys A, B, C with only B
	    	       // unchecked give "A,C".
	    	       for(int i = 1;i<=ShippingStatusCBPtr ;i++)
	  	   	       {
	    	    	   
	   	    	   if(arShippingShippingStatusChecked[i].toUpperCase().equals("y".toUpperCase()))
	    	 		  {
	   	    		  if(TempoutPutList.length() > 0 )
	   	    		    	TempoutPutList = TempoutPutList + ","; 

	   	    	   		TempoutPutList   = TempoutPutList + arShippingShippingStatus[i]; 
	   	    	   	}
	    	       }
	    	       
	    	       // With no status checked, the placeholder "-999" is sent, not an empty list.
	    	       if(TempoutPutList.length() == 0 )
	  	  	       {
	    	    	   TempoutPutList = "-999";
	  	  	       }
	      	  
		      	  urlParameters += "&ShippingStatusList="  + URLEncoder.encode(TempoutPutList, "UTF-8");
		      	
		      	// The spinner position indexes CurrentWH because both were filled in the same
		      	// order. With no warehouse list loaded none is selected, and none is sent.
		      	int Sel = SpinnerCurrentWH == null ? -1 : SpinnerCurrentWH.getSelectedItemPosition();
		      	
		      	  urlParameters += "&CurrentWH="  + URLEncoder.encode(Sel < 0 ? "" : CurrentWH[Sel], "UTF-8");
 	    	 
 	    	  Intent intent = new Intent(this, ShippingList.class);
 	    	     
 	    	        
 	    	       // The receiver reads the whole query from this single extra.
 	    	       intent.putExtra(EXTRA_MESSAGE, urlParameters);
 	    	          
 	    	       startActivity(intent);
		}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_shipping_search, menu);
        return true;
    }
    
    /**
     * The home/up item returns to the parent activity; other items go to the default handling.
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
