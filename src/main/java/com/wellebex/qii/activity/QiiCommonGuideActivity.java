/*
 * Shows a swipeable guide built from every image file listed under the asset folder www/splash,
 * one full-screen centre-cropped ImageView per file, with a row of indicator dots below. onCreate
 * lists the assets, builds the pages and adapter, registers this activity as the pager's touch and
 * page-change listener, then builds the dots. Tapping a dot moves the pager, and a page change
 * moves the selected dot, so currentIndex is shared by both paths. A leftward drag of more than
 * 100 pixels on the last page opens the first page through GmuManager and finishes the activity,
 * and a flag makes sure this happens once.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.ViewPagerAdapter;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiiCommonGuideActivity extends HybridActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, View.OnTouchListener {

    private static final String TAG = QiiCommonGuideActivity.class.getName();
    private Context mContext;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private List<View> views;
    /**
     * X position of the latest ACTION_DOWN, compared against later move events in onTouch to
     * detect a leftward drag.
     */
    private int lastX = 0; // 按下时的横坐标
    /**
     * Index of the dot shown as selected; setCurDot is the only place after setup that changes it.
     */
    private int currentIndex; // 当前引导页的索引
    /**
     * Dots indexed by page, where a disabled dot marks the current page and enabled dots mark the
     * others.
     */
    private ImageView[] dots = null; //保存引导页的点
    private LayoutInflater mInflater;
    private Drawable mLeveDrawable;
    private Drawable mMeizuM9Drawable;
    private Drawable mSsDrawable;
    private String[] preSplashImageFileNames;
    /**
     * Stays 0 when listing the asset folder throws, in which case no pages or dots are built.
     */
    private int preSplashImageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //查询文件夹中的预引导页图片，若有图片设置到viewPagerAdapter中
        try {
            // Names are relative to www/splash and are handed one by one to Tool to load each page
            // bitmap.
            preSplashImageFileNames = CommonApplication.getInstance().getAssets().list("www/splash");
            preSplashImageCount = preSplashImageFileNames.length;
        }catch (IOException e){
            e.printStackTrace();
        }

        System.out.println(System.getProperty("os.name"));
        System.out.println(System.getProperty("os.version"));
        System.out.println(System.getProperty("os.arch"));
        setContentView(R.layout.activity_qii_other_guide_page);
        mContext = this;
        views = new ArrayList<View>();

        // 初始化图片资源
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One page per listed file, in the order the asset listing returns them.
        for(int i=0; i<preSplashImageCount; i++){
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(Tool.getPreSplashImageFromDirPlus(this, preSplashImageFileNames[i]));
            views.add(iv);
        }
        // 初始化Adapter
        viewPager = (ViewPager) findViewById(R.id.CommonViewPagerVP);
        viewPagerAdapter = new ViewPagerAdapter(views);
        // onTouch always returns false, so this listener only watches gestures and the pager still
        // scrolls normally.
        viewPager.setOnTouchListener(this);
        viewPager.setAdapter(viewPagerAdapter);
        // 绑定回调
        viewPager.setOnPageChangeListener(this);

        // Dots are built after the pages so the dot count comes from the same preSplashImageCount.
        initBottomDots(); // 初始化底部引导点
    }

    @Override
    public void renderContentView(Bundle bundle, JSONObject jsonObject) {

    }

    /**
     * 功能：初始化底部引导的点
     */
    private void initBottomDots() {
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.CommonViewPagerLL);
        // The loop below fills only the first preSplashImageCount slots, one per page.
        dots = new ImageView[preSplashImageCount + 1];

        // 循环取得小点图片
        for (int i = 0; i < preSplashImageCount; i++) {
            LinearLayout target = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.presplash_point, null);
            dots[i] = (ImageView) target.findViewById(R.id.point);
            dots[i].setEnabled(true);// 都设为未选中状态
            dots[i].setOnClickListener(this);
            // onClick casts this tag back to an Integer to find the page to show.
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
            dotLayout.addView(target);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);// 设置为选中状态
    }

    /**
     * @功能：当触碰到底部的小点时，设置图片对应
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The pager's own onPageSelected also calls setCurDot; whichever call comes second returns
        // early because currentIndex already equals the position.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    /**
     * 功能：当滑动图片时，底部引导的点随之改变
     */
    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step when the user swipes instead of tapping a dot.
        setCurDot(position);
    }

    /**
     * 功能：设置当前的引导点
     */
    private void setCurDot(int positon) {
        // Ignores out-of-range positions and the current one, so a repeated call cannot re-enable
        // the selected dot.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
        // Disable the new dot before enabling the old one; both are the same index only when the
        // guard above has already returned.
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    /**
     * 功能：跳转到不同的引导页
     */
    private void setCurView(int position) {
        // Positions outside the page range are dropped rather than passed to the pager.
        if (position < 0 || position >= preSplashImageCount) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x=600 and a move at x=450 give 150 > 100, so on the last page
                // the home page opens; a rightward drag gives a negative difference and does
                // nothing. This can fire on many move events, which startHomeActivity absorbs.
                if (lastX - event.getX() > 100 && currentIndex == views.size() - 1) {
                    startHomeActivity();
                }
                break;
        }
        // Returning false leaves the event to the pager so swiping still works.
        return false;
    }

    /**
     * Set on the first call to startHomeActivity so repeated move events open the first page only
     * once.
     */
    boolean finished = false;

    public void startHomeActivity() {
        if (!finished) {
            finished = true;
            GmuManager.openFirstPage();
            finish();
        }

    }

    // 定义按钮点击事件
    private View.OnClickListener guideOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The two guide image ids both call QiiSsContant.checkAuth with 5 and then finish,
            // differing only in the extra "type=99" argument; the right header text goes through
            // startHomeActivity and its once-only flag.
            switch (v.getId()) {
                case R.id.GuideSsIv:
                    QiiSsContant.checkAuth(QiiCommonGuideActivity.this, 5, "", null);
                    finish();
                    break;
                case R.id.GuideLevel2Iv:
                    QiiSsContant.checkAuth(QiiCommonGuideActivity.this, 5, "type=99", null);
                    finish();
                    break;
                case R.id.MainLinearRightTv:
                    startHomeActivity();
                    break;
                default:
                    break;
            }
        }
    };
}
