/*
 * Robolectric tests of the form screens and the picture screens, run against the base class's back
 * end; after each action the tests read its tables through backEnd.row and its last requests.
 * Screens are opened with ".!!."-separated messages. settle, idle and receiveResult move posted
 * work and results between screens as the platform would. shoot, save and assertUploaded carry a
 * picture through Camera_Capture: open the screen, fake the camera's reply, press Save, then check
 * the FTP folder and the sigfiles log. The @Before step sets the FTP settings that uploads use and
 * resets FileProvider between tests.
 */
package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixlanor.stub.Forms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FormsTest extends StandInTest {

	@Before
	public void ftpSettings() throws Exception {
		// ftpErrorsReachTheCallersMessage changes these values to reach its refused-login and
		// no-server cases.
		settings("FTPServerURL", "127.0.0.1", "FTPUserName", "ftp1", "FTPUserPassword", "ftppw1");
		// FileProvider keeps the first test's files folder; each test has its own
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is private and static, so reflection is the only way to reach it. After clearing,
		// FileProvider builds its roots again from the current test's context.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** The texts of a layout's children, one a line. */
	static String texts(ViewGroup group) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView && !(group.getChildAt(i) instanceof EditText))
				sb.append(((TextView) group.getChildAt(i)).getText().toString().trim()).append('\n');
		// Empty texts leave runs of newlines, which are collapsed here: children "A", "" and "B"
		// give "A\n\nB\n" and then "A\nB\n".
		return sb.toString().replaceAll("\n+", "\n");
	}

	static String message(Intent intent) {
		// This is the same extra key the screens use for their message.
		return intent.getStringExtra("com.ixlanor.MESSAGE");
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 30 picture, used both as the camera's file and as the gallery's stream.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static String msg(Activity activity) {
		// Reads the extra from the finished screen's result, which save has already checked to be
		// OK.
		return shadowOf(activity).getResultIntent().getStringExtra("MyResultMsg");
	}

	/** Camera_Capture as the caller opens it: the camera hands back a picture, then Save. */
	static Camera_Capture shoot(String message) throws Exception {
		Camera_Capture camera = open(Camera_Capture.class, message);
		IntentForResult photo = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", photo.intent.getAction());
		// The picture is written to My_HQ_FullPathFileName, where a camera app would put it.
		try (FileOutputStream out = new FileOutputStream(camera.My_HQ_FullPathFileName)) {
			out.write(jpeg());
		}
		// The empty Intent brings back no "data" thumbnail;
		// lowQualityPictureWithoutAThumbnailIsStillSaved relies on this.
		shadowOf(camera).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());
		return save(camera);
	}

	static <T extends Camera_Capture> T save(T screen) {
		screen.findViewById(R.id.btnCameraSave).performClick();
		// Save's work is posted, so idle runs it before the result code is checked.
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return screen;
	}

	/** The file is in the account's FTP folder and logged against its document. */
	static void assertUploaded(Camera_Capture screen, String folder, String docRecordId, String docType) {
		// An empty folder resolves to FTP_HOME itself, which the no-folder case of
		// ftpErrorsReachTheCallersMessage uses.
		assertTrue(Files.isRegularFile(Forms.FTP_HOME.resolve(folder).resolve(screen.CameraFileName)));
		Map<String, String> logged = backEnd.row("sigfiles", "SigFileName", screen.CameraFileName);
		// The three values are joined so that a single failure message shows them all.
		assertEquals(folder + " " + docRecordId + " " + docType, logged.get("SigFTPPath") + " "
				+ logged.get("BgateDocRecordID") + " " + logged.get("BgateDocType"));
	}

	@Test
	public void formListShowsNewFormsAndHistoryAndOpensAForm() throws Exception {
		FormList shipment = open(FormList.class, "978.!!.0.!!.5001.!!.3.!!.B200.!!.x");
		settle();
		assertEquals("1. Form: Safety check. Status: New\n2. Form: Delivery check. Status: New\n",
				texts(shipment.findViewById(R.id.FLlinearLayout)));
		FormList repair = open(FormList.class, "41.!!.0.!!.2001.!!.4.!!.A100.!!.x");
		settle();
		assertEquals("1. Form: Safety check. Status: New\n", texts(repair.findViewById(R.id.FLlinearLayout)));

		FormList call = open(FormList.class, "39.!!.0.!!.1001.!!.1.!!.A100.!!.x");
		settle();
		// After the flip the list shows history, and the button names the view it now leads back
		// to.
		call.findViewById(R.id.btnFlipHistNew).performClick();
		settle();
		assertEquals("New", ((TextView) call.findViewById(R.id.btnFlipHistNew)).getText().toString());
		ViewGroup list = call.findViewById(R.id.FLlinearLayout);
		assertEquals("1. Form: Safety check. Status: Saved\nDate 2026-12-02\n", texts(list));
		// Clicking the first history row must start CheckListForm for result, with the message
		// asserted below.
		list.getChildAt(0).performClick();
		Intent form = shadowOf(call).getNextStartedActivityForResult().intent;
		assertEquals(CheckListForm.class.getName(), form.getComponent().getClassName());
		assertEquals("39.!!.0.!!.1001.!!.1.!!.1.!!.1.!!.A100", message(form));
	}

	@Test
	public void checkListAnswersAreSavedAndShownAgainAndCellsOpenCameraAndGallery() throws Exception {
		CheckListForm form = open(CheckListForm.class, "39.!!.0.!!.1001.!!.1.!!.1.!!.0.!!.A100");
		settle();
		assertEquals("Safety check No. 7002\n", texts(form.findViewById(R.id.CLFlinearLayout)));
		TableRow line1 = (TableRow) ((ViewGroup) form.findViewById(R.id.CLFLinesTableLayout)).getChildAt(0);
		assertEquals("Power cable intact", ((TextView) line1.getChildAt(0)).getText().toString());
		((CheckBox) line1.getChildAt(1)).setChecked(true);
		((EditText) line1.getChildAt(2)).setText("worn\nbut fine");
		((EditText) form.findViewById(R.id.CLFNotes)).setText("All good");
		form.findViewById(R.id.btnCLFUpdate).performClick();
		settle();
		assertEquals("Update done", ShadowToast.getTextOfLatestToast());
		Map<String, String> saved = backEnd.row("checklistresultlines", "CheckListResultLinesRecordID", "3");
		// A line break typed into the remark is stored as "<BR>", and a checked box as "y".
		assertEquals("y worn<BR>but fine", saved.get("Checked") + " " + saved.get("Remark"));
		assertEquals("All good Saved", backEnd.row("checklistresults", "CheckListResultRecordID", "2").get("Notes")
				+ " " + backEnd.row("checklistresults", "CheckListResultRecordID", "2").get("Status"));

		form = open(CheckListForm.class, "39.!!.0.!!.1001.!!.1.!!.1.!!.2.!!.A100"); // as History opens it
		settle();
		line1 = (TableRow) ((ViewGroup) form.findViewById(R.id.CLFLinesTableLayout)).getChildAt(0);
		// Reopening shows the saved answers again, with "<BR>" turned back into a line break.
		assertTrue(((CheckBox) line1.getChildAt(1)).isChecked());
		assertEquals("worn\nbut fine", ((EditText) line1.getChildAt(2)).getText().toString());
		assertEquals("All good", ((EditText) form.findViewById(R.id.CLFNotes)).getText().toString());

		// Children 3 and 4 of a line are its camera and gallery cells, and both pass the same
		// message.
		line1.getChildAt(3).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Camera_Capture.class.getName(), camera.getComponent().getClassName());
		assertEquals("9861.!!.0.!!.7002.!!.3.!!.A100.!!..!!.x", message(camera));
		line1.getChildAt(4).performClick();
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Gallery_Capture.class.getName(), gallery.getComponent().getClassName());
		assertEquals("9861.!!.0.!!.7002.!!.3.!!.A100.!!..!!.x", message(gallery));
		// The capture screen's returned message is shown as a toast.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("MyResultMsg", "Saved"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAndFinishLeadsToTheSignatureAndThenTheMail() throws Exception {
		FormList list = open(FormList.class, "39.!!.0.!!.1001.!!.1.!!.A100.!!.x");
		settle();
		((ViewGroup) list.findViewById(R.id.FLlinearLayout)).getChildAt(0).performClick();
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		CheckListForm form = open(CheckListForm.class, message(opened.intent));
		settle();
		form.findViewById(R.id.btnCLFUpdateAndFinish).performClick();
		settle();
		assertTrue(form.isFinishing());
		// The form's own result is passed to the list, as the platform would do when the form
		// closes.
		shadowOf(list).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Intent sign = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(CapureSignature.class.getName(), sign.getComponent().getClassName());
		assertEquals("986.!!.0.!!.7002.!!.2.!!.A100.!!.SAFETY.!!.x", message(sign));

		// An OK from the signature makes the list ask the back end to mail the results, and the
		// toast names the recipient.
		shadowOf(list).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("MyResultMsg", "Saved"));
		settle();
		assertEquals("E-mailed to office@acme.example", ShadowToast.getTextOfLatestToast());
		Map<String, String> mail = backEnd.row("mails", "MailID", "1");
		assertEquals("office@acme.example Safety check No. 7002", mail.get("MailTo") + " " + mail.get("Subject"));

		settings("EmailSignFileWhenSignd", "y"); // the signature screen mailed it already
		// Cleared first, so a request left over from the step above cannot fail the check below.
		backEnd.lastRequest.clear();
		shadowOf(list).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("MyResultMsg", "Saved"));
		settle();
		assertNull(backEnd.lastRequest.get("SendCheckListResultByEmail"));
	}

	@Test
	public void cameraPictureIsUploadedLoggedAndMailed() throws Exception {
		settings("EmailSignFileWhenSignd", "y");
		Camera_Capture camera = shoot("9861.!!.0.!!.7001.!!.1.!!.A100.!!..!!.x");
		assertEquals("Saved and e-mailed", msg(camera));
		assertUploaded(camera, "A100", "1", "9861");
		assertEquals("office@acme.example", backEnd.row("mails", "Attachment", camera.CameraFileName).get("MailTo"));
		// Every dialog shown along the way must be closed again once Save is done.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing()); // the upload's and the mail's
	}

	@Test
	public void lowQualityPictureWithoutAThumbnailIsStillSaved() throws Exception {
		settings("CameraCaptureType", "LQ_SIG");
		assertEquals("Saved", msg(shoot("9861.!!.0.!!.7001.!!.1.!!.A100.!!..!!.x")));
	}

	@Test
	public void signatureAndPickedPictureTakeTheCameraPath() throws Exception {
		CapureSignature signature = open(CapureSignature.class, "986.!!.0.!!.7001.!!.1.!!.A100.!!.SAFETY.!!.x");
		// The signature screen starts no camera; it draws on a blank page instead.
		assertNull(shadowOf(signature).getNextStartedActivityForResult());
		View page = signature.findViewById(R.id.imageViewCamera);
		long t = SystemClock.uptimeMillis();
		// Down, move and up, all stamped with the same time, give two strokes: down to move and
		// move to up. The canvas shadow counts them.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 20, 0));
		assertEquals(2, shadowOf(signature.MyPhotoCanvas).getLinePaintHistoryCount()); // the finger's strokes
		assertEquals("Saved", msg(save(signature)));
		assertUploaded(signature, "A100", "1", "986");

		Gallery_Capture gallery = open(Gallery_Capture.class, "9861.!!.0.!!.7001.!!.2.!!.B200.!!..!!.x");
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The gallery picture is read through the content resolver, so its URI is given a stream
		// of JPEG bytes before the pick result arrives.
		shadowOf(gallery.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg()));
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("Saved", msg(save(gallery)));
		assertUploaded(gallery, "B200", "2", "9861");
	}

	@Test
	public void ftpErrorsReachTheCallersMessage() throws Exception {
		settings("FTPUserPassword", "wrong");
		Camera_Capture camera = shoot("9861.!!.0.!!.7001.!!.1.!!.A100.!!..!!.x");
		// A refused FTP login keeps the picture, reports the error and logs no sigfiles row.
		assertEquals("Picture saved but not sent to FTP\nFTP: wrong user name or password", msg(camera));
		assertNull(backEnd.row("sigfiles", "SigFileName", camera.CameraFileName));

		settings("FTPUserPassword", "ftppw1");
		camera = shoot("9861.!!.0.!!.7002.!!.1.!!.C300.!!..!!.x"); // an account with no folder
		assertEquals("FTP: no folder for this account", msg(camera));
		// The folder is empty because the account has none, so the file lands in the FTP home.
		assertUploaded(camera, "", "1", "9861"); // into the FTP home instead

		// With no FTP server set, nothing is uploaded, and the back end reports the file missing
		// when logging it.
		settings("FTPServerURL", ""); // no upload: the back end finds no file
		camera = shoot("9861.!!.0.!!.7003.!!.2.!!.A100.!!..!!.x");
		assertEquals("Picture saved but not sent to FTP\nFile " + camera.CameraFileName + " not found on FTP",
				msg(camera));
	}
}
