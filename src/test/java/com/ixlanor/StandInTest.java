package com.ixlanor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlanor.stub.BackEnd;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests that run the screens against the stand-in back end, started once. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	static BackEnd backEnd;

	@Before
	public void startStandIn() throws Exception {
		if (backEnd == null) {
			backEnd = new BackEnd();
			backEnd.start(0);
		}
		backEnd.load();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE);
		settings("UserName", "tech1", "UserPassword", "pw1", "ServerURL", "http://127.0.0.1:" + backEnd.port());
	}

	/** Writes settings the way UserSetup does. */
	static void settings(String... keyValues) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences((String) null, 0).edit();
		for (int i = 0; i < keyValues.length; i += 2)
			editor.putString(keyValues[i], keyValues[i + 1]);
		editor.commit();
	}

	/** Starts a screen the way its caller does, with the caller's message, and lets it load. */
	static <T extends Activity> T open(Class<T> screen, String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("com.ixlanor.MESSAGE", message);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the screens' worker threads post their work, then runs it. */
	static void settle() {
		for (int i = 0; i < 3; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Runs what the screens posted to the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The intent of the next screen started by the given one. */
	static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent;
	}
}
