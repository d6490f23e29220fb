/*
 * Shows the counters of one service call and sends new readings back to the web service. onCreate
 * takes the record id from the message, then DoLoadXCounters asks the server with LoadXCounters.
 * For each counter it builds a label with the name and last reading, and a numeric field whose id
 * is 9000 plus its index. XCountersUpdate reads those fields by the same ids, posts them with
 * UpdateXCounters, and finishes with OK only when the server accepts. SendCmd carries every
 * exchange, and arCounterRecordID, filled by the load, ties each field to its counter record.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

// The copier counters of one service call: the last reading of each counter and a field for
// the new one. ServiceLab opens it with "<ServiceLabRecordID>.!!.".
public class XCounters extends Activity {

	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	/**
	 * Each bracket holds one literal character, so this splits on the text ".!!." without
	 * escaping.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";

	String ServiceLabRecordID;
	String[] arCounterRecordID = new String[0];
	ProgressDialog dialog;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xcounters);
		// The load below runs on the main thread, so its network calls need this permissive
		// policy.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		ServiceLabRecordID = getIntent().getStringExtra(EXTRA_MESSAGE).split(IPhoneDelimiter_RegExp)[0];

		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		// The thread only posts to handler, which was created on the main thread. So
		// DoLoadXCounters and the dismiss run on the main thread, after onCreate returns and the
		// dialog is showing.
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						DoLoadXCounters();
						dialog.dismiss();
					}
				});
			}
		}.start();
	}

	void DoLoadXCounters() {
		LinearLayout XClinearLayout = (LinearLayout) findViewById(R.id.XClinearLayout);
		// Clearing first means a second load replaces the counters instead of adding a copy.
		XClinearLayout.removeAllViews();
		String[] arData = SendCmd("LoadXCounters", "");
		if (arData == null)
			return;
		// records of: counter record id, name, last reading
		int Fields = Integer.parseInt(arData[0]);
		// SendCmd returns only replies whose first field is at least 1, so this never divides by
		// zero. A reply "3.!!.11.!!.Black.!!.100.!!.12.!!.Color.!!.50" has 7 fields and gives
		// (7-1)/3 = 2 records; extra trailing fields are dropped by the integer division.
		int Records = (arData.length - 1) / Fields;
		arCounterRecordID = new String[Records];
		for (int i = 0; i < Records; i++) {
			int k = 1 + i * Fields;
			arCounterRecordID[i] = arData[k];
			TextView tv = new TextView(this);
			tv.setText(arData[k + 1] + ": " + arData[k + 2]);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20);
			XClinearLayout.addView(tv);
			EditText et = new EditText(this);
			et.setId(9000 + i);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The last reading is only a hint, so an untouched field stays empty and is sent as an
			// empty value.
			et.setHint(arData[k + 2]);
			XClinearLayout.addView(et);
		}
	}

	public void XCountersUpdate(View view) {
		String MyParams = "";
		for (int i = 0; i < arCounterRecordID.length; i++) {
			String MyVal = ((EditText) findViewById(9000 + i)).getText().toString();
			try {
				// Counter record 11 with "120" entered adds "&XCounter11=120". If the load failed,
				// the array is empty and the update sends no counters.
				MyParams += "&XCounter" + arCounterRecordID[i] + "=" + URLEncoder.encode(MyVal, "UTF-8");
			} catch (IOException e) {
			}
		}
		if (SendCmd("UpdateXCounters", MyParams) != null) {
			Intent MyIntent = new Intent();
			MyIntent.putExtra("MyResultMsg", getResources().getString(R.string.strUpdateDoneOK));
			setResult(RESULT_OK, MyIntent);
			finish();
		}
	}

	// Sends one CMD; returns the split reply, or null after showing the error under the form.
	String[] SendCmd(String CmdToSend, String MyParams) {
		SharedPreferences Params = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		// The setting is in seconds as a float and becomes milliseconds, so "2.5" gives 2500. A
		// non-numeric value throws NumberFormatException, which is not caught here.
		int ConnectTimeout = (int) (Float.parseFloat(Params.getString("ConnectTimeout", "10")) * 1000);
		// This reads the same ConnectTimeout key, so both timeouts match whenever that key is set.
		// The 30 s default applies only when the key is absent.
		int ReadTimeout = (int) (Float.parseFloat(Params.getString("ConnectTimeout", "30")) * 1000);
		long StartTime = System.currentTimeMillis();
		String PostParams = "";
		String returnedData = "";
		String ErrMsg = "";
		try {
			URL url = new URL(Params.getString("ServerURL", "") + "/IPhoneWebService.asp");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// MyParams is inserted as it stands, so callers must pass it already encoded and
			// starting with "&".
			PostParams = "UserName=" + URLEncoder.encode(Params.getString("UserName", ""), "UTF-8")
					+ "&UserPassword=" + URLEncoder.encode(Params.getString("UserPassword", ""), "UTF-8")
					+ "&CMD=" + URLEncoder.encode(CmdToSend, "UTF-8")
					+ "&UniqDeviceID=" + URLEncoder.encode(Params.getString("UniqDeviceID", ""), "UTF-8")
					+ "&ServiceLabRecordID=" + URLEncoder.encode(ServiceLabRecordID, "UTF-8") + MyParams
					+ "&LastCmdSend=" + URLEncoder.encode(Params.getString("LastCmdSend", ""), "UTF-8")
					+ "&LastCmdConnExecTime=" + URLEncoder.encode(Params.getString("LastCmdConnExecTime", ""), "UTF-8");
			conn.setConnectTimeout(ConnectTimeout);
			conn.setReadTimeout(ReadTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Every value is URL-encoded, which leaves only ASCII, so the byte count in the
			// default charset matches what PrintWriter sends.
			conn.setFixedLengthStreamingMode(PostParams.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter xOut = new PrintWriter(conn.getOutputStream());
			xOut.print(PostParams);
			xOut.close();
			Scanner inStream = new Scanner(conn.getInputStream());
			// Lines are joined with no separator, so line breaks in the reply are lost before
			// splitting.
			while (inStream.hasNextLine())
				returnedData = returnedData + inStream.nextLine();
		} catch (MalformedURLException e) {
			ErrMsg = "Err1:" + e.toString();
		} catch (IOException e) {
			ErrMsg = "Err2:" + e.toString();
		}
		SharedPreferences.Editor ParamsEdit = Params.edit();
		// These are stored even after a failed exchange, so the next command reports this one's
		// name and elapsed milliseconds.
		ParamsEdit.putString("LastCmdConnExecTime", Float.toString(System.currentTimeMillis() - StartTime));
		ParamsEdit.putString("LastCmdSend", CmdToSend);
		ParamsEdit.commit();

		String[] arData = returnedData.split(IPhoneDelimiter_RegExp);
		if (ErrMsg.length() == 0) {
			// An empty reply splits into one empty field and is reported as short.
			if (arData.length < 2)
				ErrMsg = "Result From Server is Short";
			else if (Integer.parseInt(arData[0]) < 1)
				ErrMsg = arData[1];
		}
		if (ErrMsg.length() == 0)
			return arData;

		LinearLayout errMsgll = (LinearLayout) findViewById(R.id.XCErrorMsgll);
		errMsgll.removeAllViews();
		String[][] Lines = { { getResources().getString(R.string.strError), ErrMsg },
				{ getResources().getString(R.string.strRcvdData), returnedData },
				{ getResources().getString(R.string.strSndData), PostParams.replaceAll("UserPassword=[^&]*", "UserPassword=****") } };
		for (String[] Line : Lines) {
			TextView tv = new TextView(this);
			tv.setText(Line[0]);
			tv.setTextColor(Color.RED);
			errMsgll.addView(tv);
			EditText et = new EditText(this);
			et.setText(Line[1]);
			et.setTextColor(Color.parseColor("#ff0000"));
			et.setBackgroundColor(Color.parseColor("#ffffff"));
			errMsgll.addView(et);
		}
		return null;
	}
}
