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
 *   social {channels [{id, title}], shareChannel, weiboUsers {username: {password, uid, screen_name}},
 *           hsidWeibo {hsid: username}, posts [{id, channel, user, text, created_at, retweeted?}],
 *           comments [{id, post, user, text, created_at}]}   20000-20005, 40001/40002 (social), Upload, oauth.jsp
 * Kept from uploads: behaviour actions (777), see behaviours().
 * Social (issue 15): new posts, comments and pictures join the social data; Weibo sign-ins are kept.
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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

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
        server.createContext("/Upload", this::upload);
        server.createContext("/oauth.jsp", this::oauth);
        oauthPage = Paths.get(dataFile).resolveSibling("oauth.jsp");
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
            case "20000":
                return share(params);
            case "20001":
                return repost(params);
            case "20002":
                return socialOk(new JSONObject().put("weibolist", weibos(page(where("posts", "retweeted", params.optString("id")), params))));
            case "20003":
                return socialOk(new JSONObject().put("weibolist", weibos(page(where("comments", "post", params.optString("id")), params))));
            case "20004":
                return myChannel(params);
            case "20005": {
                JSONObject post = post(params.optString("id"));
                return post == null ? socialFail("00000", "该微博不存在")
                        : socialOk(new JSONObject().put("weibolist", new JSONArray().put(weibo(post))));
            }
            case "40001":
                // the channel list; feedback lists (issue 14) send an hsid
                return channelPosts(params);
            case "40002": {
                // the channels' newest ids; feedback (issue 14) sends an hsid
                JSONArray ids = new JSONArray();
                JSONArray channels = social().getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    String cid = channels.getJSONObject(i).getString("id");
                    List<JSONObject> posts = where("posts", "channel", cid);
                    ids.put(new JSONObject().put("cid", cid).put("wid", posts.isEmpty() ? "" : posts.get(0).getString("id")));
                }
                return socialOk(new JSONObject().put("chLastIds", ids));
            }

            // discover and radar (issue 16)

            default:
                return error("unknown reqcode " + reqcode);
        }
    }

    // issue 15: social channels, posts, reposts and comments, my channel, the share upload and the
    // Weibo sign-in page. Requests in the HttpManager form carry no serial_number and are answered
    // {content, retcode}; the others (service?reqcode=N) {data} or {error_no}.

    private static final String CST = "EEE MMM dd HH:mm:ss Z yyyy";
    private Path oauthPage;
    /** Weibo username -> the token its sign-in (oauth.jsp) gave. */
    private final Map<String, String> weiboTokens = new HashMap<String, String>();
    /** Post id -> the JPEG uploaded with it. */
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    private JSONObject social() {
        return data.optJSONObject("social");
    }

    private static boolean httpManagerForm(JSONObject params) {
        return !params.has("serial_number");
    }

    private static JSONObject socialOk(JSONObject content) throws JSONException {
        // content before retcode: the channel list splices cached reply text ending in "]},"
        return new JSONObject().put("content", content).put("retcode", "20000");
    }

    private static JSONObject socialFail(String code, String description) throws JSONException {
        return new JSONObject().put("retcode", "10000").put("errorcode", code).put("description", description);
    }

    private static long num(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Entries of that social array whose key has that value, newest (highest id) first. */
    private List<JSONObject> where(String array, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = social().getJSONArray(array);
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key))) {
                out.add(all.getJSONObject(i));
            }
        }
        out.sort((a, b) -> Long.compare(num(b.optString("id")), num(a.optString("id"))));
        return out;
    }

    private JSONObject post(String id) throws JSONException {
        List<JSONObject> found = where("posts", "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> page(List<JSONObject> list, JSONObject params) {
        int count = params.optInt("count", 20);
        int from = Math.min(list.size(), Math.max(0, params.optInt("pageid", 1) - 1) * count);
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private JSONArray weibos(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : list) {
            out.put(weibo(p));
        }
        return out;
    }

    /** A post (or comment) as the app reads it; counts are computed from the reposts and comments kept. */
    private JSONObject weibo(JSONObject p) throws JSONException {
        String id = p.getString("id");
        // comments_count first and idstr as a number: the channel list cuts the cached text at ",{"
        // and reads the 16 digits after "idstr"
        JSONObject w = new JSONObject().put("comments_count", where("comments", "post", id).size())
                .put("reposts_count", where("posts", "retweeted", id).size())
                .put("id", id).put("idstr", num(id));
        status(w, p);
        JSONObject orig = p.has("retweeted") ? post(p.getString("retweeted")) : null;
        if (orig != null) {
            w.put("retweeted_status", status(new JSONObject().put("id", orig.getString("id")), orig));
        }
        return w;
    }

    private JSONObject status(JSONObject w, JSONObject p) throws JSONException {
        w.put("text", p.optString("text")).put("created_at", p.optString("created_at")).put("source", "Qii");
        if (pictures.containsKey(p.optString("id"))) {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Upload?pic=" + p.getString("id");
            w.put("thumbnail_pic", url).put("bmiddle_pic", url).put("original_pic", url);
        }
        return w.put("user", new JSONObject().put("screen_name", p.optString("user")).put("name", p.optString("user"))
                .put("profile_image_url", ""));
    }

    /** 40001: a channel's posts, newest first: a page, those newer than sinceId, or those older than maxId. */
    private JSONObject channelPosts(JSONObject params) throws JSONException {
        String flag = params.optString("key_since_max_flag");
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject p : where("posts", "channel", params.optString("id"))) {
            long id = num(p.getString("id"));
            if ("since".equals(flag) ? id > num(params.optString("sinceId"))
                    : !"max".equals(flag) || id < num(params.optString("maxId"), Long.MAX_VALUE)) {
                kept.add(p);
            }
        }
        return socialOk(new JSONObject().put("weibolist", weibos(page(kept, params))));
    }

    private static long num(String id, long empty) {
        return id.isEmpty() ? empty : num(id);
    }

    private JSONObject weiboUser(String username) throws JSONException {
        return social().getJSONObject("weiboUsers").optJSONObject(username);
    }

    /**
     * The Weibo account a request posts as: a username signed in on oauth.jsp (HttpManager form),
     * or the account linked to a signed-in app user (hsid). Null with the reason in why[0].
     */
    private JSONObject account(JSONObject params, String[] why) throws JSONException {
        String username;
        if (httpManagerForm(params)) {
            username = weiboTokens.containsKey(params.optString("username")) ? params.optString("username") : "";
        } else if (user(params.optString("hsid")).length() == 0) {
            why[0] = "请先登录";
            return null;
        } else {
            username = social().getJSONObject("hsidWeibo").optString(params.optString("hsid"));
        }
        why[0] = "您还没有绑定微博账号,请绑定!";
        return weiboUser(username);
    }

    private JSONObject newPost(JSONObject account, String text, String channel, String retweeted) throws JSONException {
        JSONArray posts = social().getJSONArray("posts");
        long id = 0;
        for (int i = 0; i < posts.length(); i++) {
            id = Math.max(id, num(posts.getJSONObject(i).getString("id")));
        }
        JSONObject p = new JSONObject().put("id", String.valueOf(id + 1)).put("channel", channel)
                .put("user", account.getString("screen_name")).put("text", text)
                .put("created_at", new SimpleDateFormat(CST, Locale.US).format(new Date()));
        if (retweeted != null) {
            p.put("retweeted", retweeted);
        }
        posts.put(p);
        return p;
    }

    /** 20000: a share, posted to the share channel. */
    private JSONObject share(JSONObject params) throws JSONException {
        String[] why = new String[1];
        JSONObject account = account(params, why);
        if (account == null) {
            return error(why[0]);
        }
        JSONObject p = newPost(account, params.optString("content"), social().getString("shareChannel"), null);
        return ok(new JSONObject().put("id", p.getString("id")));
    }

    /** 20001: a repost of the post "id" (into its channel), and with iscomment "1" a comment on it. */
    private JSONObject repost(JSONObject params) throws JSONException {
        boolean form = httpManagerForm(params);
        String[] why = new String[1];
        JSONObject account = account(params, why);
        JSONObject orig = post(params.optString("id"));
        if (account == null || orig == null) {
            why[0] = account == null ? why[0] : "原微博不存在";
            return form ? socialFail("10000", why[0]) : error(why[0]);
        }
        String text = params.optString("content");
        try {
            // the repost page sends its text URL-encoded
            text = form ? text : URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // kept as sent
        }
        JSONObject p = newPost(account, text, orig.getString("channel"), orig.optString("retweeted", orig.getString("id")));
        if ("1".equals(params.optString("iscomment"))) {
            JSONArray comments = social().getJSONArray("comments");
            long id = 0;
            for (int i = 0; i < comments.length(); i++) {
                id = Math.max(id, num(comments.getJSONObject(i).getString("id")));
            }
            comments.put(new JSONObject().put("id", String.valueOf(id + 1)).put("post", orig.getString("id"))
                    .put("user", p.getString("user")).put("text", text).put("created_at", p.getString("created_at")));
        }
        JSONObject d = new JSONObject().put("id", p.getString("id"));
        return form ? socialOk(d) : ok(d);
    }

    /** 20004: the signed-in Weibo user's own posts in a channel. */
    private JSONObject myChannel(JSONObject params) throws JSONException {
        String username = params.optString("username");
        if (!params.optString("token").equals(weiboTokens.get(username))) {
            return socialFail("10000", "您还没有绑定微博账号,请绑定!");
        }
        String name = weiboUser(username).getString("screen_name");
        JSONArray list = new JSONArray();
        for (JSONObject p : where("posts", "channel", params.optString("id"))) {
            if (name.equals(p.optString("user"))) {
                String time = p.optString("created_at");
                try {
                    time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(new SimpleDateFormat(CST, Locale.US).parse(time));
                } catch (ParseException e) {
                    // kept as stored
                }
                list.put(new JSONObject().put("id", p.getString("id")).put("name", name)
                        .put("sendtime", time).put("content", p.optString("text")));
            }
        }
        return socialOk(new JSONObject().put("shortweibolist", list));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> out = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    /** Upload: POST the share form (content, token, username, stockcode, stocktype, pic); GET ?pic=id its picture. */
    private void upload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        if (query != null && query.startsWith("pic=")) {
            byte[] pic;
            synchronized (this) {
                pic = pictures.get(query.substring(4));
            }
            send(ex, pic == null ? 404 : 200, "image/jpeg", pic == null ? new byte[0] : pic);
            return;
        }
        Map<String, String> f = form(read(ex.getRequestBody()));
        JSONObject out;
        try {
            synchronized (this) {
                JSONObject params = new JSONObject().put("username", f.getOrDefault("username", ""));
                JSONObject account = account(params, new String[1]);
                if (account == null) {
                    out = socialFail("10000", "您还没有绑定微博账号,请绑定!");
                } else {
                    JSONObject p = newPost(account, f.getOrDefault("content", ""), social().getString("shareChannel"), null);
                    if (!f.getOrDefault("pic", "").isEmpty()) {
                        pictures.put(p.getString("id"), Base64.getDecoder().decode(f.get("pic")));
                    }
                    out = socialOk(new JSONObject().put("id", p.getString("id")));
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            out = new JSONObject();
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * oauth.jsp: the Weibo sign-in page (stubs/server/app/oauth.jsp). A right username and password
     * redirect to oauth.jsp?token=..&username=..&uid=.., the URL the app reads.
     */
    private void oauth(HttpExchange ex) throws IOException {
        String message = "";
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> f = form(read(ex.getRequestBody()));
            String username = f.getOrDefault("username", "");
            JSONObject account;
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                try {
                    account = weiboUser(username);
                } catch (JSONException e) {
                    account = null;
                }
                if (account != null && account.optString("password").equals(f.get("password"))) {
                    weiboTokens.put(username, token);
                } else {
                    account = null;
                }
            }
            if (account != null) {
                ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                        + "/oauth.jsp?token=" + token + "&username=" + URLEncoder.encode(username, "UTF-8")
                        + "&uid=" + account.optString("uid"));
                send(ex, 302, "text/html; charset=utf-8", new byte[0]);
                return;
            }
            message = "用户名或密码错误";
        } else if (ex.getRequestURI().getQuery() != null && ex.getRequestURI().getQuery().contains("token=")) {
            message = "授权成功";
        }
        String page = new String(Files.readAllBytes(oauthPage), StandardCharsets.UTF_8).replace("${message}", message);
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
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
