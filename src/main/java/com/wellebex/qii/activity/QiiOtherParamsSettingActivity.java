/*
 * Shows a preference list for two quote refresh intervals, one for GSM and one for WiFi, stored in
 * the shared preferences file "pref_user_info" under a custom title header. onCreate builds the
 * header, takes its color from the main GMU navigationbar style, reads an optional GmuConfig from
 * the "key_gmu_config" extra and builds the list. Each list row is styled from that config.
 * onResume sets the page title and window background from it. The activity registers with the
 * hybrid ActivityManager on create and resume and unregisters in finish. Each onPause copies
 * QiiQuoteTimer.getTime() into the timer interval.
 */
package com.wellebex.qii.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.api.IHybridActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.BackgroundCheck;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.widget.QiiListPreference;
import com.wellebex.qii.widget.QiiPageHeaderWidget;

import org.json.JSONObject;

/**
 * Implementing IHybridActivity lets the hybrid ActivityManager track this screen, though it
 * extends PreferenceActivity rather than the app's social base activity.
 */
public class QiiOtherParamsSettingActivity extends PreferenceActivity implements IHybridActivity {
	
	private QiiPageHeaderWidget mPageheader;
	private String mPageId;
	private String mTheme;
	public String activityId = "QiiBaseActivity";

	private GmuConfig gmuConfig; //Gmu配置
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The custom title feature must be requested before super.onCreate, because
		// PreferenceActivity sets its content there and requesting a window feature after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ActivityManager.getInstance().create(this, savedInstanceState);
		
		BackgroundCheck.onCreate(this);
		
		super.onCreate(savedInstanceState);
		
		getPreferenceManager().setSharedPreferencesName("pref_user_info");
		// 设置标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.application_title_layout);
		mPageheader = (QiiPageHeaderWidget) findViewById(R.id.screen);
		mPageheader.setTitle("设置");
		mPageheader.showBackButton(true);
		mPageheader.showSearchButton(false);
		mPageheader.showShareButton(false);
		
		mPageheader.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// May be null when the extra is absent. In that case applyPreferenceStyle and the onResume
		// styling both do nothing.
		gmuConfig = getIntent().getParcelableExtra("key_gmu_config");

		ListView listView = getListView();
		listView.setClickable(false);
		listView.setCacheColorHint(getResources().getColor(R.color.qii_list_cache_color_hint));
		// Must run after mPageheader and gmuConfig are set, since applyPreferenceStyle reads
		// gmuConfig and may set the header title.
		setPreferenceScreen(createPreferenceHierarchy());

		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(2);

