/*
 * Keeps one process-wide stack of IHybridActivity pages, with the current page last, and finishes
 * pages as others are pushed or popped. Pages enter through create(activity, savedInstanceState),
 * which finishes older pages, appends the new one, parses the JSON argument from its intent and
 * gives it a pageId. back(...) pops and finishes entries from the top down to a target index,
 * while remove(...) only drops an entry and releases the page from HybridApplication. Every stack
 * change locks the list, and each entry is cast to Activity, so every IHybridActivity stored here
 * must also be an Activity.
 */
package com.wellebex.hybrid.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.hybrid.api.IHybridActivity;
import com.wellebex.hybrid.utils.JsonUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * activity堆栈管理器
 *
 */
public class ActivityManager {
    private static final String TAG = ActivityManager.class.getName();
    private static ActivityManager instance = null;
    /**
     * Ordered bottom to top; index size()-1 is the page that getCurrentActivity returns.
     */
    private ArrayList<IHybridActivity> activities = new ArrayList<IHybridActivity>();

    private ActivityManager() {

    }

    /**
     * Creates the single instance on first call; the second null check inside the lock stops two
     * threads that both saw null from building two managers.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加到堆栈
     * 
     * @param activity
     */
    public void addToStack(int index, IHybridActivity activity) {
        synchronized (activities) {
            // The current top page is finished unless it is cached or already finishing, but its
            // entry stays in the list. An index of -1 appends on top; any other value inserts at
            // that position, e.g. 0 puts the page at the bottom, and a value above size() makes
            // ArrayList.add throw.
            if (activities.size() > 0) {
                IHybridActivity item = activities.get(activities.size() - 1);
                if (!item.isCached() && !((Activity) item).isFinishing()) {
                    ((Activity) item).finish();
                }
            }
            if (index == -1) {
                activities.add(activity);
            } else {
                activities.add(index, activity);
            }
        }
    }

    /**
     * 默认回到上一页面
     */
    public void back() {
        back(null);
    }

    /**
     * 获取堆栈顶部页面
     */
    public Activity getCurrentActivity() {

        if (activities != null && activities.size() > 0) {
            return (Activity) activities.get(activities.size() - 1);
        }

        return null;
    }

    /**
     * 回到pageId指定的页面
     * 
     * @param pageId
     */
    public void back(String pageId) {
        // Searches from the top for the nearest entry with a matching pageId; a null pageId
        // targets the page just below the top. Example: with stack [A, B, C], back("A") finds
        // index 0 and back(0) finishes C then B; back(null) gives index 1 and finishes only C.
        // When no entry matches, nothing is popped.
        int index = activities.size() - 1;
        boolean findSuccess = false;
        if (pageId != null) {
            synchronized (activities) {
                while (index > -1) {
                    IHybridActivity item = activities.get(index);
                    if (pageId.equals(item.getPageId())) {
                        findSuccess = true;
                        break;
                    }
                    index--;
                }
            }
        } else {
            // 如果不存在pageId，则回到上一页
            index = index - 1;
            findSuccess = true;
        }

        // 回到指定页面
        if (findSuccess) {
            back(index);
        }
    }

    public int getActivitiesCount() {
        return activities.size();
    }

    /**
     * 回到第index个页面
     * 
     * @param index
     */
    public void back(int index) {
        synchronized (activities) {
            // Removes and finishes every entry above index, starting from the top; an index of -1
            // empties the stack, and an index at or above the top leaves it unchanged.
            for (int i = activities.size() - 1; i > index && i > -1; i--) {
                IHybridActivity item = activities.remove(i);
                if (!((Activity) item).isFinishing()) {
                    ((Activity) item).finish();
                }
            }
        }
    }

    // 关闭所有页面
    public void clearAllPages() {
        synchronized (activities) {
            // The counter only sets how many passes run; each pass takes the bottom entry, so
            // pages finish from bottom to top and the list ends empty.
            for (int i = activities.size() - 1; i > -1; i--) {
                IHybridActivity item = activities.remove(0);
                ((Activity) item).finish();
            }
        }
    }

