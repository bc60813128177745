/*
 * On-screen keyboard for entering codes. It builds rows of equal-width buttons from a key table,
 * and each button's label is also its key value. Layout keys rebuild the buttons from the other
 * table, hide and ok go to the registered interface, and every other key edits the attached
 * EditText. Nothing is written until addEditViewListener has been called.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 股票代码键盘：数字键盘(含常用代码前缀)与字母键盘切换，按键写入关联的EditText
 */
public class HybridKeyBoard extends LinearLayout {
    public interface HybridKeyBoardInterface {
        void onOk();

        void onHide();
    }

    private static final String KEY_ABC = "ABC";
    private static final String KEY_123 = "123";
    private static final String KEY_CLEAR = "清空";
    private static final String KEY_HIDE = "隐藏";
    private static final String KEY_OK = "确定";

    /**
     * The number layout mixes single digits with three-digit code prefixes that are typed in one
     * press.
     */
    private static final String[][] NUMBER_KEYS = {
            { "600", "1", "2", "3" },
            { "601", "4", "5", "6" },
            { "000", "7", "8", "9" },
            { "002", "300", "0", KEY_ABC },
            { KEY_CLEAR, KEY_HIDE, KEY_OK } };

    private static final String[][] ALPHABET_KEYS = {
            { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" },
            { "A", "S", "D", "F", "G", "H", "J", "K", "L" },
            { "Z", "X", "C", "V", "B", "N", "M" },
            { KEY_123, KEY_CLEAR, KEY_HIDE, KEY_OK } };

    private HybridKeyBoardInterface mInterface;
    private EditText mEditText;

    private final OnClickListener mKeyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label is the key's only identity, so renaming a label changes what the key does.
            onKey(((Button) v).getText().toString());
        }
    };

    /**
     * @param alphabet true时先显示字母键盘
     */
    public HybridKeyBoard(Context context, boolean alphabet) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        showKeys(alphabet ? ALPHABET_KEYS : NUMBER_KEYS);
    }

    public void setHybridKeyBoardInterface(HybridKeyBoardInterface keyBoardInterface) {
        mInterface = keyBoardInterface;
    }

    public void addEditViewListener(EditText editText) {
        mEditText = editText;
    }

    private void showKeys(String[][] keys) {
        // Switching layouts discards all old buttons and builds new ones instead of relabelling
        // them.
        removeAllViews();
        for (String[] row : keys) {
            LinearLayout line = new LinearLayout(getContext());
            for (String key : row) {
                Button button = new Button(getContext());
                button.setText(key);
                button.setAllCaps(false);
                button.setOnClickListener(mKeyListener);
                // Zero width with weight 1 splits each row equally, so keys in a ten-key row are
                // narrower than keys in a four-key row.
                line.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (KEY_ABC.equals(key)) {
            showKeys(ALPHABET_KEYS);
        } else if (KEY_123.equals(key)) {
            showKeys(NUMBER_KEYS);
        } else if (KEY_HIDE.equals(key)) {
            if (mInterface != null) {
                mInterface.onHide();
            }
        } else if (KEY_OK.equals(key)) {
            if (mInterface != null) {
                mInterface.onOk();
            }
        } else if (mEditText != null) {
            Editable text = mEditText.getText();
            if (KEY_CLEAR.equals(key)) {
                text.clear();
            } else {
                // With no selection, the reported position of -1 is clamped to 0, and min and max
                // handle a backwards selection. Example: text "60" with the cursor at 2 and key
                // "1" gives "601"; with "60" selected, key "600" replaces it.
                int start = Math.max(0, mEditText.getSelectionStart());
                int end = Math.max(0, mEditText.getSelectionEnd());
                text.replace(Math.min(start, end), Math.max(start, end), key);
            }
        }
    }
}
