/*
 * onResume opens the camera and starts a preview whose frames all come to onPreviewFrame. The
 * surface callbacks attach the preview display whenever camera and surface both exist, whichever
 * comes first. The first decoded frame stops the callbacks, forwards the text to the result page
 * and finishes. onPause releases the camera.
 */
package com.wellebex.qii.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;

import org.json.JSONObject;

/**
 * 扫一扫: 相机预览的每一帧交给 zxing 解码, 解出后打开扫描结果页
 */
@SuppressWarnings("deprecation")
public class QiiOtherCaptureActivity extends AbstractActivity implements Camera.PreviewCallback,
		SurfaceHolder.Callback {

	public static final String TAG = QiiOtherCaptureActivity.class.getName();

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * One reader reused for every frame and reset after each attempt.
	 */
	private MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject param) {
		activityId = "QII_QR_CODE_CAPTURE";
		mPrimaryTitle = getString(R.string.qii_capture_title);
		setContentView(R.layout.qii_other_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Throws when the camera is busy or unavailable, and returns null on a device without
			// a back-facing camera; either way the page stays without a preview.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (mCamera == null) {
			return;
		}
		// A surface that survived a pause is not created again, so the display is attached here.
		if (mHolder != null) {
			surfaceCreated(mHolder);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// In the default preview format the frame's first width×height bytes are luminance; the
		// whole frame is searched.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// 本帧没有码, 等下一帧
			return;
		} finally {
			// Runs whether or not a code was found.
			mReader.reset();
		}
		// Stops further frames so only one result is forwarded.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("goto_page", TAG);
		intent.putExtra("key_scan_bar_code_result", result.getText());
		QiiActivityForward.forward(this, "QII_QR_CODE_RESULT", intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}
}
