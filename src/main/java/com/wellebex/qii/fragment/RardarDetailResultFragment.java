/*
 * Builds a detail page from the JSON object "detailParam" in the GMU input parameters. The item's
 * image fills the page, and a bottom popup shows its description, author, time, level and
 * distance, plus a back button and an optional action. The popup is built once in getContentView,
 * shown by popupHandler after a delay, and toggled by tapping the image. The action either opens a
 * stock_detail GMU link directly or hands an http/https link to the "qiiwebpage" GMU, and it
 * finishes the activity in both cases.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class RardarDetailResultFragment extends FragmentLightGmu {
	private TextView back;
	private TextView acitonName;
	private View rardarDetailResultLinearLayout;
	private View rardarDetailResultPopupwindowLayout;
	private Context mContext;
	private ImageView mDetailImage;
	private JSONObject mTargetJsonobject;
	private TextView author, gradeName, rardarresulttext, time,
			locationdistance;

	/**
	 * Stays null if any JSON read throws, because it is created only after every field has been
	 * read; the image click handler and popupHandler both check for this.
	 */
	private PopupWindow popupWindow;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mContext = inflater.getContext();
		getTitleWidget().setVisibility(View.GONE);
		rardarDetailResultLinearLayout = View.inflate(mContext,
				R.layout.rardar_deatilresult, null);
		try {
			// 得到详情页所需要的数据
			mTargetJsonobject = getGmuConfig().getInputParams().getJSONObject(
					"detailParam");
			mDetailImage = (ImageView) rardarDetailResultLinearLayout
					.findViewById(R.id.detailImage);
			// The image URL is loaded asynchronously with the application-wide display options, so
			// the view can be empty when the popup first appears.
			ImageLoader.getInstance().displayImage(
					mTargetJsonobject.getString("image"), mDetailImage,
					CommonApplication.mOptions);
			mDetailImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow == null) {
						return;
					}
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						popupWindow
								.showAtLocation(mDetailImage, Gravity.BOTTOM, 0, 0);
						popupWindow.update();
					}
				}
			});

			// 初始化PopupWindow
			rardarDetailResultPopupwindowLayout = View.inflate(mContext,
					R.layout.rardar_detailresult_popupwindow, null);
			author = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.author);
			gradeName = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.gradeName);
			rardarresulttext = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.rardarresulttext);
			time = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.time);
			locationdistance = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.locationdistance);

			back = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.back);

			acitonName = (TextView) rardarDetailResultPopupwindowLayout
					.findViewById(R.id.acitonName);

			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().back();
				}
			});

			final String content = mTargetJsonobject.getString("content");
			if (content.startsWith("gmu://stock_detail")) {
				acitonName.setText("查看行情");
				acitonName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The content string itself is the GMU link; the activity is finished
						// right after opening it.
						GmuManager.openGmu(content);
						getActivity().finish();
					}

				});
			} else if (content.startsWith("http://")
					|| content.startsWith("https://")) {
				acitonName.setText("浏览网页");
				acitonName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject jsonObject = new JSONObject();
							// The web page GMU receives the URL under the key "startPage" in its
							// input JSON.
							jsonObject.put("startPage", content);
							GmuManager.openGmu("qiiwebpage", null,
									jsonObject, null);
							getActivity().finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			// If any of these five keys is missing, getString throws and control jumps to the
			// catch before popupWindow is built; the page then shows only the image and never a
			// popup.
			rardarresulttext.setText(mTargetJsonobject.getString("description"));
			author.setText(mTargetJsonobject.getString("nikename"));
			time.setText(mTargetJsonobject.getString("createtime"));
			gradeName.setText(mTargetJsonobject.getString("level_name"));
			locationdistance.setText(mTargetJsonobject.getString("distance"));

			System.out.println(rardarresulttext.getLayoutParams().height);
			System.out.println(rardarresulttext.getHeight());
			rardarDetailResultPopupwindowLayout
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

			// The popup is as wide as the whole display, and its height wraps its content, so a
			// longer description makes it taller.
			popupWindow = new PopupWindow(rardarDetailResultPopupwindowLayout,
					getActivity().getWindowManager().getDefaultDisplay()
							.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			popupWindow.setOutsideTouchable(true);
			// Setting a background drawable, even an empty BitmapDrawable, lets this focusable,
			// outside-touchable popup be dismissed by touches outside it and by the back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Showing is delayed 500 ms because a PopupWindow cannot be anchored to mDetailImage
		// before it is attached to a window; without a popup (the JSON block failed) nothing shows.
		popupHandler.sendEmptyMessageDelayed(0, 500);
		return rardarDetailResultLinearLayout;
	}
	/**
	 * Handles only message 0, which getContentView sends once; it shows the popup at the bottom of
	 * the window that holds mDetailImage. Any other code is ignored.
	 */
	private Handler popupHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (popupWindow == null) {
					break;
				}
				popupWindow
						.showAtLocation(mDetailImage,
								Gravity.BOTTOM, 0, 0);
				popupWindow.update();
				break;

			default:
				break;
			}	
		};
	};
	@Override
	protected String getPrimaryTitle() {
		return "详情";
	}
}
