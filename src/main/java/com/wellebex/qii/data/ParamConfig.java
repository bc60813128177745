/*
 * Builds one key-to-ConfigItem table of app settings, starts each entry from a hard-coded default,
 * and layers values from other sources on top. init() must run first: it registers every known
 * key, then applies the bundled raw properties file and the device IMEI as local values. After
 * that it applies user values from the database, then SharedPreferences, then the FileUtils file,
 * so a later source wins for the same key. Reads go through getConfig and its int/boolean
 * variants. setConfig and saveConfig write user values back to the database or SharedPreferences,
 * and also to the file, according to each item's save and cycle flags.
 */
package com.wellebex.qii.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.wellebex.qii.R;
import com.wellebex.qii.store.DbUtils;
import com.wellebex.qii.tools.FileUtils;
import com.wellebex.qii.tools.ShPrefUtils;
import com.wellebex.qii.tools.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 参数配置
 */
public class ParamConfig {

	/**
	 * Keys are matched exactly against property names, database rows, preference keys and file
	 * entries. A source entry whose key is not registered in initConfig is ignored.
	 */
	public static final String KEY_VERSION_CONFIG = "version";
	public static final String KEY_MARQUEE = "marquee";
	public static final String KEY_KEYBOARD_FUTURES = "keyboard_futures";
	
	public static final String KEY_VERSION_CLIENT = "version_client";//客户端版本号
	public static final String KEY_CLIENT_UPDATE_URL ="c_update_url";//客户端更新url
	public static final String KEY_CLIENT_UPDATE_SUGGESTION_VERSION = "c_update_sug_ver";//客户端建议版本号
	public static final String KEY_CLIENT_UPDATE_FORCE_VERSION = "c_update_force_ver";//客户端强制版本号
	
	public static final String KEY_VERSION_SITE = "version_site";//地址版版
	public static final String KEY_SITE_CM = "site_cm";//移动地址
	public static final String KEY_SITE_CT = "site_ct";//电信地址
	public static final String KEY_SITE_UN = "site_un";//联通地址
	/**
	 * Numeric codes in the same order as the three site address keys above them.
	 */
	public static final int VALUE_SITE_TYPE_CM = 0;
	public static final int VALUE_SITE_TYPE_CT = 1;
	public static final int VALUE_SITE_TYPE_UN = 2;
	/**
	 * Site addresses have no built-in default, so getConfig on them can return null until a source
	 * supplies one.
	 */
	public static final String DEFAULT_SITE_CURRENT_ADDR = null;
	
	public static final String KEY_VERSION_SERVER = "version_server";//服务器版版
	public static final String KEY_PAGE_INDEXS = "page_indexs";
	public static final String KEY_ZZ_INDEXS = "zz_indexs";
	public static final String KEY_SZ_INDEXS = "sz_indexs";
	public final static String KEY_DISCLAIMER = "disclaimer";

	public static final String KEY_COPY_RIGHT = "copy_right";
	
	public static final String KEY_LIST_SIZE = "list_size";
	
	/**欢迎页进入后30秒后自动进入*/
	public static final String KEY_SPLASH_OUT_TIME = "splash_out_time";
	
	public static final String KEY_REFRESH_TIME = "refresh_time";
	public static final String KEY_HOME_INFO_NO = "home_info_no";
	
	/**行情初始化数据*/
	public static final String KEY_QUOTE_INIT_DATA = "quote_init_data";
	/**数据日期*/
	public static final String KEY_QUOTE_INIT_DATE = "quote_init_date";
	
	/**
	 * Boolean settings are stored as text, and getConfigBoolean parses them with
	 * Boolean.parseBoolean.
	 */
	public static final String VALUE_TRUE ="true";
	public static final String VALUE_FALSE = "false";
	
	public static final String VALUE_NETWORK_TYPE_HTTP ="http";
	public static final String VALUE_NETWORK_TYPE_TCP = "tcp";
	
