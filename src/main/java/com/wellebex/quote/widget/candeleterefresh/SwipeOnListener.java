/*
 * A listener that implements every SwipeOnListenerI callback as a no-op, so a subclass overrides
 * only the callbacks it needs.
 */
package com.wellebex.quote.widget.candeleterefresh;

public class SwipeOnListener implements SwipeOnListenerI {

    @Override
    public void onStartOpen(final SwipeBaseItem layout) {
        // do nothing
    }

    @Override
    public void onOpen(final SwipeBaseItem layout) {
        // do nothing
    }

    @Override
    public void onStartClose(final SwipeBaseItem layout) {
        // do nothing
    }

    @Override
    public void onClose(final SwipeBaseItem layout) {
        // do nothing
    }

    /**
     * This callback fires repeatedly during a drag, so any override should stay cheap.
     */
    @Override
    public void onUpdate(final SwipeBaseItem layout, final int leftOffset, final int topOffset) {
        // do nothing
    }

    @Override
    public void onHandRelease(final SwipeBaseItem layout, final float xvel, final float yvel) {
        // do nothing
    }

}
