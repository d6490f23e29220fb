/*
 * Runs a search screen for service lab records. On start it posts one form-encoded request that
 * returns an iron status list and an agent list, builds a checkbox table and a spinner from them,
 * and keeps the table hidden until it is toggled. Typing in the account box posts a second kind of
 * request, and its records become clickable suggestion rows; tapping one fills the box and records
 * the account key. The checkbox state arrays, the agent code array and LastSelectedAccountKey are
 * shared state that SLSSearch reads to build a query string for ServiceLabList. Both requests use
 * the same reply format and draw the same error table into the suggestions area.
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
import java.util.List;
import java.util.Scanner;

/**
 * Also handles clicks on the views it builds at runtime; onClick tells suggestions and checkboxes
 * apart by the id ranges assigned when each view is created.
 */
public class ServiceLabSearch extends Activity implements View.OnClickListener  {

	/**
	 * Intent extra key, read here for the opener's parameter and reused to pass the finished
	 * search query to ServiceLabList.
	 */
	public final static String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	public String strParamFromOpener;

	private EditText AKEditText;
	private Spinner SpinnerTreatedByAgent;
	ServiceLabSearch thisthis;

	TableLayout TLSugestions;

	LinearLayout llIronStatusCB;
	/**
	 * Count of iron status entries loaded. It is incremented before each store, so entries occupy
	 * indices 1 to this value and index 0 is never filled.
	 */
	int ServiceLabIronStatusCBPtr;
	/**
	 * Count of agent codes loaded; codes fill indices 0 upward, matching spinner positions.
	 */
	int TreatedByAgentSpinnerPTR;

	private static final String My_Params_PREFS_NAME = null;
	private Handler AKFillhandler = new Handler();
	/**
	 * Recomputed on every text change: it starts true and each rule in onTextChanged can clear it,
	 * and a request is sent only if it survives all of them.
	 */
	private boolean GetAKMatchFromServer;
	/**
	 * Account key sent by SLSSearch. It is set while typing only in K mode, and otherwise from the
	 * text between ' <<' and '>>' when a suggestion is tapped.
	 */
	String LastSelectedAccountKey = "";
	/**
	 * Search mode: K, N, or any other value treated as M. It picks the hint and box color, and it
	 * is sent with every suggestion request.
	 */
	String AKANMiddel = "K";
	int MinCharsForAjax = 3;

