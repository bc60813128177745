/*
 * Stand-in for the app service (R.string.web_server_root): the real server cannot be had.
 * A small HTTP server on 127.0.0.1 that answers "service?reqcode=N" from the data file it is
 * given and the state it keeps (users and their my-stocks change as the app uploads them).
 * Later issues add their reqcodes to answer().
 *
 * Data file (JSON):
 *   userVersion {lastest, lowest}          10001
 *   maxVersion, configs [{confName, confValue, version}]   70001 (configs newer than the asked version)
 *   sites [{name, address}]                80001 (the sites of the asked names)
 *   users {hsid: {nike_name, head_image, mystocks [{stock_code, stock_type}]}}   10004, 30001-30004
 *   notice {content}                       110001
 *   stamps [{index, type}]                 170001
 *   activities [{image, action}]           160001 (the discover tab's banners)
 *   radar_shares [{id, type, latitude, longitude, image, description, nikename, createtime, level_name, content}]
 *                                          100001 (nearby shares, nearest first)
 * Kept from uploads: behaviour actions (777), see behaviours().
 */
package com.wellebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServiceStandIn {

    private final JSONObject data;
    private final HttpServer server;
    private final JSONArray behaviours = new JSONArray();

    public AppServiceStandIn(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The behaviour actions uploaded with 777 so far. */
    public synchronized JSONArray behaviours() throws JSONException {
        return new JSONArray(behaviours.toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            String body = read(ex.getRequestBody());
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String query = ex.getRequestURI().getQuery();
            String reqcode = query != null && query.startsWith("reqcode=") ? query.substring(8) : req.optString("reqcode");
            JSONObject out;
            synchronized (this) {
                out = answer(reqcode, req.has("params") ? req.getJSONObject("params") : req);
            }
            if (req.has("serial_number")) {
                out.put("serial_number", req.get("serial_number"));
            }
            reply = out.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reply = ("{\"error_no\":\"-1\",\"error_info\":\"" + e.getMessage().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    protected JSONObject answer(String reqcode, JSONObject params) throws JSONException {
        JSONObject d = new JSONObject();
        switch (reqcode) {
            case "10001": {
                d.put("userVersion", data.getJSONObject("userVersion"));
                JSONObject reply = ok(d);
                JSONObject u = user(params.optString("hsid"));
                if (u.length() > 0) {
                    reply.put("nike_name", u.optString("nike_name"));
                    reply.put("head_image", u.optString("head_image"));
                }
                return reply;
            }
            case "70001": {
                int asked = params.optInt("version", 0);
                JSONArray configs = new JSONArray();
                JSONArray all = data.optJSONArray("configs");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (c.optInt("version", 0) > asked) {
                        configs.put(new JSONObject().put("confName", c.getString("confName")).put("confValue", c.getString("confValue")));
                    }
                }
                d.put("configs", configs);
                d.put("maxVersion", data.optString("maxVersion", "0"));
                return ok(d);
            }
            case "80001": {
                JSONArray names = params.optJSONArray("names");
                JSONArray sites = new JSONArray();
                JSONArray all = data.optJSONArray("sites");
                for (int i = 0; all != null && names != null && i < all.length(); i++) {
                    for (int j = 0; j < names.length(); j++) {
                        if (names.getString(j).equals(all.getJSONObject(i).getString("name"))) {
                            sites.put(all.getJSONObject(i));
                        }
                    }
                }
                d.put("sites", sites);
                return ok(d);
            }
            case "10004": {
                JSONObject u = user(params.optString("hsid"));
                if (u.length() == 0) {
                    return error("no such user");
                }
                d.put("user", new JSONObject().put("head_image", u.optString("head_image")).put("nike_name", u.optString("nike_name")));
                return ok(d);
            }
            case "30002": {
                JSONObject u = user(params.optString("hsid"));
                if (u.length() == 0) {
                    return error("no such user");
                }
                d.put("mystocks", u.optJSONArray("mystocks") == null ? new JSONArray() : u.getJSONArray("mystocks"));
                return ok(d);
            }
            case "30001":
            case "30003":
            case "30004": {
                JSONObject u = user(params.optString("hsid"));
                if (u.length() == 0 || !params.has("mystocks")) {
                    return error("no such user");
                }
                JSONArray sent = params.getJSONArray("mystocks");
                JSONArray kept = new JSONArray();
                JSONArray stored = u.optJSONArray("mystocks");
                for (int i = 0; !"30001".equals(reqcode) && stored != null && i < stored.length(); i++) {
                    if (!contains(sent, stored.getJSONObject(i))) {
                        kept.put(stored.getJSONObject(i));
                    }
                }
                for (int i = 0; !"30004".equals(reqcode) && i < sent.length(); i++) {
                    if (!sent.getJSONObject(i).optString("stock_code").isEmpty()) {
                        kept.put(sent.getJSONObject(i));
                    }
                }
                u.put("mystocks", kept);
                return ok(d);
            }
            case "110001":
                if (data.has("notice")) {
                    d.put("notice", data.getJSONObject("notice"));
                }
                return ok(d);
            case "777": {
                // behaviour upload (bhvs): the actions are kept in arrival order
                JSONArray bhvs = params.optJSONArray("bhvs");
                for (int i = 0; bhvs != null && i < bhvs.length(); i++) {
                    behaviours.put(bhvs.getJSONObject(i));
                }
                return ok(d);
            }
            case "170001":
                d.put("stamps", data.optJSONArray("stamps") == null ? new JSONArray() : data.getJSONArray("stamps"));
                return ok(d);
            // quote marks (issue 11)

            // stock detail (issue 12)

            // trade (issue 13)

            // the 我 tab (issue 14)

            // social and news (issue 15)

            // discover and radar (issue 16)
            case "160001":
                d.put("activity", data.optJSONArray("activities") == null ? new JSONArray() : data.getJSONArray("activities"));
                return ok(d);
            case "100001":
                return nearbyShares(params);

            default:
                return error("unknown reqcode " + reqcode);
        }
    }

    // issue 16
    /**
     * Radar (100001): the kept shares (data "radar_shares") within params.distance metres of
     * params.latitude/longitude, nearest first, at most params.size, of params.type when given,
     * leaving out those access.seen names; the reply's access adds the ones sent.
     */
    private JSONObject nearbyShares(JSONObject params) throws JSONException {
        double lat = params.getDouble("latitude");
        double lon = params.getDouble("longitude");
        double max = params.optDouble("distance", 500);
        int size = params.optInt("size", 20);
        String type = params.optString("type");
        JSONObject access = params.optJSONObject("access");
        JSONArray seen = access == null || access.optJSONArray("seen") == null ? new JSONArray() : access.getJSONArray("seen");
        java.util.Set<String> seenIds = new java.util.HashSet<>();
        for (int i = 0; i < seen.length(); i++) {
            seenIds.add(seen.getString(i));
        }
        java.util.List<Object[]> near = new java.util.ArrayList<>();
        JSONArray all = data.optJSONArray("radar_shares");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject share = all.getJSONObject(i);
            double m = metres(lat, lon, share.getDouble("latitude"), share.getDouble("longitude"));
            if (m <= max && (type.isEmpty() || type.equals(share.optString("type"))) && !seenIds.contains(share.getString("id"))) {
                near.add(new Object[] {m, share});
            }
        }
        near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JSONArray list = new JSONArray();
        for (int i = 0; i < near.size() && i < size; i++) {
            JSONObject share = (JSONObject) near.get(i)[1];
            JSONObject row = new JSONObject();
            for (String k : new String[] {"image", "description", "nikename", "createtime", "level_name", "content"}) {
                row.put(k, share.optString(k));
            }
            list.put(row.put("distance", Math.round((Double) near.get(i)[0]) + "米"));
            seen.put(share.getString("id"));
        }
        return ok(new JSONObject().put("list", list).put("access", new JSONObject().put("seen", seen)));
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject user(String hsid) {
        JSONObject users = data.optJSONObject("users");
        JSONObject u = users == null || hsid == null ? null : users.optJSONObject(hsid);
        return u == null ? new JSONObject() : u;
    }

    private static boolean contains(JSONArray stocks, JSONObject stock) {
        for (int i = 0; i < stocks.length(); i++) {
            JSONObject s = stocks.optJSONObject(i);
            if (s != null && s.optString("stock_code").equals(stock.optString("stock_code"))
                    && s.optString("stock_type").equals(stock.optString("stock_type"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok(JSONObject d) throws JSONException {
        return new JSONObject().put("data", d);
    }

    private static JSONObject error(String info) throws JSONException {
        return new JSONObject().put("error_no", "-1").put("error_info", info);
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
