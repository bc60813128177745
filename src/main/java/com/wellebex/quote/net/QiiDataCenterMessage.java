/*
 * Pairs a result with the caller's userInfo in one object; both fields are null until set.
 */
package com.wellebex.quote.net;

/**
 * What a data center hands to the caller's Handler as Message.obj: the result and the caller's
 * own userInfo, passed back untouched.
 */
public class QiiDataCenterMessage {
    private Object mUserInfo;
    private Object mMessageData;

    public Object getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(Object userInfo) {
        mUserInfo = userInfo;
    }

    public void setMessageData(Object messageData) {
        mMessageData = messageData;
    }

    /**
     * The result, typed as the caller's variable; the argument only names the type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMessageData(T hint) {
        // The hint's value is never read, so null works; a wrong type is not caught here and
        // throws ClassCastException where the caller assigns the result.
        return (T) mMessageData;
    }
}
