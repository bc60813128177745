package com.wellebex.gmu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.TemplateItem;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMU配置管理类
 * 
 */
public class GmuManager
{
	public static final String TAG = "GmuManager";

	public static final String GMU_FILE_NAME = "gmu"; // GMU文件夹名

	public static final String JSON_KEY_TEMPLATE = "template";
	public static final String JSON_KEY_PAGES = "pages";
	public static final String JSON_KEY_ARGUMENTS = "args";
	public static final String JSON_KEY_PAGE_ID = "pageid";
	public static final String JSON_KEY_INPUT_PARAMS = "inputParams";

	static GmuConfig mMainGmuConfig = null;

	public static final String KEY_GMU_NAVIGATION_BAR = "navigationbar"; // 导航栏
	public static final String KEY_GMU_ACTION = "action";
	public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM = "right_item"; // 导航栏右边的按钮的配置
	public static final String KEY_GMU_NAVIGATION_ICON = "icon"; // 导航栏右边的按钮的icon配置
	public static final String KEY_GMU_NAVIGATION_TITLE = "title"; // 导航栏右边的按钮的title配置

	public static final String KEY_GMU_CONFIG = "key_gmu_config";
	public static final String KEY_GMU_MAIN  = "main";

	public static final String PROTOCOL_SCHEMA = "gmu://";
	public static final String PROTOCOL_ARGUMENT_PREFIX = "?";

	public static void init()
	{
		// Because the name is main, parseGmuConfig skips main-style merging and reference
		// resolution. Resolution runs here only after mMainGmuConfig is assigned, so "@name"
		// values in main's own style resolve against its standard block.
		mMainGmuConfig = parseGmuConfig(KEY_GMU_MAIN, null, null, null);
		if (mMainGmuConfig != null) {
			processStyleReference(mMainGmuConfig.getStyle());
		}
	}

	public static GmuConfig getMainGmuConfig()
	{
		return mMainGmuConfig;
	}

	/**
	 * 未使用,始终返回null
	 */
	static JSONObject loadGmuDefinitions()
	{
		return null;
	}

