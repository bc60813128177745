/*
 * Stand-in for the light-app portal and its store (R.string.find_more_portal_root and
 * find_more_store_root): the real servers cannot be had. A small HTTP server on 127.0.0.1 that
 * answers the find-more pages (FindMoreFragment, FindMoreDetailFragment) from a catalogue data
 * file and the comments (points) and users it keeps.
 *
 * Data file (JSON), next to the folder apps/ that holds the icons (apps/<name>/<img>):
 *   clients [{clientId, name, img, detail, accessNum, desc, url, clientType, screenshots,
 *             dev_name, clientVersion, updateDate}]
 *   users {hsid: oid}                     the store's users, looked up by user_authid
 *   points [{appid, title, content, pointScore, user_id, user_nickname, time}]   kept comments
 * Answers:
 *   client/list.json[?keyword=]           {clients: [..]}: the apps whose detail, name or desc has
 *                                          the keyword; grade = the rounded mean of their points
 *   client/detail.json?clientId=           {dev_name, client, lastVersion {clientVersion, updateDate}}
 *   data/api/v1/service/points?filter={"appid":..}   {_embedded: {rh:doc: [{allPoint, Star1..Star5},
 *                                          rows {title, _created_on, user_nickname, content, pointScore}
 *                                          oldest first]}}
 *   data/api/v1/service/user?filter={"user_authid":..}   {_etag: {$oid}} ("" for no such user)
 *   POST data/api/v1/service/points        a comment of a known user on a known app: kept, 201
 *   apps/<name>/<file>                     the icons
 */
package com.wellebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalStandIn {

    public static final String DEFAULT_DATA = "stubs/server/portal/catalogue.json";

    private final JSONObject data;
    private final Path apps;
    private final HttpServer server;

    public PortalStandIn(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        if (!data.has("points")) {
            data.put("points", new JSONArray());
        }
        apps = Paths.get(dataFile).toAbsolutePath().getParent().resolve("apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/apps/")) {
                Path file = apps.resolve(path.substring("/apps/".length())).normalize();
                if (!file.startsWith(apps) || !Files.isRegularFile(file)) {
                    throw new IllegalArgumentException("no such file " + path);
                }
                reply = Files.readAllBytes(file);
                type = "image/png";
            } else {
                Object out;
                synchronized (this) {
                    if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/data/api/v1/service/points")) {
                        out = comment(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                        status = 201;
                    } else {
                        out = answer(path, query);
                    }
                }
                reply = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = path.startsWith("/apps/") || String.valueOf(e.getMessage()).startsWith("no such") ? 404 : 400;
            reply = JSONObject.quote(String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    private JSONObject answer(String path, String query) throws JSONException {
        if (path.endsWith("/client/list.json")) {
            String keyword = param(query, "keyword");
            JSONArray clients = new JSONArray();
            JSONArray all = data.getJSONArray("clients");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (keyword == null || keyword.isEmpty() || c.optString("detail").contains(keyword)
                        || c.optString("name").contains(keyword) || c.optString("desc").contains(keyword)) {
                    clients.put(listed(c));
                }
            }
            return new JSONObject().put("clients", clients);
        }
        if (path.endsWith("/client/detail.json")) {
            JSONObject c = client(param(query, "clientId"));
            return new JSONObject().put("dev_name", c.optString("dev_name")).put("client", listed(c))
                    .put("lastVersion", new JSONObject().put("clientVersion", c.optString("clientVersion"))
                            .put("updateDate", c.optLong("updateDate")));
        }
        if (path.endsWith("/data/api/v1/service/points")) {
            String appid = new JSONObject(param(query, "filter")).getString("appid");
            List<JSONObject> rows = points(appid);
            rows.sort((a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
            int[] stars = new int[6];
            JSONArray docs = new JSONArray();
            docs.put(new JSONObject());
            for (JSONObject p : rows) {
                int score = Integer.parseInt(p.getString("pointScore"));
                stars[Math.max(0, Math.min(5, score))]++;
                docs.put(new JSONObject().put("title", p.optString("title")).put("content", p.optString("content"))
                        .put("pointScore", p.getString("pointScore")).put("user_nickname", p.optString("user_nickname"))
                        .put("_created_on", iso(p.optLong("time"))));
            }
            JSONObject summary = docs.getJSONObject(0).put("allPoint", String.valueOf(rows.size()));
            for (int s = 1; s <= 5; s++) {
                summary.put("Star" + s, String.valueOf(stars[s]));
            }
            return new JSONObject().put("_embedded", new JSONObject().put("rh:doc", docs));
        }
        if (path.endsWith("/data/api/v1/service/user")) {
            String hsid = new JSONObject(param(query, "filter")).optString("user_authid");
            return new JSONObject().put("_etag", new JSONObject().put("$oid", data.optJSONObject("users") == null ? ""
                    : data.getJSONObject("users").optString(hsid)));
        }
        throw new IllegalArgumentException("no such page " + path);
    }

    /** A posted comment: kept when its app and user are known and its score is 1 to 5. */
    private JSONObject comment(JSONObject p) throws JSONException {
        client(p.getString("appid"));
        JSONObject users = data.optJSONObject("users");
        boolean known = false;
        for (int i = 0; users != null && users.names() != null && i < users.names().length(); i++) {
            known |= users.getString(users.names().getString(i)).equals(p.getString("user_id"));
        }
        int score = Integer.parseInt(p.getString("pointScore"));
        if (!known || score < 1 || score > 5) {
            throw new JSONException("unknown user or score out of range");
        }
        data.getJSONArray("points").put(p);
        return new JSONObject().put("_etag", new JSONObject().put("$oid", "p" + data.getJSONArray("points").length()));
    }

    /** The list fields of an app; grade from its points. */
    private JSONObject listed(JSONObject c) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : new String[] {"clientId", "name", "img", "detail", "accessNum", "desc", "url", "clientType", "screenshots"}) {
            out.put(k, c.optString(k));
        }
        List<JSONObject> rows = points(c.getString("clientId"));
        int sum = 0;
        for (JSONObject p : rows) {
            sum += Integer.parseInt(p.getString("pointScore"));
        }
        return out.put("grade", rows.isEmpty() ? "0" : String.valueOf(Math.round((double) sum / rows.size())));
    }

    private JSONObject client(String clientId) throws JSONException {
        JSONArray all = data.getJSONArray("clients");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("clientId").equals(clientId)) {
                return all.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no such client " + clientId);
    }

    private List<JSONObject> points(String appid) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = data.getJSONArray("points");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("appid").equals(appid)) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
