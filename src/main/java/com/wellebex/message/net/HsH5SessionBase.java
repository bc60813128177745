/*
 * Sends business messages and routes incoming frames for a session. sendMessage numbers each
 * request, records it in mPending and writes a frame. The receive handler parses replies and hands
 * each one to the callback removed from mPending, while pushes go to the push callback. A 500 ms
 * timer, shared by the receive thread, callers and destroy, expires old requests and sends
 * heartbeats when idle. Every path that answers a request first removes it from mPending, so each
 * callback fires at most once. The protocol template is read lazily from a per-server cache file.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.TemplateParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What every session shares: the connection and its frames, the protocol template, sending
 * business messages and matching replies to requests by sequence number, pushes, time-outs,
 * heartbeats and reconnecting when the connection drops. The start-up handshake is HsH5Session's.
 * Every request gets exactly one answer: the reply, or an empty reply with the error.
 */
public abstract class HsH5SessionBase implements IH5Session {
	protected static final String TEMPLATE_FILE = "h5_protocol_template";
	/**
	 * One tick drives both time-outs and heartbeats, so a request can be answered up to 500 ms
	 * after its time-out.
	 */
	private static final int TIMER_PERIOD = 500;

	protected HsH5SessionSettings mSettings = new HsH5SessionSettings();
	protected TcpConnection mConnection;
	protected volatile SessionStatus mStatus = SessionStatus.NEW;
	/**
	 * Index into the settings' address list; it picks the server used for the template cache name.
	 */
	protected int mCurrentNetworkAddressIndex;
	protected IOnSessionEvent mSessionReadyListener;
	protected String mSessionId;
	/**
	 * Once set, it is stamped into the header of every outgoing request.
	 */
	protected byte[] mServerSessionId;
	protected boolean isReconnect;

	/**
	 * Stays null while no cached template file exists, so each getBizs call tries loading again.
	 */
	private HashMap<String, HsBiz> mBizs;
	private volatile INetworkResponse mPushCallback;
	/**
	 * The first request gets sequence number 1.
	 */
	private final AtomicInteger mSequence = new AtomicInteger();
	/**
	 * Keyed by sequence number. The reply, the timer and destroy each claim an entry by removing
	 * it, and only the one that succeeds answers.
	 */
	private final ConcurrentHashMap<Integer, Pending> mPending = new ConcurrentHashMap<Integer, Pending>();
	private Timer mTimer;
	/**
	 * Updated on every frame sent, so heartbeats go out only after an idle gap.
	 */
	private volatile long mLastSendTime;
	private volatile boolean mPaused;

	private static class Pending {
		final HsCommMessage request;
		final INetworkResponse response;
		final long sendTime;

		Pending(HsCommMessage request, INetworkResponse response) {
			this.request = request;
			this.response = response;
			this.sendTime = System.currentTimeMillis();
		}
	}

	protected final TcpConnection.ReceiveHandler mRecvCallback = new TcpConnection.ReceiveHandler() {
		@Override
		public void onReceive(HsSdkMessage msg) {
			try {
				switch (msg.getHeader().getType()) {
				case HsSdkMessage.SDK_SYN:
					processSync(msg);
					break;
				case HsSdkMessage.SDK_BIZ:
					processBiz(msg.getMessage());
					break;
				default:
					// heartbeat answer
					break;
				}
			} catch (RuntimeException e) {
				// a failing callback must not take the connection down
				e.printStackTrace();
			}
		}

		@Override
		public void onClosed(TcpConnection connection) {
			// A close from a connection that has already been replaced is ignored.
			if (connection == mConnection) {
				connectionLost();
			}
		}
	};

	protected HsH5SessionBase() {
	}

	@Override
	public IH5SessionSettings getSessionSettings() {
		return mSettings;
	}

