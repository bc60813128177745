/*
 * Each test starts QuoteServerStandIn on a free local port and opens a session with open(). open()
 * names the session after host and port, keeps its template cache in a temporary folder, and logs
 * in as soon as template sync succeeds. Session events, login replies and message results all go
 * into the single queue mEvents in arrival order. next() takes them one at a time, so a test must
 * drain the entries it does not check before it reads later ones. realtime() sends a 3001 request,
 * blocks on its own queue for the reply, and then also puts the reply's error code into mEvents.
 */
package com.wellebex.message.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.interfaces.IUserOperationCallback;
import com.wellebex.server.QuoteServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A quote session against the stand-in quote server on loopback: template sync and its cache,
 * login, replies, and the failure paths (refused login, unreachable server, dropped connection).
 */
public class HsH5SessionTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private QuoteServerStandIn mServer;
    private int mPort;
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        mServer = new QuoteServerStandIn(new File(QuoteServerStandIn.DEFAULT_TEMPLATE),
                new File(QuoteServerStandIn.DEFAULT_INSTRUMENTS), "YOUR_APP_SECRET");
        // Starting on port 0 lets the system choose a port; start() returns the one actually
        // bound.
        mPort = mServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private IH5Session open(int port, File templateDir, final String user, final String password) throws Exception {
        IH5Session session = HsSessionManager.createSession("127.0.0.1_" + port);
        IH5SessionSettings settings = session.getSessionSettings();
        NetworkAddr addr = new NetworkAddr();
        addr.setServerIP("127.0.0.1");
        addr.setServerPort(port);
        settings.setNetworkAddr(addr);
        // The trailing "/" matters because the cache file name is appended to this path.
        settings.setTemplatePath(templateDir.getPath() + "/");
        settings.setTimeout(1000);
        settings.setClientType("Android");
        settings.setAppKey("YOUR_APP_KEY");
        settings.setAppSecret("YOUR_APP_SECRET");
        session.initiate(new IOnSessionEvent() {
            @Override
            public void onEvent(SessionEvents evt, String info, IH5Session s) {
                mEvents.add(evt);
                // Login starts only after template sync succeeds, so events always arrive as sync,
                // then login result, then the user record.
                if (evt == SessionEvents.TEMPLATE_SYNC_SUCCESS) {
                    s.loginByUser(user, password, new IUserOperationCallback() {
                        @Override
                        public void onResponse(HashMap<String, String> rspMsg, IH5Session s) {
                            // LinkedBlockingQueue throws on null, so a missing user record is
                            // queued as a marker string instead.
                            mEvents.add(rspMsg == null ? "no user record" : rspMsg);
                        }
                    });
                }
            }
        });
        return session;
    }

    private Object next() throws InterruptedException {
        Object o = mEvents.poll(10, TimeUnit.SECONDS);
        assertNotNull("timed out", o);
        return o;
    }

    /** Sends a 3001 for one stock asking for the given fields and waits for the answer. */
    private HsCommMessage realtime(IH5Session session, String code, int... fields) throws InterruptedException {
        HsCommMessage msg = session.createMessage(3, 3001, 0);
        HsCommRecord body = msg.getBodyRecord();
        body.setFieldValue(61, "1");
        // One stock record under sequence 20030 holds the code and market bytes; sequence 20057
        // gets one record per requested field id.
        HsCommRecord stock = body.newSequenceField(20030).newRecord();
        stock.setFieldValue(48, code.getBytes());
        stock.setFieldValue(167, "XSHG.esa".getBytes());
        HsCommSequenceItem list = body.newSequenceField(20057);
        for (int f : fields) {
            list.newRecord().setFieldValue(20069, f);
        }
        final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
        session.sendMessage(msg, new INetworkResponse() {
            @Override
            public void handleMessage(IH5Session.MessageErrors result, HsCommMessage output) {
                replies.add(new Object[] { result, output });
            }
        });
        // A null here means the reply did not arrive within 10 seconds.
        Object[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        // The error code also goes into mEvents so that callers can check it with next() in order.
        mEvents.add(reply[0]);
        return (HsCommMessage) reply[1];
    }

    @Test
    public void templateIsCachedAndReusedBySessionsToTheSameServer() throws Exception {
        File dir = mFolder.newFolder();
        IH5Session first = open(mPort, dir, "test", "YOUR_PASSWORD");
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, next());
        assertEquals(SessionEvents.LOGIN_SUCCESS, next());
        // The login reply's result is numeric, so it is compared through its string form, "0.0".
        assertEquals("0.0", String.valueOf(((HashMap<?, ?>) next()).get("result")));
        first.destroy();
        assertTrue(new File(dir, "h5_protocol_template127.0.0.1_" + mPort).exists());

        IH5Session second = open(mPort, dir, "test", "YOUR_PASSWORD");
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, next());
        assertEquals(SessionEvents.LOGIN_SUCCESS, next());
        next();
        // The second session loaded its template from the cache file, so the server has sent only
        // one.
        assertEquals(1, mServer.templatesSent());
        assertEquals(IH5Session.SessionStatus.INITIATED, second.getStatus());
        // the cached template still lays out requests and replies
        HsCommMessage reply = realtime(second, "600570", 48, 31);
        assertEquals(IH5Session.MessageErrors.MSG_SUCCESS, next());
        HsCommRecord record = ((HsCommSequenceItem) reply.getBodyRecord().getItemByFieldId(20030)).getRecord(0);
        assertEquals("600570", record.getStringValue(48));
        assertEquals(40800, record.getIntValue(31));
        second.destroy();
    }

    @Test
    public void fieldsNotAskedForAreAbsentAndReadAsZeroOrEmpty() throws Exception {
        IH5Session session = open(mPort, mFolder.newFolder(), "test", "YOUR_PASSWORD");
        next();
        next();
        next();
        HsCommMessage reply = realtime(session, "600570", 48, 20038);
        HsCommRecord record = ((HsCommSequenceItem) reply.getBodyRecord().getItemByFieldId(20030)).getRecord(0);
        // (40.80 - 40.00) / 40.00 = 2.00%
        assertEquals(200, record.getIntValue(20038));
        assertEquals(200L, record.getInt64Value(20038));
        // Field 31 was not requested, so it is absent, which the record reports as the shared
        // NoneItem that reads as 0.
        assertSame(HsNoneItem.NoneItem, record.getItemByFieldId(31));
        assertEquals(0, record.getIntValue(31));
        // Other absent fields read as 0, an empty string or an empty byte array instead of
        // throwing, whatever their type.
        assertEquals(0L, record.getInt64Value(140));
        assertEquals("", record.getStringValue(55));
        assertEquals(0, record.getRawdataValue(96).length);
        session.destroy();
    }

    @Test
    public void aDeviceInTurkishReadsTheTemplateAndGetsQuotes() throws Exception {
        Locale locale = Locale.getDefault();
        // The Turkish locale maps 'i' and 'I' differently under default-locale case conversion.
        // The original default is restored in finally so later tests are unaffected.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            IH5Session session = open(mPort, mFolder.newFolder(), "test", "YOUR_PASSWORD");
            assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, next());
            assertEquals(SessionEvents.LOGIN_SUCCESS, next());
            next();
            HsCommMessage reply = realtime(session, "600570", 48, 31);
            assertEquals(IH5Session.MessageErrors.MSG_SUCCESS, next());
            assertEquals(40800, ((HsCommSequenceItem) reply.getBodyRecord().getItemByFieldId(20030)).getRecord(0).getIntValue(31));
            session.destroy();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refusedLoginFailsTheSessionAndRequestsGetAnError() throws Exception {
        IH5Session session = open(mPort, mFolder.newFolder(), "test", "wrong");
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, next());
        assertEquals(SessionEvents.LOGIN_FAILED, next());
        assertEquals("1.0", String.valueOf(((HashMap<?, ?>) next()).get("result")));
        // After a refused login the session stays INITIATING, and a request sent in that state is
        // answered with MSG_PARSE_FAIL and an empty body.
        assertEquals(IH5Session.SessionStatus.INITIATING, session.getStatus());
        HsCommMessage reply = realtime(session, "600570", 48);
        assertEquals(IH5Session.MessageErrors.MSG_PARSE_FAIL, next());
        assertSame(HsNoneItem.NoneItem, reply.getBodyRecord().getItemByFieldId(20030));
        session.destroy();
    }

    @Test
    public void unreachableServerReportsConnectFailureAndRequestsStillGetAnAnswer() throws Exception {
        // Binding and closing a socket yields a port that nothing is listening on.
        ServerSocket probe = new ServerSocket(0);
        int closedPort = probe.getLocalPort();
        probe.close();
        IH5Session session = open(closedPort, mFolder.newFolder(), "test", "YOUR_PASSWORD");
        assertEquals(SessionEvents.CONNECTED_FAIL, next());
        HsCommMessage msg = session.createMessage(3, 3001, 0);
        final BlockingQueue<IH5Session.MessageErrors> results = new LinkedBlockingQueue<IH5Session.MessageErrors>();
        session.sendMessage(msg, new INetworkResponse() {
            @Override
            public void handleMessage(IH5Session.MessageErrors result, HsCommMessage output) {
                // Reading a field checks that the callback gets a usable message even on failure.
                // An exception here would skip results.add, and the poll below would return null.
                output.getBodyRecord().getIntValue(31);
                results.add(result);
            }
        });
        // no template was ever had, so the request cannot even be laid out
        assertEquals(IH5Session.MessageErrors.MSG_SERIALIZE_FAIL, results.poll(10, TimeUnit.SECONDS));
        session.destroy();
    }

    @Test
    public void droppedConnectionReconnectsAndLogsInAgain() throws Exception {
        IH5Session session = open(mPort, mFolder.newFolder(), "test", "YOUR_PASSWORD");
        assertEquals(SessionEvents.TEMPLATE_SYNC_SUCCESS, next());
        assertEquals(SessionEvents.LOGIN_SUCCESS, next());
        next();
        // Cuts every open connection on the server side while the session is logged in.
        mServer.dropConnections();
        // the session connects again and logs in without telling the listener again
        HsCommMessage reply = null;
        // At most 50 tries, 100 ms apart, about 5 seconds. A request is sent only once the status
        // is INITIATED again, and each attempt's result is taken straight back out of mEvents by
        // poll.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            if (session.getStatus() == IH5Session.SessionStatus.INITIATED) {
                reply = realtime(session, "600570", 48);
                if (mEvents.poll() == IH5Session.MessageErrors.MSG_SUCCESS) {
                    break;
                }
            }
        }
        assertNotNull(reply);
        assertEquals("600570",
                ((HsCommSequenceItem) reply.getBodyRecord().getItemByFieldId(20030)).getRecord(0).getStringValue(48));
        // The loop removed every result it queued, so anything left would be an event sent to the
        // listener.
        assertTrue(mEvents.isEmpty());
        session.destroy();
    }
}
