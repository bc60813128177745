/*
 * A list whose rows open or close an inner section when tapped. The click listener set in the
 * constructor finds the row's exandableCollapseContains view and switches it between VISIBLE and
 * GONE.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.qii.R;

/**
 * 资讯栏目列表: 点击一个栏目展开或收起它的资讯(exandableCollapseContains)
 */
public class QiiSlideExpandableListViewAction extends ListView {

	public QiiSlideExpandableListViewAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View expandable = view.findViewById(R.id.exandableCollapseContains);
				// Rows without that view are left as they are.
				if (expandable != null) {
					// GONE, not INVISIBLE, so a collapsed section takes no space and the row
					// shrinks to its header.
					expandable.setVisibility(expandable.getVisibility() == VISIBLE ? GONE : VISIBLE);
				}
			}
		});
	}
}
