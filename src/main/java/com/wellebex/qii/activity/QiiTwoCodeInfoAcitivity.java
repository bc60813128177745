/*
 * Encodes the code extra as a QR code sized to two thirds of the screen's shorter side and shows
 * it as a bitmap; an empty extra leaves the layout without an image.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.qii.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码: 显示 extra "code" 中网址的二维码
 */
public class QiiTwoCodeInfoAcitivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qii_twocode);
		String code = getIntent().getStringExtra("code");
		if (TextUtils.isEmpty(code)) {
			return;
		}
		// 边长取屏幕短边的2/3
		int size = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels) * 2 / 3;
		try {
			// UTF-8, or non-Latin text (a Chinese page address or title) is lost
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// On a 1080×1920 screen size is 1080 * 2 / 3 = 720, and the writer fills a 720×720
			// matrix.
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major: pixel (x, y) sits at y * size + x, black where the matrix bit is
					// set.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.qii_twocode_img)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			// On failure the image view stays empty.
			e.printStackTrace();
		}
	}
}
