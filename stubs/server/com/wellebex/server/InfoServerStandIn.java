/*
 * Stand-in for the info server (R.string.info_server_path_news / info_server_path_query, news,
 * notices, reports, F10 and fund net values): the real server cannot be had. A small HTTP server
 * on 127.0.0.1 that answers from the data file it is given (stubs/server/info/info.json) and
 * computes the pages; GET and POST alike, the parameters are the query string's.
 *
 *   .../news?function_id=F[,F...]&page_count&order&start_id[&page_no][&prod_code]
 *       stock lists F = 20103001 news | 20103002 notices | 20103004 reports, for prod_code:
 *         data[0][F][0][prod_code] = [{id, date, title, jsid, media, stock_code}]
 *       plain lists F = 20104001-20104007: data[0][F] = [{id, date, title, jsid, media}]
 *       newest first (order=desc), page_count rows after the row whose id is start_id (the
 *       page_no-th page when no row has it): fewer rows than page_count ends the list.
 *   .../news?function_id=F&id=N   details: data[0][F][0] = {id, title, date, media, content}
 *   .../query?function_id=F[,F...]&en_prod_code   F10 (20101002, 20101004, 20101005, 20101011,
 *       20101009, 20101010): data[0][F][0][en_prod_code] = [rows]
 *   .../fund_netvalue?en_prod_code&page_no&page_count   data[0]["20201001"][0][key] = rows
 *       {unit_nv, a_unit_nv, latest_weekly_yield, daily_profit, end_date}, newest first
 *   An unknown function, stock or id: {"error_no":"-1","error_info":...} without data.
 *
 * Data file (JSON): lists {F: [rows]} for 20104001-20104007; stocks {code: {F: [rows]}} with
 * the rows of 20103001/2/4 (id, date, title, media, content), of the F10 functions and of
 * 20201001 (fund net values). Codes are asked with or without the market suffix (600570.SS).
 *
 * Run: java -cp <test class path> com.wellebex.server.InfoServerStandIn [port [info.json]]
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the whole data file once in the constructor, then starts a loopback server whose single
 * handler drains the request body and picks a reply by path: a path ending in /fund_netvalue or
 * /query goes to its own builder, any other path goes to the item details when an id parameter is
 * present and to the paged lists otherwise. Every reply is sent with status 200 as UTF-8 JSON,
 * whether it carries data or an error, and a JSONException raised while building it turns into an
 * empty object. Each builder wraps its result through ok, so data is always a one-element array
 * holding an object keyed by function id. The data object is shared by all builders and is never
 * changed after the constructor, and close stops the server at once.
 */
public class InfoServerStandIn implements AutoCloseable {

    public static final String DEFAULT_DATA = "stubs/server/info/info.json";

    private final JSONObject data;
    private final HttpServer server;

