package com.wellebex.quote.widget.candeleterefresh;

/**
 * SwipeBaseItem 状态监听接口
 */
public interface SwipeOnListenerI {

    /**
     * item 开始打开
     */
    void onStartOpen(final SwipeBaseItem layout);

    /**
     * item 打开结束
     */
    void onOpen(final SwipeBaseItem layout);

    /**
     * item 开始关闭
     */
    void onStartClose(final SwipeBaseItem layout);

    /**
     * item 关闭完成
     */
    void onClose(final SwipeBaseItem layout);

    /**
     * 滑动过程中的坐标位置
     */
    void onUpdate(final SwipeBaseItem layout, final int leftOffset, final int topOffset);

    /**
     * 手指离开屏幕
     */
    void onHandRelease(final SwipeBaseItem layout, final float xvel, final float yvel);

}
