/*
 * Fills its parent with a vertical layout whose content area, taken from getContent, holds a
 * single HybridView that also fills its parent; getHybridView returns that same instance.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.app.HybridActivity;

/** <b>功能说明: </b>HybridLayout是Hybrid主要基础Layout ,application开发可以在此基础上添加其它controller并完成自己的业务处理逻辑
 **/
public class HybridLayout extends BaseLayout {

    private final HybridView hybridView;

    public HybridLayout(final Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        hybridView = new HybridView(context);
        hybridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The HYBRID_VIEW id lets other code find this view by id.
        hybridView.setId(HybridActivity.HYBRID_VIEW);
        getContent().addView(this.hybridView);
    }

    public final HybridView getHybridView() {
        return this.hybridView;
    }

}
