package com.ixlanor;

import android.content.Intent;
import android.graphics.Color;

// Signature pad: Camera_Capture's screen and save path (FTP upload, AddSigFileToLog and the
// optional e-mail), with a blank white page to sign on instead of a camera picture.
public class CapureSignature extends Camera_Capture {

	@Override
	void StartCapture(Intent intentPhoto) {
		MyPhotoCanvas.drawColor(Color.WHITE);
		// the page is drawn on and saved from the bitmap, as with LQ_SIG pictures
		strCameraCaptureType = "LQ_SIG";
	}
}
