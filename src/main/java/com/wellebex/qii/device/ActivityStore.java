/*
 * Holds process-wide static settings with no instances: storage file names, the skin (css) path
 * list with a cycling index, screen size and scale ratios, and density-based unit conversions. Any
 * code can read or change these fields. initRADIO_X_Y reads SCREEN_W, SCREEN_H and isPad, so those
 * must be set before it is called. setCssNum lines num up with csspath so that later getNextCss
 * calls cycle on from the current skin.
 */
package com.wellebex.qii.device;

import android.content.SharedPreferences;

public class ActivityStore{
	/*
	 * 文件存储的文件名
	 */
	public static final String localFileStore = "cache.plist";
	/*
	 * 文件key存储的文件名
	 */
	public static final String valueStore = "userKey.plist";
	/*
	 * manifest 的 key
	 */
	public static final String manifestObject = "android.manifest";
	/*
	 * 存储Funclist的文件名
	 */
	public static final String funcList = "funcList.hsml";
	/*
	 * 无图模式
	 */
	public static boolean sharekOpen = false;
	/*
	 * 推送地址
	 */
	public static String pushpath;
	/*
	 * 微换肤路径
	 */
	public static String initpath;
	public static String csspath;/*** 当前的皮肤文件路径 */
	public static String[] storeCsspathList;/*** 皮肤文件路径列表 */
	/**
	 * Shared by getNextCss and setCssNum; kept in range 0 to storeCsspathList.length - 1.
	 */
	public static int num = 0;/*** 当前的皮肤文件序号 */
	public static boolean mac = true;
	public static boolean launchZxing = false;
	public static SharedPreferences preference;/**** 存储SharedPreferences ****/
	public static int guideFlag = 0;
	public static String guideURL;
	public static float SCREEN_W = 320;/**** 屏幕宽度 ****/
	public static float SCREEN_H = 480;/**** 屏幕长度 ****/
	public static float REAL_SCREEN_W = 0;/**** 屏幕宽度 ****/
	public static float REAL_SCREEN_H = 0;/**** 屏幕长度 ****/
	public static boolean isPad = false;
	public static float RADIO_X = 1;/**** 屏幕宽比 ****/
	public static float RADIO_Y = 1;/**** 屏幕高比 ****/
	public static double latitude = 0, longitude = 0;
	/**
	 * Reference sizes used by initRADIO_X_Y; only the phone width and both pad sizes are read
	 * there.
	 */
	public static float androidStandardWidth = 320, androidStandardHeight = 480;
	public static float apadStandardWidth = 1280, apadStandardHeight = 800;
	/**
	 * Only ever set to false, by initRADIO_X_Y; nothing here sets it back to true.
	 */
	public static boolean standard = true;
	public static boolean debugon = false;
	public static long killThreadMillTime = 0; // 线程开始睡眠的时间
	/**
	 * With the default 1.0, the conversions below only round or truncate their input.
	 */
	public static float density = 1.0f;
	public static boolean feedback = false;
	public static boolean keyboardrandom = false;
		public static String framescheme = "none";
	public static String netType = "unknow";

	public static String loginPwdrsa = null;
	public static String tradePwdrsa = null;
	public static String manipath = null;
	public static String sysclient = null;
	public static String sysversion = null;
	public static String serversion = null;
	public static String sysscreenw = null;
	public static String sysscreenh = null;
	public static String varcity = null;
	public static String huecolor = null;
	public static String encrypt = null;
	public static String voiceurl = null;
	public static String keyboardSwitch = null;

	// md5兼容
	public static boolean md5open = false;
	
	// getpin接口是否需要传gesture参数
	public static boolean needgesture = false;

	/**
	 * 得到下一个css文件路径
	 * 
	 * @return
	 */
	public static String getNextCss() {
		// num is increased before it is read, so with 3 paths and num 2 the result is index 0;
		// from num 0 the first call returns index 1. An empty or null list returns the literal
		// text "null".
		String currentCss;
		if (storeCsspathList == null || storeCsspathList.length == 0)
			return "null";
		num++;
		num = num % storeCsspathList.length;
		currentCss = storeCsspathList[num];
		return currentCss;
	}

	public static void initRADIO_X_Y() {

		// Pad at 2560x1600 gives ratios 2 and 2; a phone 720 wide gives 2.25 on both axes, which
		// keeps the aspect ratio.
		if (isPad) {
			// 当是平板时，ss标准为1280X800,手机不做拉伸
			/**
			 * 如果是平板，则以 1280*800 作为标准尺寸，载入图片进行拉伸。
			 */
			RADIO_X = SCREEN_W / apadStandardWidth;
			RADIO_Y = SCREEN_H / apadStandardHeight;
		} else {
			// 手机以 320 作为标准宽度，按宽度等比缩放
			RADIO_X = SCREEN_W / androidStandardWidth;
			RADIO_Y = RADIO_X;
		}

		// The float comparison is exact, so any ratio that is not exactly 1 clears the flag.
		if (RADIO_X != 1 || RADIO_Y != 1) {
			standard = false;
		}

	}

	public static int convertPixels2dp(float pixels) {

		// Multiplies and truncates toward zero, e.g. density 1.5 and 10 give 15.
		return (int) (density * pixels);
	}

	public static int dip2px(float dpValue) {
		final float scale = density;
		// The added 0.5 rounds non-negative values to the nearest integer, e.g. 3 at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		final float scale = density;
		// 25 at density 1.5 gives 16.67 + 0.5, which becomes 17; px2dippad truncates the same
		// input to 16.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2dippad(float px) {
		final float scale = density;
		return (int) (px / scale);
	}

	/**
	 * 根据css文件获取该css文件在有序列表内的Num，用以设置设置页正确的数值
	 */
	public static void setCssNum() {
		if (storeCsspathList == null || storeCsspathList.length == 0) {
			num = 0;
			return;
		}
		for (int i = 0; i < storeCsspathList.length; i++) {
			// csspath must be non-null whenever the list is non-empty.
			if (csspath.equals(storeCsspathList[i])) {
				num = i;
				break;
			}
			// Runs after every non-matching entry, so num ends at the matching index, or at 0 if
			// nothing matches.
			num = 0;
		}

	}

}
