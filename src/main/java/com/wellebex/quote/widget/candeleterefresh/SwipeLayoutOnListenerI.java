/*
 * Single callback that SwipeBaseItem invokes on each registered listener after its own layout.
 */
package com.wellebex.quote.widget.candeleterefresh;

/**
 * SwipeBaseItem 每次布局后的回调, 用于按位置恢复打开/关闭状态
 */
public interface SwipeLayoutOnListenerI {

	void onLayout(SwipeBaseItem v);
}
