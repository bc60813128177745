/*
 * Stores a list choice as an int in SharedPreferences, while ListPreference itself works with
 * strings. persistString parses the entry value before saving, and getPersistedString turns the
 * stored int back into text. Optional colors use Integer.MIN_VALUE to mean unset. onBindView
 * colors the row background and summary text. onPrepareDialogBuilder adds a custom colored title,
 * and showDialog sets the list divider once the dialog exists.
 */
package com.wellebex.qii.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 行情刷新时间的选择项。选项值是秒数的文本，保存为整数（QiiQuoteTimer.getTime 按 int 读取）。
 */
public class QiiListPreference extends ListPreference {

	private int mHeaderBackgroundColor = Integer.MIN_VALUE;
	private int mHeaderTextColor = Integer.MIN_VALUE;
	private int mTableCellBackgroundColor = Integer.MIN_VALUE;
	private int mTextColor = Integer.MIN_VALUE;
	private ColorDrawable mSeperatorLine;

	public QiiListPreference(Context context) {
		super(context);
	}

	@Override
	protected boolean persistString(String value) {
		// Entry values must be integer text: "5" is stored as int 5, and non-numeric text makes
		// parseInt throw NumberFormatException.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// A missing key returns the caller's default rather than "0", so an unset preference keeps
		// the list default.
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		// The 0 fallback is never used here, since the key is known to exist.
		return String.valueOf(getPersistedInt(0));
	}

	public void setHeaderBackgroundColor(int color) {
		mHeaderBackgroundColor = color;
	}

	public void setHeaderTextColor(int color) {
		mHeaderTextColor = color;
	}

	public void setSeperatorLineColor(ColorDrawable drawable) {
		mSeperatorLine = drawable;
	}

	public void setTableCellBackgroundColor(int color) {
		mTableCellBackgroundColor = color;
		// notifyChanged rebinds the row so the new color shows; the header and separator setters
		// skip it because they are read only when the dialog is built or shown.
		notifyChanged();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (mTableCellBackgroundColor != Integer.MIN_VALUE) {
			view.setBackgroundColor(mTableCellBackgroundColor);
		}
		if (mTextColor != Integer.MIN_VALUE) {
			TextView summary = (TextView) view.findViewById(android.R.id.summary);
			if (summary != null) {
				summary.setTextColor(mTextColor);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// The custom title is built only if at least one header color was set; otherwise the
		// standard title stays.
		if (mHeaderBackgroundColor != Integer.MIN_VALUE || mHeaderTextColor != Integer.MIN_VALUE) {
			TextView header = new TextView(getContext());
			int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
			header.setPadding(padding, padding, padding, padding);
			// With no dialog title, the summary text is used instead.
			header.setText(getDialogTitle() != null ? getDialogTitle() : getSummary());
			if (mHeaderBackgroundColor != Integer.MIN_VALUE) {
				header.setBackgroundColor(mHeaderBackgroundColor);
			}
			if (mHeaderTextColor != Integer.MIN_VALUE) {
				header.setTextColor(mHeaderTextColor);
			}
			builder.setCustomTitle(header);
		}
	}

	@Override
	protected void showDialog(Bundle state) {
		// The dialog is created inside super.showDialog, so getDialog is only non-null afterwards.
		super.showDialog(state);
		Dialog dialog = getDialog();
		if (mSeperatorLine != null && dialog instanceof AlertDialog) {
			ListView listView = ((AlertDialog) dialog).getListView();
			if (listView != null) {
				listView.setDivider(mSeperatorLine);
				// setDivider takes the drawable's intrinsic height, which a ColorDrawable lacks,
				// so the height is set to 1 px after it.
				listView.setDividerHeight(1);
			}
		}
	}
}
