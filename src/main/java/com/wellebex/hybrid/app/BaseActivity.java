/*
 * Routes this Cordova activity's lifecycle, menu, key, configuration, intent and activity-result
 * callbacks to ActivityListener objects, called in the order they were added. For the boolean
 * callbacks, the first listener that returns an ActionResult whose needContinue is false decides
 * the answer and the rest are skipped. If no listener does, the CordovaActivity implementation
 * runs. Void callbacks reach every listener, mostly after the superclass has run; destroy and
 * resume notify listeners first. The class also offers UI-thread show and hide helpers and a
 * reflective read of a view's click listener from its private fields.
 */
package com.wellebex.hybrid.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.hybrid.ActionResult;
import com.wellebex.hybrid.ActivityListener;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.ResUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CordovaActivity;

public abstract class BaseActivity extends CordovaActivity {
    /**
     * Created in the constructor, so it is never null when a callback arrives; listeners can be
     * added but never removed.
     */
    private ActivityListeners listeners;
    public static final String TAG = BaseActivity.class.getName();

    /**
     * A non-static inner class, so the fallback paths can call BaseActivity.super methods. That
     * reaches CordovaActivity's own behaviour instead of re-entering the overrides below, which
     * would recurse.
     */
    private class ActivityListeners {
        /**
         * Duplicates are kept, so a listener added twice is notified twice.
         */
        private List<ActivityListener> listeners = new ArrayList<ActivityListener>(1);

        public void addListener(ActivityListener activityListener) {
            // Null is dropped here, which lets every fire loop call listeners without a null
            // check.
            if (activityListener != null) {
                this.listeners.add(activityListener);
            }
        }

