/*
 * Shows a list of contract items fetched from a web service, one button per item, each followed by
 * detail lines, and opens another screen for the item tapped. onCreate shows a progress dialog and
 * posts DoShowXeroxItemList to the main thread, which POSTs the request, splits the reply and
 * builds the views. Buttons and map lines get view ids offset by 9000 and 11000; onClick maps
 * those ids back into the two arrays that DoShowXeroxItemList filled. The previous request's
 * command name and elapsed time are kept in shared preferences and sent with the next request.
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

public class XeroxItemList extends Activity implements View.OnClickListener {
	private static final String My_Params_PREFS_NAME = null;
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";

	private ProgressDialog dialog;
	private Handler handler = new Handler();
	
	public String strParamFromOpener;
	
	/**
	 * Last used slot in arWazeAddress; it starts at 0 and is never reset, so slot 0 stays unused
	 * and later addresses keep taking higher slots.
	 */
	int WazeAddressPtr;
	/**
	 * Last used slot in arXeroxContractItemsRecordID, reset to 0 for each load and
	 * pre-incremented, so record ids start at slot 1.
	 */
	int XeroxContractItemsRecordIDPtr;

	/**
	 * Indexed by button id minus 9000; holds at most 999 records because slot 0 is skipped.
	 */
	int[] arXeroxContractItemsRecordID = new int[1000];
	String[] arWazeAddress = new String[1000];
	
	/**
	 * Regex for the literal ".!!." separating every token of the server reply.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";
	/**
	 * Regex for the literal "//" separating a header's name from its field type, also used to cut
	 * the scheme off ServerURL.
	 */
	String SecondaryDelimiter_RegExp = "[/][/]";
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_xerox_item_list);

		// The handler below runs the network request on the main thread, so the thread policy has
		// to allow network access there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(p);
		}

		int toastlength = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, getResources().getString(R.string.strPlsWait), toastlength);
		toast.show();

		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();

		// The thread only posts back to handler, which was created on the main thread, so the load
		// and the dialog dismissal both run on the UI thread after this method returns.
		new Thread() {

			public void run() {
				handler.post(new Runnable() {
					public void run() {
						DoShowXeroxItemList();
						dialog.dismiss();
					}
				});
			}
		}.start();
	}
	
	void DoShowXeroxItemList() {
		Intent intent = this.getIntent();
		strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);
		// The opener's extra must be present; a non-empty value is given a leading "&" so it joins
		// the form body as extra fields, and an empty value adds nothing.
		if(strParamFromOpener.length()>0 && (!strParamFromOpener.substring(0,1).equals("&"))) {
			strParamFromOpener = "&"+strParamFromOpener;
		}

		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		String serverUrl = settings.getString("ServerURL", "");
		String user = settings.getString("UserName", "");
		String password = settings.getString("UserPassword", "");

		// Timeouts are stored in seconds as text and may be fractional, e.g. "2.5" becomes 2500
		// ms.
		float fTemp = Float.parseFloat(settings.getString("ConnectTimeout", "10")) * 1000;
		int iTimeOutMilliseconds = (int) fTemp;

		fTemp = Float.parseFloat(settings.getString("ConnectTimeout", "30")) * 1000;
		int iReadTimeOutMilliseconds = (int) fTemp;

		String errMsg = "";
		long t = System.currentTimeMillis();

		String mapType = settings.getString("MapType", "");
		String result = "";
		String errText = "";
		String data="";
		try {
			URL url = new URL(serverUrl + "/IPhoneWebService.asp");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			data = "UserName=" + URLEncoder.encode(user, "UTF-8") + "&UserPassword=" + URLEncoder.encode(password, "UTF-8")
					+ "&CMD=" + URLEncoder.encode("LoadXrxItmList", "UTF-8") + "&UniqDeviceID="
					+ URLEncoder.encode(settings.getString("UniqDeviceID", ""), "UTF-8")
					+strParamFromOpener;
			// The previous command's name and duration, written after the last request, are
			// reported to the server with this one.
			data += "&LastCmdSend=" + URLEncoder.encode(settings.getString("LastCmdSend", ""), "UTF-8");
			data += "&LastCmdConnExecTime=" + URLEncoder.encode(settings.getString("LastCmdConnExecTime", ""), "UTF-8");

			conn.setConnectTimeout(iTimeOutMilliseconds);
			conn.setReadTimeout(iReadTimeOutMilliseconds);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The fixed length must match the bytes the PrintWriter writes, which both use the
			// default charset.
			conn.setFixedLengthStreamingMode(data.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(data);
			out.flush();
			out.close();

			Scanner inStream = new Scanner(conn.getInputStream());
			// Reply lines are joined with no separator, so only the ".!!." tokens structure the
			// result.
			while (inStream.hasNextLine())
				result += inStream.nextLine();

			errText = "";
		} catch (MalformedURLException e) {
			result = "";
			errText = "Err1:" + e.toString();
		} catch (IOException e) {
			result = "";
			errText = "Err2:" + e.toString();
		}
		
		SharedPreferences.Editor editor = settings.edit();
		// Elapsed milliseconds include the whole request and reading the reply, and are saved even
		// when the request failed.
		editor.putString("LastCmdConnExecTime", Float.toString((float) (System.currentTimeMillis() - t)));
		editor.putString("LastCmdSend", "LoadXrxItmList");
		editor.commit();

		LinearLayout ll = (LinearLayout) findViewById(R.id.XILlinearLayout);
		String arValues[] = result.split(".");
		
		errMsg = errText;
		arValues = "".split(".");
		if (errText.length() == 0) {
			arValues = result.split(IPhoneDelimiter_RegExp);
			if (arValues.length > 1) {
				// The first token is the column count; a count below 1 means the second token is
				// the server's error text.
				int ClmnCnt = Integer.parseInt(arValues[0]);

				if (ClmnCnt < 1) {
					errMsg = arValues[1];
				}
				
				// The header needs ClmnCnt tokens after the count, so a count of at least the
				// token total means a truncated reply; this also catches a count below 1 with an
				// empty error text.
				if (errMsg.length() == 0 && (ClmnCnt < 1 || ClmnCnt >= arValues.length)) {
					errMsg = "Result From Server is Short";
				}
				
				if (errMsg.length() == 0) {
					String[] arColumns = new String[ClmnCnt];
					String[] arFieldType = new String[ClmnCnt];
					String[] arTempFields;
		
					int iTempCounter = 0;
		
					// Headers are tokens 1..ClmnCnt, each "name//type"; a header without "//" gets
					// an empty type.
					for (int i = 1; i < 1 + ClmnCnt; i++) {
						arTempFields = arValues[i].split(SecondaryDelimiter_RegExp);
						arColumns[iTempCounter] = arTempFields[0];
		
						if (arTempFields.length > 1) {
							arFieldType[iTempCounter] = arTempFields[1];
						} else {
							arFieldType[iTempCounter] = "";
						}
		
						iTempCounter++;
					}
					
					XeroxContractItemsRecordIDPtr=0;
					
					// Record k's fields sit at i+1..i+ClmnCnt with i = k*ClmnCnt, and the bound
					// keeps i+ClmnCnt in range. E.g. ClmnCnt 3 and 10 tokens: i=3 reads 4..6, i=6
					// reads 7..9, i=9 stops. Fewer than 3 columns shows no records.
					for (int i = ClmnCnt; ClmnCnt >= 3 && i < arValues.length-ClmnCnt
							&& XeroxContractItemsRecordIDPtr < arXeroxContractItemsRecordID.length - 1; i = i + ClmnCnt) {
						XeroxContractItemsRecordIDPtr++;
						
						// Column 0 of each record is its numeric record id, kept for onClick.
						arXeroxContractItemsRecordID[XeroxContractItemsRecordIDPtr] = Integer.parseInt(arValues[i+1]);
		
						Button btnTag = new Button(this);
						btnTag.setText(
							XeroxContractItemsRecordIDPtr
							+". "
							+ arColumns[1]
							+ " "
							+ arValues[i+1 + 1]
							+ " "
							+ arColumns[2]
							+ " "
							+ arValues[i+1 + 2]);
		
						btnTag.setTextSize(20);
						btnTag.setTextColor(getResources().getColor(R.color.btnFontColor));  
						btnTag.setBackgroundResource(R.drawable.my_button);  
						btnTag.setTypeface(null, Typeface.BOLD);
						btnTag.setGravity(Gravity.RIGHT);
						// The offset lets onClick tell item buttons apart; ids run 9001..9999,
						// below the map-link range.
						btnTag.setId(XeroxContractItemsRecordIDPtr+9000);
						btnTag.setOnClickListener(this);
		
						ll.addView(btnTag);
		
						// The first three columns are the record id and the two fields shown on the button
						for (int j = 3; j < ClmnCnt; j++) {
							TextView tag = new TextView(this);
		
							String fieldType = arFieldType[j];
							String fieldValue = arValues[i+1+j];
		
							// A map value of 3 characters or fewer falls through to the later
							// checks; MapType "G" (any case) gives a web map link, anything else a
							// tappable line that opens Waze.
							if (fieldType.equals("GoogleMaps") && fieldValue.length() > 3) {
								if (mapType.toUpperCase().equals("G".toUpperCase())) {
									setAsLink(tag, "maps.google.com/maps?q=" + fieldValue + "&z=16&hl=iw", "<b>" + getResources().getString(R.string.strShowOnMap) + "</b> " + fieldValue);
									tag.setMovementMethod(LinkMovementMethod.getInstance());
									tag.setGravity(Gravity.RIGHT);
								} else {
									// Once the array is full, the line is still shown but gets no
									// id or click handler.
									if (WazeAddressPtr < arWazeAddress.length - 1) {
										WazeAddressPtr++;
										arWazeAddress[WazeAddressPtr] = fieldValue;
										tag.setId(WazeAddressPtr+11000);
										tag.setOnClickListener(this);
									}
									tag.setText(Html.fromHtml("<u><b>" + getResources().getString(R.string.strShowOnMap) + "</b> " + fieldValue + "</u>"));
									tag.setGravity(Gravity.RIGHT);
								}
		
								tag.setLinkTextColor(Color.parseColor("#ffffff"));
								tag.setTextColor(Color.parseColor("#ffffff"));
							} else if (fieldType.equals("Dialer") && fieldValue.length() > 3) {
								setAsDialer(tag, "tel:" + fieldValue, "<b>"+ getResources().getString(R.string.strDialNumber) + arColumns[j] + "</b> " + fieldValue);
								tag.setMovementMethod(LinkMovementMethod.getInstance());
								tag.setLinkTextColor(Color.parseColor("#ffffff"));
								tag.setTextColor(Color.parseColor("#ffffff"));
								tag.setGravity(Gravity.RIGHT);
							} else 
								if (fieldValue.contains("<font color=")) {
									// Only the six characters after the first "<font color=" are
									// read as a hex color, e.g. "<font color=ff0000>Late" gives
									// "#ff0000".
									String strColor = fieldValue.split("<font color=")[1];
									tag.setTextColor(Color.parseColor("#" + strColor.substring(0, 6)));
									tag.setGravity(Gravity.RIGHT);
								} else if (fieldValue.contains("<A HREF=")) {
									// For "<A HREF=path>label</A>", arGotURL[0] is "path" and
									// arGotURL[1] starts with "label", cut at the next "<".
									String arGotURL[] = fieldValue.split("<A HREF=")[1].split(">");
									String strHref = settings.getString("ServerURL", "").split(SecondaryDelimiter_RegExp)[1] + "/" + arGotURL[0];
									String strText = arGotURL[1].split("<")[0];
									
									// A value containing a dot is rendered as a direct anchor with
									// the column name in bold; otherwise setAsLink shows only the
									// label.
									if (fieldValue.contains(".")) {
										tag.setText(Html.fromHtml("<a href='http://" + strHref + "'><b>" + arColumns[j] + " " + strText + "</b></a>"));
									} else {
										setAsLink(tag, strHref, strText);
									}
									
		
									tag.setMovementMethod(LinkMovementMethod.getInstance());
									tag.setTextColor(Color.parseColor("#ffffff"));
									tag.setGravity(Gravity.RIGHT);
								} else {
									tag.setText(Html.fromHtml("<b>" + arColumns[j] + "</b> <i>" + fieldValue + "</i>"));
									tag.setTextColor(Color.parseColor("#ffffff"));
									tag.setGravity(Gravity.RIGHT);
								}
		
							tag.setTextSize(20);
		
							ll.addView(tag);
						}
		
						// A thin red strip and a blank line separate one record from the next.
						TextView tag = new TextView(this);
						
						tag.setText(" ");
						tag.setBackgroundColor(Color.parseColor("#ff0000"));
						tag.setTextSize(3);
		
						ll.addView(tag);
		
						tag = new TextView(this);
						tag.setText(" ");
		
						ll.addView(tag);
		
					}
				}
			} else {
				errMsg = "Result From Server is Short";
			}
		}

		// On error the screen shows the message, the raw reply and the sent body, so the server
		// exchange can be inspected on the device.
		if (errMsg.length() > 0) {
			TextView tag = new TextView(this);
			tag.setText(getResources().getString(R.string.strError));
			tag.setTextColor(Color.parseColor("#ffffff"));
			tag.setBackgroundColor(Color.parseColor("#ff0000"));

			ll.addView(tag);

			EditText et = new EditText(this);
			et.setText(errMsg);
			et.setTextColor(Color.parseColor("#ff0000"));
			et.setBackgroundColor(Color.parseColor("#ffffff"));                
			et.requestFocus();

			ll.addView(et);

			TextView tag4 = new TextView(this);
			tag4.setText(getResources().getString(R.string.strRcvdData));
			tag4.setTextColor(Color.parseColor("#ffffff"));
			tag4.setBackgroundColor(Color.parseColor("#ff0000"));

			ll.addView(tag4);

			et = new EditText(this);
			et.setText(result);
			et.setTextColor(Color.parseColor("#ff0000"));
			et.setBackgroundColor(Color.parseColor("#ffffff"));

			ll.addView(et);

			TextView tag2 = new TextView(this);
			tag2.setText(getResources().getString(R.string.strSndData));
			tag2.setTextColor(Color.parseColor("#ffffff"));
			tag2.setBackgroundColor(Color.parseColor("#ff0000"));
			tag2.setTextSize(20);

			ll.addView(tag2);

			EditText et2 = new EditText(this);
			// The password value, up to the next "&", is masked before display.
			et2.setText(data.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			et2.setTextColor(Color.parseColor("#ff0000"));
			et2.setBackgroundColor(Color.parseColor("#ffffff"));                

			ll.addView(et2);
		} else {
			TextView tag3 = new TextView(this);
			tag3.setText(" ");

			ll.addView(tag3);
		}
	}
	
	private void setAsLink(TextView tag, String pattern, String value) {
		Linkify.addLinks(tag, Pattern.compile(Pattern.quote(pattern)), "http://");
		tag.setText(Html.fromHtml("<a href='http://" + pattern + "'>" + value + "</a>"));
	}
	
	/**
	 * The address goes into the waze: URI as a query; if no app handles that scheme, the store
	 * page for the Waze package opens instead.
	 */
	private void OpenWaze(String strAddress) {
	    try 
	    {
	       String url = "waze://?q=" + strAddress;
	       Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
	       startActivity( intent );
	    }
	    catch ( ActivityNotFoundException ex  ) 
	    {
	            Intent intent = 
	                  new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
	            startActivity(intent);
	    }

	}
	
	/**
	 * The href is a "tel:" URI, which LinkMovementMethod opens when the line is tapped.
	 */
	private void setAsDialer(TextView tag, String pattern, String value) {
		tag.setText(Html.fromHtml("<a href='" + pattern + "'>" + value + "</a>"));
	}
	
	public void onClick(View v) {
		// Map-link ids are checked first because they also exceed 9000; subtracting the offset
		// gives back the array slot filled during the load.
		int iID = v.getId();
		
		// Ids above 11000 belong to map links, ids above 9000 to item buttons
		if (iID > 11000 ) {
			int toastlength = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this, getResources().getString(R.string.strOpenWazePlsWait) + "\n" + arWazeAddress[iID-11000], toastlength);
			toast.show();

			OpenWaze(arWazeAddress[iID-11000]);
		} else 
			if (iID > 9000) { 
				int toastlength = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(this, getResources().getString(R.string.strPlsWait), toastlength);
				toast.show();
	
				// The stored record id is passed as text to ServiceLabCreate under the same extra
				// key this screen reads.
				String strResult = String.valueOf(arXeroxContractItemsRecordID[iID-9000]);
	
				Intent intent = new Intent(this, ServiceLabCreate.class);
				intent.putExtra(EXTRA_MESSAGE, strResult);
				startActivity(intent);
			}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_xerox_item_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case android.R.id.home:
		        // This ID represents the Home or Up button. Use NavUtils to allow
		        // users to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
		     return true;
		}
		return super.onOptionsItemSelected(item);        

	}
	
}