	/**
	 * Default used for both the client version and the server version entries.
	 */
	private static final String DEFAULT_VERSION = "5.3.1.1";
	/**
	 * A comma-separated list of index codes, passed through unchanged as the default string value.
	 */
	private static final String DEFAULT_PAGE_INDEXS = "4352-1B0010,4352-1B0016,4352-1B0009,4352-1A0001,4608-2A01,4352-1B0012,4352-1B0011,4352-1B0013,4352-1A0002,4608-2C01,4352-1A0003,4608-399006,4608-2C02,4608-2C03,4352-1B0300,4352-1B0007,4608-399004,4352-1B0905,4608-399009,4608-399010,4608-399344,4608-399011,4608-399628,4608-399630,4608-399629,4608-399631";
	private static final String DEFAULT_KEYBOARD_FUTURES = "0:A-B-M-Y-C-L-P-V-J,1:SR-TA-CF-WS-WT-ER-RO-ME,2:CU-AL-ZN-RU-FU-AU-RB-WR-PB,3:IF";
	private static final String DEFAULT_ZZ_INDEXS = "4352-1B0300,4352-1B0903,4352-1B0905,4352-1B0906,4352-1B0914,4352-1B0902,4352-1B0922";
	private static final String DEFAULT_SZ_INDEXS = "4352-1B0010,4352-1B0016,4352-1B0009,4352-1A0001,4352-1B0012,4352-1B0011,4352-1B0013";
	/**
	 * Default disclaimer text, with tab indents and a blank line between its two paragraphs, ready
	 * for display as-is.
	 */
	private static final String DEFAULT_DISCLAIMER = "\t\t\t本着对投资者负责的态度，本软件在此郑重提醒投资者，本软件是指用户通过无线互联网络，用手机等无线终端进行行情浏览，自行下达交易指令、获取成交结果及其他相关资讯的一种服务方式。\n\n\t\t\t投资者在得到服务的同时存在着以下风险：由于无线通信网、互联网上存在被恶意攻击、感染病毒的可能性，无线通信网、互联网服务器可能会出现故障及其他不可预测因素，交易指令可能会出现中断、停顿、延迟、数据错误等情况；行情信息及其他信息可能会出现错误或者延迟；手机内的交易、资讯信息及相关信息可以能被他人获知，投资者必须谨慎。";
		
	/**
	 * Numeric defaults are kept as strings because every ConfigItem value is a String.
	 * getConfigInt converts them when they are read.
	 */
	private static final String DEFAULT_LIST_SIZE = "20";
	private static final String DEFAULT_SPLASH_OUT_TIME = "30";
	private static final String DEFAULT_REFRESH_TIME = "5";
	private static final String DEFAULT_HOME_INDEXS = "4352-1A0001,4608-2A01,4352-1A0002,4608-399005,4608-399006,4352-1B0300,17665-IF0001";
	private static final String DEFAULT_MY_STOCKS = "";
	
	private Context context;
	
	/**
	 * Holds every setting the class knows about. Only keys put here by initConfig can receive
	 * values later.
	 */
	private HashMap<String, ConfigItem> configMap = new HashMap<String, ConfigItem>();
	
	public ParamConfig(Context context) {
		this.context = context;
	}
	
	/**
	 * Order matters: the map must be filled before any load step, because each load step skips
	 * keys that are not already present.
	 */
	public void init() {
		initConfig();
		loadConfig();
		loadUserConfig();
		loadSDFile();
	}

