/*
 * Runs CloudDataCenter.fundFlow end to end. A loopback HttpServer on the port and path of
 * FUND_FLOW_URL records the request and returns a fixed JSON reply. A Handler on its own
 * HandlerThread captures the message sent back. The test thread waits on a latch, then checks the
 * query string, the user object and one value from the reply.
 */
package com.wellebex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.QiiDataCenterMessage;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudDataCenterTest {

	@Test
	public void fundFlowAsksForTheDisplayCodeAndHandsTheReplyToTheHandler() throws Exception {
		final Stock stock = new Stock("600570", "4353");
		// The series key is the stock's display code, the same code the request must carry in its
		// query.
		final String reply = "{\"data\":{\"fundflow\":{\"fields\":[\"little\",\"large\"],\""
				+ QiiStockUtils.getDisplayCode(stock) + "\":[[1,2],[3,4]]}}}";
		final AtomicReference<URI> asked = new AtomicReference<>();
		URI root = new URI(CloudDataCenter.FUND_FLOW_URL);
		// FUND_FLOW_URL must name a port explicitly: without one, getPort returns -1 and
		// InetSocketAddress throws IllegalArgumentException.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), root.getPort()), 0);
		server.createContext(root.getPath(), ex -> {
			asked.set(ex.getRequestURI());
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		// A separate looper keeps reply handling off the test thread, which is blocked in
		// done.await.
		HandlerThread thread = new HandlerThread("fundflow");
		thread.start();
		try {
			final CountDownLatch done = new CountDownLatch(1);
			final AtomicReference<Message> got = new AtomicReference<>();
			Handler handler = new Handler(thread.getLooper(), msg -> {
				// Copied because the original message is recycled once dispatch returns.
				got.set(Message.obtain(msg));
				done.countDown();
				return true;
			});
			Object userInfo = new Object();
			CloudDataCenter.fundFlow(stock, handler, userInfo);
			assertTrue(done.await(10, TimeUnit.SECONDS));

			assertEquals("code=" + QiiStockUtils.getDisplayCode(stock), asked.get().getQuery());
			QiiDataCenterMessage message = (QiiDataCenterMessage) got.get().obj;
			// Identity check: the very object passed to fundFlow must come back.
			assertTrue(message.getUserInfo() == userInfo);
			JSONObject data = message.getMessageData((JSONObject) null);
			// Row 1 of [[1,2],[3,4]] is [3,4], and its element 1 is 4.
			assertEquals(4, data.getJSONObject("data").getJSONObject("fundflow")
					.getJSONArray(QiiStockUtils.getDisplayCode(stock)).getJSONArray(1).getLong(1));
		} finally {
			// Runs even after a failed assertion, so the thread and the port are freed for later
			// tests.
			thread.quit();
			server.stop(0);
		}
	}
}
