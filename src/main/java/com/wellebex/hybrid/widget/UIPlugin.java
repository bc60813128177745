/*
 * Handles script calls for the tab bar and header: switching tabs, setting and hiding tab badges,
 * setting the title and showing or hiding the header. execute maps action names to private
 * handlers. The tab host is found by the resource name hl_hybrid_tab_host, and each badge is tied
 * to its tab button through a view tag holding the badge's view id. Tab switches, title changes
 * and badge changes are posted to the UI thread, so their OK results return before the views
 * change.
 */
package com.wellebex.hybrid.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellebex.hybrid.api.Plugin;
import com.wellebex.hybrid.api.PluginResult;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.utils.ResUtil;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class UIPlugin extends Plugin {

	/**
	 * Generated once per process as a tag key; each tab button's tag under it holds the view id of
	 * that tab's badge.
	 */
	public static final int TAG_BADGE_VIEW_ID = ResUtil.generateId();

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// Unknown actions fall through and also return OK.
		Status status = Status.OK;

		try {
			// This action name is matched case-sensitively; the others ignore case.
			if ("bottom.switchToTab".equals(action)) {
				int index = args.getInt(0);
				// Here any RadioGroup at that id works, while the badge actions need the host to
				// be a FragmentGroup.
				View v = hybrid.getActivity().findViewById(ResUtil.getID(hybrid.getActivity(), "hl_hybrid_tab_host"));

				if (v != null && RadioGroup.class.isInstance(v)) {
					RadioGroup rg = RadioGroup.class.cast(v);

					// Out-of-range indexes are ignored and still return OK. The view is changed on
					// the UI thread, like setTitle and the badge actions.
					if (index > -1 && index < rg.getChildCount()) {
						v = rg.getChildAt(index);
						if (v != null && RadioButton.class.isInstance(v)) {
							final RadioButton rb = RadioButton.class.cast(v);
							hybrid.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									rb.setChecked(true);
								}
							});
						}
					}
				}
			} else if ("bottom.setBadgeValue".equalsIgnoreCase(action)) {
				return setBadgeValue(args, callbackId);
			} else if ("bottom.hideBadge".equalsIgnoreCase(action)) {
				return hideBadge(args, callbackId);
			} else if ("top.setTitle".equalsIgnoreCase(action)) {
				return setTopTitle(args, callbackId);
			} else if ("top.hide".equalsIgnoreCase(action)) {
				return hideTop(args, callbackId);
			} else if ("top.show".equalsIgnoreCase(action)) {
				return showTop(args, callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Missing or mistyped arguments end here, so handlers that throw never return their
			// own result.
			status = Status.JSON_EXCEPTION;
		}

		return new PluginResult(status);
	}

	private PluginResult showTop(JSONArray args, String callbackId) {
		PluginResult result = new PluginResult(Status.OK);

		Activity activity = hybrid.getActivity();

		if (HybridActivity.class.isInstance(activity)) {
			final HybridActivity hybridActivity = HybridActivity.class.cast(activity);
			hybridActivity.showView(HybridActivity.HYBRID_HEADER);
		}

		return result;
	}

	private PluginResult hideTop(JSONArray args, String callbackId) {
		PluginResult result = new PluginResult(Status.OK);

		Activity activity = hybrid.getActivity();

		if (HybridActivity.class.isInstance(activity)) {
			final HybridActivity hybridActivity = HybridActivity.class.cast(activity);
			hybridActivity.hideView(HybridActivity.HYBRID_HEADER);
		}

		return result;
	}

	private PluginResult setTopTitle(JSONArray args, String callbackId) throws JSONException {
		PluginResult result = new PluginResult(Status.OK);
		final String title = args.getString(0);

		hybrid.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View v = hybrid.getActivity().findViewById(ResUtil.getID(hybrid.getActivity(), "hl_text_title"));
				if (TextView.class.isInstance(v)) {
					TextView textView = TextView.class.cast(v);
					textView.setText(title);
				}
			}
		});

		return result;
	}

	private PluginResult setBadgeValue(JSONArray args, String callbackId) throws JSONException {
		PluginResult result = new PluginResult(Status.OK);
		// Arguments are [value, position]: e.g. ["3", 1] shows "3" on the second tab.
		int position = args.getInt(1);
		final View targetView = getTabItemAt(position);
		// A missing tab host or tab still returns OK with no change.
		if (targetView == null) {
			return result;
		}
		final String value = args.getString(0);

		hybrid.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Looked up on the UI thread so that a badge created by an earlier call is reused
				// and only its text changes.
				BadgeView badgeView = getBadgeView(targetView);
				if (badgeView == null) {
					badgeView = new BadgeView(hybrid.getActivity(), targetView);
					badgeView.setBadgeMargin(ResUtil.getInteger(hybrid.getActivity(), "hl_badge_margin_horizontal", 6),
							ResUtil.getInteger(hybrid.getActivity(), "hl_badge_margin_vertical", 4));
					int resID = ResUtil.getDrawableId(hybrid.getActivity(), "hl_bg_badge");
					// Zero means no such drawable resource, so the badge keeps its default
					// background.
					if (resID != 0) {
						badgeView.setBackgroundResource(resID);
					}

					float size = ResUtil.getDimension(hybrid.getActivity(), "hl_badge_font_size");
					if (size != 0) {
						badgeView.setTextSize(size);
					}
					// top-left position
					badgeView.setBadgePosition(1);
					// A fresh id lets getBadgeView find the badge again through findViewById; the
					// id is saved as a tag on the tab.
					badgeView.setId(ResUtil.generateId());
					targetView.setTag(TAG_BADGE_VIEW_ID, badgeView.getId());
				}
				badgeView.setText(value);
				badgeView.show();
			}
		});

		return result;
	}

	private PluginResult hideBadge(JSONArray args, String callbackId) throws JSONException {
		PluginResult result = new PluginResult(Status.OK);
		// Arguments are [position]; the badge is looked up on the calling thread and only the hide
		// runs on the UI thread.
		int position = args.getInt(0);
		final BadgeView badgeView = getBadgeView(getTabItemAt(position));
		if (badgeView != null) {
			hybrid.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					badgeView.hide();
				}
			});
		}

		return result;
	}

	private View getTabItemAt(int position) {

		View v = hybrid.getActivity().findViewById(ResUtil.getID(hybrid.getActivity(), "hl_hybrid_tab_host"));
		// Returns null when the host is absent or is not a FragmentGroup.
		if (!FragmentGroup.class.isInstance(v)) {
			return null;
		}

		FragmentGroup tabBarGroup = FragmentGroup.class.cast(v);

		return tabBarGroup.getRadioButtonAt(position);
	}

	private BadgeView getBadgeView(View targetView) {
		BadgeView badgeView = null;
		if (targetView != null) {
			Object key = targetView.getTag(TAG_BADGE_VIEW_ID);
			if (Integer.class.isInstance(key)) {
				// Searches the activity's whole layout; if the badge is no longer attached, null
				// is returned and setBadgeValue creates a new one.
				View v = hybrid.getActivity().findViewById(Integer.class.cast(key));
				if (BadgeView.class.isInstance(v)) {
					badgeView = BadgeView.class.cast(v);
				}
			}
		}

		return badgeView;
	}
}