	/**
	 * 初始化配置（后两个参数：保存方式、是否写入SD卡文件）
	 */
	private void initConfig() {
		// The last two arguments are the save mode (0 database, 1 SharedPreferences) and the cycle
		// flag (1 also writes the FileUtils file).
		configMap.put(KEY_VERSION_CONFIG, new ConfigItem(KEY_VERSION_CONFIG, "0", 0, 0));
		configMap.put(KEY_MARQUEE, new ConfigItem(KEY_MARQUEE, null, 0, 0));
		configMap.put(KEY_KEYBOARD_FUTURES, new ConfigItem(KEY_KEYBOARD_FUTURES, DEFAULT_KEYBOARD_FUTURES, 0, 0));
		configMap.put(KEY_VERSION_CLIENT, new ConfigItem(KEY_VERSION_CLIENT, DEFAULT_VERSION, 0, 0));
		configMap.put(KEY_CLIENT_UPDATE_SUGGESTION_VERSION, new ConfigItem(KEY_CLIENT_UPDATE_SUGGESTION_VERSION, "1.0.0.0", 0, 0));
		configMap.put(KEY_CLIENT_UPDATE_FORCE_VERSION, new ConfigItem(KEY_CLIENT_UPDATE_FORCE_VERSION, null, 0, 0));
		configMap.put(KEY_VERSION_SITE, new ConfigItem(KEY_VERSION_SITE, "0", 0, 0));
		configMap.put(KEY_SITE_CM, new ConfigItem(KEY_SITE_CM, DEFAULT_SITE_CURRENT_ADDR, 0, 0));
		configMap.put(KEY_SITE_CT, new ConfigItem(KEY_SITE_CT, DEFAULT_SITE_CURRENT_ADDR, 0, 0));
		configMap.put(KEY_SITE_UN, new ConfigItem(KEY_SITE_UN, DEFAULT_SITE_CURRENT_ADDR, 0, 0));
		configMap.put(KEY_VERSION_SERVER, new ConfigItem(KEY_VERSION_SERVER, DEFAULT_VERSION, 0, 0));
		configMap.put(KEY_PAGE_INDEXS, new ConfigItem(KEY_PAGE_INDEXS, DEFAULT_PAGE_INDEXS, 0, 0));
		configMap.put(KEY_ZZ_INDEXS, new ConfigItem(KEY_ZZ_INDEXS, DEFAULT_ZZ_INDEXS, 0, 0));
		configMap.put(KEY_SZ_INDEXS, new ConfigItem(KEY_SZ_INDEXS, DEFAULT_SZ_INDEXS, 0, 0));
		configMap.put(KEY_DISCLAIMER, new ConfigItem(KEY_DISCLAIMER, DEFAULT_DISCLAIMER, 0, 0));
		configMap.put(KEY_LIST_SIZE, new ConfigItem(KEY_LIST_SIZE, DEFAULT_LIST_SIZE, 0, 0));
		configMap.put(KEY_SPLASH_OUT_TIME, new ConfigItem(KEY_SPLASH_OUT_TIME, DEFAULT_SPLASH_OUT_TIME, 0, 0));
		configMap.put(KEY_REFRESH_TIME, new ConfigItem(KEY_REFRESH_TIME, DEFAULT_REFRESH_TIME, 0, 0));
		// Both of these entries are stored in the database and also mirrored to the file whenever
		// they are saved.
		configMap.put("my_stocks", new ConfigItem("my_stocks", DEFAULT_MY_STOCKS, 0, 1));
		configMap.put("home_indexs", new ConfigItem("home_indexs", DEFAULT_HOME_INDEXS, 0, 1));
	}

	
	/**
	 * 加载配置文件
	 */
	private void loadConfig() {
		InputStream is = null; // 读配置文件
		Properties props = new Properties();
		try {
			is = context.getResources().openRawResource(R.raw.config);
			// Any failure to open or read the resource is only printed. Loading continues with
			// whatever the Properties object holds, possibly nothing.
			props.load(is);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Enumeration<Object> keyEnum = props.keys();

		while (keyEnum.hasMoreElements()) {
			Object key = keyEnum.nextElement();
			// Only registered keys take a value from the file, and those values go in as local
			// config, not user config.
			if (configMap.containsKey(key)) {
				try {
					// Properties.load decodes bytes as ISO-8859-1. Re-encoding to those bytes and
					// decoding them as UTF-8 recovers UTF-8 text, for example the Chinese
					// disclaimer.
					String value = new String(props.getProperty(key.toString().trim()).getBytes("ISO8859-1"), "UTF-8");
					configMap.get(key).setLocalConfig(value.trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		//获取IMEI
		try{
			// Exceptions here, for example a SecurityException from getDeviceId when the
			// permission is missing, are swallowed so init() still finishes.
			TelephonyManager telephonyManager = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			if(imei != null && imei.length() > 0){
				configMap.get("phone_imei").setLocalConfig(imei);
			}
		}catch(Exception e){
			
		}	
	}
	
	/**
	 * 加载用户配置
	 */
	public void loadUserConfig(){
		// 加载db
		DbUtils dbUtils = DbUtils.getInstance(context);
		// Each row holds the key in column 0 and the value in column 1.
		Cursor cursor = dbUtils.fetchAllData();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				if (configMap.containsKey(key)) {
					configMap.get(key).setUserConfig(cursor.getString(1));
				}
			}
			cursor.close();
		}

		// 加载sharePreference
		ShPrefUtils shprefUtils = ShPrefUtils.getInstance(context);
		// Runs after the database pass, so a preference value replaces a database value for the
		// same key.
		Map<String, ?> allMap = shprefUtils.getAll();
		Iterator<String> iter = allMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (configMap.containsKey(key)) {
				// Null values are skipped, so they never clear a value that the database pass
				// already set.
				String value = shprefUtils.get(key, null);
				if(value != null){
					configMap.get(key).setUserConfig(value);	
				}
			}
		}
	}
	/**
	 * 加载系统输出的配置文件值
	 */
	public void loadSDFile(){
		  FileUtils fileUtils = FileUtils.getInstance();
		  // Applied last in init(), so file values override database and preference values.
		  Map<String, String> allMap = fileUtils.getAll();
		  Iterator<String> iter = allMap.keySet().iterator();
		  while (iter.hasNext()) {
				String key = iter.next();
				if (configMap.containsKey(key)) {
					String value = allMap.get(key);
					if(value != null){
						configMap.get(key).setUserConfig(value);	
					}
				}
			}
	}

	/**
	 * 获得配置参数
	 * @param key
	 * @return
	 */
	public String getConfig(String key) {
		// Returns null for unregistered keys. For registered ones, the value comes from
		// ConfigItem.getConfig.
		ConfigItem item = configMap.get(key);
		return item == null ? null : item.getConfig();
	}

	/**
	 * 获得整形配置参数
	 * @param key
	 * @return
	 */
	public int getConfigInt(String key) {
		// The key must be registered and have a non-null value. Text that does not parse falls
		// back to 0 via Tool.stringToInt, for example "abc" gives 0 and " 20 " gives 20.
		return Tool.stringToInt(configMap.get(key).getConfig().trim(), 0);
	}

	/**
	 * 获得布尔配置参数
	 * @param key
	 * @return
	 */
	public boolean getConfigBoolean(String key) {
		// Like getConfigInt, this expects a registered key with a non-null value. Anything other
		// than "true" (ignoring case) gives false.
		String value = configMap.get(key).getConfig().trim();
		return value == null ? false : Boolean.parseBoolean(value);
	}
	
	/**
	 * 设置配置参数
	 */
	public void setConfig(String key, String value) {
		// A null key, or any key that is not registered, is silently ignored and nothing is
		// persisted.
		if(key == null){
			return;
		}
		if("sz_indexs".equals(key)){
			
		}
		if (configMap.containsKey(key)) {
			ConfigItem item = configMap.get(key);		
			item.setUserConfig(value);
			// 0: 数据库, 1: SharedPreferences
			if(item.getSave() == 0){
				// updateData inserts the row the first time and updates it afterwards.
				updateData(DbUtils.getInstance(context), item.getName(), item.getUserConfig(), "");
			}else if(item.getSave() == 1){
				ShPrefUtils.getInstance(context).put(item.getName(), item.getUserConfig());
			}
			// The file write is committed at once, so one setConfig call persists to the file by
			// itself.
			if(item.getCycle() == 1){
				FileUtils fileUtils = FileUtils.getInstance();
				fileUtils.write(item.getName(), item.getUserConfig());
				fileUtils.commit();
			}
		}
	}
	
	/**
	 * 保存所有的用户配置文件
	 */
	public void saveConfig(){
		DbUtils dbUtils = DbUtils.getInstance(context);
		ShPrefUtils shPrefUtils = ShPrefUtils.getInstance(context);
		FileUtils fileUtils = FileUtils.getInstance();
		
		// Writes every item that has a user value, each item once per call.
		Iterator<ConfigItem> iter = configMap.values().iterator();
		while(iter.hasNext()) {
			ConfigItem item = iter.next();			
			// Items that only have a default or local value are not persisted.
			if (item.getUserConfig() != null) {
				if(item.getSave() == 0){
					updateData(dbUtils, item.getName(), item.getUserConfig(), "");
				}else if(item.getSave() == 1){
					shPrefUtils.put(item.getName(), item.getUserConfig());
				}
				if(item.getCycle() == 1){
					fileUtils.write(item.getName(), item.getUserConfig());
				}
			}
		}
		// One commit after the loop writes all file entries together.
		fileUtils.commit();
	}
	
	private void updateData(DbUtils dbUtils, String key, String value, String other) {
		// A missing row, detected by getContent returning null, triggers an insert. Otherwise the
		// existing row is updated, which gives an upsert keyed by name.
		if (dbUtils.getContent(key) == null) {
			dbUtils.insertData(key, value, other);
		} else {
			dbUtils.updateData(key, value, other);
		}
	}
	
	/**
	 * Resets the in-memory user value only for keys currently held in SharedPreferences, then
	 * empties the preferences. User values from the database or the file stay in place.
	 */
	public void clearUserInfo(){
		// 清除sharePreference中的用户配置
		ShPrefUtils shprefUtils = ShPrefUtils.getInstance(context);
		Map<String, ?> allMap = shprefUtils.getAll();
		Iterator<String> iter = allMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (configMap.containsKey(key)) {
				configMap.get(key).setUserConfig(null);	
			}
		}
		// Cleared after the loop, because the loop needs getAll to find which keys to reset.
		shprefUtils.clear();
	}
	
	public void reset(){
		// Deletes the stored rows only. Values already loaded into configMap remain until the next
		// load.
		DbUtils.getInstance(context).deleteAllData();
	}
	
	/**
	 * A Handler created this way binds to the looper of the thread that constructs ParamConfig.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
