/*
 * Two constants passed through SwipeBaseAdapter's getMode and setMode.
 */
package com.wellebex.quote.widget.candeleterefresh;

/**
 * 可滑动删除列表的打开方式: 同时只打开一项, 或可打开多项
 */
public enum Mode {
	Single, Multiple
}
