/*
 * Keeps a locally stored, encrypted JSON array of user actions, each an object with a type code
 * and a local timestamp, and uploads the array once it holds twenty entries. addActionOnOpenPage
 * maps a page id to a type code through Activity2TypeMap and forwards to addAction. addAction does
 * the read, append and write on its own new thread, calling sendData at the threshold and then
 * storing an empty array. Every read and write goes through the hybrid core under
 * USER_BEHAVIOR_DATA with ENCRYPTKEY3.
 */
package com.wellebex.qii.tools;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.network.QIIHttpPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BehaviorCache {
    
    private static final String USER_BEHAVIOR_DATA  = "user_behavior_data";
    /**
     * Passed to both the read and the write, so the two calls must keep using the same key.
     */
    private static final String ENCRYPTKEY3  = "ENCRYPT_KEY_PLACEHOLDER";
    // number of cached actions that triggers an upload
    private static final int USER_BEHAVIOR_DATA_SIZE  = 20;
    
    /**
     * The pages whose opening addActionOnOpenPage records, with their action types.
     */
    private static final HashMap<String, String> Activity2TypeMap  = new HashMap<String, String>()  ;

    
    /**
     * Codes stored in each action's type field; Activity2TypeMap maps pages to the first three,
     * and the others can be recorded only by passing them to addAction directly.
     */
    public final static String ACTION_DAPAN  = "001";
    public final static String ACTION_PAIMING  = "002";
    public final static String ACTION_BANKUAI_PAIMING  = "003";
    public final static String ACTION_DTPD  = "004";
    public final static String ACTION_SZBD  = "005";
    public final static String ACTION_ZHP  = "006";
    public final static String ACTION_L2  = "007";
    public final static String ACTION_FENSHI  = "008";
    public final static String ACTION_KLINE  = "009";
    public final static String ACTION_MINGXI  = "010";
    public final static String ACTION_F10  = "011";

    static {
        Activity2TypeMap.put("STOCK_INDEX", ACTION_DAPAN);
        Activity2TypeMap.put("STOCK_SORT", ACTION_PAIMING);
        Activity2TypeMap.put("STOCK_BLOCK", ACTION_BANKUAI_PAIMING);
    }

    
    
    /**
     * Page ids without an entry in Activity2TypeMap are ignored, so only STOCK_INDEX, STOCK_SORT
     * and STOCK_BLOCK record anything.
     */
    public static void addActionOnOpenPage(final Context context, String acctivityId) {
        if (Activity2TypeMap.containsKey(acctivityId)) {
            addAction(context, Activity2TypeMap.get(acctivityId));
        }
    }
    
    public static void addAction(final Context context, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject action = new JSONObject();
                    action.put("type", type);
                    
                    // A formatter local to this thread avoids sharing a SimpleDateFormat, which is
                    // not thread-safe.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String time = sdf.format(new Date());
                    action.put("time", time);
                    
                    // A null or empty stored value starts a new array, but a stored value that is
                    // not valid JSON makes the JSONArray constructor throw, so this action is
                    // dropped and the old value stays.
                    String bhvs = HybridApplication.getInstance(context).getCore().getEncryptValue(USER_BEHAVIOR_DATA, ENCRYPTKEY3);
                    JSONArray bhvsArray;
                    if (TextUtils.isEmpty(bhvs)) {
                        bhvsArray = new JSONArray();
                    } else {
                        bhvsArray = new JSONArray(bhvs);
                    }
                    bhvsArray.put(action);
                    
                    // Example: with 19 cached actions, this one makes 20, so all 20 are uploaded
                    // and the stored value becomes an empty array; with 5 cached, 6 are written
                    // back.
                    if (bhvsArray.length() >= USER_BEHAVIOR_DATA_SIZE) {
                        sendData(bhvsArray);
                        bhvs = "[]";
                    } else {
                        bhvs = bhvsArray.toString();
                    }
                    
                    // Runs on both paths, and nothing here checks the upload's outcome, so the
                    // cache is emptied once sendData returns.
                    HybridApplication.getInstance(context).getCore().saveEncryptValue(USER_BEHAVIOR_DATA, bhvs, ENCRYPTKEY3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wraps the actions with the guest id; a JSONException is only printed, and the partly built
     * params are still posted, with no reply read here.
     */
    private static void sendData(JSONArray bhvsArray) {
        JSONObject params = new JSONObject();
        try {
            params.put("bhvs", bhvsArray);
            params.put("guestId", QIIConfig.getGuestId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QIIHttpPost.post("777", "bhvs", params, null);
    }
}
