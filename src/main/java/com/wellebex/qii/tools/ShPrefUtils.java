/*
 * Keeps user information in one private SharedPreferences file through a lazily created singleton.
 * Plain values go through typed getters and setters. Maps and lists are Java-serialized,
 * Base64-encoded with Base64Coder and stored as strings, and string arrays are stored
 * comma-joined. Every write builds an editor and calls commit, so the write finishes synchronously
 * before the method returns, and getters return fixed defaults for missing keys.
 */
package com.wellebex.qii.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.wellebex.quote.tools.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences工具类<br>
 * 
 */
public class ShPrefUtils {

	public static final String PREF_FILE_USERINFO = "pref_user_info";

	private static ShPrefUtils instance;
	// 登录用户信息
	private SharedPreferences shprefUserInfo = null;

	private Context context;

	private ShPrefUtils(Context ctx) {
		this.context = ctx;
		shprefUserInfo = ctx.getSharedPreferences(PREF_FILE_USERINFO, Context.MODE_PRIVATE);

	}

	/**
	 * The instance is created on the first call with that caller's Context; later calls return the
	 * same instance and ignore their argument.
	 */
	public static ShPrefUtils getInstance(Context ctx) {
		if (instance == null) {
			instance = new ShPrefUtils(ctx);
		}
		return instance;
	}

	public Map<String, ?> getAll() {
		return shprefUserInfo.getAll();
	}

	public String get(String key, String defValue) {
		return shprefUserInfo.getString(key, defValue);
	}

	public void put(String key, String value) {
		Editor edit = shprefUserInfo.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public void delete(String key) {
		Editor edit = shprefUserInfo.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * 清空所有的用户信息
	 */
	public void clear() {
		Editor edit = shprefUserInfo.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * 根据key获取保存的String类型值
	 * 
	 * @param key 保存时的key
	 * @return 对应的String value
	 */
	public String getStringValue(String key) {
		return shprefUserInfo.getString(key, "");
	}

	/**
	 * 根据key获取保存的Integer类型值
	 * 
	 * @param key 保存时的key
	 * @return 对应的Integer value
	 */
	public int getIntegerValue(String key) {
		// A missing key gives 0; SharedPreferences throws ClassCastException if the key holds a
		// value of another type.
		return shprefUserInfo.getInt(key, 0);
	}

	/**
	 * 根据key获取保存的Boolean类型值
	 * 
	 * @param key 保存时的key
	 * @return 对应的Boolean value
	 */
	public boolean getBooleanValue(String key) {
		return shprefUserInfo.getBoolean(key, false);
	}

	/**
	 * 根据key获取保存的Float类型的值
	 * 
	 * @param key 保存时的key
	 * @return Float value
	 */
	public float getDoubleValue(String key) {
		// Reads a float despite the method name; a matching value is written by setValue when it
		// is given a Float.
		return shprefUserInfo.getFloat(key, 0);
	}

	/**
	 * 通用的保存值方法 当value是String、Integer、Float、Boolean类型时，保存到SharedPreferences中
	 * 
	 * @param key 保存的key
	 * @param value 对应的value值
	 */
	public void setValue(String key, Object value) {
		Editor edit = shprefUserInfo.edit();
		// Only String, Integer, Float and Boolean values are stored; any other type, such as Long
		// or Double, or a null value, writes nothing, though commit still runs.
		if (value instanceof String) {
			edit.putString(key, (String) value);
		} else if (value instanceof Integer) {
			edit.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			edit.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, (Boolean) value);
		}
		edit.commit();
	}

	/**
	 * 存储多组键值对
	 */
	public void saveMapData(String key, HashMap<String, String> mapData) throws IOException {
		Editor edit = shprefUserInfo.edit();

		// 使用IO流读写的方法来存放序列化对象
		ByteArrayOutputStream toByte = new ByteArrayOutputStream();

		// The map is written with ObjectOutputStream, so only getMapData under the same key can
		// read it back.
		ObjectOutputStream oos = new ObjectOutputStream(toByte);
		oos.writeObject(mapData);
		String storeComplexObjectBase64 = new String(Base64Coder.encode(toByte.toByteArray()));

		// 保存该Base64字符串
		edit.putString(key, storeComplexObjectBase64);
		edit.commit();
	}

	/**
	 * 从缓存中提取出多组键值对的数据
	 */
	public HashMap<String, String> getMapData(String key) throws StreamCorruptedException, IOException, ClassNotFoundException {

		HashMap<String, String> map;

		String codes = shprefUserInfo.getString(key, null);
		// A missing key yields a new empty map, never null; stored data that is not a serialized
		// map surfaces as one of the declared exceptions or as a ClassCastException.
		if (codes == null) {
			map = new HashMap<String, String>();

		} else {
			byte[] compleObject64Bytes = Base64Coder.decode(codes);

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compleObject64Bytes);
			ObjectInputStream ois = new ObjectInputStream(byteArrayInputStream);

			map = (HashMap<String, String>) ois.readObject();

		}

		return map;
	}

	/**
	 * 存储一个键名，含多组键值对的list
	 */
	public void saveListData(String key, ArrayList<HashMap<String, String>> listData) throws IOException {
		Editor edit = shprefUserInfo.edit();

		// 使用IO流读写的方法来存放序列化对象
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(byteArrayOS);
		oos.writeObject(listData);
		String storeComplexObjectBase64 = new String(Base64Coder.encode(byteArrayOS.toByteArray()));

		// 保存该Base64字符串
		edit.putString(key, storeComplexObjectBase64);
		edit.commit();
	}

	/**
	 * 从缓存中提取出一个键名，含多组键值对的list
	 */
	public ArrayList<HashMap<String, String>> getListData(String key) throws StreamCorruptedException, IOException, ClassNotFoundException {
		ArrayList<HashMap<String, String>> list;

		String codes = shprefUserInfo.getString(key, null);

		// A missing key yields a new empty list, never null; stored data that is not a serialized
		// list fails the same way as in getMapData.
		if (codes == null) {
			list = new ArrayList<HashMap<String, String>>();

		} else {
			byte[] compleObject64Bytes = Base64Coder.decode(codes);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compleObject64Bytes);
			ObjectInputStream ois = new ObjectInputStream(byteArrayInputStream);

			list = (ArrayList<HashMap<String, String>>) ois.readObject();
		}
		return list;
	}

	/**
	 * 获取以,分隔保存的字符串数组
	 */
	public String[] getStringArray(String key) {
		String regularEx = ",";
		String values = shprefUserInfo.getString(key, "");
		// A missing key reads as "", whose split gives a one-element array holding "", not an
		// empty array. Split also drops the trailing comma left by saveStringArray, so "a,b,"
		// gives ["a","b"].
		return values.split(regularEx);
	}

	/**
	 * 将字符串数组转换成用,分隔的字符串保存，数组为空时不保存
	 */
	public void saveStringArray(String key, String[] values) {
		String regularEx = ",";
		String str = "";
		// Null or empty arrays leave the stored value unchanged. Each element is followed by a
		// comma, so {"a","b"} is saved as "a,b,", and an element that contains a comma comes back
		// split.
		if (values != null && values.length > 0) {
			for (String value : values) {
				str += value;
				str += regularEx;
			}
			Editor et = shprefUserInfo.edit();
			et.putString(key, str);
			et.commit();
		}
	}
}
