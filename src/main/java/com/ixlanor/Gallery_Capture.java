package com.ixlanor;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;

// Camera_Capture's screen and save path, with the picture picked from the gallery instead of
// taken by the camera.
public class Gallery_Capture extends Camera_Capture {

	@Override
	void StartCapture(Intent intentPhoto) {
		super.StartCapture(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// hand the picked picture on as the camera would: in its file and as "data"
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(My_HQ_FullPathFileName);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
				data.putExtra("data", BitmapFactory.decodeFile(My_HQ_FullPathFileName));
			} catch (Exception ex) {
				FTPErrorMsg = FTPErrorMsg + " " + ex.toString();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
