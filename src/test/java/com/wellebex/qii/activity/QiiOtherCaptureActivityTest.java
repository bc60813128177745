/*
 * Builds the QR capture page under Robolectric, makes a camera preview frame whose luma plane
 * carries an encoded QR code, and passes it to onPreviewFrame as the camera callback would. The
 * test then takes the next started intent to check that the decoded text reaches the result page
 * under the key_scan_bar_code_result extra.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.application.base.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class QiiOtherCaptureActivityTest {

	@Test
	public void aPreviewFrameWithAQrCodeOpensTheResultScreen() throws Exception {
		// as after the splash screen
		CommonApplication.getInstance().SplashInited = true;
		QiiOtherCaptureActivity activity = Robolectric.buildActivity(QiiOtherCaptureActivity.class)
				.setup().get();
		// Under Robolectric this camera is a shadow, and its preview size sets the frame
		// dimensions the decoder expects.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV420 frame whose Y plane holds a QR code (black 0, white 255)
		int side = Math.min(size.width, size.height);
		BitMatrix matrix = new QRCodeWriter().encode("http://127.0.0.1:18765/s?id=3",
				BarcodeFormat.QR_CODE, side, side);
		// YUV420 holds width*height luma bytes plus half as many chroma bytes; only the luma part
		// is written and the chroma stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The bounds test comes first, so matrix.get is never called outside the square
				// and every pixel there is white.
				boolean dark = x < side && y < side && matrix.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}

		activity.onPreviewFrame(frame, camera);

		// getNextStartedActivity removes the intent it returns, so it must be the one the decode
		// started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.wellebex.qii.activity.QiiOtherScanBarCodeShowActivity", next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18765/s?id=3", next.getStringExtra("key_scan_bar_code_result"));
	}
}
