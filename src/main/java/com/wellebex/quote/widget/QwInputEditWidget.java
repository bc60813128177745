/*
 * Text box with a counter line below it. Every text change recomputes how many characters remain:
 * the total limit minus the fixed-content length minus the typed length. Once the limit is passed,
 * the counter switches to a second wording and color. setInitParam changes both lengths and
 * refreshes the counter at once. The widget also opens or hides the soft keyboard for its edit
 * field.
 */
package com.wellebex.quote.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.R;

/**
 * 文字输入框, 下方提示还可以输入(或已超出)多少字. 固定内容(如话题)的长度计入总长度.
 */
public class QwInputEditWidget extends LinearLayout {

	private EditText mInputET;
	private TextView mClewTV;
	private Activity mActivity;
	private Handler mHandler;
	private int mFixedLen;
	/**
	 * Default limit until setInitParam supplies another; the fixed length starts at 0.
	 */
	private int mMaxLen = 140;

	public QwInputEditWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mInputET = new EditText(context);
		mInputET.setGravity(Gravity.TOP | Gravity.LEFT);
		mInputET.setMinLines(5);
		addView(mInputET, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mClewTV = new TextView(context);
		mClewTV.setGravity(Gravity.RIGHT);
		addView(mClewTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mInputET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClew();
			}
		});
		// Shows the counter right away with the default limit, before any text is typed.
		updateClew();
	}

	private void updateClew() {
		// Example: limit 140, fixed 10 and 125 typed give 5 left. With 135 typed the result is -5,
		// shown as 5 over using the second string and color.
		int left = mMaxLen - mFixedLen - mInputET.length();
		if (left >= 0) {
			mClewTV.setText(getResources().getString(R.string.input_content_clew_word, left));
			mClewTV.setTextColor(0xFF999999);
		} else {
			mClewTV.setText(getResources().getString(R.string.input_content_clew_word_more, -left));
			mClewTV.setTextColor(0xFFD61100);
		}
		// Every update shows the counter again, so closeClewRegional hides it only until the next
		// edit or setInitParam call.
		mClewTV.setVisibility(View.VISIBLE);
	}

	public void setInit(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/**
	 * @param fixedLen 固定内容的长度
	 * @param maxLen 总长度上限
	 */
	public void setInitParam(int fixedLen, int maxLen) {
		mFixedLen = fixedLen;
		mMaxLen = maxLen;
		updateClew();
	}

	public void setInitHint(String hint) {
		mInputET.setHint(hint);
	}

	public void setInitHintStyle(int color) {
		mInputET.setHintTextColor(color);
	}

	public void setInputContentStyle(int color) {
		mInputET.setTextColor(color);
	}

	public String getInputContent() {
		return mInputET.getText().toString();
	}

	public void setInputContent(String content) {
		mInputET.setText(content);
	}

	/** 光标移到末尾 */
	public void setSelection() {
		mInputET.setSelection(mInputET.length());
	}

	public void autoOpenSoftKeyboard() {
		// Focus moves to the field first so the input method has a view to attach to.
		mInputET.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputET, InputMethodManager.SHOW_IMPLICIT);
	}

	public void closeSoftKeybord() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputET.getWindowToken(), 0);
	}

	/** 隐藏字数提示 */
	public void closeClewRegional() {
		mClewTV.setVisibility(View.GONE);
	}
}