    public InfoServerStandIn(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18767;
        new InfoServerStandIn(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("info stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject out;
        try {
            if (path.endsWith("/fund_netvalue")) {
                out = fundNetValue(q);
            } else if (path.endsWith("/query")) {
                out = f10(q);
            } else if (q.containsKey("id")) {
                out = details(q.get("function_id"), q.get("id"));
            } else {
                out = lists(q);
            }
        } catch (JSONException e) {
            out = new JSONObject();
        }
        byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** Stock lists for prod_code, or plain lists; several functions at once. */
    private JSONObject lists(Map<String, String> q) throws JSONException {
        JSONObject funcs = new JSONObject();
        String code = q.get("prod_code");
        for (String f : String.valueOf(q.get("function_id")).split(",")) {
            if (f.startsWith("20104")) {
                JSONArray rows = data.getJSONObject("lists").optJSONArray(f);
                if (rows == null) {
                    return error("unknown function " + f);
                }
                funcs.put(f, page(rows, q, null));
            } else if (f.startsWith("20103")) {
                JSONObject stock = stock(code);
                if (stock == null) {
                    return error("no such stock " + code);
                }
                JSONArray rows = stock.optJSONArray(f);
                JSONArray one = new JSONArray().put(new JSONObject().put(code,
                        page(rows == null ? new JSONArray() : rows, q, bare(code))));
                funcs.put(f, one);
            } else {
                return error("unknown function " + f);
            }
        }
        return ok(funcs);
    }

    /**
     * page_count rows, newest first unless order is asc: those after the row whose id is start_id,
     * or, when no row of this list has that id, the page_no-th page.
     */
    private static JSONArray page(JSONArray rows, Map<String, String> q, String stockCode) throws JSONException {
        List<JSONObject> sorted = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            sorted.add(rows.getJSONObject(i));
        }
        final boolean asc = "asc".equals(q.get("order"));
        sorted.sort((a, b) -> asc ? Long.compare(id(a), id(b)) : Long.compare(id(b), id(a)));
        int count = (int) number(q.get("page_count"), 20);
        int from = (int) (number(q.get("page_no"), 1) - 1) * count;
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getString("id").equals(q.get("start_id"))) {
                from = i + 1;
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : sorted.subList(Math.min(Math.max(0, from), sorted.size()), sorted.size())) {
            if (out.length() < count) {
                JSONObject item = new JSONObject().put("id", row.getString("id")).put("date", row.optString("date"))
                        .put("title", row.optString("title")).put("jsid", row.getString("id")).put("media", row.optString("media"));
                if (stockCode != null) {
                    item.put("stock_code", stockCode);
                }
                out.put(item);
            }
        }
        return out;
    }

    /** One item of any list by function and id, with its content. */
    private JSONObject details(String f, String id) throws JSONException {
        List<JSONArray> places = new ArrayList<JSONArray>();
        places.add(data.getJSONObject("lists").optJSONArray(String.valueOf(f)));
        JSONObject stocks = data.getJSONObject("stocks");
        for (Iterator<String> codes = stocks.keys(); codes.hasNext(); ) {
            places.add(stocks.getJSONObject(codes.next()).optJSONArray(String.valueOf(f)));
        }
        for (JSONArray rows : places) {
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("id").equals(id) && row.has("content")) {
                    return ok(new JSONObject().put(f, new JSONArray().put(row)));
                }
            }
        }
        return error("no item " + f + "/" + id);
    }

    /** F10 functions for en_prod_code. */
    private JSONObject f10(Map<String, String> q) throws JSONException {
        String code = q.get("en_prod_code");
        JSONObject stock = stock(code);
        if (stock == null) {
            return error("no such stock " + code);
        }
        JSONObject funcs = new JSONObject();
        for (String f : String.valueOf(q.get("function_id")).split(",")) {
            JSONArray rows = f.startsWith("201010") ? stock.optJSONArray(f) : null;
            if (rows == null) {
                return error("no " + f + " for " + code);
            }
            funcs.put(f, new JSONArray().put(new JSONObject().put(code, rows)));
        }
        return ok(funcs);
    }

    /** A fund's net values, newest first, page_no-th page of page_count. */
    private JSONObject fundNetValue(Map<String, String> q) throws JSONException {
        String code = String.valueOf(q.get("en_prod_code"));
        JSONObject stock = stock(code);
        JSONArray rows = stock == null ? null : stock.optJSONArray("20201001");
        if (rows == null) {
            return error("no net values for " + code);
        }
        List<JSONObject> sorted = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            sorted.add(rows.getJSONObject(i));
        }
        sorted.sort((a, b) -> b.optString("end_date").compareTo(a.optString("end_date")));
        int count = (int) number(q.get("page_count"), 20);
        int from = (int) (number(q.get("page_no"), 1) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i >= 0 && i < sorted.size() && out.length() < count; i++) {
            out.put(sorted.get(i));
        }
        // the app names the array code.market abbreviation; with none known that is "code."
        String key = code.contains(".") ? code : code + ".";
        return ok(new JSONObject().put("20201001", new JSONArray().put(new JSONObject().put(key, out))));
    }

    private JSONObject stock(String code) {
        return code == null ? null : data.optJSONObject("stocks") == null ? null : data.optJSONObject("stocks").optJSONObject(bare(code));
    }

    private static String bare(String code) {
        int dot = code.indexOf('.');
        return dot < 0 ? code : code.substring(0, dot);
    }

    private static long id(JSONObject row) {
        return number(row.optString("id"), 0);
    }

    private static long number(String s, long dflt) {
        try {
            return s == null ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static JSONObject ok(JSONObject funcs) throws JSONException {
        return new JSONObject().put("data", new JSONArray().put(funcs));
    }

    private static JSONObject error(String info) throws JSONException {
        return new JSONObject().put("error_no", "-1").put("error_info", info);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