	@Override
	public void initiate(IOnSessionEvent resp) {
		mSessionReadyListener = resp;
		// Synchronised so that repeated calls, such as those after reconnects, never start a
		// second timer. It is a daemon timer, so it does not keep the JVM alive.
		synchronized (this) {
			if (mTimer == null) {
				mTimer = new Timer("H5SessionTimer-" + mSessionId, true);
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						onTimer();
					}
				}, TIMER_PERIOD, TIMER_PERIOD);
			}
		}
	}

	protected HsProtoHeader createHeader(int type, int messageId, byte[] body) {
		return new HsProtoHeader(type, messageId, body == null ? 0 : body.length);
	}

	protected HsSdkMessage createSdkMessage(byte[] body, HsProtoHeader header) {
		return new HsSdkMessage(header, body);
	}

	/**
	 * Handles a template sync frame from the server.
	 */
	protected abstract void processSync(HsSdkMessage msg);

	/**
	 * host_port of the server in use; the template cache is kept per server under this name.
	 */
	protected String getHostAndPort() {
		NetworkAddr addr = mSettings.getNetworkAddr(mCurrentNetworkAddressIndex);
		return addr.getServerIP() + "_" + addr.getServerPort();
	}

	/**
	 * (Re)loads the cached protocol template of the server in use.
	 */
	protected void init() {
		File file = new File(mSettings.getTemplatePath() + TEMPLATE_FILE + getHostAndPort());
		if (file.exists()) {
			mBizs = new TemplateParser(file.getPath()).getBizs();
		}
	}

	private synchronized HashMap<String, HsBiz> getBizs() {
		if (mBizs == null) {
			init();
		}
		return mBizs;
	}

	@Override
	public HsCommMessage createMessage(int msgType, int funcNo, int headfmt) {
		HashMap<String, HsBiz> bizs = getBizs();
		// Without a template, or an entry for this message type, the message is built with a null
		// HsBiz.
		HsBiz biz = bizs == null ? null : bizs.get(String.valueOf(msgType));
		return new HsCommMessage(biz, msgType, funcNo, headfmt);
	}

	@Override
	public void sendMessage(HsCommMessage req, INetworkResponse msgResp) {
		// The number is assigned before any refusal, so even an error reply carries the request's
		// own sequence number.
		req.SequenceNo = mSequence.incrementAndGet();
		// Only requests with a callback are counted, because only they are put in mPending.
		if (mPending.size() >= mSettings.getQueueSize()) {
			answer(req, msgResp, MessageErrors.MSG_QUEUE_FULL);
			return;
		}
		if (mServerSessionId != null) {
			req.getHeaderRecord().setFieldValue(HsH5Session.FIELD_H5PROTO_TAG_SESSION_ID, mServerSessionId);
		}
		byte[] buffer;
		try {
			buffer = req.getMessageBuffer();
		} catch (IOException e) {
			e.printStackTrace();
			answer(req, msgResp, MessageErrors.MSG_SERIALIZE_FAIL);
			return;
		}
		// The same limit the reader enforces on incoming frames.
		if (buffer.length > HsSdkMessage.MAX_BODY_LENGTH) {
			answer(req, msgResp, MessageErrors.MSG_TOO_LONG);
			return;
		}
		// A request without a callback is not tracked and is never answered.
		if (msgResp != null) {
			// Registered before sending, so a fast reply finds its entry.
			mPending.put(req.SequenceNo, new Pending(req, msgResp));
		}
		// if the connection is down the request times out
		sendFrame(HsSdkMessage.SDK_BIZ, 0, buffer);
	}

	@Override
	public void sendMessage(HsCommMessage req, INetworkResponse msgResp, Object userData) {
		sendMessage(req, msgResp);
	}

	@Override
	public void sendMessage(HsCommMessage req, INetworkResponse msgResp, Object userData, int arg1, int arg2) {
		sendMessage(req, msgResp);
	}

	private void sendFrame(int type, int messageId, byte[] body) {
		// A local copy, so a concurrent swap of mConnection cannot slip in between the null check
		// and the send.
		TcpConnection connection = mConnection;
		if (connection != null) {
			mLastSendTime = System.currentTimeMillis();
			connection.send(createSdkMessage(body, createHeader(type, messageId, body)).serialize());
		}
	}

	/**
	 * Answers a request that got no reply with an empty reply, so the caller's fields read as
	 * absent.
	 */
	private void answer(HsCommMessage req, INetworkResponse msgResp, MessageErrors error) {
		if (msgResp != null) {
			// Built from the same message type and function id, marked as a reply, with the
			// request's sequence number copied so the caller can match it.
			HsCommMessage empty = createMessage(req.getBizId(), req.getFunctionId(), HsCommMessage.PACKET_REPLY);
			empty.SequenceNo = req.SequenceNo;
			msgResp.handleMessage(error, empty);
		}
	}

	private void processBiz(byte[] buffer) {
		HsCommMessage msg;
		try {
			msg = HsCommMessage.parse(buffer, getBizs());
		} catch (IOException e) {
			e.printStackTrace();
			// The sequence number is recovered from the raw buffer so the waiting request can
			// still be failed; otherwise it would only time out.
			Pending pending = mPending.remove(HsCommMessage.peekSequenceNo(buffer));
			if (pending != null) {
				answer(pending.request, pending.response, MessageErrors.MSG_PARSE_FAIL);
			}
			return;
		}
		// Pushes are never matched against mPending, and are dropped when no push callback is set.
		if (msg.getPacketType() == HsCommMessage.PACKET_PUSH) {
			INetworkResponse push = mPushCallback;
			if (push != null) {
				push.handleMessage(MessageErrors.MSG_SUCCESS, msg);
			}
			return;
		}
		// A late reply whose request was already timed out or destroyed finds nothing and is
		// dropped.
		Pending pending = mPending.remove(msg.SequenceNo);
		if (pending != null) {
			// a reply carrying a server error number is not a result
			pending.response.handleMessage(msg.getErrorNo() == 0 ? MessageErrors.MSG_SUCCESS
					: MessageErrors.MSG_PARSE_FAIL, msg);
		}
	}

	private void onTimer() {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<Integer, Pending>> it = mPending.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Pending> entry = it.next();
			Pending pending = entry.getValue();
			// With a 10000 ms time-out and a send at t=0, the request is answered at the first
			// tick at or after 10000. The remove check stops a reply racing the timer from
			// answering twice.
			if (now - pending.sendTime >= mSettings.getTimeout() && mPending.remove(entry.getKey()) != null) {
				try {
					// Caught so that a throwing callback cannot kill the Timer thread, which would
					// stop all later time-outs and heartbeats.
					answer(pending.request, pending.response, MessageErrors.MSG_TIMEOUT);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		// With a 30000 ms heartbeat and the last send at t=0, the first heartbeat goes out at the
		// first tick at or after 30000, and only while INITIATED and not paused.
		if (mStatus == SessionStatus.INITIATED && !mPaused && now - mLastSendTime >= mSettings.getHeartbeatTime()) {
			sendFrame(HsSdkMessage.SDK_HEARTBEAT, 0, new byte[0]);
		}
	}

	/**
	 * The connection dropped: connect again, and log in again if the session had logged in.
	 */
	private void connectionLost() {
		if (mStatus == SessionStatus.DESTROY) {
			return;
		}
		// Records whether the session had reached INITIATED, so a logged-in session can log in
		// again after reconnecting.
		isReconnect = mStatus == SessionStatus.INITIATED;
		mStatus = SessionStatus.NEW;
		initiate(mSessionReadyListener);
	}

	@Override
	public boolean setPushCallback(INetworkResponse callback) {
		// Replaces any earlier push callback; null stops push delivery. It always returns true.
		mPushCallback = callback;
		return true;
	}

	@Override
	public SessionErrors destroy() {
		// Set first, so the onClosed triggered by closing the connection returns early in
		// connectionLost instead of reconnecting.
		mStatus = SessionStatus.DESTROY;
		synchronized (this) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		if (mConnection != null) {
			mConnection.close();
		}
		// Requests still outstanding are answered with MSG_TIMEOUT, once each, through the same
		// remove check the timer uses.
		Iterator<Map.Entry<Integer, Pending>> it = mPending.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Pending> entry = it.next();
			Pending pending = entry.getValue();
			if (mPending.remove(entry.getKey()) != null) {
				try {
					answer(pending.request, pending.response, MessageErrors.MSG_TIMEOUT);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		return SessionErrors.SUCCESS;
	}

	/**
	 * Stops the heartbeat until resume.
	 */
	@Override
	public SessionErrors pause() {
		mPaused = true;
		return SessionErrors.SUCCESS;
	}

	@Override
	public SessionErrors resume() {
		mPaused = false;
		return SessionErrors.SUCCESS;
	}

	@Override
	public SessionStatus getStatus() {
		return mStatus;
	}
}
