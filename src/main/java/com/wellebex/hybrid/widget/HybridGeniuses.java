/*
 * A vertical search panel: an EditText on top and a ListView below it filling the remaining
 * height, with the list's adapter and item clicks set from outside. Calling setKeyBoard links the
 * field to a popup HybridKeyBoard in place of the system input method and attaches a TextWatcher.
 * Edits are reported through GeniusesInterface.onTextChanged with the old and new text, and the
 * keyboard's OK key reports the whole field through onTextOk. The mIsShowing flag is shared by the
 * touch handler and the keyboard's hide callback, and keeps at most one keyboard popup open.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellebex.hybrid.utils.ResUtil;

public class HybridGeniuses extends LinearLayout {
    protected Context   mContext;
    protected TextWatcher mTextWatcher;


    protected ListView  mContentListView;
    public  EditText mSearchEditText;

    /**
     * True from the moment a keyboard popup is created until its onHide callback runs; while true,
     * further taps on the field open no new popup.
     */
    protected boolean   mIsShowing;

    /**
     * Receives both text callbacks; while null, edits and the OK key are not reported.
     */
    protected  GeniusesInterface mTextListener;

    public GeniusesInterface getTextListener() {
        return mTextListener;
    }

    public void setTextListener(GeniusesInterface textListener) {
        this.mTextListener = textListener;
    }

    public interface GeniusesInterface{
        public void onTextOk(String text);
        /**
         * Receives the text from before the edit as s and the text after it as the second
         * argument.
         */
        public void onTextChanged(CharSequence s, CharSequence iphone);
    }

    public HybridGeniuses(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HybridGeniuses(Context context) {
        super(context);
        initView(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.mContentListView.setOnItemClickListener(listener);
    }

    private void initView(Context context){
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;

        mSearchEditText = new EditText(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        mSearchEditText.setLayoutParams(params);
        this.addView(mSearchEditText);

        mContentListView = new ListView(context);
        // Weight 1.0 with a MATCH_PARENT height lets the list take all the height left below the
        // search field.
        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
        mContentListView.setLayoutParams(params1);
        mContentListView.setDrawSelectorOnTop(false);
        mContentListView.setCacheColorHint(00000000);
        this.addView(mContentListView);
    }

    /**
     * Each call registers one more watcher on the field, and setKeyBoard calls this every time it
     * runs.
     */
    public void initWatcher(){
        mTextWatcher = new TextWatcher() {

            private String temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after){
                // Snapshot of the whole text before each edit, which afterTextChanged compares
                // against.
                if(s != null){
                    temp = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                // Reports only when the text really differs, so typing "ab" over a selected "ab"
                // produces no callback.
                if(mTextListener != null && temp != null && !temp.equals(ss)){
                    mTextListener.onTextChanged(temp, ss);
                }

            }
        };
        mSearchEditText.addTextChangedListener(mTextWatcher);
    }

    public void setAdapter(ListAdapter adapter){
        this.mContentListView.setAdapter(adapter);
    }


    /**
     * The context argument builds the keyboard and loads its background, and the listener keeps it
     * for every later tap.
     */
    public void setKeyBoard(final Context context){
        //show HybridKeyBoard
        initWatcher();
        final EditText et = mSearchEditText;
        et.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText)v;
                // Only the finger-up event is handled here; returning false for other actions
                // leaves them to the EditText's own processing.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    int inType = et.getInputType();

                    // While the input type is TYPE_NULL, the EditText processes this touch (cursor
                    // and focus) without asking the system input method to show. The saved type is
                    // restored right after, so the field keeps its input rules.
                    et.setInputType(InputType.TYPE_NULL);

                    et.onTouchEvent(event);

                    et.setInputType(inType);

                    et.setCursorVisible(true);

                    displayMySofKeyBoard();

                    v.requestFocus();

                    String text = et.getText().toString();
                    // Moves the cursor to the end, so for a field holding "abc" the selection
                    // becomes 3 and keyboard input appends.
                    if( text != null && text.length() > 0){
                        et.setSelection(text.length());
                    }
                    // Consuming the up event keeps the default handling from running a second
                    // time.
                    return true;
                }
                return false;
            }


            private void displayMySofKeyBoard(){
                if(!mIsShowing){
                    mIsShowing = true;
                    final HybridKeyBoard keyboard = new HybridKeyBoard(context,false);
                    // The last argument false makes the popup unfocusable, so focus and typed
                    // characters stay with the EditText.
                    final PopupWindow win = new PopupWindow(keyboard, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

                    keyboard.setHybridKeyBoardInterface(new HybridKeyBoard.HybridKeyBoardInterface() {
                        @Override
                        public void onOk() {
                            if(mTextListener!= null){
                                mTextListener.onTextOk(mSearchEditText.getText().toString());
                            }
                        }

                        @Override
                        public void onHide() {
                            // Clearing the flag here is the only way a later tap can open a new
                            // popup.
                            mIsShowing = false;
                            win.dismiss();
                        }
                    });
                    keyboard.addEditViewListener(et);
                    win.setBackgroundDrawable(ResUtil.getDrawable(context, "hl_keyboard_bgd"));

                    // Alpha 245 out of 255 leaves the keyboard background slightly see-through.
                    win.getBackground().setAlpha(245);

                    // Gravity.BOTTOM with zero offsets places the popup at the bottom of the
                    // window that holds the field.
                    win.showAtLocation(et, Gravity.BOTTOM, 0, 0);
                }
            }

        });
    }
}
