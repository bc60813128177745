/*
 * Android Handler that passes each delivered Message on to an IQiiHandler, which it holds only
 * through a weak reference, so the Handler does not keep its target reachable. Once the target has
 * been collected, messages are dropped silently. isValidRef lets callers check for that
 * beforehand.
 */
package com.wellebex.qii.interfaces;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/***
 * 自定义的接口handler【弱引用】
 */
public class QiiHandler extends Handler {
    private final WeakReference<IQiiHandler> mTargetHandler;

    public QiiHandler(IQiiHandler mTargetHandler) {
        this.mTargetHandler = new WeakReference<IQiiHandler>(mTargetHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        IQiiHandler currentHandler = mTargetHandler.get();
        if (currentHandler != null){
            currentHandler.handleMessage(msg);
        }
    }

    public boolean isValidRef(){
        return mTargetHandler.get() != null;
    }


    public static interface IQiiHandler {
        public void handleMessage(Message msg);
    }
}
