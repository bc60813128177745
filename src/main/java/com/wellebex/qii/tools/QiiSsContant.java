/*
 * Static helpers for the social, news and login screens, with no mutable state of their own. Login
 * checks read values that Core keeps. Time helpers turn server timestamps into short labels. Image
 * helpers scale and base64-encode bitmaps. The two network helpers move the work off the UI thread
 * and touch views only once results return through runOnUiThread or a Handler.
 */
package com.wellebex.qii.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.CommonShowWebViewInImageActivity;
import com.wellebex.qii.activity.QiiOtherAuthorizationActivity;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.qii.network.CommonHttpRequest;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.widget.QiiLevel2Widget;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.quote.model.Stock;

/**
 * 社交/资讯/用户相关的常量及公共方法. Helpers that take a Context accept null and then use the
 * application.
 */
public class QiiSsContant {

	/** 资讯条目id的json键 */
	public static final String KEY_INFO_ID = "id";
	/** 资讯入口类型: 0 个股界面, 1 资讯列表 */
	public static final String KEY_INFO_TYPE = "key_info_type";
	/** 社交请求类型 */
	public static final String KEY_QUERY_FLAG = "key_query_flag";
	public static final String KEY_QUOTE_RECOMMEND_STOCK_UP = "key_quote_recommend_stock_up";
	public static final String KEY_QUOTE_RECOMMEND_STOCK_DOWN = "key_quote_recommend_stock_down";
	public static final String KEY_QUOTE_RECOMMEND_STOCK_PRICE = "key_quote_recommend_stock_price";
	public static final String KEY_REQUEST_MODE = "key_request_mode";
	/** 资讯按时间倒序 (请求参数 order 的值) */
	public static final String KEY_TIME_DESC = "desc";
	/** 资讯列表缓存 */
	public static final String Key_Cache_Info_List = "key_cache_info_list";
	/** 请求超时(断网)广播 */
	public static final String REQUEST_ACTIONS = "Qii.Request.OutTime.Action";
	/** 网络恢复广播 */
	public static final String RESET_ACTIONS = "Qii.Request.Reset.Action";
	/** 用户行为分析 appKey */
	public static final String User_Action_anysis_appKey = "YOUR_COUNTLY_APP_KEY";

	private static final String TAG = "QiiSsContant";
	/**
	 * The pattern of the server's plain timestamps. The social time helpers parse it and
	 * getCurrentTime writes it.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The pattern of post timestamps, whose day and month names are in English. parse uses
	 * Locale.US so that they match whatever the device language is.
	 */
	private static final String CST_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
	/**
	 * Serves both as the preferences file name and as the key inside that file that holds the
	 * collection JSON.
	 */
	private static final String PREF_MY_COLLECT = "qii_my_collect";
	/**
	 * The Core app-data key under which syncToSendBox keeps its list of unsent posts.
	 */
	private static final String KEY_SEND_BOX = "key_sync_to_send_box_data";
	/**
	 * Matches http or https followed by URL characters. A match ends at the first character
	 * outside the class, such as a space or a Chinese character.
	 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

	private static Context ctx(Context context) {
		return context != null ? context : CommonApplication.getInstance();
	}

	/******************************** 登录与授权 ********************************/

	/** 是否已登录 (登录后保存 hsid) */
	public static boolean checkLoginAuth(Context context) {
		// Returns true once any non-empty hsid is stored; the value is never checked with the
		// server here.
		return !TextUtils.isEmpty(Core.getInstance(ctx(context)).readConfig("hsid"));
	}

	/** 微博授权是否有效 (授权页保存 token) */
	public static boolean checkScAuth(Context context) {
		return !TextUtils.isEmpty(Core.getInstance(ctx(context)).readConfig("token"));
	}

	/** 关联账号(云)授权是否有效 */
	public static boolean checkCloudAuth(Context context) {
		// Runs the same token check as checkScAuth, so both always give the same answer.
		return checkScAuth(context);
	}

