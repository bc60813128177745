/*
 * Drives HttpManager's service calls and AsyncCommTask against a JDK HttpServer on a free loopback
 * port. The server stores each request body in mLastBody and answers with a fixed JSON reply under
 * the status held in mStatus, so a test sets mStatus before calling to get a failure. Failures
 * reach the test through mHandler on the main looper. Each test drains that looper with
 * Robolectric's idle before it checks mMessages.
 */
package com.wellebex.qii.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The social service calls of HttpManager against a loopback server that answers or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerHttpManagerTest {

	private HttpServer mServer;
	private String mUrl;
	private String mLastBody;
	private int mStatus = 200;
	private final List<Message> mMessages = new ArrayList<Message>();
	private Handler mHandler;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; the URL below reads the chosen port back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/service", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// The body is read to its end before replying, so mLastBody holds the whole request
			// the client sent.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			mLastBody = buf.toString("UTF-8");
			byte[] reply = "{\"retcode\":\"20000\",\"errorcode\":\"00000\"}".getBytes("UTF-8");
			// The reply body is sent whatever mStatus is, so a 500 still carries the JSON, and the
			// client reports failure from the status alone.
			exchange.sendResponseHeaders(mStatus, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/service";
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept
				// instead of the original.
				mMessages.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void serviceRequestPostsEnvelopeAndReturnsReply() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", "t1");
		params.put("pageid", "2");

		// The request goes out as a JSON envelope with reqcode and a params object. A successful
		// call returns the raw body and posts nothing to the handler.
		String reply = HttpManager.sendJsonRequestToService_(mUrl, "40001", "", params, mHandler);

		assertEquals("{\"retcode\":\"20000\",\"errorcode\":\"00000\"}", reply);
		JSONObject sent = new JSONObject(mLastBody);
		assertEquals("40001", sent.getString("reqcode"));
		assertEquals("t1", sent.getJSONObject("params").getString("token"));
		assertEquals("2", sent.getJSONObject("params").getString("pageid"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mMessages.isEmpty());
	}

	@Test
	public void taskHandsTheReplyOnUnderItsCode() throws Exception {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("id", "5");
		// As the stock comment details page starts it: type, context, handler, reply code, url,
		// user info, request number, parameters, title, prompt.
		Object[] params = { "quoteInteractionDetails", RuntimeEnvironment.getApplication(), mHandler, 2184, mUrl, "",
				"20005", maps, "t", "c" };

		// AsyncCommTask reads the array by position, so the order matters: 2184 is the what the
		// reply comes back under, and "20005" becomes the request's reqcode.
		new AsyncCommTask().execute(params);

		// The reply arrives asynchronously, so the loop sleeps and drains the main looper every 20
		// ms until a message arrives or ten seconds pass.
		long end = System.currentTimeMillis() + 10000;
		while (mMessages.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, mMessages.size());
		assertEquals(2184, mMessages.get(0).what);
		assertEquals("{\"retcode\":\"20000\",\"errorcode\":\"00000\"}", mMessages.get(0).obj);
		assertEquals("20005", new JSONObject(mLastBody).getString("reqcode"));
	}

	@Test
	public void serverErrorIsDeliveredToHandler() throws Exception {
		mStatus = 500;

		String reply = HttpManager.sendJsonRequestToService_(mUrl, "20005", "", new HashMap<String, Object>(), mHandler);

		// On status 500 the call returns an empty string and posts REQUEST_FAILURE, with the
		// status text as obj.
		assertEquals("", reply);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mMessages.size());
		assertEquals(HttpManager.REQUEST_FAILURE, mMessages.get(0).what);
		assertEquals("HTTP 500", mMessages.get(0).obj);
	}

	@Test
	public void unreachableServerIsDeliveredToHandler() throws Exception {
		mServer.stop(0);

		// With the server stopped the connection fails, and the call again returns an empty string
		// and posts REQUEST_FAILURE.
		String reply = HttpManager.sendJsonRequestToService(null, mUrl, "text", "t1", null, "u", "600570", "1", mHandler);

		assertEquals("", reply);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mMessages.size());
		assertEquals(HttpManager.REQUEST_FAILURE, mMessages.get(0).what);
	}

	@Test
	public void uploadSendsFormFields() throws Exception {
		// This overload posts form fields rather than JSON. A null handler is passed because only
		// the body is checked.
		HttpManager.sendJsonRequestToService(null, mUrl, "hello", "t1", null, "u", "600570", "1", null);

		assertTrue(mLastBody, mLastBody.contains("content=hello"));
		assertTrue(mLastBody, mLastBody.contains("stockcode=600570"));
	}
}
