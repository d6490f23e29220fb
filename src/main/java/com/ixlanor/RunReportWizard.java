/*
 * Shows a report-parameter form whose fields are decided by a server, then hands the collected
 * values to RunReportResult. onCreate reads preferences and posts DoLoadWizTablesFromServer to the
 * UI thread; that method POSTs to IPhoneWebService.asp, splits the reply on ".!!." and reveals or
 * fills only the widgets the reply names. Typing in the account field runs a TextWatcher that
 * calls DoFillAKFromServer, which fills a suggestion table. Suggestion rows and select-list
 * checkboxes both report back through onClick, which tells them apart by view id. The paths share
 * state through fields: the search mode in AKANMiddel, the chosen key in LastSelectedAccountKey,
 * and the value arrays that RunReportWizardSearch reads.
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
import android.widget.Button;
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
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class RunReportWizard extends Activity implements View.OnClickListener
{
    /**
     * Intent extra key with two uses: it reads the opener's extra form parameters in
     * DoLoadWizTablesFromServer, and it passes the finished query string to RunReportResult in
     * RunReportWizardSearch.
     */
    public final static String EXTRA_MESSAGE =  "com.ixlanor.MESSAGE";

    /**
     * Count of select-list entries loaded so far. Entries are stored 1-based, so this is also the
     * highest filled index in both select-list arrays and the upper bound of the loop in
     * RunReportWizardSearch.
     */
    int RunReportWizardSelectListACBPtr;

    TableLayout RunReportWizardSelectListATableLayout;
    /**
     * Count of spinner values loaded. Values are stored 0-based so a spinner position indexes
     * RunReportWizardllSelectBoxA directly. RunReportWizardSearch reads the spinner only when this
     * is above zero.
     */
    int RunReportWizardllSelectBoxASpinnerPTR;

    private Spinner SpinnerRunReportWizardllSelectBoxA;

    /**
     * Tracks whether the select-list table is shown; RunReportWizardSHowHideSelectListA flips it
     * on each call.
     */
    boolean SelectListATableIsVisible;


    private EditText AKEditText;

    LinearLayout llSelectListACB;

    RunReportWizard thisthis;

    ProgressDialog dialog;



    /**
     * Value of each select-list entry, indexed from 1; index 0 is left unused. growToFit enlarges
     * the array when the server sends more than 100 entries.
     */
    String[] arRunReportWizardSelectListA=new String[100+1];
    /**
     * Checked flag ("y" or "n") for each select-list entry, at the same 1-based index as its
     * value. It is seeded from the server and updated by checkbox clicks in onClick.
     */
    String[] arRunReportWizardSelectListAChecked=new String[100+1];

    /**
     * Spinner values, indexed from 0 in the order the server lists them, so they line up with the
     * adapter positions.
     */
    String[] RunReportWizardllSelectBoxA=new String[100+1];


    TableLayout TLSugestions;
    public String strParamFromOpener;
    /**
     * Set by the TextWatcher on each text change and cleared by whichever rule rejects the input;
     * a lookup thread starts only if it is still true at the end.
     */
    private boolean GetAKMatchFromServer;
    /**
     * Account key sent as AccountKey by RunReportWizardSearch. It is set from typed input in key
     * mode, or parsed from the " <<...>>" part of a clicked suggestion.
     */
    String LastSelectedAccountKey="";
    /**
     * Search mode sent with each lookup: "K" for account key, "N" for account name; any other
     * value means middle-of-name and shows the orange hint. A single space typed in the account
     * field cycles K, N, M.
     */
    String AKANMiddel="K";
    /**
     * Minimum input length before a lookup is sent. It comes from preferences and falls back to 3
     * when the stored text is not an integer.
     */
    int MinCharsForAjax=3;




    int ScreenWidth;
    int ScreenHeight;

    /**
     * Regex for the literal ".!!." that separates top-level fields in every server reply.
     */
    String IPhoneDelimiter_RegExp="[.][!][!][.]";
    /**
     * Regex for the literal "//" that separates sub-fields inside one select-list or select-box
     * payload.
     */
    String SecondaryDelimiter_RegExp="[/][/]";
    String YellowColor="#ffffcc";
    String GreenColor="#bbffcc";
    String OrangeColor="#ffbe79";

    // Need handler for callbacks to the UI thread
    private Handler handler = new Handler();
    /**
     * Separate handler for the account lookup. Like handler, it runs its posted Runnables on the
     * UI thread that created it.
     */
    private Handler AKFillhandler = new Handler();




    /**
     * Passed as the preferences name in each getSharedPreferences call here, so onCreate, both
     * server methods and the timing keys all read and write the same preferences file.
     */
    private static final String My_Params_PREFS_NAME = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_run_report_wizard);




        // From Honeycomb on, network I/O on the main thread throws. Both server methods run on the
        // UI thread through the handlers, so this permitAll policy is what lets their
        // HttpURLConnection calls go through.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }



        // Suggestion table under the account field. It also holds the error, received and sent
        // dump that either server method shows when it fails.
        this.TLSugestions = (TableLayout) this.findViewById(R.id.RunReportWizardSugestionsTableLayout);
        this.TLSugestions.setStretchAllColumns(true);
        this.TLSugestions.setShrinkAllColumns(true);


        this.llSelectListACB= (LinearLayout) this.findViewById(R.id.RunReportWizardllSelectListA);



        this.thisthis=this;
        this.RunReportWizardSelectListACBPtr=0;
        this.RunReportWizardllSelectBoxASpinnerPTR=0;


        // get prefs values
        SharedPreferences settings = this.getSharedPreferences(RunReportWizard.My_Params_PREFS_NAME, MODE_PRIVATE);
        // Mode and threshold are read before the field is styled, so the colour and hint match the
        // saved search mode.
        this.AKANMiddel=settings.getString("AKANMiddel","K");

        String strMinCharsForAjax=settings.getString("MinCharsForAjax","3");


        try
        {
            this.MinCharsForAjax=Integer.parseInt(strMinCharsForAjax);
        }
        catch (NumberFormatException nfe)
        {
            this.MinCharsForAjax=3;
        }
        EditText myAKEDITText=(EditText) this.findViewById(R.id.RunReportWizardAccountKey) ;
        String ColorSt;
        String strHintFinalMessage;
        // Chooses background colour and hint by mode: K gives yellow and the account-key hint, N
        // gives green and the name hint, any other value gives orange and the middle-of-name hint.
        // The TextWatcher repeats the same mapping after cycling the mode.
        if (this.AKANMiddel.equals("K"))
        {
            ColorSt=this.YellowColor;
            strHintFinalMessage=getResources().getString(R.string.strAccountKeyAjaxHint);
        }
        else
        {
            if (this.AKANMiddel.equals("N"))
            {
                ColorSt=this.GreenColor;
                strHintFinalMessage=getResources().getString(R.string.strAccountNameAjaxHint);
            }
            else
            {
                ColorSt=this.OrangeColor;
                strHintFinalMessage=getResources().getString(R.string.strAccountNameMiddelAjaxHint);
            }

        }

        myAKEDITText.setBackgroundColor(Color.parseColor(ColorSt));
        myAKEDITText.setHint(strHintFinalMessage);

        Display display = getWindowManager().getDefaultDisplay();


        // getSize exists from API 13; older devices use the deprecated width and height getters.
        // Both results go to the server as ScreenWidth and ScreenHeight and size the select-list
        // columns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)

        {
            Point size = new Point();
            display.getSize(size);
            this.ScreenWidth=size.x;
            this.ScreenHeight=size.y;
        }
        else
        {
            this.ScreenWidth=display.getWidth();
            this.ScreenHeight=display.getHeight();
        }



        this.RunReportWizardSelectListATableLayout= (TableLayout) this.findViewById(R.id.RunReportWizardSelectListATableLayout);
        // The select list starts hidden. DoLoadWizTablesFromServer sets it GONE again after
        // filling it.
        this.SelectListATableIsVisible=false;

        // Show a Progress Dialog
        this.dialog = new ProgressDialog(this);
        this.dialog.setMessage(getResources().getString(R.string.strGettingData));


        // The dialog is shown before the load is posted, and the posted Runnable dismisses it
        // after the load returns, so it stays up for the whole blocking request.
        this.dialog.show();

        // Start a thread that hands the server load back to the UI thread
        new Thread() {
            public void run() {
                // Post a message to the UI thread

                handler.post(new Runnable() {
                    // This runs on the UI thread because handler was created there. The background
                    // thread only schedules the work; the request and all view changes happen on
                    // the UI thread.
                    public void run() {
                        // Do the work on the UI thread
                        DoLoadWizTablesFromServer();
                        dialog.dismiss();
                    }
                });
            }
        }.start();

        AKEditText=(EditText) this.findViewById(R.id.RunReportWizardAccountKey);
        // The watcher is attached after the load is queued. The load only changes visibility and
        // titles, not this field's text, so it never triggers a lookup.
        AKEditText.addTextChangedListener(AKtextChecker);

        this.GetAKMatchFromServer=true;
    }




    /**
     * Turns a group-size field into an int. Non-numeric text gives 0, which the callers treat as a
     * server error (top level) or as "no entries" (loop guard).
     */
    private static int parseGroupSize(String strSize)
    {
        try
        {
            return Integer.parseInt(strSize);
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }

    /**
     * Returns the same array when index already fits, otherwise a copy at least index+1 long and
     * usually double the size. Example: length 101 and index 101 give a copy of length max(102,
     * 202) = 202. The old contents are kept, so callers must reassign the result.
     */
    private static String[] growToFit(String[] ar, int index)
    {
        if (index < ar.length)
        {
            return ar;
        }
        return Arrays.copyOf(ar, Math.max(index + 1, ar.length * 2));
    }

    /**
     * Loads the form definition. It POSTs CMD=LoadRunReportWizardWizTables with credentials,
     * screen size and the opener's parameters. Reply format: field 0 is a group size, then
     * repeated (tag, payload) groups. The first group-size fields are read at each step, and every
     * input widget is hidden first, so only tags present in the reply become visible. On failure
     * the suggestion table shows the error dump instead.
     */
    public void DoLoadWizTablesFromServer()
    {

        String CMD="LoadRunReportWizardWizTables";
        String UserName="";
        String UserPassword="";
        String ServerURL="";
        String SendData="";

        Intent intentMessage = getIntent();
        this.strParamFromOpener =intentMessage.getStringExtra(this.EXTRA_MESSAGE);

        // The opener's parameters are appended as raw extra form fields, both here and in
        // RunReportWizardSearch, so a leading "&" is added when missing. Example: "ReportID=7"
        // becomes "&ReportID=7". An empty string stays empty.
        if (this.strParamFromOpener.length()>0)
        {
            if (!this.strParamFromOpener.substring(0,1).equals("&"))
            {
                this.strParamFromOpener="&"+this.strParamFromOpener;
            }

        }


        // get prefs values
        SharedPreferences settings = this.getSharedPreferences(RunReportWizard.My_Params_PREFS_NAME, MODE_PRIVATE);

        ServerURL=settings.getString("ServerURL","");
        UserName=settings.getString("UserName","");
        UserPassword=settings.getString("UserPassword","");

        String ConnectTimeout=settings.getString("ConnectTimeout","10");
        // The preference holds seconds as text, which may be fractional. Example: "2.5" gives 2500
        // ms for HttpURLConnection.
        int intConnectTimeout= (int) (1000* Float.parseFloat(ConnectTimeout));

        String ReadTimeout=settings.getString("ConnectTimeout","30");
        int intReadTimeout= (int) (1000* Float.parseFloat(ReadTimeout));





        // Start of the timing that is saved as LastCmdConnExecTime after the request, whether it
        // succeeded or failed.
        long startTime=System.currentTimeMillis();


        String result="";
        String strError="";

        URL url;

        try
        {


            url = new URL(ServerURL+"/IPhoneWebService.asp");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Every value is URL-encoded except strParamFromOpener, which is appended as-is
            // because it is already a list of "&name=value" pairs.
            SendData=
                    "UserName="+URLEncoder.encode(UserName, "UTF-8")
                            +"&UserPassword="+URLEncoder.encode(UserPassword, "UTF-8")
                            +"&ScreenWidth="+URLEncoder.encode(String.valueOf(this.ScreenWidth), "UTF-8")
                            +"&ScreenHeight="+URLEncoder.encode(String.valueOf(this.ScreenHeight), "UTF-8")
                            +"&CMD="+URLEncoder.encode(CMD, "UTF-8")
                            +"&UniqDeviceID="+URLEncoder.encode(settings.getString("UniqDeviceID",""), "UTF-8")
                            +this.strParamFromOpener;

            // Each request reports the previous command's name and duration, read from preferences
            // before this call overwrites them further down.
            SendData=SendData
                    +"&LastCmdSend="+URLEncoder.encode(settings.getString("LastCmdSend",""), "UTF-8");
            SendData=SendData
                    +"&LastCmdConnExecTime="+URLEncoder.encode(settings.getString("LastCmdConnExecTime",""), "UTF-8");



            connection.setConnectTimeout(intConnectTimeout);
            connection.setReadTimeout(intReadTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects (true);
            // Fixed-length streaming needs the exact body size before the body is written, so
            // SendData must not change after this line.
            connection.setFixedLengthStreamingMode(SendData.getBytes().length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(SendData);
            out.flush();
            out.close();

            // Lines are joined with no separator, so line breaks in the reply are dropped before
            // it is split on ".!!.".
            Scanner inStream = new Scanner(connection.getInputStream());
            while(inStream.hasNextLine())
                result+=(inStream.nextLine());


        }

        catch(MalformedURLException error)
        {
            //Handles an incorrectly entered URL
            strError="Err1:"+error.toString();
        }
        catch(IOException error)

        {
            //Handles input and output errors
            strError="Err2:"+ error.toString();
        }


        SharedPreferences.Editor editor = settings.edit();
        // Stores the elapsed milliseconds as a float string, so 1234 ms is saved as "1234.0". It
        // is sent as LastCmdConnExecTime by the next request.
        editor.putString("LastCmdConnExecTime",  Float.toString(System.currentTimeMillis()-startTime));
        editor.putString("LastCmdSend",  CMD);


        // commit writes synchronously, so the next request (possibly a lookup posted right after)
        // sees these values.
        editor.commit();

        // Placeholder that is replaced by the split result whenever strError is empty; when there
        // is an error it is not read.
        String[] AryResult="".split(".");

        int intGroupSize=0;

        if (strError.length()==0)
        {


            // Example reply "2.!!.Date.!!.Period.!!.NumericA.!!.Amount" splits into
            // ["2","Date","Period","NumericA","Amount"], giving group size 2.
            AryResult=result.split(this.IPhoneDelimiter_RegExp);

            if (AryResult.length>1)
            {
                intGroupSize=parseGroupSize(AryResult[0]);
                // A group size below 1, including non-numeric text, means the server sent an
                // error; the second field is then taken as the message to show.
                if (intGroupSize<1)
                {
                    strError=AryResult[1];
                }
            }
            else
            {
                strError="Result From Server is Short";
            }


        }


        // Column widths for select-list rows: 75% of the screen for the label and 10% for each
        // side column. Example: a 1080-pixel screen gives 810 and 108.
        int RunReportWizardListWidth=(int) (this.ScreenWidth*0.75);
        int RunReportWizardCheckWidth=(int) (this.ScreenWidth*0.1);



        if (strError.length()==0)
        {

            // Old rows are cleared before the list is rebuilt, since the counter
            // RunReportWizardSelectListACBPtr is reset to 0 when a SelectListAList tag is found.
            this.RunReportWizardSelectListATableLayout.removeAllViews();

            this.RunReportWizardSelectListATableLayout.setStretchAllColumns(true);

            Button RunReportWizardllSelectListBtn= (Button) this.findViewById(R.id.RunReportWizardllSelectListBtn);
            RunReportWizardllSelectListBtn.setVisibility(View.INVISIBLE);

            TextView RunReportWizardllSelectBoxATitle= (TextView) this.findViewById(R.id.RunReportWizardllSelectBoxATitle);
            RunReportWizardllSelectBoxATitle.setVisibility(View.INVISIBLE);

            SpinnerRunReportWizardllSelectBoxA=(Spinner) this.findViewById(R.id.RunReportWizardllSelectBoxA);
            SpinnerRunReportWizardllSelectBoxA.setVisibility(View.INVISIBLE);


            TextView RunReportWizardAccountKeyTitle= (TextView) this.findViewById(R.id.RunReportWizardAccountKeyTitle);
            RunReportWizardAccountKeyTitle.setVisibility(View.INVISIBLE);


            EditText MyRunReportWizardAccountKey= (EditText) this.findViewById(R.id.RunReportWizardAccountKey) ;
            MyRunReportWizardAccountKey.setVisibility(View.INVISIBLE);

            TextView RunReportWizardToDateTitle= (TextView) this.findViewById(R.id.RunReportWizardToDateTitle);
            RunReportWizardToDateTitle.setVisibility(View.INVISIBLE);

            EditText MyRunReportWizardToDate= (EditText) this.findViewById(R.id.RunReportWizardToDate) ;
            MyRunReportWizardToDate.setVisibility(View.INVISIBLE);

            TextView RunReportWizardFromDateTitle= (TextView) this.findViewById(R.id.RunReportWizardFromDateTitle);
            RunReportWizardFromDateTitle.setVisibility(View.INVISIBLE);

            EditText MyRunReportWizardFromDate= (EditText) this.findViewById(R.id.RunReportWizardFromDate) ;
            MyRunReportWizardFromDate.setVisibility(View.INVISIBLE);

            TextView RunReportWizardNumericATitle= (TextView) this.findViewById(R.id.RunReportWizardNumericATitle);
            RunReportWizardNumericATitle.setVisibility(View.INVISIBLE);

            EditText MyRunReportWizardNumericA= (EditText) this.findViewById(R.id.RunReportWizardNumericA) ;
            MyRunReportWizardNumericA.setVisibility(View.INVISIBLE);

            TextView RunReportWizardStringATitle= (TextView) this.findViewById(R.id.RunReportWizardStringATitle);
            RunReportWizardStringATitle.setVisibility(View.INVISIBLE);

            EditText MyRunReportWizardStringA= (EditText) this.findViewById(R.id.RunReportWizardStringA) ;
            MyRunReportWizardStringA.setVisibility(View.INVISIBLE);


            int intMainArPtr=0;

            // Starting at 1 skips the group-size field; each step moves one group forward. The i+1
            // < length test makes sure the payload after the tag exists. Example with
            // ["2","Date","Period","NumericA","Amount"]: i=1 reads Date/Period, i=3 reads
            // NumericA/Amount, and i=5 stops because 6 is not below 5. Unknown tags are passed
            // over.
            for (int i = 1; i+intMainArPtr+1 < AryResult.length; i+=intGroupSize)
            {

                if (AryResult[i+intMainArPtr].equals("SelectListAList"))
                {

                    RunReportWizardllSelectListBtn= (Button) this.findViewById(R.id.RunReportWizardllSelectListBtn);
                    RunReportWizardllSelectListBtn.setVisibility(View.VISIBLE);

                    this.RunReportWizardSelectListACBPtr=0;



                    // Payload layout after splitting on "//": [0] per-entry group size, [2] button
                    // caption, and entries from index 3. Inside each entry, +0 is the value, +2 is
                    // a hex colour without "#" (empty means white), +3 is the y/n checked flag and
                    // +4 is the label.
                    String[] strprep=AryResult[i+1].split(this.SecondaryDelimiter_RegExp);

                    int intLclArPtr=0;
                    int intLclGroupSize=parseGroupSize(strprep[intLclArPtr]);

                    RunReportWizardllSelectListBtn= (Button) this.findViewById(R.id.RunReportWizardllSelectListBtn);
                    if (strprep.length>2)
                    {
                        RunReportWizardllSelectListBtn.setText(strprep[2]);
                    }
                    // The group size must be positive, otherwise j would never advance. The j+4
                    // test keeps the label index inside the array, so a trailing partial entry is
                    // dropped.
                    for (int j = 3; (intLclGroupSize>0)&&(j+4 < strprep.length); j+=intLclGroupSize)
                    {

                        // Incremented before storing, which keeps entries 1-based and keeps ids
                        // 12000+ptr above 12000.
                        this.RunReportWizardSelectListACBPtr++;
                        this.arRunReportWizardSelectListA=growToFit(this.arRunReportWizardSelectListA,this.RunReportWizardSelectListACBPtr);
                        this.arRunReportWizardSelectListAChecked=growToFit(this.arRunReportWizardSelectListAChecked,this.RunReportWizardSelectListACBPtr);
                        this.arRunReportWizardSelectListA[this.RunReportWizardSelectListACBPtr]=strprep[j+0];
                        this.arRunReportWizardSelectListAChecked[this.RunReportWizardSelectListACBPtr]=strprep[j+3];


                        String ColorSt;
                        if (strprep[j+2].length()==0)
                        {
                            ColorSt="#ffffff";
                        }
                        else
                        {
                            ColorSt="#"+strprep[j+2];
                        }



                        TableRow row= new TableRow(this);


                        TextView OneMessage= new TextView(this);
                        OneMessage.setWidth(RunReportWizardCheckWidth);
                        row.addView(OneMessage);

                        OneMessage= new TextView(this);
                        OneMessage.setWidth(RunReportWizardListWidth);
                        // The server marks line breaks as "<br>"; they become newlines for the
                        // TextView.
                        OneMessage.setText(strprep[j+4].replace("<br>","\n"));
                        OneMessage.setBackgroundColor(Color.parseColor(ColorSt));
                        OneMessage.setTextColor(Color.parseColor("#000000"));

                        OneMessage.setGravity(Gravity.RIGHT);

                        OneMessage.setTypeface(null,Typeface.NORMAL);
                        OneMessage.setTextSize(18);
                        row.addView(OneMessage);

                        CheckBox cb= new CheckBox(this);
                        cb.setWidth(RunReportWizardCheckWidth);
                        // Matching ignores case, so "Y" or "y" pre-checks the box. The same flag
                        // string was saved at the same index above, so the array and the box start
                        // in agreement.
                        if ((strprep[j+3].toUpperCase()).equals("y".toUpperCase()))
                        {
                            cb.setChecked(true);
                        }
                        cb.setText("  ");
                        cb.setTextSize(15);
                        cb.setTypeface(null,Typeface.NORMAL);
                        cb.setGravity(Gravity.CENTER);
                        // onClick relies on this id: subtracting 12000 gives back the array index.
                        // It also relies on these ids staying at or below 15000, which means at
                        // most 3000 entries.
                        cb.setId(12000+this.RunReportWizardSelectListACBPtr);
                        cb.setOnClickListener(this);
                        // Text colour is set to the background colour, which keeps the two-space
                        // caption invisible.
                        cb.setTextColor(Color.parseColor(ColorSt));
                        cb.setBackgroundColor(Color.parseColor(ColorSt));


                        row.addView(cb);


                        this.RunReportWizardSelectListATableLayout.addView(row);

                    }
                    this.RunReportWizardSelectListATableLayout.setVisibility(View.GONE);
                    this.SelectListATableIsVisible=false;
                }
                else
                {
                    if (AryResult[i+intMainArPtr].equals("SelectBoxAList"))
                    {
                        this.RunReportWizardllSelectBoxASpinnerPTR=0;
                        SpinnerRunReportWizardllSelectBoxA=(Spinner) this.findViewById(R.id.RunReportWizardllSelectBoxA);
                        RunReportWizardllSelectBoxATitle= (TextView) this.findViewById(R.id.RunReportWizardllSelectBoxATitle);
                        RunReportWizardllSelectBoxATitle.setVisibility(View.VISIBLE);
                        SpinnerRunReportWizardllSelectBoxA.setVisibility(View.VISIBLE);

                        List<String> categories = new ArrayList<String>();

                        // Payload layout: [0] per-entry group size, [1] title, and entries from
                        // index 2. Inside each entry, +0 is the value, +1 is the label shown and
                        // +2 is the y/n selected flag.
                        String[] strprep=AryResult[i+1].split(this.SecondaryDelimiter_RegExp);

                        int intLclArPtr=0;
                        int intCount=0;
                        int intSavedSel=0;
                        int intLclGroupSize=parseGroupSize(strprep[intLclArPtr]);

                        RunReportWizardllSelectBoxATitle= (TextView) this.findViewById(R.id.RunReportWizardllSelectBoxATitle);
                        if (strprep.length>1)
                        {
                            RunReportWizardllSelectBoxATitle.setText(strprep[1]);
                        }

                        // Needs a positive group size to advance and j+2 inside the array.
                        // Example: "3//Region//N//North//n//S//South//y" gives values N,S, labels
                        // North,South, and selection 1.
                        for (int j = 2; (intLclGroupSize>0)&&(j+2 < strprep.length); j+=intLclGroupSize)
                        {

                            // Values are stored 0-based in the same order as categories, so the
                            // spinner position later indexes this array directly.
                            this.RunReportWizardllSelectBoxA=growToFit(this.RunReportWizardllSelectBoxA,this.RunReportWizardllSelectBoxASpinnerPTR);
                            this.RunReportWizardllSelectBoxA[this.RunReportWizardllSelectBoxASpinnerPTR]=strprep[j+0];
                            this.RunReportWizardllSelectBoxASpinnerPTR++;
                            // If more than one entry is flagged, the last one wins, since
                            // intSavedSel is overwritten each time.
                            if ((strprep[j+2].toUpperCase()).equals("y".toUpperCase()))
                            {
                                intSavedSel=intCount;
                            }

                            categories.add(strprep[intLclArPtr+j+1]);
                            intCount++;
                        }


                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, categories);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        SpinnerRunReportWizardllSelectBoxA.setAdapter(dataAdapter);
                        SpinnerRunReportWizardllSelectBoxA.setSelection(intSavedSel);

                    }
                    else
                    {
                        if (AryResult[i+intMainArPtr].equals("AccountKey"))
                        {

                            RunReportWizardAccountKeyTitle= (TextView) this.findViewById(R.id.RunReportWizardAccountKeyTitle);
                            RunReportWizardAccountKeyTitle.setVisibility(View.VISIBLE);
                            // An empty payload keeps the title from the layout; the same rule
                            // applies to the FromDate, NumericA and StringA titles below.
                            if (AryResult[i+intMainArPtr+1].length()>0)
                            {
                                RunReportWizardAccountKeyTitle.setText(AryResult[i+intMainArPtr+1]);
                            }

                            MyRunReportWizardAccountKey= (EditText) this.findViewById(R.id.RunReportWizardAccountKey);
                            MyRunReportWizardAccountKey.setVisibility(View.VISIBLE);
                        }
                        else
                        {

                            // A Date tag reveals both the from and to fields; only the from title
                            // takes the payload text.
                            if (AryResult[i+intMainArPtr].equals("Date"))
                            {


                                MyRunReportWizardFromDate= (EditText) this.findViewById(R.id.RunReportWizardFromDate);
                                MyRunReportWizardFromDate.setVisibility(View.VISIBLE);

                                RunReportWizardFromDateTitle= (TextView) this.findViewById(R.id.RunReportWizardFromDateTitle);
                                RunReportWizardFromDateTitle.setVisibility(View.VISIBLE);
                                if (AryResult[i+intMainArPtr+1].length()>0)
                                {
                                    RunReportWizardFromDateTitle.setText(AryResult[i+intMainArPtr+1]);
                                }

                                MyRunReportWizardToDate= (EditText) this.findViewById(R.id.RunReportWizardToDate);
                                MyRunReportWizardToDate.setVisibility(View.VISIBLE);

                                RunReportWizardToDateTitle= (TextView) this.findViewById(R.id.RunReportWizardToDateTitle);
                                RunReportWizardToDateTitle.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                if (AryResult[i+intMainArPtr].equals("NumericA"))
                                {
                                    RunReportWizardNumericATitle= (TextView) this.findViewById(R.id.RunReportWizardNumericATitle);
                                    RunReportWizardNumericATitle.setVisibility(View.VISIBLE);
                                    if (AryResult[i+intMainArPtr+1].length()>0)
                                    {
                                        RunReportWizardNumericATitle.setText(AryResult[i+intMainArPtr+1]);
                                    }
                                    MyRunReportWizardNumericA= (EditText) this.findViewById(R.id.RunReportWizardNumericA);
                                    MyRunReportWizardNumericA.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    if (AryResult[i+intMainArPtr].equals("StringA"))
                                    {
                                        RunReportWizardStringATitle= (TextView) this.findViewById(R.id.RunReportWizardStringATitle);
                                        RunReportWizardStringATitle.setVisibility(View.VISIBLE);
                                        if (AryResult[i+intMainArPtr+1].length()>0)
                                        {
                                            RunReportWizardStringATitle.setText(AryResult[i+intMainArPtr+1]);
                                        }
                                        MyRunReportWizardStringA= (EditText) this.findViewById(R.id.RunReportWizardStringA);
                                        MyRunReportWizardStringA.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        if (AryResult[i+intMainArPtr].equals("ActivityTitle"))
                                        {
                                            // The payload is appended after the activity's own
                                            // title string, separated by one space.
                                            this.setTitle(getResources().getString(R.string.title_activity_run_report_wizard)+" "+AryResult[i+intMainArPtr+1]);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

            }


        }

        // Also reached when the request itself failed. The dump shows the error, the raw reply and
        // the sent body, with the UserPassword value replaced by **** through the regex, which
        // stops at the next "&".
        if (strError.length()>0)
        {
            // Clear the Sugestions TableLayout

            this.TLSugestions.removeAllViews();

            TableRow row= new TableRow(this);
            TextView OneMessage= new TextView(this);
            OneMessage.setText(getResources().getString(R.string.strError));
            OneMessage.setTextColor(Color.parseColor("#ffffff"));
            OneMessage.setBackgroundColor(Color.parseColor("#ff0000"));
            OneMessage.setTextSize(20);
            row.addView(OneMessage);
            TLSugestions.addView(row);

            row= new TableRow(this);
            EditText MyEditText= new EditText(this);
            MyEditText.setText(strError);
            MyEditText.setTextColor(Color.parseColor("#ff0000"));
            MyEditText.setBackgroundColor(Color.parseColor("#ffffff"));
            MyEditText.requestFocus();
            row.addView(MyEditText);
            TLSugestions.addView(row);

            row= new TableRow(this);
            OneMessage= new TextView(this);
            OneMessage.setText(getResources().getString(R.string.strRcvdData));
            OneMessage.setTextColor(Color.parseColor("#ffffff"));
            OneMessage.setBackgroundColor(Color.parseColor("#ff0000"));
            OneMessage.setTextSize(20);
            row.addView(OneMessage);
            TLSugestions.addView(row);

            row= new TableRow(this);
            MyEditText= new EditText(this);
            MyEditText.setText(result);
            MyEditText.setTextColor(Color.parseColor("#ff0000"));
            MyEditText.setBackgroundColor(Color.parseColor("#ffffff"));
            row.addView(MyEditText);
            TLSugestions.addView(row);

            row= new TableRow(this);
            OneMessage= new TextView(this);
            OneMessage.setText(getResources().getString(R.string.strSndData));
            OneMessage.setTextColor(Color.parseColor("#ffffff"));
            OneMessage.setBackgroundColor(Color.parseColor("#ff0000"));
            OneMessage.setTextSize(20);
            row.addView(OneMessage);
            TLSugestions.addView(row);

            row= new TableRow(this);
            MyEditText= new EditText(this);
            MyEditText.setText(SendData.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
            MyEditText.setTextColor(Color.parseColor("#ff0000"));
            MyEditText.setBackgroundColor(Color.parseColor("#ffffff"));
            row.addView(MyEditText);
            TLSugestions.addView(row);


        }
    }


    /**
     * Decides on each edit whether to send an account lookup. Empty input clears suggestions. A
     * lone space cycles the search mode. Input shorter than MinCharsForAjax, or containing the "
     * <<" or ">>" of a chosen suggestion, sends nothing. Anything else posts DoFillAKFromServer to
     * the UI thread.
     */
    final TextWatcher AKtextChecker = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(final CharSequence input, int start, int before, int count) {

            // Reset on every change; each check below can only clear it.
            GetAKMatchFromServer = true;





            // Clearing the field removes stale suggestions. This branch also runs when the space
            // handler below calls setText(""), because that re-enters this watcher with empty
            // input.
            if (input.length()==0)
            {

                TLSugestions.removeAllViews();

                GetAKMatchFromServer = false;

            }
            else
            {
                // A single space cycles the search mode: account key, name, middle of name
                if ((GetAKMatchFromServer)&&(input.length()==1)&&(input.toString().equals(" ")))
                {
                    // Cleared first so the rest of this call sends no lookup for the space itself.
                    GetAKMatchFromServer = false;
                    if (AKANMiddel.equals("K"))
                    {
                        AKANMiddel="N";
                    }
                    else
                    {
                        if (AKANMiddel.equals("N"))
                        {
                            AKANMiddel="M";
                        }
                        else
                        {
                            AKANMiddel="K";
                        }
                    }

                    EditText myAKEDITText=(EditText) findViewById(R.id.RunReportWizardAccountKey) ;
                    String ColorSt;
                    String strHintFinalMessage;
                    if (AKANMiddel.equals("K"))
                    {
                        ColorSt=YellowColor;
                        strHintFinalMessage=getResources().getString(R.string.strAccountKeyAjaxHint);
                    }
                    else
                    {
                        if (AKANMiddel.equals("N"))
                        {
                            ColorSt=GreenColor;
                            strHintFinalMessage=getResources().getString(R.string.strAccountNameAjaxHint);
                        }
                        else
                        {
                            ColorSt=OrangeColor;
                            strHintFinalMessage=getResources().getString(R.string.strAccountNameMiddelAjaxHint);
                        }

                    }

                    myAKEDITText.setBackgroundColor(Color.parseColor(ColorSt));
                    myAKEDITText.setHint(strHintFinalMessage);
                    // Removes the space. The nested watcher call that follows clears the
                    // suggestion table.
                    myAKEDITText.setText("");

                }
            }

            if ((GetAKMatchFromServer)&&(input.length()<MinCharsForAjax))
            {
                GetAKMatchFromServer = false;
            }

            // A space is appended because split drops trailing empty strings. Example: "Acme >>"
            // split on ">>" gives one part, but "Acme >> " gives two. Text placed by onClick after
            // a suggestion is chosen contains these markers, so choosing one does not send a new
            // lookup or overwrite LastSelectedAccountKey.
            if ((GetAKMatchFromServer)&&((input+" ").split(" <<").length>1))
            {
                GetAKMatchFromServer = false;

            }

            if ((GetAKMatchFromServer)&&((input+" ").split(">>").length>1))
            {
                GetAKMatchFromServer = false;

            }


            if (GetAKMatchFromServer)
            {




                // In key mode the typed text itself becomes the key, so a search works without
                // picking a suggestion. In name modes the key changes only when a suggestion is
                // clicked.
                if (AKANMiddel.equals("K"))
                {
                    LastSelectedAccountKey=input.toString();
                }

                // Start a thread that hands the lookup back to the UI thread
                new Thread() {
                    public void run() {
                        // Post a message to the UI thread
                        AKFillhandler.post(new Runnable() {
                            // Runs on the UI thread through AKFillhandler. Each qualifying
                            // keystroke posts its own request, and these run one after another in
                            // the order they were posted.
                            public void run() {
                                // Do the work on the UI thread
                                DoFillAKFromServer(input.toString());
                            }
                        });
                    }
                }.start();




            }

        }

    };

    /**
     * Fetches suggestions for the typed text. It POSTs CMD=FillAKAdapter with AKInput and the
     * current AKANMiddel mode. The reply is split like the form reply: field 0 is a group size,
     * and only the first field of each group is shown, as a clickable row. The shared timing
     * preferences are updated the same way, and failures show the same error dump in the
     * suggestion table.
     */
    public void DoFillAKFromServer(String CurrentAccountKey)
    {

        String CMD="FillAKAdapter";
        String UserName="";
        String UserPassword="";
        String ServerURL="";
        String SendData="";

        // get prefs values
        SharedPreferences settings = this.getSharedPreferences(RunReportWizard.My_Params_PREFS_NAME, MODE_PRIVATE);

        ServerURL=settings.getString("ServerURL","");
        UserName=settings.getString("UserName","");
        UserPassword=settings.getString("UserPassword","");

        String ConnectTimeout=settings.getString("ConnectTimeout","10");
        int intConnectTimeout= (int) (1000* Float.parseFloat(ConnectTimeout));

        String ReadTimeout=settings.getString("ConnectTimeout","30");
        int intReadTimeout= (int) (1000* Float.parseFloat(ReadTimeout));

        long startTime=System.currentTimeMillis();


        String result="";
        String strError="";


        URL url;

        try
        {


            url = new URL(ServerURL+"/IPhoneWebService.asp");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();



            SendData=
                    "UserName="+URLEncoder.encode(UserName, "UTF-8")
                            +"&UserPassword="+URLEncoder.encode(UserPassword, "UTF-8")
                            +"&AKInput="+URLEncoder.encode(CurrentAccountKey, "UTF-8")
                            +"&AKANMiddel="+URLEncoder.encode(this.AKANMiddel, "UTF-8")
                            +"&CMD="+URLEncoder.encode(CMD, "UTF-8")
                            +"&UniqDeviceID="+URLEncoder.encode(settings.getString("UniqDeviceID",""), "UTF-8")
                    ;

            SendData=SendData
                    +"&LastCmdSend="+URLEncoder.encode(settings.getString("LastCmdSend",""), "UTF-8");
            SendData=SendData
                    +"&LastCmdConnExecTime="+URLEncoder.encode(settings.getString("LastCmdConnExecTime",""), "UTF-8");






            connection.setConnectTimeout(intConnectTimeout);
            connection.setReadTimeout(intReadTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects (true);
            connection.setFixedLengthStreamingMode(  SendData.getBytes().length  );
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(SendData);
            out.flush();
            out.close();


            Scanner inStream = new Scanner(connection.getInputStream());
            while(inStream.hasNextLine())
                result+=(inStream.nextLine());


        }


        catch(MalformedURLException error)
        {
            //Handles an incorrectly entered URL
            strError="Err1:"+error.toString();
        }
        catch(IOException error)

        {
            //Handles input and output errors
            strError="Err2:"+ error.toString();
        }


        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LastCmdConnExecTime",  Float.toString(System.currentTimeMillis()-startTime));
        editor.putString("LastCmdSend",  CMD);


        editor.commit();

        String[] AryResult="".split(".");

        int intGroupSize=0;

        if (strError.length()==0)
        {


            // Example: "1.!!.Acme <<1042>>.!!.Beta <<2001>>" gives group size 1 and two suggestion
            // rows.
            AryResult=result.split(this.IPhoneDelimiter_RegExp);

            if (AryResult.length>1)
            {
                intGroupSize=parseGroupSize(AryResult[0]);
                if (intGroupSize<1)
                {
                    strError=AryResult[1];
                }
            }
            else
            {
                strError="Result From Server is Short";
            }


        }

        int intArPtr=0;


        if (strError.length()==0)
        {


            // Clear the Sugestions TableLayout
            TLSugestions.removeAllViews();
            int intCount=0;

            // Each group gives one row, with its first field as the text; the other fields of the
            // group are not shown. intArPtr stays 0.
            for (int i = 1; i < AryResult.length; i+=intGroupSize)
            {
                intCount++;

                // A 3-point black row goes before each suggestion as a separator.
                TableRow row= new TableRow(this);
                TextView OneMessage= new TextView(this);
                OneMessage.setText(" ");
                OneMessage.setTextSize(3);
                OneMessage.setBackgroundColor(Color.parseColor("#000000"));
                row.addView(OneMessage);
                TLSugestions.addView(row);


                String ColorSt="#ffff00";
                // Only when the reply holds exactly one group: if its text is longer than 5
                // characters and starts with "====", the row turns pink instead of yellow.
                if (AryResult.length==intGroupSize+1)
                {
                    if (AryResult[i].length()>5)
                    {
                        if (AryResult[i].substring(0,4).equals("===="))
                        {
                            ColorSt="#ffaaaa";
                        }
                    }
                }

                row= new TableRow(this);
                OneMessage= new TextView(this);
                OneMessage.setText( AryResult[i+intArPtr]);
                OneMessage.setClickable(true);
                // intCount starts at 1 here, so ids are 15001 and up, which is the range onClick
                // treats as suggestions.
                OneMessage.setId(15000 + intCount);

                OneMessage.setBackgroundColor(Color.parseColor(ColorSt));
                OneMessage.setTextSize(20);
                OneMessage.setGravity(Gravity.RIGHT);
                OneMessage.setOnClickListener(this);
                row.addView(OneMessage);
                TLSugestions.addView(row);

            }






        }


        if (strError.length()>0)
        {
            // Clear the Sugestions TableLayout

            this.TLSugestions.removeAllViews();

            TableRow row= new TableRow(this);
            TextView OneMessage= new TextView(this);
            OneMessage.setText(getResources().getString(R.string.strError));
            OneMessage.setTextColor(Color.parseColor("#ffffff"));
            OneMessage.setBackgroundColor(Color.parseColor("#ff0000"));
            OneMessage.setTextSize(20);
            row.addView(OneMessage);
            TLSugestions.addView(row);

            row= new TableRow(this);
            EditText MyEditText= new EditText(this);
            MyEditText.setText(strError);
            MyEditText.setTextColor(Color.parseColor("#ff0000"));
            MyEditText.setBackgroundColor(Color.parseColor("#ffffff"));
            MyEditText.requestFocus();
            row.addView(MyEditText);
            TLSugestions.addView(row);

            row= new TableRow(this);
            OneMessage= new TextView(this);
            OneMessage.setText(getResources().getString(R.string.strRcvdData));
            OneMessage.setTextColor(Color.parseColor("#ffffff"));
            OneMessage.setBackgroundColor(Color.parseColor("#ff0000"));
            OneMessage.setTextSize(20);
            row.addView(OneMessage);
            TLSugestions.addView(row);

            row= new TableRow(this);
            MyEditText= new EditText(this);
            MyEditText.setText(result);
            MyEditText.setTextColor(Color.parseColor("#ff0000"));
            MyEditText.setBackgroundColor(Color.parseColor("#ffffff"));
            row.addView(MyEditText);
            TLSugestions.addView(row);

            row= new TableRow(this);
            OneMessage= new TextView(this);
            OneMessage.setText(getResources().getString(R.string.strSndData));
            OneMessage.setTextColor(Color.parseColor("#ffffff"));
            OneMessage.setBackgroundColor(Color.parseColor("#ff0000"));
            OneMessage.setTextSize(20);
            row.addView(OneMessage);
            TLSugestions.addView(row);

            row= new TableRow(this);
            MyEditText= new EditText(this);
            MyEditText.setText(SendData.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
            MyEditText.setTextColor(Color.parseColor("#ff0000"));
            MyEditText.setBackgroundColor(Color.parseColor("#ffffff"));
            row.addView(MyEditText);
            TLSugestions.addView(row);


        }
    }

    /**
     * Handles suggestion rows and select-list checkboxes by id range. The 15000 test must come
     * first, because suggestion ids are also above 12000.
     */
    @Override
    public void onClick(View v)
    {


        if (v.getId()>15000)
        {
            EditText myAKEDITText=(EditText) findViewById(R.id.RunReportWizardAccountKey) ;
            TextView mySelectedTV=(TextView) v ;

            mySelectedTV.setBackgroundColor(Color.parseColor("#1d3555"));

            String strSelected=mySelectedTV.getText().toString();
            // Takes the key between " <<" and ">>". Example: "Acme Ltd <<1042>>" splits into "Acme
            // Ltd" and "1042>>"; with a space added this becomes "1042>> ", whose split on ">>"
            // gives "1042". Text without both markers leaves LastSelectedAccountKey unchanged.
            String[] strAccountKey=strSelected.split(" <<");
            if (strAccountKey.length>1)
            {
                strAccountKey[1]=strAccountKey[1]+" ";
                String[] strLastSelectedAccountKey=strAccountKey[1].split(">>");
                if (strLastSelectedAccountKey.length>1)
                {
                    this.LastSelectedAccountKey=strLastSelectedAccountKey[0];

                }
            }

            // Setting this text fires the TextWatcher. The " <<" check there stops both a new
            // lookup and a key-mode overwrite of the key parsed above.
            myAKEDITText.setText(strSelected);
            myAKEDITText.selectAll();
            TLSugestions.removeAllViews();
        }
        else
        {
            if (v.getId()>12000)
            {
                // Looks up the same view by its own id. The id minus 12000 is the 1-based index
                // given when the list was built.
                CheckBox MySelectListACB=(CheckBox) findViewById(v.getId()) ;


                if (MySelectListACB.isChecked())
                {
                    this.arRunReportWizardSelectListAChecked[v.getId()-12000]="y";
                }
                else
                {
                    this.arRunReportWizardSelectListAChecked[v.getId()-12000]="n";
                }
            }

        }



    }

    /**
     * Shows or hides the select-list table and flips the flag that tracks it. It takes a View so
     * it has the shape of a click handler.
     */
    public void RunReportWizardSHowHideSelectListA(View view) throws UnsupportedEncodingException  {


        if (this.SelectListATableIsVisible)
        {
            this.RunReportWizardSelectListATableLayout.setVisibility(View.GONE);
        }
        else
        {
            this.RunReportWizardSelectListATableLayout.setVisibility(View.VISIBLE);
        }
        this.SelectListATableIsVisible = !this.SelectListATableIsVisible;
    }

    /**
     * Builds the report query and opens RunReportResult with it as EXTRA_MESSAGE. The query has
     * the stored account key (not the field text), both dates, NumericA, StringA, the checked
     * select-list values, the spinner value and the opener's parameters. Hidden fields are still
     * sent, with whatever text they hold.
     */
    public void RunReportWizardSearch(View view) throws UnsupportedEncodingException  {
        Toast.makeText(this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_SHORT).show();

        String SendData="";

        SendData="&AccountKey="+URLEncoder.encode(this.LastSelectedAccountKey, "UTF-8");

        EditText RunReportWizardFromDate=(EditText) findViewById(R.id.RunReportWizardFromDate);
        SendData=SendData+"&FromDate="+URLEncoder.encode(RunReportWizardFromDate.getText().toString(), "UTF-8");

        EditText RunReportWizardToDate=(EditText) findViewById(R.id.RunReportWizardToDate);
        SendData=SendData+"&ToDate="+URLEncoder.encode(RunReportWizardToDate.getText().toString(), "UTF-8");

        EditText RunReportWizardNumericA=(EditText) findViewById(R.id.RunReportWizardNumericA);
        SendData=SendData+"&NumericA="+URLEncoder.encode(RunReportWizardNumericA.getText().toString(), "UTF-8");

        EditText RunReportWizardStringA=(EditText) findViewById(R.id.RunReportWizardStringA);
        SendData=SendData+"&StringA="+URLEncoder.encode(RunReportWizardStringA.getText().toString(), "UTF-8");

        String strSelectListAList="";
        // Joins the values of checked entries with commas, in list order. Example: entries 1 and 3
        // checked with values A and C give "A,C", which is sent encoded as "A%2CC".
        for (int SelectListACBPtr=1;SelectListACBPtr<=this.RunReportWizardSelectListACBPtr;SelectListACBPtr++)
        {

            if ((this.arRunReportWizardSelectListAChecked[SelectListACBPtr].toUpperCase()).equals("y".toUpperCase()))
            {
                if (strSelectListAList.length()>0)
                {
                    strSelectListAList=strSelectListAList+",";
                }
                strSelectListAList=strSelectListAList+this.arRunReportWizardSelectListA[SelectListACBPtr];
            }
        }
        if (strSelectListAList.length()==0)
        {
            strSelectListAList="";
        }
        SendData=SendData+"&SelectListAList="+URLEncoder.encode(strSelectListAList, "UTF-8");

        String strSelectBoxA="";
        // The spinner is read only when the last load filled it. Its position indexes the 0-based
        // value array built alongside the adapter.
        if (this.RunReportWizardllSelectBoxASpinnerPTR>0)
        {
            int selectedPosition = this.SpinnerRunReportWizardllSelectBoxA.getSelectedItemPosition();
            strSelectBoxA=this.RunReportWizardllSelectBoxA[selectedPosition];

        }

        SendData=SendData+"&SelectBoxA="+URLEncoder.encode(strSelectBoxA, "UTF-8");

        // The opener's parameters already start with "&", so they append directly to the query.
        SendData=SendData+this.strParamFromOpener;





        Intent chosenActivityIntent=new Intent(this,RunReportResult.class);
        chosenActivityIntent.putExtra(this.EXTRA_MESSAGE,SendData);
        startActivity(chosenActivityIntent);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_run_report_wizard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The Up button returns to the parent activity in the same task; other items go to the
            // default handling.
            case android.R.id.home:

                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.navigateUpFromSameTask(this);

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
