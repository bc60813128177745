/*
 * Membership screen with three tabs. The first two show an image in one shared ImageView, and the
 * third shows a list of point records fetched from the server. The tab listener hides the current
 * view, picks the new one and shows it. Tab images are held by SoftReference and decoded again if
 * they have been collected. The record list is requested only while its adapter is empty. The
 * reply reaches mHandler, which passes the "pointloglist" array to LevelDetailAdapter.
 */
package com.wellebex.qii.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QiiButtonGroup;

import java.lang.ref.SoftReference;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiOtherUserGradeRulesActivity extends QiiHybridActivity {
	private QiiButtonGroup mTabBar;
	/**
	 * Soft references let the garbage collector drop a decoded image under memory pressure. The
	 * next tab click then decodes it again.
	 */
	private SoftReference<Bitmap> mLevelDescriptionBitmap;
	private SoftReference<Bitmap> mUpgradeStrategyBitmap;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
		setContentView(R.layout.activity_qii_other_user_grade_rules);
		mPrimaryTitle = "Hopes 会员";
		mTabBar = (QiiButtonGroup) findViewById(R.id.qii_other_tab_bar);
		mTabBar.setButtonBackgroundResId(R.drawable.selector_top_tabbar_btn_background);
		mTabBar.addButton("等级说明", R.id.qii_bar_level_description, R.style.qii_home_bar_nomal_value, null);
		mTabBar.addButton("升级攻略", R.id.qii_bar_upgrade_strategy, R.style.qii_home_bar_nomal_value, null);
		mTabBar.addButton("成长记录", R.id.qii_bar_user_grade_content, R.style.qii_home_bar_nomal_value, null);

		mLevelListView = (ListView) findViewById(R.id.qii_other_user_grade_content);
		mAdapter = new LevelDetailAdapter();
		mLevelListView.setAdapter(mAdapter);

		final ImageView imageView = (ImageView) findViewById(R.id.upgrade_strategy_image);
		// The first image is decoded straight into the view and is not kept in
		// mLevelDescriptionBitmap, so the first click on that tab decodes it once more.
		imageView.setImageBitmap(loadImage(R.drawable.level_description));

		mTabBar.setOnButtonClick(new View.OnClickListener() {
			// Starts at the image container, so the first click hides it before showing the chosen
			// view.
			View mCurrentView = findViewById(R.id.upgrade_strategy);
			int mCurrentId = 0;
			@Override
			public void onClick(View v) {
				int idx = v.getId();
				// An id matching no case leaves mCurrentView unchanged, so that view is hidden
				// here and shown again below.
				if (mCurrentView != null) {
					mCurrentView.setVisibility(View.GONE);
				}
				switch (idx) {
				// Both image tabs use the same container and ImageView; only the bitmap changes.
				case R.id.qii_bar_level_description:
					mCurrentView = findViewById(R.id.upgrade_strategy);
					if (mLevelDescriptionBitmap == null || mLevelDescriptionBitmap.get() == null) {
						mLevelDescriptionBitmap = new SoftReference<Bitmap>(loadImage(R.drawable.level_description));
					}
					imageView.setImageBitmap(mLevelDescriptionBitmap.get());
					break;
				case R.id.qii_bar_upgrade_strategy:
					mCurrentView = findViewById(R.id.upgrade_strategy);
					if (mUpgradeStrategyBitmap == null || mUpgradeStrategyBitmap.get() == null) {
						mUpgradeStrategyBitmap = new SoftReference<Bitmap>(loadImage(R.drawable.upgrade_strategy));
					}
					imageView.setImageBitmap(mUpgradeStrategyBitmap.get());
					break;
				case R.id.qii_bar_user_grade_content:
					mCurrentView = mLevelListView;
					// A failed or empty load leaves the adapter empty, so the next click on this
					// tab requests again.
					if (mAdapter.getCount() == 0) {
						loadEventData();
					}
					break;
				}
				if (mCurrentView != null) {
					mCurrentView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	Bitmap loadImage(int id) {
		float width = QiiSsContant.getCurrScreenWidth(this);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the dimensions are read into options and no pixels are
		// decoded.
		bitmap = BitmapFactory.decodeResource(getResources(), id, options);
		System.out.println(options);
		// The float division is truncated. Example: with a 720-wide screen, 1440 gives 2, 1000
		// gives 1, and 500 gives 0, which is raised to 1.
		int sampleSize = (int) (options.outWidth / width);
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options.inSampleSize = sampleSize;
		try {
			// Only images wider than the screen are subsampled. Others, such as one 500 wide on a
			// 720 screen, decode with default options.
			if (width < options.outWidth) {
				options.outHeight = (int) (width / options.outWidth * options.outHeight);
				options.outWidth = (int) width;
				options.inJustDecodeBounds = false;
				options.inScaled = true;
				bitmap = BitmapFactory.decodeResource(getResources(), id, options);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(), id, new BitmapFactory.Options());
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	void loadEventData() {
		try {
			String hsId = QIIConfig.getHsid();
			// Without an hsid no request is sent, and the list stays empty.
			if (!TextUtils.isEmpty(hsId)) {
				JSONObject params = new JSONObject();
				params.put("hsid", hsId);
				params.put("src", Tool.getAppId());
				// Asks for the first page with a page size of 100.
				params.put("pagesize", 100);
				params.put("currentpage", 1);
				String type = "130001";
				// The reply is handled by mHandler, whose callback reads msg.obj as a JSONObject.
				QIIHttpPost.sendAsyncPostRequest(this, type, type, params, mHandler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private LevelDetailAdapter mAdapter;
	private ListView mLevelListView;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				JSONObject result = (JSONObject) msg.obj;
				// A null reply or one without "data" shows the failure message. A "data" object
				// lacking "pointloglist" throws, and the exception is printed with the list
				// unchanged.
				if (null != result && result.has("data")) {
					JSONObject data = result.optJSONObject("data");
					mAdapter.setDatas(data.getJSONArray("pointloglist"));
				} else {
					QIINotificationHelper.showMessage("获取用户成长信息失败.请稍后再试");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true marks the message as handled by this callback.
			return true;
		}
	});

	/**
	 * Static, so it holds no reference to the activity. It reads rows straight from the JSONArray
	 * given to setDatas.
	 */
	static class LevelDetailAdapter extends BaseAdapter {
		JSONArray mDatas;
		/**
		 * Resolved on first use from the view's resources. A value of 0 means not yet resolved.
		 */
		int mGrayColor;

		public LevelDetailAdapter() {
		}

		public void setDatas(JSONArray datas) {
			mDatas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.length();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null when there is no data or the index is out of range.
			Object result = null;
			if (null != mDatas) {
				try {
					result = mDatas.get(arg0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused row views keep their text until it is overwritten below.
			if (null == convertView) {
				convertView = View.inflate(parent.getContext(), R.layout.qii_user_level_data_item, null);
			}
			TextView eventName = (TextView) convertView.findViewById(R.id.event_name);
			TextView eventDate = (TextView) convertView.findViewById(R.id.event_date);
			TextView eventScore = (TextView) convertView.findViewById(R.id.event_score);
			TextView eventScoreLabel = (TextView) convertView.findViewById(R.id.event_score_label);
			TextView eventScoreFlag = (TextView) convertView.findViewById(R.id.event_score_flag);

			// The do-while(false) lets break skip filling. A reused row then keeps the text of its
			// earlier position.
			do {
				if (null == mDatas) {
					break;
				}
				int count = mDatas.length();
				if (count <= position) {
					break;
				}
				try {
					JSONObject item = mDatas.getJSONObject(position);
					String time = item.optString("time");
					int point = item.optInt("point");
					try {
						// The time is reparsed with SDateTimeFormat and reformatted with
						// SDateFormat. If parsing fails, the raw string is shown.
						time = Tool.SDateFormat.format(Tool.SDateTimeFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					eventName.setText(item.optString("describe"));
					eventDate.setText(time);
					// The flag carries the sign, and the score shows the absolute value. Example:
					// point -5 shows "-" and "5" in the resource color; point 0 shows "+" and "0".
					if (point < 0) {
						if (mGrayColor == 0) {
							mGrayColor = convertView.getContext().getResources().getColor(R.color.color_97d9fc);
						}
						eventScore.setTextColor(mGrayColor);
						eventScoreLabel.setTextColor(mGrayColor);
						eventScoreFlag.setTextColor(mGrayColor);
						eventScoreFlag.setText("-");
					} else {
						eventScore.setTextColor(0xffd61100);
						eventScoreLabel.setTextColor(0xffd61100);
						eventScoreFlag.setTextColor(0xffd61100);
						eventScoreFlag.setText("+");
					}
					eventScore.setText(String.valueOf(Math.abs(point)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (false);
			return convertView;
		}

	}

}
