/*
 * Loads a checklist form described by a server, shows it as views, and posts the user's answers
 * back. onCreate takes document and record IDs from the launching intent's ".!!."-delimited
 * message. DoShowCheckListForm then sends a form-encoded "LoadCheckListForm" request and builds
 * header text, the notes box and table rows from the reply. Each edit box or check box it creates
 * is recorded in parallel arrays at index AddNewObjectsPtr with view id 9600 plus that index.
 * DoUpdateCheckListForm walks those arrays to send "UpdateCheckListForm". Camera and gallery icons
 * get ids 9000+n and 8000+n, which onClick maps back to per-icon record arrays before starting a
 * capture activity.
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class CheckListForm extends Activity implements View.OnClickListener {
	/**
	 * Key of the intent extra that carries the delimited message, both the one read in onCreate
	 * and the ones sent to the capture activities.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	int ScreenWidth,ScreenHeight;
	String BgateDocType,BgateGroupNum,BgateDocNumber,BgateDocRecordID,CheckListFormRecordID,CheckListResultRecordID,BgateAccountKey;
	/**
	 * Counts camera and gallery icons created so far; it is incremented before use, so slot 0 of
	 * the three icon arrays stays empty and icon n reads slot n.
	 */
	int CheckListFormRecordIDPtr;
    /**
     * Highest used index in arObjType, arObjName and arObjRecordID; reset to 0 at each form load,
     * so slots 1..AddNewObjectsPtr are valid and slot 0 is never filled.
     */
    int AddNewObjectsPtr;
    String CheckListFormNo;
    /**
     * The three icon arrays are filled in step at the same index; creation stops once the counter
     * plus one reaches 1000, so at most 999 icons are recorded.
     */
    int[] arCheckListFormRecordID = new int[1000];
    int[] arCheckListResultLinesRecordID = new int[1000];
    int[] arCheckListResultNo = new int[1000];
	/**
	 * Sent back to the caller after a finishing update; replaced by a HIDDEN record named
	 * CheckListFormFileNamePrefix in the load reply.
	 */
	String CheckListFormFileNamePrefix = "zzzz";
    /**
     * Set true only when the "ShowSql" preference equals "y"; then a successful update neither
     * finishes nor shows the success toast.
     */
    boolean ShowSql = false;
    /**
     * Regex for the literal text ".!!.", each character bracketed so the dots and bangs match
     * themselves; it splits the same text that ActvtyToActvtyDelimiter writes.
     */
    String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	/**
	 * Regex for the literal "//" that separates the fields of the cells inside one TABLEROW
	 * record.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]";
    String ActvtyToActvtyDelimiter = ".!!.";
	/**
	 * The three input arrays are parallel: type as the server sent it, the row's name, and the
	 * parameter key sent on update.
	 */
	String[] arObjName = new String[1000];
	String[] arObjType = new String[1000];
	String[] arObjRecordID = new String[1000];
    private ProgressDialog dialog;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list_form);
		
		// permitAll lifts StrictMode's check on network access from the main thread; the HTTP
		// calls below run inside runnables posted to the main-thread handler.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)  { 
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			 	StrictMode.setThreadPolicy(policy);
			 }
		 Display display = getWindowManager().getDefaultDisplay();
		 // Display.getSize exists from API 13; older devices use getWidth and getHeight. The size
		 // is sent to the server with the load request.
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)  {
			  Point size = new Point();
			  display.getSize(size);
			    ScreenWidth = size.x;
			    ScreenHeight= size.y;
          } else
          {
			   ScreenWidth = display.getWidth();
			   ScreenHeight= display.getHeight();
           }

		Intent intent = getIntent();
	    String MessageText = intent.getStringExtra(EXTRA_MESSAGE);
	    // The message must contain at least seven ".!!."-separated fields, or the indexing below
	    // throws. For example "D.!!.1.!!.42.!!.7.!!.15.!!.0.!!.K" gives doc type "D", group "1",
	    // doc number "42", doc record "7", form record "15", result record "0" and account key
	    // "K".
	    String[] arMessageText = MessageText.split(IPhoneDelimiter_RegExp);
		BgateDocType= arMessageText[0];
		BgateGroupNum= arMessageText[1];
		BgateDocNumber= arMessageText[2];
		BgateDocRecordID= arMessageText[3];
		CheckListFormRecordID=arMessageText[4];
		CheckListResultRecordID=arMessageText[5];
		BgateAccountKey=arMessageText[6];
		
		Toast.makeText(this, getResources().getString(R.string.strPlsWait),
				   	Toast.LENGTH_LONG).show();

		
		// The dialog is shown before the thread starts, so it is visible while the posted load
		// runs, and it is dismissed right after the load whether it succeeded or failed.
		dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.strGettingData));
        dialog.show();
        // The thread only posts to the handler, so DoShowCheckListForm and the view building
        // inside it run on the UI thread.
        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
        		DoShowCheckListForm();
                      dialog.dismiss();
                    }
                });
            }
          }.start();
	}
	void DoShowCheckListForm(){
		// Reads the server URL, credentials, timeouts and device ID stored in shared preferences;
		// missing keys fall back to empty strings or the given defaults.
		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
        
		String MyURL = settings.getString("ServerURL", "");
	    String UserName = settings.getString("UserName", "");
	    String UserPassword= settings.getString("UserPassword", "");
	    // Timeouts are stored as seconds in a string and converted to milliseconds, e.g. "2.5"
	    // becomes 2500; a non-numeric value throws NumberFormatException here, outside the try
	    // block.
	    float ConnectTimeoutSec_ = Float.parseFloat(settings.getString("ConnectTimeout", "10"));
	    int ConnectTimeoutMiliSec_ = (int)(ConnectTimeoutSec_*1000);
	    float ReadTimeoutSec_ = Float.parseFloat(settings.getString("ConnectTimeout", "30"));
	    int ReadTimeoutMiliSec_ = (int)(ReadTimeoutSec_*1000);
	    // Start time for the elapsed time saved below, which covers connecting, sending and
	    // reading.
	    long ExecTimeStart=System.currentTimeMillis();
		String ErrorMsg="";
        String MyParams="";
		String wsResult = "";
		try {
			// The service path is appended to the stored server URL; an empty or malformed URL
			// surfaces as the Err1 message.
			String CompleteURL = MyURL + "/IPhoneWebService.asp";
			URL url = new URL(CompleteURL);						
			HttpURLConnection myConnection =
								(HttpURLConnection) url.openConnection();
				// Every value is URL-encoded as UTF-8 and joined as name=value pairs for an
				// application/x-www-form-urlencoded body.
				MyParams="UserName="+URLEncoder.encode(UserName,"UTF-8") +"&UserPassword="+
						   URLEncoder.encode(UserPassword,"UTF-8")+"&CMD="+URLEncoder.encode("LoadCheckListForm","UTF-8")+
						   "&UniqDeviceID="+URLEncoder.encode(settings.getString("UniqDeviceID",""),"UTF-8")+
						   "&CheckListFormRecordID="+URLEncoder.encode(CheckListFormRecordID,"UTF-8")+
						   "&CheckListResultRecordID="+URLEncoder.encode(CheckListResultRecordID,"UTF-8")+
						   "&LinkToBgateGroupNum="+URLEncoder.encode(BgateGroupNum,"UTF-8")+
						   "&LinkToBgateDocNumber="+URLEncoder.encode(BgateDocNumber,"UTF-8")+
						   "&LinkToBgateDocRecordID="+URLEncoder.encode(BgateDocRecordID,"UTF-8")+
						   "&LinkToBgateDocType="+URLEncoder.encode(BgateDocType,"UTF-8")+
						   "&ScreenWidth="+URLEncoder.encode(String.valueOf(ScreenWidth),"UTF-8")+
						   "&ScreenHeight="+URLEncoder.encode(String.valueOf(ScreenHeight),"UTF-8");



			// Sends the previous command's name and duration, which the end of the previous
			// request wrote to preferences.
			MyParams+="&LastCmdSend="+URLEncoder.encode(settings.getString("LastCmdSend",""),"UTF-8");
			MyParams+="&LastCmdConnExecTime="+URLEncoder.encode(settings.getString("LastCmdConnExecTime",""),"UTF-8");


			myConnection.setConnectTimeout(ConnectTimeoutMiliSec_);
			myConnection.setReadTimeout(ReadTimeoutMiliSec_);
	        myConnection.setDoOutput(true);
			myConnection.setRequestMethod("POST");
	        // Since every value was URL-encoded, the body is plain ASCII, so getBytes().length
	        // equals the number of characters the PrintWriter writes.
	        myConnection.setFixedLengthStreamingMode(MyParams.getBytes().length);
	        myConnection.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded");
	       PrintWriter PrntWriter = new PrintWriter(myConnection.getOutputStream());
	       PrntWriter.print(MyParams);
	       PrntWriter.flush();
	       PrntWriter.close();
	       // Scanner drops line terminators and the lines are joined with nothing between them, so
	       // the reply's fields must be separated by ".!!." rather than by newlines.
	       Scanner inStream = new Scanner(myConnection.getInputStream());
	        while(inStream.hasNextLine())
	        	wsResult+=(inStream.nextLine());

		} catch (MalformedURLException e) {
			ErrorMsg="Err1:"+e.toString(); 
		}catch (IOException e) {
			ErrorMsg="Err2:"+e.toString(); 
		}
        // Saved even after a failure; the elapsed milliseconds are stored as a float string, e.g.
        // 1234 becomes "1234.0".
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("LastCmdConnExecTime",Float.toString(System.currentTimeMillis()-ExecTimeStart));
        ed.putString("LastCmdSend","LoadCheckListForm");
        ed.commit();
			LinearLayout layoutLns = (LinearLayout) findViewById(R.id.CLFlinearLayout);
			TableLayout layoutTbl = (TableLayout) findViewById(R.id.CLFLinesTableLayout);
			// Clears rows from any earlier build before adding new ones.
			layoutTbl.removeAllViews();

			layoutTbl.setStretchAllColumns(true);
			String arOriginalLines[] = {};
			String arReceivedLines[] = {};
			String arSegment[] = {};
            Integer NoOfFields=0; 
   	    	if(ErrorMsg.length()==0) {
   	    		// Reply layout: field 0 is the number of fields per record and records start at
   	    		// index 1; a count below 1 means field 1 holds the server's error text. A reply
   	    		// with fewer than two fields counts as short, and a non-numeric count throws
   	    		// NumberFormatException.
   	    		arOriginalLines = wsResult.split(IPhoneDelimiter_RegExp);
    	    	if(arOriginalLines.length>1) {
		    		NoOfFields = Integer.parseInt(arOriginalLines[0]);
		    		if (NoOfFields<1) {ErrorMsg = arOriginalLines[1];
   	    		}
    	    	}else{
    	    		ErrorMsg = "Result From Server is Short";
    	    	}
    	   	}
   	    	if(ErrorMsg.length()==0)
   	    		{
   	    		AddNewObjectsPtr=0;
	       		// Steps by the record size; e.g. a count of 13 with 27 fields visits records at 1
	       		// and 14. Each FieldsLeft check below stops a record from reading past the array
	       		// end.
	       		for(int iCtr = 1;iCtr<arOriginalLines.length;iCtr+=NoOfFields) {
	       		int FieldsLeft = arOriginalLines.length - iCtr;
	       		// TXT record: fields +3 and +4 are joined as the text, +5 alignment, +6 weight, +7
	       		// size, +8 text color, +9 background, +11 placement. Colors are hex without '#'.
	       		if(FieldsLeft > 11 && arOriginalLines[iCtr+0].toUpperCase().equals("TXT")){
					TextView Result1TextView = new TextView(this);
					// "<BR>" in server text becomes a line break; the update path converts line
					// breaks back to "<BR>".
					Result1TextView.setText((arOriginalLines[iCtr+3]+" "+arOriginalLines[iCtr+4]).replace("<BR>","\n"));
					// An empty color field keeps the default; a value that is not a valid color
					// makes Color.parseColor throw IllegalArgumentException, which is not caught.
					if(arOriginalLines[iCtr+9].length()>0) {Result1TextView.setBackgroundColor(Color.parseColor("#"+arOriginalLines[iCtr+9]));
					}
					if(arOriginalLines[iCtr+8].length()>0) {Result1TextView.setTextColor(Color.parseColor("#"+arOriginalLines[iCtr+8]));
					}
					if(arOriginalLines[iCtr+6].toUpperCase().equals("BOLD")) {Result1TextView.setTypeface(null, Typeface.BOLD);}
					if(arOriginalLines[iCtr+5].toUpperCase().equals("LEFT")) {Result1TextView.setGravity(Gravity.LEFT);} else{
							if(arOriginalLines[iCtr+5].toUpperCase().equals("RIGHT")) {Result1TextView.setGravity(Gravity.RIGHT);}else{
									Result1TextView.setGravity(Gravity.CENTER);}}
					// A non-numeric size leaves the view's default text size.
					try {
						Result1TextView.setTextSize(Integer.parseInt(arOriginalLines[iCtr+7]));}catch(java.lang.NumberFormatException e){}
					// Only placement "CLFHD" attaches the text view to the header layout; for any
					// other placement the view is built but not shown.
					if(arOriginalLines[iCtr+11].toUpperCase().equals("CLFHD")) {
						layoutLns.addView(Result1TextView);
					}else if(arOriginalLines[iCtr+11].toUpperCase().equals("CFLID")) {
					}
	       		}else if(FieldsLeft > 4 && arOriginalLines[iCtr+0].toUpperCase().equals("HIDDEN")) {
			        		if(arOriginalLines[iCtr+2].toUpperCase().equals("CheckListFormNo".toUpperCase())) {
			        			// This form number is parsed for every camera or gallery icon, so
			        			// it must arrive in an earlier record than the first icon.
			        			CheckListFormNo =  arOriginalLines[iCtr+4];
			        		}else if(arOriginalLines[iCtr+2].toUpperCase().equals("CheckListFormFileNamePrefix".toUpperCase())) {
			        			CheckListFormFileNamePrefix =  arOriginalLines[iCtr+4];
			        		}else if(arOriginalLines[iCtr+2].toUpperCase().equals("CheckListResultRecordID".toUpperCase())) {
			        			// Replaces the result record ID taken from the intent; the update
			        			// request then sends this value.
			        			CheckListResultRecordID =  arOriginalLines[iCtr+4];
			        		}
	       		}else if(FieldsLeft > 9 && arOriginalLines[iCtr+0].toUpperCase().equals("EDIT")) {
	       		    EditText NotesEditView = (EditText)findViewById(R.id.CLFNotes);
	       		    NotesEditView.setText((arOriginalLines[iCtr+4]).replace("<BR>","\n"));
	       		    NotesEditView.setHint(arOriginalLines[iCtr+3]);
					if(arOriginalLines[iCtr+9].length()>0) {NotesEditView.setBackgroundColor(Color.parseColor("#"+arOriginalLines[iCtr+9]));
					}
					if(arOriginalLines[iCtr+8].length()>0) {NotesEditView.setTextColor(Color.parseColor("#"+arOriginalLines[iCtr+8]));
					}
					if(arOriginalLines[iCtr+6].toUpperCase().equals("BOLD")) {NotesEditView.setTypeface(null, Typeface.BOLD);}
					if(arOriginalLines[iCtr+5].toUpperCase().equals("LEFT")) {NotesEditView.setGravity(Gravity.RIGHT);} else{
							if(arOriginalLines[iCtr+5].toUpperCase().equals("RIGHT")) {NotesEditView.setGravity(Gravity.LEFT);}else{
									NotesEditView.setGravity(Gravity.CENTER);}}
					try {
						NotesEditView.setTextSize(Integer.parseInt(arOriginalLines[iCtr+7]));}catch(java.lang.NumberFormatException e){}
				    // Example: "maxlines=6" uppercased is "MAXLINES=6", and substring(9) yields
				    // "6", so at most 6 lines; a non-numeric count falls back to 4.
				    String DesWidth = arOriginalLines[iCtr+1].toUpperCase();
					if(DesWidth.length()>0){
						if(DesWidth.startsWith("MAXLINES=")) {
							int MaxLines_;
							try {
								MaxLines_ = Integer.parseInt(DesWidth.substring(9));
							}
							catch(java.lang.NumberFormatException e){MaxLines_=4; }
							NotesEditView.setMaxLines(MaxLines_ );
						}
					
					}
	       		}else if(FieldsLeft > 12 && arOriginalLines[iCtr+0].toUpperCase().equals("TABLEROW")) {
					int FieldsPerCell=6;
					if(arOriginalLines[iCtr+1].length()>0) {
						try {
							FieldsPerCell = Integer.parseInt(arOriginalLines[iCtr+1]);}
						catch(java.lang.NumberFormatException e){
							 FieldsPerCell = 6;}
					}
	       			TableRow tbrow = new TableRow(this);
	       				arSegment = (arOriginalLines[iCtr+4].split(SecondaryDelimiter_RegExp));
	    	    		 // Walks the cells FieldsPerCell segments at a time while at least the
	    	    		 // value and type fields remain; a count of 0 or less creates no cells.
	    	    		 // Cell fields: 0 value, 1 type, 2 text color, 3 background, 4 size, 5 key
	    	    		 // suffix, and for icons 6 result line ID and 7 result number.
	    	    		 for(int iCtr2 = 0;FieldsPerCell>0 && iCtr2+1<arSegment.length;iCtr2+=FieldsPerCell) {
	    	    		  arReceivedLines= arSegment;
	    	    		  String cell = arReceivedLines[iCtr2+0].replace("<BR>","\n");
	    	    		  int CellFieldsLeft = arReceivedLines.length - iCtr2;
	    	    		if(CellFieldsLeft > 3 && arReceivedLines[iCtr2+1].toUpperCase().equals("TXT")){
	    		    		TextView tv = new TextView(this);
	    		    		tv.setText(cell);
	    		            // For text cells a color is applied only when its field has more than
	    		            // one character.
	    		            if (arReceivedLines[iCtr2+2].length() > 1) tv.setTextColor(Color.parseColor("#"+arReceivedLines[iCtr2+2]));
	    		            if (arReceivedLines[iCtr2+3].length() > 1) tv.setBackgroundColor(Color.parseColor("#"+arReceivedLines[iCtr2+3]));
	    		  		    // Weight, alignment and size for text cells come from the TABLEROW
	    		  		    // record, not from the cell.
	    		  		    if(arOriginalLines[iCtr+6].toUpperCase().equals("BOLD")) {tv.setTypeface(null, Typeface.BOLD);}
	    				    if(arOriginalLines[iCtr+5].toUpperCase().equals("LEFT")) {tv.setGravity(Gravity.LEFT);} else{
	    						if(arOriginalLines[iCtr+5].toUpperCase().equals("RIGHT")) {tv.setGravity(Gravity.RIGHT);}else{
	    								tv.setGravity(Gravity.CENTER);}}
	    					try {
	    						tv.setTextSize(Integer.parseInt(arOriginalLines[iCtr+7]));}catch(java.lang.NumberFormatException e){}
	    		    		tbrow.addView(tv);
    	                   }else if(CellFieldsLeft > (FieldsPerCell>6 ? 6 : 5) && AddNewObjectsPtr+1 < arObjType.length && arReceivedLines[iCtr2+1].toUpperCase().equals("EDIT")){
    						    EditText etEdit = new EditText(this);
    						    AddNewObjectsPtr=AddNewObjectsPtr+1;
	    		       			arObjType[AddNewObjectsPtr]= arReceivedLines[iCtr2+1];
    	    		       			arObjName[AddNewObjectsPtr] = arOriginalLines[iCtr+2];
    	    		       			// Key sent on update: the row's +12 field, "LINEEDIT" and the
    	    		       			// cell's +5 suffix, e.g. "R5", "LINEEDIT" and "3" give
    	    		       			// "R5LINEEDIT3".
    	    		       			arObjRecordID [AddNewObjectsPtr]= arOriginalLines[iCtr+12]+"LINEEDIT"+arReceivedLines[iCtr2+5];
    	    		       			// The 9600 offset lets DoUpdateCheckListForm find this view
    	    		       			// again by index; the first edit box or check box gets id
    	    		       			// 9601.
    	    		       			etEdit.setId(AddNewObjectsPtr+9600);
    	    		       			etEdit.setText(cell);
		   	    					if(arReceivedLines[iCtr2+2].length()>0) {etEdit.setTextColor(Color.parseColor("#"+arReceivedLines[iCtr2+2]));
		   	    					}
		   	    					if(arReceivedLines[iCtr2+3].length()>0) {etEdit.setBackgroundColor(Color.parseColor("#"+arReceivedLines[iCtr2+3]));
		   	    					}
		   	    					if(arOriginalLines[iCtr+6].toUpperCase().equals("BOLD")) {etEdit.setTypeface(null, Typeface.BOLD);}
		   	    					try {
		   	    						etEdit.setTextSize(Integer.parseInt(arReceivedLines[iCtr2+4]));}catch(java.lang.NumberFormatException e){}
		   	    					if(FieldsPerCell>6) {
		   	    						etEdit.setSingleLine(false);
		   	    						// The max width must be numeric; it is parsed outside any
		   	    						// try block.
		   	    						etEdit.setMaxWidth(Integer.parseInt(arReceivedLines[iCtr2+6]));
		   	    					}
		   	 					    	etEdit.setHint(getResources().getString(R.string.strEnterText));

    	    		       			tbrow.addView(etEdit);
    		       		       }else if(CellFieldsLeft > 5 && AddNewObjectsPtr+1 < arObjType.length && arReceivedLines[iCtr2+1].toUpperCase().equals("CB")){
     						    CheckBox cb = new CheckBox(this);
     						    AddNewObjectsPtr=AddNewObjectsPtr+1;
     	    		       			arObjType[AddNewObjectsPtr]= arReceivedLines[iCtr2+1];
     		    		       			arObjName[AddNewObjectsPtr] = arOriginalLines[iCtr+2];
     	    		       			arObjRecordID [AddNewObjectsPtr]= arOriginalLines[iCtr+12]+"LINECB"+arReceivedLines[iCtr2+5];
     		    		       			cb.setId(AddNewObjectsPtr+9600);
     		    		       			cb.setText("");
     		    		       			if(cell.toUpperCase().equals("Y")) {cb.setChecked(true);
     		    		       			}
     				    				if(arReceivedLines[iCtr2+2].length()>0) {cb.setTextColor(Color.parseColor("#"+arReceivedLines[iCtr2+2]));
		   	    					}
		   	    					if(arReceivedLines[iCtr2+3].length()>0) {cb.setBackgroundColor(Color.parseColor("#"+arReceivedLines[iCtr2+3]));
		   	    					}
		   	    					if(arOriginalLines[iCtr+6].toUpperCase().equals("BOLD")) {cb.setTypeface(null, Typeface.BOLD);}
								    if(arOriginalLines[iCtr+5].toUpperCase().equals("LEFT")) {cb.setGravity(Gravity.LEFT);} else{
										if(arOriginalLines[iCtr+5].toUpperCase().equals("RIGHT")) 
											{cb.setGravity(Gravity.RIGHT);}else{
													cb.setGravity(Gravity.CENTER);}}
								    	try {
		   	    						cb.setTextSize(Integer.parseInt(arReceivedLines[iCtr2+4]));}catch(java.lang.NumberFormatException e){}

     	    		       			tbrow.addView(cb);
    		       		       }else if(CellFieldsLeft > 7 && CheckListFormRecordIDPtr+1 < arCheckListFormRecordID.length && arReceivedLines[iCtr2+1].toUpperCase().equals("BTN_CAMERA")) {
    		       		    	   CheckListFormRecordIDPtr++; // zero is not used
					    			// Declares a local int that hides the string field of the same
					    			// name inside this branch; a missing or non-numeric form
					    			// number throws NumberFormatException.
					    			int CheckListFormRecordID = Integer.parseInt(CheckListFormNo);
					    			int CheckListResultNo = Integer.parseInt(arReceivedLines[iCtr2+7]);
					    			int CheckListResultLinesRecordID = Integer.parseInt(arReceivedLines[iCtr2+6]);
				   		       			arCheckListFormRecordID[CheckListFormRecordIDPtr]	= CheckListFormRecordID;
		   	    		       			arCheckListResultNo[CheckListFormRecordIDPtr]= CheckListResultNo;
		   	    		       			arCheckListResultLinesRecordID[CheckListFormRecordIDPtr] = CheckListResultLinesRecordID;
		   	    		       			
    		       		    	   ImageView docPic = new ImageView(this);		    		       		    
									docPic.setImageResource(R.drawable.cameraicon48);
									docPic.setId(9000+CheckListFormRecordIDPtr);
									docPic.setOnClickListener(this);
									tbrow.addView(docPic);
    		       		       }else if(CellFieldsLeft > 7 && CheckListFormRecordIDPtr+1 < arCheckListFormRecordID.length && arReceivedLines[iCtr2+1].toUpperCase().equals("BTN_GALLERY")) {
        		       		    	   CheckListFormRecordIDPtr++; // zero is not used
   					    			int CheckListFormRecordID = Integer.parseInt(CheckListFormNo);
   					    			int CheckListResultNo = Integer.parseInt(arReceivedLines[iCtr2+7]);
   					    			int CheckListResultLinesRecordID = Integer.parseInt(arReceivedLines[iCtr2+6]);
				    		       			arCheckListFormRecordID[CheckListFormRecordIDPtr]	= CheckListFormRecordID;
		    	    		       			arCheckListResultNo[CheckListFormRecordIDPtr]= CheckListResultNo;
		    	    		       			arCheckListResultLinesRecordID[CheckListFormRecordIDPtr] = CheckListResultLinesRecordID;
		    	    		       			
        		       		    	   ImageView docPic = new ImageView(this);		    		       		    
									docPic.setImageResource(R.drawable.galleryicon48);
									docPic.setId(8000+CheckListFormRecordIDPtr);
									docPic.setOnClickListener(this);
									tbrow.addView(docPic);
    		       		       }												
										
	    	                   }
					
					// Only placement "CLFLD" adds the row to the table; inputs created for other
					// rows are still recorded in the arrays.
					if(arOriginalLines[iCtr+11].toUpperCase().equals("CLFLD")) {
						layoutTbl.addView(tbrow);
					}
                      }           
	       			
	       		    }
   	    		}
 			// The error panel shows a heading, the error text, the raw reply and the sent body,
 			// each in a red-on-white edit box.
 			if(ErrorMsg.length()>0) {
				TextView tv1 = new TextView(this);
				tv1.setText(getResources().getString(R.string.strError));
			    tv1.setTextColor(Color.parseColor("#ffffff"));
		        tv1.setBackgroundColor(Color.parseColor("#ff0000"));
				layoutLns.addView(tv1);
				
				EditText e1 = new EditText(this);
			    e1.setText(ErrorMsg);
			    e1.setTextColor(Color.parseColor("#ff0000"));
			    e1.setBackgroundColor(Color.parseColor("#ffffff"));
			    e1.requestFocus();
				layoutLns.addView(e1);
				TextView tv2 = new TextView(this);
				tv2.setText(getResources().getString(R.string.strRcvdData));
			    tv2.setTextColor(Color.parseColor("#ffffff"));
		        tv2.setBackgroundColor(Color.parseColor("#ff0000"));
				layoutLns.addView(tv2);
				EditText e2 = new EditText(this);
			    e2.setText(wsResult);
			    e2.setTextColor(Color.parseColor("#ff0000"));
			    e2.setBackgroundColor(Color.parseColor("#ffffff"));
				layoutLns.addView(e2);
				
				TextView tv3 = new TextView(this);
				tv3.setText(getResources().getString(R.string.strSndData));
			    tv3.setTextColor(Color.parseColor("#ffffff"));
		        tv3.setBackgroundColor(Color.parseColor("#ff0000"));
				tv3.setTextSize(20);
				layoutLns.addView(tv3);
				
				EditText e3 = new EditText(this);
			    // The password value is masked up to the next '&', e.g.
			    // "UserName=a&UserPassword=x%21&CMD=..." becomes
			    // "UserName=a&UserPassword=****&CMD=...".
			    e3.setText(MyParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			    e3.setTextColor(Color.parseColor("#ff0000"));
			    e3.setBackgroundColor(Color.parseColor("#ffffff"));
				layoutLns.addView(e3);
		
		    
			  }
			else{
					// Create a TextView programmatically.
					TextView tv = new TextView(this);
  				    // On success only a blank text view is appended to the header layout.
  				    tv.setText(" ");
				   layoutLns.addView(tv);
				}
		
	}
    /**
     * Click handler for the update-and-finish button; it takes the clicked view and does not use
     * it. Hiding both buttons blocks a second submit until DoUpdateCheckListForm shows them again,
     * and true makes a successful update return a result and close.
     */
    public void CLFUpdateAndFinish(View view) throws IOException {
		Toast.makeText(this, getResources().getString(R.string.strPlsWait),
			   	Toast.LENGTH_LONG).show();
    	dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.strGettingData));
        dialog.show();	
    	HideAllBtns();
        new Thread() {
            public void run() {
            handler.post(new Runnable() {
                 public void run() {
                	DoUpdateCheckListForm(true);
       		 dialog.dismiss();
                       }
                 });
             }
           }.start();
  }    
	 /**
	  * Same as CLFUpdateAndFinish but passes false, so the activity stays open after a successful
	  * update.
	  */
	 public void CLFUpdate(View view) throws IOException {
			Toast.makeText(this, getResources().getString(R.string.strPlsWait),
				   	Toast.LENGTH_LONG).show();
	    	 dialog = new ProgressDialog(this);
	         dialog.setMessage(getResources().getString(R.string.strGettingData));
	         dialog.show();	
	    	 HideAllBtns();
	         new Thread() {
	             public void run() {
	             handler.post(new Runnable() {
	                  public void run() {
	                	 DoUpdateCheckListForm(false);
	                	 dialog.dismiss();
	                        }
	                  });
	              }
	            }.start();
	   }
	 /**
	  * Sends the current answers: the same header as the load, without screen size, plus one
	  * key=value pair per recorded input, the notes and the last-command pair. It then either
	  * finishes with a result or reports the outcome on screen.
	  */
	 void DoUpdateCheckListForm(boolean bCallFinish) {
			
			String MyResultMsg="";
			boolean bReturnNow=false;
			SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		    String MyURL = settings.getString("ServerURL", "");
		    String UserName = settings.getString("UserName", "");
		    String UserPassword= settings.getString("UserPassword", "");
		    float ConnectTimeoutSec_ = Float.parseFloat(settings.getString("ConnectTimeout", "10"));
		    int ConnectTimeoutMiliSec_ = (int)(ConnectTimeoutSec_*1000);
		    float ReadTimeoutSec_ = Float.parseFloat(settings.getString("ConnectTimeout", "30"));
		    int ReadTimeoutMiliSec_ = (int)(ReadTimeoutSec_*1000);
		    long ExecTimeStart=System.currentTimeMillis();
		    // ShowSql is only ever set true here, so once the preference has been "y" it stays
		    // true for this activity.
		    if (settings.getString("ShowSql", "").equals("y")) ShowSql=true;
	        
			String ErrorMsg="";
	        String MyParams="";
			String wsResult = "";
			EditText MyEdit;
			String MyVal;
			try {
		        
		        String CompleteURL = MyURL + "/IPhoneWebService.asp";
				URL url = new URL(CompleteURL);								
				HttpURLConnection myConnection =(HttpURLConnection) url.openConnection();
				MyParams="UserName="+URLEncoder.encode(UserName,"UTF-8") +"&UserPassword="+
						URLEncoder.encode(UserPassword,"UTF-8")+"&CMD="+URLEncoder.encode("UpdateCheckListForm","UTF-8")+
						"&UniqDeviceID="+URLEncoder.encode(settings.getString("UniqDeviceID",""),"UTF-8")+
						   "&CheckListFormRecordID="+URLEncoder.encode(CheckListFormRecordID,"UTF-8")+
						   "&CheckListResultRecordID="+URLEncoder.encode(CheckListResultRecordID,"UTF-8")+
						   "&LinkToBgateGroupNum="+URLEncoder.encode(BgateGroupNum,"UTF-8")+
						   "&LinkToBgateDocNumber="+URLEncoder.encode(BgateDocNumber,"UTF-8")+
						   "&LinkToBgateDocRecordID="+URLEncoder.encode(BgateDocRecordID,"UTF-8")+
						   "&LinkToBgateDocType="+URLEncoder.encode(BgateDocType,"UTF-8");

				// append the value of every dynamically created edit box and check box
				 for(int iCtr = 1;iCtr<=AddNewObjectsPtr ;iCtr++)
   				 	{
					String ObjType=arObjType[iCtr];
						
				    // Types are compared exactly as the server sent them; edit boxes send their
				    // text and check boxes send "y" or "n".
				    if(ObjType.equals("EDIT"))
					     {
					       MyEdit = (EditText)findViewById(9600+iCtr);
					    	   // The regex "\n" matches line breaks, so each line break becomes
					    	   // "<BR>", reversing the conversion done on load.
					    	   MyVal = MyEdit.getText().toString().replaceAll("\\n","<BR>");
				    	  MyParams+="&"+arObjRecordID[iCtr]+"="+URLEncoder.encode(MyVal,"UTF-8");
					      }
					else
					if(arObjType[iCtr].equals("CB"))
					{ 
						 CheckBox cbChecked = (CheckBox)findViewById(9600+iCtr);
						  if (cbChecked.isChecked()) {
							  MyParams+="&"+arObjRecordID[iCtr]+"="+URLEncoder.encode("y","UTF-8");
						  }else{
							  MyParams+="&"+arObjRecordID[iCtr]+"="+URLEncoder.encode("n","UTF-8");
						  }
					}
						
   				   }
		
		   // The notes box text is always sent last among the fields, under the fixed name
		   // CLFNotes.
		   EditText CLFNotesEditView = (EditText)findViewById(R.id.CLFNotes);
  	    		   MyVal = CLFNotesEditView.getText().toString().replaceAll("\\n","<BR>");
    		   MyParams+="&CLFNotes="+URLEncoder.encode(MyVal,"UTF-8");
			       
			       	MyParams+="&LastCmdSend="+URLEncoder.encode(settings.getString("LastCmdSend",""),"UTF-8");
				MyParams+="&LastCmdConnExecTime="+URLEncoder.encode(settings.getString("LastCmdConnExecTime",""),"UTF-8");

			       
			myConnection.setConnectTimeout(ConnectTimeoutMiliSec_);
			myConnection.setReadTimeout(ReadTimeoutMiliSec_);
		        myConnection.setDoOutput(true);
				myConnection.setRequestMethod("POST");
				// Redirects are followed; the body length still comes from the fixed-length
				// streaming mode set next.
				myConnection.setInstanceFollowRedirects(true);
		        myConnection.setFixedLengthStreamingMode(MyParams.getBytes().length);
		        myConnection.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded");
		       PrintWriter PrntWriter = new PrintWriter(myConnection.getOutputStream());
		       PrntWriter.print(MyParams);
		       PrntWriter.flush();
		       PrntWriter.close();
		       Scanner inStream = new Scanner(myConnection.getInputStream());
		        while(inStream.hasNextLine())
		        	wsResult+=(inStream.nextLine());

			} catch (MalformedURLException e) {
				ErrorMsg="Err1:"+e.toString(); 
			}catch (IOException e) {
				ErrorMsg="Err2:"+e.toString(); 
			}
		    SharedPreferences.Editor ed = settings.edit();
		    ed.putString("LastCmdConnExecTime",Float.toString(System.currentTimeMillis()-ExecTimeStart));
		    ed.putString("LastCmdSend","UpdateCheckListForm");
		    ed.commit();
				 
				String arOriginalLines[] = {};
	               Integer NoOfItems=0; 
	   	    	if(ErrorMsg.length()==0) {
	   	    		// Update reply: field 0 is a count; a count below 1 means field 2 holds the
	   	    		// error text. Otherwise fields 2, 3 and 4 hold the result record ID, result
	   	    		// number and account key returned to the caller.
	   	    		arOriginalLines = wsResult.split(IPhoneDelimiter_RegExp);
	    	    	if(arOriginalLines.length>1) {
			    		NoOfItems = Integer.parseInt(arOriginalLines[0]);
			    		if (NoOfItems<1) {ErrorMsg = arOriginalLines[2];
			    		}else{
							// With ShowSql off, a finishing update sets the result and closes, and
							// bReturnNow skips the panel and button handling below; a
							// non-finishing update only shows a toast.
							if(!ShowSql ) {//means -> do not show sql stmts as messages
								if(bCallFinish) {
									bReturnNow=true;
									MyResultMsg=getResources().getString(R.string.strUpdateDoneOK);
									Intent data = new Intent();
									data.putExtra("MyResultMsg", MyResultMsg);
									data.putExtra("FileNamePrefix", CheckListFormFileNamePrefix);
									data.putExtra("CheckListResultRecordID", arOriginalLines[2]);
									data.putExtra("CheckListResultNo", arOriginalLines[3]);
									data.putExtra("AccountKey", arOriginalLines[4]);
									setResult(RESULT_OK, data);
									finish();
								}else {
									MyResultMsg=getResources().getString(R.string.strUpdateDoneOK);
									Toast.makeText(this, MyResultMsg, Toast.LENGTH_SHORT).show();
								}
								}
			    		}
	    	    	}else{
	    	    		ErrorMsg = "Result From Server is Short";
	    	    	}
	    	   	}
				// Runs after any failure or non-finishing success: the error layout is cleared
				// first so repeated failures do not stack, and both buttons are shown again in
				// every case.
				if(!bReturnNow) {
					LinearLayout errMsgll = (LinearLayout) findViewById(R.id.CLFErrorMsgll);
					if(ErrorMsg.length()>0) {
				errMsgll.removeAllViews();
 					// Create a TextView programmatically.
 					TextView tv1 = new TextView(this);
 				   tv1.setText(getResources().getString(R.string.strError));
 				   tv1.setTextColor(Color.parseColor("#ffffff"));
 			       tv1.setBackgroundColor(Color.parseColor("#ff0000"));
 					errMsgll.addView(tv1);
 					
 					EditText e1 = new EditText(this);
 				   e1.setText(ErrorMsg);
 				   e1.setTextColor(Color.parseColor("#ff0000"));
 				   e1.setBackgroundColor(Color.parseColor("#ffffff"));
 				   e1.requestFocus();
 					errMsgll.addView(e1);
 					TextView tv2 = new TextView(this);
 					tv2.setText(getResources().getString(R.string.strRcvdData));
 				    tv2.setTextColor(Color.parseColor("#ffffff"));
 			        tv2.setBackgroundColor(Color.parseColor("#ff0000"));
 	 				errMsgll.addView(tv2);
 	 				EditText e2 = new EditText(this);
 				    e2.setText(wsResult);
 				    e2.setTextColor(Color.parseColor("#ff0000"));
 	 				e2.setBackgroundColor(Color.parseColor("#ffffff"));
 		 			errMsgll.addView(e2);
 					
 					TextView tv3 = new TextView(this);
 					tv3.setText(getResources().getString(R.string.strSndData));
 					tv3.setTextColor(Color.parseColor("#ffffff"));
 			        tv3.setBackgroundColor(Color.parseColor("#ff0000"));
 					errMsgll.addView(tv3);
 					EditText e3 = new EditText(this);
 					e3.setText(MyParams.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
 					e3.setTextColor(Color.parseColor("#ff0000"));
 					e3.setBackgroundColor(Color.parseColor("#ffffff"));
 		 			errMsgll.addView(e3);
 			  }
					ShowAllBtns();
				}
 		   			
		}
   	    /**
   	     * Reverses HideAllBtns so the form can be submitted again.
   	     */
   	    void ShowAllBtns() {
 		   Button b_;
 		   		b_ = (Button)findViewById(R.id.btnCLFUpdate);
           		b_.setVisibility(View.VISIBLE);
           		b_ = (Button)findViewById(R.id.btnCLFUpdateAndFinish);
           		b_.setVisibility(View.VISIBLE);

		   }
   	    /**
   	     * Uses INVISIBLE rather than GONE, so the buttons keep their space and the layout does not
   	     * shift.
   	     */
   	    void HideAllBtns() {
		   Button b_;
		   		b_ = (Button)findViewById(R.id.btnCLFUpdate);
            		b_.setVisibility(View.INVISIBLE);
            		b_ = (Button)findViewById(R.id.btnCLFUpdateAndFinish);
            		b_.setVisibility(View.INVISIBLE);
	   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_check_list_form, menu);
		// Returning true displays the menu.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Navigates up to the parent activity declared for this one in the manifest.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Only the camera and gallery icons register this listener.
	 */
	@Override
	public void onClick(View v) {
		int MyID = v.getId();
		// camera buttons have ids above 9000, gallery buttons above 8000
		if (MyID>9000){
    		Toast.makeText(this, getResources().getString(R.string.strPlsWait),Toast.LENGTH_LONG).show();
			String CheckListFormRecordID = Integer.toString(arCheckListFormRecordID[MyID-9000]);
			String CheckListResultNo = Integer.toString(arCheckListResultNo[MyID-9000]);
			String CheckListResultLinesRecordID = Integer.toString(arCheckListResultLinesRecordID[MyID-9000]);

    		Intent intent = new Intent(this, Camera_Capture.class);
    		 // The message joins a fixed first field, "0", the result number, the result line ID,
    		 // the account key, an empty field and "x" with ".!!.".
    		 String MessageText ="9861"+ActvtyToActvtyDelimiter+"0"+ActvtyToActvtyDelimiter+CheckListResultNo+ActvtyToActvtyDelimiter+CheckListResultLinesRecordID+ActvtyToActvtyDelimiter+BgateAccountKey+ActvtyToActvtyDelimiter+ActvtyToActvtyDelimiter+"x";
    		   intent.putExtra(EXTRA_MESSAGE, MessageText);
    		   // Request code 111 marks a camera result in onActivityResult.
    		   startActivityForResult(intent, 111); //this is for immediate response from Camera
    	}else if (MyID>8000){

    		Toast.makeText(this, getResources().getString(R.string.strPlsWait), 
					   Toast.LENGTH_LONG).show();
    		String CheckListFormRecordID = Integer.toString(arCheckListFormRecordID[MyID-8000]);
    		String CheckListResultNo = Integer.toString(arCheckListResultNo[MyID-8000]);
    		String CheckListResultLinesRecordID = Integer.toString(arCheckListResultLinesRecordID[MyID-8000]);
    
    		Intent intent = new Intent(this, Gallery_Capture.class);
		      String MessageText ="9861"+ActvtyToActvtyDelimiter+"0"+ActvtyToActvtyDelimiter+CheckListResultNo+ActvtyToActvtyDelimiter+CheckListResultLinesRecordID+ActvtyToActvtyDelimiter+BgateAccountKey+ActvtyToActvtyDelimiter+ActvtyToActvtyDelimiter+"x";
		      intent.putExtra(EXTRA_MESSAGE, MessageText);
		   // Request code 222 marks a gallery result in onActivityResult.
		   startActivityForResult(intent, 222); //this is for immediate response from Gallery
	
    	}
		
    }
			 /**
			  * For either capture request, an OK result shows its MyResultMsg extra in a toast;
			  * cancelled results and other request codes are ignored.
			  */
			 @Override
			 public void onActivityResult(int requestCode, int resultCode, Intent data) {
			     if (requestCode == 111) {
			         if (resultCode == RESULT_OK) {
			        	 String MyResultMsg=data.getStringExtra("MyResultMsg");
			        	 Toast.makeText(this, MyResultMsg, Toast.LENGTH_LONG).show();
			         }
			     }else if (requestCode == 222) {
				         if (resultCode == RESULT_OK) {
				        	 String MyResultMsg=data.getStringExtra("MyResultMsg");
				        	 Toast.makeText(this, MyResultMsg, Toast.LENGTH_LONG).show();
				         }
				     }
			     }
			 }
