/*
 * Builds the settings form at run time from two key tables: a label and a single-line text field
 * for each text key, and a check box for each y/n flag, with every field tagged with its key.
 * UserSetupSave finds each field again by that tag, so onCreate must have built the form first.
 * Saving writes every key back into the shared preferences and commits them. It then returns an OK
 * result to the caller carrying a done message and the user name field.
 */
package com.ixlanor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// The settings screen: one field for each settings key that the other screens read and
// nothing else writes, saved into the same preferences (name null) that they read.
public class UserSetup extends Activity {

	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	/**
	 * XCounters passes the same null preferences name, so both screens read and write one store.
	 */
	private static final String My_Params_PREFS_NAME = null;

	// text keys, each with the default its readers use
	static final String[][] TextKeys = { { "ServerURL", "" }, { "UserName", "" },
			{ "UserPassword", "" }, { "ConnectTimeout", "10" }, { "KeepALiveTime", "30" },
			{ "FTPServerURL", "" }, { "FTPUserName", "" }, { "FTPUserPassword", "" },
			{ "CameraCaptureType", "" }, { "MapType", "" }, { "MinCharsForAjax", "3" },
			{ "AKANMiddel", "K" }, { "IKINMiddel", "K" }, { "XIKXINMiddel", "M" } };

	// y/n flags, each with the default its readers use
	static final String[][] FlagKeys = { { "OnLoginGotoSLL", "n" }, { "OnLoginGotoShipList", "n" },
			{ "ShortMainMenu", "n" }, { "ServiceInShortMainMenu", "y" },
			{ "ShippingInShortMainMenu", "y" }, { "ReportsInShortMainMenu", "y" },
			{ "EmailSignFileWhenSignd", "n" }, { "ShowSql", "n" }, { "En_Debug", "n" },
			{ "En_RL_EditItem", "y" }, { "En_RL_AddItemWBC", "y" }, { "En_RL_AddItemWOBC", "y" },
			{ "En_RL_AddNonStockItem", "y" }, { "En_RL_OrderMissingItem", "y" },
			{ "En_RL_AddMissingItems", "y" }, { "En_RL_AddItemsFromOrder", "y" },
			{ "En_RL_AutoBarCodeScanner", "n" }, { "ShowFormsBtnInRepairLab", "y" },
			{ "SignatureAfterIssueRepair", "y" }, { "ShowCreateDNoteInRepairLab", "y" },
			{ "ShowCreateInvInRepairLab", "y" }, { "IssueRepairAfterRepairSignature", "n" },
			{ "IssueRepairAfterBGADoc", "n" }, { "SigAfter113", "n" }, { "SigAfter115", "n" },
			{ "ServiceLabShowOnlyRLBtn", "n" }, { "ShowFormsBtnInServiceLab", "y" },
			{ "SignatureAfterIssueShipping", "y" }, { "SignatureAfterIssueShippingTrans", "y" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setup);

		SharedPreferences SharedParams = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.USlinearLayout);
		for (String[] Key : TextKeys) {
			TextView tv = new TextView(this);
			tv.setText(Key[0]);
			ll.addView(tv);
			EditText et = new EditText(this);
			et.setTag(Key[0]);
			et.setSingleLine(true);
			// Shows the stored value, or the table's default when the key was never saved.
			et.setText(SharedParams.getString(Key[0], Key[1]));
			ll.addView(et);
		}
		for (String[] Key : FlagKeys) {
			CheckBox cb = new CheckBox(this);
			cb.setTag(Key[0]);
			cb.setText(Key[0]);
			// The box is checked only when the stored value is exactly "y". Any other value, such
			// as "Y", shows unchecked and is saved back as "n".
			cb.setChecked(SharedParams.getString(Key[0], Key[1]).equals("y"));
			ll.addView(cb);
		}
	}

	public void UserSetupSave(View view) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.USlinearLayout);
		SharedPreferences.Editor editor = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE).edit();
		for (String[] Key : TextKeys) {
			// findViewWithTag returns the first view with that tag, so a key may appear only once
			// across both tables. The trim drops spaces typed around URLs and names.
			String MyVal = ((EditText) ll.findViewWithTag(Key[0])).getText().toString().trim();
			// an emptied field falls back to the default its readers use (timeouts are parsed as numbers)
			if (MyVal.length() == 0)
				MyVal = Key[1];
			editor.putString(Key[0], MyVal);
		}
		for (String[] Key : FlagKeys) {
			editor.putString(Key[0], ((CheckBox) ll.findViewWithTag(Key[0])).isChecked() ? "y" : "n");
		}
		// commit writes synchronously, so the values are stored before finish hands control back
		// to the caller.
		editor.commit();

		Intent MyIntent = new Intent();
		MyIntent.putExtra("MyResult", getResources().getString(R.string.strSaveDoneOK));
		// This is the untrimmed field text, not the value stored above. An emptied name field
		// returns an empty string here while the default is saved.
		MyIntent.putExtra("MyResult1", ((EditText) ll.findViewWithTag("UserName")).getText().toString());
		setResult(RESULT_OK, MyIntent);
		finish();
	}
}