		//设置背景
		int bgColor = getResources().getColor(R.color.red);
		GmuConfig mainGmuConfig = GmuManager.getMainGmuConfig();
		if(mainGmuConfig != null){
			// A result of Integer.MIN_VALUE from getStyleColor is taken to mean no color is
			// configured, so the red default stays. The same check is used for every style color
			// in this class.
			int clr = mainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
			if(clr != Integer.MIN_VALUE){
				bgColor = clr;
			}
		}
		mPageheader.setBackgroundColor(bgColor);
	}

	@SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() {
		// 要创建入口列表（在这里你可以添加更多）
		PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		//自定义的Prefernce
		QiiListPreference quoteListPre = new QiiListPreference(this);
		// Entries are the labels shown to the user. The matching entry values are what get stored
		// under the key.
		quoteListPre.setEntries(R.array.gsm_time);
		quoteListPre.setEntryValues(R.array.gsm_time_value);
		quoteListPre.setKey("qii_settings_quote_refresh_time_gsm");
		quoteListPre.setSummary(R.string.qii_setting_quote_setting_GSM);
		//应用一次gmuStyle
		applyPreferenceStyle(quoteListPre);
		preferenceScreen.addPreference(quoteListPre);
		
		
		preferenceScreen.addPreference(quoteListPre);
		//wifi的Preference
		QiiListPreference quoteListPre2 = new QiiListPreference(this);
		quoteListPre2.setEntries(R.array.wifi_time);
		quoteListPre2.setEntryValues(R.array.wifi_time_value);
		quoteListPre2.setKey("qii_settings_quote_refresh_time_wifi");
		quoteListPre2.setSummary(R.string.qii_setting_quote_setting_WIFI);
		preferenceScreen.addPreference(quoteListPre2);
		applyPreferenceStyle(quoteListPre2);
		return preferenceScreen;
	}

	/**
	 * 应用配置
	 * @param quoteListPre
	 */
	private void applyPreferenceStyle(QiiListPreference quoteListPre) {
		// With a null config, nothing is applied, not even the resource fallbacks. With a config,
		// separator, header background and text color fall back to resources, while header text
		// and cell background stay unset when missing.
		if(gmuConfig != null){
			String title = gmuConfig.getStringValue("inputParams", "title");
			if(!TextUtils.isEmpty(title)){
				mPageheader.setTitle(title);
			}

			//设置headerTextColor
			int headerTextColor = gmuConfig.getStyleColor("headerTextColor");
			if(headerTextColor != Integer.MIN_VALUE){
				quoteListPre.setHeaderTextColor(headerTextColor);
			}

			//设置tableCellBackgroundColor
			int tableCellBackgroundColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
			if(tableCellBackgroundColor != Integer.MIN_VALUE){
				quoteListPre.setTableCellBackgroundColor(tableCellBackgroundColor);
			}

			//设置seperatorLineColor
			int seperatorLineColor = gmuConfig.getStyleColor("seperatorLineColor");
			if(seperatorLineColor != Integer.MIN_VALUE){
				ColorDrawable colorDrawable = new ColorDrawable(seperatorLineColor);
				quoteListPre.setSeperatorLineColor(colorDrawable);
			}else{
				quoteListPre.setSeperatorLineColor((ColorDrawable)getResources().getDrawable(R.color.qii_app_accordion_background));
			}

			//设置headerBackgroundColor
			int headerBackgroundColor = gmuConfig.getStyleColor("headerBackgroundColor");
			if(headerBackgroundColor != Integer.MIN_VALUE){
				quoteListPre.setHeaderBackgroundColor(headerBackgroundColor);
			}else{
				quoteListPre.setHeaderBackgroundColor(getResources().getColor(R.color.qii_app_accordion_background));
			}

			//设置textColor
			int textColor = gmuConfig.getStyleColor("textColor");
			if(textColor != Integer.MIN_VALUE){
				quoteListPre.setTextColor(textColor);
			}else{
				quoteListPre.setTextColor(getResources().getColor(R.color.qii_quote_nomal_text_color));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BackgroundCheck.onResume(this);
		ActivityManager.getInstance().resume(this);
		// getString throws when inputParams has no "title". The catch then also skips the
		// background color below it.
		try {
			if(gmuConfig != null){
				//设置title
				String title = gmuConfig.getInputParams()
						.getString("title");
				if(!TextUtils.isEmpty(title)){
					mPageheader.setTitle(title);
				}
				//设置背景色
				int backgroundColor = gmuConfig.getStyleColor("backgroundColor");
				if(backgroundColor != Integer.MIN_VALUE){
					ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
					getWindow().setBackgroundDrawable(colorDrawable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All setup happens in onCreate, so this hybrid hook has no work here.
	 */
	@Override
	public void initActivity(Bundle bundle, JSONObject jsonObject) {
		
	}
	
	@Override
	public void changeTheme(String theme) {
		mTheme = theme;
	}

	@Override
	public String getAppTheme() {
		return mTheme;
	}

	@Override
	public String getPageId() {
		return mPageId;
	}

	@Override
	public void setPageId(String pageId) {
		this.mPageId = pageId;
	}

	@Override
	public boolean isEnableAnimation() {
		return true;
	}

	@Override
	public boolean isCached() {
		return true;
	}
	
	/**
	 * Removing the activity from ActivityManager pairs with the create call in onCreate. Both the
	 * header back button and the system finish go through here.
	 */
	@Override
	public void finish() {
		super.finish();
		ActivityManager.getInstance().remove(this);
	}
	

	/**
	 * Runs on every pause, so the timer interval is refreshed from QiiQuoteTimer.getTime()
	 * whenever this screen is left or covered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//设置一个全局变量
		QiiQuoteTimer.setTimerInteval(QiiQuoteTimer.getTime());
	}
}
