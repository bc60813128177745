/*
 * Wraps one page configuration held as a JSON object and reads it section by section. Most getters
 * fetch a top-level object such as style or config through getByKey, then read one field from it.
 * They return null or a sentinel value when the section or field is missing or has the wrong type.
 * Style colours are either literal "#" colours or "@name" references, which are looked up in the
 * standard block of the main config held by GmuManager. The object is parcelled as its JSON text
 * so it can travel in an Intent or Bundle.
 */
package com.wellebex.gmu;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMU配置对象
 *
 */
public class GmuConfig implements Parcelable {
	/**
	 * Root JSON object, possibly null, in which case every getter returns its missing-value
	 * result. The constructor stores the given object itself, and getRawValue hands out that same
	 * instance.
	 */
	private JSONObject mGmuConfig;
	public GmuConfig(JSONObject config) {
		mGmuConfig = config;
	}
	
	/**
	 * 获取配置文件中config的配置
	 * @return
	 */
	public JSONObject getConfig(){
		return this.getByKey("config");
	}
	
	/**
	 * 获取配置文件中style的配置
	 * @return
	 */
	public JSONObject getStyle(){
		return this.getByKey("style");
	}
	
	/**
	 * 获取配置文件中传进来的inputparams
	 * @return
	 */
	public JSONObject getInputParams(){
		return this.getByKey(GmuManager.JSON_KEY_INPUT_PARAMS);
	}
	
	/**
	 * 获取配置文件中的导航配置
	 * @return
	 */
	public JSONObject getNavigationBar(){
		return this.getByKey(GmuManager.KEY_GMU_NAVIGATION_BAR);
	}
	
	/**
	 * 获取配置文件中菜单的配置
	 * @return
	 */
	public JSONObject getMenus(){
		return this.getByKey("menu");
	}
	
