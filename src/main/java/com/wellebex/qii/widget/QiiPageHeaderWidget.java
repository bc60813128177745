/*
 * Builds a page header bar by inflating a layout into this RelativeLayout and wiring its back,
 * search, refresh, share and more buttons to one shared click listener. At construction, search,
 * refresh, share and more are hidden and only back stays visible. A back tap goes to the activity
 * from setActivity, search opens a stock search window, and more drops down a popup that
 * initiateMoreButtonWindow must have built first. Other buttons fall through to the onViewClick
 * hook. The second-title container holds a second title plus business flag labels, which are
 * inserted in front of its last child.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.DimensionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiiPageHeaderWidget extends RelativeLayout {

    /**
     * Supplies the activity used for back navigation, the search window, dip-to-pixel conversion,
     * popup rows and toasts, so it should be set before those paths run.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    private Activity mActivity;

    /**
     * Created only by initiateMoreButtonWindow and replaced on each call; showMoreWindow uses it
     * directly, so that method must run before the more button is tapped.
     */
    private PopupWindow popupWindow;

    public String activityId = "AbstractActivity";

    protected Button mBackBtn;

    protected Button mSearchBtn;

    protected Button mRefreshBtn;

    protected Button mShareBtn;

    protected Button mMoreBtn;

    protected TextView mPrimaryTitleTV;

    protected TextView mSecondTitleTV;

    protected LinearLayout mBackBtnWrapper;

    protected CharSequence mPrimaryTitle;

    protected CharSequence mSecondTitle;

    /**
     * Shared layout params for every flag label: wrap content with a right margin, built once in
     * initTitle.
     */
    private LinearLayout.LayoutParams mParams;
    private LinearLayout mSecondTitleContainer;
    
    private JSONArray mDataList;
    private int size;

    public QiiPageHeaderWidget(Context context) {
        super(context);
        initTitle();
    }

    public QiiPageHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitle();
    }

    public View.OnClickListener getOnButtonClickListener() {
        return mOnClickListener;
    }

    /**
     * Dispatches by view id: the back button and its wrapper both call onBackPressed, so a tap
     * anywhere in the wrapper counts as back, while refresh and share have no case and reach
     * onViewClick.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button_wrapper:
                case R.id.back_button:
                    if (mActivity != null)
                        mActivity.onBackPressed();
                    break;
                case R.id.search_button:
                    showSearchWindow();
                    break;
                case R.id.more_button:
                    showMoreWindow();
                    break;
                default:
                    onViewClick(v);
                    break;
            }
        }
    };

    protected void showSearchWindow() {
        StockSearchWindow.showSearchWindow(mActivity, null); 
    }

    protected void showMoreWindow() {

        // Drops the popup 12dp below the more button's bottom edge, converted to pixels for the
        // current density.
        int yOffset = Tool.dip2px(mActivity, 12.0F);
        popupWindow.showAsDropDown(mMoreBtn, 0, yOffset);

    }

    /**
     * Hook for subclasses; refresh and share taps, and any other id, end here, and the base does
     * nothing.
     */
    protected void onViewClick(View v) {

    }

    public void setTitleColor(int color) {
        mPrimaryTitleTV.setTextColor(color);
        mSecondTitleTV.setTextColor(color);
    }

    public void setButtonColor(int color) {
        mBackBtn.setTextColor(color);
        mSearchBtn.setTextColor(color);
        mRefreshBtn.setTextColor(color);
        mShareBtn.setTextColor(color);
        mMoreBtn.setTextColor(color);
    }

    /**
     * Runs from both constructors; inflating with this as root attaches the layout, so the
     * findViewById calls below resolve against it.
     */
    protected void initTitle() {
        inflate(getContext(), R.layout.widget_page_header, this);
        mBackBtn = (Button) findViewById(R.id.back_button);
        mBackBtnWrapper = (LinearLayout) findViewById(R.id.back_button_wrapper);
        mSearchBtn = (Button) findViewById(R.id.search_button);
        mRefreshBtn = (Button) findViewById(R.id.refresh_button);
        mShareBtn = (Button) findViewById(R.id.share_button);
        mMoreBtn = (Button) findViewById(R.id.more_button);
        mPrimaryTitleTV = (TextView) findViewById(R.id.title);
        mSecondTitleTV = (TextView) findViewById(R.id.second_title);
        mSecondTitleContainer = (LinearLayout) findViewById(R.id.second_title_container);
        
        mBackBtn.setOnClickListener(mOnClickListener);
        mBackBtnWrapper.setOnClickListener(mOnClickListener);
        mSearchBtn.setOnClickListener(mOnClickListener);
        mRefreshBtn.setOnClickListener(mOnClickListener);
        mShareBtn.setOnClickListener(mOnClickListener);
        mMoreBtn.setOnClickListener(mOnClickListener);

        // Listeners are attached before hiding, so a later showXxxButton(true) needs no extra
        // wiring.
        mSearchBtn.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);
        mShareBtn.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.GONE);
        
        mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // getDimension returns a float in pixels, and the cast truncates it to an int.
        mParams.rightMargin = (int) getResources()
                .getDimension(R.dimen.keyboard_num_btn_ypadding);
    }

    public void showMoreButton(boolean isShow) {
        mMoreBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showSearchButton(boolean isShow) {
        mSearchBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores both arguments and uses the mPrimaryTitle and mSecondTitle fields; an empty second
     * title leaves the second-title view untouched and does not show its container.
     */
    protected void initTitle(Bundle flowData, JSONObject titleCfg) {
        mPrimaryTitleTV.setText(mPrimaryTitle);
        if (!TextUtils.isEmpty(mSecondTitle)) {
            mSecondTitleTV.setText(mSecondTitle);
            mSecondTitleTV.setVisibility(View.VISIBLE);
        }
    }

    public void showShareButton(boolean isShow) {
        mShareBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the wrapper too, so the enlarged tap area disappears along with the button.
     */
    public void showBackButton(boolean isShow) {
        mBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBackBtnWrapper.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showRefreshButton(boolean isShow) {
        mRefreshBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty titles return early and keep the previous text; anything over 20 characters is
     * cut to its first 19, so a 25-character title shows characters 0 to 18, while a 20-character
     * title is kept whole.
     */
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title) && title.length() > 20) {
            title = title.subSequence(0, 19);
        } else if (TextUtils.isEmpty(title)) {
            return;
        }
        mPrimaryTitleTV.setText(title);
    }

    /**
     * Shows the container as well as the text view, because the container may still be hidden when
     * no flags have been set.
     */
    public void setSecondTitle(CharSequence title) {
        mSecondTitleTV.setText(title);
        mSecondTitleTV.setVisibility(View.VISIBLE);
        mSecondTitleContainer.setVisibility(View.VISIBLE);
    }

    public Button getSearcchButton() {
        return mSearchBtn;
    }

    public Button getBackButton() {
        return mBackBtn;
    }

    public Button getShareButton() {
        return mShareBtn;
    }

    public Button getMoreButton() {
        return mMoreBtn;
    }

    public Button getRefreshButton() {
        return mRefreshBtn;
    }
    
    /**
     * Caches the array's length in size; a null array throws here on length().
     */
    public void setDataList(JSONArray dataList){
        this.mDataList =dataList;
        size =mDataList.length();
    }
    
    /**
     * With a null or empty list the old flags are still cleared, but the container's visibility is
     * left as it was.
     */
    public void setBizFlags(ArrayList<String> bizFlags) {
        // Remove previously added flags, keeping the container's last child
        while(mSecondTitleContainer.getChildCount() > 1) {
            mSecondTitleContainer.removeViewAt(0);
        }

        if (bizFlags == null || bizFlags.size() == 0) {
            return;
        }
        // Each flag is inserted at index 0, so the order is reversed: ["A","B"] shows B, A and
        // then the kept last child; addFlag skips empty strings.
        for (int i = 0; i < bizFlags.size(); i++) {
            addFlag(bizFlags.get(i));
        }
        mSecondTitleContainer.setVisibility(View.VISIBLE);
    }
    
    private void addFlag(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        TextView tv = new TextView(getContext());
        tv.setText(flag);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.gmu_business_icon);
        tv.setTextColor(getResources().getColor(R.color.title_button_color));
        // The size is given in raw pixels from the DimensionUtils constant, so it does not scale
        // with the user's font setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_12);
        mSecondTitleContainer.addView(tv, 0, mParams);
    }
    
    /**
     * Builds three inflated rows, each with text, icon and gray background, stacked vertically in
     * a popup of 160 by 122 dp. Tapping a row dismisses the popup and toasts the row's text.
     * Focusable, outside-touchable and a background drawable together let a tap outside dismiss
     * the popup.
     */
    public void initiateMoreButtonWindow(String flowId){
        final LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);

        View item1 = LayoutInflater.from(mActivity).inflate(R.layout.more_button_window_item, null);

        item1.setBackgroundColor(Color.GRAY);
        final TextView text1 = (TextView) item1.findViewById(R.id.text);
        text1.setSingleLine(true);
        text1.setText("在浏览器中打开");
        ImageView imageview1 = (ImageView) item1.findViewById(R.id.img);
        imageview1.setImageResource(R.drawable.more_button_window_pic1);
        item1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Dismissed before the toast so the popup closes at once whatever the toast does.
                popupWindow.dismiss();
                Toast.makeText(mActivity, "点击了" + text1.getText(), Toast.LENGTH_SHORT).show();

            }
        });
        
        View item2 = LayoutInflater.from(mActivity).inflate(R.layout.more_button_window_item, null);

        item2.setBackgroundColor(Color.GRAY);
        final TextView text2 = (TextView) item2.findViewById(R.id.text);
        text2.setSingleLine(true);
        text2.setText("发送给朋友");
        ImageView imageview2 = (ImageView) item2.findViewById(R.id.img);
        imageview2.setImageResource(R.drawable.more_button_window_pic2);
        item2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                Toast.makeText(mActivity, "点击了" + text2.getText(), Toast.LENGTH_SHORT).show();

            }
        });

        View item3 = LayoutInflater.from(mActivity).inflate(R.layout.more_button_window_item, null);

        item3.setBackgroundColor(Color.GRAY);
        final TextView text3 = (TextView) item3.findViewById(R.id.text);
        text3.setSingleLine(true);
        text3.setText("扫码下载");
        ImageView imageview3 = (ImageView) item3.findViewById(R.id.img);
        imageview3.setImageResource(R.drawable.more_button_window_pic3);
        item3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                Toast.makeText(mActivity, "点击了" + text3.getText(), Toast.LENGTH_SHORT).show();

            }
        });

        layout.addView(item1);
        layout.addView(item2);
        layout.addView(item3);

        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        popupWindow = new PopupWindow(layout, Tool.dip2px(mActivity, 160.0F), Tool.dip2px(mActivity,
                122.0F));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
}
