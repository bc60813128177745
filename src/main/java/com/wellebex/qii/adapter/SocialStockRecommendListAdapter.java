/*
 * Adds nothing to its parent beyond a separate type with the same constructor.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;

/**
 * 个股评论列表, the same list as SocialMyChannelAdapter.
 */
public class SocialStockRecommendListAdapter extends SocialMyChannelAdapter {

	public SocialStockRecommendListAdapter(Context c, Activity act) {
		super(c, act);
	}
}
