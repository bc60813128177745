/*
 * Sends each H5DataCenter request to one QuoteServerStandIn shared by all tests, which listens on
 * a free port and pushes snapshots every 200 ms. Before each test, ConnectionManager's private
 * static session lists are rewired through reflection to point at that port, and the test waits
 * for market info to load. Replies go to a main-looper Handler that records (what, obj) pairs.
 * await idles the looper, takes the first matching pair and unwraps it from QiiDataCenterMessage.
 * The server is stopped once after the class.
 */
package com.wellebex.quote.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.DealDetails;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.server.QuoteServerStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every data-center job through H5DataCenter and ConnectionManager against the stand-in quote
 * server on loopback (stubs/server/quote/instruments.json), checking what the caller's Handler
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public class H5DataCenterTest {
    /**
     * The server is created in the first setUp and then kept for every test, so startup is paid
     * only once.
     */
    private static QuoteServerStandIn sServer;
    private static int sPort;

    private final List<Object[]> mReceived = new ArrayList<Object[]>();
    /**
     * Messages are delivered only when await idles the main looper, so mReceived is touched only
     * on the test thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mReceived.add(new Object[] { msg.what, msg.obj });
        }
    };
    private H5DataCenter mDataCenter;
    private final Stock mStock = new Stock("600570", "XSHG.esa");

    static QuoteServerStandIn newServer() throws Exception {
        return new QuoteServerStandIn(new File(QuoteServerStandIn.DEFAULT_TEMPLATE),
                new File(QuoteServerStandIn.DEFAULT_INSTRUMENTS), "YOUR_APP_SECRET");
    }

    @Before
    public void setUp() throws Exception {
        if (sServer == null) {
            sServer = newServer();
            // A short push interval lets the subscriber test receive a snapshot quickly; start(0)
            // picks a free port and returns it.
            sServer.setPushInterval(200);
            sPort = sServer.start(0);
        }
        // Clearing the map makes awaitMarketInfo wait for the new sessions rather than pass on an
        // entry left by an earlier test.
        QuoteUtils.sMarketTypeMap.clear();
        connectTo(sPort);
        awaitMarketInfo();
        mDataCenter = new H5DataCenter();
    }

    @AfterClass
    public static void tearDownClass() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Drops every session and opens new ones to the servers of quote_servers.json, with the port
     * replaced by the stand-in's.
     */
    @SuppressWarnings("unchecked")
    static void connectTo(int port) throws Exception {
        // Old sessions are destroyed before the lists are cleared, so no earlier connection stays
        // open or answers.
        List<QiiSessionItem> items = (List<QiiSessionItem>) staticField("sQiiSessionItems");
        for (QiiSessionItem item : items) {
            item.destroy();
        }
        items.clear();
        ((Map<?, ?>) staticField("sQiiSessionItemMaps")).clear();
        ConnectionManager.loadServerConfigs();
        // Configs are reloaded from the file and then given the new port; a host other than
        // loopback fails the test at this point.
        for (QiiServerConfigItem config : (List<QiiServerConfigItem>) staticField("sQiiServerConfigItems")) {
            assertEquals("127.0.0.1", config.serverHost);
            config.serverPort = port;
        }
        ConnectionManager.createNecessarySession();
    }

    static Object staticField(String name) throws Exception {
        Field field = ConnectionManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void awaitMarketInfo() throws InterruptedException {
        // The map is keyed by the upper-case type "XSHG.ESA"; the wait polls every 20 ms for up to
        // 500 rounds, about ten seconds.
        for (int i = 0; i < 500 && QuoteUtils.sMarketTypeMap.get("XSHG.ESA") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("market info 2002 not loaded", QuoteUtils.sMarketTypeMap.get("XSHG.ESA"));
    }

    /** Runs the main looper until a message with this what arrives and returns its data. */
    @SuppressWarnings("unchecked")
    private <T> T await(int what) throws InterruptedException {
        // Each round idles the looper and then scans; the match is removed so a second await for
        // the same what gets the next message, and returning at once keeps the removal from
        // disturbing the loop.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] m : mReceived) {
                if ((Integer) m[0] == what) {
                    mReceived.remove(m);
                    return ((QiiDataCenterMessage) m[1]).getMessageData((T) null);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what);
    }

    private static List<String> codes(List<?> list) {
        List<String> codes = new ArrayList<String>();
        for (Object o : list) {
            // Any item that is not a Realtime is read as a Stock, so the lists passed in hold only
            // these two types.
            codes.add(o instanceof Realtime ? ((Realtime) o).getCode() : ((Stock) o).getStockcode());
        }
        return codes;
    }

    @Test
    public void realtimeOfOneStockIsComputedFromItsMinutes() throws Exception {
        // Prices for this stock use a unit of 1000.
        assertEquals(1000, QuoteUtils.getPriceUnit(mStock));
        mDataCenter.loadRealtime(mStock, mHandler, null);
        Realtime realtime = await(3001);
        assertEquals("600570", realtime.getCode());
        // The latest minute's price is 40.80 against a previous close of 40.00.
        assertEquals(40.80, realtime.getNewPrice(), 1e-9);
        assertEquals(40.00, realtime.getPreClosePrice(), 1e-9);
        assertEquals(40.00, realtime.getLowPrice(), 1e-9);
        assertEquals(430000, realtime.getTotalVolume());
        assertEquals(3, realtime.getBuyPriceList().size());
        assertEquals(40.70, realtime.getBuyPriceList().get(0).price, 1e-9);
    }

    @Test
    public void realtimeListLeavesOutUnknownCodesAndShowsNoChangeWithoutTrades() throws Exception {
        Object userInfo = "list";
        mDataCenter.loadListRealtime(new Stock[] { mStock, new Stock("999999", "XSHG.esa"),
                new Stock("000002", "XSHE.esa") }, mHandler, userInfo);
        ArrayList<Realtime> list = await(3001);
        // The unknown 999999 is left out and the order of the request is kept; 000002 has no
        // trades, so its price is 0 and its change is "--".
        assertEquals(java.util.Arrays.asList("600570", "000002"), codes(list));
        assertEquals(0.0, list.get(1).getNewPrice(), 0);
        assertEquals("--", list.get(1).getPriceChange());

        // a single unknown code gets nothing; the trend asked after it still arrives
        mDataCenter.loadRealtime(new Stock("999999", "XSHG.esa"), mHandler, null);
        // The trend reply arriving after the unanswered request shows that the connection still
        // works; no 3001 message should be left over.
        mDataCenter.loadTrends(mStock, mHandler, null);
        await(6001);
        for (Object[] m : mReceived) {
            assertTrue((Integer) m[0] != 3001);
        }
    }

    @Test
    public void searchMatchesCodeOrNamePrefixWithinTheTypes() throws Exception {
        // Type 0 searches every type; "60" matches the codes 600570 and 600000, in that order.
        mDataCenter.queryStocks("60", 0, mHandler, null, 0);
        ArrayList<Stock> byCode = await(3002);
        assertEquals(java.util.Arrays.asList("600570", "600000"), codes(byCode));
        assertEquals("XSHG.esa", byCode.get(0).getCodeType());

        // A name prefix also matches, but only within the listed types.
        mDataCenter.queryStocks("浦江", new String[] { "XSHG.esa" }, mHandler, null, 0);
        ArrayList<Stock> byName = await(3002);
        assertEquals(java.util.Arrays.asList("600000"), codes(byName));

        // "0000" matches no code in XSHG.esa, so the list is empty and not null.
        mDataCenter.queryStocks("0000", new String[] { "XSHG.esa" }, mHandler, null, 0);
        assertEquals(0, ((ArrayList<?>) await(3002)).size());
    }

    @Test
    public void subscriberReceivesPushedSnapshots() throws Exception {
        // Once subscribed, the pushes arrive at the server's interval; removing the subscriber
        // stops them reaching this handler.
        mDataCenter.addSubscriber(mHandler, mStock);
        Realtime pushed = await(3001);
        assertEquals("600570", pushed.getCode());
        assertEquals(40.80, pushed.getNewPrice(), 1e-9);
        mDataCenter.removeSubscriber(mHandler, mStock);
    }

    @Test
    public void rankingSortsAndPagesByTheRequestedField() throws Exception {
        // A flag of 1 sorts in the reverse order of the flag-0 call below, which the inline
        // comment traces as ascending.
        mDataCenter.loadRankingStocksData(new String[] { "XSHG.esa" }, 0, 10,
                CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, 1, mHandler, null);
        assertEquals(java.util.Arrays.asList("600570", "600000"), codes((ArrayList<?>) await(5001)));

        // Start 1 and count 2 skip 000002 at position 0 and return the next two.
        mDataCenter.loadRankingStocksData(new String[] { "XSHG.esa", "XSHE.esa" }, 1, 2,
                CommonTools.QUOTE_SORT.NEW_PRICE, 0, mHandler, null);
        // ascending by price: 000002 (none) 0, 600000 9.70, 000001 12.30, 600570 40.80
        assertEquals(java.util.Arrays.asList("600000", "000001"), codes((ArrayList<?>) await(5001)));

        // When a stock list is passed in, only those stocks are ranked, here in ascending order of
        // change percent.
        mDataCenter.loadRankingStocksData(new Stock[] { new Stock("000001", "XSHE.esa"), new Stock("600000", "XSHG.esa") },
                CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, 0, mHandler, null);
        assertEquals(java.util.Arrays.asList("600000", "000001"), codes((ArrayList<?>) await(5001)));
    }

    @Test
    public void trendCarriesMinuteVolumesFromTheCumulativeSeries() throws Exception {
        mDataCenter.loadTrends(mStock, mHandler, null);
        StockTrendData trend = await(6001);
        assertEquals(20261214, trend.getDate());
        assertEquals(6, trend.getItems().size());
        // Minute volumes are the differences of the cumulative series: 120000 and then 80000, so
        // the total after two minutes is 200000.
        assertEquals(120000, trend.getItems().get(0).getVol());
        assertEquals(80000, trend.getItems().get(1).getVol());
        assertEquals(40.50, trend.getItems().get(1).getPrice(), 1e-9);
    }

    @Test
    public void klinesAreAggregatedByPeriodAndPagedBackFromADate() throws Exception {
        // Period 2 groups the six minutes into two bars; the first spans 40.10 open, 40.60 high,
        // 40.00 low and 40.30 close, with a volume of 340000.
        mDataCenter.loadKline(mStock, 0, 0, 2, 10, mHandler, null);
        ArrayList<StockKlineItem> fiveMinutes = await(6002);
        assertEquals(2, fiveMinutes.size());
        StockKlineItem first = fiveMinutes.get(0);
        assertEquals(40.10, first.getOpenPrice(), 1e-9);
        assertEquals(40.60, first.getHighPrice(), 1e-9);
        assertEquals(40.00, first.getLowPrice(), 1e-9);
        assertEquals(40.30, first.getClosePrice(), 1e-9);
        assertEquals(340000, first.getVolume());

        // Period 7 returns four bars, and the second is dated 20261204.
        mDataCenter.loadKline(mStock, 0, 0, 7, 10, mHandler, null);
        ArrayList<StockKlineItem> weeks = await(6002);
        assertEquals(4, weeks.size());
        assertEquals(20261204, weeks.get(1).getDate());
        assertEquals(39.20, weeks.get(1).getOpenPrice(), 1e-9);
        assertEquals(40.00, weeks.get(1).getClosePrice(), 1e-9);

        // Period 8 returns two bars.
        mDataCenter.loadKline(mStock, 0, 0, 8, 10, mHandler, null);
        assertEquals(2, ((ArrayList<?>) await(6002)).size());

        // Given a date and a count of 2, period 6 returns the two bars before that date, oldest
        // first: 20261130 and 20261201.
        mDataCenter.loadKline(mStock, 20261204, 0, 6, 2, mHandler, null);
        ArrayList<StockKlineItem> before = await(6002);
        assertEquals(2, before.size());
        assertEquals(20261130, before.get(0).getDate());
        assertEquals(20261201, before.get(1).getDate());
    }

    @Test
    public void ticksArePagedBackFromTheNewest() throws Exception {
        // Start 0 and count 2 take the two newest ticks, in time order; the second has a price of
        // 40.80 and a trade flag of 1.
        mDataCenter.loadStockTick(mStock, 0, 2, mHandler, null);
        DealDetails latest = await(6005);
        assertEquals(2, latest.getDealDetails().size());
        assertEquals(93400000, latest.getDealDetails().get(0).getMinutes());
        assertEquals(40.80, latest.getDealDetails().get(1).getPrice(), 1e-9);
        assertEquals(1, latest.getDealDetails().get(1).getTradeFlag());

        // Start 2 skips those two and returns the next older pair, again oldest first.
        mDataCenter.loadStockTick(mStock, 2, 2, mHandler, null);
        DealDetails earlier = await(6005);
        assertEquals(93200000, earlier.getDealDetails().get(0).getMinutes());
        assertEquals(93300000, earlier.getDealDetails().get(1).getMinutes());
    }

    @Test
    public void blockRankingAndRelatedBlocksFollowBlockMembership() throws Exception {
        // Members of BK0001 are ranked by change percent with flag 1, giving 000001 and then
        // 600570.
        mDataCenter.loadBlockRankingStocksData(new BlockItem("BK0001", "XBHS.HY"), 0, 10,
                CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, 1, mHandler, null);
        assertEquals(java.util.Arrays.asList("000001", "600570"), codes((ArrayList<?>) await(8001)));

        // 600570 belongs only to BK0001, which is returned as a Realtime carrying that code.
        mDataCenter.loadStockRelatedBlocks(mStock, mHandler, null);
        ArrayList<Realtime> blocks = await(8002);
        assertEquals(java.util.Arrays.asList("BK0001"), codes(blocks));
    }

    @Test
    public void f10TitlesAndTextAreDecodedFromGb2312() throws Exception {
        mDataCenter.loadF10StockInfoTitleList(mStock, mHandler);
        ArrayList<HashMap<String, Object>> titles = await(2006);
        assertEquals(2, titles.size());
        assertEquals("公司简介", titles.get(0).get("title"));

        // The filepk of the second title selects its text, which comes back decoded from GB2312 as
        // one line.
        mDataCenter.loadF10StockInfo(mStock, mHandler, (Long) titles.get(1).get("filepk"));
        ArrayList<String> text = await(2007);
        assertEquals(java.util.Arrays.asList("总股本10亿股，流通股8亿股。"), text);
    }

    @Test
    public void unreachableServerIsRetriedOnTheNextRequestWithoutCrashing() throws Exception {
        // Binding port 0 and then closing gives a free port with nothing listening on it, so the
        // connection fails.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        connectTo(port);
        // The failed session is dropped on another thread; the test polls until getSession returns
        // null.
        for (int i = 0; i < 500 && ConnectionManager.getSession("1", "XSHG") != null; i++) {
            Thread.sleep(20);
        }
        assertNull(ConnectionManager.getSession("1", "XSHG"));
        // without a session the list request answers an empty list at once
        mDataCenter.loadListRealtime(new Stock[] { mStock }, mHandler, null);
        assertEquals(0, ((ArrayList<?>) await(3001)).size());

        QuoteServerStandIn late = newServer();
        try {
            // A server started later on the same port makes the retry possible; clearing the map
            // lets awaitMarketInfo confirm that a new session loaded market info.
            late.start(port);
            QuoteUtils.sMarketTypeMap.clear();
            Thread.sleep(2100);
            // the next request finds no session and starts a new one
            mDataCenter.loadListRealtime(new Stock[] { mStock }, mHandler, null);
            // The first request only starts the new session, and its reply is ignored; the
            // realtime request after the market info loads must succeed.
            await(3001);
            awaitMarketInfo();
            mDataCenter.loadRealtime(mStock, mHandler, null);
            assertEquals("600570", ((Realtime) await(3001)).getCode());
        } finally {
            // The late server is stopped even when an assertion fails; the next setUp reconnects
            // to sPort, so the rewiring done here does not carry over.
            late.stop();
        }
    }
}
