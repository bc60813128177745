/*
 * Sets up the two navigation buttons once and reloads nickname, phone and photo from QIIConfig on
 * every resume, so edits made on the pages it opens show on return.
 */
package com.wellebex.qii.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;

import org.json.JSONObject;

/**
 * 用户我的信息页面: 头像、昵称、手机号, 可进入修改资料和账号页面(注销)
 */
public class QiiUserInfoActivity extends AbstractActivity {

	private ImageView mUserPhoto;
	private TextView mNickNameTv;
	private TextView mPhoneTv;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject param) {
		activityId = "QII_SETTINGS_USER_INFO";
		mPrimaryTitle = getString(R.string.qii_user_info_title);
		setContentView(R.layout.activity_qii_user_info);

		mUserPhoto = (ImageView) findViewById(R.id.user_photo);
		mNickNameTv = (TextView) findViewById(R.id.account_name);
		mPhoneTv = (TextView) findViewById(R.id.account_phone);
		findViewById(R.id.user_info_modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(QiiUserInfoActivity.this, QiiOtherModifyInfoActivity.class));
			}
		});
		// 账号页面(登录页)已登录时标题栏有注销按钮
		findViewById(R.id.user_info_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the register/login page through QiiSsContant.
				QiiSsContant.openRegisterLogin(QiiUserInfoActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 修改资料返回后刷新
		mNickNameTv.setText(QIIConfig.getNickName());
		mPhoneTv.setText(QIIConfig.getPhoneNo());
		// 设置页已把头像存到本地文件
		String fileName = QIIConfig.getUserHeadPhotoPath();
		// decodeFile returns null when the file is missing or not an image; the photo view then
		// keeps what it already shows.
		Bitmap photo = BitmapFactory.decodeFile(fileName);
		if (photo != null) {
			// The decoded photo goes through Tool.toRoundBitmap before display.
			mUserPhoto.setImageBitmap(Tool.toRoundBitmap(photo));
		}
	}
}
