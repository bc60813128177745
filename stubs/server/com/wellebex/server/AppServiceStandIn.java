/*
 * Stand-in for the app service (R.string.web_server_root): the real server cannot be had.
 * A small HTTP server on 127.0.0.1 that answers "service?reqcode=N" from the data file it is
 * given and the state it keeps (users and their my-stocks change as the app uploads them).
 *
 * Data file (JSON):
 *   userVersion {lastest, lowest}          10001
 *   maxVersion, configs [{confName, confValue, version}]   70001 (configs newer than the asked version)
 *   sites [{name, address}]                80001 (the sites of the asked names)
 *   users {hsid: {nike_name, head_image, mystocks [{stock_code, stock_type}]}}   10004, 30001-30004
 *   notice {content}                       110001
 *   stamps [{index, type}], stampsVersion  170001 (the red points and their version)
 *   trade_data: the trade stand-in's data file; 10003 hands each user one of its accounts of the asked type
 *   recommendations {"stock_type-stock_code": [{id, parent_id, hsid, nike_name, content, create_time,
 *       up_low_flag, reference_price, image, audio}]}   50001/50002/50004/30006, kept as posted
 *   instruments "path of the quote stand-in's instruments.json"   cloud/fundflow
 *   accounts {phone: {password, hsid}}     login.jsp (sign-in page, stubs/server/app/login.jsp; also servlet/AdminManage, logout)
 *   levels [{level, level_name, point_min, point_max}]   120002 (grade from the user's points)
 *   point_rules {reqcode: {point, describe}}   points 10006 (sign-in) and 140001 (recommend) earn, once a day
 *   pointlogs {hsid: [{time, point, describe}]}   130001 (growth records); grows with point_rules
 *   feedbacks [{id, parent_id, nike_name, title, content, create_time, image, audio, hsid, children [..]}]   40001-40003
 *   social {channels [{id, title}], shareChannel, weiboUsers {username: {password, uid, screen_name}},
 *           hsidWeibo {hsid: username}, posts [{id, channel, user, text, created_at, retweeted?}],
 *           comments [{id, post, user, text, created_at}]}   20000-20005, 40001/40002 (social), Upload, oauth.jsp
 *   activities [{image, action}]           160001 (the discover tab's banners)
 *   radar_shares [{id, type, latitude, longitude, image, description, nikename, createtime, level_name, content}]
 *                                          100001 (nearby shares, nearest first)
 * Kept from uploads: behaviour actions (777), see behaviours().
 * Social: new posts, comments and pictures join the social data; Weibo sign-ins are kept.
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
        server.createContext("/cloud/fundflow", this::handle);
        server.createContext("/login.jsp", ex -> loginPage(ex, Paths.get(dataFile).resolveSibling("login.jsp"), null));
        server.createContext("/servlet/AdminManage", ex -> loginPage(ex, Paths.get(dataFile).resolveSibling("login.jsp"), "已注销"));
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
            if (!ex.getRequestURI().getPath().startsWith("/service")) {
                // other paths on the root (cloud/fundflow): the path names the answer, the query holds the params
                reqcode = ex.getRequestURI().getPath().substring(1);
                for (String kv : query == null ? new String[0] : query.split("&")) {
                    req.put(kv.substring(0, Math.max(0, kv.indexOf('='))), kv.substring(kv.indexOf('=') + 1));
                }
            }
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
                d.put("version", data.optString("stampsVersion", "0"));
                return ok(d);
            // quote marks
            case "60002":
                return mark(params);
            case "60001":
                return featureRanks(params);

            // stock detail
            case "150001":
                // Level-2 purchase check: never granted here, always "not bought" (QiiLevel2Widget status 3)
                d.put("status", 3);
                return ok(d);
            case "50001": {
                // a stock's recommendations, newest first, each with its replies as children
                JSONArray all = recommendations(params);
                JSONArray list = new JSONArray();
                int from = params.optInt("start_index", 0);
                int size = params.optInt("page_size", 15);
                for (int i = all.length() - 1, n = 0; i >= 0 && list.length() < size; i--) {
                    JSONObject p = all.getJSONObject(i);
                    if (p.getInt("parent_id") == 0 && n++ >= from) {
                        JSONArray children = new JSONArray();
                        for (int j = 0; j < all.length(); j++) {
                            if (all.getJSONObject(j).getInt("parent_id") == p.getInt("id")) {
                                children.put(all.getJSONObject(j));
                            }
                        }
                        list.put(new JSONObject(p.toString()).put("children", children));
                    }
                }
                d.put("recommendations", list);
                return ok(d);
            }
            case "50002":
                if (params.has("username")) { // the associated Weibo account (sends token: the sign-in ticket, username: the Weibo user)
                    JSONObject w = social().getJSONObject("weiboUsers").optJSONObject(params.optString("username"));
                    if (w == null || !tokens.containsKey(params.optString("token"))) {
                        return new JSONObject().put("retcode", "10000").put("errorcode", "10000").put("description", "no associated account");
                    }
                    return new JSONObject().put("retcode", "20000").put("content", new JSONObject().put("user",
                            new JSONObject().put("screen_name", w.getString("screen_name")).put("name", params.getString("username"))));
                }
                // a comment or a reply (parent_id) on a stock, kept
                d.put("id", recommend(params.optString("stock_type"), params.optString("stock_code"), params.optInt("parent_id", 0),
                        params.optString("hsid"), params.optString("nike_name"), params.optString("content"),
                        params.optInt("up_low_flag", 0), params.optString("reference_price"), params.optString("image"), params.optString("audio")));
                return ok(d);
            case "30006": {
                // the vote popup's up/down recommendation (HttpManager form: retcode)
                String hsid = params.optString("wname");
                recommend(params.optString("stocktype"), params.optString("stockcode"), 0, hsid, user(hsid).optString("nike_name", params.optString("username")),
                        params.optString("content"), params.optInt("updownflag", 0), params.optString("price"), "", "");
                return new JSONObject().put("retcode", "20000");
            }
            case "50004": {
                // counts of what was kept for the stock: all posts, the up and the down ones
                JSONArray all = recommendations(params);
                int up = 0;
                int down = 0;
                for (int i = 0; i < all.length(); i++) {
                    int flag = all.getJSONObject(i).optInt("up_low_flag");
                    up += flag == 1 ? 1 : 0;
                    down += flag == -1 ? 1 : 0;
                }
                d.put("referencecount", all.length()).put("up", up).put("down", down);
                return ok(d);
            }
            case "cloud/fundflow":
                d.put("fundflow", fundFlow(params.optString("code")));
                return ok(d);

            // trade
            case "10003": {
                String account = user(params.optString("hsid")).length() == 0 ? null
                        : simulationAccount(params.optString("hsid"), params.optString("type"));
                if (account == null) {
                    return error("no simulation account");
                }
                d.put("account", account);
                return ok(d);
            }

            // the 我 tab
            case "10006": // active login after sign-in
            case "140001": // product recommended (shared)
                if (user(params.optString("hsid")).length() == 0) {
                    return error("no such user");
                }
                earn(params.optString("hsid"), reqcode);
                return ok(d);
            case "120002": { // grade: the level whose point range holds the user's points
                if (user(params.optString("hsid")).length() == 0) {
                    return error("no such user");
                }
                int points = 0;
                JSONArray log = pointlog(params.optString("hsid"));
                for (int i = 0; i < log.length(); i++) {
                    points += log.getJSONObject(i).optInt("point");
                }
                JSONArray levels = data.getJSONArray("levels");
                JSONObject level = levels.getJSONObject(levels.length() - 1);
                for (int i = levels.length() - 1; i >= 0; i--) {
                    if (points < levels.getJSONObject(i).optInt("point_max")) {
                        level = levels.getJSONObject(i);
                    }
                }
                d.put("level", level.optString("level")).put("level_name", level.optString("level_name"))
                        .put("points", String.valueOf(points)).put("point_max", level.optString("point_max"))
                        .put("point_min", level.optString("point_min"));
                return ok(d);
            }
            case "130001": { // growth records, newest first, a page of pagesize
                JSONArray log = pointlog(params.optString("hsid"));
                int size = params.optInt("pagesize", 20);
                int from = (Math.max(params.optInt("currentpage", 1), 1) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = log.length() - 1 - from; i >= 0 && page.length() < size; i--) {
                    page.put(log.getJSONObject(i));
                }
                d.put("pointloglist", page);
                return ok(d);
            }
            case "10002": { // modify profile: the nickname is kept for the user (pictures are not kept)
                JSONObject u = user(params.optString("hsid"));
                if (u.length() == 0 || params.optString("nike_name").trim().isEmpty()) {
                    return error(u.length() == 0 ? "no such user" : "昵称不能为空");
                }
                u.put("nike_name", params.getString("nike_name"));
                d.put("hsid", params.getString("hsid")).put("nike_name", u.getString("nike_name")).put("head_image", "");
                return ok(d);
            }
            case "40001": { // feedback history of the user (sends start_index, page_size): threads newest first
                if (!params.has("hsid")) { // the channel list sends no hsid
                    return channelPosts(params);
                }
                JSONArray all = data.getJSONArray("feedbacks");
                JSONArray mine = new JSONArray();
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i).optString("hsid").equals(params.optString("hsid"))) {
                        mine.put(all.getJSONObject(i));
                    }
                }
                int size = Math.max(params.optInt("page_size", 10), 1);
                int from = (Math.max(params.optInt("start_index", 1), 1) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < mine.length() && page.length() < size; i++) {
                    page.put(mine.getJSONObject(i));
                }
                d.put("feedBack", page);
                return ok(d);
            }
            case "40002": { // new feedback (parent_id 0) or a reply to thread parent_id (sends hsid, parent_id, content, image, audio)
                if (!params.has("hsid")) { // the channels' newest ids send no hsid
                    return channelLastIds();
                }
                if (user(params.optString("hsid")).length() == 0 || params.optString("content").trim().isEmpty()) {
                    return error("no such user or no content");
                }
                JSONObject parent = params.optInt("parent_id") == 0 ? null : feedback(params.optInt("parent_id"));
                if (params.optInt("parent_id") != 0 && parent == null) {
                    return error("no such feedback");
                }
                JSONObject f = new JSONObject().put("id", nextFeedbackId()).put("parent_id", params.optInt("parent_id"))
                        .put("nike_name", params.optString("nike_name")).put("title", params.optString("title"))
                        .put("content", params.getString("content")).put("create_time", now())
                        .put("image", params.optString("image")).put("audio", params.optString("audio"))
                        .put("hsid", params.getString("hsid"));
                if (parent == null) {
                    data.getJSONArray("feedbacks").put(f.put("children", new JSONArray()));
                } else {
                    parent.getJSONArray("children").put(f);
                }
                d.put("id", f.getInt("id"));
                return ok(d);
            }
            case "40003": { // delete a thread (parent_id 0) or a reply of thread parent_id
                JSONArray list = params.optInt("parent_id") == 0 ? data.getJSONArray("feedbacks")
                        : feedback(params.optInt("parent_id")) == null ? new JSONArray() : feedback(params.optInt("parent_id")).getJSONArray("children");
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).optInt("id") == params.optInt("id")) {
                        list.remove(i);
                        return ok(d);
                    }
                }
                return error("no such feedback");
            }

            // social and news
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

            // discover and radar
            case "160001":
                d.put("activity", data.optJSONArray("activities") == null ? new JSONArray() : data.getJSONArray("activities"));
                return ok(d);
            case "100001":
                return nearbyShares(params);

            default:
                return error("unknown reqcode " + reqcode);
        }
    }

    // trade
    private final java.util.Map<String, String> simulationAccounts = new java.util.HashMap<String, String>();

    /** The trade account handed to this user before, else the next one of that type in trade_data not yet handed out. */
    private String simulationAccount(String hsid, String type) throws JSONException {
        if (!simulationAccounts.containsKey(hsid)) {
            JSONArray accounts;
            try {
                accounts = new JSONObject(new String(Files.readAllBytes(Paths.get(data.getString("trade_data"))),
                        StandardCharsets.UTF_8)).getJSONArray("accounts");
            } catch (IOException e) {
                throw new JSONException(e.toString());
            }
            for (int i = 0; i < accounts.length(); i++) {
                String account = accounts.getJSONObject(i).getString("fund_account");
                if (type.equals(accounts.getJSONObject(i).optString("type")) && !simulationAccounts.containsValue(account)) {
                    simulationAccounts.put(hsid, account);
                    break;
                }
            }
        }
        return simulationAccounts.get(hsid);
    }

    // quote marks
    /** Stock marks (60002) in arrival order: {mark_type, stock_code, stock_type, create_time}. */
    private final JSONArray marks = new JSONArray();

    private JSONObject mark(JSONObject params) throws JSONException {
        if (params.optString("stock_code").isEmpty() || params.optString("stock_type").isEmpty()) {
            return error("no stock");
        }
        marks.put(new JSONObject().put("mark_type", params.optInt("mark_type"))
                .put("stock_code", params.getString("stock_code")).put("stock_type", params.getString("stock_type"))
                .put("create_time", params.optString("create_time")));
        return ok(new JSONObject());
    }

    /** 60001: the stocks marked with mark_type, most marks first, then the latest marked; start_index/page_size page it. */
    private JSONObject featureRanks(JSONObject params) throws JSONException {
        final java.util.Map<String, int[]> counts = new java.util.HashMap<>(); // key -> {marks, last index}
        java.util.List<JSONObject> stocks = new java.util.ArrayList<>();
        for (int i = 0; i < marks.length(); i++) {
            JSONObject m = marks.getJSONObject(i);
            if (m.getInt("mark_type") != params.optInt("mark_type")) {
                continue;
            }
            String key = m.getString("stock_type") + "-" + m.getString("stock_code");
            if (!counts.containsKey(key)) {
                counts.put(key, new int[2]);
                stocks.add(new JSONObject().put("stock_code", m.getString("stock_code")).put("stock_type", m.getString("stock_type")));
            }
            counts.get(key)[0]++;
            counts.get(key)[1] = i;
        }
        stocks.sort((a, b) -> {
            int[] x = counts.get(a.optString("stock_type") + "-" + a.optString("stock_code"));
            int[] y = counts.get(b.optString("stock_type") + "-" + b.optString("stock_code"));
            return x[0] != y[0] ? y[0] - x[0] : y[1] - x[1];
        });
        int from = Math.max(0, params.optInt("start_index"));
        int size = params.optInt("page_size", stocks.size());
        JSONArray ranks = new JSONArray();
        for (int i = from; i < stocks.size() && i < from + size; i++) {
            ranks.put(stocks.get(i));
        }
        return ok(new JSONObject().put("featureRanks", ranks));
    }

    // stock detail
    private int lastRecommendId;

    /** The posts kept for the stock the params name (stock_type, stock_code), oldest first. */
    private JSONArray recommendations(JSONObject params) throws JSONException {
        return recommendations(params.optString("stock_type"), params.optString("stock_code"));
    }

    private JSONArray recommendations(String type, String code) throws JSONException {
        if (!data.has("recommendations")) {
            data.put("recommendations", new JSONObject());
        }
        JSONObject all = data.getJSONObject("recommendations");
        if (!all.has(type + "-" + code)) {
            all.put(type + "-" + code, new JSONArray());
        }
        return all.getJSONArray(type + "-" + code);
    }

    /** Keeps a post on the stock and returns its id. */
    private int recommend(String type, String code, int parentId, String hsid, String nickName, String content,
            int upLowFlag, String price, String image, String audio) throws JSONException {
        JSONObject kept = data.optJSONObject("recommendations");
        for (java.util.Iterator<String> keys = kept == null ? null : kept.keys(); keys != null && keys.hasNext(); ) {
            JSONArray posts = kept.getJSONArray(keys.next());
            for (int i = 0; i < posts.length(); i++) {
                lastRecommendId = Math.max(lastRecommendId, posts.getJSONObject(i).getInt("id"));
            }
        }
        JSONObject post = new JSONObject().put("id", ++lastRecommendId).put("parent_id", parentId).put("hsid", hsid)
                .put("nike_name", nickName).put("content", content).put("up_low_flag", upLowFlag)
                .put("reference_price", price).put("image", image).put("audio", audio)
                .put("stock_type", type).put("stock_code", code)
                .put("create_time", now());
        recommendations(type, code).put(post);
        return lastRecommendId;
    }

    /**
     * Money flow of the instrument (code with or without its market suffix) from its ticks: each
     * trade's amount (price x volume) puts it in a class (little < 40000, medium < 200000, large <
     * 1000000, super), a buy (flag 1) flowing in, a sell (flag 2) out.
     */
    private JSONObject fundFlow(String code) throws JSONException {
        String[] fields = { "little", "medium", "large", "super" };
        long[][] flow = new long[4][2];
        JSONArray instruments;
        try {
            instruments = new JSONObject(new String(Files.readAllBytes(Paths.get(data.optString("instruments"))),
                    StandardCharsets.UTF_8)).getJSONArray("instruments");
        } catch (IOException e) {
            throw new JSONException("no instruments: " + e);
        }
        String bare = code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
        for (int i = 0; i < instruments.length(); i++) {
            JSONArray ticks = instruments.getJSONObject(i).optJSONArray("ticks");
            for (int t = 0; bare.equals(instruments.getJSONObject(i).getString("code")) && ticks != null && t < ticks.length(); t++) {
                JSONArray tick = ticks.getJSONArray(t);
                double amount = tick.getDouble(1) * tick.getDouble(2);
                int size = amount < 40000 ? 0 : amount < 200000 ? 1 : amount < 1000000 ? 2 : 3;
                if (tick.getInt(3) == 1 || tick.getInt(3) == 2) {
                    flow[size][tick.getInt(3) - 1] += Math.round(amount);
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (long[] f : flow) {
            rows.put(new JSONArray().put(f[0]).put(f[1]));
        }
        return new JSONObject().put("fields", new JSONArray(fields)).put(code, rows);
    }

    // the 我 tab
    /** The sign-in page (login.jsp, see its top): a phone and password of "accounts" redirect to login.jsp?user_token=..&auth_id=..&phone=.. */
    private void loginPage(HttpExchange ex, java.nio.file.Path page, String message) throws IOException {
        java.util.Map<String, String> form = new java.util.HashMap<String, String>();
        String body = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : ex.getRequestURI().getRawQuery();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (message == null && "POST".equals(ex.getRequestMethod())) {
            JSONObject account;
            synchronized (this) {
                account = data.optJSONObject("accounts") == null ? null : data.optJSONObject("accounts").optJSONObject(form.get("phone"));
            }
            if (account != null && account.optString("password").equals(form.get("password"))) {
                String token = java.util.UUID.randomUUID().toString().replace("-", "");
                synchronized (this) {
                    tokens.put(token, form.get("phone"));
                }
                ex.getResponseHeaders().set("Location", "login.jsp?user_token=" + token + "&auth_id="
                        + account.optString("hsid") + "&phone=" + form.get("phone"));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            message = "手机号或密码错误";
        } else if (message == null) {
            synchronized (this) {
                message = tokens.containsKey(form.get("user_token")) ? "已登录 " + tokens.get(form.get("user_token")) : "";
            }
        }
        byte[] reply = new String(Files.readAllBytes(page), StandardCharsets.UTF_8).replace("{message}", message).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    private final java.util.Map<String, String> tokens = new java.util.HashMap<String, String>();

    /** The user's growth records, oldest first (kept under "pointlogs"). */
    private JSONArray pointlog(String hsid) throws JSONException {
        if (!data.has("pointlogs")) {
            data.put("pointlogs", new JSONObject());
        }
        if (!data.getJSONObject("pointlogs").has(hsid)) {
            data.getJSONObject("pointlogs").put(hsid, new JSONArray());
        }
        return data.getJSONObject("pointlogs").getJSONArray(hsid);
    }

    /** Adds the points the rule of that reqcode gives, once a day. */
    private void earn(String hsid, String reqcode) throws JSONException {
        JSONObject rule = data.getJSONObject("point_rules").optJSONObject(reqcode);
        JSONArray log = pointlog(hsid);
        String time = now();
        for (int i = 0; rule != null && i < log.length(); i++) {
            if (log.getJSONObject(i).optString("describe").equals(rule.optString("describe"))
                    && log.getJSONObject(i).optString("time").startsWith(time.substring(0, 10))) {
                return;
            }
        }
        if (rule != null) {
            log.put(new JSONObject().put("time", time).put("point", rule.optInt("point")).put("describe", rule.optString("describe")));
        }
    }

    /** One more than the highest id of the feedback threads and replies. */
    private int nextFeedbackId() throws JSONException {
        int max = 0;
        JSONArray all = data.getJSONArray("feedbacks");
        for (int i = 0; i < all.length(); i++) {
            max = Math.max(max, all.getJSONObject(i).optInt("id"));
            JSONArray children = all.getJSONObject(i).optJSONArray("children");
            for (int j = 0; children != null && j < children.length(); j++) {
                max = Math.max(max, children.getJSONObject(j).optInt("id"));
            }
        }
        return max + 1;
    }

    /** The feedback thread with that id, or null. */
    private JSONObject feedback(int id) throws JSONException {
        JSONArray all = data.getJSONArray("feedbacks");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    // Social channels, posts, reposts and comments, my channel, the share upload and the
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
    /** 40002 (social): each channel's newest post id. */
    private JSONObject channelLastIds() throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray channels = social().getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            String cid = channels.getJSONObject(i).getString("id");
            List<JSONObject> posts = where("posts", "channel", cid);
            ids.put(new JSONObject().put("cid", cid).put("wid", posts.isEmpty() ? "" : posts.get(0).getString("id")));
        }
        return socialOk(new JSONObject().put("chLastIds", ids));
    }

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

    // discover and radar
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
