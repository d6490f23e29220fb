/*
 * Screen that lets the user pick a special item for a repair record, fill in its quantity and
 * notes, and post it to the server, returning the server's answer to the opening activity.
 * onCreate splits the opener's message into fields and loads the item list into parallel arrays,
 * which feed the spinner. Each spinner selection calls SpinnerUpdateItemName, which fills the name
 * and switches between a plain quantity and a working-hours layout whose quantity is in minutes.
 * AddItem reads the same arrays at the selected position, builds a form-encoded POST, parses the
 * delimited reply, and either finishes with the returned item as extras or shows an error panel.
 */
package com.ixlanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

//------------------------------------------------------------------------------
public class GetNSItem extends Activity {
	//------------------------------------------------------------------------------
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	private static final String My_Params_PREFS_NAME = null;
	GetNSItem thisthis;
	ProgressDialog dialog;
	LinearLayout GNSItemErrorMsgll;
	public String strParamFromOpener;
	private boolean GetIKMatchFromServer;
	private EditText IKEditText;
	private Handler IKFillhandler = new Handler();
	String CollectionItemBGAItemsRecordID;
	String AjentSearchOnlyInCollection, RepairLabRecordID,
			ServiceSearchOnlyInCollectionDefault;
	String SpacialItemKeyList;
	String AutoAddNSItemToRecordIDRepair;
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	String SecondaryDelimiter_RegExp = "[/][/]";
	String LastSelectedItemKey = "";
	String IKINMiddel = "K";
	String YellowColor = "#ffffcc";
	String GreenColor = "#bbffcc";
	String OrangeColor = "#ffbe79";
	/**
	 * Parallel arrays indexed by spinner position: entry x of each one describes the same item, so
	 * at most 101 items can be loaded from the opener's list.
	 */
	String[] arSpinnerSpacialRecordID = new String[101];
	String[] arSpinnerSpacialItemKey = new String[101];
	String[] arSpinnerSpacialItemName = new String[101];
	String[] arSpinnerSpacialWorkingHours = new String[101];
	boolean ShowSql = false;
	private Handler handler = new Handler();
	// ----------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ---------------------------------------------------

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_nsitem);

		// fix android.os.networkonmainthreadexception = begin
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Lets network calls run on the UI thread, which AddItem relies on because it performs
			// its HTTP request directly inside the button handler.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// - end fix android.os.networkonmainthreadexception

		thisthis = this;
		Intent i = getIntent();
		strParamFromOpener = i.getStringExtra(EXTRA_MESSAGE);

		// The message must hold at least six fields separated by the literal sequence ".!!." (the
		// regex escapes each character), or the indexing below throws
		// ArrayIndexOutOfBoundsException.
		String arIphoneParam[] = strParamFromOpener
				.split(IPhoneDelimiter_RegExp);

		CollectionItemBGAItemsRecordID = arIphoneParam[0];
		AjentSearchOnlyInCollection = arIphoneParam[1];
		ServiceSearchOnlyInCollectionDefault = arIphoneParam[2];
		RepairLabRecordID = arIphoneParam[3];
		SpacialItemKeyList = arIphoneParam[4];
		AutoAddNSItemToRecordIDRepair = arIphoneParam[5];

		List<String> lstSpinnerSpacialDescripteon = new ArrayList<String>();
		// The list is split on the literal "//" and read in groups of four, so its field count
		// must be a multiple of four.
		final String[] arSL = SpacialItemKeyList.split(SecondaryDelimiter_RegExp);
		int x = 0;
		int iIsSelected = 0;

		// each item is 4 fields: RecordID, ItemKey, ItemName, WorkingHours flag
		for (int it = 0; it < arSL.length;) {
			arSpinnerSpacialRecordID[x] = arSL[it];
			it++;
			arSpinnerSpacialItemKey[x] = arSL[it];
			it++;
			arSpinnerSpacialItemName[x] = arSL[it];
			it++;
			arSpinnerSpacialWorkingHours[x] = arSL[it];
			it++;

			// For a group "3//K1//Oil//N" the spinner shows "  <<K1>> Oil  ".
			String strSpinnerItemDescripeon1 = "<<"
					+ arSpinnerSpacialItemKey[x] + ">> "
					+ arSpinnerSpacialItemName[x];
			String strSpinnerItemDescripeon = "  "
					+ strSpinnerItemDescripeon1 + "  ";

			lstSpinnerSpacialDescripteon.add(strSpinnerItemDescripeon);

			// it has already advanced past the group, so it - 4 points back at that group's
			// RecordID; a match with the sixth message field picks this item as the initial
			// selection.
			if (AutoAddNSItemToRecordIDRepair.equals(arSL[it - 4]))
				iIsSelected = x;

			x++;
		}

		Spinner SpinnerItemKey = (Spinner) findViewById(R.id.GNSItemItemKey);
		ArrayAdapter<String> dataAdapterItemKey = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				lstSpinnerSpacialDescripteon);
		dataAdapterItemKey
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpinnerItemKey.setAdapter(dataAdapterItemKey);

		// Every selection change refills the name, quantity and hour fields from the arrays at the
		// new position.
		SpinnerItemKey
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long id) {
						SpinnerUpdateItemName();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Position 0 is already the spinner's default, so only a different match needs an explicit
		// selection.
		if (iIsSelected != 0)
			SpinnerItemKey.setSelection(iIsSelected);

	}

	// ----------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// ----------------------------------------------------------------

		Toast toastOperate = Toast.makeText(this,
				getResources().getString(R.string.strClcikAddOrCancel),
				Toast.LENGTH_SHORT);
		// Back is swallowed and only a hint is shown, so the screen closes only through the add or
		// cancel buttons.
		toastOperate.show();

	}

	// ----------------------------------------------------------------
	public void SpinnerUpdateItemName() {
		// ----------------------------------------------------------------

		Spinner SpinnerItemKey = (Spinner) findViewById(R.id.GNSItemItemKey);
		// The selected position indexes the parallel arrays filled in onCreate.
		int FindSpinnerItemKey = SpinnerItemKey.getSelectedItemPosition();

		((EditText) findViewById(R.id.GNSItemName))
				.setText(arSpinnerSpacialItemName[FindSpinnerItemKey]);

		TextView ItemQtyTit = (TextView) findViewById(R.id.GNSItemItemQtyTit);
		// A "Y" flag, in any case, marks a working-hours item: the quantity becomes a length in
		// minutes and the start and end hour fields are shown, prefilled from preferences.
		if (arSpinnerSpacialWorkingHours[FindSpinnerItemKey].toUpperCase()
				.equals("Y")) {
			ItemQtyTit.setText(getResources().getString(
					R.string.strServiceLengthInMinites));
			((LinearLayout) findViewById(R.id.GNSItemFromToHourll))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.GNSItemFromToHourTitll))
					.setVisibility(View.VISIBLE);

			SharedPreferences sharedPref = getSharedPreferences(
					My_Params_PREFS_NAME, MODE_PRIVATE);
			String FromHour = sharedPref.getString("SLIronStatusStartTreat", "");
			((EditText)findViewById(R.id.GNSItemFromHour)).setText(FromHour);
			String ToHour = sharedPref.getString("SLIronStatusEndTreat", "");
			((EditText)findViewById(R.id.GNSItemToHour)).setText(ToHour);

			// Placeholder only; it is overwritten by the split below before any element is read.
			String[] arTime = "".split(".");

			// Used when either stored hour is empty or lacks a space between hours and minutes.
			String DiffHHDiffMM = "15";

			// hours are stored as "HH MM"; quantity is the length in minutes
			if (FromHour.length() > 0 && ToHour.length() > 0) {
				// Both parts must be integers or Integer.parseInt throws NumberFormatException.
				arTime = FromHour.split(" ");
				if (arTime.length > 1) {
					int FromHHInt = Integer.parseInt(arTime[0]);
					int FromMMInt = Integer.parseInt(arTime[1]);
					arTime = ToHour.split(" ");
					if (arTime.length > 1) {
						int ToHHInt = Integer.parseInt(arTime[0]);
						int ToMMInt = Integer.parseInt(arTime[1]);
						// From "09 30" to "11 15" gives DiffHH 2 and DiffMM -15, so 2 * 60 - 15 =
						// 105 minutes; an end before the start yields a negative value.
						int DiffHH = ToHHInt - FromHHInt;
						int DiffMM = ToMMInt - FromMMInt;
						DiffHHDiffMM = String
								.format("%.0f", (float) (((DiffHH * 60) + DiffMM)));
					}
				}
			}

			((EditText) findViewById(R.id.GNSItemItemQty)).setText(DiffHHDiffMM);

		} else {
			ItemQtyTit.setText(getResources().getString(R.string.strItemQty));
			((LinearLayout) findViewById(R.id.GNSItemFromToHourll))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.GNSItemFromToHourTitll))
					.setVisibility(View.GONE);
			((EditText) findViewById(R.id.GNSItemItemQty)).setText("1");
		}

	}

	// ----------------------------------------------------------------
	public void RetWOAddItem(View view) throws IOException {
		// ----------------------------------------------------------------

		Toast t = Toast.makeText(this,
				getResources().getString(R.string.strItemWasNotAdded),
				Toast.LENGTH_SHORT);
		// Finishing without setResult leaves the opener with the default canceled result and no
		// item extras.
		t.show();
		HideAllBtns();
		finish();

	}

	// ----------------------------------------------------------------
	public void AddItem(View view) throws IOException {
		// ----------------------------------------------------------------

		HideAllBtns();

		Toast t = Toast.makeText(this,
				getResources().getString(R.string.strPlsWait),
				Toast.LENGTH_SHORT);
		t.show();

		// The error panel is cleared first so a retry never shows the previous failure.
		LinearLayout llIron = (LinearLayout) findViewById(R.id.GNSItemErrorMsgll);
		llIron.removeAllViews();

		String DataFromServer = "";
		String Results = "";
		TextView tt;
		EditText editText;
		String myParameters = "";
		String LastCmdSend = "AddNSItemToRepair";
		String LastCmdConnExecTime = "";

		SharedPreferences sPref = getSharedPreferences(My_Params_PREFS_NAME,
				MODE_PRIVATE);
		// The server address and credentials come from the same preferences file that later stores
		// the last command and its timing.
		String ServerURL = sPref.getString("ServerURL", "");
		String UserName = sPref.getString("UserName", "");
		String UserPassword = sPref.getString("UserPassword", "");

		// Timeouts are stored in seconds and may be fractional, so "2.5" becomes 2500 ms; the
		// default "10" gives 10000 ms.
		int ConnTimeOut = (int) (Float.parseFloat(sPref.getString(
				"ConnectTimeout", "10")) * 1000);
		int ReadTimeOut = (int) (Float.parseFloat(sPref.getString(
				"ConnectTimeout", "30")) * 1000);
		long lStartExecuteTime;
		// Start time for the elapsed time stored after the request, whether it succeeds or fails.
		lStartExecuteTime = System.currentTimeMillis();

		// With ShowSql on, a successful reply does not close the screen, so the result can be
		// inspected.
		if (sPref.getString("ShowSql", "").equals("y"))
			ShowSql = true;

		try {
			URL url = null;
			url = new URL(ServerURL + "/IPhoneWebService.asp");
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// Every value is URL-encoded, so the body is plain ASCII and its byte length equals
			// its character count.
			myParameters = "UserName="
					+ URLEncoder.encode(UserName, "UTF-8")//
					+ "&UserPassword="
					+ URLEncoder.encode(UserPassword, "UTF-8");

			myParameters = myParameters
					+ "&RepairLabRecordID="
					+ URLEncoder.encode(RepairLabRecordID, "UTF-8");

			myParameters = myParameters + "&CMD="
					+ URLEncoder.encode("AddNSItemToRepair", "UTF-8");
			myParameters = myParameters
					+ "&UniqDeviceID="
					+ URLEncoder.encode(
							sPref.getString("UniqDeviceID", ""), "UTF-8");

			Spinner SpinnerItemKey = (Spinner) findViewById(R.id.GNSItemItemKey);
			// The same position selects the key, record ID and working-hours flag sent below, so
			// they always describe one item.
			int FindSpinnerItemKey = SpinnerItemKey
					.getSelectedItemPosition();

			String ItemQytToSend = ((EditText) findViewById(R.id.GNSItemItemQty))
					.getText().toString();

			// working-hours items are entered in minutes and sent in hours
			if (arSpinnerSpacialWorkingHours[FindSpinnerItemKey].toUpperCase()
					.equals("Y") && ItemQytToSend.length() > 0)
				ItemQytToSend = String
						.valueOf(Float.parseFloat(ItemQytToSend) / 60);

			// For a working-hours item the minutes shown are sent as hours: 105 becomes "1.75"; a
			// non-numeric entry throws NumberFormatException, which is not caught here.
			myParameters = myParameters
					+ "&ItemQty="
					+ URLEncoder.encode(ItemQytToSend,
							"UTF-8");

			String ItemKeyToSend = arSpinnerSpacialItemKey[FindSpinnerItemKey];
			myParameters = myParameters
					+ "&ItemKey="
					+ URLEncoder.encode(ItemKeyToSend,
							"UTF-8");

			String BGAItemsRecordIDToSend = arSpinnerSpacialRecordID[FindSpinnerItemKey];
			myParameters = myParameters
					+ "&BGAItemsRecordID="
					+ URLEncoder.encode(BGAItemsRecordIDToSend,
							"UTF-8");

			// Start and end hours are sent only for working-hours items, as typed in the hour
			// fields.
			if (arSpinnerSpacialWorkingHours[FindSpinnerItemKey].toUpperCase()
					.equals("Y")) {
				myParameters = myParameters
						+ "&StartServiceHHMM="
						+ URLEncoder.encode(((EditText)findViewById(R.id.GNSItemFromHour)).getText().toString(),
								"UTF-8");
				myParameters = myParameters
						+ "&EndServiceHHMM="
						+ URLEncoder.encode(((EditText) findViewById(R.id.GNSItemToHour)).getText().toString(),
								"UTF-8");
			}

			myParameters = myParameters
					+ "&ItemNote="
					+ URLEncoder.encode(
							((EditText) findViewById(R.id.GNSItemNotes))
									.getText().toString(),
							"UTF-8");

			myParameters = myParameters
					+ "&ItemName="
					+ URLEncoder.encode(
							((EditText) findViewById(R.id.GNSItemName))
									.getText().toString(),
							"UTF-8");

			// These two values are read before the preferences are updated below, so the server
			// receives the command and elapsed time of the previous request.
			myParameters = myParameters
					+ "&LastCmdSend="
					+ URLEncoder.encode(
							sPref.getString("LastCmdSend", ""), "UTF-8");
			myParameters = myParameters
					+ "&LastCmdConnExecTime="
					+ URLEncoder.encode(
							sPref.getString("LastCmdConnExecTime", ""), "UTF-8");
			// ---

			urlConnection.setConnectTimeout(ConnTimeOut);
			urlConnection.setReadTimeout(ReadTimeOut);

			urlConnection.setDoOutput(true);

			urlConnection.setRequestMethod("POST");
			urlConnection.setInstanceFollowRedirects(true);
			// The declared length must match the bytes written by the PrintWriter; this holds
			// because the encoded body contains only ASCII characters.
			urlConnection.setFixedLengthStreamingMode(myParameters.getBytes().length);

			urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			// Closing the writer completes the fixed-length body before the response is read.
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(myParameters);

			out.flush();
			out.close();

			Scanner inStream = new Scanner(urlConnection.getInputStream());

			// read from the urlConnection via the inputstream
			DataFromServer = "";
			// Lines are joined with no separator, so the reply is treated as one delimited string.
			while (inStream.hasNextLine()) {
				DataFromServer += (inStream.nextLine());
			}

		} // end try
		catch (MalformedURLException e) {
			// Any failure is recorded in Results with a prefix, which routes the flow to the error
			// panel below instead of the reply parser.
			Results = "Err1:" + e.toString();
			DataFromServer = "";
		} catch (IOException e) {
			Results = "Err2:" + e.toString();
			DataFromServer = "";
		}

		SharedPreferences.Editor ed = sPref.edit();
		// Elapsed milliseconds are stored as a float string, for example "1234.0", and commit
		// writes them synchronously.
		LastCmdConnExecTime = Float.toString(System.currentTimeMillis()- lStartExecuteTime);
		ed.putString("LastCmdConnExecTime", LastCmdConnExecTime);
		ed.putString("LastCmdSend", LastCmdSend);
		ed.commit();

		String Status = "";
		String ReturnedItemKey = "";
		String ReturnedItemName = "";
		String ReturnedItemQty = "";
		String ReturnedItemBarCodeNo = "";
		String ReturnedItemRecordID = "";

		int NumOfFields = 0;
		// Placeholder; it is replaced by the real split before any index is read, since reading
		// happens only when Results is empty.
		String arResultFromServer[] = "".split(".");

		// The reply is ".!!."-separated: field 0 is a field count, and a count below 1 means field
		// 1 carries the error text.
		if (Results.length() == 0) {
			// now analize the result
			arResultFromServer = DataFromServer.split(IPhoneDelimiter_RegExp);
			if (arResultFromServer.length > 1) {
				// A non-numeric first field throws NumberFormatException, which is not caught
				// here.
				NumOfFields = Integer.parseInt(arResultFromServer[0]);
				if (NumOfFields < 1)
					Results = arResultFromServer[1];
			} else
				Results = "Result From Server is Short";
		}

		if (Results.length() == 0) {
			int i = 1;
			// The loop ends because it only runs when NumOfFields is at least 1, and i
			// advances by that count each pass.
			while (i < arResultFromServer.length) {
				// Field 1 is a status code: anything other than "0" means the server refused, and
				// field 2 holds the message shown to the user.
				if (!arResultFromServer[1].toUpperCase().equals("0")) {
					Toast t1 = Toast.makeText(this, arResultFromServer[2],
							Toast.LENGTH_LONG);
					t1.show();
					Status = "";
					ReturnedItemKey = "";
					ReturnedItemName = "";
					ReturnedItemQty = "";
					ReturnedItemBarCodeNo = "";
					ReturnedItemRecordID = "";
				} else {
					// A success reply needs a count of at least 5 with fields 2 to 6 holding key,
					// name, quantity, barcode and record ID; a smaller count leaves Status empty
					// so nothing is returned.
					if (NumOfFields >= 5) {
						// here parse the requested text
						ReturnedItemKey = arResultFromServer[2];
						ReturnedItemName = arResultFromServer[3];
						ReturnedItemQty = arResultFromServer[4];
						ReturnedItemBarCodeNo = arResultFromServer[5];
						ReturnedItemRecordID= arResultFromServer[6];
						Status = "OK";
					}
				}
				// --- end of fill en1t a record
				i += NumOfFields;
			}

		}

		// The error panel shows three captioned boxes: the error text, the raw reply and the sent
		// parameters.
		if (Results.length() > 0) {
			llIron.removeAllViews();

			tt = new TextView(this);
			tt.setText(getResources().getString(R.string.strError));
			tt.setTextColor(Color.parseColor("#ffffff"));
			tt.setBackgroundColor(Color.parseColor("#ff0000"));
			tt.setTextSize(20);
			llIron.addView(tt);

			editText = new EditText(this);
			editText.setText(Results); // show the remain or err
			editText.setTextColor(Color.parseColor("#ff0000"));
			editText.setBackgroundColor(Color.parseColor("#ffffff"));
			editText.requestFocus();
			llIron.addView(editText);

			tt = new TextView(this);
			tt.setText(getResources().getString(R.string.strRcvdData));
			tt.setTextColor(Color.parseColor("#ffffff"));
			tt.setBackgroundColor(Color.parseColor("#ff0000"));
			tt.setTextSize(20);
			llIron.addView(tt);

			editText = new EditText(this);
			editText.setText(DataFromServer); // show the remain or err
			editText.setTextColor(Color.parseColor("#ff0000"));
			editText.setBackgroundColor(Color.parseColor("#ffffff"));
			llIron.addView(editText);

			tt = new TextView(this);
			tt.setText(getResources().getString(R.string.strSndData));
			tt.setTextColor(Color.parseColor("#ffffff"));
			tt.setBackgroundColor(Color.parseColor("#ff0000"));
			tt.setTextSize(20);
			llIron.addView(tt);

			editText = new EditText(this);
			// The password value is masked up to the next "&" so the sent data can be displayed
			// without revealing it.
			editText.setText(myParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****")); // show the remain or err
			editText.setTextColor(Color.parseColor("#ff0000"));
			editText.setBackgroundColor(Color.parseColor("#ffffff"));
			llIron.addView(editText);

		}

		// The screen finishes only when there is no error, a record was parsed and ShowSql is off;
		// the opener then receives the item through the extras set below.
		if (Results.length() == 0) {
			if (Status.length() > 0) {
				if(ShowSql == false) {
					Intent data = new Intent();
					data.putExtra("MyResultMsg",
							getResources().getString(R.string.strUpdateDoneOK));

					data.putExtra("ItemKey", ReturnedItemKey);
					data.putExtra("ItemName", ReturnedItemName);
					data.putExtra("ItemQty", ReturnedItemQty);
					data.putExtra("BarCodeNo", ReturnedItemBarCodeNo);
					data.putExtra("RecordID", ReturnedItemRecordID);
					setResult(RESULT_OK, data);
					finish();

				}
			}
		}
		// Reached on every path that does not finish, so the add button returns for another
		// attempt after an error or refusal.
		ShowAllBtns();

	}

	// ----------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ----------------------------------------------------------------
		getMenuInflater().inflate(R.menu.activity_get_nsitem, menu);
		return true;
	}

	// ----------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// ----------------------------------------------------------------
	   switch (item.getItemId()) {
	    // The Up button is consumed here; other items fall through to the default handling.
	    case android.R.id.home:
	        // Respond to the action bar's Up/Home button
	    	NavUtils.navigateUpFromSameTask(this);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	// ----------------------------------------------------------------
	void ShowAllBtns() {
		// ----------------------------------------------------------------
		// middel btns
		((Button) findViewById(R.id.GNSItembuttonAdd))
				.setVisibility(View.VISIBLE);

	}

	// ----------------------------------------------------------------
	void HideAllBtns() {
		// ----------------------------------------------------------------
		// middel btns
		((Button) findViewById(R.id.GNSItembuttonAdd))
				.setVisibility(View.INVISIBLE);

	}

}
