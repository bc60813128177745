/*
 * Shows one picture full screen: onCreate reads the "sw_orginal_pic" extra, shows a default big
 * picture, then starts GetDataAsyncTask to fetch the bitmap off the UI thread. When the task ends,
 * the zoomable view replaces the placeholder, or the placeholder stays if the result is null.
 * Touching the image closes the activity, and an empty extra closes it at once.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.wellebex.qii.R;
import com.wellebex.qii.interfaces.CommonImageTouchedListener;
import com.wellebex.qii.network.ImageGetFromHttp;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.qii.tools.QIINotificationHelper;

import java.util.HashMap;

public class CommonShowWebViewInImageActivity extends Activity {

    public static final String TAG = CommonShowWebViewInImageActivity.class
            .getName();

    private Context mContext;
    private Intent mIntent;
    private String mImgPath = ""; // 待显示的大图图片路径
    private ImageView mDeftPic;// 默认图片
    private CommonZoomableImageView mCommZoomImgView = null;

    /**
     * The extra may be absent, leaving mImgPath null; onCreate's TextUtils.isEmpty check covers
     * both null and "".
     */
    private void getIntentValue() {
        mIntent = getIntent();
        if (mIntent != null) {
            mImgPath = mIntent.getStringExtra("sw_orginal_pic");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.common_webview_inner_img_show);
        mContext = this;
        getIntentValue();
        // loadView must run before the task starts, because the task is handed mCommZoomImgView,
        // which is only looked up there.
        loadView();
        if (!TextUtils.isEmpty(mImgPath)) {
            // Arguments are read by position in doInBackground: index 1 is the path, index 2 the
            // type and index 3 the target view.
            new GetDataAsyncTask().execute(this, mImgPath, 0, mCommZoomImgView);
        } else {
            finish();
        }

    }

    private CommonSession mSession;
    private HashMap<String, Object> mSessionMap;

    /**
     * Any touch on the zoomable image ends the activity, so the image itself acts as the close
     * control.
     */
    private CommonImageTouchedListener listener = new CommonImageTouchedListener() {
        @Override
        public void onImageTouched() {
            finish();
        }
    };

    private void loadView() {
        mDeftPic = (ImageView) findViewById(R.id.commonDefaultPic);
        mCommZoomImgView = (CommonZoomableImageView) this
                .findViewById(R.id.show_webimage_imageview);
        mCommZoomImgView.setOnImageTouchedListener(listener);
        // The session is fetched only on the first call, when mSession is still null.
        if (mSession == null) {
            mSession = CommonSession.getInstance();
            mSessionMap = mSession.getUserInfo();
        }
        BitmapDrawable defaultDraw = (BitmapDrawable) mContext.getResources()
                .getDrawable(R.drawable.qii_default_pic_big);
        // The placeholder stays visible while the download runs.
        mDeftPic.setVisibility(View.VISIBLE);
        mDeftPic.setImageDrawable(defaultDraw);

    }

    public class GetDataAsyncTask extends AsyncTask<Object, Object, Object> {
        private String mUrl = "";
        private int mType = 0;
        private CommonZoomableImageView mImageView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is dismissed in onPostExecute on both the success and the null
            // branch.
            QIINotificationHelper.showProgressDilalog(
                    CommonShowWebViewInImageActivity.this, "", false);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object... params) {
            mUrl = (String) params[1];
            // The Integer cast throws ClassCastException if execute is given anything else at
            // index 2.
            mType = (Integer) params[2];
            mImageView = (CommonZoomableImageView) params[3];
            return ImageGetFromHttp.downloadBitmap(mUrl);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            QIINotificationHelper.dismissProgressDialog();
            // A null result leaves the placeholder showing instead of an empty zoom view.
            if (result != null) {
                mDeftPic.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageBitmap((Bitmap) result);
            } else {
                BitmapDrawable defaultDraw = (BitmapDrawable) mContext
                        .getResources().getDrawable(R.drawable.qii_default_pic_big);
                mDeftPic.setVisibility(View.VISIBLE);
                mDeftPic.setImageDrawable(defaultDraw);
                mImageView.setVisibility(View.GONE);

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
