/*
 * Fetches a list of service-lab records from a server and shows each one as a button followed by
 * detail rows. onCreate shows a progress dialog and hands DoShowServiceLabList to the main-thread
 * handler. That method POSTs the stored credentials and the opener's extra to
 * IPhoneWebService.asp, then splits the reply into a header of field descriptors and fixed-width
 * records, filling SLLlinearLayout. Record buttons and Waze rows get view ids offset by 9000 and
 * 11000, so onClick can map a click back to the record-ID array or the Waze-address array. A
 * failed load instead shows the error, the raw reply and the sent body with the password masked.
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
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Pattern;

public class ServiceLabList extends Activity implements View.OnClickListener {
    /**
     * Key for the extra this activity reads from its intent; the same key carries the record ID to
     * ServiceLab.
     */
    public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
    /**
     * Text from the opening intent, normalised to start with "&" so it can be appended to the POST
     * body as extra form fields.
     */
    public String strParamFromOpener;

    private ProgressDialog dialog;
    private final Handler handler = new Handler();
    private final static String My_Params_PREFS_NAME = null;
    int ServiceLabRecordIDPtr;
    /**
     * Slot 0 stays unused; records fill slots 1..999 in display order, and a button's view id
     * minus 9000 is its slot.
     */
    int[] arServiceLabRecordID = new int[1000]; //Put the Ids of all the elements selecteble by the user

    /**
     * As with the record IDs, slot 0 is unused and a Waze row's view id minus 11000 is its slot.
     */
    String[] arWazeAddress = new String[1000]; //Addresses opened in Waze, indexed by WazeAddressPtr
    int WazeAddressPtr; //Last used index in arWazeAddress

    /**
     * Dots are bracketed so they match literally; the whole reply is a flat list of cells
     * separated by this token.
     */
    String IPhoneDelimiter_RegExp = "[.][!][!][.]";//".!!." separates the fields
    /**
     * Splits a field descriptor "Name//Type" into name and display type, and also splits the
     * scheme off ServerURL.
     */
    String SecondaryDelimiter_RegExp = "[/][/]";//Two slashes "//"

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_lab_list);

        // The request below runs on the main thread, which the default thread policy at this level
        // rejects for network calls; permitAll lifts that check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Toast.makeText(ServiceLabList.this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_LONG).show();
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.strGettingData));
        dialog.show();
        // The thread only posts back to the handler created on the main thread, so the list is
        // built on the UI thread, and the dialog is dismissed only after building finishes.
        new Thread(){
            public void run(){
                handler.post(new Runnable(){
                    public void run(){
                        DoShowServiceLabList();
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }//onCreate

    void DoShowServiceLabList(){
        String strServerURL;
        String strNumOfFieldsFromServer = ""; String FromServer = "";

        strParamFromOpener = getIntent().getStringExtra(EXTRA_MESSAGE);
        // For example "ID=5" becomes "&ID=5"; an empty extra is left as is and adds nothing to the
        // body.
        if(strParamFromOpener.length()>0){//When invoked from same record
            if (!strParamFromOpener.substring(0,1).equals("&")) {
                strParamFromOpener = "&" + strParamFromOpener;
            }
        }

        SharedPreferences pref  = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
        strServerURL= pref.getString("ServerURL", "");
        String strUserName =pref.getString("UserName", "");
        String strUserPassword=pref.getString("UserPassword", "");
        // Timeouts are stored as seconds in text, so "2.5" becomes 2500 ms and the default "10"
        // becomes 10000 ms.
        int nConnectTimeout = (int)(Float.parseFloat(pref.getString("ConnectTimeout", "10"))*1000);
        int nReadTimeout = (int)(Float.parseFloat(pref.getString("ConnectTimeout", "30"))*1000);

        // Times the whole attempt, failures included; the result is saved after the request for
        // the next call to report.
        long StartTimeOfExec = System.currentTimeMillis();

        String strMapSelection = pref.getString("MapType", "");

        String strErr ="";
        String urlStr;
        String strBody = "";
        try {
            urlStr = strServerURL + "/IPhoneWebService.asp";
            URL url = new URL(urlStr);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // strParamFromOpener is appended without encoding because it already holds complete
            // "&name=value" pairs.
            strBody = "UserName=" + URLEncoder.encode(strUserName, "UTF-8") + "&UserPassword=" + URLEncoder.encode(strUserPassword, "UTF-8") + "&CMD=" + URLEncoder.encode("LoadSLL", "UTF-8") +
                    "&UniqDeviceID=" + URLEncoder.encode(pref.getString("UniqDeviceID", ""),"UTF-8") + strParamFromOpener;

            // Reports the previous command and its duration, read from preferences before they are
            // overwritten below.
            strBody = strBody + "&LastCmdSend=" + URLEncoder.encode(pref.getString("LastCmdSend", ""), "UTF-8");
            strBody = strBody + "&LastCmdConnExecTime=" + URLEncoder.encode(pref.getString("LastCmdConnExecTime", ""), "UTF-8");

            urlConnection.setConnectTimeout(nConnectTimeout);
            urlConnection.setReadTimeout(nReadTimeout);

            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // Fixed-length mode requires the number of bytes written to match this length exactly.
            urlConnection.setFixedLengthStreamingMode(strBody.getBytes().length);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
//send the POST out
            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            out.print(strBody);
            out.flush();
            out.close();

//build the string to store the response text from the server
            String response = "";
//start listening to the stream
            Scanner inStream = new Scanner(urlConnection.getInputStream());

//process the stream and append it to the response
            while(inStream.hasNextLine())
                response+=(inStream.nextLine());

            // Reply lines were joined without separators, so the reply is one string to be split
            // on the cell delimiter.
            FromServer = response;
            strErr = "";
        }
        catch (MalformedURLException ex1) {
            strErr = "Err1:" + ex1.toString();
            FromServer = "";
        }
        catch (IOException ex2){
            strErr = "Err2:" + ex2.toString();
            FromServer = "";
        }

        // Stored as a float string, so an elapsed 1234 ms is saved as "1234.0".
        long ElapsedTime = System.currentTimeMillis()-StartTimeOfExec;
        SharedPreferences.Editor editorPref = pref.edit();
        editorPref.putString("LastCmdConnExecTime", Float.toString(ElapsedTime));
        editorPref.putString("LastCmdSend", "LoadSLL");
        editorPref.commit();
        LinearLayout insertPoint = (LinearLayout) findViewById(R.id.SLLlinearLayout);
        String[] strCellContains = { "" };
        //Split the received RECORDS:
        if (strErr.length()==0) {// Recieve OK from server
            // Cell 0 holds the field count N, cells 1..N hold field descriptors, and each
            // following run of N cells is one record.
            strCellContains = FromServer.split(IPhoneDelimiter_RegExp);
            if (strCellContains.length > 1) {// A regular response from server(some data inside delimiter)
                // A count below 1 means cell 1 carries the server's message, which is shown as the
                // error.
                if (Integer.parseInt(strCellContains[0]) < 1) {// No data from server
                    strErr = strCellContains[1];
                } else if (Integer.parseInt(strCellContains[0]) >= strCellContains.length) {//Fewer field names than announced
                    strErr = "Result From Server is Short";
                } else { //Data recieved from server = parse the array
                    strNumOfFieldsFromServer = strCellContains[0];
                }
            }else {//Short Response from server (=Err Msg)
                strErr = "Result From Server is Short";
            }
        }
        if (strErr.length()==0){
            // Both arrays are indexed by field position, matching the order of cells inside each
            // record.
            String[] RecFieldsFullName = new String[Integer.parseInt(strNumOfFieldsFromServer)];//Splited description
            String[] RecFieldsType = new String[Integer.parseInt(strNumOfFieldsFromServer)];//Indicator for how to dislpay at UI
            for (int intFieldName = 0; intFieldName < Integer.parseInt(strNumOfFieldsFromServer); intFieldName++) {
                RecFieldsFullName[intFieldName] = strCellContains[intFieldName + 1].split(SecondaryDelimiter_RegExp)[0]; //Save the field full name
                if (strCellContains[intFieldName + 1].split(SecondaryDelimiter_RegExp).length > 1) {//Somthing after the last //
                    RecFieldsType[intFieldName] = strCellContains[intFieldName + 1].split(SecondaryDelimiter_RegExp)[1];//Grab the sub-field
                } else {//Nothing after the last //
                    RecFieldsType[intFieldName] = "";
                }
            }

            // The pointer is preincremented, so the first record lands in slot 1.
            ServiceLabRecordIDPtr = 0;
            int intNumOfFields = Integer.parseInt(strNumOfFieldsFromServer);
            // With N=5 and one record there are 11 cells: i starts at 5, record fields sit at
            // i+1..i+5 (cells 6..10), and the next i=10 fails i<6, ending the loop.
            for (int i = intNumOfFields; i < strCellContains.length  - intNumOfFields && ServiceLabRecordIDPtr < arServiceLabRecordID.length - 1;i += intNumOfFields){
                ServiceLabRecordIDPtr = ServiceLabRecordIDPtr +1;
                // Field 0 of every record is its numeric ID, kept for onClick.
                arServiceLabRecordID[ServiceLabRecordIDPtr] = Integer.parseInt(strCellContains[i+1]);//ID_Index = 1

                final Button btnShowServiceLab = new Button(this);
                String strFullName = RecFieldsFullName[1];//ItemName_Index=1
                // Label is "position. name-of-field-1 value-1 name-of-field-2 value-2", e.g. "1.
                // Item Pump Status Open".
                String strTextOfDesc = ServiceLabRecordIDPtr + ". " + strFullName + " " + strCellContains[i + 2] + " " + RecFieldsFullName[2] + " " + strCellContains[i + 3];
                btnShowServiceLab.setText(strTextOfDesc);
                btnShowServiceLab.setTextSize(20);
                btnShowServiceLab.setTextColor(getResources().getColor(R.color.btnFontColor));
                btnShowServiceLab.setBackgroundResource(R.drawable.my_button);
                btnShowServiceLab.setTypeface(null, Typeface.BOLD);
                btnShowServiceLab.setGravity(Gravity.RIGHT);//Align to right
                // The first record's button gets id 9001, which onClick maps back to slot 1.
                btnShowServiceLab.setId(ServiceLabRecordIDPtr + 9000);
                btnShowServiceLab.setOnClickListener(this);
                insertPoint.addView(btnShowServiceLab);
                // Fields 0..2 are used by the button, so only fields 3..N-1 become detail rows.
                for (int intFieldName = 3; intFieldName < intNumOfFields; intFieldName++) {  //ItemName_Index=1, ID =0 ,Server ret-val+2 first fields
                    TextView txtTmp = new TextView(this);
                    String strFieldType = RecFieldsType[intFieldName];
                    String strFieldValue = strCellContains[i + intFieldName + 1];
                    String strColor ="#ffffff";//Req for UI

                    // Values of three characters or fewer fall through to the plain-text branches.
                    if (strFieldType.equals("GoogleMaps") && strFieldValue.length() > 3){
                        // MapType "G", in any case, gives a Google Maps web link; any other
                        // setting stores the address for Waze and handles the tap in onClick.
                        if (strMapSelection.toUpperCase().equals("G".toUpperCase())) {
                            setAsLink(txtTmp, "maps.google.com/maps?q=" + strFieldValue + "&z=16&hl=iw", "<b>" + getResources().getString(R.string.strShowOnMap) + "</b> " + strFieldValue);
                            txtTmp.setMovementMethod(LinkMovementMethod.getInstance());
                            txtTmp.setGravity(Gravity.RIGHT);//Align to right
                        }else if (WazeAddressPtr < arWazeAddress.length - 1) {
                            WazeAddressPtr = WazeAddressPtr+1;
                            arWazeAddress[WazeAddressPtr] = strFieldValue;
                            // Ids start at 11001, above every record-button id, which tops out at
                            // 9999.
                            txtTmp.setId(WazeAddressPtr+11000);
                            txtTmp.setOnClickListener(this);//Set the Listener
                            txtTmp.setText(Html.fromHtml("<u><b>" + getResources().getString(R.string.strShowOnMap) + "</b> " + strFieldValue + "</u>"));
                            txtTmp.setGravity(Gravity.RIGHT);//Align to right
                        }
                        txtTmp.setLinkTextColor(Color.parseColor("#ffffff"));
                    }else if (strFieldType.equals("Dialer") && strFieldValue.length()>3) {
                        setAsDialer(txtTmp, "tel:" + strFieldValue, "<b>" + getResources().getString(R.string.strDialNumber) + RecFieldsFullName[intFieldName] + "</b> " + strFieldValue);
                        txtTmp.setMovementMethod(LinkMovementMethod.getInstance());
                        txtTmp.setLinkTextColor(Color.parseColor("#ffffff"));
                        txtTmp.setGravity(Gravity.RIGHT);//Align to right
                    }else if (strFieldValue.contains("<font color=")) {//Define by the data from server
                        // The six characters after the tag become the colour, e.g. "<font
                        // color=00ff00>OK" gives "#00ff00".
                        strColor = "#" + strFieldValue.split("<font color=")[1].substring(0,6);
                        txtTmp.setGravity(Gravity.RIGHT);//Align to right
                    }else {
                        if (strFieldValue.contains("<A HREF=")) {
                            String strWebLinkStr = strFieldValue.split("<A HREF=")[1];//Take after the link sign
                            String[] arWebLinkStr = strWebLinkStr.split(">");// Split the link target from its text
                            String strWebLink = arWebLinkStr[0];// Link target
                            strWebLink = pref.getString("ServerURL", "").split(SecondaryDelimiter_RegExp)[1] + "/" + strWebLink;

                            // For "<A HREF=files/a.jpg>Photo</A>" the text between ">" and the
                            // next "<" is "Photo".
                            String strLinkText = arWebLinkStr[1].split("<")[0];// Link text
                            // The dot test looks at the whole field value, not only the link
                            // target.
                            if (strFieldValue.contains(".")) {//Image
                                txtTmp.setText(Html.fromHtml("<a href='http://" + strWebLink + "'><b>" + RecFieldsFullName[intFieldName] + " " + strLinkText + "</b></a>"));
                            }else {
                                setAsLink(txtTmp, strWebLink, strLinkText);
                           }
                            txtTmp.setMovementMethod(LinkMovementMethod.getInstance());
                        }else {
                            txtTmp.setText(Html.fromHtml("<b>" + RecFieldsFullName[intFieldName] +"</b> <i>" + strFieldValue + "</i>"));
                        }
                        txtTmp.setGravity(Gravity.RIGHT);//Align to right
                    }
                    // White unless the font-colour branch set another value.
                    txtTmp.setTextColor(Color.parseColor(strColor));
                    txtTmp.setTextSize(20);
                    insertPoint.addView(txtTmp);
                }//for (int intFieldName = 3; intFieldName < intNumOfFields; intFieldName++) {
                // A thin red bar and a blank row separate consecutive records.
                TextView txtTmp2 = new TextView(this);
                txtTmp2.setText(" ");
                txtTmp2.setBackgroundColor(Color.parseColor("#ff0000"));
                txtTmp2.setTextSize(3);
                insertPoint.addView(txtTmp2);

                TextView txtTmp3 = new TextView(this);
                txtTmp3.setText(" ");
                insertPoint.addView(txtTmp3);
            }
        }//if (strErr.length()==0){
        // Shows, in order, the error text, the raw reply and the request body, so a failed load
        // can be inspected on the device.
        if (strErr.length()>0) {
            TextView txtTmp3 = new TextView(this);
            txtTmp3.setText(getResources().getString(R.string.strError));
            txtTmp3.setTextColor(Color.parseColor("#ffffff"));
            txtTmp3.setBackgroundColor(Color.parseColor("#ff0000"));
            insertPoint.addView(txtTmp3);
            //***
            EditText editText1 = new EditText(this);
            editText1.setText(strErr);
            editText1.setTextColor(Color.parseColor("#ff0000"));
            editText1.setBackgroundColor(Color.parseColor("#ffffff"));
            editText1.requestFocus();
            insertPoint.addView(editText1);
            //*****************************
            TextView txtTmp4 = new TextView(this);
            txtTmp4.setText(getResources().getString(R.string.strRcvdData));
            txtTmp4.setTextColor(Color.parseColor("#ffffff"));
            txtTmp4.setBackgroundColor(Color.parseColor("#ff0000"));
            insertPoint.addView(txtTmp4);
            //*************************
            EditText editText2 = new EditText(this);
            editText2.setText(FromServer);
            editText2.setTextColor(Color.parseColor("#ff0000"));
            editText2.setBackgroundColor(Color.parseColor("#ffffff"));
            insertPoint.addView(editText2);
            //******************************
            TextView txtTmp5 = new TextView(this);
            txtTmp5.setText(getResources().getString(R.string.strSndData));
            txtTmp5.setTextColor(Color.parseColor("#ffffff"));
            txtTmp5.setBackgroundColor(Color.parseColor("#ff0000"));
            txtTmp5.setTextSize(20);
            insertPoint.addView(txtTmp5);
            //*****************************
            EditText editText3 = new EditText(this);
            // Replaces the password value up to the next "&" so it is not displayed.
            editText3.setText(strBody.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
            editText3.setTextColor(Color.parseColor("#ff0000"));
            editText3.setBackgroundColor(Color.parseColor("#ffffff"));
            insertPoint.addView(editText3);

        }else {//strErr.length=0
            TextView txtTmp2 = new TextView(this);
            txtTmp2.setText(" ");
            insertPoint.addView(txtTmp2);
        }
    }//DoShowServiceLabList
    private void setAsLink(TextView textView, String connectTo, String formattedText) {
        // The target is quoted so characters like "." and "?" in the URL match literally.
        Linkify.addLinks(textView, Pattern.compile(Pattern.quote(connectTo)), "http://");
         textView.setText(Html.fromHtml("<a href='http://" + connectTo + "'>" + formattedText + "</a>"));
     }
    //Opens the address in Waze, or the Waze store page when Waze isn't installed
    private void OpenWaze(String strWazeAddress) {
        try
        {
            // The address is appended to the URI as received, without encoding.
            String url = "waze://?q=" + strWazeAddress;
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
        }
        catch ( ActivityNotFoundException ex  )
        {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
            startActivity(intent);
        }

    }
    //Open the dialer
     private void setAsDialer(TextView txtTmp, String strDiealerCmd, String strlabelName) {
         // The tel: URI becomes the anchor target; the caller sets LinkMovementMethod so the tap
         // starts the dialer.
         txtTmp.setText(Html.fromHtml("<a href='" + strDiealerCmd + "'>" + strlabelName +"</a>"));
     }
    @Override
    public void onClick(View v) {

        // Waze ids are checked first because they are higher; record buttons fall in 9001..9999.
        // For example, id 9003 opens the record in slot 3.
        if (v.getId() > 11000){
            Toast.makeText(ServiceLabList.this, getResources().getString(R.string.strOpenWazePlsWait)+"\n" + arWazeAddress[v.getId() - 11000],Toast.LENGTH_SHORT).show();
            OpenWaze(arWazeAddress[v.getId() - 11000]);
        }else if (v.getId() > 9000) {
            Toast.makeText(ServiceLabList.this, getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT).show();
            int ServiceLabRecordID = arServiceLabRecordID[v.getId() - 9000];
            Intent intent = new Intent(this, ServiceLab.class);
            // The ID is sent as a string under EXTRA_MESSAGE.
            intent.putExtra(EXTRA_MESSAGE, String.valueOf(ServiceLabRecordID)); //passing the ID
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_service_lab_list, menu);
        return true;
    }//onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button goes to this activity's parent through NavUtils instead of finishing
            // it.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
