/*
 * Builds a code search panel: an input field with the system keyboard suppressed, a result list,
 * and an on-screen keyboard of Button rows. Each button carries its label as its tag; onKey reads
 * it and edits the text, clears it or swaps keyboards, and every text change fires the
 * TextWatchers callers attach. The keyboard area stays empty until changeKeyboard is first called;
 * after that setLeftNumKeys rebuilds a shown number keyboard so new prefix keys appear at once.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 股票代码搜索: 代码输入框, 结果列表, 自带的数字/字母键盘(不弹出系统键盘).
 * 数字键盘左侧是常用代码前缀(setLeftNumKeys). 按键把字符加到输入框, 输入框的 TextWatcher 随之触发.
 */
public class QwSearchView extends LinearLayout {

	/** 数字键盘 */
	public static final int KEYBOARD_NUMBER = 0;
	/** 字母键盘 */
	public static final int KEYBOARD_ALPHABET = 1;

	/**
	 * Control labels double as tags, so onKey tells them apart by string equality; any key with
	 * the same text acts as that control.
	 */
	private static final String KEY_DELETE = "删除";
	private static final String KEY_CLEAR = "清空";
	private static final String KEY_ABC = "ABC";
	private static final String KEY_123 = "123";
	/**
	 * The last row mixes controls with 0 so the number pad is four rows of three.
	 */
	private static final String[][] NUMBER_ROWS = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" },
			{ KEY_ABC, "0", KEY_DELETE } };
	private static final String[][] ALPHABET_ROWS = { { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" },
			{ "A", "S", "D", "F", "G", "H", "J", "K", "L" }, { "Z", "X", "C", "V", "B", "N", "M", KEY_DELETE },
			{ KEY_123, KEY_CLEAR } };

	private LinearLayout mStockSearchInputEtLL;
	private EditText mCodeEdit;
	private ListView mListView;
	private LinearLayout mKeyboardView;
	/**
	 * Each prefix becomes its own one-key row in a column left of the number pad.
	 */
	private String[] mLeftNumKeys = { "600", "601", "000", "002", "300" };
	private int mKeyboardType = KEYBOARD_NUMBER;

	/**
	 * One listener serves every key; the tag set in buildRows must be a String for the cast.
	 */
	private final OnClickListener mKeyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onKey((String) v.getTag());
		}
	};

	public QwSearchView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mStockSearchInputEtLL = new LinearLayout(context);
		mCodeEdit = new EditText(context);
		mCodeEdit.setSingleLine(true);
		mCodeEdit.setHint("股票代码/拼音");
		// 只用自带的键盘
		mCodeEdit.setShowSoftInputOnFocus(false);
		mStockSearchInputEtLL.addView(mCodeEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mStockSearchInputEtLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mKeyboardView = new LinearLayout(context);
		mKeyboardView.setOrientation(HORIZONTAL);
		addView(mKeyboardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void onKey(String key) {
		Editable text = mCodeEdit.getText();
		if (KEY_DELETE.equals(key)) {
			// Removes the last character; an empty field is left unchanged.
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
		} else if (KEY_CLEAR.equals(key)) {
			clearText();
		} else if (KEY_ABC.equals(key)) {
			changeKeyboard(KEYBOARD_ALPHABET);
		} else if (KEY_123.equals(key)) {
			changeKeyboard(KEYBOARD_NUMBER);
		} else {
			// Any other key, including a multi-digit prefix, is appended whole. Example: "600"
			// then "5" gives "6005".
			text.append(key);
		}
	}

	/**
	 * 切换键盘: 0 为数字键盘(默认), 1 为字母键盘
	 */
	public void changeKeyboard(int type) {
		mKeyboardType = type;
		// Old keys are removed before the new layout is built, so repeated calls never stack
		// keyboards.
		mKeyboardView.removeAllViews();
		if (type == KEYBOARD_ALPHABET) {
			mKeyboardView.addView(buildRows(ALPHABET_ROWS), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		} else {
			// Wraps each prefix in its own single-key row so buildRows lays them out one per line.
			String[][] left = new String[mLeftNumKeys.length][];
			for (int i = 0; i < mLeftNumKeys.length; i++) {
				left[i] = new String[] { mLeftNumKeys[i] };
			}
			mKeyboardView.addView(buildRows(left), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			// Weights 1 and 3 give the prefix column a quarter of the width and the number pad
			// three quarters.
			mKeyboardView.addView(buildRows(NUMBER_ROWS), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		}
	}

	private LinearLayout buildRows(String[][] rows) {
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(VERTICAL);
		for (String[] row : rows) {
			LinearLayout line = new LinearLayout(getContext());
			for (String key : row) {
				Button button = new Button(getContext());
				button.setText(key);
				button.setTag(key);
				button.setOnClickListener(mKeyListener);
				// Keys share their row's width equally; rows share the column's height equally.
				line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			column.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		return column;
	}

	/**
	 * 数字键盘左侧的代码前缀键
	 */
	public void setLeftNumKeys(String[] keys) {
		mLeftNumKeys = keys;
		// Rebuilds only when the number keyboard is already built; otherwise the new keys appear
		// at the next changeKeyboard(KEYBOARD_NUMBER).
		if (mKeyboardType == KEYBOARD_NUMBER && mKeyboardView.getChildCount() > 0) {
			changeKeyboard(KEYBOARD_NUMBER);
		}
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mCodeEdit.addTextChangedListener(watcher);
	}

	public void clearText() {
		mCodeEdit.setText("");
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public ListView getListView() {
		return mListView;
	}

	public EditText getStockSearchInputEt() {
		return mCodeEdit;
	}

	public LinearLayout getStockSearchInputEtLL() {
		return mStockSearchInputEtLL;
	}
}
