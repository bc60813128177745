/*
 * Background uploader for queued records. Setup runs once per service instance: it reads the
 * server URL from manifest meta-data and the settings from SharedPreferences. It then starts a
 * daemon Timer that checks connectivity and calls send. send drains the store in batches of at
 * most BATCH_SIZE, posting each batch as one JSON body.
 */
package com.dorvalia.countly;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends what NetworksCountly stored. Started by NetworksCountly.init, it reads the settings that
 * init put into SharedPreferences "networks-countly" and, every timeInterval seconds while the
 * network strategy allows, posts the stored records to URL + API as
 * {appKey, secretCode, events:[...]}. Records the server took (HTTP 200) leave the store; after a
 * failure they stay for the next round.
 */
public class NetworksCountlyService extends Service {
    private static final String TAG = "NetworksCountlyService";
    private static final int BATCH_SIZE = 50; // 每次最多发送条数
    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts call this again; the null check keeps one timer and reads settings
        // only at the first start, so later changes in SharedPreferences apply only once the
        // service is recreated.
        if (timer == null) {
            try {
                // 服务端地址：manifest中本service的meta-data "url"
                NetworksCountly.URL = getPackageManager().getServiceInfo(
                        new ComponentName(this, NetworksCountlyService.class),
                        PackageManager.GET_META_DATA).metaData.getString("url");
            } catch (Exception e) {
                // When the service declares no meta-data, metaData is null and the resulting
                // exception lands here, leaving NetworksCountly.URL unchanged.
                e.printStackTrace();
            }
            SharedPreferences sp = getSharedPreferences("networks-countly", MODE_PRIVATE);
            final String appKey = sp.getString("appKey", "");
            final String secretCode = sp.getString("secretCode", "");
            // valueOf throws if the stored name matches no constant; the WHOLE_NETWORK default
            // applies only when the key is absent.
            final NetworksCountly.SendingStrategyEnum network = NetworksCountly.SendingStrategyEnum.valueOf(
                    sp.getString("networks", NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK.name()));
            final NetworksCountlyStore store = new NetworksCountlyStore(this, appKey);
            timer = new Timer(TAG, true);
            // Delay 0 makes a first attempt at once. The period is seconds times 1000L in long
            // arithmetic, so the 180 s default gives 180000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isNetworkAllowed(network)) {
                        send(store, appKey, secretCode);
                    }
                }
            }, 0, sp.getInt("timeInterval", 3 * 60) * 1000L);
        }
        // After being killed the service is recreated with a null intent, which this method never
        // reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Requires a connected active network; under WIFE_ONLY it must also be Wi-Fi, and every other
     * strategy accepts any connected type.
     */
    private boolean isNetworkAllowed(NetworksCountly.SendingStrategyEnum network) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return network != NetworksCountly.SendingStrategyEnum.WIFE_ONLY
                || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Loops until no rows remain for this appKey: 120 stored rows go out as 50, 50 and 20, each
     * batch deleted after its 200. A non-200 code returns at once and leaves the rest for the next
     * timer run. Parse, I/O and network exceptions are caught at the end with the same effect.
     */
    private void send(NetworksCountlyStore store, String appKey, String secretCode) {
        try {
            List<StoreEntity> entities = store.query(BATCH_SIZE);
            while (!entities.isEmpty()) {
                JSONArray events = new JSONArray();
                for (StoreEntity entity : entities) {
                    // Each stored string is parsed back into a JSONObject, so the array holds
                    // objects rather than quoted strings.
                    events.put(new JSONObject(entity.getEvent()));
                }
                JSONObject body = new JSONObject();
                body.put("appKey", appKey);
                body.put("secretCode", secretCode);
                body.put("events", events);

                HttpURLConnection conn = (HttpURLConnection) new java.net.URL(
                        NetworksCountly.URL + NetworksCountly.API).openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code != HttpURLConnection.HTTP_OK) {
                    NetworksCountly.DebugLog(TAG, "send failed: " + code);
                    return;
                }
                // Deletion waits for the 200, so a batch whose response never arrived is posted
                // again on a later run.
                store.delete(entities);
                NetworksCountly.DebugLog(TAG, "sent " + entities.size());
                entities = store.query(BATCH_SIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