	/**
	 * 加载GMU文件 返回JSONObject
	 * 
	 * @param gmuName
	 * @return
	 */
	public static JSONObject loadGmuConfig(String gmuName)
	{
		try
		{
			// Reads assets/gmu/<name>.gmu, parses only the first JSON value in it through Gson,
			// and converts that value to org.json via its text. A missing file, bad JSON or a
			// first value that is not an object all log a warning and return null.
			InputStream fileInput = CommonApplication.getInstance().getAssets()
				.open(String.format("gmu/%s.gmu", gmuName));
			if (fileInput != null)
			{
				JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(fileInput));
				JsonElement el = parser.next();
				return new JSONObject(el.toString());
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, String.format("FileNotFoundException  gmu/%s.gmu", gmuName));
		}
		return null;
	}

	/**
	 * 
	 * 说明：为JSONObject对象添加属性
	 * 
	 * @param jsonSrc
	 *            源JSON对象
	 * @param jsonDes
	 *            目标JSON对象
	 * @throws JSONException
	 */
	public static void CopyProperties(JSONObject jsonSrc, JSONObject jsonDes) throws JSONException
	{
		if (jsonSrc == null || jsonDes == null)
		{
			return;
		}

		// Deep merge: nested objects are merged key by key and any other value overwrites.
		// Example: src {"a":1,"b":{"c":2}} into des {"b":{"d":3}} gives {"b":{"d":3,"c":2},"a":1}.
		Iterator<String> iterator = jsonSrc.keys();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			Object value = jsonSrc.opt(key);

			if (value == null)
			{
				continue;
			}

			if (value instanceof JSONObject)
			{
				// If jsonDes holds a non-object where src has an object, this cast throws
				// ClassCastException, which the throws clause does not cover.
				JSONObject pDes = (JSONObject) jsonDes.opt(key);
				if (pDes == null)
				{
					// A missing nested target is created and attached first, so the recursion
					// copies src's whole subtree into it.
					pDes = new JSONObject();
					jsonDes.put(key, pDes);
				}
				CopyProperties((JSONObject) value, pDes);
			}
			else
			{
				jsonDes.put(key, value);
			}
		}
	}

	/**
	 * 
	 * 说明：解析GMU协议解析成JsonObject
	 * 
	 * @param gumUrl
	 *            GMU协议
	 * @return
	 */
	public static JSONObject parseGmuUrl(String gumUrl)
	{
		URI uri;
		try
		{
			uri = URI.create(gumUrl);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		if (uri == null)
		{
			return null;
		}

		JSONObject gmuProtocol = new JSONObject();
		try
		{
			// A URL without an authority or a fragment gets no such key, since put with a null
			// value stores nothing, and callers' optString then gives "".
			gmuProtocol.put(JSON_KEY_TEMPLATE, uri.getAuthority());
			gmuProtocol.put(JSON_KEY_PAGE_ID, uri.getFragment());

			// The raw query is split, then each key and value decoded, so an encoded value such as
			// a whole address keeps its own "&" and "=".
			String queryStr = uri.getRawQuery();
			if (!TextUtils.isEmpty(queryStr))
			{
				String[] queryArgs = queryStr.split("&");
				JSONObject queryObject = new JSONObject();
				for (String s : queryArgs)
				{
					// A pair without "=" or with an empty value, such as "a" or "a=", is stored
					// with an empty string value.
					String[] strs = s.split("=");
					// Only the text between the first and the second "=" is kept, so an unencoded
					// "a=b=c" stores "b".
					queryObject.put(Uri.decode(strs[0]), strs.length > 1 ? Uri.decode(strs[1]) : "");
				}
				gmuProtocol.put(JSON_KEY_ARGUMENTS, queryObject);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return gmuProtocol;
	}

	public static void openGmu(String gumUrl, JSONObject params, Bundle arguments)
	{
		// URL arguments are deep-merged into params, so a query value overwrites a same-named key.
		// params may be the caller's object and is changed in place.
		JSONObject parseObject = parseGmuUrl(gumUrl);
		if (parseObject != null)
		{
			if (params == null)
			{
				params = new JSONObject();
			}
			try
			{
				CopyProperties(parseObject.optJSONObject(JSON_KEY_ARGUMENTS), params);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			openGmu(parseObject.optString(JSON_KEY_TEMPLATE), parseObject.optString(JSON_KEY_PAGE_ID), params,
				arguments);
		}
	}

	/**
	 * 
	 * 说明：打开一个GMU页面
	 * 
	 * @param gumUrl
	 *            GMU表达式
	 */
	public static void openGmu(String gumUrl)
	{
		openGmu(gumUrl, null, null);
	}

	/**
	 * 把ext的样式合并到dst,dst自身的样式优先
	 */
	public static void applyStyle(GmuConfig ext, GmuConfig dst) {
		// ext's style goes in first and dst's on top, so dst wins on clashes, and the merged copy
		// replaces dst's style section. Example: ext {"bg":"#000","fg":"#111"} and dst
		// {"bg":"#FFF"} give {"bg":"#FFF","fg":"#111"}.
		if (ext != null && dst != null) {
			try {
				JSONObject style = new JSONObject();
				CopyProperties(ext.getStyle(), style);
				CopyProperties(dst.getStyle(), style);
				dst.setValue("style", style);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	* 说明：把主菜单的属性应用于当前页面
	*/
	public static void applyMainStyle(GmuConfig dst) {
		if (dst != null) {
			try {
				GmuConfig main = getMainGmuConfig();

				JSONObject style = new JSONObject();
				// Only the content block of the main style is used as the base. Without a main
				// config the exception is caught and dst keeps its style.
				CopyProperties(main.getJsonValue("style", "content"), style);
				CopyProperties(dst.getStyle(), style);
				dst.setValue("style", style);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String getMainStandardStyle(String key) {
		GmuConfig main = getMainGmuConfig();
		String str = "";
		try
		{
			// Returns "" when the main config, its style or its standard block is missing, or when
			// the key is absent.
			JSONObject standard = main.getStyle().optJSONObject("standard");
			str = standard.optString(key);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private static void processStyleReference(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			Object value = jsonObject.opt(key);
			if (value == null) {
				continue;
			}

			if (value instanceof JSONObject)
			{
				processStyleReference((JSONObject) value);
			}
			else if (value instanceof String)
			{
				try {
					String str = ((String) value);
					if (str.startsWith("@")) {
						str = str.replace("@", "");
						str = getMainStandardStyle(str);
						// An unknown name stores "", not the original reference.
						jsonObject.put(key, str);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 *                  
	 * 说明：执行gmu打开页面,执行当前的gmu配置
	 * 
	 * @param gmuName   配置文件名
	 * @param pageName  页面名称
	 * @param params     页面参数
	 */
	public static void openGmu(String gmuName, String pageName, JSONObject params, Bundle arguments)
	{
		// When a page needs login and the check fails, the login page opens instead. The original
		// target is packed into a redirect Intent, carried in the login page's extras under
		// qii_key_redirect_intent.
		if (isNeedAuthorization(gmuName, pageName) && !QiiSsContant.checkLoginAuth(null)) {
			Intent redirectIntent = new Intent();
			if (arguments != null) {
				redirectIntent.putExtras(arguments);
			}
			// GmuConfig is one of the app's own Parcelable types, so this class loader is set for
			// unmarshalling it from the extras.
			redirectIntent.setExtrasClassLoader(GmuConfig.class.getClassLoader());
			redirectIntent.putExtra("gmu_name", gmuName);
			redirectIntent.putExtra("gmu_page_id", pageName);
			if (params != null) {
				GmuConfig config = new GmuConfig(params);
				redirectIntent.putExtra(GmuManager.KEY_GMU_CONFIG, config);
			}
			
			Intent intent = new Intent();
			intent.putExtra("qii_key_redirect_intent", redirectIntent);
			
			String title = "登陆";
			String url = QIIConfig.QII_SERVER_ROOT + "login.jsp";
			QIINotificationHelper.dismissProgressDialog();
			
			try
			{
				JSONObject argJson = new JSONObject("{'title':'" + title + "','startpage':'" + url + "'}");
				argJson.put("title", title);
				argJson.put("startPage", url);
				// qiionepage is not listed in isNeedAuthorization, so this recursive call takes
				// the normal branch and cannot loop.
				openGmu("qiionepage", null, argJson, intent.getExtras());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
		
			/* 取上一页的Config */
			GmuConfig prePageGmuConfig = null;
		
			// A config passed in by the previous page is used whole when this template has no
			// asset file.
			if (arguments != null && arguments.containsKey(KEY_GMU_CONFIG)) {
				prePageGmuConfig = arguments.getParcelable(KEY_GMU_CONFIG);
			}
		
		
			GmuConfig gmuConfig = parseGmuConfig(gmuName, pageName, params, prePageGmuConfig);
			if (gmuConfig != null) {
				// parseGmuConfig skips reference resolution for the main template and returns a
				// previous page's config untouched, so this pass covers those cases. Values
				// already resolved stay unchanged unless they themselves start with "@".
				processStyleReference(gmuConfig.getStyle());
			}
		
			Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
			TemplateItem tp = HybridApplication.getInstance(currentActivity).getTemplateParser().getTemplate(gmuName);
			// Without a registered template no page opens; only a message naming gmuName is shown.
			if (tp != null) {
				if (arguments == null) {
					arguments = new Bundle();
				}
		
				// arguments may be the caller's Bundle, and it gains these entries in place.
				if (gmuConfig != null)
					arguments.putParcelable(KEY_GMU_CONFIG, gmuConfig);
		
				int inResId = R.anim.slide_in_right;
				int outResId = R.anim.slide_out_left;
		
				arguments.putInt("hl_key_anim_in", inResId);
				arguments.putInt("hl_key_anim_out", outResId);
				arguments.putString("key_gum_page_name", gmuName);
		
		
				String targetPageName = gmuName;
				// Fragment templates open in the host page named FRAGMENT_ACTIVITY, which receives
				// the fragment class name under hl_key_fragment_class.
				if (tp.isFragment())
				{
					arguments.putString("hl_key_fragment_class", tp.getClazz().getName());
					targetPageName = "FRAGMENT_ACTIVITY";
				}
		
				// The page receives the merged inputParams as its data and the whole config in the
				// Bundle.
				Core.getInstance(currentActivity).openPage(targetPageName, gmuConfig.getInputParams(), arguments);
		
			}
			else {
				QIINotificationHelper.showMessage(String.format("积木%s的模板找不到。", gmuName));
			}
		}
	}
	
	/**
	 * 说明：指定路线 是否需要Auth验证
	 * 
	 * @param gmuName
	 * @param pageName
	 * @return
	 */
	public static boolean isNeedAuthorization(String gmuName, String pageName) {
		// Decided by gmuName alone; pageName does not affect the result.
		if ("feedback".equals(gmuName)) {
			return true;
		}
		else if ("QII_SETTINGS_USER_INFO".equals(gmuName)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 说明：通过gmu路径解析gmu配置文件
	 * 
	 * @param gumUrl
	 * @return
	 */
	public static GmuConfig parseGmuConfig(String gumUrl)
	{
		JSONObject parseObject = parseGmuUrl(gumUrl);
		// The URL arguments become the params, and no previous page config is supplied.
		GmuConfig gmuConfig = parseObject != null ? parseGmuConfig(parseObject.optString(JSON_KEY_TEMPLATE),
			parseObject.optString(JSON_KEY_PAGE_ID), parseObject.optJSONObject(JSON_KEY_ARGUMENTS), null) : null;

		return gmuConfig;
	}

	/**
	 * 解析gmu文件 返回 GmuConfig 对象
	 * 
	 * @param gmuName
	 *            --- 配置文件名
	 * @param pageName
	 *            --- 页面名称  
	 * @param params
	 * @return
	 */
	public static GmuConfig parseGmuConfig(String gmuName, String pageName, JSONObject params, GmuConfig prePageGmuConfig)
	{
		// Without an asset file, a previous page's config is returned as it is, so pageName and
		// params are then ignored; with neither, the merge starts from an empty root.
		JSONObject gmuConfig = loadGmuConfig(gmuName);
		/*如果没有页面模板，则沿用上一页配置*/
		if (gmuConfig == null) {
			if (prePageGmuConfig != null) {
				return prePageGmuConfig;
			}
			/*上一页配置也不存在*/
			else {
				gmuConfig = new JSONObject();
			}
		}

		// 获取到pages
		JSONArray pages = null;
		if (gmuConfig!= null && gmuConfig.has(JSON_KEY_PAGES)) {
			pages = JsonUtils.getArray(gmuConfig, JSON_KEY_PAGES);
		}
			

		if (pages != null) {
			// pages is removed, so the result holds only the chosen page merged into the shared
			// root.
			gmuConfig.remove(JSON_KEY_PAGES);
		}
		
		if (!TextUtils.isEmpty(pageName) && pages != null) {
			/* 如果有页面标示，则处理 */
			int count = pages.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = pages.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				
				// Each entry whose pageid equals pageName is deep-merged over the root in array
				// order, so a later match wins on clashes. Example: root {"title":"A"} and page
				// {"pageid":"p1","title":"B"} give {"title":"B","pageid":"p1"}.
				if (obj.opt(JSON_KEY_PAGE_ID) != null && pageName.equals(JsonUtils.getStr(obj, JSON_KEY_PAGE_ID))) {
					try {
						CopyProperties(obj, gmuConfig);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/* 合并入参 */
		if (params != null) {
			try {
				JSONObject inputParams = gmuConfig.optJSONObject(JSON_KEY_INPUT_PARAMS);
				if (inputParams == null) {
					// With no inputParams section, the params object itself is stored, so later
					// edits to this config also show in the caller's object.
					gmuConfig.put(JSON_KEY_INPUT_PARAMS, params);
				}
				else {
					CopyProperties(params, inputParams);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
		
		GmuConfig gmuConfigObject = new GmuConfig(gmuConfig);
		
		/* 应用主页样式 */
		if (!KEY_GMU_MAIN.equals(gmuName)) {
			// The main config's style.content goes under this page's style. Then "@name" strings
			// anywhere in the config, not only in style, are resolved on the same object this
			// GmuConfig wraps.
			applyMainStyle(gmuConfigObject);
			
			processStyleReference(gmuConfig);
		}
		
		return gmuConfigObject;
	}

	/**
	 * 
	 * 说明：打开主界面 
	 * 
	 */
	public static void openFirstPage()
	{
		GmuConfig gmuConfig = getMainGmuConfig();
		if (gmuConfig!= null) {
			String firstPage = gmuConfig.getStringValue("config", "firstPage");
			if (!TextUtils.isEmpty(firstPage)) {
				openGmu(firstPage);
				return;
			}
		}
		openGmu("gmu://STOCK_HOME");
	}
}
