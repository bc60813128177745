/*
 * Callbacks an activity forwards to its listeners. The void methods mirror lifecycle,
 * configuration, new-intent and activity-result events and cannot stop anything. The three menu
 * methods and the key method return an ActionResult, whose needContinue flag and Boolean value
 * decide whether the event travels further.
 */
package com.wellebex.hybrid;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 监听BaseActivity的生命周期、菜单和按键事件
 * <p>
 * The menu and key methods answer an ActionResult: null or needContinue() lets the next listener
 * and then the activity handle the event; otherwise its Boolean value is the answer.
 */
public interface ActivityListener {
    void onActivityCreate(Bundle savedInstanceState);

    void onActivityDestroy();

    void onActivityPause();

    void onActivityResume();

    ActionResult<Boolean> onCreateOptionsMenu(Menu menu);

    ActionResult<Boolean> onActivityKeyDown(int keyCode, KeyEvent event);

    ActionResult<Boolean> onOptionsItemSelected(MenuItem item);

    ActionResult<Boolean> onPrepareOptionsMenu(Menu menu);

    void onActivityConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