	/**
	 * 打开授权页面
	 * 
	 * @param authResource 授权后的去处: 1 分享, 2 转发评论, 3 推荐, 5 无
	 */
	public static void checkAuth(Activity act, int authResource, String oauthQuery, Stock stock) {
		// A given query is appended after '?', so 'a=1' gives 'oauth.jsp?a=1' under the server
		// root.
		String fun = "oauth.jsp";
		if (!TextUtils.isEmpty(oauthQuery)) {
			fun = "oauth.jsp?" + oauthQuery;
		}
		Intent i = new Intent();
		i.setClass(act, QiiOtherAuthorizationActivity.class);
		i.putExtra("startpage", QIIConfig.QII_SERVER_ROOT + fun);
		i.putExtra("key_auth_resource", authResource);
		// The stock is added only when given; otherwise the auth page finds no stock_key extra.
		if (stock != null) {
			i.putExtra("stock_key", stock);
		}
		act.startActivity(i);
	}

	/** 打开登录页面 */
	public static void openRegisterLogin(Activity act) {
		String startPageUrl = QIIConfig.QII_SERVER_ROOT + "login.jsp";
		try {
			JSONObject json = new JSONObject();
			json.put("title", "登陆");
			json.put("startpage", startPageUrl);
			// The page opens through Core under the name 'qiionepage', with its title and start
			// page passed as JSON.
			Core.getInstance(act).openPage("qiionepage", json, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 退出模拟交易登录 */
	public static void exitTradeSystem(Activity act) {
		Core core = Core.getInstance(act);
		// Only blanks the two stored values; no request is sent.
		core.writeAppDataForKey("fund_account", "");
		core.writeAppDataForKey("password", "");
	}

	/** Level2 登录状态: 未登录, 或已登录待校验权限 */
	public static int checkLevelLogin(Activity act) {
		// Checks only the local login. The paid permission is checked separately by
		// level2UserAuth.
		if (checkLoginAuth(act)) {
			return QiiLevel2Widget.LEVEL2_STATUS_LOGIN_NO_CHECK_AUTH;
		}
		return QiiLevel2Widget.LEVEL2_STATUS_NO_LOGIN;
	}

	/**
	 * 校验Level2权限 (150001). Only a reply whose data.status is 0 (bought and valid) shows the
	 * data; 5 warns before expiry, 4 says expired (data.end_date), anything else, a failure or no
	 * reply leaves the widget on "not bought".
	 */
	public static void level2UserAuth(final Activity act, final QiiLevel2Widget level2View, final Stock stock) {
		// The Handler is created on the calling thread, so the method must be called where a
		// Looper runs, such as an Activity's UI thread. Replies update the widget on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Starts from 'not bought', so a message with another what, a non-JSON obj or no
				// data object all end in that state.
				int status = QiiLevel2Widget.LEVEL2_STATUS_CHECK_AUTH_NO_BUY;
				String extral = "";
				// 1024 is the only what this handler reads as a reply; any other message keeps the
				// default.
				if (msg.what == 1024 && msg.obj instanceof JSONObject) {
					JSONObject data = ((JSONObject) msg.obj).optJSONObject("data");
					if (data != null) {
						status = data.optInt("status", QiiLevel2Widget.LEVEL2_STATUS_CHECK_AUTH_NO_BUY);
						// The extra text depends on the status: remaining_days for the renew
						// warning and end_date otherwise. optString gives '' when the key is
						// missing.
						extral = status == QiiLevel2Widget.LEVEL2_STATUS_CHECK_AUTH_RENEW
								? data.optString("remaining_days") : data.optString("end_date");
					}
				}
				if (status == 0) {
					level2View.showLevel2Data(act, stock);
				} else if (status == QiiLevel2Widget.LEVEL2_STATUS_CHECK_AUTH_RENEW) {
					level2View.remainingDaysNotification(act, stock, extral);
				} else if (status == QiiLevel2Widget.LEVEL2_STATUS_CHECK_AUTH_NO_RENEW) {
					level2View.changeLevel2WidgetShow(status, extral);
				} else {
					level2View.changeLevel2WidgetShow(QiiLevel2Widget.LEVEL2_STATUS_CHECK_AUTH_NO_BUY, "");
				}
			}
		};
		// If building the JSON fails, no request is sent and the widget stays as it was.
		try {
			JSONObject reqParamObj = new JSONObject();
			// The request carries the logged-in hsid and the app id as src.
			reqParamObj.put("hsid", QIIConfig.getHsid());
			reqParamObj.put("src", QIIConfig.getAppId());
			QIIHttpPost.sendAsyncPostRequest(act, "level2_user_check_150001",
					QIIConfig.QII_SERVICE_NO_LEVEL2_USER_CHECK, reqParamObj, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解析url中的参数 */
	public static Bundle decodeUrl(String url) {
		Bundle bundle = new Bundle();
		if (url == null) {
			return bundle;
		}
		// Takes the text after the first '?', or the whole string when there is none, so a bare
		// 'a=1&b=2' also decodes.
		String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are skipped. A later duplicate name
			// overwrites the earlier value, so 'a=1&a=2' yields a=2.
			if (eq > 0) {
				try {
					// Splitting at the first '=' keeps any later '=' in the value, so 'k=x=y'
					// gives k='x=y'.
					bundle.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bundle;
	}

	/******************************** 设备与屏幕 ********************************/

	public static int getCurrScreenWidth(Context context) {
		return ctx(context).getResources().getDisplayMetrics().widthPixels;
	}

	public static int getCurrScreenHeight(Context context) {
		return ctx(context).getResources().getDisplayMetrics().heightPixels;
	}

	/** 可见窗口高度 */
	public static int getCurrScreenWindowHeight(Activity act) {
		Rect frame = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Falls back to the full display height while the visible frame is still empty, as before
		// the window is laid out.
		return frame.height() > 0 ? frame.height() : getCurrScreenHeight(act);
	}

	/** 屏幕密度 */
	public static float getDisplayMetrics(Context context) {
		DisplayMetrics dm = ctx(context).getResources().getDisplayMetrics();
		return dm.density;
	}

	public static String getMyUUID(Context context) {
		String id = Settings.Secure.getString(ctx(context).getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never returns null; a missing id becomes an empty string.
		return id == null ? "" : id;
	}

	public static String getSysVersionInfo() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersionNumber(Context context) {
		Context c = ctx(context);
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 列表每页条数 */
	public static int getCurrentPageCount(Context context) {
		// Ignores its context and returns the fixed configured count.
		return QIIConfig.LIST_ITEM_NUM;
	}

	public static void qiiDebug(Context context, String msg) {
		Log.d(TAG, msg);
	}

	/******************************** 界面 ********************************/

	public static void showToast(Context context, String msg) {
		Toast.makeText(ctx(context), msg, Toast.LENGTH_SHORT).show();
	}

	/** 约1秒后弹出软键盘 */
	public static void autoOpenSoftKeyboard(final EditText et) {
		// The task runs on a new Timer's background thread after 998 ms, not on the UI thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
			}
		}, 998);
	}

	public static void closeSoftKeybord(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive reports whether any view holds the input method; when none does, nothing is
		// hidden.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/** 底部菜单按钮 */
	public static Button getButton(Activity act, String text, int id, int bgResId,
			OnClickListener listener, int left, int top, int right, int bottom) {
		Button btn = new Button(act);
		btn.setId(id);
		btn.setText(text);
		btn.setBackgroundResource(bgResId);
		btn.setOnClickListener(listener);
		btn.setPadding(left, top, right, bottom);
		// A width of 0 with weight 1 splits a horizontal LinearLayout equally among all such
		// buttons.
		btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return btn;
	}

	/** 个股界面底部菜单: custom(动作放在tag), comment, addMyStock */
	public static TextView getBottomMenuTv(Context context, String type, String title, String action,
			OnClickListener listener) {
		TextView tv = new TextView(context);
		// comment and addMyStock get fixed ids that listeners can match on. Any other type gets no
		// id and carries its action in the tag for the listener to read.
		if ("comment".equals(type)) {
			tv.setId(R.id.StockDetailsBottmMenu_Comment);
		} else if ("addMyStock".equals(type)) {
			tv.setId(R.id.StockDetailsBottmMenu_AddMyStock);
		} else {
			tv.setTag(action);
		}
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(listener);
		tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return tv;
	}

	/** 排行表格背景色取自gmu样式 */
	public static void setScollTableViewGmuStyle(View tableView, GmuConfig gmuConfig) {
		if (gmuConfig != null) {
			int bg = gmuConfig.getStyleColor("backgroundColor");
			// Integer.MIN_VALUE is taken as 'no color set', which leaves the view's own
			// background.
			if (bg != Integer.MIN_VALUE) {
				tableView.setBackgroundColor(bg);
			}
		}
	}

	/** 以web页面打开url */
	public static void openLocalWebPage(Activity act, String title, String url) {
		// The url is percent-encoded so that its own '?', '&' and '=' stay inside the startPage
		// value.
		GmuManager.openGmu("gmu://web_light?startPage=" + Uri.encode(url));
	}

	/** 打开tag中的链接 */
	public static void busiDoUrlOnClickListener(View v, Activity act) {
		Object url = v.getTag();
		// A view with no tag does nothing; any other tag is opened through its toString.
		if (url != null) {
			openLocalWebPage(act, null, url.toString());
		}
	}

	/** 打开tag中的原图 */
	public static void busiDoImageUrlOnClickListener(View v, Activity act) {
		Object url = v.getTag();
		if (url != null) {
			Intent i = new Intent(act, CommonShowWebViewInImageActivity.class);
			i.putExtra("sw_orginal_pic", url.toString());
			act.startActivity(i);
		}
	}

	/******************************** 图片 ********************************/

	public static void runUiThreadSetImage(final Activity act, final ImageLoader imageLoader,
			final DisplayImageOptions options, final ImageView iv, final String uri,
			final boolean isUserPic, final int maxHeight) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// displayImage is called on the UI thread. When loading completes, the shown
				// bitmap is replaced by a copy scaled to maxHeight. A null bitmap leaves whatever
				// the loader displayed.
				imageLoader.displayImage(uri, iv, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							((ImageView) view).setImageDrawable(
									getDrawableByHeight(act, loadedImage, maxHeight, null, isUserPic));
						}
					}
				});
			}
		});
	}

	/** 按高度等比缩放; 头像不放大 */
	public static Drawable getDrawableByHeight(Activity act, Bitmap bitmap, int height,
			ImageView iv, boolean isUserPic) {
		int h = height;
		// A 40x30 avatar with height 60 stays 40x30, while a 40x30 non-avatar becomes 80x60.
		if (isUserPic && bitmap.getHeight() < h) {
			h = bitmap.getHeight();
		}
		// Uses integer math, and every size is floored at 1, so a zero height or a tiny ratio
		// never reaches createScaledBitmap as 0.
		int w = Math.max(1, bitmap.getWidth() * h / Math.max(1, bitmap.getHeight()));
		return new BitmapDrawable(act.getResources(), Bitmap.createScaledBitmap(bitmap, w, Math.max(1, h), true));
	}

	/** 按宽度等比缩放 */
	public static BitmapDrawable getDrawableByWidth(Activity act, Bitmap bitmap, int width) {
		// A 300x200 bitmap scaled to width 150 becomes 150x100; both sides are floored at 1.
		int h = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
		return new BitmapDrawable(act.getResources(), Bitmap.createScaledBitmap(bitmap, Math.max(1, width), h, true));
	}

	/** 等比缩小到 maxW x maxH 以内 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxW, int maxH) {
		// The smaller ratio decides, so both sides fit: 800x600 into 400x400 gives scale 0.5 and a
		// 400x300 result. A scale of 1 or more returns the same bitmap object.
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/** 按drawable名称取本地图片 */
	public static Bitmap getBitmapByLocalPictureName(Activity act, String name) {
		// getIdentifier returns 0 for an unknown name, and decodeResource then returns null.
		int resId = act.getResources().getIdentifier(name, "drawable", act.getPackageName());
		return BitmapFactory.decodeResource(act.getResources(), resId);
	}

	/**
	 * 附带图片的base64: the picture of the page the text is sent from (its screen shot, as the stock
	 * page attaches one; JPEG as the share upload sends), "" when there is none (no page, or it
	 * cannot be drawn).
	 */
	public static String imageConvertToBase64String(Context context) {
		// Only an Activity has a window to capture; any other context, null included, gives ''.
		if (!(context instanceof Activity)) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality-80 JPEG with NO_WRAP base64 matches the picture field that HttpManager
			// builds for share uploads. If the capture throws or returns null, the catch turns the
			// result into ''.
			XinglangweiboUtils.getScreenShot((Activity) context).compress(Bitmap.CompressFormat.JPEG, 80, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 头像图片的base64, 没有头像时为"" */
	public static String imageConvertToBase64String2(Context context) {
		// Reads the saved avatar file byte for byte without decoding, so the base64 keeps the
		// file's own format.
		File file = new File(QIIConfig.getUserHeadPhotoPath());
		if (!file.exists()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/******************************** 社交内容与时间 ********************************/

	/** 微博来源 "<a ...>客户端</a>" 取客户端名 */
	public static String busiDoSource(String source) {
		if (source == null) {
			return "";
		}
		// Removes every tag and keeps the text between tags, so '<a href="x">Web</a>' gives 'Web'.
		return source.replaceAll("<[^>]*>", "");
	}

	/** 文本中的链接 */
	public static ArrayList<String> getUrlRegEx(String text) {
		ArrayList<String> urls = new ArrayList<String>();
		if (text != null) {
			Matcher m = URL_PATTERN.matcher(text);
			while (m.find()) {
				// Matches come back in text order, duplicates included.
				urls.add(m.group());
			}
		}
		return urls;
	}

	/** 正文去掉链接后返回; 每个链接在容器中加一个可点击的视图, tag为链接 */
	public static String contentLinkDo(Context context, String text, ArrayList<String> urls,
			LinearLayout container, OnClickListener listener) {
		// The container is emptied first, so calling again on a reused row does not stack old
		// links.
		container.removeAllViews();
		String show = text == null ? "" : text;
		for (String url : urls) {
			// Every occurrence of each url is removed from the text, and one clickable view is
			// added for each list entry.
			show = show.replace(url, "");
			TextView tv = new TextView(context);
			tv.setText(url);
			tv.setTag(url);
			tv.setOnClickListener(listener);
			container.addView(tv);
		}
		// An empty url list hides the container altogether.
		container.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
		return show.trim();
	}

	private static Date parse(String time, String format) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			// A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
			// Empty or unparsable text gives null.
			return new SimpleDateFormat(format, Locale.US).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(Date date, String format) {
		// Output uses Locale.CHINA and the device's default time zone.
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 微博时间 "EEE MMM dd HH:mm:ss Z yyyy" 转 "yyyy-MM-dd HH:mm" */
	public static String cst2Date(String createdAt) {
		Date d = parse(createdAt, CST_FORMAT);
		// Unparsable input is returned as given, so the label falls back to the raw server text.
		return d == null ? createdAt : format(d, "yyyy-MM-dd HH:mm");
	}

	/** 微博时间按距今显示 */
	public static String socialCstTimeDo(String createdAt) {
		Date d = parse(createdAt, CST_FORMAT);
		return d == null ? createdAt : relativeTime(d);
	}

	/** "yyyy-MM-dd HH:mm:ss" 按距今显示 */
	public static String socialTimeDo(String time) {
		Date d = parse(time, TIME_FORMAT);
		return d == null ? time : relativeTime(d);
	}

	private static String relativeTime(Date d) {
		long diff = System.currentTimeMillis() - d.getTime();
		// Under a minute shows '刚刚', and so does a time in the future. Under an hour shows whole
		// minutes, so 150 s gives '2分钟前'. The same calendar day shows '今天 HH:mm', and anything
		// older shows 'MM-dd HH:mm'.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		// Comparing formatted dates tests the calendar day, not the last 24 hours: 23:00 seen two
		// hours later, after midnight, shows 'MM-dd HH:mm'.
		if (format(d, "yyyy-MM-dd").equals(format(new Date(), "yyyy-MM-dd"))) {
			return "今天 " + format(d, "HH:mm");
		}
		return format(d, "MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm:ss" 转 "MM-dd HH:mm" */
	public static String getNewFormatTime(String time) {
		Date d = parse(time, TIME_FORMAT);
		return d == null ? time : format(d, "MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm:ss" 转 "yyyy-MM-dd HH:mm" */
	public static String getNewFormatTime2(String time) {
		Date d = parse(time, TIME_FORMAT);
		return d == null ? time : format(d, "yyyy-MM-dd HH:mm");
	}

	public static String getCurrentTime() {
		return format(new Date(), TIME_FORMAT);
	}

	/** 时间戳为空、无法解析或已超过 minutes 分钟时为 true */
	public static boolean getTimeDiffence(String savedTime, int minutes) {
		Date d = parse(savedTime, TIME_FORMAT);
		if (d == null) {
			return true;
		}
		// The comparison is strictly greater: a time saved 31 minutes ago with minutes=30 gives
		// true, and exactly 30 minutes gives false.
		return System.currentTimeMillis() - d.getTime() > minutes * 60 * 1000L;
	}

	/** 基金净值日期 */
	public static Date getFundNetWorthTime(String endDate) {
		Date d = parse(endDate, "yyyy-MM-dd");
		// Tries 'yyyy-MM-dd' first, then the compact 'yyyyMMdd'; returns null when neither parses.
		return d != null ? d : parse(endDate, "yyyyMMdd");
	}

	/******************************** 存储与流程 ********************************/

	/** 我的收藏 (应用), 没有时为 null */
	public static ArrayList<CellInfo> getMyCollect(Context context) {
		// The collection is stored as one Gson JSON string. A missing or empty string returns
		// null, not an empty list.
		String json = ctx(context).getSharedPreferences(PREF_MY_COLLECT, Context.MODE_PRIVATE)
				.getString(PREF_MY_COLLECT, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<ArrayList<CellInfo>>() {
		}.getType());
	}

	public static void saveMyCollects(Context context, ArrayList<CellInfo> cels) {
		// Gson writes a null list as the text 'null', which getMyCollect reads back as null.
		ctx(context).getSharedPreferences(PREF_MY_COLLECT, Context.MODE_PRIVATE).edit()
				.putString(PREF_MY_COLLECT, new Gson().toJson(cels)).commit();
	}

	/** 发送失败的微博放入发件箱 */
	@SuppressWarnings("unchecked")
	public static void syncToSendBox(Activity act, String userName, String sendTime, String content,
			String failReason, Bitmap pic, String retweetId) {
		Core core = Core.getInstance(act);
		// The whole list is read, extended and written back; an absent entry starts a new list.
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) core
				.readAppDataForKey(KEY_SEND_BOX);
		if (list == null) {
			list = new ArrayList<HashMap<String, Object>>();
		}
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("username", userName);
		item.put("send_time", sendTime);
		item.put("send_content", content);
		item.put("key_send_cause", failReason);
		// The Bitmap object itself is stored in the map, not encoded.
		item.put("pic", pic);
		// An empty retweet id marks a new share and any other id a forward; the id is kept either
		// way.
		item.put("key_send_flag", TextUtils.isEmpty(retweetId) ? "share" : "trans");
		item.put("id", retweetId);
		list.add(item);
		core.writeAppDataForKey(KEY_SEND_BOX, list);
	}

	/** 取资讯正文并打开详情页 */
	public static void loadInfoListDetailsData(final Activity act, final QiiInfoListDetails details,
			final boolean fromStockPage) {
		// The dialog is shown before the thread starts and is dismissed on the UI thread in every
		// outcome.
		QIINotificationHelper.showProgressDilalog(act, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a plain background thread. sendGet returns null on any failure, and
				// infoContent passes that null on.
				final String result = CommonHttpRequest.sendGet(QIIConfig.QII_INFO_PATH_NEWS,
						"function_id=" + details.getFuncNo() + "&id=" + details.getId());
				// Views, dialogs and the forward are touched only from here, on the UI thread.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						QIINotificationHelper.dismissProgressDialog();
						String content = infoContent(result, details.getFuncNo());
						if (content == null) {
							showToast(act, "资讯加载失败!");
							return;
						}
						Intent intent = new Intent();
						intent.putExtra("title", details.getTitle());
						intent.putExtra("date", details.getDate());
						intent.putExtra("info_source", details.getMedia());
						intent.putExtra("content", content);
						intent.putExtra(KEY_INFO_TYPE, fromStockPage ? 0 : 1);
						QiiActivityForward.forward(act, "STOCK_INFO_TITLE_LIST", intent);
					}
				});
			}
		}).start();
	}

	/** data[0][funcNo][0].content */
	private static String infoContent(String result, String funcNo) {
		if (result == null) {
			return null;
		}
		try {
			JSONArray data = new JSONObject(result).getJSONArray("data");
			// With funcNo F1, {"data":[{"F1":[{"content":"text"}]}]} gives 'text'. A missing level
			// or an empty array throws JSONException and gives null.
			return data.getJSONObject(0).getJSONArray(funcNo).getJSONObject(0).getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
