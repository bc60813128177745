/*
 * Hosts fragments through one FragmentManager whose containers are found in this activity's views.
 * After calling super, each lifecycle callback moves the manager to the matching state, and
 * result, configuration, save-state and menu-closed events are passed on. onOpenPage turns
 * fragment templates into a Bundle, which is either pushed onto the current Stackable fragment or
 * opened as a new FRAGMENT_ACTIVITY page.
 */
package com.wellebex.hybrid.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.TemplateItem;

import org.json.JSONObject;

/**
 * 承载Fragment的Hybrid Activity，Fragment生命周期跟随本Activity
 */
public abstract class FragmentActivity extends HybridActivity {
    private final FragmentManager mFragments = new FragmentManager(this, new FragmentContainer() {
        @Override
        public View findViewById(int id) {
            return getContainer(id);
        }
    });

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    /**
     * 获取Fragment容器View
     * @param id 容器ID
     */
    public View getContainer(int id) {
        // Both this manager and the child managers of Fragment fall back to this method, so
        // overriding it redirects every container lookup.
        return findViewById(id);
    }

    /**
     * Fragment模板页面：打包参数后交给onCreateFragment；其它模板按Activity打开
     */
    @Override
    public void onOpenPage(String template, JSONObject params, Bundle options) {
        TemplateItem item = HybridApplication.getInstance(this).getTemplateParser().getTemplate(template);
        if (item == null || !item.isFragment()) {
            super.onOpenPage(template, params, options);
            return;
        }
        // When the caller gives an options bundle, it is filled in place.
        Bundle bundle = (options == null) ? new Bundle() : options;
        // Template defaults go in first, so the class name, template name and argument written
        // afterwards replace any keys of the same name.
        bundle.putAll(item.getBundle());
        bundle.putString("hl_key_fragment_class", item.getClazz().getName());
        bundle.putString("hl_key_template_name", template);
        if (params != null) {
            bundle.putString("hl_key_argument", params.toString());
        }
        // the page's gmu config, as GmuManager.openGmu hands it on (fragments read it)
        if (!bundle.containsKey(GmuManager.KEY_GMU_CONFIG)) {
            bundle.putParcelable(GmuManager.KEY_GMU_CONFIG, GmuManager.parseGmuConfig(template, null, params, null));
        }
        onCreateFragment(params, bundle);
    }

    /**
     * 打开Fragment页面：当前Fragment可入栈时压入其栈，否则在新的FRAGMENT_ACTIVITY中打开
     */
    public void onCreateFragment(JSONObject json, Bundle bundle) {
        Fragment current = mFragments.getCurrentFragment();
        // With no current fragment, or one that is not Stackable, the same bundle opens a new
        // FRAGMENT_ACTIVITY page.
        if (current instanceof Stackable) {
            ((Stackable) current).addToStack(bundle, null);
        } else {
            Core.getInstance(this).openPage("FRAGMENT_ACTIVITY", json, bundle);
        }
    }

    /**
     * 在容器containerId中的可入栈Fragment内返回到pageId，没有时按页面返回
     */
    public void back(int containerId, String pageId) {
        // Walks mAdded from the newest entry backwards, so with two Stackable fragments in
        // container 5 the one added later handles the back.
        for (int i = mFragments.mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mFragments.mAdded.get(i);
            if (f.mContainerId == containerId && f instanceof Stackable) {
                ((Stackable) f).popFromStack(pageId);
                return;
            }
        }
        back(pageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.moveToState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate left fragments at CREATED, so they pass through ACTIVITY_CREATED here on the
        // way to STARTED.
        mFragments.moveToState(Fragment.ACTIVITY_CREATED);
        mFragments.moveToState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // RESUMED waits for onPostResume, when the activity's own resume has finished.
        mFragments.moveToState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveToState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveToState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragments.moveToState(Fragment.INITIALIZING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragments.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragments.dispatchSaveInstanceState(outState);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        mFragments.dispatchOptionsMenuClosed(menu);
    }
}
