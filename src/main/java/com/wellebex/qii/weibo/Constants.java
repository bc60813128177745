/*
 * Holds the Weibo OAuth registration values the app reads: the app key, the redirect address the
 * authorization flow returns to, and a comma-separated permission scope string.
 */
package com.wellebex.qii.weibo;

public interface Constants {
	// Qii应用申请的 APP_KEY
	public static final String APP_KEY = "YOUR_APP_KEY";

	// Qii应用申请的 REDIRECT_URL
	public static final String REDIRECT_URL = "http://callback.example/app/callback.jsp?type=1";

	// Qii应用申请的 SCOPE
	public static final String SCOPE = "email,direct_messages_read,"
			+ "direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog"
			+ ",invitation_write";

}
