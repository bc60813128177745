/*
 * A horizontal bar that, once inflated from XML, moves its RadioButton children into a TabBarGroup
 * and then adds that group as its last child. onThemeChanged sets the background to the drawable
 * named hl_bg_footer_ followed by the theme name.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.wellebex.hybrid.HybridControl;
import com.wellebex.hybrid.utils.ResUtil;

public class HybridTabBar extends LinearLayout implements HybridControl{
    /**
     * Both ids are generated once, when the class loads.
     */
    public static final int HYBRID_TAB_CONTAINER = ResUtil.generateId();
    public static final int HYBRID_TAB_BAR_GROUP = ResUtil.generateId();
    private TabBarGroup tabBar;

    public HybridTabBar(Context context) {
        this(context, null);
    }

    public HybridTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView(attrs);
    }

    private void renderView(AttributeSet attrs){
        setOrientation(LinearLayout.HORIZONTAL);

        tabBar = new TabBarGroup(getContext());
        tabBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabBar.setId(ResUtil.getID(getContext(), "hl_hybrid_tab_host"));
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void onThemeChanged(Context context, String theme) {
        changeTheme(theme);
    }

    public final TabBarGroup getTabBar(){
        return tabBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The container id is assigned only when the XML set none.
        if(getId() == View.NO_ID)
            setId(HYBRID_TAB_CONTAINER);

        // The loop walks backwards so indices stay valid after each removal, and it inserts each
        // button at 0 to keep the original order: buttons A, B, C end up as A, B, C in the group.
        int count = getChildCount();

        // move inflated radio buttons into the tab group
        for(int i=count-1; i>-1; i--){
            View view = getChildAt(i);
            if(RadioButton.class.isInstance(view)){
                RadioButton v = RadioButton.class.cast(view);
                removeView(v);
                tabBar.addView(v, 0);
            }
        }
        // The group is attached only here, so a bar built in code without inflation never shows
        // it.
        addView(tabBar);
    }

    private void changeTheme(String theme){
        setBackgroundResource(ResUtil.getDrawableId(getContext(), "hl_bg_footer_" + theme));
    }

}
