/*
 * Stand-in for the analytics server (NetworksCountly.URL + API): the real server cannot be had.
 * A small HTTP server on 127.0.0.1 that takes the posts of NetworksCountlyService at
 * /logstorage/log/handleWithValid.hsn, body {appKey, secretCode, events:[...]}, and keeps the
 * events it received, so a run or test can show what arrived. It knows the app keys it is
 * given: a post with another appKey, or without an events array, is refused with 400 and its
 * events are not kept.
 */
package com.wellebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsStandIn {

    private final List<String> appKeys;
    private final List<JSONObject> received = new ArrayList<>();
    private int posts = 0;
    private final HttpServer server;

    public AnalyticsStandIn(int port, String... appKeys) throws IOException {
        this.appKeys = Arrays.asList(appKeys);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/logstorage/log/handleWithValid.hsn", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events received so far, oldest first. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    /** How many posts arrived, refused ones included. */
    public synchronized int posts() {
        return posts;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        try {
            JSONObject body = new JSONObject(read(ex.getRequestBody()));
            JSONArray events = body.getJSONArray("events");
            if (!appKeys.contains(body.optString("appKey"))) {
                status = 400;
            } else {
                synchronized (this) {
                    for (int i = 0; i < events.length(); i++) {
                        received.add(events.getJSONObject(i));
                    }
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        synchronized (this) {
            posts++;
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
