/*
 * Immutable pair of a value and a continue flag. The private constructor makes the two Boolean
 * constants the only instances: one lets later listeners run, the other stops the chain.
 */
package com.wellebex.hybrid;

/**
 * 事件处理结果：返回值，以及是否交给后续的监听者继续处理
 */
public class ActionResult<T> {
    public static final ActionResult<Boolean> TRUE_AND_CONTINUE = new ActionResult<Boolean>(Boolean.TRUE, true);
    public static final ActionResult<Boolean> TRUE_AND_BREAK = new ActionResult<Boolean>(Boolean.TRUE, false);

    private final T returnValue;
    private final boolean needContinue;

    private ActionResult(T returnValue, boolean needContinue) {
        this.returnValue = returnValue;
        this.needContinue = needContinue;
    }

    public boolean needContinue() {
        return needContinue;
    }

    public T getReturnValue() {
        return returnValue;
    }
}
