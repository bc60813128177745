/*
 * Hands out one shared instance. It computes the scan frame once, from the system display size,
 * and returns that same Rect on every later call.
 */
package com.wellebex.qii.device;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 扫码相机的取景框: 屏幕中央的正方形, 边长为短边的5/8
 */
public class CameraManager {

	private static CameraManager sCameraManager;

	private Rect mFramingRect;

	public static synchronized CameraManager get() {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager();
		}
		return sCameraManager;
	}

	public Rect getFramingRect() {
		if (mFramingRect == null) {
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			// For example, 1080x1920 gives side 675, left 202 and top 622, because integer
			// division drops the halves.
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			mFramingRect = new Rect(left, top, left + side, top + side);
		}
		return mFramingRect;
	}
}
