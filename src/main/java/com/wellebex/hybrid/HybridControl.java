package com.wellebex.hybrid;

import android.content.Context;

/**
 * 内容控制。
 * 
 */
public interface HybridControl {
	/**
	 * 回调：通知皮肤发生变化
	 * 
	 * @param context
	 *            Context对象
	 * @param skinName
	 *            皮肤名称
	 */
	void onThemeChanged(Context context, String skinName);
}