	/**
	 * Regex matching the literal '.!!.' that separates the top-level fields of a server reply.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	/**
	 * Regex matching the literal '//' that separates fields inside one list payload.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]"; // "//";

	String YellowColor = "#ffffcc";
	String GreenColor = "#bbffcc";
	String OrangeColor = "#ffbe79";

	private Handler handler = new Handler();
	ProgressDialog dialog;

	// Screen Size
	int ScreenWidth;
	int ScreenHeight;
 
	// Ironstat TableLayout Obj:
	TableLayout SLSIronStatusTableLayout;

	// Handling Ironstat TableLayout Visibility
	boolean IronStatTableIsVisible;

	/**
	 * Codes of the iron status entries by slot, filled from slot 1 up to at most slot 100.
	 */
	String[] arServiceLabIronStatus = new String[101];
	/**
	 * 'y' or 'n' per slot, at the same index as arServiceLabIronStatus; seeded from the server and
	 * updated by onClick.
	 */
	String[] arServiceLabIronStatusChecked = new String[101];
	/**
	 * Agent codes by spinner position.
	 */
	String[] TreatedByAgent = new String[101];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_lab_search);

		// Lifts the thread policy so that the network calls, which run on the UI thread through
		// the handlers, are not rejected by StrictMode.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		TLSugestions = (TableLayout) findViewById(R.id.SLSSugestionsTableLayout);
		TLSugestions.setStretchAllColumns(true);
		TLSugestions.setShrinkAllColumns(true);

		llIronStatusCB = (LinearLayout) findViewById(R.id.SLSllIronStatus);
		thisthis = this;
		ServiceLabIronStatusCBPtr = 0;
		TreatedByAgentSpinnerPTR = 0;

		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME,
				MODE_PRIVATE);

		AKANMiddel = settings.getString("AKANMiddel", "K"); // "K","N" or "M"
															// ("M"=Middel)
		String strMinCharsForAjax = settings.getString("MinCharsForAjax", "3");
		try {
			MinCharsForAjax = Integer.parseInt(strMinCharsForAjax);
		} catch (NumberFormatException e) { // If MinCharsForAjax
											// is not a valid number
			MinCharsForAjax = 3;
		}

		String strHintLang = "";
		String strHintColor = "";

		EditText AKEditText = (EditText) findViewById(R.id.SLSAccountKey);
		// Same three-way choice as in the text watcher: K gives yellow with the key hint, N gives
		// green with the name hint, and any other value gives orange.
		if (AKANMiddel.equals("K")) {
			strHintColor = YellowColor;
			strHintLang = getResources().getString(R.string.strAccountKeyAjaxHint);
		} else if (AKANMiddel.equals("N")) {
			strHintColor = GreenColor;
			strHintLang = getResources().getString(R.string.strAccountNameAjaxHint);
		} else {
			strHintColor = OrangeColor;
			strHintLang = getResources().getString(R.string.strAccountNameMiddelAjaxHint);
		}
		AKEditText.setBackgroundColor(Color.parseColor(strHintColor));
		AKEditText.setHint(strHintLang);

		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use the deprecated width and height
		// getters.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			ScreenWidth = size.x;
			ScreenHeight = size.y;
		} else {
			ScreenWidth = display.getWidth(); // deprecated
			ScreenHeight = display.getHeight(); // deprecated
		}

		SLSIronStatusTableLayout = (TableLayout) findViewById(R.id.SLSIronStatusTableLayout);
		IronStatTableIsVisible = false;

		
		// Show waiting box
		dialog = new ProgressDialog(ServiceLabSearch.this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();

		// Fill Combos
		Thread AKthread = new Thread() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {

						DoLoadWizTablesFromServer();

						dialog.dismiss();
					}
				});
			}

		};

		AKthread.start();

		// Ac Key handler
		this.AKEditText = (EditText) findViewById(R.id.SLSAccountKey);
		// The watcher is attached after the load is scheduled; it resets GetAKMatchFromServer
		// itself on every change.
		this.AKEditText.addTextChangedListener(AKtextChecker);

		GetAKMatchFromServer = true;
	}

	/**
	 * ac key khandling
	 */
	final TextWatcher AKtextChecker = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// As you will see, you don't always need do anything for these
			// methods.
		}

		public void onTextChanged(final CharSequence s, int start,
				int before, int count) {

			GetAKMatchFromServer = true;

			// Empty text ends the chain early, and any old suggestions disappear.
			if (s.length() == 0) { // If the user deleted all the text

				TLSugestions.removeAllViews();
				GetAKMatchFromServer = false; // Don't fetch data from server
												// when there is no text in the
												// ac key box...
			}

			// A lone space typed into the box is a command rather than a search: it cycles K to N
			// to M and back to K.
			if (GetAKMatchFromServer && (s.length() == 1)
					&& (s.toString().equals(" "))) {
				GetAKMatchFromServer = false;

				// Swap between "K" , "N" and "M",
				// i.e. 'K' for Key and 'N' for Name and 'M' for Middel
				if (AKANMiddel.equals("K")) {
					AKANMiddel = "N";
				} else if (AKANMiddel.equals("N")) {
					AKANMiddel = "M";
				} else {
					AKANMiddel = "K";
				}

				EditText AKEditText = (EditText) findViewById(R.id.SLSAccountKey);

				String strHintLang = "";
				String strHintColor = YellowColor;

				if (AKANMiddel.equals("K")) {
					strHintColor = YellowColor;
					strHintLang = getResources().getString(R.string.strAccountKeyAjaxHint);
				} else if (AKANMiddel.equals("N")) {
					strHintColor = GreenColor;
					strHintLang = getResources().getString(R.string.strAccountNameAjaxHint);
				} else {
					strHintColor = OrangeColor;
					strHintLang = getResources().getString(R.string.strAccountNameMiddelAjaxHint);
				}
				AKEditText.setBackgroundColor(Color.parseColor(strHintColor));
				AKEditText.setHint(strHintLang);
				// Clearing the box re-enters onTextChanged with empty text, which removes the old
				// suggestions and sends nothing.
				AKEditText.setText("");

			}

			if (GetAKMatchFromServer) {

				// With the default of 3, 'ab' sends nothing and 'abc' sends a request.
				if (s.length() < MinCharsForAjax) {
					// Don't fetch data from server when there is not enough
					// text in the ac key
					GetAKMatchFromServer = false;
				}
			}

			if (GetAKMatchFromServer) {

				// Text containing ' <<' or '>>' is taken to be a suggestion filled in by onClick.
				// The trailing space lets split see a marker at the very end: 'abc>>' splits into
				// one piece because trailing empty strings are dropped, but 'abc>> ' splits into
				// two.
				String PaddedS = s + " "; 
				String[] AKSplitArray = PaddedS.split(" <<");

				if (AKSplitArray.length > 1) {
					// Don't Fetch Data when User Select text from Grid and there are
					// no changes
					GetAKMatchFromServer = false;
				}

				PaddedS = s + " ";
				AKSplitArray = PaddedS.split(">>");

				if (AKSplitArray.length > 1) {
					// Don't Fetch Data when User Select text from Grid and there are
					// no changes
					GetAKMatchFromServer = false;
				}

			}

			if (GetAKMatchFromServer) {

				if (AKANMiddel.equals("K")) {
					// If type is 'K' for Key,
					// keep last selected account key !
					LastSelectedAccountKey = s.toString();
				}

				// Same thread-to-handler pattern as in onCreate, so DoFillAKFromServer runs on the
				// UI thread. Because s is final, the Runnable can read it later; one request is
				// posted per qualifying keystroke.
				Thread AKthread = new Thread() {
					public void run() {
						AKFillhandler.post(new Runnable() {
							@Override
							public void run() {

								DoFillAKFromServer(s.toString());
							}
						});
					}

				};

				AKthread.start();
			}
		}
	};

	@Override
	public void onClick(View view) {
		int nTagBtnPressed = view.getId();

		if (nTagBtnPressed > 15000) { // Ids above 15000 are account key
										// suggestions
			EditText etAccKey = (EditText) findViewById(R.id.SLSAccountKey);
			// Only suggestion TextViews get ids above 15000 (15001 upward, assigned in
			// DoFillAKFromServer).
			TextView NumTV = (TextView) view;
			NumTV.setBackgroundColor(Color.parseColor("#1d3555"));

			String SugestionText = NumTV.getText().toString();

			// Extracts the key between ' <<' and '>>'. For example, 'Name <<123>>' splits into
			// 'Name' and '123>>', and the padded '123>> ' splits into '123' and ' ', so the key is
			// '123'. Text without both markers leaves LastSelectedAccountKey unchanged.
			String[] AKSplitArray = SugestionText.split(" <<");

			if (AKSplitArray.length > 1) {

				AKSplitArray[1] = AKSplitArray[1] + " ";
				AKSplitArray = AKSplitArray[1].split(">>");

				if (AKSplitArray.length > 1) {

					LastSelectedAccountKey = AKSplitArray[0];
				}

			}

			// Setting the text fires the watcher, which sees the markers and skips a new request.
			etAccKey.setText(SugestionText);
			etAccKey.selectAll();

			TLSugestions.removeAllViews();
		} else if (nTagBtnPressed > 12000) { // Ids above 12000 are the
												// iron status check boxes
			CheckBox IronstatCB = (CheckBox) findViewById(nTagBtnPressed);

			// Checkbox ids are 12000 plus the 1-based slot, so id 12003 updates slot 3 of the
			// state arrays.
			if (IronstatCB.isChecked()) {
				int IronstatCBNumber = (nTagBtnPressed - 12000);
				arServiceLabIronStatusChecked[IronstatCBNumber] = "y";

			} else {
				int IronstatCBNumber = (nTagBtnPressed - 12000);
				arServiceLabIronStatusChecked[IronstatCBNumber] = "n";
			}

		}

	}

	/**
	 * Fetches the iron status and agent lists with the command LoadSLSWizTables. It then either
	 * fills the checkbox table and the agent spinner or, on a transport or server error, draws the
	 * error table into the suggestions area.
	 */
	public void DoLoadWizTablesFromServer() {

		String strURL = "";
		// Get the message from the intent
		Intent intent = getIntent();
		// Kept in a field; the request below is built from preferences and screen size only.
		strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);

		SharedPreferences mySharedPreferences = getSharedPreferences(
				My_Params_PREFS_NAME, MODE_PRIVATE);

		// Retrieve the values
		String MenuParam_ServerURL = mySharedPreferences.getString("ServerURL",
				"");
		String MenuParam_UserName = mySharedPreferences.getString("UserName",
				"");
		String MenuParam_UserPassword = mySharedPreferences.getString(
				"UserPassword", "");

		// Timeouts in milli-sec.
		float fTConnectTimeout = Float.parseFloat(mySharedPreferences.getString(
				"ConnectTimeout", "10")) * 1000;
		// The stored value is in seconds as text, so '10' gives 10000 ms and '2.5' gives 2500 ms.
		// The read timeout below is read from the same stored key, so 30 seconds applies only when
		// that key is absent.
		int nTConnectTimeout = (int) fTConnectTimeout;
		float fTReadTimeout = Float.parseFloat(mySharedPreferences.getString(
				"ConnectTimeout", "30")) * 1000;
		int nTReadTimeout = (int) fTReadTimeout;

		String strResultFromServerErr = "";
		String strResultFromServer = "";
		String strPostData = "";

		long lStartTime = System.currentTimeMillis();
		String strHttpErr = "";

		try {
			strURL = MenuParam_ServerURL + "/IPhoneWebService.asp";
			URL aURL = new URL(strURL);

			HttpURLConnection con = (HttpURLConnection) aURL.openConnection();

			strPostData = "UserName="
					+ URLEncoder.encode(MenuParam_UserName, "UTF-8")
					+ "&UserPassword="
					+ URLEncoder.encode(MenuParam_UserPassword, "UTF-8")
					+ "&ScreenWidth="
					+ URLEncoder.encode(String.valueOf(ScreenWidth),
							"UTF-8")
					+ "&ScreenHeight="
					+ URLEncoder.encode(String.valueOf(ScreenHeight),
							"UTF-8")

					+ "&CMD="
					+ 
					URLEncoder.encode("LoadSLSWizTables", "UTF-8")
					+ "&UniqDeviceID="
					+ URLEncoder.encode(mySharedPreferences.getString(
							"UniqDeviceID", ""), "UTF-8");

			// Reports the previous command and its timing; both are overwritten after this request
			// finishes.
			strPostData = strPostData
					+ "&LastCmdSend="
					+ URLEncoder.encode(mySharedPreferences.getString(
							"LastCmdSend", ""), "UTF-8");
			strPostData = strPostData
					+ "&LastCmdConnExecTime="
					+ URLEncoder.encode(mySharedPreferences.getString(
							"LastCmdConnExecTime", ""), "UTF-8");

			con.setConnectTimeout(nTConnectTimeout);
			con.setReadTimeout(nTReadTimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			// Every value is URL-encoded, so the body is plain ASCII and the byte count given here
			// matches what the PrintWriter writes.
			con.setFixedLengthStreamingMode(strPostData.getBytes().length);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(strPostData);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(con.getInputStream());

			// Lines are joined without separators, so line breaks in the reply are dropped.
			while (inStream.hasNextLine())
				strResultFromServer += (inStream.nextLine());

		} catch (MalformedURLException e) {

			strResultFromServerErr = "Err1:" + e.toString();
			strHttpErr = strResultFromServerErr;
			strResultFromServer = "";
		} catch (IOException e) {
			strResultFromServerErr = "Err2:" + e.toString();
			strHttpErr = strResultFromServerErr;
			strResultFromServer = "";
		}

		// Runs whether or not the request failed. The elapsed milliseconds and this command name
		// become what the next request sends as LastCmdConnExecTime and LastCmdSend.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		float fExecTime = ((float) (System.currentTimeMillis() - lStartTime));
		editor.putString("LastCmdConnExecTime", Float.toString(fExecTime));
		editor.putString("LastCmdSend", "LoadSLSWizTables");
		editor.commit();

		String[] result2Levels = strResultFromServer.split(".");
		String Sep1 = IPhoneDelimiter_RegExp;
		String Sep2 = SecondaryDelimiter_RegExp;
		String[] str1;
		int nRCVHeaderColMax = 0;

		// Reply format: field 0 is a count, and the fields after it are records of that many
		// fields. A count below 1 means field 1 holds the server's error text, and fewer than two
		// fields is reported as a short result.
		if (strHttpErr.length() == 0) { // If no error in http layer..
			// Try to split result to two levels (req. fields and data)
			result2Levels = strResultFromServer.split(Sep1);

			if (result2Levels.length > 1) {

				nRCVHeaderColMax = Integer.parseInt(result2Levels[0]);

				if (nRCVHeaderColMax < 1) {
					// If server return an error
					nRCVHeaderColMax = 0;
					strResultFromServerErr = result2Levels[1];
				}

			} else {
				strResultFromServerErr = "Result From Server is Short";
				nRCVHeaderColMax = 0;
			}
		}

		// Column widths for the iron status rows: 75% for the label and 10% each for the spacer
		// and the checkbox. On a 1080-pixel-wide screen that is 810 and 108.
		int ScreenWidthCol1Perc = (int)(ScreenWidth * 0.75);
		int ScreenWidthCol2Perc = (int)(ScreenWidth * 0.10);

		// -------------------------------------------------------------------------------------UI--------------------------------------------------------------------------------------------------------
		if (strResultFromServerErr.length() == 0) {
			SLSIronStatusTableLayout.removeAllViews();
			SLSIronStatusTableLayout.setStretchAllColumns(true);

			// Walks the records, where c is a record's name and c + 1 its payload. For
			// '2.!!.IronStatusList.!!.A.!!.TreatedByAgentList.!!.B' the split yields 5 fields and
			// a count of 2, so c visits 1 and 3 and stops at 5.
			for (int c = 1; c + 1 < result2Levels.length; c = c + nRCVHeaderColMax) {

				int c3 = c + 0;
				if (result2Levels[c3].equals("IronStatusList")) {

					// Reset so that a reload refills the arrays from slot 1.
					ServiceLabIronStatusCBPtr = 0;

					// Payload layout: field 0 is the record width and field 2 is the toggle
					// button's caption. Records start at field 3, with the code at n, the color at
					// n + 2, y/n at n + 3 and the label at n + 4.
					str1 = result2Levels[c + 1].split(Sep2);
					int NoOfFields = Integer.parseInt(str1[0]);

					Button BtnServiceLabIronStatus;
					BtnServiceLabIronStatus = (Button) findViewById(R.id.SLSllIronStatusBtn);
					if (str1.length > 2) {
						BtnServiceLabIronStatus.setText(str1[2]);
					}

					// Stops on a non-positive width, when a record's label field would run past
					// the payload, or when the 100 usable slots are full.
					for (int n = 3; NoOfFields > 0 && n + 4 < str1.length
							&& ServiceLabIronStatusCBPtr + 1 < arServiceLabIronStatus.length; n += NoOfFields) {

						ServiceLabIronStatusCBPtr++;
						arServiceLabIronStatus[ServiceLabIronStatusCBPtr] = str1[n];
						arServiceLabIronStatusChecked[ServiceLabIronStatusCBPtr] = str1[n + 3];

						// The color arrives as hex without '#'; an empty value falls back to
						// white.
						String sBackColor = str1[n + 2];
						if (sBackColor.length()==0) {
							sBackColor = "#ffffff";
						} else {
							sBackColor = "#" + sBackColor;
						}

						TableRow trdet = new TableRow(this);

						TextView tvSpaceBeforeCB = new TextView(this);
						tvSpaceBeforeCB.setWidth(ScreenWidthCol2Perc);
						trdet.addView(tvSpaceBeforeCB);

						TextView tvIronStatusCBTVdet = new TextView(this);
						tvIronStatusCBTVdet.setWidth(ScreenWidthCol1Perc);
						// '<br>' markers in the label become line breaks.
						tvIronStatusCBTVdet.setText(str1[n + 4].replace("<br>","\n"));
						tvIronStatusCBTVdet.setBackgroundColor(Color
								.parseColor(sBackColor));
						tvIronStatusCBTVdet.setTextColor(Color
								.parseColor("#000000"));
						tvIronStatusCBTVdet
								.setGravity(Gravity.RIGHT);
						tvIronStatusCBTVdet.setTypeface(null, Typeface.NORMAL);
						tvIronStatusCBTVdet.setTextSize(18);
						trdet.addView(tvIronStatusCBTVdet);

						CheckBox CBServiceLabIronStatusdet = new CheckBox(
								this);
						CBServiceLabIronStatusdet.setWidth(ScreenWidthCol2Perc);
						if (str1[n + 3].toUpperCase().equals("y".toUpperCase())) {
							CBServiceLabIronStatusdet.setChecked(true);
						}
						CBServiceLabIronStatusdet.setText(" ");
						CBServiceLabIronStatusdet.setTextSize(15);
						CBServiceLabIronStatusdet.setTypeface(null,
								Typeface.NORMAL);
						CBServiceLabIronStatusdet
								.setGravity(Gravity.CENTER);
						// The id 12000 + slot lets onClick find the state slot; the checkbox's
						// text and background share the row color.
						CBServiceLabIronStatusdet
								.setId((ServiceLabIronStatusCBPtr + 12000));
						CBServiceLabIronStatusdet.setOnClickListener(this);
						CBServiceLabIronStatusdet.setTextColor(Color
								.parseColor(sBackColor));
						CBServiceLabIronStatusdet.setBackgroundColor(Color
								.parseColor(sBackColor));

						trdet.addView(CBServiceLabIronStatusdet);

						SLSIronStatusTableLayout.addView(trdet);
					}

					// The table starts hidden and the flag matches, so the first
					// SLSSHowHideIronStat call shows it.
					SLSIronStatusTableLayout.setVisibility(View.GONE);
					IronStatTableIsVisible = false;

				} else if (result2Levels[c3].equals(
						"TreatedByAgentList")) {

					TreatedByAgentSpinnerPTR = 0;
					SpinnerTreatedByAgent = (Spinner) findViewById(R.id.TreatedByAgent);

					List<String> TreatedByAgentNames = new ArrayList<String>();

					// Payload layout: field 0 is the record width, and records start at field 1
					// with the code at n, the display name at n + 1 and a default flag at n + 2.
					str1 = result2Levels[c + 1].split(Sep2);

					int fndIndx = 0;

					int nAgentFields = Integer.parseInt(str1[0]);

					// Names and codes are added in the same order, so spinner position p maps to
					// TreatedByAgent[p]. If several records are flagged 'y' the last one is
					// selected; if none is flagged, position 0 is selected.
					for (int n = 1; nAgentFields > 0 && n + 2 < str1.length
							&& TreatedByAgentSpinnerPTR < TreatedByAgent.length; n += nAgentFields) {

						TreatedByAgent[TreatedByAgentSpinnerPTR] = str1[n];

						if (str1[n + 2].toUpperCase().equals(
								"y".toUpperCase())) {
							fndIndx = TreatedByAgentSpinnerPTR;
						}

						TreatedByAgentNames.add(str1[n + 1]);

						TreatedByAgentSpinnerPTR++;

					}

					ArrayAdapter<String> Adapter = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							TreatedByAgentNames);

					Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					SpinnerTreatedByAgent.setAdapter(Adapter);

					SpinnerTreatedByAgent.setSelection(fndIndx);
				}
			}
		}
		// -------------------------------------------------------------------------------------UI--------------------------------------------------------------------------------------------------------

		if (strResultFromServerErr.length() > 0) {

			// Error view: four header and content rows in the suggestions table, showing the
			// error, the raw reply and the sent body, which replace any suggestions.
			TLSugestions.removeAllViews();

			TableRow trEH = new TableRow(this);
			TextView tvErrHeader = new TextView(this);
			tvErrHeader.setText(getResources().getString(R.string.strError));
			tvErrHeader.setTextColor(Color.parseColor("#ffffff"));
			tvErrHeader.setBackgroundColor(Color.parseColor("#ff0000"));
			tvErrHeader.setTextSize(20);
			trEH.addView(tvErrHeader);
			TLSugestions.addView(trEH);

			TableRow trEd = new TableRow(this);
			EditText edtErrDet = new EditText(this);
			edtErrDet.setText(strResultFromServerErr);
			edtErrDet.setTextColor(Color.parseColor("#ff0000"));
			edtErrDet.setBackgroundColor(Color.parseColor("#ffffff"));
			edtErrDet.requestFocus();
			trEd.addView(edtErrDet);
			TLSugestions.addView(trEd);

			TableRow trRcvH = new TableRow(this);
			TextView tvRcvDataHeader = new TextView(this);
			tvRcvDataHeader.setText(getResources().getString(R.string.strRcvdData));
			tvRcvDataHeader.setTextColor(Color.parseColor("#ffffff"));
			tvRcvDataHeader.setBackgroundColor(Color.parseColor("#ff0000"));
			tvRcvDataHeader.setTextSize(20);
			trRcvH.addView(tvRcvDataHeader);
			TLSugestions.addView(trRcvH);

			TableRow trRcvD = new TableRow(this);
			EditText edtRcvDataDet = new EditText(this);
			edtRcvDataDet.setText(strResultFromServer);
			edtRcvDataDet.setTextColor(Color.parseColor("#ff0000"));
			edtRcvDataDet.setBackgroundColor(Color.parseColor("#ffffff"));
			trRcvD.addView(edtRcvDataDet);
			TLSugestions.addView(trRcvD);

			TableRow trSndH = new TableRow(this);
			TextView tvSndDataHeader = new TextView(this);

			tvSndDataHeader.setText(getResources().getString(R.string.strSndData));
			tvSndDataHeader.setTextColor(Color.parseColor("#ffffff"));
			tvSndDataHeader.setBackgroundColor(Color.parseColor("#ff0000"));
			tvSndDataHeader.setTextSize(20);
			trSndH.addView(tvSndDataHeader);
			TLSugestions.addView(trSndH);

			TableRow trSndD = new TableRow(this);
			EditText edtSndDataDet = new EditText(this);
			// The password is URL-encoded, so it holds no raw '&' and the regex masks the whole
			// value up to the next parameter.
			edtSndDataDet.setText(strPostData.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			edtSndDataDet.setTextColor(Color.parseColor("#ff0000"));
			edtSndDataDet.setBackgroundColor(Color.parseColor("#ffffff"));
			trSndD.addView(edtSndDataDet);
			TLSugestions.addView(trSndD);

		}

	}

	/**
	 * Sends the typed text and the current mode with the command FillAKAdapter. It shows the first
	 * field of each returned record as a clickable suggestion row, or the same error table as the
	 * load.
	 */
	public void DoFillAKFromServer(String AKInput) {

		String strURL = "";
		// Retrieve params
		SharedPreferences mySharedPreferences = getSharedPreferences(
				My_Params_PREFS_NAME, MODE_PRIVATE);

		String MenuParam_ServerURL = mySharedPreferences.getString("ServerURL",
				"");
		String MenuParam_UserName = mySharedPreferences.getString("UserName",
				"");
		String MenuParam_UserPassword = mySharedPreferences.getString(
				"UserPassword", "");

		// Timeouts in milli-sec.
		float fTConnectTimeout = Float.parseFloat(mySharedPreferences.getString(
				"ConnectTimeout", "10")) * 1000;
		int nTConnectTimeout = (int) fTConnectTimeout;
		float fTReadTimeout = Float.parseFloat(mySharedPreferences.getString(
				"ConnectTimeout", "30")) * 1000;
		int nTReadTimeout = (int) fTReadTimeout;

		String strResultFromServerErr = "";
		String strResultFromServer = "";
		String strPostData = "";

		long lStartTime = System.currentTimeMillis();
		String strHttpErr = "";

		try {
			strURL = MenuParam_ServerURL + "/IPhoneWebService.asp";
			URL aURL = new URL(strURL);

			HttpURLConnection con = (HttpURLConnection) aURL.openConnection();

			// Same body layout as the load request, with AKInput and AKANMiddel in place of the
			// screen size.
			strPostData = "UserName="
					+ URLEncoder.encode(MenuParam_UserName, "UTF-8")
					+ "&UserPassword="
					+ URLEncoder.encode(MenuParam_UserPassword, "UTF-8")
					+ "&AKInput="
					+ URLEncoder.encode(AKInput, "UTF-8")
					+ "&AKANMiddel="
					+ URLEncoder.encode(AKANMiddel, "UTF-8")
					+ "&CMD="
					+ URLEncoder.encode("FillAKAdapter", "UTF-8")
					+ "&UniqDeviceID="
					+ URLEncoder.encode(mySharedPreferences.getString(
							"UniqDeviceID", ""), "UTF-8");

			strPostData = strPostData
					+ "&LastCmdSend="
					+ URLEncoder.encode(mySharedPreferences.getString(
							"LastCmdSend", ""), "UTF-8");
			strPostData = strPostData
					+ "&LastCmdConnExecTime="
					+ URLEncoder.encode(mySharedPreferences.getString(
							"LastCmdConnExecTime", ""), "UTF-8");

			con.setConnectTimeout(nTConnectTimeout);
			con.setReadTimeout(nTReadTimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(true);
			con.setFixedLengthStreamingMode(strPostData.getBytes().length);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(strPostData);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(con.getInputStream());

			while (inStream.hasNextLine())
				strResultFromServer += (inStream.nextLine());

		} catch (MalformedURLException e) {

			strResultFromServerErr = "Err1:" + e.toString();
			strHttpErr = strResultFromServerErr;
			strResultFromServer = "";
		} catch (IOException e) {
			strResultFromServerErr = "Err2:" + e.toString();
			strHttpErr = strResultFromServerErr;
			strResultFromServer = "";
		}

		SharedPreferences.Editor editor = mySharedPreferences.edit();
		float fExecTime = ((float) (System.currentTimeMillis() - lStartTime));
		editor.putString("LastCmdConnExecTime", Float.toString(fExecTime));
		editor.putString("LastCmdSend", "FillAKAdapter");
		editor.commit();

		String[] result2Levels = strResultFromServer.split(".");
		String Sep1 = IPhoneDelimiter_RegExp;
		int nRCVHeaderColMax = 0;

		// Same reply parsing as in DoLoadWizTablesFromServer, including the error and short-result
		// cases.
		if (strHttpErr.length() == 0) { // If no error in http layer..
			// Try to split result to two levels (req. fields and data)
			result2Levels = strResultFromServer.split(Sep1);

			if (result2Levels.length > 1) {

				nRCVHeaderColMax = Integer.parseInt(result2Levels[0]);

				if (nRCVHeaderColMax < 1) {
					// If server return an error
					nRCVHeaderColMax = 0;
					strResultFromServerErr = result2Levels[1];
				}

			} else {
				strResultFromServerErr = "Result From Server is Short";
				nRCVHeaderColMax = 0;
			}
		}

		// ---------------------------------------------------------------------------------UI------------------------------------------------------------------------------------------------------------------------------

		if (strResultFromServerErr.length() == 0) {

			// Old suggestions are removed first, so each reply replaces the whole list.
			TLSugestions.removeAllViews();

			int IDGenForSugg = 0;

			// Shows the first field of each record. With a count of 3 and 7 fields, c visits 1 and
			// 4, giving two rows.
			for (int c = 1; c < result2Levels.length; c = c
					+ nRCVHeaderColMax) {

				IDGenForSugg++;

				// Thin black spacer row placed before each suggestion.
				TableRow trlastline = new TableRow(this);

				TextView tvWHSpaces = new TextView(this);
				tvWHSpaces.setText(" ");
				tvWHSpaces.setTextSize(3);
				tvWHSpaces.setBackgroundColor(Color.parseColor("#000000"));
				trlastline.addView(tvWHSpaces);
				TLSugestions.addView(trlastline);

				String sBackColor = "#ffff00";

				// With exactly one record, text longer than 5 characters that starts with '===='
				// is shown in light red instead of yellow.
				if (result2Levels.length == (nRCVHeaderColMax + 1)) {
					// There is only one possible result,
					if (result2Levels[c].length() > 5) {

						if (result2Levels[c].substring(0, 4)
								.equals("====")) {
							sBackColor = "#ffaaaa";
						}
					}
				}

				TableRow trdet = new TableRow(this);
				TextView tvBody = new TextView(this);
				tvBody.setText(result2Levels[c]);
				tvBody.setClickable(true);
				// Ids 15001 upward route taps to the suggestion branch of onClick.
				tvBody.setId(IDGenForSugg + 15000);
				tvBody.setBackgroundColor(Color.parseColor(sBackColor));
				tvBody.setTextSize(20);
				tvBody.setGravity(Gravity.RIGHT);

				tvBody.setOnClickListener(this);

				trdet.addView(tvBody);
				TLSugestions.addView(trdet);

			}
		} // if (strResultFromServerErr.length() == 0)

		// ---------------------------------------------------------------------------------UI------------------------------------------------------------------------------------------------------------------------------

		if (strResultFromServerErr.length() > 0) {

			TLSugestions.removeAllViews();

			TableRow trEH = new TableRow(this);
			TextView tvErrHeader = new TextView(this);
			tvErrHeader.setText(getResources().getString(R.string.strError));
			tvErrHeader.setTextColor(Color.parseColor("#ffffff"));
			tvErrHeader.setBackgroundColor(Color.parseColor("#ff0000"));
			tvErrHeader.setTextSize(20);
			trEH.addView(tvErrHeader);
			TLSugestions.addView(trEH);

			TableRow trEd = new TableRow(this);
			EditText edtErrDet = new EditText(this);
			edtErrDet.setText(strResultFromServerErr);
			edtErrDet.setTextColor(Color.parseColor("#ff0000"));
			edtErrDet.setBackgroundColor(Color.parseColor("#ffffff"));
			edtErrDet.requestFocus();
			trEd.addView(edtErrDet);
			TLSugestions.addView(trEd);

			TableRow trRcvH = new TableRow(this);
			TextView tvRcvDataHeader = new TextView(this);
			tvRcvDataHeader.setText(getResources().getString(R.string.strRcvdData));
			tvRcvDataHeader.setTextColor(Color.parseColor("#ffffff"));
			tvRcvDataHeader.setBackgroundColor(Color.parseColor("#ff0000"));
			tvRcvDataHeader.setTextSize(20);
			trRcvH.addView(tvRcvDataHeader);
			TLSugestions.addView(trRcvH);

			TableRow trRcvD = new TableRow(this);
			EditText edtRcvDataDet = new EditText(this);
			edtRcvDataDet.setText(strResultFromServer);
			edtRcvDataDet.setTextColor(Color.parseColor("#ff0000"));
			edtRcvDataDet.setBackgroundColor(Color.parseColor("#ffffff"));
			trRcvD.addView(edtRcvDataDet);
			TLSugestions.addView(trRcvD);

			TableRow trSndH = new TableRow(this);
			TextView tvSndDataHeader = new TextView(this);

			tvSndDataHeader.setText(getResources().getString(R.string.strSndData));
			tvSndDataHeader.setTextColor(Color.parseColor("#ffffff"));
			tvSndDataHeader.setBackgroundColor(Color.parseColor("#ff0000"));
			tvSndDataHeader.setTextSize(20);
			trSndH.addView(tvSndDataHeader);
			TLSugestions.addView(trSndH);

			TableRow trSndD = new TableRow(this);
			EditText edtSndDataDet = new EditText(this);
			edtSndDataDet.setText(strPostData.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			edtSndDataDet.setTextColor(Color.parseColor("#ff0000"));
			edtSndDataDet.setBackgroundColor(Color.parseColor("#ffffff"));
			trSndD.addView(edtSndDataDet);
			TLSugestions.addView(trSndD);

		}

	}

	// Toggles the visibility of the iron status table
	public void SLSSHowHideIronStat(View v) throws UnsupportedEncodingException {

		// The flag is set to false whenever the table is rebuilt, so it tracks the hidden state
		// left by the load.
		if (IronStatTableIsVisible) {
			SLSIronStatusTableLayout.setVisibility(View.GONE);
		} else {
			SLSIronStatusTableLayout.setVisibility(View.VISIBLE);
		}

		IronStatTableIsVisible = !IronStatTableIsVisible;

	}

	/**
	 * Builds a query string of '&'-prefixed, URL-encoded parameters from the account key, dates,
	 * numbers, checked iron statuses and agent, and passes it to ServiceLabList under
	 * EXTRA_MESSAGE.
	 */
	public void SLSSearch(View v) throws UnsupportedEncodingException {

		Toast.makeText(this, getResources().getString(R.string.strPlsWait),
				Toast.LENGTH_SHORT).show();

		String message = "";

		// The box text itself is not sent, only LastSelectedAccountKey.
		message = "&IgnoreUserPresetFilters=y&AccountKey="
				+ URLEncoder.encode(LastSelectedAccountKey, "UTF-8");

		EditText SLSFromDate;
		EditText SLSToDate;
		SLSFromDate = (EditText) findViewById(R.id.SLSFromDate);
		message += "&FromDate="
				+ URLEncoder.encode(SLSFromDate.getText().toString(), "UTF-8");

		SLSToDate = (EditText) findViewById(R.id.SLSToDate);
		message += "&ToDate="
				+ URLEncoder.encode(SLSToDate.getText().toString(), "UTF-8");

		EditText ServiceLabNo;
		ServiceLabNo = (EditText) findViewById(R.id.SLSServiceLabNo);
		message += "&ServiceLabNo="
				+ URLEncoder.encode(ServiceLabNo.getText().toString(), "UTF-8");

		EditText PNCNo;
		PNCNo = (EditText) findViewById(R.id.SLSPNCNo);
		message += "&PNCNo="
				+ URLEncoder.encode(PNCNo.getText().toString(), "UTF-8");

		String strIronStatus = "";

		// Joins the codes of checked slots 1 to ServiceLabIronStatusCBPtr with commas; for
		// example, codes 4 and 7 checked give '4,7'. If none is checked, -999 is sent instead.
		for (int c = 1; c <= ServiceLabIronStatusCBPtr; c++) {
			if (arServiceLabIronStatusChecked[c].toUpperCase().equals(
					"y".toUpperCase())) {

				if (strIronStatus.length() > 0) {
					strIronStatus += ",";
				}
				strIronStatus += arServiceLabIronStatus[c];
			}
		}

		if (strIronStatus.length() == 0) {
			strIronStatus = "-999";
		}

		message += "&IronStatusList="
				+ URLEncoder.encode(strIronStatus, "UTF-8");

		// With no agent list loaded no agent is selected, and none is sent
		int nSelectedTreatedByAgent = SpinnerTreatedByAgent == null ? -1 : SpinnerTreatedByAgent
				.getSelectedItemPosition();
		// The index comes from the spinner, whose positions match the TreatedByAgent entries.
		String TreatedByAgentCode = nSelectedTreatedByAgent < 0 ? "" : TreatedByAgent[nSelectedTreatedByAgent];
		message += "&TreatedByAgent="
				+ URLEncoder.encode(TreatedByAgentCode, "UTF-8");

		Intent intent = new Intent(this, ServiceLabList.class);
		intent.putExtra(EXTRA_MESSAGE, message);

		startActivity(intent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.activity_service_lab_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown.
			// Use NavUtils to allow users to navigate up one level in the
			// application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		// Any other item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

}
