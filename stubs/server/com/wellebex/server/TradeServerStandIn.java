/*
 * STAND-IN for the NEEQ trade server (R.string.trade_server_root), which cannot be had. A small
 * HTTP server on 127.0.0.1 written from the app's calls (QiiTradeDataCenter): POST /<functionId>
 * with a UTF-8 JSON body, answered with HTTP 200 and a JSON object whose error_no is the number 0
 * on success, else a non-zero number with error_info. There is no session: every call after the
 * login carries client_id = fund_account and the password, checked on each call.
 *
 * It keeps accounts (cash, frozen cash, holdings per code, orders, deals), starting from the data
 * file it is given (stubs/server/trade/trade.json), and takes each code's name and last price
 * from the quote stand-in's instrument file (the close of the last minute bar, else the previous
 * close). Data file (JSON):
 *   accounts [{fund_account, password, type, cash, holdings [{otc_code, amount, cost}],
 *              orders [{date, time, otc_code, otc_prop, price, amount}]}]   past orders, placed at start
 *   agreements [{YXZDYDH, YXZQDM, trans_type 6S|6B, YXSBSL, YXSBJG}]      declarations to confirm (6177)
 * The app-service stand-in hands these accounts out (10003).
 *
 * Rules: a buy (otc_prop OB0, TB0, 1B0, 0B0) freezes price x amount of cash, a sell freezes the
 * amount of stock; a cancel releases what is left. A confirm order (1B0 / 1S0) fills against the
 * agreements of its code and price on the other side (6S for a buy, 6B for a sell) up to their
 * amounts; any other order fills at once at its price when a buy's price is at or above the last
 * price, or a sell's at or below; else it stays reported. Status 2 reported, 6 cancelled,
 * 7 part-filled, 8 filled. asset = cash + sum(amount x last); max buy = floor(free cash / price),
 * max sell = the free amount.
 *
 * Run: java -cp <test class path> com.wellebex.server.TradeServerStandIn [port [trade.json [instruments.json]]]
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeServerStandIn {

    public static final String DEFAULT_DATA = "stubs/server/trade/trade.json";
    static final List<String> BUYS = Arrays.asList("OB0", "TB0", "1B0", "0B0");

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<JSONObject> agreements = new ArrayList<JSONObject>();
    private final Map<String, String> names = new HashMap<String, String>();
    private final Map<String, Double> lasts = new HashMap<String, Double>();
    private long nextEntrustNo = 1;

    static class Holding {
        long amount;
        long enable;
        double cost;
    }

    static class Order {
        long no;
        int date;
        int time;
        String code;
        String prop;
        double price;
        long amount;
        long done;
        String status = "2";
    }

    static class Account {
        String id;
        String password;
        double cash;
        double frozen;
        final Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
        final List<Order> orders = new ArrayList<Order>();
        final List<JSONObject> deals = new ArrayList<JSONObject>();
    }

    public TradeServerStandIn(int port, String dataFile, String instrumentsFile) throws IOException, JSONException {
        JSONArray instruments = read(instrumentsFile).getJSONArray("instruments");
        for (int i = 0; i < instruments.length(); i++) {
            JSONObject in = instruments.getJSONObject(i);
            JSONArray minutes = in.optJSONArray("minutes");
            double last = minutes == null || minutes.length() == 0 ? in.getDouble("prevClose")
                    : minutes.getJSONArray(minutes.length() - 1).getDouble(4);
            names.put(in.getString("code"), in.getString("name"));
            lasts.put(in.getString("code"), last);
        }
        JSONObject data = read(dataFile);
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = new Account();
            a.id = o.getString("fund_account");
            a.password = o.getString("password");
            a.cash = o.getDouble("cash");
            JSONArray holdings = o.optJSONArray("holdings");
            for (int j = 0; holdings != null && j < holdings.length(); j++) {
                JSONObject h = holdings.getJSONObject(j);
                Holding held = new Holding();
                held.amount = held.enable = h.getLong("amount");
                held.cost = h.getDouble("cost");
                a.holdings.put(h.getString("otc_code"), held);
            }
            accounts.put(a.id, a);
        }
        JSONArray decl = data.optJSONArray("agreements");
        for (int i = 0; decl != null && i < decl.length(); i++) {
            agreements.add(decl.getJSONObject(i));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONArray past = list.getJSONObject(i).optJSONArray("orders");
            for (int j = 0; past != null && j < past.length(); j++) {
                JSONObject o = past.getJSONObject(j);
                String refused = place(accounts.get(list.getJSONObject(i).getString("fund_account")), o.getString("otc_code"),
                        o.getString("otc_prop"), o.getDouble("price"), o.getLong("amount"), o.getInt("date"), o.getInt("time"));
                if (refused != null) {
                    throw new JSONException(dataFile + ": order " + o + ": " + refused);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new TradeServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8020, args.length > 1 ? args[1] : DEFAULT_DATA,
                args.length > 2 ? args[2] : QuoteServerStandIn.DEFAULT_INSTRUMENTS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                out = answer(ex.getRequestURI().getPath().substring(1), new JSONObject(body.trim().isEmpty() ? "{}" : body));
            }
        } catch (JSONException e) {
            out = error(e.getMessage());
        }
        byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    JSONObject answer(String fid, JSONObject req) throws JSONException {
        Account a = accounts.get(req.optString("fund_account"));
        if (a == null || !a.password.equals(req.optString("password"))) {
            return error("资金账号或密码错误");
        }
        if ("619820".equals(fid)) {
            return ok().put("fund_account", a.id).put("client_id", a.id);
        }
        if (!a.id.equals(req.optString("client_id"))) {
            return error("客户号与资金账号不符");
        }
        JSONObject out = ok();
        JSONArray rows = new JSONArray();
        int today = today()[0];
        switch (fid) {
            case "619014": {
                double value = marketValue(a);
                return out.put("enable_balance", money(a.cash - a.frozen)).put("current_balance", money(a.cash))
                        .put("market_value", money(value)).put("asset", money(a.cash + value));
            }
            case "619008":
                for (Map.Entry<String, Holding> e : a.holdings.entrySet()) {
                    Holding h = e.getValue();
                    double last = last(e.getKey());
                    rows.put(new JSONObject().put("otc_code", e.getKey()).put("otc_name", name(e.getKey()))
                            .put("hold_amount", String.valueOf(h.amount)).put("enable_amount", String.valueOf(h.enable))
                            .put("last_price", money(last)).put("keep_cost_price", money(h.cost))
                            .put("market_value", money(h.amount * last)).put("income_balance", money(h.amount * (last - h.cost))));
                }
                return out.put("resultList", rows);
            case "619001": {
                double price = req.optDouble("entrust_price", 0);
                if (BUYS.contains(req.optString("otc_prop"))) {
                    if (price <= 0) {
                        return error("委托价格无效");
                    }
                    return out.put("enable_amount", money(Math.floor((a.cash - a.frozen) / price + 1e-9)));
                }
                Holding h = a.holdings.get(req.optString("otc_code"));
                return out.put("enable_amount", money(h == null ? 0 : h.enable));
            }
            case "619013":
            case "619003": {
                int[] now = today();
                String refused = place(a, req.optString("otc_code"), req.optString("otc_prop"), req.optDouble("entrust_price", 0),
                        req.optLong("entrust_amount", 0), now[0], now[1]);
                if (refused != null) {
                    return error(refused);
                }
                return out.put("entrust_no", String.valueOf(nextEntrustNo - 1)).put("init_date", String.valueOf(now[0]));
            }
            case "6177":
                for (JSONObject d : agreements) {
                    if (d.getString("trans_type").equals(req.optString("trans_type")) && d.getLong("YXSBSL") > 0) {
                        rows.put(new JSONObject().put("YXZDYDH", d.getString("YXZDYDH")).put("YXZQDM", d.getString("YXZQDM"))
                                .put("YXSBSL", String.valueOf(d.getLong("YXSBSL"))).put("YXSBJG", money(d.getDouble("YXSBJG"))));
                    }
                }
                return out.put("resultList", rows);
            case "619005":
                for (Order o : a.orders) {
                    if ("2".equals(o.status) || "7".equals(o.status)) {
                        rows.put(row(a, o));
                    }
                }
                return out.put("resultList", rows);
            case "619004":
                for (Order o : a.orders) {
                    if (String.valueOf(o.no).equals(req.optString("entrust_no")) && ("2".equals(o.status) || "7".equals(o.status))) {
                        long left = o.amount - o.done;
                        if (BUYS.contains(o.prop)) {
                            a.frozen -= left * o.price;
                        } else {
                            a.holdings.get(o.code).enable += left;
                        }
                        o.status = "6";
                        return out.put("entrust_no", String.valueOf(o.no));
                    }
                }
                return error("委托不存在或不可撤单");
            case "619006":
            case "619903":
                for (Order o : a.orders) {
                    if (inRange(o.date, req, fid.equals("619006"), today)) {
                        rows.put(row(a, o));
                    }
                }
                return out.put("resultList", limit(rows, req));
            case "619007":
            case "619904":
                for (JSONObject d : a.deals) {
                    if (inRange(d.getInt("init_date"), req, fid.equals("619007"), today)) {
                        rows.put(d);
                    }
                }
                return out.put("resultList", limit(rows, req));
            default:
                return error("unknown function " + fid);
        }
    }

    /** Places an order by the rules above; the reason when refused, else null. */
    private String place(Account a, String code, String prop, double price, long amount, int date, int time) throws JSONException {
        if (!names.containsKey(code)) {
            return "证券代码不存在";
        }
        if (price <= 0 || amount <= 0) {
            return "委托价格或数量无效";
        }
        boolean buy = BUYS.contains(prop);
        Holding h = a.holdings.get(code);
        if (buy && price * amount > a.cash - a.frozen + 1e-6) {
            return "可用资金不足";
        }
        if (!buy && (h == null || h.enable < amount)) {
            return "可卖数量不足";
        }
        Order o = new Order();
        o.no = nextEntrustNo++;
        o.date = date;
        o.time = time;
        o.code = code;
        o.prop = prop;
        o.price = price;
        o.amount = amount;
        a.orders.add(o);
        if (buy) {
            a.frozen += price * amount;
        } else {
            h.enable -= amount;
        }
        if ("1B0".equals(prop) || "1S0".equals(prop)) {
            for (JSONObject d : agreements) {
                long take = Math.min(o.amount - o.done, d.getLong("YXSBSL"));
                if (take > 0 && d.getString("YXZQDM").equals(code) && d.getString("trans_type").equals(buy ? "6S" : "6B")
                        && Math.abs(d.getDouble("YXSBJG") - price) < 0.005) {
                    d.put("YXSBSL", d.getLong("YXSBSL") - take);
                    fill(a, o, take);
                }
            }
        } else if (buy ? price >= last(code) : price <= last(code)) {
            fill(a, o, amount);
        }
        return null;
    }

    private void fill(Account a, Order o, long amount) throws JSONException {
        boolean buy = BUYS.contains(o.prop);
        double money = amount * o.price;
        Holding h = a.holdings.get(o.code);
        if (buy) {
            if (h == null) {
                h = new Holding();
                a.holdings.put(o.code, h);
            }
            h.cost = (h.cost * h.amount + money) / (h.amount + amount);
            h.amount += amount;
            h.enable += amount;
            a.frozen -= money;
            a.cash -= money;
        } else {
            h.amount -= amount;
            a.cash += money;
            if (h.amount == 0) {
                a.holdings.remove(o.code);
            }
        }
        o.done += amount;
        o.status = o.done == o.amount ? "8" : "7";
        a.deals.add(new JSONObject().put("init_date", o.date).put("entrust_date", o.date).put("business_time", o.time)
                .put("entrust_no", String.valueOf(o.no)).put("otc_code", o.code).put("otc_name", name(o.code)).put("otc_prop", o.prop)
                .put("business_flag", buy ? "35018" : "35017").put("business_price", money(o.price))
                .put("business_amount", String.valueOf(amount)).put("business_balance", money(money)));
    }

    private JSONObject row(Account a, Order o) throws JSONException {
        return new JSONObject().put("position_str", String.format(Locale.ROOT, "%d%08d", o.date, o.no))
                .put("batch_no", String.valueOf(o.no)).put("entrust_no", String.valueOf(o.no))
                .put("report_no", String.valueOf(o.no)).put("report_time", String.valueOf(o.time))
                .put("entrust_time", String.valueOf(o.time)).put("entrust_date", String.valueOf(o.date))
                .put("entrust_price", money(o.price)).put("business_price", money(o.done > 0 ? o.price : 0))
                .put("entrust_amount", String.valueOf(o.amount)).put("business_amount", String.valueOf(o.done))
                .put("otcexch_type", "O1").put("otc_account", a.id).put("otc_code", o.code).put("otc_name", name(o.code))
                .put("otc_prop", o.prop).put("entrust_status", o.status).put("cancel_info", "");
    }

    /** Today only, or start_date..end_date of the request (yyyymmdd). */
    private static boolean inRange(int date, JSONObject req, boolean todayOnly, int today) {
        if (todayOnly) {
            return date == today;
        }
        return date >= req.optInt("start_date", 0) && date <= req.optInt("end_date", Integer.MAX_VALUE);
    }

    private static JSONArray limit(JSONArray rows, JSONObject req) throws JSONException {
        int max = req.optInt("request_num", rows.length());
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length() && i < max; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private double marketValue(Account a) {
        double value = 0;
        for (Map.Entry<String, Holding> e : a.holdings.entrySet()) {
            value += e.getValue().amount * last(e.getKey());
        }
        return value;
    }

    private double last(String code) {
        Double last = lasts.get(code);
        return last == null ? 0 : last;
    }

    private String name(String code) {
        String name = names.get(code);
        return name == null ? code : name;
    }

    /** {yyyymmdd, hhmmss} now. */
    private static int[] today() {
        LocalDateTime now = LocalDateTime.now();
        return new int[] { now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth(),
                now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond() };
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_no", 0);
    }

    private static JSONObject error(String info) {
        try {
            return new JSONObject().put("error_no", -1).put("error_info", info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject read(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