	/**
	 * Reads the top-level "menus" array, not the "menu" section that getMenus returns; a missing
	 * or non-array entry prints a stack trace and yields null.
	 */
	public JSONArray getMainMenus()
	{
		JSONArray jsonArray = null;
		if (mGmuConfig != null) {
			try {
				jsonArray = mGmuConfig.getJSONArray("menus");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}
	
	/**
	 * 获取配置文件对应key的数据配置
	 * @param key
	 * @return
	 */
	public JSONObject getByKey(String key) {
		JSONObject object = null;
		if (mGmuConfig != null) {
			try {
				// getJSONObject throws both for a missing key and for a value that is not an
				// object, so either case quietly returns null.
				object = mGmuConfig.getJSONObject(key);
			} catch (JSONException e) {
				// 缺少该配置时返回null
			}
		}
		return object;
	}
	
	/**
	 * 获取配置文件中key下value的配置
	 * @param key
	 * @param value
	 * @return
	 */
	public JSONObject getJsonValue(String key, String value){
		JSONObject jsonObj=null;
		JSONObject config = getByKey(key);
		if (config!=null&&config.has(value)){
			// optJSONObject gives null when the entry exists but is not an object.
			jsonObj=config.optJSONObject(value);
		}
		return jsonObj;
	}
	
	/**
	 * 设置配置文件中多层json的String值
	 * @param key
	 * @param value
	 * @param newValue
	 */
	public void setStringValue(String key, String value,String newValue){
		JSONObject config = getByKey(key);
		// Only writes into a section that already exists; a missing section is not created, so the
		// call then does nothing.
		if (config != null) {
			try {
				config.put(value, newValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取配置文件中多层json的String值
	 * @param key
	 * @param value
	 * @return
	 */
	public String getStringValue(String key, String value) {
		String str = null;
		JSONObject config = getByKey(key);
		if (config != null && config.has(value)) {
			try {
				str = config.getString(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	/**
	 * 读取配置文件中多层json的Double值
	 * @param key
	 * @param value
	 * @return
	 */
	public double getDoubleValue(String key, String value) {
		// NaN marks a missing or unreadable value; test it with Double.isNaN, because NaN never
		// equals itself.
		double num = Double.NaN;
		JSONObject config = getByKey(key);
		if (config != null && config.has(value)) {
			try {
				num = config.getDouble(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return num;
	}
	
	/**
	 * 读取配置文件中多层json的int值
	 * @param key
	 * @param value
	 * @return
	 */
	public int getIntValue(String key, String value) {
		// Integer.MIN_VALUE is the missing-value sentinel, the same one the colour getters use.
		int num = Integer.MIN_VALUE;
		JSONObject config = getByKey(key);
		if (config != null && config.has(value)) {
			try {
				num = config.getInt(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return num;
	}
	
	/**
	 * 读取配置文件中多层json的boolean值
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean getBoolValue(String key, String value) {
		// A missing field and an explicit false both return false; use hasValue to tell them
		// apart.
		boolean b = false;
		JSONObject config = getByKey(key);
		if (config != null && config.has(value)) {
			try {
				b = config.getBoolean(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	
	
	/***********************************************************
	 * style样式
	 ***********************************************************/
	/**
	 * 读取styles里边样式颜色
	 * @param key
	 * @return
	 */
	public int getStyleColor(String key) {
		// Integer.MIN_VALUE doubles as the "no colour" result for callers.
		return getStyleColor(key, Integer.MIN_VALUE);
	}
	
	/**
	 * 读取styles里边样式颜色
	 * @param key
	 * @param def
	 * @return
	 */
	public int getStyleColor(String key, int def) {
		int color = def;
		String str = this.getStringValue("style", key);
		if (!TextUtils.isEmpty(str)) {
			try {
				if (str.startsWith("#")) {
					// A malformed "#" colour makes parseColor throw before the assignment, so def
					// is returned.
					color = Color.parseColor(str);
				} else if (str.startsWith("@")) {
					// An "@name" value is looked up in the main config's style.standard, and a
					// failed lookup returns Integer.MIN_VALUE, not def; any other text leaves def.
					// Example: style.bg = "@red" with standard.red = "#FF0000" gives 0xFFFF0000.
					color = getMainStandardStyle(str.replace("@", ""), Integer.MIN_VALUE);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return color;
	}
	
	/**
	 * 读取任意层级样式颜色
	 * @param dcrp 需要读取的样式的类型
	 * @param key  需要读取样式的键
	 */
	public int getStyleColor(String dcrp, String key) {
		int color = Integer.MIN_VALUE;
		try {
			JSONObject style = getStyle();
			if (style != null && style.has(dcrp)) {
				// Reads style.dcrp.key. If style.dcrp is not an object, optJSONObject returns null
				// and the resulting exception is caught, leaving Integer.MIN_VALUE.
				String str = style.optJSONObject(dcrp).optString(key);
				if (!TextUtils.isEmpty(str)) {
					if (str.startsWith("#")) {
						color = Color.parseColor(str);
					} else if (str.startsWith("@")) {
						color = getMainStandardStyle(str.replace("@", ""), Integer.MIN_VALUE);
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return color;
	}
	
	/**
	 * Always resolves against GmuManager's main config, which is set by GmuManager.init. With no
	 * main config or no standard block, the exception is caught and def is returned.
	 */
	private int getMainStandardStyle(String key, int def) {
		GmuConfig main = GmuManager.getMainGmuConfig();
		int color = def;
		try {
			JSONObject standard = main.getStyle().optJSONObject("standard");
			String str = standard.optString(key);
			if (!TextUtils.isEmpty(str)) {
				color = Color.parseColor(str);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return color;
	}

	/**
	 * 判断当前key和value在配置文件中是否有配置
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean hasValue(String key, String value) {
		JSONObject config = this.getByKey(key);
		return config != null && config.has(value) && config != null && config.has(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null config is written as "{}", so it is read back as an empty object rather than
		// null.
		if (mGmuConfig != null) {
			dest.writeString(mGmuConfig.toString());
		}
		else {
			dest.writeString("{}");
		}
	}
	
	public static final Parcelable.Creator<GmuConfig> CREATOR = new Parcelable.Creator<GmuConfig>() {
		@Override
		public GmuConfig createFromParcel(Parcel source)
		{
			JSONObject config = null;
			try
			{
				// Unparseable text leaves config null but still yields a GmuConfig.
				config = new JSONObject(source.readString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			GmuConfig parcelableUser = new GmuConfig(config);
			return parcelableUser;
		}

		@Override
		public GmuConfig[] newArray(int size)
		{
			return new GmuConfig[size];
		}
	};
	
	/**
	 * 向配置文件中添加一组数据配置
	 * @param key
	 * @param element
	 */
	public void setValue(String key, JSONObject element){
		// Creates the root on first use, so setValue also works on a config built from null. put
		// replaces the whole entry under key.
		if (mGmuConfig == null) {
			mGmuConfig = new JSONObject();
		}
		try {
			mGmuConfig.put(key, element);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取原始的JsonObject对象
	 * @return
	 */
	public JSONObject getRawValue(){
		// Returns the live root, so changes made through it show in this config.
		return mGmuConfig;
	}
}
