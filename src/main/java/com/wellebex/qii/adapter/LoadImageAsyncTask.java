/*
 * Downloads on a background thread and sets the image on the UI thread; the view is held between
 * the two steps.
 */
package com.wellebex.qii.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellebex.qii.network.ImageGetFromHttp;

/**
 * 后台下载图片并显示: execute(ImageView, String url)
 */
public class LoadImageAsyncTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView mImageView;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Parameters must be the ImageView and then the URL string, or the casts fail.
		mImageView = (ImageView) params[0];
		return ImageGetFromHttp.downloadBitmap((String) params[1]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download gives null and leaves the view's image as it was.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
