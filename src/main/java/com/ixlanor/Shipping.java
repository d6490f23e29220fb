/*
 * Shows one shipping record fetched from a form-encoded POST web service, and sends the user's
 * edits and an issue command back to the same service. onCreate takes the record ID from the first
 * comma-separated field of the intent extra and, when it is nonzero, schedules DoLoadShipping.
 * DoLoadShipping builds labels, edit fields, a status spinner and table rows from the delimited
 * reply, and records each built object in the parallel arObj arrays under slot i, with view ID
 * 9500 + i. DoShippingUpdate and DoShippingIssue walk those same slots to read the current texts
 * and the selected status, so they rely on a prior load. Each request runs in a Runnable posted to
 * a Handler on the UI thread, followed by dismissing a progress dialog; a failure fills the error
 * panel with the error, the raw reply and the sent form with the password masked.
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Slot state (AddNewObjectsPtr and the arObj arrays) is rebuilt by each load and read by both
 * update and issue.
 */
public class Shipping extends Activity 
{

  private static final String My_Params_PREFS_NAME = null;
  protected static final View view = null;
  public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
  /**
   * Created while the activity is constructed, so it is bound to the main thread's looper; every
   * Runnable posted to it runs on the UI thread, not on the background Thread that posts it.
   */
  private Handler handler = new Handler();
  ProgressDialog dialog;
  /**
   * AddNewObjectsPtr counts the objects built by the last load; slots 0 to AddNewObjectsPtr - 1
   * are valid in the arObj arrays, and their views carry IDs 9500 + slot.
   */
  int ScreenWidth,ScreenHeight,AddNewObjectsPtr;
  int ShippingStatusSpinnerObjID = 0;
  /**
   * IgnoreShippingStatusSpinnerChanges starts true so that the first selection callback from the
   * status spinner is skipped rather than triggering an update.
   */
  boolean ShippingStatusSpinnerWasCreated,IgnoreShippingStatusSpinnerChanges;
  /**
   * Matches the literal text .!!., with each character in its own class; this is the top-level
   * field separator of server replies.
   */
  String IPhoneDelimiter_RegExp = "[.][!][!][.]";  //Some Characters cause problem,like: . + [ ]
  /**
   * Matches a literal //, which separates the sub-fields packed into one value of a spinner or
   * table row.
   */
  String SecondaryDelimiter_RegExp = "[/][/]";     //Some Characters cause problem,like: . + [ ]
  /**
   * The same .!!. text as the reply delimiter, used unescaped to join the fields of the message
   * passed to the next activity.
   */
  String ActvtyToActvtyDelimiter = ".!!.";
  /**
   * Parallel per-slot arrays filled by DoLoadShipping with object name, type as received, and
   * record ID; their capacity of 1000 bounds how many objects one load builds.
   */
  String[] arObjName = new String[1000];
  String[] arObjType = new String[1000];
  String[] arObjRecordID = new String[1000];
  /**
   * Status codes of the ShippingStatusNo spinner, indexed by spinner position, so a selected
   * position maps back to the code sent to the server.
   */
  String[] arSpinnerShippingStat = new String[100];
  /**
   * AccountKey and ShippingNo come from HIDDEN objects in the load reply and are forwarded to the
   * signature, camera and form-list activities.
   */
  String strParamFromOpener,LastShippingStatus,AccountKey="";
  int ShippingNo = 0;
  public int ShippingRecordID;
  /**
   * When true, the signature button stays hidden until a successful issue, which then opens the
   * signature screen itself.
   */
  boolean SignatureAfterIssueShipping;
  /**
   * Set only after an issue succeeds with no extra info message; after that, the next press of the
   * issue button just closes the activity.
   */
  boolean SubmitShippingHasBeenDoneAlready = false;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shipping);
    // Permits all operations on the UI thread, including the network I/O that the request methods
    // perform there.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy); 
    }
    Display display = getWindowManager().getDefaultDisplay();
    // getSize needs API 13, so older devices fall back to the deprecated width and height getters;
    // the size is sent with the load request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    {
      Point size = new Point();
      display.getSize(size);
      ScreenWidth = size.x;
      ScreenHeight = size.y;
    }
    else              
    {
      ScreenWidth = display.getWidth();
      ScreenHeight = display.getHeight();
    }
    ShippingStatusSpinnerWasCreated = false;
    IgnoreShippingStatusSpinnerChanges = true;
    LastShippingStatus = "";
    String SignatureAfterIssueShippingStr = "y";
    SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
    // Any value other than exactly "y" turns the post-issue signature step off; a missing key
    // counts as "y".
    SignatureAfterIssueShippingStr = settings.getString("SignatureAfterIssueShipping", "y");
    if (SignatureAfterIssueShippingStr.equals("y")) 
      SignatureAfterIssueShipping = true;
    else
      SignatureAfterIssueShipping = false;

    Intent intent = getIntent();
    strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);
    // The opener passes a comma-separated string whose first field is the record ID, e.g.
    // "1234,abc" gives 1234; a non-numeric first field yields 0, which skips the load entirely.
    String[] separated = strParamFromOpener.split(",");
    try {
      ShippingRecordID = Integer.parseInt(separated[0]);
    } catch (NumberFormatException nfe) {
      ShippingRecordID = 0;
    }
    SubmitShippingHasBeenDoneAlready = false;

    // The background thread does no work itself: it only posts to handler, so DoLoadShipping and
    // then the dismiss run in order on the UI thread.
    if (ShippingRecordID!=0)
    {
      dialog = new ProgressDialog(this);
      dialog.setMessage(getResources().getString(R.string.strGettingData));
      dialog.show();
      Thread background = new Thread() {
        public void run() {
          handler.post(new Runnable() {
            public void run() {
              DoLoadShipping();
              dialog.dismiss();
            }
          });
        }
      };
      background.start();
    }
    // Pans the window instead of resizing it, so the focused edit field stays visible above the
    // soft keyboard.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);



  }

  /**
   * Sends the LoadShipping command, then rebuilds the header, status and item-table views from the
   * reply. The reply is split on .!!.; element 0 is DataLength, the number of fields per object.
   * Objects follow from index 1, each taking DataLength consecutive fields: type at offset 0, name
   * at 2, label at 3, value at 4, alignment at 5, style at 6, text size at 7, text colour at 8,
   * background at 9, target container at 11 and record ID at 12.
   */
  void DoLoadShipping()
  {
    LinearLayout LinearLayoutAll = (LinearLayout) findViewById(R.id.ShippingHeaderDatalinearLayout);
    LinearLayout LinearLayout_btn2 = (LinearLayout) findViewById(R.id.ShippingBotton2linearLayout);
    LinearLayout LinearLayout_Status = (LinearLayout) findViewById(R.id.ShippingStatuslinearLayout);
    // Clearing the header and the table first keeps a repeated load from stacking a second copy of
    // every view.
    LinearLayoutAll.removeAllViews();
    LinearLayout LinearLayoutErrorMsg = (LinearLayout) findViewById(R.id.ShippingErrorMsgll);

    TableLayout tableLayout = (TableLayout) findViewById(R.id.ShippingItemsTableLayout);
    tableLayout.removeAllViews();
    tableLayout.setStretchAllColumns(true);

    String ErrorMsg = "",sent = "";
    SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
    String ServerURLstr   = settings.getString("ServerURL", "");
    String UsernameStr    = settings.getString("UserName", "");
    String PasswordStr    = settings.getString("UserPassword", "");
    // Timeouts are stored as text in seconds and may be fractional; e.g. "2.5" becomes 2500 ms
    // after the multiply and the int cast.
    float ConnectTimeoutFloat = Float.parseFloat(settings.getString("ConnectTimeout", "10")); //Read as Seconds
    ConnectTimeoutFloat = ConnectTimeoutFloat * 1000; //Multiply by 1000 for milliseconds
    int ConnectTimeoutInt = (int)ConnectTimeoutFloat;
    // The read timeout is converted the same way, with 30 seconds as its fallback when the key is
    // absent.
    float ReadTimeoutFloat = Float.parseFloat(settings.getString("ConnectTimeout", "30")); //Read as Seconds
    ReadTimeoutFloat = ReadTimeoutFloat * 1000; //Multiply by 1000 for milliseconds
    int ReadTimeoutInt = (int)ReadTimeoutFloat;
    // Start of the timing window; the elapsed milliseconds, covering connection, upload and the
    // full download, are saved after the request so the next call can report them.
    long t = System.currentTimeMillis(); //Get Start time
    String result = "";
    try
    {
      String WebServiceASP = "IPhoneWebService.asp";
      // An En_Debug value of "y" selects the debug variant of the same service script.
      if (settings.getString("En_Debug", "").equals("y"))
        WebServiceASP = "IPhoneWebServiceDBG.asp";
      String data;
      URL url = new URL(ServerURLstr+"/"+WebServiceASP);     
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      // Form body in which each key and value is URL-encoded as UTF-8; ShippingRecordID tells the
      // server which record to return.
      data =  URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(UsernameStr, "UTF-8") + "&" + 
              URLEncoder.encode("UserPassword", "UTF-8") + "=" + URLEncoder.encode(PasswordStr, "UTF-8") + "&" + 
              URLEncoder.encode("CMD", "UTF-8") + "=" + URLEncoder.encode("LoadShipping", "UTF-8") + "&" + 
              URLEncoder.encode("UniqDeviceID", "UTF-8") + "=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8") + "&" + 
              URLEncoder.encode("ScreenWidth", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(ScreenWidth), "UTF-8") + "&" + 
              URLEncoder.encode("ScreenHeight", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(ScreenHeight), "UTF-8") + "&" + 
              URLEncoder.encode("ShippingRecordID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(ShippingRecordID), "UTF-8");
      // The previous command's name and duration, saved in preferences by the last request, are
      // always appended, so the server receives timing for the call before this one.
      if (true)
      {
        data +=   "&" + 
                  URLEncoder.encode("LastCmdSend", "UTF-8") + "=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
        data +=   "&" + 
                  URLEncoder.encode("LastCmdConnExecTime", "UTF-8") + "=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
      }
      // Kept for the error panel, which shows it with the password masked.
      sent = data;
      urlConnection.setConnectTimeout(ConnectTimeoutInt);
      urlConnection.setReadTimeout(ReadTimeoutInt);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      urlConnection.setInstanceFollowRedirects(true);
      // Fixed-length streaming sends the body without buffering it; the length is the byte count
      // of data, which here consists only of URL-encoded ASCII.
      urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
      out.print(data);
      out.flush();
      out.close();
      // Lines are concatenated without their line breaks, so a multi-line reply becomes one string
      // before it is split.
      Scanner inStream = new Scanner(urlConnection.getInputStream());
      while (inStream.hasNextLine())
        result += (inStream.nextLine());
    } catch(MalformedURLException error) {
      ErrorMsg = "Err1:" + error.toString();
    } catch(IOException error) {
      ErrorMsg = "Err2:" + error.toString();
    }

    long t2 = System.currentTimeMillis(); //Get End time
    long diff = t2-t;
    SharedPreferences.Editor editor = settings.edit();
    // Stored as float text, e.g. 1234 ms is saved as "1234.0", and reported with the next request.
    editor.putString("LastCmdConnExecTime", Float.toString(diff));  //For Debug Purpose
    editor.putString("LastCmdSend", "LoadShipping");                //For Debug Purpose
    editor.commit();                 


    String DataType, DataName, DataValue="", DataTextColor="", DataBgColor="", DataTextSize="", DataExtraInfo="", DataLocation="", DataRecordID="";
    int DataLength=0;
    String[] ArrirResultFromServer = ErrorMsg.split(".");
    String[] arSpinnerItems =  ErrorMsg.split(".");
    // Only a transfer that finished without an exception is parsed.
    if (ErrorMsg.length() == 0)
    {
      ArrirResultFromServer = result.split(IPhoneDelimiter_RegExp); //Split results to Array
      // A reply needs at least two elements: the count plus either objects or a message. A count
      // below 1 makes element 1 a message to show, e.g. "0.!!.No data" yields the error "No data".
      if (ArrirResultFromServer.length > 1)
      {
        // First element holds the number of fields per object
        DataLength = Integer.parseInt(ArrirResultFromServer[0]);
        if (DataLength < 1)
          ErrorMsg = ArrirResultFromServer[1]; //Result From Server is show no data message
      } 
      else
      {
        ErrorMsg = "Result From Server is Short";   //Array is Short
      }
    }

    if (ErrorMsg.length() == 0)
    {
      // k is the index of the current object's first field; element 0 holds the count, so objects
      // start at 1.
      int k = 1;
      // Rebuilding restarts at slot 0, so earlier slot entries are overwritten rather than kept.
      AddNewObjectsPtr = 0; //Start from Object ID=0
      if (ShippingStatusSpinnerWasCreated)
      {
        for (int iCounter=0;iCounter<AddNewObjectsPtr;iCounter++)
        {   
          if (arObjType[iCounter].equals("SPINNER") && arObjName[iCounter].toUpperCase().equals("ShippingStatusNo".toUpperCase()))
          {
            Spinner mySpinner=(Spinner) findViewById(iCounter +9500); 
            LinearLayout_Status.removeView(mySpinner);
            ShippingStatusSpinnerWasCreated = false;
            iCounter = AddNewObjectsPtr;
          }
        }    
      }

      // An object is read only when its last used field, offset 12, exists. E.g. with DataLength
      // 13 and 27 elements, k=1 (13<27) and k=14 (26<27) are read, then k=27 stops. The slot limit
      // keeps writes inside the 1000-entry arrays.
      while (k + 12 < ArrirResultFromServer.length && AddNewObjectsPtr < arObjType.length) // check to 1 incase of Error Msg Only
      {
        DataType = ArrirResultFromServer[k+0];
        DataName = ArrirResultFromServer[k+2];
        // Type and name are stored for every object, HIDDEN ones included, so each slot number
        // matches the 9500 + slot view ID.
        arObjType[AddNewObjectsPtr] = DataType;
        arObjName[AddNewObjectsPtr] = DataName;


        arObjRecordID[AddNewObjectsPtr] = ArrirResultFromServer[k+12];

        if (ArrirResultFromServer[k+0].toUpperCase().equals("TXT"))
        {
          TextView txt = new TextView(this);
          txt.setId(9500+AddNewObjectsPtr);
          // The shown text is the label and the value joined by one space, e.g. "Customer" and
          // "Acme" give "Customer Acme"; an empty label leaves just the value.
          DataValue = ArrirResultFromServer[k+3];
          if (DataValue.length() > 0)
            DataValue += " ";
          DataValue += ArrirResultFromServer[k+4];
          txt.setText(DataValue);
          DataBgColor = ArrirResultFromServer[k+9];
          // Colours arrive as hex without the leading #, e.g. "ff0000" becomes #ff0000; an empty
          // field keeps the default colour.
          if (DataBgColor.length() > 0)
            txt.setBackgroundColor(Color.parseColor("#" + DataBgColor));
          DataTextColor = ArrirResultFromServer[k+8];
          if (DataTextColor.length() > 0)
            txt.setTextColor(Color.parseColor("#" + DataTextColor));
          DataExtraInfo = ArrirResultFromServer[k+6];
          if (DataExtraInfo.toUpperCase().equals("BOLD"))
            txt.setTypeface(null,Typeface.BOLD); 
          DataLocation = ArrirResultFromServer[k+5];
          if (DataLocation.toUpperCase().equals("LEFT"))
            txt.setGravity(Gravity.LEFT); 
          else if (DataLocation.toUpperCase().equals("RIGHT"))
            txt.setGravity(Gravity.RIGHT); 
          DataTextSize = ArrirResultFromServer[k+7];
          // A non-numeric or empty size is ignored and leaves the default text size.
          try {
            txt.setTextSize(Integer.parseInt(DataTextSize));
          } catch (NumberFormatException nfe) {  };
          // Only LLHD labels are placed, in the header layout; any other container value builds
          // the view without showing it.
          DataLocation = ArrirResultFromServer[k+11];
          if (DataLocation.toUpperCase().equals("LLHD"))
            LinearLayoutAll.addView(txt);
        }
        else if (ArrirResultFromServer[k+0].toUpperCase().equals("HIDDEN"))
        {
          // HIDDEN objects create no view. Their name at offset 2 is matched case-insensitively,
          // and the value at offset 4 fills AccountKey or ShippingNo; a non-numeric ShippingNo
          // becomes 0.
          DataValue = ArrirResultFromServer[k+2];
          if (DataValue.toUpperCase().equals("AccountKey".toUpperCase()))
            AccountKey = ArrirResultFromServer[k+4];
          else if (DataValue.toUpperCase().equals("ShippingNo".toUpperCase()))
            try 
          {
              ShippingNo = Integer.parseInt(ArrirResultFromServer[k+4]);
          }
          catch (NumberFormatException nfe) 
          {
            ShippingNo = 0;
          }
        }
        else if (ArrirResultFromServer[k+0].toUpperCase().equals("EDIT"))
        {
          // EDIT builds an input whose text is the value with <BR> turned into line breaks; update
          // and issue convert them back before sending.
          final EditText edt = new EditText(this);
          edt.setId(9500+AddNewObjectsPtr);
          DataValue = ArrirResultFromServer[k+4].replace("<BR>", "\n");
          edt.setText(DataValue);
          // The label field becomes the hint rather than visible text.
          DataValue = ArrirResultFromServer[k+3];
          edt.setHint(DataValue);
          DataBgColor = ArrirResultFromServer[k+9];
          if (DataBgColor.length() > 0)
            edt.setBackgroundColor(Color.parseColor("#" + DataBgColor));
          DataTextColor = ArrirResultFromServer[k+8];
          if (DataTextColor.length() > 0)
            edt.setTextColor(Color.parseColor("#" + DataTextColor));
          DataExtraInfo = ArrirResultFromServer[k+6];
          if (DataExtraInfo.toUpperCase().equals("BOLD"))
            edt.setTypeface(null,Typeface.BOLD); 
          DataLocation = ArrirResultFromServer[k+5];
          if (DataLocation.toUpperCase().equals("LEFT"))
            edt.setGravity(Gravity.RIGHT); 
          else if (DataLocation.toUpperCase().equals("RIGHT"))
            edt.setGravity(Gravity.LEFT); 
          DataTextSize = ArrirResultFromServer[k+7];
          try {
            edt.setTextSize(Integer.parseInt(DataTextSize));
          } catch (NumberFormatException nfe) 
          {
          }
          // Offset 1 may carry MAXLINES=n and is read after upper-casing, e.g. "maxlines=6" gives
          // 6 lines; a bad number keeps 4.
          DataExtraInfo = ArrirResultFromServer[k+1].toUpperCase();
          if (DataExtraInfo.length() > 0)
            if (DataExtraInfo.startsWith("MAXLINES=")) 
            {
              int iMaxLinesInt = 4;
              try {
                iMaxLinesInt = Integer.parseInt(DataExtraInfo.substring(9,DataExtraInfo.length()));
              } catch (NumberFormatException nfe) {  };            
              edt.setMaxLines(iMaxLinesInt); 
            }
            edt.setSingleLine(false);
            // Offset 6 also serves as a width: when it parses as an integer it goes to setWidth,
            // while text such as BOLD fails the parse and leaves the width unset.
            if (ArrirResultFromServer[k+6].length()  > 0) 
            {
              int iWidthInt = 0;
              try {
                iWidthInt = Integer.parseInt(ArrirResultFromServer[k+6]);
                edt.setWidth(iWidthInt);
              } catch (NumberFormatException nfe) {  };
            }
            // Losing focus or pressing Enter starts a full update of all fields, not just this
            // one.
            edt.setOnFocusChangeListener(new OnFocusChangeListener() {
              public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                  ShippingUpdate(view);
                }
              }
            });
            edt.setOnKeyListener(new OnKeyListener() {
              @Override
              public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                  // Perform action on key press
                  ShippingUpdate(view);
                }
                // Returning false lets the EditText handle the key as well, so Enter still reaches
                // the field.
                return false;
              }
            });
            // Edit fields go to the header for LLHD or to the status layout for LLSTAT.
            DataLocation = ArrirResultFromServer[k+11];
            if (DataLocation.toUpperCase().equals("LLHD"))
              LinearLayoutAll.addView(edt);
            else if (DataLocation.toUpperCase().equals("LLSTAT"))
              LinearLayout_Status.addView(edt);
        }
        else if (ArrirResultFromServer[k+0].toUpperCase().equals("SPINNER"))
        {
          // A SPINNER packs its choices in the value field, split on //. Element 0 is the number
          // of sub-fields per choice, and each choice then gives a code, display text and a Y flag
          // marking the selected one.
          Spinner spinner = new Spinner(this);
          spinner.setBackgroundResource(R.drawable.btn_white);
          spinner.setId(9500+AddNewObjectsPtr);
          List<String> listCs = new ArrayList<String>();
          DataValue = ArrirResultFromServer[k+4]; 
          arSpinnerItems = DataValue.split(SecondaryDelimiter_RegExp);  //Elements : f1, f2, f3, ...
          int NumbOfElementsPer1Object = Integer.parseInt(arSpinnerItems[0]);
          int iSelectedColumn = 0,iSpinnerIndx=0;
          // Worked example: "3//10//Open//N//20//Closed//Y" gives seven parts. Counter 1 reads
          // code 10 and Open; counter 4 reads code 20 and Closed with Y, so position 1 is
          // selected; counter 7 stops because 9 is not below 7. A count of 0 or less reads no
          // choices.
          for (int ArraySpinnerCounter = 1; NumbOfElementsPer1Object > 0 && ArraySpinnerCounter + 2 < arSpinnerItems.length && iSpinnerIndx < arSpinnerShippingStat.length;ArraySpinnerCounter=ArraySpinnerCounter+NumbOfElementsPer1Object)
          {
            DataValue = arSpinnerItems[ArraySpinnerCounter+2]; //Check if this line is the selected line
            if (DataValue.equals("Y"))
              iSelectedColumn = iSpinnerIndx;
            if (ArrirResultFromServer[k+2].toUpperCase().equals("ShippingStatusNo".toUpperCase()))
            {
              // For the status spinner, LastShippingStatus records the selected position found so
              // far, as text, and each choice's code is stored by position for later lookup.
              LastShippingStatus = iSelectedColumn + "";
              arSpinnerShippingStat[iSpinnerIndx] = arSpinnerItems[ArraySpinnerCounter];
            }
            iSpinnerIndx++;
            DataValue = arSpinnerItems[ArraySpinnerCounter+1];
            // Two spaces pad each side of the shown text.
            DataValue = "  " + DataValue + "  ";
            listCs.add(DataValue);
          }
          // Only the ShippingStatusNo spinner is given its choices and added to the status layout;
          // other spinners are built but not shown.
          if (ArrirResultFromServer[k+2].toUpperCase().equals("ShippingStatusNo".toUpperCase()))
          {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCs);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);       
            // The selection is set before the listener is attached; the listener skips the first
            // callback it receives while IgnoreShippingStatusSpinnerChanges is still true, and
            // that flag is set true only in onCreate.
            spinner.setSelection(iSelectedColumn);
            LinearLayout_Status.addView(spinner);
            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
              // A later selection triggers an update; arg1, the selected item's view, is passed
              // through as the view argument.
              public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (ShippingStatusSpinnerWasCreated)
                {
                  if (IgnoreShippingStatusSpinnerChanges)
                  {
                    IgnoreShippingStatusSpinnerChanges = false;
                  }
                  else
                  {    
                    ShippingUpdate(arg1);  
                  }
                }
              }
              public void onNothingSelected(AdapterView<?> arg0) {
              }
            });
            // Remembers the status spinner's slot; setting ShippingStatusSpinnerWasCreated also
            // enables the listener above.
            ShippingStatusSpinnerObjID = AddNewObjectsPtr;
            ShippingStatusSpinnerWasCreated = true;
          }
        } 
        else if (ArrirResultFromServer[k+0].toUpperCase().equals("TABLEROW"))
        {
          // TABLEROW packs cells in the value, split on //, in groups of three, of which only the
          // first of each group is shown; e.g. "A//x//y//B//x//y" makes cells A and B. All cells
          // share the object's colours, style, alignment and size.
          TableRow tableRow = new TableRow(this);
          tableRow.setId(9500+AddNewObjectsPtr);

          DataValue = ArrirResultFromServer[k+4]; 
          arSpinnerItems = DataValue.split(SecondaryDelimiter_RegExp);  //Elements : f1, f2, f3, ...
          for (int ArraySpinnerCounter = 0; ArraySpinnerCounter <arSpinnerItems.length;ArraySpinnerCounter=ArraySpinnerCounter+3)
          {
            TextView txt = new TextView(this);
            txt.setSingleLine(false);
            txt.setPadding(15, 0, 0, 0);
            // Both <BR> and <br> become line breaks in cell text.
            DataValue = arSpinnerItems[ArraySpinnerCounter].replace("<BR>", "\n").replace("<br>", "\n");
            txt.setText(DataValue);
            DataBgColor = ArrirResultFromServer[k+9];
            if (DataBgColor.length() > 0)
              txt.setBackgroundColor(Color.parseColor("#" + DataBgColor));
            DataTextColor = ArrirResultFromServer[k+8];
            if (DataTextColor.length() > 0)
              txt.setTextColor(Color.parseColor("#" + DataTextColor));
            DataExtraInfo = ArrirResultFromServer[k+6];
            if (DataExtraInfo.toUpperCase().equals("BOLD"))
              txt.setTypeface(null,Typeface.BOLD); 
            DataLocation = ArrirResultFromServer[k+5];
            if (DataLocation.toUpperCase().equals("LEFT"))
              txt.setGravity(Gravity.LEFT); 
            else if (DataLocation.toUpperCase().equals("RIGHT"))
              txt.setGravity(Gravity.RIGHT); 
            DataTextSize = ArrirResultFromServer[k+7];
            try {
              txt.setTextSize(Integer.parseInt(DataTextSize));
            } catch (NumberFormatException nfe) {  };
            tableRow.addView(txt);
          }
          // Rows are added to the item table only for LLSID.
          DataLocation = ArrirResultFromServer[k+11];
          if (DataLocation.toUpperCase().equals("LLSID"))
            tableLayout.addView(tableRow);
        }
        // Every object uses one slot and DataLength fields, whatever its type.
        AddNewObjectsPtr++;
        k+=DataLength;
      }

    }
    // The error panel is filled only on failure; on success it is left as it was.
    final LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.ShippingErrorMsgll);
    if (ErrorMsg.length() != 0)
    {
      LinearLayout1.removeAllViews();     //Clear
      final TextView txt = new TextView(this);
      DataValue = getResources().getString(R.string.strError);
      txt.setText(DataValue);
      txt.setTextColor(Color.parseColor("#ffffff"));
      txt.setBackgroundColor(Color.parseColor("#ff0000"));
      LinearLayout1.addView(txt);  
      final EditText e = new EditText(this);
      e.setText(ErrorMsg);
      e.setTextColor(Color.parseColor("#ff0000"));
      e.setBackgroundColor(Color.parseColor("#ffffff"));
      e.requestFocus();
      LinearLayout1.addView(e);  
      final TextView txt1 = new TextView(this);
      DataValue = getResources().getString(R.string.strRcvdData);
      txt1.setText(DataValue);
      txt1.setTextColor(Color.parseColor("#ffffff"));
      txt1.setBackgroundColor(Color.parseColor("#ff0000"));
      LinearLayout1.addView(txt1);  
      final EditText e1 = new EditText(this);
      e1.setText(result);
      e1.setTextColor(Color.parseColor("#ff0000"));
      e1.setBackgroundColor(Color.parseColor("#ffffff"));
      LinearLayout1.addView(e1);  
      final TextView txt2 = new TextView(this);
      DataValue = getResources().getString(R.string.strSndData);
      txt2.setText(DataValue);
      txt2.setTextColor(Color.parseColor("#ffffff"));
      txt2.setBackgroundColor(Color.parseColor("#ff0000"));
      txt2.setTextSize(20);
      LinearLayout1.addView(txt2);  
      final EditText e2 = new EditText(this);
      // The password value is masked up to the next &, e.g. "UserPassword=abc&CMD=x" shows as
      // "UserPassword=****&CMD=x".
      e2.setText(sent.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
      e2.setTextColor(Color.parseColor("#ff0000"));
      e2.setBackgroundColor(Color.parseColor("#ffffff"));
      LinearLayout1.addView(e2);  
    }
    // Hiding first resets the signature button, so ShowAllBtns leaves it hidden when the signature
    // is meant to come after issuing.
    HideAllBtns();
    ShowAllBtns();
  }

  /**
   * Sends UpdateShippingDetails with the current text of every EDIT slot and the selected status
   * code, using the slots built by the last DoShippingLoad. Only field 0 of the reply is checked:
   * a value below 1 shows element 1 as an error, otherwise a confirmation toast appears.
   */
  void DoShippingUpdate()
  {
    LinearLayout LinearLayoutAll = (LinearLayout) findViewById(R.id.ShippingHeaderDatalinearLayout);
    String ErrorMsg = "",sent = "";
    Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();  
    SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
    String ServerURLstr   = settings.getString("ServerURL", "");
    String UsernameStr    = settings.getString("UserName", "");
    String PasswordStr    = settings.getString("UserPassword", "");
    float ConnectTimeoutFloat = Float.parseFloat(settings.getString("ConnectTimeout", "10")); //Read as Seconds
    ConnectTimeoutFloat = ConnectTimeoutFloat * 1000; //Multiply by 1000 for milliseconds
    int ConnectTimeoutInt = (int)ConnectTimeoutFloat;
    float ReadTimeoutFloat = Float.parseFloat(settings.getString("ConnectTimeout", "30")); //Read as Seconds
    ReadTimeoutFloat = ReadTimeoutFloat * 1000; //Multiply by 1000 for milliseconds
    int ReadTimeoutInt = (int)ReadTimeoutFloat;
    long t = System.currentTimeMillis(); //Get Start time
    String result = "";
    try
    {
      String WebServiceASP = "IPhoneWebService.asp";
      if (settings.getString("En_Debug", "").equals("y"))
        WebServiceASP = "IPhoneWebServiceDBG.asp";
      String data;
      URL url = new URL(ServerURLstr+"/"+WebServiceASP);      
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      data =  URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(UsernameStr, "UTF-8") + "&" +
              URLEncoder.encode("UserPassword", "UTF-8") + "=" + URLEncoder.encode(PasswordStr, "UTF-8") + "&" + 
              URLEncoder.encode("CMD", "UTF-8") + "=" + URLEncoder.encode("UpdateShippingDetails", "UTF-8") + "&" + 
              URLEncoder.encode("UniqDeviceID", "UTF-8") + "=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8") + "&" + 
              URLEncoder.encode("ShippingRecordID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(ShippingRecordID), "UTF-8");

      // Only slots below AddNewObjectsPtr are read, and each view is found by the same 9500 + slot
      // ID given at load time.
      for (int iCounter=0;iCounter<AddNewObjectsPtr;iCounter++)
      {
          if (arObjType[iCounter].equals("EDIT"))
          {
            EditText mytextEditText=(EditText) findViewById(iCounter +9500);
            String myEdit = mytextEditText.getText().toString();
            // Line breaks are sent as <BR>, the marker the load turns back into newlines.
            String DataValue = myEdit.replaceAll("\\n", "<BR>");
            // The field name is appended as received from the server; only the value is
            // URL-encoded.
            data +=   "&" + 
                      arObjName[iCounter] + "=" + URLEncoder.encode(DataValue, "UTF-8");
          } 
          else if (arObjType[iCounter].equals("SPINNER"))
          {        
            if (arObjName[iCounter].toUpperCase().equals("ShippingStatusNo".toUpperCase()))
            {
              Spinner mySpinner=(Spinner) findViewById(iCounter +9500);  
              // The selected position indexes arSpinnerShippingStat, e.g. position 1 in the load
              // example sends code 20.
              int ShippingStatusSpinnerID = mySpinner.getSelectedItemPosition();
              String ShippingStatusSpinnerstr = arSpinnerShippingStat[ShippingStatusSpinnerID];
              data +=   "&" + 
                        arObjName[iCounter] + "=" + URLEncoder.encode(ShippingStatusSpinnerstr, "UTF-8");
              // After this step, LastShippingStatus holds the code just sent.
              if (!LastShippingStatus.toUpperCase().equals(arSpinnerShippingStat[ShippingStatusSpinnerID].toUpperCase()))
              {
                LastShippingStatus = arSpinnerShippingStat[ShippingStatusSpinnerID];
              }


            }
          } 
      }
      if (true)
      {
        data +=   "&" + 
                  URLEncoder.encode("LastCmdSend", "UTF-8") + "=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
        data +=   "&" + 
                  URLEncoder.encode("LastCmdConnExecTime", "UTF-8") + "=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
      }

      sent = data;
      urlConnection.setConnectTimeout(ConnectTimeoutInt);
      urlConnection.setReadTimeout(ReadTimeoutInt);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod("POST");
      urlConnection.setInstanceFollowRedirects(true);
      urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
      out.print(data);
      out.flush();
      out.close();
      Scanner inStream = new Scanner(urlConnection.getInputStream());
      while (inStream.hasNextLine())
        result += (inStream.nextLine());
    } catch(MalformedURLException error) {
      ErrorMsg = "Err1:" + error.toString();
    } catch(IOException error) {
      ErrorMsg = "Err2:" + error.toString();
    }

    long t2 = System.currentTimeMillis(); //Get End time
    long diff = t2-t;
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("LastCmdConnExecTime", Float.toString(diff));  //For Debug Purpose
    editor.putString("LastCmdSend", "UpdateShippingDetails");      //For Debug Purpose
    editor.commit();                 


    String[] ArrirResultFromServer = ErrorMsg.split(".");
    if (ErrorMsg.length() == 0)
    {
      ArrirResultFromServer = result.split(IPhoneDelimiter_RegExp); //Split results to Array
      if (ArrirResultFromServer.length > 1)
      {
        // A count of 1 or more means success; a count below 1 makes element 1 the message shown as
        // the error.
        if (Integer.parseInt(ArrirResultFromServer[0]) < 1)
          ErrorMsg = ArrirResultFromServer[1]; //Result From Server is show no data message
        else
          Toast.makeText(this, getResources().getString(R.string.strUpdateDoneOK), Toast.LENGTH_SHORT).show();  
      } 
      else
        ErrorMsg = "Result From Server is Short";   //Array is Short
    }

    final LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.ShippingErrorMsgll);
    if (ErrorMsg.length() > 0)
    {
      LinearLayout1.removeAllViews();     //Clear
      final TextView txt = new TextView(this);
      String DataValue = getResources().getString(R.string.strError);
      txt.setText(DataValue);
      txt.setTextColor(Color.parseColor("#ffffff"));
      txt.setBackgroundColor(Color.parseColor("#ff0000"));
      LinearLayout1.addView(txt);  
      final EditText e = new EditText(this);
      e.setText(ErrorMsg);
      e.setTextColor(Color.parseColor("#ff0000"));
      e.setBackgroundColor(Color.parseColor("#ffffff"));
      e.requestFocus();
      LinearLayout1.addView(e);  
      final TextView txt1 = new TextView(this);
      DataValue = getResources().getString(R.string.strRcvdData);
      txt1.setText(DataValue);
      txt1.setTextColor(Color.parseColor("#ffffff"));
      txt1.setBackgroundColor(Color.parseColor("#ff0000"));
      LinearLayout1.addView(txt1);  
      final EditText e1 = new EditText(this);
      e1.setText(result);
      e1.setTextColor(Color.parseColor("#ff0000"));
      e1.setBackgroundColor(Color.parseColor("#ffffff"));
      LinearLayout1.addView(e1);  
      final TextView txt2 = new TextView(this);
      DataValue = getResources().getString(R.string.strSndData);
      txt2.setText(DataValue);
      txt2.setTextColor(Color.parseColor("#ffffff"));
      txt2.setBackgroundColor(Color.parseColor("#ff0000"));
      LinearLayout1.addView(txt2);  
      final EditText e2 = new EditText(this);
      e2.setText(sent.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
      e2.setTextColor(Color.parseColor("#ff0000"));
      e2.setBackgroundColor(Color.parseColor("#ffffff"));
      LinearLayout1.addView(e2);  
    }
    // The buttons hidden by ShippingUpdate are shown again whether or not the update failed.
    ShowAllBtns();
  }

  @Override
  public boolean onPrepareOptionsMenu (Menu menu)
  {
    // Clearing the menu each time it is about to show removes the items inflated in
    // onCreateOptionsMenu.
    menu.clear();
    return (super.onPrepareOptionsMenu(menu));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_shipping, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {

    // Returning false leaves menu selections to default handling.
    return false;
  }  

  @Override 
  public void onActivityResult (int requestCode, int resultCode, Intent data) 
  {
    // 777 matches the signature request and 111 the camera request. On RESULT_OK, the button
    // caption changes to invite another capture and the child's MyResultMsg extra is shown in a
    // toast. Other codes, such as 444 from the form list, are ignored.
    if (requestCode == 777) 
    {
      if (resultCode == RESULT_OK)
      {
        Button mybtn = (Button) findViewById(R.id.ShippingButtonSignature);  
        mybtn.setText(getResources().getString(R.string.strSignatureAgain));
        Toast.makeText(this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_LONG).show();  
      }
    }
    else if (requestCode == 111) 
    {
      if (resultCode == RESULT_OK)
      {
        Button mybtn = (Button) findViewById(R.id.ShippingButtonCamera);  
        mybtn.setText(getResources().getString(R.string.strAnotherCameraCapture));
        Toast.makeText(this, data.getStringExtra("MyResultMsg"), Toast.LENGTH_LONG).show();  
      }
    }
  }

  /**
   * Saves the current edits, then opens the signature activity. ShippingUpdate only posts the
   * update, so the new activity is started before DoShippingUpdate runs. The message joins "978",
   * '0', ShippingNo, ShippingRecordID, AccountKey and an empty field before the trailing x, using
   * the .!!. delimiter.
   */
  public void ShippingGetSignature(View view) throws IOException 
  {
    Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();  
    ShippingUpdate(view);
    Intent intent = new Intent(this, CapureSignature.class);
    String message = "978" + ActvtyToActvtyDelimiter + 
                     '0' + ActvtyToActvtyDelimiter + 
                     ShippingNo + ActvtyToActvtyDelimiter + 
                     ShippingRecordID + ActvtyToActvtyDelimiter + 
                     AccountKey + ActvtyToActvtyDelimiter + 
                     ActvtyToActvtyDelimiter + 
                     'x';
    intent.putExtra(EXTRA_MESSAGE, message);
    startActivityForResult(intent, 777);
  }

  /**
   * Uses the same save-then-open sequence and message as ShippingGetSignature, but opens the
   * camera activity with request code 111.
   */
  public void ShippingCamera(View view) throws IOException 
  {
    Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();  
    ShippingUpdate(view);
    Intent intent = new Intent(this, Camera_Capture.class);
    String message = "978" + ActvtyToActvtyDelimiter + 
                     '0' + ActvtyToActvtyDelimiter + 
                     ShippingNo + ActvtyToActvtyDelimiter + 
                     ShippingRecordID + ActvtyToActvtyDelimiter + 
                     AccountKey + ActvtyToActvtyDelimiter + 
                     ActvtyToActvtyDelimiter + 
                     'x';
    intent.putExtra(EXTRA_MESSAGE, message);
    startActivityForResult(intent, 111);
  }

  /**
   * Opens the form list after the same save; its message has no empty field, so it ends
   * AccountKey.!!.x, and it uses request code 444.
   */
  public void ShippingFormList(View view) throws IOException
  {
    Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();  
    ShippingUpdate(view);
    Intent intent = new Intent(this, FormList.class);     
    String message = "978" + ActvtyToActvtyDelimiter + 
             '0' + ActvtyToActvtyDelimiter + 
                     ShippingNo + ActvtyToActvtyDelimiter + 
                     ShippingRecordID + ActvtyToActvtyDelimiter + 
                     AccountKey + ActvtyToActvtyDelimiter + 
             'x';
    intent.putExtra(EXTRA_MESSAGE, message);
    startActivityForResult(intent, 444);
  }

  /**
   * After a completed issue, the button acts as Finish and closes the activity; otherwise it hides
   * the buttons and posts DoShippingIssue to the UI thread, as the load does.
   */
  public void ShippingIssue(View view) throws IOException 
  {
    if (SubmitShippingHasBeenDoneAlready)
    {
      this.finish();
    }
    else
    {
      HideAllBtns();
      dialog = new ProgressDialog(this);
      dialog.setMessage(getResources().getString(R.string.strGettingData));
      dialog.show();
      Thread background = new Thread() {
        public void run() {
          handler.post(new Runnable() {
            public void run() {
              DoShippingIssue();
              dialog.dismiss();
            }
          });
        }
      };
      background.start();
    }
  }

  /**
   * Sends IssueShipping with the same edit and status fields as an update. The reply needs a count
   * of at least 2 and three elements: element 1 is "0" or an info message, and element 2 is the
   * text to show in a toast.
   */
  void DoShippingIssue()
    {
    Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();  
    LinearLayout LinearLayoutErrorMsg = (LinearLayout) findViewById(R.id.ShippingErrorMsgll);
    // The old error panel is cleared before sending, unlike in the load and the update.
    LinearLayoutErrorMsg.removeAllViews();

    String ErrorMsg = "",sent = "";
    SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
    String ServerURLstr   = settings.getString("ServerURL", "");
    String UsernameStr    = settings.getString("UserName", "");
    String PasswordStr    = settings.getString("UserPassword", "");
    float ConnectTimeoutFloat = Float.parseFloat(settings.getString("ConnectTimeout", "10")); //Read as Seconds
      ConnectTimeoutFloat = ConnectTimeoutFloat * 1000; //Multiply by 1000 for milliseconds
      int ConnectTimeoutInt = (int)ConnectTimeoutFloat;
    float ReadTimeoutFloat = Float.parseFloat(settings.getString("ConnectTimeout", "30")); //Read as Seconds
      ReadTimeoutFloat = ReadTimeoutFloat * 1000; //Multiply by 1000 for milliseconds
      int ReadTimeoutInt = (int)ReadTimeoutFloat;
      long t = System.currentTimeMillis(); //Get Start time
      String result = "";
      try
      {
      String WebServiceASP = "IPhoneWebService.asp";
      if (settings.getString("En_Debug", "").equals("y"))
        WebServiceASP = "IPhoneWebServiceDBG.asp";
      String data;
        URL url = new URL(ServerURLstr+"/"+WebServiceASP);       
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        data =  URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(UsernameStr, "UTF-8") + "&" + 
                URLEncoder.encode("UserPassword", "UTF-8") + "=" + URLEncoder.encode(PasswordStr, "UTF-8") + "&" + 
                URLEncoder.encode("ShippingRecordID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(ShippingRecordID), "UTF-8") + "&" + 
                URLEncoder.encode("CMD", "UTF-8") + "=" + URLEncoder.encode("IssueShipping", "UTF-8") + "&" + 
                URLEncoder.encode("UniqDeviceID", "UTF-8") + "=" + URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8");

        for (int iCounter=0;iCounter<AddNewObjectsPtr;iCounter++)
        {
            if (arObjType[iCounter].equals("EDIT"))
            {
              EditText mytextEditText=(EditText) findViewById(iCounter +9500);
              String myEdit = mytextEditText.getText().toString();
              String DataValue = myEdit.replaceAll("\\n", "<BR>");
              data +=   "&" + 
                        arObjName[iCounter] + "=" + URLEncoder.encode(DataValue, "UTF-8");
            } 
            else if (arObjType[iCounter].equals("SPINNER"))
            {       
              if (arObjName[iCounter].toUpperCase().equals("ShippingStatusNo".toUpperCase()))
              {
                Spinner mySpinner=(Spinner) findViewById(iCounter +9500);  
                int ShippingStatusSpinnerID = mySpinner.getSelectedItemPosition();
                String ShippingStatusSpinnerstr = arSpinnerShippingStat[ShippingStatusSpinnerID];
                data +=   "&" + 
                          arObjName[iCounter] + "=" + URLEncoder.encode(ShippingStatusSpinnerstr, "UTF-8");
              }
            } 
        }
        // As in the other requests, the previous command's name and time are sent along.
        if (true)
        {
          data +=   "&" + 
                    URLEncoder.encode("LastCmdSend", "UTF-8") + "=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
          data +=   "&" + 
                    URLEncoder.encode("LastCmdConnExecTime", "UTF-8") + "=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");
        }

        sent = data;
        urlConnection.setConnectTimeout(ConnectTimeoutInt);
        urlConnection.setReadTimeout(ReadTimeoutInt);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
        out.print(data);
        out.flush();
        out.close();
        Scanner inStream = new Scanner(urlConnection.getInputStream());
        while (inStream.hasNextLine())
          result += (inStream.nextLine());
      } catch(MalformedURLException error) {
        ErrorMsg = "Err1:" + error.toString();
      } catch(IOException error) {
        ErrorMsg = "Err2:" + error.toString();
      }

      long t2 = System.currentTimeMillis(); //Get End time
      long diff = t2-t;
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("LastCmdConnExecTime", Float.toString(diff));  //For Debug Purpose
      editor.putString("LastCmdSend", "IssueShipping");               //For Debug Purpose
      editor.commit();                 


      String IssueInfoMsg = "";
      String[] ArrirResultFromServer = ErrorMsg.split(".");
      if (ErrorMsg.length() == 0) //No Errors
      {
        ArrirResultFromServer = result.split(IPhoneDelimiter_RegExp); //Split results to Array
        if (ArrirResultFromServer.length > 1)
        {
          // Worked cases: "1.!!.Bad" shows "Bad" as an error; "2.!!.0" has only two elements and
          // counts as short; "2.!!.0.!!.Done" shows Done in a toast; "2.!!.Check.!!.Done" shows
          // Done and then Check, and keeps the screen open.
          if (Integer.parseInt(ArrirResultFromServer[0]) < 2)               //Values Not Correct
            ErrorMsg = ArrirResultFromServer[1]; //Result From Server is show no data message
          else if (ArrirResultFromServer.length < 3)
            ErrorMsg = "Result From Server is Short";   //Array is Short
          else if (Integer.parseInt(ArrirResultFromServer[0]) >= 2)     //Values Check OK
          {
            if (!ArrirResultFromServer[1].equals("0")) //There is some info field to show before record issue
            {
              IssueInfoMsg = ArrirResultFromServer[1];
              Toast.makeText(this, ArrirResultFromServer[2].replace("<BR>", "\n").replace("<br>", "\n") + "\n" + IssueInfoMsg, Toast.LENGTH_LONG).show();  
            }
            else
              Toast.makeText(this, ArrirResultFromServer[2].replace("<BR>", "\n").replace("<br>", "\n"), Toast.LENGTH_LONG).show();  
          }
        } 
        else
          ErrorMsg = "Result From Server is Short";   //Array is Short
      }

      if (ErrorMsg.length() > 0)
      {
        // Server messages may contain <BR> or <br>, which are shown as line breaks.
        ErrorMsg = ErrorMsg.replace("<BR>", "\n").replace("<br>", "\n"); 
        LinearLayoutErrorMsg.removeAllViews();     //Clear
        final TextView txt = new TextView(this);
        String DataValue = getResources().getString(R.string.strError);
        txt.setText(DataValue);
        txt.setTextColor(Color.parseColor("#ffffff"));
        txt.setBackgroundColor(Color.parseColor("#ff0000"));
        txt.setTextSize(20);
        LinearLayoutErrorMsg.addView(txt);  
        final EditText e = new EditText(this);
        e.setText(ErrorMsg);
        e.setTextColor(Color.parseColor("#ff0000"));
        e.setBackgroundColor(Color.parseColor("#ffffff"));
        e.requestFocus();
        LinearLayoutErrorMsg.addView(e);  
        final TextView txt1 = new TextView(this);
        DataValue = getResources().getString(R.string.strRcvdData);
        txt1.setText(DataValue);
        txt1.setTextColor(Color.parseColor("#ffffff"));
        txt1.setBackgroundColor(Color.parseColor("#ff0000"));
        txt1.setTextSize(20);
        LinearLayoutErrorMsg.addView(txt1);  
        final EditText e1 = new EditText(this);
        e1.setText(result);
        e1.setTextColor(Color.parseColor("#ff0000"));
        e1.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayoutErrorMsg.addView(e1);  
        final TextView txt2 = new TextView(this);
        DataValue = getResources().getString(R.string.strSndData);
        txt2.setText(DataValue);
        txt2.setTextColor(Color.parseColor("#ffffff"));
        txt2.setBackgroundColor(Color.parseColor("#ff0000"));
        txt2.setTextSize(20);
        LinearLayoutErrorMsg.addView(txt2);  
        final EditText e2 = new EditText(this);
        e2.setText(sent.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
        e2.setTextColor(Color.parseColor("#ff0000"));
        e2.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayoutErrorMsg.addView(e2);  
        // A failure restores the buttons so the user can retry.
        ShowAllBtns();
      } else {
        // Success with no info message completes the issue; with an info message, only the buttons
        // return, so the issue can be sent again.
        if ( IssueInfoMsg.length() == 0 ) //There is no additional info to show
        {
        // Marks completion, reveals the signature and camera buttons, and relabels the issue
        // button as Finish.
        SubmitShippingHasBeenDoneAlready = true;
        ((Button) findViewById(R.id.ShippingButtonSignature)).setVisibility(Button.VISIBLE);
        ((Button) findViewById(R.id.ShippingButtonCamera)).setVisibility(Button.VISIBLE);
        Button mybtnIssue = (Button) findViewById(R.id.ShippingButtonIssue);
        mybtnIssue.setText(getResources().getString(R.string.strFinish));
        mybtnIssue.setVisibility(Button.VISIBLE);
          // When enabled, the signature screen opens straight away with the same message and
          // request code as ShippingGetSignature, without a prior update.
          if (SignatureAfterIssueShipping)
          {
            Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();  
            Intent intent = new Intent(this, CapureSignature.class);
            String message = "978" + ActvtyToActvtyDelimiter + 
                             '0' + ActvtyToActvtyDelimiter + 
                             ShippingNo + ActvtyToActvtyDelimiter + 
                             ShippingRecordID + ActvtyToActvtyDelimiter + 
                             AccountKey + ActvtyToActvtyDelimiter + 
                             ActvtyToActvtyDelimiter + 
                             'x';
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivityForResult(intent, 777);
          }
        }
        else
          ShowAllBtns();
      }  
    }

  /**
   * Hides the buttons, shows a progress dialog and posts DoShippingUpdate to the UI-thread
   * handler, which dismisses the dialog after the update returns.
   */
  public void ShippingUpdate(View view)
  {
    HideAllBtns();
    dialog = new ProgressDialog(this);
    dialog.setMessage(getResources().getString(R.string.strUpdatingData));
    dialog.show();
    Thread background = new Thread() {
      public void run() {
        handler.post(new Runnable() {
          public void run() {
            DoShippingUpdate();
            dialog.dismiss();
          }
        });
      }
    };
    background.start();
  }

  /**
   * The issue, camera and form-list buttons are always shown. The signature button is shown only
   * when the signature is not tied to issuing; otherwise it keeps whatever visibility it had.
   */
  void ShowAllBtns()
  {
    ((Button) findViewById(R.id.ShippingButtonIssue)).setVisibility(Button.VISIBLE); 
    if (!SignatureAfterIssueShipping)
      ((Button) findViewById(R.id.ShippingButtonSignature)).setVisibility(Button.VISIBLE); 
    ((Button) findViewById(R.id.ShippingButtonCamera)).setVisibility(Button.VISIBLE); 
    ((Button) findViewById(R.id.ShippingButtonFormList)).setVisibility(Button.VISIBLE); 
  }


  /**
   * Uses INVISIBLE rather than GONE, so the layout keeps the space of all four buttons while they
   * are hidden.
   */
  void HideAllBtns()
  {
    ((Button) findViewById(R.id.ShippingButtonIssue)).setVisibility(Button.INVISIBLE); 
    ((Button) findViewById(R.id.ShippingButtonSignature)).setVisibility(Button.INVISIBLE);  
    ((Button) findViewById(R.id.ShippingButtonCamera)).setVisibility(Button.INVISIBLE); 
    ((Button) findViewById(R.id.ShippingButtonFormList)).setVisibility(Button.INVISIBLE); 
  }


}
