/*
 * Gives each inflated child of this FragmentGroup a segment background that depends on its
 * position, keeping any background already set in XML.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.wellebex.hybrid.utils.ResUtil;

/**<b>功能说明: </b>简洁分段显示
*/
public class SegmentedGroup extends FragmentGroup {
    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateBackgrounds();
    }

    private void inflateBackgrounds() {
        // Example with four children: index 0 gets head, 1 and 2 get common, and 3 gets tail. Two
        // children get head and tail only, one child gets single, and none gets nothing.
        int i = 1;

        int count = super.getChildCount();

        if (count > 1) {
            if (super.getChildAt(0).getBackground() == null)
            	super.getChildAt(0).setBackgroundResource(ResUtil.getResourceId(getContext(), "R.drawable.hl_selector_segment_head"));

            for (; i < count - 1; ++i)
                if (super.getChildAt(i).getBackground() == null)
                	super.getChildAt(i).setBackgroundResource(ResUtil.getResourceId(getContext(), "R.drawable.hl_selector_segment_common"));

            if (super.getChildAt(count - 1).getBackground() == null)
            	super.getChildAt(count - 1).setBackgroundResource(ResUtil.getResourceId(getContext(), "R.drawable.hl_selector_segment_tail"));
        } else if (count == 1 && super.getChildAt(0).getBackground() == null) {
        	super.getChildAt(0).setBackgroundResource(ResUtil.getResourceId(getContext(), "R.drawable.hl_selector_segment_single"));
        }
    }
}
