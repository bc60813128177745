/*
 * Holds one screen's routing entry: its level (one of six), a string id, a title and the Activity
 * class to open. The constructor sets all four fields, and each field also has a setter, so an
 * entry can be changed after it is built.
 */
package com.wellebex.qii.activity.activitycontrol;

import android.app.Activity;

public class ActivityStruct {
	// 层级定义
	public enum ActivityLevelEnum {
		LevelOne, LevelTwo, LevelThree, LevelFour, LevelFive, LevelSix
	}

	// 层级定义
	private ActivityLevelEnum mActivityLevel;

	// 类名
	private Class<? extends Activity> mClassName;

	// 功能id
	private String mActivityId;

	// 功能名称
	private String mTitle;


	/**
	 * The argument order (level, id, title, class) differs from the field order, and id and title
	 * are both Strings, so swapping them still compiles.
	 */
	public ActivityStruct(ActivityLevelEnum activityLevel, String id, String title, Class<? extends Activity> clz) {
		mActivityLevel = activityLevel;
		mActivityId = id;
		mTitle = title;
		mClassName = clz;
	}

	public ActivityLevelEnum getActivityLevel() {
		return mActivityLevel;
	}

	public void setActivityLevel(ActivityLevelEnum activityLevel) {
		mActivityLevel = activityLevel;
	}

	public Class<? extends Activity> getClassName() {
		return mClassName;
	}

	public void setClassName(Class<? extends Activity> className) {
		mClassName = className;
	}

	public String getActivityId() {
		return mActivityId;
	}

	public void setActivityId(String activityId) {
		mActivityId = activityId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

}
