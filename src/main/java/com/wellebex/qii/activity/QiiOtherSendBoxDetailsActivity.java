/*
 * Shows one entry of the locally stored send box list: the intent extra "tag" picks the index.
 * onInitActivity binds the views and reads that index once. onResume reads the list from app data
 * under "key_sync_to_send_box_data" each time the screen resumes and fills in nickname, send time,
 * picture, content and title. If no list is stored, the views stay unfilled.
 */
package com.wellebex.qii.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QiiOtherSendBoxDetailsActivity extends QiiSocialBaseActivity{
    
    private ImageView mQIISCLAContentPicIV;
    private TextView mQIISCLANicknameTV, mQIISCLACreateTimeTV;
    private TextView mQIISCLAContentTV;
    private int mSendBoxNum;
    private Intent mIntent;
    
    protected void onInitActivity(Bundle paramBundle,JSONObject paramJSONObject) {
        setContentView(R.layout.activity_qii_social_send_box_mail_details);
        mContext = this;
        mIntent = this.getIntent();
        if (mIntent != null) {
            // Defaults to 0 when the extra is missing; a null intent also leaves it at 0.
            mSendBoxNum = mIntent.getIntExtra("tag", 0);
        }
        mQIISCLAContentPicIV = (ImageView) findViewById(R.id.QIISCLA_Pic_IV);
        mQIISCLANicknameTV = (TextView) findViewById(R.id.QIISCLA_Nickname_TV);
        mQIISCLACreateTimeTV = (TextView) findViewById(R.id.QIISCLA_Create_Time_TV);
        mQIISCLAContentTV = (TextView) findViewById(R.id.QIISCLA_Content_TV);
    }
    
    public void onResume() {
        super.onResume();
        // The search button background is cleared on every resume.
        mSearchBtn.setBackgroundResource(0);
        initDo();
    }
    
    @SuppressWarnings("unchecked")
    private void initDo() {
        ArrayList<HashMap<String, Object>> sendBoxListData = 
                (ArrayList<HashMap<String, Object>>) HybridApplication.getInstance(this).
                getCore().readAppDataForKey("key_sync_to_send_box_data");
        // mSendBoxNum must be a valid index into the stored list, or get throws
        // IndexOutOfBoundsException.
        if (sendBoxListData != null) {
            mQIISCLANicknameTV.setText((String)sendBoxListData.get(mSendBoxNum).get("username"));
            mQIISCLACreateTimeTV.setText((String)sendBoxListData.get(mSendBoxNum).get("send_time"));
            Bitmap sendBoxBitmap = (Bitmap) sendBoxListData.get(mSendBoxNum).get("pic");
            if (sendBoxBitmap != null) {
                // The bitmap is scaled to the current screen width. A null bitmap hides the image
                // view instead.
                BitmapDrawable bpDrawable = QiiSsContant.getDrawableByWidth(this, 
                		sendBoxBitmap , QiiSsContant.getCurrScreenWidth(this));
                mQIISCLAContentPicIV.setImageDrawable(bpDrawable);
            } else {
                mQIISCLAContentPicIV.setVisibility(View.GONE);
            }
            String content = (String)sendBoxListData.get(mSendBoxNum).get("send_content");
            String title = "";
            // The title comes from the content, or from the default details string when the
            // content is empty.
            if (TextUtils.isEmpty(content)) {
                title = getString(R.string.qii_send_box_details_title);
            } else {
                title = content;
            }
            // Titles longer than 5 characters are cut to 5 and get "..." added ("Hello world"
            // becomes "Hello..."). Shorter ones also get "..." ("Hi" becomes "Hi..."). The content
            // view still shows the full text.
            if (title.length() > 5) {
            	title = title.substring(0, 5) + "...";
			} else {
				title = title + "...";
			}
            mQIISCLAContentTV.setText(content);
            this.setTitle(title);
        }
    }
    protected boolean isShowShareButton() {
    	// Hides the share button as a side effect, then returns false.
    	mShareBtn.setVisibility(View.GONE);
        return false;
    }

    public String getCustomeTitle() {
    	return getString(R.string.qii_send_box_details_title);
    }
}
