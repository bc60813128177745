/*
 * Checks, under Robolectric, that the QR-code screen turns the text it receives into an image that
 * reads back unchanged. The string goes in as the "code" extra, the activity is created through
 * setup, and the bitmap from its image view is turned into ARGB pixels and decoded with ZXing's QR
 * reader.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellebex.qii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QiiTwoCodeInfoAcitivityTest {

	@Test
	public void showsQrCodeThatDecodesBackToTheUrl() throws Exception {
		String url = "http://127.0.0.1:18765/page/index.html?id=7";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiiTwoCodeInfoAcitivity.class);
		intent.putExtra("code", url);
		QiiTwoCodeInfoAcitivity activity = Robolectric.buildActivity(QiiTwoCodeInfoAcitivity.class, intent)
				.setup().get();

		ImageView image = (ImageView) activity.findViewById(R.id.qii_twocode_img);
		// The cast assumes the screen set a BitmapDrawable on the view; any other drawable fails
		// here with a ClassCastException, before the assertion runs.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// With a stride of w, getPixels packs the rows one after another, which is the row-major
		// layout RGBLuminanceSource expects.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals(url, new QRCodeReader().decode(binary).getText());
	}
}
