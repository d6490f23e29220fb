/*
 * Runs a photo-capture screen for one business document. It parses the document identifiers from
 * the launching intent, builds a unique JPEG name under the app's external files directory and
 * starts a camera app to write or return the picture. onActivityResult then either draws a
 * thumbnail onto an on-screen bitmap that the user marks up with finger strokes through onTouch,
 * or shows a down-sampled copy of the photo file. The Save button runs signature.SaveBitMapToFile
 * on the main thread. That call writes the marked-up image when needed, uploads the file by FTP,
 * logs it through an HTTP POST to the server and can ask the server to email it. Errors from every
 * stage collect in the shared FTPErrorMsg field, which decides the result code and message handed
 * back before finish().
 */
package com.ixlanor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Also serves as the touch listener of its own image view, so finger strokes are drawn straight
 * onto MyPhotoBitMap.
 */
public class Camera_Capture extends Activity
		implements View.OnTouchListener {

	/**
	 * Intent extra key under which the opener passes six fields joined by .!!.: type, group,
	 * number, record ID, account key and file prefix.
	 */
	public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";
	LinearLayout llCameraCapture;
	View mView;
	/**
	 * Read from preferences in onCreate. Besides the values listed, onActivityResult also handles
	 * HQ_50, HQ_25, HQ_15, HQ_5 and HQ_2 with _NO_SIG, and any other value falls into its
	 * down-sampling branch with sample size 8.
	 */
	String strCameraCaptureType; // HQ , LQ , LQ_SIG ,HQ_100_NO_SIG
	/**
	 * Display size in pixels. The drawing bitmap and image view are ScreenWidth by ScreenHeight
	 * minus CameraCaptureBottomMargin, so 1080x1920 gives 1080x1870.
	 */
	int ScreenWidth;
	int ScreenHeight;
	public int CameraCaptureBottomMargin = 50; // space left below the image
											   // for the Save button

	float downx = 0;
	/**
	 * Start point of the next stroke segment; onTouch moves it to the end point after each
	 * ACTION_MOVE so the segments join into one line.
	 */
	float downy = 0;
	float upx = 0;
	float upy = 0;
	private ImageView imageView;

	public int count = 1;
	/**
	 * Backs MyPhotoCanvas and is shown in imageView; the HQ branches of onActivityResult replace
	 * it with the decoded photo.
	 */
	Bitmap MyPhotoBitMap; // to draw
	Canvas MyPhotoCanvas;
	/**
	 * The signature constructor turns this into a red 5-pixel stroke paint, which onTouch uses.
	 * MyPaintForText keeps its defaults and only draws the camera thumbnail.
	 */
	private Paint paint = new Paint();
	private Paint MyPaintForText = new Paint();
	private Path path = new Path();
	private static final float STROKE_WIDTH = 5f;
	private static final float HALF_STROKE_WIDTH = 2.5f;

	/**
	 * Raw message from the opening intent; onCreate splits it into the Bgate fields below.
	 */
	public String strParamFromOpener;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * FileProvider content URI handed to the camera app as EXTRA_OUTPUT in every mode except
	 * LQ_SIG.
	 */
	private Uri fileUri;

	/**
	 * Static because the static getOutputMediaFile builds the file name from it, so onCreate must
	 * set it before that call.
	 */
	public static String PrefixUniqName; // File Prefix For Capture CMR Or
	// Capture SIG Image
	String FileNamePrefix;
	File MyFilePath;
	/**
	 * CameraFileName and Camera_HQ_FileName are both PrefixUniqName plus .jpeg, so the reduced and
	 * full files share one path and the reduced write in onActivityResult replaces the camera's
	 * file.
	 */
	public String CameraFileName = null;
	String MyFullPathFileName;
	public String Camera_HQ_FileName = null;
	String My_HQ_FullPathFileName;

	/**
	 * Parsed from the intent message in onCreate; BgateAccountKey also names the FTP folder tried
	 * before the upload.
	 */
	String BgateDocType;
	String BgateGroupNum;
	String BgateDocNumber;
	String BgateDocRecordID;
	String BgateAccountKey;
	/**
	 * App-specific external files directory plus the external_dir string resource and a slash;
	 * static so getOutputMediaFile can read it.
	 */
	public static String BgateDir;
	/**
	 * Every getSharedPreferences call here passes this same constant, so all settings are read
	 * from and written to one store.
	 */
	private static final String My_Params_PREFS_NAME = null;
	private final RectF dirtyRect = new RectF();

	/**
	 * Regular expression matching the literal sequence .!!., used to split both the intent message
	 * and server responses.
	 */
	String IPhoneDelimiter_RegExp = "[.][!][!][.]";

	String strIconsURL = "";

	private static final String IMAGE_DIRECTORY_NAME = "BgateTempCamera";
	/**
	 * Request code for the camera activity; onActivityResult ignores any other code.
	 */
	private static final int CAMERA_REQUEST = 1888;

	/**
	 * FTPErrorMsg collects failures from every stage and, when non-empty, makes Save return code
	 * 999. FTPAlertMsg only replaces the success message.
	 */
	String FTPErrorMsg = "";
	String FTPAlertMsg = "";
	ProgressDialog dialog;
	/**
	 * Created with the activity on the main thread, so posted runnables (the dialog dismissal and
	 * the whole save) run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only when the server's email request succeeds; it selects the save-and-email success
	 * text.
	 */
	boolean SendSignFileByEmailDoneOK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// check if have Permission
		requestRuntimePermission();
		// The permission requests above are asynchronous, so the layout and camera launch go ahead
		// before the user answers.
		setContentView(R.layout.activity_camera_capture);

		// Lifting StrictMode's thread policy lets the FTP and HTTP calls in the Save handler run
		// on the main thread, where Android would otherwise throw NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent intent = getIntent();
		strParamFromOpener = intent.getStringExtra(EXTRA_MESSAGE);
		// Needs at least six fields after the split. String.split drops trailing empty fields, so
		// an empty file prefix sent as the last field leaves five and index 5 throws.
		String[] MyParams = strParamFromOpener.split(IPhoneDelimiter_RegExp);
		BgateDocType = MyParams[0];
		BgateGroupNum = MyParams[1];
		BgateDocNumber = MyParams[2];
		BgateDocRecordID = MyParams[3];
		BgateAccountKey = MyParams[4];
		FileNamePrefix = MyParams[5];
		BgateDir = getExternalFilesDir(null) + "/"
				+ getResources().getString(R.string.external_dir) + "/";

		// Creates BgateDir before the camera is given a path inside it; the boolean result is
		// ignored here.
		prepareDirectory();

		// Create unique File Name for Capture CMR Or Capture SIG Image
		String BgateDocTypeStr = BgateDocType;
		// Maps known numeric document types to a word for the file name; any other value is used
		// as given, so type 77 gives a name starting Camera_77.
		if (BgateDocType.toUpperCase().equals("41")) {
			BgateDocTypeStr = "Repair";
		} else if (BgateDocType.toUpperCase().equals("53")) {
			BgateDocTypeStr = "Shipping";
		} else if (BgateDocType.toUpperCase().equals("113")) {
			BgateDocTypeStr = "Invoice";
		} else if (BgateDocType.toUpperCase().equals("116")) {
			BgateDocTypeStr = "Delivary";
		} else if (BgateDocType.toUpperCase().equals("986")) {
			BgateDocTypeStr = "Form";
		} else if (BgateDocType.toUpperCase().equals("9861")) {
			BgateDocTypeStr = "FormLine";
		}

		PrefixUniqName = "Camera_" + BgateDocTypeStr;
		if (FileNamePrefix.length() > 0)
			PrefixUniqName = PrefixUniqName + "_" + FileNamePrefix;
		// A group number of 0 is left out of the name; any other value is appended.
		if (!BgateGroupNum.toUpperCase().equals("0"))
		{
			PrefixUniqName = PrefixUniqName + "_" + BgateGroupNum;
		}
		// Ends with the document number, the unpadded day of month and the time of day. Type 53,
		// prefix A, group 0 and number 1002 on day 7 at 09:05:03 give
		// Camera_Shipping_A_1002_790503.
		PrefixUniqName = PrefixUniqName + "_" + BgateDocNumber+"_"+getTodaysDayOfMonth() + getCurrentTime();

		CameraFileName = PrefixUniqName + ".jpeg";
		// MyFilePath and MyFullPathFileName name the same file; the first is used for writing, the
		// second for the FTP upload.
		MyFilePath = new File(BgateDir, CameraFileName);
		MyFullPathFileName = BgateDir + CameraFileName;

		// The HQ names give the same path that getOutputMediaFile hands the camera through
		// fileUri, which is where onActivityResult decodes from.
		Camera_HQ_FileName = PrefixUniqName + ".jpeg";
		My_HQ_FullPathFileName = BgateDir + Camera_HQ_FileName;

		Button b_CameraSave = (Button) findViewById(R.id.btnCameraSave);
		llCameraCapture = (LinearLayout) findViewById(R.id.llCamera);

		// get flag how to show page
		SharedPreferences settings = getSharedPreferences(
				My_Params_PREFS_NAME, MODE_PRIVATE);
		// Empty when unset, which sends onActivityResult into its default down-sampling branch.
		strCameraCaptureType = settings.getString("CameraCaptureType", "");

		// Get width + height of screen for camera big photo
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize needs API 13; older devices fall back to the deprecated getters.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			android.graphics.Point size = new android.graphics.Point();
			display.getSize(size);
			ScreenWidth = size.x;
			ScreenHeight = size.y;
		} else {
			ScreenWidth = display.getWidth(); // deprecated
			ScreenHeight = display.getHeight(); // deprecated
		}
		// Get width + height of screen for camera big photo end

		imageView = (ImageView) findViewById(R.id.imageViewCamera);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ScreenWidth, ScreenHeight - CameraCaptureBottomMargin);
		imageView.setLayoutParams(layoutParams);

		// Blank ARGB bitmap the user draws on; in LQ_SIG mode the camera thumbnail is drawn into
		// it later.
		MyPhotoBitMap = Bitmap.createBitmap(ScreenWidth, ScreenHeight
				- CameraCaptureBottomMargin, Bitmap.Config.ARGB_8888);
		MyPhotoCanvas = new Canvas(MyPhotoBitMap);
		imageView.setImageBitmap(MyPhotoBitMap);
		imageView.setOnTouchListener(this);

		// show wait message
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.strGettingData));
		dialog.show();
		// The thread only posts the dismissal back to the main thread, so the dialog closes when
		// the main looper runs it, no sooner than onCreate finishing.
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
			}
		}.start();

		// Take photo
		Intent intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE");

		// In LQ_SIG mode EXTRA_OUTPUT is a String rather than a Uri, and onActivityResult reads
		// the picture from the result's data extra instead of a file.
		if (strCameraCaptureType.equals("LQ_SIG")) {
			String filePhotoURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					.toString();
			intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, filePhotoURI);
		} else {
			// The camera writes the full-size photo to this URI, which points at
			// My_HQ_FullPathFileName, the file onActivityResult decodes.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file
																// to save the
																// image
			intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the
																	// image
																	// file name
		}
		StartCapture(intentPhoto);
		// Take photo End

		// custom View for signature
		mSignature = new signature(this, null);
		// mSignature and mView must be set before Save can be clicked, because the handler calls
		// SaveBitMapToFile on them.
		llCameraCapture.addView(mSignature);
		// mView is the whole llCamera layout, so the LQ_SIG save draws every visible child of it
		// onto the photo.
		mView = llCameraCapture;

		b_CameraSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!btnCameraSaveHasBeenKlicked) // only handle the first click
				{
					btnCameraSaveHasBeenKlicked = true;

					// hide btnSave
					Button myCameraSave = (Button) findViewById(R.id.btnCameraSave);
					myCameraSave.setVisibility(View.INVISIBLE);

					// upload Image To FTP
					dialog = new ProgressDialog(Camera_Capture.this);
					dialog.setMessage(getResources().getString(
							R.string.strPlsWaitUploadFile));
					dialog.show();

					// Posted rather than run inline, so the click returns and the dialog can
					// appear first; the network work still runs on the main thread.
					handler.post(new Runnable() {
						public void run() {

							// to allow get Image From Camera View
							mView.setDrawingCacheEnabled(true);

							mSignature.SaveBitMapToFile(mView);

							dialog.dismiss();
							// With ShowSql on, the activity stays open so the error details that
							// the server calls add to the footer remain readable.
							if (ShowSql == false) {
								Intent MyIntent = new Intent();
								String MyResultCode = "";
								String MyResultMsg = "";
								// Any collected error gives code 999 and the saved-but-not-sent
								// text. Otherwise the code is empty and the message is the FTP
								// alert, then the save-and-email text, then the plain save text,
								// in that order of precedence.
								if (FTPErrorMsg.length() > 0) {
									MyResultMsg = getResources().getString(
											R.string.CameraSavedButNotSendToFTP)
											+ "\n" + FTPErrorMsg;
									MyResultCode = "999";
								} else { // OK all assumed works
									if (FTPAlertMsg.length() > 0)
										MyResultMsg = FTPAlertMsg;
									else {
										if (SendSignFileByEmailDoneOK == true)
											MyResultMsg = getResources()
													.getString(
															R.string.strSaveAndEmailDoneOK);
										else
											MyResultMsg = getResources()
													.getString(
															R.string.strSaveDoneOK);
									}
								} // else { // OK all assumed works
								MyIntent.putExtra("MyResultCode", MyResultCode);
								MyIntent.putExtra("MyResultMsg", MyResultMsg);
								// RESULT_OK is returned even on error, so callers must check
								// MyResultCode.
								setResult(RESULT_OK, MyIntent);
								finish();
							} // if (ShowSql == false)
						}
					});

				}
			} // end of onClick(View v)
		});

	}

	/**
	 * Creating file uri to store image/video
	 */
	public Uri getOutputMediaFileUri(int type) {

		// The authority must match a FileProvider declared in the manifest, and the file must lie
		// under a path that provider exposes.
		return FileProvider.getUriForFile(this,
				"com.ixlanor.provider", getOutputMediaFile(type));
	}

	/**
	 * returning image / video
	 */
	private static File getOutputMediaFile(int type) {

		// External storage location
		File mediaStorageDir = new File(BgateDir);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null when the directory cannot be made, or when the type is neither image
			// nor video.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date(type));
		File mediaFile;

		// Image files take PrefixUniqName plus .jpeg, the same name as Camera_HQ_FileName, so
		// onActivityResult finds the photo at that path.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ PrefixUniqName + ".jpeg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ PrefixUniqName + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Asks for storage and camera permission separately when missing, both under request code 1;
	 * the answers arrive later through the activity's permission callback.
	 */
	public void requestRuntimePermission() {
		int permissionCheckSD = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheckSD != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							1);
		}

		// Request Permission CAMERA
		int permissionCheckCAMERA = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);
		if (permissionCheckCAMERA != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(this,
							new String[] { Manifest.permission.CAMERA}, 1);
		}
		// End Request Permission CAMERA
	}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;

		// A cancelled capture or another request code leaves the screen and files as they are.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

			if (strCameraCaptureType.equals("LQ_SIG")) {
				// a camera app may hand back no thumbnail, or no extras at all
				if (data != null && data.getExtras() != null)
					bitmap = (Bitmap) data.getExtras().get("data");
				if (bitmap != null) {
					// Stretched to the drawing area without keeping the aspect ratio, so a 160x120
					// thumbnail becomes 1080x1870.
					bitmap = Bitmap.createScaledBitmap(bitmap, ScreenWidth,
							ScreenHeight - CameraCaptureBottomMargin, true);
				}
				// Drawn at (1,1) into the existing drawing bitmap, so the image view shows it and
				// later strokes land on top of it.
				if (bitmap != null)
					MyPhotoCanvas.drawBitmap(bitmap, 1f, 1f, MyPaintForText);

			} else if (strCameraCaptureType.equals("HQ_100_NO_SIG")) {
				options = new BitmapFactory.Options();
				// inSampleSize 4 decodes a quarter of each side, 4000x3000 to 1000x750, for
				// display only; the file on disk stays full size and that is what gets uploaded.
				options.inSampleSize = 4;
				MyPhotoBitMap = BitmapFactory.decodeFile(
						My_HQ_FullPathFileName, options);

				try {
					llCameraCapture = (LinearLayout) findViewById(R.id.llCamera);

					Display display = getWindowManager().getDefaultDisplay();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
						android.graphics.Point size = new android.graphics.Point();
						display.getSize(size);
						ScreenWidth = size.x;
						ScreenHeight = size.y;
					} else {
						ScreenWidth = display.getWidth(); // deprecated
						ScreenHeight = display.getHeight(); // deprecated
					}

					// If decoding fails, MyPhotoBitMap is null and the view is given a null
					// bitmap, which leaves it blank.
					if (MyPhotoBitMap != null) {
						bitmap = Bitmap
								.createScaledBitmap(
										MyPhotoBitMap,
										ScreenWidth,
										ScreenHeight - CameraCaptureBottomMargin,
										true);
					}
					imageView = (ImageView) findViewById(R.id.imageViewCamera);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ScreenWidth, ScreenHeight
									- CameraCaptureBottomMargin);
					imageView.setLayoutParams(layoutParams);

					imageView.setImageBitmap(bitmap);

				} catch (Exception ex) {
					// An exception here is recorded as an error, so Save later skips login, upload
					// and server log and returns code 999.
					FTPErrorMsg = FTPErrorMsg + " " + ex.toString();
				}
			} else { // create a reduced quality image file on the device
				options = new BitmapFactory.Options();
				// Each sample size is a power of two dividing both sides: HQ_25 uses 4, turning
				// 4000x3000 into 1000x750. Unmatched types, including HQ and LQ, use 8.
				if (strCameraCaptureType.equals("HQ_50_NO_SIG")) {
					options.inSampleSize = 2;
				} else if (strCameraCaptureType.equals("HQ_25_NO_SIG")) {
					options.inSampleSize = 4;
				} else if (strCameraCaptureType.equals("HQ_15_NO_SIG")) {
					options.inSampleSize = 8;
				} else if (strCameraCaptureType.equals("HQ_5_NO_SIG")) {
					options.inSampleSize = 16;
				} else if (strCameraCaptureType.equals("HQ_2_NO_SIG")) {
					options.inSampleSize = 32;
				} else {
					options.inSampleSize = 8;
				}

				MyPhotoBitMap = BitmapFactory.decodeFile(
						My_HQ_FullPathFileName, options);

				// overwrite the file with the reduced image
				try {
					// These names equal the HQ names, so the reduced JPEG overwrites the camera's
					// full-size file at the same path.
					CameraFileName = PrefixUniqName + ".jpeg";
					MyFilePath = new File(BgateDir, CameraFileName);
					MyFullPathFileName = BgateDir + CameraFileName;

					FileOutputStream fos = new FileOutputStream(MyFilePath);
					// A null MyPhotoBitMap from a failed decode throws here and is caught below as
					// an error.
					MyPhotoBitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();

					llCameraCapture = (LinearLayout) findViewById(R.id.llCamera);

					Display display = getWindowManager().getDefaultDisplay();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
						android.graphics.Point size = new android.graphics.Point();
						display.getSize(size);
						ScreenWidth = size.x;
						ScreenHeight = size.y;
					} else {
						ScreenWidth = display.getWidth(); // deprecated
						ScreenHeight = display.getHeight(); // deprecated
					}

					bitmap = MyPhotoBitMap;
					if (bitmap != null) {
						bitmap = Bitmap
								.createScaledBitmap(
										bitmap,
										ScreenWidth,
										ScreenHeight - CameraCaptureBottomMargin,
										true);
					}
					imageView = (ImageView) findViewById(R.id.imageViewCamera);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ScreenWidth, ScreenHeight
									- CameraCaptureBottomMargin);
					imageView.setLayoutParams(layoutParams);

					imageView.setImageBitmap(bitmap);

				} catch (Exception ex) {
					FTPErrorMsg = FTPErrorMsg + " " + ex.toString();
				}
			}
		}
	}

	// starts the picture source; CapureSignature and Gallery_Capture start another one
	void StartCapture(Intent intentPhoto) {
		// CAMERA_REQUEST ties the camera's answer back to the first check in onActivityResult.
		startActivityForResult(intentPhoto, CAMERA_REQUEST);
	}

	@Override
	protected void onDestroy() {
		Log.w("GetSignature", "onDestory");
		super.onDestroy();
	}

	/**
	 * View placed into llCamera. Its constructor styles the outer class's shared paint, and
	 * SaveBitMapToFile runs the whole save, upload and server-log sequence.
	 */
	public class signature extends View {

		public signature(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setAntiAlias(true);

			paint.setColor(Color.RED);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(STROKE_WIDTH);
		}

		/**
		 * Order matters: write the marked-up file (LQ_SIG only), upload it, log it on the server,
		 * then optionally request the email. Each later stage runs only while FTPErrorMsg is still
		 * empty.
		 */
		public void SaveBitMapToFile(View v) {
			String FTPAccountKey = "";
			String EmailSignFileWhenSignd = "";

			try {
				// Only LQ_SIG writes the file here; the other modes already have their file from
				// the camera or from onActivityResult.
				if (strCameraCaptureType.equals("LQ_SIG")) {
					// save as Bitmap To File
					FileOutputStream fos = new FileOutputStream(MyFilePath);
					// Renders the view passed in, the whole llCamera layout, on top of the photo
					// bitmap before compressing it at quality 90.
					v.draw(MyPhotoCanvas); // To Add Writen Text
					MyPhotoBitMap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
					fos.close();
				}

				// Upload image to FTP, then log it on the server
				SharedPreferences settings = getSharedPreferences(
						My_Params_PREFS_NAME, MODE_PRIVATE);
				String FTPServerURL = settings.getString("FTPServerURL", "");
				String FTPUserName = settings.getString("FTPUserName", "");
				String FTPUserPassword = settings.getString("FTPUserPassword",
						"");

				EmailSignFileWhenSignd = settings.getString(
						"EmailSignFileWhenSignd", "n");

				String ShowSqlStr = settings.getString(
						"ShowSql", "");
				// ShowSql is only switched on here, never back off.
				if (ShowSqlStr.equals("y")) {
					ShowSql = true;
				}

				// Without all three FTP settings the upload is skipped with no error, and the
				// server log still records the file with an empty FTP path.
				if (FTPServerURL.length() > 0 && FTPUserName.length() > 0
						&& FTPUserPassword.length() > 0) {
					BufferedInputStream buffIn = null;
					FTPClient mFTP = new FTPClient();
					// Connect to FTP Location
					mFTP.connect(FTPServerURL, 21);

					// Connects on the fixed port 21. A reply outside the 2xx range records an
					// error, and the later steps test that message instead of returning.
					int reply = mFTP.getReplyCode();
					if (!FTPReply.isPositiveCompletion(reply)) {
						FTPErrorMsg = getResources().getString(
								R.string.FailFTPConnect); // Ftp server refused
															// connection.
					}
					if (FTPErrorMsg.length() == 0) {
						// Login to FTP Location
						mFTP.login(FTPUserName, FTPUserPassword);
						reply = mFTP.getReplyCode();
						if (!FTPReply.isPositiveCompletion(reply)) {
							FTPErrorMsg = getResources().getString(
									R.string.FailFTPUserPass);
						}
					}

					// Try To go to AccountKey Directory
					if (FTPErrorMsg.length() == 0) {
						// The folder is an absolute path named after the account key. If changing
						// to it fails, the file goes to the login directory, FTPAccountKey stays
						// empty and only an alert is recorded.
						mFTP.changeWorkingDirectory("/" + BgateAccountKey);
						if (FTPReply.isPositiveCompletion(mFTP.getReplyCode())) {
							FTPAccountKey = BgateAccountKey;
						} else { // dont put error because we upload root Directory
							FTPAlertMsg = getResources().getString(R.string.FailFTPAccountFolder);
						}
					}

					try {

						// Binary mode keeps the JPEG bytes from being altered by ASCII line-ending
						// conversion.
						mFTP.setFileType(FTPClient.BINARY_FILE_TYPE); // binary transfer

						if (strCameraCaptureType.equals("HQ_100_NO_SIG")) {
							// Opened whatever FTPErrorMsg holds; a missing file throws, and the
							// exception text is appended to the error.
							buffIn = new BufferedInputStream(
									new FileInputStream(My_HQ_FullPathFileName));

						} else {
							buffIn = new BufferedInputStream(
									new FileInputStream(MyFullPathFileName));

						}

						Boolean mfilecreate = false;
						if (FTPErrorMsg.length() == 0) {
							// Passive mode has the client open each data connection to the server.
							mFTP.enterLocalPassiveMode();
							reply = mFTP.getReplyCode();

							if (!FTPReply.isPositiveCompletion(reply)) {
								FTPErrorMsg = "FTP Fail To Set PassiveMode";
							}
						} // if (FTPErrorMsg.length() == 0)

						if (FTPErrorMsg.length() == 0) { // upload only when connected and logged in
						if (strCameraCaptureType.equals("HQ_100_NO_SIG")) {
							mfilecreate = mFTP.storeFile(
									Camera_HQ_FileName, buffIn);
						} else {
							mfilecreate = mFTP.storeFile(CameraFileName,
									buffIn);
						}

						// storeFile returns false on a negative server reply, and only that case
						// gets the FailFTPUpload text; I/O failures are appended by the catch
						// below.
						if (mfilecreate == false) {
							FTPErrorMsg = getResources().getString(
									R.string.FailFTPUpload);
						}
						}
						buffIn.close();
						mFTP.disconnect();

					} catch (Exception ex) {
						FTPErrorMsg = FTPErrorMsg + " " + ex.toString();
					}
				} // if (FTPServerURL.length() > 0 &&

			} catch (Exception ex) {
				// Catches failures of the file write and of the FTP connect or login, appending
				// their text so earlier messages stay in front.
				FTPErrorMsg = FTPErrorMsg + " " + ex.toString();
			}

			// Update DB if have no Error
			if (FTPErrorMsg.length() == 0) {
				// Reset before the call because DoAddSigFileToLog only assigns it on failure.
				AddSignFileToLogErrMsg = "";
				if (strCameraCaptureType.equals("HQ_100_NO_SIG")) {
					DoAddSigFileToLog(Camera_HQ_FileName, FTPAccountKey);
				} else {
					DoAddSigFileToLog(CameraFileName, FTPAccountKey);
				}

				// carry the log error on as the overall error
				FTPErrorMsg = AddSignFileToLogErrMsg;

				if (FTPErrorMsg.length() == 0) { // No Error Next Send By
													// Email
					if (EmailSignFileWhenSignd.equals("y")) {
						// Reset for the same reason: DoSendSigndFileByEmail only writes it on
						// failure.
						SendSignFileByEmailErrorMsg = "";
						DoSendSigndFileByEmail();

						if (SendSignFileByEmailErrorMsg.length() > 0) {
							// An email failure is reported as an error even though the upload
							// succeeded, so Save returns code 999.
							FTPErrorMsg = getResources().getString(
									R.string.FTPUploadOKButEmailFaild) + ". "
									+ SendSignFileByEmailErrorMsg;
						} else {
							SendSignFileByEmailDoneOK = true;
						}
					}
				} // if (FTPErrorMsg.length() == 0)

			} // if (FTPErrorMsg.length() == 0) {
		}

	} // end of public class signature extends View {

	private String getTodaysDate() {
		final Calendar c = Calendar.getInstance();
		int todaysDate = (c.get(Calendar.YEAR) * 10000)
				+ ((c.get(Calendar.MONTH) + 1) * 100)
				+ (c.get(Calendar.DAY_OF_MONTH));
		return (String.valueOf(todaysDate));
	}

	/**
	 * Day of month from 1 to 31 without zero padding, used in the file name.
	 */
	private String getTodaysDayOfMonth()
	{
		final Calendar c = Calendar.getInstance();
		int todaysDayOfMoth =c.get(Calendar.DAY_OF_MONTH);

		return (String.valueOf(todaysDayOfMoth));
	}

	/**
	 * Packs hours, minutes and seconds as H*10000+M*100+S without padding, so 09:05:03 gives 90503
	 * and 14:30:00 gives 143000.
	 */
	private String getCurrentTime() {
		final Calendar c = Calendar.getInstance();
		int currentTime = (c.get(Calendar.HOUR_OF_DAY) * 10000)
				+ (c.get(Calendar.MINUTE) * 100) + (c.get(Calendar.SECOND));
		return (String.valueOf(currentTime));
	}

	/**
	 * Returns makedirs' result. An exception is printed and shown as a toast, and also gives
	 * false.
	 */
	private boolean prepareDirectory() {
		try {
			if (makedirs()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
					"Could not initiate File System.. Is Sdcard mounted properly?",
					1000).show();
			return false;
		}
	}

	// Make BgateDir if it does not exist
	private boolean makedirs() {
		File tempdir = new File(BgateDir);
		if (!tempdir.exists())
			tempdir.mkdirs();

		// True also when the directory already existed; false if the path is a plain file or
		// creation failed.
		return (tempdir.isDirectory());
	}

	/**
	 * Written only on failure by DoSendSigndFileByEmail; SaveBitMapToFile clears it before each
	 * call.
	 */
	String SendSignFileByEmailErrorMsg;

	/**
	 * Posts a SendSigndFileByEmail command for this document to the server's web service. On
	 * failure it fills the footer with the error, the raw response and the sent form.
	 */
	void DoSendSigndFileByEmail() {

		Toast.makeText(Camera_Capture.this, getResources().getString(R.string.strPlsWaitSendEmail), Toast.LENGTH_LONG).show();
		Toast.makeText(Camera_Capture.this, getResources().getString(R.string.strPlsWait), Toast.LENGTH_LONG).show();
		// Its own dialog: the upload's dialog stays in the field for Save to dismiss
		ProgressDialog dialog = new ProgressDialog(Camera_Capture.this);
		dialog.setMessage(getResources().getString(R.string.strPlsWaitSendEmail));
		dialog.show();

		LinearLayout Camera_captname_layoutMsg = (LinearLayout) findViewById(R.id.llCapSigErrorMsg);

		String strLastCmdConnExecTime = "";
		String CMDResponse = "";
		String ErrorMsg = "";

		LinearLayout Camera_footer_layoutMsg = (LinearLayout) findViewById(
				R.id.CameraFooterll);

		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME,
				MODE_PRIVATE);
		String ServerURL = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		String CMDStr = "SendSigndFileByEmail";

		String strUniqDeviceID = settings.getString("UniqDeviceID", "");

		String strLastCmdSend = settings.getString("LastCmdSend", "");
		strLastCmdConnExecTime = settings.getString("LastCmdConnExecTime", "");

		// connect timeout in seconds
		String strConnectTimeout = settings.getString("ConnectTimeout", "10");
		// Timeouts are stored in seconds as text and may be fractional, so 2.5 becomes 2500 ms; a
		// non-numeric value throws NumberFormatException.
		int ConnectTimeoutMiliSec = (int) (Float.parseFloat(strConnectTimeout) * 1000);
		// read timeout in seconds
		String ReadTimeout = settings.getString("ConnectTimeout", "30");
		// Reads the ConnectTimeout key too, so the read timeout equals the connect timeout when
		// that key is set and is 30 seconds only when it is absent.
		int ReadTimeoutMiliSec = (int) (Float.parseFloat(ReadTimeout) * 1000);

		// Evaluate Start time of connection
		long startTime_CONNECT = System.currentTimeMillis();

		String urlParameters = "";
		try {
			// An empty or malformed ServerURL setting is caught below as Err1.
			URL url = new URL(ServerURL + "/" + "IPhoneWebService.asp");

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// Every value is URL-encoded as UTF-8, so the body is pure ASCII and getBytes() below
			// gives its exact byte length whatever the default charset.
			urlParameters = "UserName="
					+ URLEncoder.encode(UserName, "UTF-8") + "&UserPassword="
					+ URLEncoder.encode(UserPassword, "UTF-8") + "&CMD="
					+ URLEncoder.encode(CMDStr, "UTF-8")
					+ "&UniqDeviceID=" + URLEncoder.encode(strUniqDeviceID, "UTF-8")
					+ "&BgateDocRecordID=" + URLEncoder.encode(String.valueOf(BgateDocRecordID), "UTF-8")
					+ "&BgateDocType=" + URLEncoder.encode(String.valueOf(BgateDocType), "UTF-8")
					;

			// send last command stats
			urlParameters = urlParameters + "&LastCmdSend=" + URLEncoder.encode(strLastCmdSend, "UTF-8");
			// The stats of the previous server call, whichever command it was, travel with this
			// one.
			urlParameters = urlParameters + "&LastCmdConnExecTime=" + URLEncoder.encode(strLastCmdConnExecTime, "UTF-8");

			urlConnection.setConnectTimeout(ConnectTimeoutMiliSec);
			urlConnection.setReadTimeout(ReadTimeoutMiliSec);

			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setInstanceFollowRedirects(true);
			// Fixed-length streaming sends a Content-Length header and fails if a different number
			// of bytes is written.
			urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// ---WRITE-UP---
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(urlParameters);
			out.flush();
			out.close();
			// ---WRITE-UP---

			// ---READ-INFO---
			String returnString = "";
			Scanner inStream = new Scanner(urlConnection.getInputStream());

			// Lines are joined with no separator, so a multi-line response becomes one string
			// before splitting.
			while (inStream.hasNextLine())
				returnString += (inStream.nextLine());
			CMDResponse = returnString;
			// ---READ-INFO---

		} catch (MalformedURLException error) {
			ErrorMsg = "Err1:" + error.toString();
		} catch (IOException error) {
			ErrorMsg = "Err2:" + error.toString();
		}

		// save last called CMD time to have CPU status
		SharedPreferences.Editor editor = settings.edit();
		// The elapsed milliseconds of this call are stored even when it failed, and the next
		// server call reports them.
		editor.putString("LastCmdConnExecTime", Float.toString((float) (System.currentTimeMillis() - startTime_CONNECT)));
		editor.putString("LastCmdSend", CMDStr);
		editor.commit();

		String[] StructRow = "".split(".");
		String[] ValueRow = "".split(".");

		String[] MyServerResult;
		if (ErrorMsg.length() == 0) {

			String strErrorCode = "";

			// 1.!!.OK splits to [1, OK] and succeeds; 0.!!.No mail splits to [0, No mail] and
			// reports No mail; a reply without the delimiter counts as too short.
			MyServerResult = CMDResponse.split(IPhoneDelimiter_RegExp);

			if (MyServerResult.length > 1) {
				strErrorCode = MyServerResult[0];
				// Codes below 1 mean failure; a non-numeric first field throws
				// NumberFormatException out of this method.
				if (Integer.parseInt(strErrorCode) < 1) {
					// server reported an error
					ErrorMsg = MyServerResult[1];
				}
			} else {
				ErrorMsg = "Result From Server is Short";
			}
		}

		if (ErrorMsg.length() > 0) {
			SendSignFileByEmailErrorMsg = ErrorMsg;

			// The footer is cleared first, so only the latest failure's details are shown.
			Camera_footer_layoutMsg.removeAllViews();

			Toast.makeText(this, ErrorMsg, Toast.LENGTH_LONG).show();

			TextView txtError = new TextView(this);
			txtError.setText(getResources().getString(R.string.strError));
			txtError.setTextColor(Color.parseColor("#ffffff"));
			txtError.setBackgroundColor(Color.parseColor("#ff0000"));
			Camera_footer_layoutMsg.addView(txtError);

			EditText edtErrorMsg = new EditText(this);
			edtErrorMsg.setText(ErrorMsg);
			edtErrorMsg.setTextColor(Color.parseColor("#ff0000"));
			edtErrorMsg.setBackgroundColor(Color.parseColor("#ffffff"));
			edtErrorMsg.requestFocus();
			Camera_footer_layoutMsg.addView(edtErrorMsg);

			// show received data for debugging
			TextView txtReceivedResult = new TextView(this);
			txtReceivedResult.setText(getResources().getString(R.string.strRcvdData));
			txtReceivedResult.setTextColor(Color.parseColor("#ffffff"));
			txtReceivedResult.setBackgroundColor(Color.parseColor("#ff0000"));
			Camera_footer_layoutMsg.addView(txtReceivedResult);

			EditText edtReceivedResult = new EditText(this);
			edtReceivedResult.setText(CMDResponse);
			edtReceivedResult.setTextColor(Color.parseColor("#ff0000"));
			edtReceivedResult.setBackgroundColor(Color.parseColor("#ffffff"));
			Camera_footer_layoutMsg.addView(edtReceivedResult);

			// show sent data for debugging
			TextView txtSendData = new TextView(this);
			txtSendData.setText(getResources().getString(R.string.strSndData));
			txtSendData.setTextColor(Color.parseColor("#ffffff"));
			txtSendData.setBackgroundColor(Color.parseColor("#ff0000"));
			txtSendData.setTextSize(20);
			Camera_footer_layoutMsg.addView(txtSendData);

			EditText edtSendData = new EditText(this);
			// The password value is masked before display, so UserPassword=abc&CMD=x shows as
			// UserPassword=****&CMD=x.
			edtSendData.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			edtSendData.setTextColor(Color.parseColor("#ff0000"));
			edtSendData.setBackgroundColor(Color.parseColor("#ffffff"));
			Camera_footer_layoutMsg.addView(edtSendData);
		} // if (ErrorMsg.length()>0)
		// Closes this method's own dialog on both success and failure.
		dialog.dismiss();
	}

	/**
	 * Written only on failure by DoAddSigFileToLog; SaveBitMapToFile clears it before the call and
	 * copies it into FTPErrorMsg afterwards.
	 */
	String AddSignFileToLogErrMsg;

	/**
	 * Same request, parsing and error display as DoSendSigndFileByEmail, but it sends
	 * AddSigFileToLog with the uploaded file name and its FTP folder. That folder is empty when
	 * the account folder was not reached or no FTP settings were present.
	 */
	void DoAddSigFileToLog(String SigFileName, String SigFTPPath) {

		LinearLayout Camera_captname_layoutMsg = (LinearLayout) findViewById(R.id.llCameraErrorMsg);

		String strLastCmdConnExecTime = "";
		String CMDResponse = "";
		String ErrorMsg = "";

		LinearLayout Camera_footer_layoutMsg = (LinearLayout) findViewById(R.id.CameraFooterll);

		SharedPreferences settings = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
		String ServerURL = settings.getString("ServerURL", "");
		String UserName = settings.getString("UserName", "");
		String UserPassword = settings.getString("UserPassword", "");
		String CMDStr = "AddSigFileToLog";

		String strUniqDeviceID = settings.getString("UniqDeviceID", "");

		String strLastCmdSend = settings.getString("LastCmdSend", "");
		strLastCmdConnExecTime = settings.getString("LastCmdConnExecTime", "");

		// connect timeout in seconds
		String strConnectTimeout = settings.getString("ConnectTimeout", "10");
		int ConnectTimeoutMiliSec = (int) (Float.parseFloat(strConnectTimeout) * 1000);
		// read timeout in seconds
		String ReadTimeout = settings.getString("ConnectTimeout", "30");
		int ReadTimeoutMiliSec = (int) (Float.parseFloat(ReadTimeout) * 1000);

		// Evaluate Start time of connection
		long startTime_CONNECT = System.currentTimeMillis();

		String urlParameters = "";
		try {
			URL url = new URL(ServerURL + "/" + "IPhoneWebService.asp");

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlParameters = "UserName=" + URLEncoder.encode(UserName, "UTF-8")
					+ "&UserPassword=" + URLEncoder.encode(UserPassword, "UTF-8")
					+ "&CMD=" + URLEncoder.encode(CMDStr, "UTF-8")
					+ "&UniqDeviceID=" + URLEncoder.encode(strUniqDeviceID, "UTF-8")
					+ "&SigFileName=" + URLEncoder.encode(SigFileName, "UTF-8")
					+ "&SigFTPPath=" +  URLEncoder.encode(SigFTPPath, "UTF-8")
					+ "&BgateDocRecordID=" +  URLEncoder.encode(String.valueOf(BgateDocRecordID), "UTF-8")
					+ "&BgateDocType=" +  URLEncoder.encode(String.valueOf(BgateDocType), "UTF-8")
					;

			// send last command stats
			urlParameters = urlParameters + "&LastCmdSend=" + URLEncoder.encode(strLastCmdSend, "UTF-8");
			urlParameters = urlParameters + "&LastCmdConnExecTime="
					+ URLEncoder.encode(strLastCmdConnExecTime, "UTF-8");

			urlConnection.setConnectTimeout(ConnectTimeoutMiliSec);
			urlConnection.setReadTimeout(ReadTimeoutMiliSec);

			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// ---WRITE-UP---
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(urlParameters);
			out.flush();
			out.close();
			// ---WRITE-UP---

			// ---READ-INFO---
			String returnString = "";
			Scanner inStream = new Scanner(urlConnection.getInputStream());

			while (inStream.hasNextLine())
				returnString += (inStream.nextLine());
			CMDResponse = returnString;
			// ---READ-INFO---

		} catch (MalformedURLException error) {
			ErrorMsg = "Err1:" + error.toString();
		} catch (IOException error) {
			ErrorMsg = "Err2:" + error.toString();
		}

		// save last called CMD time to have CPU status
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LastCmdConnExecTime", Float.toString((float) (System.currentTimeMillis() - startTime_CONNECT)));
		editor.putString("LastCmdSend", CMDStr);
		editor.commit();

		String[] StructRow = "".split(".");
		String[] ValueRow = "".split(".");

		String[] MyServerResult;
		if (ErrorMsg.length() == 0) {

			String strErrorCode = "";

			MyServerResult = CMDResponse.split(IPhoneDelimiter_RegExp);
			if (MyServerResult.length > 1) {
				strErrorCode = MyServerResult[0];
				if (Integer.parseInt(strErrorCode) < 1) {
					// server reported an error
					ErrorMsg = MyServerResult[1];
				}
			} else {
				ErrorMsg = "Result From Server is Short";
			}
		}

		if (ErrorMsg.length() > 0) {
			// Stored for SaveBitMapToFile, which turns it into the overall FTPErrorMsg.
			AddSignFileToLogErrMsg = ErrorMsg;

			Camera_footer_layoutMsg.removeAllViews();

			Toast.makeText(this, ErrorMsg, Toast.LENGTH_LONG).show();

			TextView txtError = new TextView(this);
			txtError.setText(getResources().getString(R.string.strError));
			txtError.setTextColor(Color.parseColor("#ffffff"));
			txtError.setBackgroundColor(Color.parseColor("#ff0000"));
			Camera_footer_layoutMsg.addView(txtError);

			EditText edtErrorMsg = new EditText(this);
			edtErrorMsg.setText(ErrorMsg);
			edtErrorMsg.setTextColor(Color.parseColor("#ff0000"));
			edtErrorMsg.setBackgroundColor(Color.parseColor("#ffffff"));
			edtErrorMsg.requestFocus();
			Camera_footer_layoutMsg.addView(edtErrorMsg);

			// show received data for debugging
			TextView txtReceivedResult = new TextView(this);
			txtReceivedResult.setText(getResources().getString(R.string.strRcvdData));
			txtReceivedResult.setTextColor(Color.parseColor("#ffffff"));
			txtReceivedResult.setBackgroundColor(Color.parseColor("#ff0000"));
			Camera_footer_layoutMsg.addView(txtReceivedResult);

			EditText edtReceivedResult = new EditText(this);
			edtReceivedResult.setText(CMDResponse);
			edtReceivedResult.setTextColor(Color.parseColor("#ff0000"));
			edtReceivedResult.setBackgroundColor(Color.parseColor("#ffffff"));
			Camera_footer_layoutMsg.addView(edtReceivedResult);

			// show sent data for debugging
			TextView txtSendData = new TextView(this);
			txtSendData.setText(getResources().getString(R.string.strSndData));
			txtSendData.setTextColor(Color.parseColor("#ffffff"));
			txtSendData.setBackgroundColor(Color.parseColor("#ff0000"));
			txtSendData.setTextSize(20);
			Camera_footer_layoutMsg.addView(txtSendData);

			EditText edtSendData = new EditText(this);
			edtSendData.setText(urlParameters.replaceAll("UserPassword=[^&]*", "UserPassword=****"));
			edtSendData.setTextColor(Color.parseColor("#ff0000"));
			edtSendData.setBackgroundColor(Color.parseColor("#ffffff"));
			Camera_footer_layoutMsg.addView(edtSendData);
		} // if (ErrorMsg.length()>0)
	}

	/**
	 * Guards the Save click, so a second tap cannot start another upload while the first is
	 * queued.
	 */
	boolean btnCameraSaveHasBeenKlicked = false;
	/**
	 * Set from the ShowSql setting during the save; when true, the activity does not finish, so
	 * the footer stays readable.
	 */
	boolean ShowSql = false;
	// signature view, saved by the Save button
	signature mSignature;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_camera_capture, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// The action is compared unmasked, so secondary-pointer down and up events match no case
		// and draw nothing.
		final int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// draw the finger trace onto the photo
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downx = x;
			downy = y;

			break;

		case MotionEvent.ACTION_MOVE:
			upx = x;
			upy = y;

			// Each move draws a segment from the last point and then advances that point, so a
			// drag becomes a chain of joined segments; invalidate makes the image view show the
			// new stroke.
			MyPhotoCanvas.drawLine(downx, downy, upx, upy, paint);
			imageView.invalidate();
			downx = upx;
			downy = upy;

			break;
		case MotionEvent.ACTION_UP:
			upx = x;
			upy = y;

			// Draws the last segment up to the lift point; the start point is not advanced because
			// the next ACTION_DOWN resets it.
			MyPhotoCanvas.drawLine(downx, downy, upx, upy, paint);
			imageView.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:

			break;
		}
		// Returning true claims the gesture, which keeps move and up events coming after
		// ACTION_DOWN.
		return true;
	}
} // end of class Camera_Capture
