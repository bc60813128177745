/*
 * Callback with one no-argument method, called to report a touch on an image.
 */
package com.wellebex.qii.interfaces;

/**
 * 图片单击监听
 */
public interface CommonImageTouchedListener {
	void onImageTouched();
}
