/*
 * Checks the first start and the saved setup. MainActivity, with no saved settings, shows a toast
 * and starts UserSetup for a result. UserSetup shows its defaults, saves the entered values to the
 * shared preferences and returns the user name. MainActivity then shows a toast with that result,
 * and a later start of MainActivity opens no setup screen.
 */
package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * Runs before each test so that the screens find these permissions already granted when they
	 * start.
	 */
	@Before
	public void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
	}

	@Test
	public void firstStartOpensSetupAndSavedSettingsAreKept() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Setup parameters are missing", ShadowToast.getTextOfLatestToast());
		Intent setupIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserSetup.class.getName(), setupIntent.getComponent().getClassName());

		ActivityController<UserSetup> controller = Robolectric.buildActivity(UserSetup.class, setupIntent).setup();
		UserSetup setup = controller.get();
		// each field shows the default that its readers use
		EditText timeout = setup.findViewById(R.id.USlinearLayout).findViewWithTag("ConnectTimeout");
		assertEquals("10", timeout.getText().toString());
		((EditText) setup.findViewById(R.id.USlinearLayout).findViewWithTag("UserName")).setText("tech1");
		((EditText) setup.findViewById(R.id.USlinearLayout).findViewWithTag("UserPassword")).setText("pw1");
		((EditText) setup.findViewById(R.id.USlinearLayout).findViewWithTag("ServerURL")).setText("http://127.0.0.1:1");
		// The field is emptied on purpose: the saved ConnectTimeout below is still "10", so saving
		// an empty timeout stores the default.
		timeout.setText("");
		((CheckBox) setup.findViewById(R.id.USlinearLayout).findViewWithTag("SigAfter113")).setChecked(true);
		setup.UserSetupSave(null);

		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		Intent result = shadowOf(setup).getResultIntent();
		assertEquals("Saved", result.getStringExtra("MyResult"));
		assertEquals("tech1", result.getStringExtra("MyResult1"));
		// These are the null-named preferences, the same ones StandInTest.settings writes.
		// ShowFormsBtnInServiceLab is checked even though the test never sets it, which shows a
		// default saved without a field being edited.
		SharedPreferences prefs = setup.getSharedPreferences((String) null, 0);
		assertEquals("tech1", prefs.getString("UserName", ""));
		assertEquals("10", prefs.getString("ConnectTimeout", ""));
		assertEquals("y", prefs.getString("SigAfter113", ""));
		assertEquals("y", prefs.getString("ShowFormsBtnInServiceLab", ""));

		// Hands UserSetup's result intent back to the first MainActivity, as if UserSetup had
		// finished.
		shadowOf(main).receiveResult(setupIntent, Activity.RESULT_OK, result);
		assertEquals("Saved tech1", ShadowToast.getTextOfLatestToast());

		shadowOf(main).clearNextStartedActivities();
		// The settings were committed above, so a fresh MainActivity finds them and starts
		// nothing.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
