/*
 * Vertical page frame of header, content and footer containers. Each gets a fixed id from
 * HybridActivity so other code can find it; only the content area is returned directly.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.app.HybridActivity;

/**
 * 纵向的页面基础布局：标题栏(HYBRID_HEADER)、内容区(HYBRID_CONTAINER)、页签栏(HYBRID_FOOTER)
 */
public class BaseLayout extends LinearLayout {
    private final LinearLayout header;
    private final LinearLayout content;
    private final LinearLayout footer;

    public BaseLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(context);
        header.setId(HybridActivity.HYBRID_HEADER);
        addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(HybridActivity.HYBRID_CONTAINER);
        // Zero height with weight 1 gives the content all the space left after the header and
        // footer wrap their children.
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = new LinearLayout(context);
        footer.setId(HybridActivity.HYBRID_FOOTER);
        addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ViewGroup getContent() {
        return content;
    }
}