    /**
     * 移除pageId指定的页面
     * 
     * @param pageId
     */
    public void removePage(String pageId) {
        // Finishes the topmost page with this pageId but leaves its entry in the list;
        // remove(IHybridActivity) is the method that drops entries.
        int index = activities.size() - 1;
        IHybridActivity theRemoveItem = null;
        if (pageId != null) {
            synchronized (activities) {
                while (index > -1) {
                    IHybridActivity item = activities.get(index);
                    if (pageId.equals(item.getPageId())) {
                        theRemoveItem = item;
                        break;
                    }
                    index--;
                }

                if (theRemoveItem != null) {
                    ((Activity) theRemoveItem).finish();
                }
            }
        }
    }

    /**
     * 检查所有不是当前的页面都应该关闭
     * 
     * @param activity
     */
    private void create(IHybridActivity activity) {
        // Every page already on the stack that is neither cached nor finishing is finished, as is
        // any page sharing the new page's pageId even when cached; those entries stay in the list
        // and the new page is appended on top.
        if (activity != null) {
            synchronized (activities) {
                int i;
                int length = activities.size();
                IHybridActivity aitem;
                // 检查所有不是当前的页面都应该关闭
                for (i = 0; i < length; i++) {
                    aitem = activities.get(i);
                    if ((!aitem.isCached() && !((Activity) aitem).isFinishing())
                            || (aitem.getPageId() != null && aitem.getPageId().equals(activity.getPageId()))) {
                        ((Activity) aitem).finish();
                    }
                }
                activities.add(activity);
            }
        }
    }

    /**
     * activity初始化
     * 
     * @param activity
     * @param savedInstanceState
     */
    public void create(IHybridActivity activity, Bundle savedInstanceState) {
        // The stack is updated first, so during initActivity the new page is already the one
        // getCurrentActivity returns.
        create(activity);
        Activity _activity = (Activity) activity;
        JSONObject argument = null;
        Intent intent = _activity.getIntent();
        if (intent != null) {
            String argumentStr = intent.getStringExtra("hl_key_argument");
            if (argumentStr != null) {
                try {
                    // A malformed argument string is logged and the page is initialised with a
                    // null argument.
                    argument = new JSONObject(argumentStr);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        // 初始化activity
        activity.initActivity(savedInstanceState, argument);

        // 初始化pageId
        if (TextUtils.isEmpty(activity.getPageId())) {
            // A pageId already set by initActivity is kept; otherwise the argument's pageid is
            // used, and failing that the template name plus '_' plus a random UUID, e.g.
            // home_<uuid>, or the page_id_ prefix when there is no intent.
            String pageId = null;
            if (argument != null) {
                pageId = JsonUtils.getStr(argument, "pageid");
            }

            if (TextUtils.isEmpty(pageId)) {
                if (intent != null) {
                    activity.setPageId(intent.getStringExtra("hl_key_template_name") + "_" + UUID.randomUUID().toString());
                } else {
                    activity.setPageId("page_id_" + UUID.randomUUID().toString());// 如果不存在使用默认
                }
            } else {
                activity.setPageId(pageId);
            }
        }
    }

    public void resume(IHybridActivity activity) {
        // Applies the configured theme only when it differs from the page's current theme; a null
        // configured theme changes nothing.
        HybridApplication a = HybridApplication.getInstance((Activity) activity);
        // 检查theme
        String theme = a.getConfig().getTheme();
        if (theme != null && !theme.equals(activity.getAppTheme())) {
            activity.changeTheme(theme);
        }
    }

    /**
     * 移除activity
     * 
     * @param activity
     */
    public void remove(IHybridActivity activity) {
        synchronized (activities) {
            // Compares by identity and keeps scanning, so every occurrence of this object is
            // removed; the release call runs even when the page was not in the list.
            for (int i = activities.size() - 1; i > -1; i--) {
                IHybridActivity item = activities.get(i);
                if (item == activity) {
                    activities.remove(i);
                }
            }
        }

        HybridApplication.release((Activity) activity);
    }
}
