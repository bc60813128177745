/*
 * Checks CommonHttpRequest.sendGet against a JDK HttpServer on a free loopback port. Its /news
 * context records the raw query and answers with a fixed JSON body. A reply comes back as the body
 * text, while an unknown path or a stopped server yields null.
 */
package com.wellebex.qii.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The info-server GET against a loopback server that answers or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerCommonHttpRequestTest {

	private HttpServer mServer;
	private String mBase;
	private String mQuery;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/news", exchange -> {
			mQuery = exchange.getRequestURI().getRawQuery();
			byte[] reply = "{\"data\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void getSendsQueryAndReturnsBody() {
		// The query string is passed separately from the URL and arrives unchanged as the raw
		// query.
		String reply = CommonHttpRequest.sendGet(mBase + "/news", "function_id=20104001&page_no=1");

		assertEquals("{\"data\":[]}", reply);
		assertEquals("function_id=20104001&page_no=1", mQuery);
	}

	@Test
	public void failedGetReturnsNull() {
		// No context serves /missing, so the server answers 404; stopping the server then makes
		// the next request fail to connect.
		assertNull(CommonHttpRequest.sendGet(mBase + "/missing", "a=1"));
		mServer.stop(0);
		assertNull(CommonHttpRequest.sendGet(mBase + "/news", "a=1"));
	}
}
