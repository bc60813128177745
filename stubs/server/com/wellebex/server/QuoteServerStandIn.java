/*
 * Stand-in for the H5 quote server (assets/www/quote_servers.json): the real server cannot be had.
 * See the class comment.
 */
package com.wellebex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.ZlibUtils;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.TemplateParser;
import com.wellebex.message.utils.ByteUtils;
import com.wellebex.message.utils.HSBlowfish;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the H5 quote server, which cannot be had. It speaks the protocol of the app's own
 * message library (frames, template sync, template-driven records) on 127.0.0.1 and computes every
 * answer from the instrument file it is given (stubs/server/quote/instruments.json): snapshots,
 * searches, rankings, trends, K-lines, ticks, blocks and F10 text, and pushes snapshots to
 * subscribers. The template it serves is stubs/server/quote/h5_template.xml.
 *
 * Run: java -cp ... com.wellebex.server.QuoteServerStandIn [port [instruments.json [template.xml [appSecret]]]]
 */
public class QuoteServerStandIn {
    public static final String DEFAULT_TEMPLATE = "stubs/server/quote/h5_template.xml";
    public static final String DEFAULT_INSTRUMENTS = "stubs/server/quote/instruments.json";
    static final int BIZ_ID = 3;
    static final int ERR_NOT_LOGGED_IN = 1;
    static final int ERR_LOGIN_REFUSED = 2;
    static final int ERR_UNKNOWN_CODE = 3;
    static final int ERR_UNKNOWN_FUNCTION = 4;
    static final int HEARTBEAT_SECONDS = 30;

    private final byte[] mTemplate;
    private final int mTemplateCrc;
    private final int mTemplateVersion = 1;
    private final HashMap<String, HsBiz> mBizs;
    private final String mAppSecret;
    private final Data mData;
    private final AtomicInteger mTemplatesSent = new AtomicInteger();
    private final List<Client> mClients = new CopyOnWriteArrayList<Client>();
    private ServerSocket mServer;
    private volatile boolean mStopped;
    private int mPushInterval = 3000;