        public void fireOnActivityCreate(Bundle savedInstanceState) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onActivityCreate(savedInstanceState);
            }
        }

        public void fireOnDestroy() {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onActivityDestroy();
            }
        }

        public void fireOnPause() {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onActivityPause();
            }
        }

        public void fireOnResume() {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onActivityResume();
            }
        }

        /**
         * Example: with listeners A then B, if A returns null and B returns a result with
         * needContinue false and return value true, the method returns true. Any later listeners
         * are skipped and the superclass is not consulted.
         */
        public boolean fireOnCreateOptionsMenu(Menu menu) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                ActionResult actionResult = activityListener.onCreateOptionsMenu(menu);
                if (actionResult != null && !actionResult.needContinue()) {
                    // The stopping listener's return value is expected to be a Boolean and is
                    // unboxed as is.
                    return ((Boolean) actionResult.getReturnValue()).booleanValue();
                }

            }

            // Reached only when no listener stopped the chain, including when no listeners were
            // added.
            return BaseActivity.super.onCreateOptionsMenu(menu);
        }

        /**
         * Uses the same stop-or-fall-through rule as the menu callbacks, so one listener can
         * consume a key before CordovaActivity sees it.
         */
        public boolean fireOnActivityKeyDown(int keyCode, KeyEvent keyEvent) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                ActionResult actionResult = activityListener.onActivityKeyDown(keyCode, keyEvent);
                if (actionResult != null && !actionResult.needContinue()) {
                    return ((Boolean) actionResult.getReturnValue()).booleanValue();
                }
            }

            return BaseActivity.super.onKeyDown(keyCode, keyEvent);
        }

        public boolean fireOnOptionsItemSelected(MenuItem menuItem) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                ActionResult actionResult = activityListener.onOptionsItemSelected(menuItem);
                if (actionResult != null && !actionResult.needContinue()) {
                    return ((Boolean) actionResult.getReturnValue()).booleanValue();
                }
            }

            return BaseActivity.super.onOptionsItemSelected(menuItem);
        }

        public boolean fireOnPrepareOptionsMenu(Menu menu) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                ActionResult actionResult = activityListener.onPrepareOptionsMenu(menu);
                if (actionResult != null && !actionResult.needContinue()) {
                    return ((Boolean) actionResult.getReturnValue()).booleanValue();
                }

            }

            return BaseActivity.super.onPrepareOptionsMenu(menu);
        }

        public void fireOnConfigurationChanged(Configuration newConfig) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onActivityConfigurationChanged(newConfig);
            }
        }

        public void fireOnNewIntent(Intent intent) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onNewIntent(intent);
            }
        }

        public void fireOnActivityResult(int requestCode, int resultCode, Intent data) {
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) localIterator.next();
                activityListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public BaseActivity() {
        this.listeners = new BaseActivity.ActivityListeners();
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onPrepareWebView(WebView webView) {
    }

    public void hideView(View view) {
        // Visibility is checked on the calling thread but changed through runOnUiThread, so these
        // helpers may be called off the UI thread. A null view, or one already in the target
        // state, is left alone.
        if ((view != null) && (view.getVisibility() != View.GONE))
            runOnUiThread(new Runnable() {
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
    }

    public void hideView(int viewId) {
        // findViewById returns null for an unknown id, and the null check in hideView absorbs
        // that.
        hideView(findViewById(viewId));
    }

    public void showView(View view) {
        if ((view != null) && (view.getVisibility() != View.VISIBLE))
            runOnUiThread(new Runnable() {
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            });
    }

    public void showView(int viewId) {
        showView(findViewById(viewId));
    }

    public void addListener(ActivityListener activityListener) {
        this.listeners.addListener(activityListener);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The superclass handles the change before listeners hear of it.
        this.listeners.fireOnConfigurationChanged(newConfig);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return this.listeners.fireOnCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        // Listeners are notified before the superclass tears the activity down.
        this.listeners.fireOnDestroy();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.listeners.fireOnActivityKeyDown(keyCode, event);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.listeners.fireOnNewIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return this.listeners.fireOnOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // Listeners hear of the pause only after CordovaActivity has handled it.
        this.listeners.fireOnPause();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return this.listeners.fireOnPrepareOptionsMenu(menu);
    }

    protected void onResume() {
        // Called with this activity for its side effect before anything else on resume; its return
        // value is ignored.
        HybridApplication.getInstance(this);
        // Unlike pause, listeners run before the superclass's onResume.
        this.listeners.fireOnResume();
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Listeners get the result after the superclass has handled it.
        this.listeners.fireOnActivityResult(requestCode, resultCode, intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners see the creation only after CordovaActivity's onCreate has finished.
        this.listeners.fireOnActivityCreate(savedInstanceState);
    }

    public int getResourceId(String resourceName) {
        return ResUtil.getResourceId(this, resourceName);
    }

    /**
     * Reads a mOnClickListener field from the view's class chain first. If that field is missing
     * or null, it reads mListenerInfo and then that object's mOnClickListener. Returns null for a
     * null view, when neither path yields a value, or when the value found is not a
     * View.OnClickListener.
     */
    protected View.OnClickListener getOnClickListener(View view) {
        View.OnClickListener onClickListener = null;
        if (view != null) {
            Object objectMOnClickListener = getFieldObject(view, "mOnClickListener");
            if (objectMOnClickListener == null) {
                Object objectMListenerInfo = getFieldObject(view, "mListenerInfo");
                if (objectMListenerInfo != null)
                    objectMOnClickListener = getFieldObject(objectMListenerInfo, "mOnClickListener");
            }
            if ((objectMOnClickListener != null) && (View.OnClickListener.class.isInstance(objectMOnClickListener)))
                onClickListener = View.OnClickListener.class.cast(objectMOnClickListener);
        }
        return onClickListener;
    }

    /**
     * Returns null in three cases that callers cannot tell apart: the field does not exist,
     * reading it threw, or its value is null.
     */
    protected Object getFieldObject(Object obj, String fieldName) {
        Object fieldObject = null;
        if (obj != null) {
            Field field = getField(obj.getClass(), fieldName);
            if (field != null) {
                if (!Modifier.isPublic(field.getModifiers())) {
                    // Non-public fields must be made accessible before Field.get; otherwise the
                    // read throws IllegalAccessException, which is swallowed below, and the method
                    // returns null.
                    field.setAccessible(true);
                }
                try {
                    fieldObject = field.get(obj);
                } catch (Exception localException) {
                }
            }
        }
        return fieldObject;
    }

    /**
     * Fields declared on this class are looked up first, then each superclass is searched in turn,
     * so a View subclass finds a field that View itself declares.
     */
    private Field getField(Class<?> objClass, String fieldName) {
        Field field = null;
        if ((objClass != null) && (fieldName != null)) {
            try {
                field = objClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException localNoSuchFieldException) {
                // Recursion ends when getSuperclass returns null above Object, so a name that no
                // class in the chain declares yields null.
                field = getField(objClass.getSuperclass(), fieldName);
            }
        }
        return field;
    }
}
