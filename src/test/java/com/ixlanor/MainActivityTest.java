/*
 * Robolectric tests of the main screen. The keep-alive request reports server status, posts
 * notifications for new calls and sends the location when the server asks. Further tests cover the
 * menu buttons, the short menu, and how keep-alive and location updates end. Tests advance the
 * clock with idleFor and read the back end's last requests to see whether keep-alive still runs.
 * start builds the activity and waits for the first keep-alive, so each test begins with one reply
 * already handled.
 */
package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends StandInTest {

	MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(5); // the first keep-alive runs 5 s after start
		return main;
	}

	static int background(View v) {
		// Throws ClassCastException if the status view's background is not a plain color.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void keepAliveShowsServerStatusOnGreenAndErrorOnRed() {
		TextView status = start().findViewById(R.id.MAINKeepAlive);
		assertTrue(status.getText().toString().startsWith("Online Dana Levi L"));
		// Opaque light green after a good reply; opaque red after a refused login.
		assertEquals(0xff99ff99, background(status));

		// The setting changes before a new activity starts, so that activity's first keep-alive
		// uses it.
		settings("UserPassword", "wrong");
		status = start().findViewById(R.id.MAINKeepAlive);
		assertTrue(status.getText().toString().contains(" Wrong user or password C"));
		assertEquals(0xffff0000, background(status));
	}

	@Test
	public void newCallsAreNotifiedOnceAndOpenTheirCall() {
		// Adds a call assigned to tech1 and not yet notified. With the seed data, the first reply
		// then reports two new calls.
		backEnd.insert("servicecalls", "ServiceLabRecordID", "ServiceLabNo", "1004", "AssignedTo", "tech1",
				"Notified", "n");
		MainActivity main = start(); // one reply brings both new calls
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification n : posted) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ServiceLabList.class.getName(), open.getComponent().getClassName());
			// substring(9) skips the nine characters of "New call ", so "New call 1004" gives
			// "1004".
			String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(); // "New call <no>"
			assertEquals("&ServiceLabNo=" + title.substring(9), open.getStringExtra("com.ixlanor.MESSAGE"));
		}

		// Thirty seconds bring the next keep-alive. The count staying at 2 shows that calls are
		// not notified twice.
		idleFor(30); // the next keep-alive brings nothing new
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void locationIsSentWhenTheServerAsksForIt() {
		settings("UserName", "tech2", "UserPassword", "pw2");
		MainActivity main = start(); // the reply asks for the location
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.5);
		fix.setLongitude(34.9);
		// The fix must arrive before the next keep-alive, which the 30 seconds below bring, so
		// that request carries it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idleFor(30);
		assertEquals("32.5", backEnd.row("users", "UserName", "tech2").get("LastGPSLatitude"));
		assertEquals("34.9", backEnd.row("users", "UserName", "tech2").get("LastGPSLongitude"));
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.MAINServiceLabListBtn, R.id.MAINServiceLabSearchBtn, R.id.MAINShippingListBtn,
				R.id.MAINShippingSearchBtn, R.id.MAINShippingTransferBtn, R.id.MAINReportsListBtn,
				R.id.MAINAccountSearchBtn, R.id.MAINXeroxSearchBtn, R.id.MAINUserSetupBtn };
		Class<?>[] screens = { ServiceLabList.class, ServiceLabSearch.class, ShippingList.class,
				ShippingSearch.class, Shipping_transfer.class, ReportsList.class, FindXerox.class,
				XeroxItemSearch.class, UserSetup.class };
		// buttons and screens are paired by index, so both arrays must keep the same order.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}
		// The main menu leaves the repair lab button disabled.
		assertFalse(main.findViewById(R.id.MAINRepairLabBtn).isEnabled());
	}

	@Test
	public void shortMenuHidesGroupsAndLoginOpensTheList() {
		settings("ShortMainMenu", "y", "ShippingInShortMainMenu", "n", "OnLoginGotoSLL", "y");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the short menu on, the settings button and the shipping group are hidden, while the
		// service group stays.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.MAINUserSetupBtn).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.MAINShippingListBtn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.MAINServiceLabListBtn).getVisibility());
		assertEquals(ServiceLabList.class.getName(), started(main).getComponent().getClassName());

		settings("OnLoginGotoSLL", "n", "OnLoginGotoShipList", "y");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(ShippingList.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void backAsksThenStopsKeepAliveAndCloses() {
		MainActivity main = start();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse(main.isFinishing());
		// The activity keeps running until the dialog's positive button is pressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		backEnd.lastRequest.clear();
		// A minute passes with no KeepAlive request, which shows the closing step stopped the
		// timer.
		idleFor(60);
		assertNull(backEnd.lastRequest.get("KeepAlive"));
	}

	@Test
	public void keepAliveAndLocationStopWhenTheActivityIsDestroyed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// recreate destroys main and builds a new instance. The KeepAlive check below covers both
		// instances; the location check covers the old one.
		controller.recreate(); // as on rotation
		backEnd.lastRequest.clear();
		controller.destroy();
		idleFor(60);
		assertNull(backEnd.lastRequest.get("KeepAlive"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.5);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The old instance no longer receives fixes, so its latitude stays at zero.
		assertEquals(0.0, main.LastGPSLatitude, 0);
	}
}