    public QuoteServerStandIn(File template, File instruments, String appSecret) throws IOException {
        mTemplate = ZlibUtils.compress(Files.readAllBytes(template.toPath()));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(mTemplate);
        mTemplateCrc = (int) crc.getValue();
        File parsed = File.createTempFile("h5_template", ".z");
        try {
            FileOutputStream os = new FileOutputStream(parsed);
            os.write(mTemplate);
            os.close();
            mBizs = new TemplateParser(parsed.getPath()).getBizs();
        } finally {
            parsed.delete();
        }
        if (mBizs == null || mBizs.get(String.valueOf(BIZ_ID)) == null) {
            throw new IOException("template " + template + " does not parse");
        }
        mAppSecret = appSecret;
        Reader reader = new InputStreamReader(Files.newInputStream(instruments.toPath()), StandardCharsets.UTF_8);
        try {
            mData = new Data(JsonParser.parseReader(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    /** Milliseconds between two pushes to subscribers. */
    public void setPushInterval(int ms) {
        mPushInterval = ms;
    }

    /** Number of full templates sent (clients whose cached template was out of date). */
    public int templatesSent() {
        return mTemplatesSent.get();
    }

    /** Listens on 127.0.0.1; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mStopped) {
                    try {
                        Socket socket = mServer.accept();
                        Client client = new Client(socket);
                        mClients.add(client);
                        client.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "QuoteServerStandIn-accept");
        accept.setDaemon(true);
        accept.start();
        Thread push = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mStopped) {
                    try {
                        Thread.sleep(mPushInterval);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (Client client : mClients) {
                        client.pushAll();
                    }
                }
            }
        }, "QuoteServerStandIn-push");
        push.setDaemon(true);
        push.start();
        return mServer.getLocalPort();
    }

    public void stop() {
        mStopped = true;
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (IOException e) {
            // closed
        }
        for (Client client : mClients) {
            client.close();
        }
    }

    /** Closes every client connection, as a server restart would; the server keeps listening. */
    public void dropConnections() {
        for (Client client : mClients) {
            client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_INSTRUMENTS);
        File template = new File(args.length > 2 ? args[2] : DEFAULT_TEMPLATE);
        String secret = args.length > 3 ? args[3] : "YOUR_APP_SECRET";
        QuoteServerStandIn server = new QuoteServerStandIn(template, data, secret);
        System.out.println("quote stand-in on 127.0.0.1:" + server.start(port));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ one connection

    class Client {
        final Socket mSocket;
        OutputStream mOut;
        String mUser;
        final Set<Instrument> mSubscribed = Collections.synchronizedSet(new HashSet<Instrument>());

        Client(Socket socket) {
            mSocket = socket;
        }

        void start() throws IOException {
            mOut = mSocket.getOutputStream();
            final DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            handle(HsSdkMessage.read(in));
                        }
                    } catch (IOException e) {
                        // peer closed
                    } finally {
                        close();
                    }
                }
            }, "QuoteServerStandIn-client");
            reader.setDaemon(true);
            reader.start();
        }

        void close() {
            mClients.remove(this);
            try {
                mSocket.close();
            } catch (IOException e) {
                // closed
            }
        }

        void send(int type, int messageId, byte[] body) {
            byte[] frame = new HsSdkMessage(new HsProtoHeader(type, messageId, body.length), body).serialize();
            try {
                synchronized (this) {
                    mOut.write(frame);
                    mOut.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void handle(HsSdkMessage frame) throws IOException {
            switch (frame.getHeader().getType()) {
            case HsSdkMessage.SDK_SYN:
                syncTemplate(frame.getHeader().getMessageId(), frame.getMessage());
                break;
            case HsSdkMessage.SDK_HEARTBEAT:
                send(HsSdkMessage.SDK_HEARTBEAT, 0, new byte[0]);
                break;
            case HsSdkMessage.SDK_BIZ:
                HsCommMessage request = HsCommMessage.parse(frame.getMessage(), mBizs);
                HsCommMessage reply = new HsCommMessage(mBizs.get(String.valueOf(BIZ_ID)), BIZ_ID,
                        request.getFunctionId(), HsCommMessage.PACKET_REPLY);
                reply.SequenceNo = request.SequenceNo;
                try {
                    answer(request.getFunctionId(), request.getBodyRecord(), reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new HsCommMessage(mBizs.get(String.valueOf(BIZ_ID)), BIZ_ID,
                            request.getFunctionId(), HsCommMessage.PACKET_REPLY);
                    reply.SequenceNo = request.SequenceNo;
                    reply.setErrorNo(ERR_UNKNOWN_FUNCTION);
                }
                send(HsSdkMessage.SDK_BIZ, 0, reply.getMessageBuffer());
                break;
            default:
                break;
            }
        }

        /** Body [0] when the client's crc and version match, else [1][crc][version][length][template]. */
        void syncTemplate(int messageId, byte[] body) throws IOException {
            int crc = body.length >= 8 ? ByteUtils.bytesToInt(body, 0) : 0;
            int version = body.length >= 8 ? ByteUtils.bytesToInt(body, 4) : 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (crc == mTemplateCrc && version == mTemplateVersion) {
                out.write(0);
            } else {
                out.write(1);
                out.write(ByteUtils.intToBytes(mTemplateCrc));
                out.write(ByteUtils.intToBytes(mTemplateVersion));
                out.write(ByteUtils.intToBytes(mTemplate.length));
                out.write(mTemplate);
                mTemplatesSent.incrementAndGet();
            }
            send(HsSdkMessage.SDK_SYN, messageId, out.toByteArray());
        }

        void answer(int function, HsCommRecord req, HsCommMessage reply) throws Exception {
            HsCommRecord body = reply.getBodyRecord();
            if (function == 1001 || function == 1005 || function == 1007) {
                user(function, req, reply);
                return;
            }
            if (mUser == null) {
                reply.setErrorNo(ERR_NOT_LOGGED_IN);
                return;
            }
            switch (function) {
            case 2002:
                marketInfo(req, body);
                break;
            case 3001:
                realtime(req, body, reply);
                break;
            case 3002:
                search(req, body);
                break;
            case 4001:
                subscribe(req, body);
                break;
            case 5001:
                ranking(req, body);
                break;
            case 6001:
                trend(req, body, reply);
                break;
            case 6002:
                kline(req, body, reply);
                break;
            case 6005:
                ticks(req, body, reply);
                break;
            case 8001:
                blockRanking(req, body, reply);
                break;
            case 8002:
                relatedBlocks(req, body, reply);
                break;
            case 2006:
                f10Titles(req, body, reply);
                break;
            case 2007:
                f10Text(req, body, reply);
                break;
            default:
                reply.setErrorNo(ERR_UNKNOWN_FUNCTION);
            }
        }

        // -------------------------------------------------------------- users

        void user(int function, HsCommRecord req, HsCommMessage reply) throws Exception {
            HSBlowfish blowfish = new HSBlowfish(mAppSecret);
            JsonObject info;
            try {
                info = JsonParser.parseString(new String(blowfish.decode(req.getRawdataValue(20123)),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                // wrong app secret or garbage
                reply.setErrorNo(ERR_LOGIN_REFUSED);
                return;
            }
            JsonObject answer = new JsonObject();
            if (function == 1005) {
                String name = info.has("user_name") && !info.get("user_name").isJsonNull()
                        ? info.get("user_name").getAsString() : "";
                String password = info.has("password") && !info.get("password").isJsonNull()
                        ? info.get("password").getAsString() : "";
                if (name.isEmpty()) {
                    name = "guest" + mData.users.size();
                    password = UUID.randomUUID().toString().substring(0, 8);
                }
                if (mData.users.containsKey(name)) {
                    answer.addProperty("result", 1);
                } else {
                    mData.users.put(name, password);
                    answer.addProperty("result", 0);
                    answer.addProperty("user_name", name);
                    answer.addProperty("password", password);
                }
            } else if (function == 1007) {
                if (mUser == null) {
                    reply.setErrorNo(ERR_NOT_LOGGED_IN);
                    return;
                }
                answer.addProperty("result", 0);
                answer.addProperty("user_name", mUser);
            } else {
                String name = info.has("user_name") ? info.get("user_name").getAsString() : null;
                String password = info.has("password") ? info.get("password").getAsString() : null;
                if (name == null || password == null || !password.equals(mData.users.get(name))) {
                    answer.addProperty("result", 1);
                    reply.setErrorNo(ERR_LOGIN_REFUSED);
                } else {
                    mUser = name;
                    answer.addProperty("result", 0);
                    answer.addProperty("user_name", name);
                    reply.getHeaderRecord().setFieldValue(8, UUID.randomUUID().toString().getBytes());
                    reply.getBodyRecord().setFieldValue(108, HEARTBEAT_SECONDS);
                }
            }
            reply.getBodyRecord().setFieldValue(20123,
                    blowfish.encode(answer.toString().getBytes(StandardCharsets.UTF_8)));
        }

        // -------------------------------------------------------------- markets

        void marketInfo(HsCommRecord req, HsCommRecord body) {
            HsCommSequenceItem out = body.newSequenceField(30065);
            for (HsCommRecord r : records(req, 30065)) {
                JsonObject market = mData.markets.get(r.getStringValue(20018));
                if (market == null) {
                    continue;
                }
                HsCommRecord m = out.newRecord();
                m.setFieldValue(20018, market.get("code").getAsString());
                m.setFieldValue(20019, market.get("name").getAsString());
                m.setFieldValue(230, mData.date);
                m.setFieldValue(75, mData.date);
                m.setFieldValue(20021, 0);
                m.setFieldValue(20020, market.get("timezone").getAsInt());
                m.setFieldValue(128, market.get("timezoneCode").getAsString());
                m.setFieldValue(71, market.get("precision").getAsInt());
                HsCommSequenceItem types = m.newSequenceField(20022);
                for (JsonElement e : market.getAsJsonArray("types")) {
                    JsonObject type = e.getAsJsonObject();
                    HsCommRecord t = types.newRecord();
                    t.setFieldValue(167, type.get("type").getAsString());
                    t.setFieldValue(20023, type.get("name").getAsString());
                    t.setFieldValue(20024, type.get("unit").getAsInt());
                    t.setFieldValue(71, type.get("precision").getAsInt());
                    t.setFieldValue(75, mData.date);
                    HsCommSequenceItem times = t.newSequenceField(20025);
                    for (JsonElement s : type.getAsJsonArray("sessions")) {
                        HsCommRecord time = times.newRecord();
                        time.setFieldValue(20026, s.getAsJsonArray().get(0).getAsInt());
                        time.setFieldValue(20027, s.getAsJsonArray().get(1).getAsInt());
                    }
                }
            }
        }

        // -------------------------------------------------------------- snapshots

        void realtime(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            List<Instrument> stocks = instruments(records(req, 20030));
            if (stocks.isEmpty()) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            Set<Integer> fields = fieldList(req);
            HsCommSequenceItem out = body.newSequenceField(20030);
            for (Instrument in : stocks) {
                snapshot(in, fields, out.newRecord());
            }
        }

        void search(HsCommRecord req, HsCommRecord body) {
            String key = req.getStringValue(48).toUpperCase();
            int max = req.getIntValue(20062);
            List<String> types = new ArrayList<String>();
            for (HsCommRecord r : records(req, 20022)) {
                types.add(r.getStringValue(167).toUpperCase());
            }
            HsCommSequenceItem out = body.newSequenceField(20030);
            for (Instrument in : mData.instruments) {
                if (max > 0 && out.getRecordCount() >= max) {
                    break;
                }
                boolean match = in.code.toUpperCase().startsWith(key) || in.name.toUpperCase().startsWith(key)
                        || (in.pinyin != null && in.pinyin.startsWith(key));
                if (match && (types.isEmpty() || typeMatches(in.type, types))) {
                    HsCommRecord r = out.newRecord();
                    r.setFieldValue(55, in.name);
                    r.setFieldValue(48, in.code);
                    r.setFieldValue(167, in.type);
                    r.setFieldValue(20100, in.marker);
                }
            }
        }

        void subscribe(HsCommRecord req, HsCommRecord body) {
            List<Instrument> stocks = instruments(records(req, 20030));
            HsCommSequenceItem out = body.newSequenceField(20030);
            for (Instrument in : stocks) {
                if (req.getIntValue(13) == 2) {
                    mSubscribed.remove(in);
                } else {
                    mSubscribed.add(in);
                }
            }
            synchronized (mSubscribed) {
                for (Instrument in : mSubscribed) {
                    HsCommRecord r = out.newRecord();
                    r.setFieldValue(48, in.code);
                    r.setFieldValue(167, in.type);
                }
            }
            if (req.getIntValue(13) != 2 && !stocks.isEmpty()) {
                // the first snapshot goes out right after the reply
                final List<Instrument> fresh = stocks;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        push(fresh);
                    }
                });
                t.setDaemon(true);
                t.start();
            }
        }

        void pushAll() {
            List<Instrument> stocks;
            synchronized (mSubscribed) {
                stocks = new ArrayList<Instrument>(mSubscribed);
            }
            if (!stocks.isEmpty()) {
                push(stocks);
            }
        }

        void push(List<Instrument> stocks) {
            HsCommMessage msg = new HsCommMessage(mBizs.get(String.valueOf(BIZ_ID)), BIZ_ID, 4001,
                    HsCommMessage.PACKET_PUSH);
            HsCommSequenceItem out = msg.getBodyRecord().newSequenceField(20030);
            for (Instrument in : stocks) {
                snapshot(in, null, out.newRecord());
            }
            try {
                send(HsSdkMessage.SDK_BIZ, 0, msg.getMessageBuffer());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // -------------------------------------------------------------- rankings

        void ranking(HsCommRecord req, HsCommRecord body) {
            List<Instrument> pool;
            List<HsCommRecord> byStocks = records(req, 20070);
            if (!byStocks.isEmpty()) {
                pool = instruments(byStocks);
            } else {
                List<String> types = new ArrayList<String>();
                for (HsCommRecord r : records(req, 20071)) {
                    types.add(r.getStringValue(167).toUpperCase());
                }
                pool = new ArrayList<Instrument>();
                for (Instrument in : mData.instruments) {
                    if (typeMatches(in.type, types)) {
                        pool.add(in);
                    }
                }
            }
            rank(pool, req, body);
        }

        void blockRanking(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument block = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (block == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            rank(mData.members(block), req, body);
        }

        /** Sorts by field 20068 (102: 0 ascending, 1 descending), pages by 50002 and 20047. */
        void rank(List<Instrument> pool, HsCommRecord req, HsCommRecord body) {
            final int sortField = req.getIntValue(20068);
            final boolean descending = req.getIntValue(102) == 1;
            long marker = req.getInt64Value(20100);
            final HashMap<Instrument, HsCommRecord> all = new HashMap<Instrument, HsCommRecord>();
            List<Instrument> sorted = new ArrayList<Instrument>();
            for (Instrument in : pool) {
                if (marker == 0 || (in.marker & marker) != 0) {
                    HsCommRecord full = new HsCommRecord();
                    snapshot(in, null, full);
                    all.put(in, full);
                    sorted.add(in);
                }
            }
            Collections.sort(sorted, new Comparator<Instrument>() {
                @Override
                public int compare(Instrument a, Instrument b) {
                    HsFieldItem x = all.get(a).getItemByFieldId(sortField);
                    HsFieldItem y = all.get(b).getItemByFieldId(sortField);
                    // text fields sort as text, numbers (absent ones as 0) as numbers
                    boolean text = x.getValue() instanceof String || y.getValue() instanceof String;
                    int c = text ? x.toString().compareTo(y.toString()) : Long.compare(x.longValue(), y.longValue());
                    return descending ? -c : c;
                }
            });
            int begin = Math.max(0, req.getIntValue(50002));
            int count = req.getIntValue(20047);
            int end = count > 0 ? Math.min(sorted.size(), begin + count) : sorted.size();
            Set<Integer> fields = fieldList(req);
            HsCommSequenceItem out = body.newSequenceField(20070);
            for (int i = begin; i < end; i++) {
                snapshot(sorted.get(i), fields, out.newRecord());
            }
        }

        void relatedBlocks(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument in = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (in == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            Set<Integer> fields = fieldList(req);
            HsCommSequenceItem out = body.newSequenceField(20030);
            for (String code : in.blocks) {
                Instrument block = mData.byCode(code);
                if (block != null && block.type.startsWith("XB")) {
                    snapshot(block, fields, out.newRecord());
                }
            }
        }

        // -------------------------------------------------------------- series

        void trend(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument in = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (in == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            long unit = mData.unit(in.type);
            body.setFieldValue(20041, mData.date);
            HsCommSequenceItem out = body.newSequenceField(20043);
            long volume = 0;
            double money = 0;
            for (double[] m : in.minutes) {
                volume += (long) m[5];
                money += m[4] * m[5];
                HsCommRecord r = out.newRecord();
                r.setFieldValue(44, price(m[4], unit));
                long avg = volume > 0 ? price(money / volume, unit) : price(m[4], unit);
                r.setFieldValue(49, avg);
                r.setFieldValue(50, avg);
                r.setFieldValue(387, volume);
                r.setFieldValue(8504, Math.round(money));
            }
        }

        void kline(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument in = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (in == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            List<double[]> bars = bars(in, req.getIntValue(20044));
            long date = req.getInt64Value(20041);
            long time = req.getInt64Value(10014);
            int count = req.getIntValue(20047);
            int from = 0;
            int to = bars.size();
            if (date != 0) {
                // the bars before the begin bar (direction 1) or after it (2), not that bar itself;
                // an answer after it always holds the newest bar, the one still changing
                boolean after = req.getIntValue(20046) == 2;
                int at = 0;
                while (at < bars.size() && (key(bars.get(at)) < date * 10000 + time
                        || after && key(bars.get(at)) == date * 10000 + time)) {
                    at++;
                }
                if (after) {
                    from = Math.max(0, Math.min(at, bars.size() - 1));
                } else {
                    to = at;
                }
            }
            if (count > 0) {
                if (req.getIntValue(20046) == 2 && date != 0) {
                    to = Math.min(to, from + count);
                } else {
                    from = Math.max(from, to - count);
                }
            }
            long unit = mData.unit(in.type);
            HsCommSequenceItem out = body.newSequenceField(20050);
            for (int i = from; i < to; i++) {
                double[] b = bars.get(i);
                HsCommRecord r = out.newRecord();
                r.setFieldValue(20041, (long) b[0]);
                r.setFieldValue(10014, (long) b[1]);
                r.setFieldValue(10018, price(b[2], unit));
                r.setFieldValue(332, price(b[3], unit));
                r.setFieldValue(333, price(b[4], unit));
                r.setFieldValue(10204, price(b[5], unit));
                r.setFieldValue(387, (long) b[6]);
                r.setFieldValue(8504, Math.round(b[7]));
            }
        }

        void ticks(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument in = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (in == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            int begin = Math.max(0, req.getIntValue(50002));
            int count = req.getIntValue(20047);
            int size = in.ticks.size();
            int from;
            int to;
            if (req.getIntValue(20046) == 2) {
                from = Math.min(size, begin);
                to = count > 0 ? Math.min(size, from + count) : size;
            } else {
                // counted back from the newest
                to = Math.max(0, size - begin);
                from = count > 0 ? Math.max(0, to - count) : 0;
            }
            long unit = mData.unit(in.type);
            HsCommSequenceItem out = body.newSequenceField(106);
            for (int i = from; i < to; i++) {
                double[] t = in.ticks.get(i);
                HsCommRecord r = out.newRecord();
                r.setFieldValue(44, price(t[1], unit));
                r.setFieldValue(387, (long) t[2]);
                r.setFieldValue(20014, (long) t[0] * 100000); // HHmmssSSS, as the app's reader takes it
                r.setFieldValue(109, (long) t[3]);
            }
        }

        // -------------------------------------------------------------- F10

        void f10Titles(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument in = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (in == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            HsCommSequenceItem out = body.newSequenceField(20137);
            for (int i = 0; i < in.f10.size(); i++) {
                HsCommRecord r = out.newRecord();
                r.setFieldValue(20144, in.f10.get(i)[0].getBytes(Charset.forName("GB2312")));
                r.setFieldValue(20145, filePk(in, i));
                r.setFieldValue(20139, in.type.startsWith("XSHE") ? 2 : 1);
            }
        }

        void f10Text(HsCommRecord req, HsCommRecord body, HsCommMessage reply) {
            Instrument in = mData.find(req.getStringValue(48), req.getStringValue(167));
            if (in == null) {
                reply.setErrorNo(ERR_UNKNOWN_CODE);
                return;
            }
            HsCommSequenceItem out = body.newSequenceField(20148);
            for (HsCommRecord pk : records(req, 20147)) {
                for (int i = 0; i < in.f10.size(); i++) {
                    if (filePk(in, i) == pk.getInt64Value(20145)) {
                        out.newRecord().setFieldValue(96, in.f10.get(i)[1].getBytes(Charset.forName("GB2312")));
                    }
                }
            }
        }

        long filePk(Instrument in, int index) {
            return (in.code.hashCode() & 0xffffffL) * 100 + index + 1;
        }
    }

    // ------------------------------------------------------------------ computing

    static List<HsCommRecord> records(HsCommRecord record, int fieldId) {
        List<HsCommRecord> list = new ArrayList<HsCommRecord>();
        HsFieldItem item = record.getItemByFieldId(fieldId);
        if (item instanceof HsCommSequenceItem) {
            HsCommSequenceItem seq = (HsCommSequenceItem) item;
            for (int i = 0; i < seq.getRecordCount(); i++) {
                list.add(seq.getRecord(i));
            }
        }
        return list;
    }

    /** The 20057 field ids asked for; null (all fields) when none are given. */
    static Set<Integer> fieldList(HsCommRecord req) {
        List<HsCommRecord> list = records(req, 20057);
        if (list.isEmpty()) {
            return null;
        }
        Set<Integer> fields = new HashSet<Integer>();
        for (HsCommRecord r : list) {
            fields.add(r.getIntValue(20069));
        }
        return fields;
    }

    /** A filter type matches equal types and, without a sub-type, every type of that market. */
    static boolean typeMatches(String type, List<String> filters) {
        String t = type.toUpperCase();
        for (String f : filters) {
            if (t.equals(f) || t.startsWith(f + ".")) {
                return true;
            }
        }
        return false;
    }

    List<Instrument> instruments(List<HsCommRecord> stocks) {
        List<Instrument> list = new ArrayList<Instrument>();
        for (HsCommRecord r : stocks) {
            Instrument in = mData.find(r.getStringValue(48), r.getStringValue(167));
            if (in != null) {
                list.add(in);
            }
        }
        return list;
    }

    static long price(double p, long unit) {
        return Math.round(p * unit);
    }

    static long key(double[] bar) {
        return (long) bar[0] * 10000 + (long) bar[1];
    }

    /**
     * Bars [date, time, open, high, low, close, volume, money] for a period code: 1 one minute,
     * 2/3/4/5 five/fifteen/thirty/sixty minutes of today's minute bars; 6 day, 7 week, 8 month of
     * the daily bars plus today.
     */
    List<double[]> bars(Instrument in, int period) {
        List<double[]> out = new ArrayList<double[]>();
        int minutes;
        switch (period) {
        case 1: minutes = 1; break;
        case 2: minutes = 5; break;
        case 3: minutes = 15; break;
        case 4: minutes = 30; break;
        case 5: minutes = 60; break;
        default: minutes = 0;
        }
        if (minutes > 0) {
            for (int i = 0; i < in.minutes.size(); i += minutes) {
                double[] bar = null;
                for (int j = i; j < Math.min(in.minutes.size(), i + minutes); j++) {
                    double[] m = in.minutes.get(j);
                    bar = merge(bar, new double[] { mData.date, m[0], m[1], m[2], m[3], m[4], m[5], m[4] * m[5] });
                }
                out.add(bar);
            }
            return out;
        }
        List<double[]> days = new ArrayList<double[]>(in.days);
        double[] today = in.today(mData.date);
        if (today != null && (days.isEmpty() || days.get(days.size() - 1)[0] < mData.date)) {
            days.add(today);
        }
        if (period != 7 && period != 8) {
            return days;
        }
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        long group = -1;
        double[] bar = null;
        for (double[] d : days) {
            LocalDate day = LocalDate.parse(String.valueOf((long) d[0]), f);
            long g = period == 7 ? day.get(IsoFields.WEEK_BASED_YEAR) * 100L + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : day.getYear() * 100L + day.getMonthValue();
            if (g != group && bar != null) {
                out.add(bar);
                bar = null;
            }
            group = g;
            bar = merge(bar, d);
        }
        if (bar != null) {
            out.add(bar);
        }
        return out;
    }

    /** Adds bar b (later) to a: first open, highest high, lowest low, last close, summed volume. */
    static double[] merge(double[] a, double[] b) {
        if (a == null) {
            return b.clone();
        }
        return new double[] { b[0], b[1], a[2], Math.max(a[3], b[3]), Math.min(a[4], b[4]), b[5], a[6] + b[6], a[7] + b[7] };
    }

    /**
     * Fills rec with the instrument's snapshot, only the fields asked for (all when null).
     */
    void snapshot(Instrument in, Set<Integer> fields, HsCommRecord rec) {
        Snap s = new Snap(in);
        LinkedHashMap<Integer, Object> v = new LinkedHashMap<Integer, Object>();
        v.put(48, in.code);
        v.put(55, in.name);
        v.put(167, in.type);
        v.put(20100, in.marker);
        v.put(20031, in.industry);
        v.put(20032, in.currency);
        v.put(10178, s.time * 100000); // HHmmssSSS, as the app's readers take it
        v.put(20059, (long) in.minutes.size());
        v.put(10135, s.status);
        v.put(140, price(in.prevClose, s.unit));
        v.put(72, (long) mData.lot(in.type));
        if (!in.minutes.isEmpty()) {
            v.put(10018, price(s.open, s.unit));
            v.put(31, price(s.last, s.unit));
            v.put(332, price(s.high, s.unit));
            v.put(333, price(s.low, s.unit));
            v.put(10204, price(s.last, s.unit));
            v.put(49, price(s.avg, s.unit));
            v.put(50, price(s.avg, s.unit));
            v.put(30, s.current);
        }
        if (in.type.toUpperCase().endsWith(".ESA")) {
            v.put(20028, price(Math.round(in.prevClose * 110) / 100.0, s.unit));
            v.put(20029, price(Math.round(in.prevClose * 90) / 100.0, s.unit));
        }
        v.put(387, s.volume);
        v.put(8504, Math.round(s.money));
        v.put(20150, Math.round(s.money * s.unit));
        v.put(20033, s.inside);
        v.put(20034, s.outside);
        v.put(8503, (long) in.ticks.size());
        long change = price(s.last, s.unit) - price(in.prevClose, s.unit);
        long prev = price(in.prevClose, s.unit);
        if (!in.minutes.isEmpty()) {
            v.put(20037, change);
            v.put(20038, prev == 0 ? 0L : Math.round(change * 10000.0 / prev));
            v.put(46, prev == 0 ? 0L : Math.round((price(s.high, s.unit) - price(s.low, s.unit)) * 10000.0 / prev));
        }
        if (!in.days.isEmpty()) {
            double high = s.high;
            double low = in.minutes.isEmpty() ? Double.MAX_VALUE : s.low;
            for (double[] d : in.days) {
                high = Math.max(high, d[3]);
                low = Math.min(low, d[4]);
            }
            v.put(20036, price(high, s.unit));
            v.put(20035, price(low, s.unit));
        }
        // the price levels go with every snapshot: empty where the instrument has no book
        v.put(10068, Collections.emptyList());
        v.put(10069, Collections.emptyList());
        if (in.bid.size() + in.ask.size() > 0) {
            long bidVol = 0;
            long askVol = 0;
            List<HsCommRecord> bids = new ArrayList<HsCommRecord>();
            for (double[] b : in.bid) {
                bidVol += (long) b[1];
                bids.add(level(b, s.unit));
            }
            List<HsCommRecord> asks = new ArrayList<HsCommRecord>();
            for (double[] a : in.ask) {
                askVol += (long) a[1];
                asks.add(level(a, s.unit));
            }
            v.put(10068, bids);
            v.put(10069, asks);
            v.put(101, bidVol - askVol);
            v.put(99, bidVol + askVol == 0 ? 0L : Math.round((bidVol - askVol) * 10000.0 / (bidVol + askVol)));
        }
        if (in.totalShares > 0) {
            v.put(20063, in.totalShares);
            v.put(110, in.floatShares);
            v.put(91, Math.round(s.last * in.totalShares));
            v.put(111, Math.round(s.last * in.floatShares));
            v.put(97, in.floatShares == 0 ? 0L : Math.round(s.volume * 10000.0 / in.floatShares));
        }
        if (in.eps != 0) {
            v.put(112, price(in.eps, s.unit));
            v.put(20064, price(s.last / in.eps, s.unit));
        }
        List<Instrument> members = mData.members(in);
        if (!members.isEmpty()) {
            long up = 0;
            long down = 0;
            Instrument best = null;
            Instrument worst = null;
            for (Instrument m : members) {
                double pct = new Snap(m).percent(m);
                if (pct > 0) {
                    up++;
                } else if (pct < 0) {
                    down++;
                }
                if (best == null || pct > new Snap(best).percent(best)) {
                    best = m;
                }
                if (worst == null || pct < new Snap(worst).percent(worst)) {
                    worst = m;
                }
            }
            v.put(124, up);
            v.put(125, down);
            v.put(126, (long) members.size());
            v.put(1009, Collections.singletonList(leader(best)));
            v.put(1010, Collections.singletonList(leader(worst)));
        }
        for (Map.Entry<Integer, Object> e : v.entrySet()) {
            if (fields != null && !fields.contains(e.getKey())) {
                continue;
            }
            Object value = e.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof Long) {
                rec.setFieldValue(e.getKey(), (Long) value);
            } else if (value instanceof String) {
                rec.setFieldValue(e.getKey(), (String) value);
            } else {
                HsCommSequenceItem seq = rec.newSequenceField(e.getKey());
                for (Object o : (List<?>) value) {
                    copy((HsCommRecord) o, seq.newRecord());
                }
            }
        }
    }

    HsCommRecord leader(Instrument m) {
        Snap s = new Snap(m);
        HsCommRecord r = new HsCommRecord();
        r.setFieldValue(55, m.name);
        r.setFieldValue(48, m.code);
        r.setFieldValue(167, m.type);
        r.setFieldValue(31, price(s.last, s.unit));
        r.setFieldValue(20038, Math.round(s.percent(m) * 10000));
        return r;
    }

    static HsCommRecord level(double[] pv, long unit) {
        HsCommRecord r = new HsCommRecord();
        r.setFieldValue(20067, price(pv[0], unit));
        r.setFieldValue(39, (long) pv[1]);
        return r;
    }

    static void copy(HsCommRecord from, HsCommRecord to) {
        for (int id : new int[] { 55, 48, 167, 31, 20038, 20067, 39 }) {
            HsFieldItem item = from.getItemByFieldId(id);
            if (item != HsNoneItem.NoneItem) {
                if (item.getValue() instanceof Long) {
                    to.setFieldValue(id, item.longValue());
                } else {
                    to.setFieldValue(id, item.toString());
                }
            }
        }
    }

    /** What a snapshot derives from the minute bars and ticks. */
    class Snap {
        final long unit;
        double open;
        double high;
        double low;
        double last;
        double avg;
        long volume;
        double money;
        long current;
        long inside;
        long outside;
        long time;
        String status;

        Snap(Instrument in) {
            unit = mData.unit(in.type);
            last = in.prevClose;
            boolean first = true;
            for (double[] m : in.minutes) {
                if (first) {
                    first = false;
                    open = m[1];
                    high = m[2];
                    low = m[3];
                }
                high = Math.max(high, m[2]);
                low = Math.min(low, m[3]);
                last = m[4];
                volume += (long) m[5];
                money += m[4] * m[5];
                current = (long) m[5];
                time = (long) m[0];
            }
            avg = volume > 0 ? money / volume : last;
            for (double[] t : in.ticks) {
                if (t[3] == 1) {
                    outside += (long) t[2];
                } else if (t[3] == 2) {
                    inside += (long) t[2];
                }
            }
            int close = mData.closeTime(in.type);
            status = in.minutes.isEmpty() ? "PRETR" : time >= close ? "ENDTR" : "TRADE";
        }

        double percent(Instrument in) {
            return in.prevClose == 0 || in.minutes.isEmpty() ? 0 : (last - in.prevClose) / in.prevClose;
        }
    }

    // ------------------------------------------------------------------ the instrument file

    static class Instrument {
        String code;
        String type;
        String name;
        /** the name's pinyin initials, upper case */
        String pinyin;
        String industry;
        String currency;
        double prevClose;
        long marker;
        long totalShares;
        long floatShares;
        double eps;
        List<String> blocks = new ArrayList<String>();
        /** [hhmm, open, high, low, close, volume] */
        List<double[]> minutes = new ArrayList<double[]>();
        /** [hhmm, price, volume, flag 1 buy / 2 sell] */
        List<double[]> ticks = new ArrayList<double[]>();
        /** [yyyymmdd, 0, open, high, low, close, volume, money] */
        List<double[]> days = new ArrayList<double[]>();
        /** [price, volume] */
        List<double[]> bid = new ArrayList<double[]>();
        List<double[]> ask = new ArrayList<double[]>();
        /** [title, text] */
        List<String[]> f10 = new ArrayList<String[]>();

        double[] today(long date) {
            double[] bar = null;
            for (double[] m : minutes) {
                bar = merge(bar, new double[] { date, 0, m[1], m[2], m[3], m[4], m[5], m[4] * m[5] });
            }
            return bar;
        }
    }

    static class Data {
        final long date;
        final LinkedHashMap<String, JsonObject> markets = new LinkedHashMap<String, JsonObject>();
        final List<Instrument> instruments = new ArrayList<Instrument>();
        final Map<String, String> users = new java.util.concurrent.ConcurrentHashMap<String, String>();

        Data(JsonObject root) {
            date = root.get("date").getAsLong();
            for (JsonElement e : root.getAsJsonArray("markets")) {
                markets.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
            }
            for (JsonElement e : root.getAsJsonArray("users")) {
                users.put(e.getAsJsonObject().get("user_name").getAsString(),
                        e.getAsJsonObject().get("password").getAsString());
            }
            Gson gson = new Gson();
            for (JsonElement e : root.getAsJsonArray("instruments")) {
                JsonObject o = e.getAsJsonObject();
                Instrument in = new Instrument();
                in.code = o.get("code").getAsString();
                in.type = o.get("type").getAsString();
                in.name = o.get("name").getAsString();
                in.pinyin = o.has("pinyin") ? o.get("pinyin").getAsString() : null;
                in.industry = o.has("industry") ? o.get("industry").getAsString() : null;
                in.currency = o.has("currency") ? o.get("currency").getAsString() : null;
                in.prevClose = o.get("prevClose").getAsDouble();
                in.marker = o.has("marker") ? o.get("marker").getAsLong() : 0;
                in.totalShares = o.has("totalShares") ? o.get("totalShares").getAsLong() : 0;
                in.floatShares = o.has("floatShares") ? o.get("floatShares").getAsLong() : 0;
                in.eps = o.has("eps") ? o.get("eps").getAsDouble() : 0;
                if (o.has("blocks")) {
                    for (JsonElement b : o.getAsJsonArray("blocks")) {
                        in.blocks.add(b.getAsString());
                    }
                }
                rows(o, "minutes", in.minutes, gson);
                rows(o, "ticks", in.ticks, gson);
                rows(o, "bid", in.bid, gson);
                rows(o, "ask", in.ask, gson);
                if (o.has("days")) {
                    for (JsonElement d : o.getAsJsonArray("days")) {
                        double[] r = gson.fromJson(d, double[].class);
                        in.days.add(new double[] { r[0], 0, r[1], r[2], r[3], r[4], r[5], r[4] * r[5] });
                    }
                }
                if (o.has("f10")) {
                    for (JsonElement f : o.getAsJsonArray("f10")) {
                        in.f10.add(new String[] { f.getAsJsonObject().get("title").getAsString(),
                                f.getAsJsonObject().get("text").getAsString() });
                    }
                }
                instruments.add(in);
            }
        }

        static void rows(JsonObject o, String key, List<double[]> into, Gson gson) {
            if (o.has(key)) {
                JsonArray rows = o.getAsJsonArray(key);
                for (JsonElement r : rows) {
                    into.add(gson.fromJson(r, double[].class));
                }
            }
        }

        /** The instrument of that code and type; a bare market as the type (NEEQ) matches every type of that market. */
        Instrument find(String code, String type) {
            for (Instrument in : instruments) {
                if (in.code.equals(code) && typeMatches(in.type, Collections.singletonList(String.valueOf(type).toUpperCase()))) {
                    return in;
                }
            }
            return null;
        }

        Instrument byCode(String code) {
            for (Instrument in : instruments) {
                if (in.code.equals(code)) {
                    return in;
                }
            }
            return null;
        }

        /** The instruments that list this one among their blocks (constituents of a block or index). */
        List<Instrument> members(Instrument block) {
            List<Instrument> list = new ArrayList<Instrument>();
            for (Instrument in : instruments) {
                if (in.blocks.contains(block.code)) {
                    list.add(in);
                }
            }
            return list;
        }

        JsonObject typeOf(String type) {
            int dot = type.indexOf('.');
            JsonObject market = markets.get(dot < 0 ? type : type.substring(0, dot));
            if (market == null) {
                return null;
            }
            String sub = dot < 0 ? "" : type.substring(dot + 1);
            for (JsonElement e : market.getAsJsonArray("types")) {
                if (e.getAsJsonObject().get("type").getAsString().equalsIgnoreCase(sub)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        long unit(String type) {
            JsonObject t = typeOf(type);
            return t == null ? 1000 : t.get("unit").getAsLong();
        }

        int lot(String type) {
            JsonObject t = typeOf(type);
            return t == null || !t.has("lot") ? 100 : t.get("lot").getAsInt();
        }

        int closeTime(String type) {
            JsonObject t = typeOf(type);
            if (t == null) {
                return 1500;
            }
            JsonArray sessions = t.getAsJsonArray("sessions");
            return sessions.get(sessions.size() - 1).getAsJsonArray().get(1).getAsInt();
        }
    }
}
