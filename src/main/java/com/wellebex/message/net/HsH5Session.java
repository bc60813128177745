/*
 * Runs a client session over TCP. initiate loads a properties file, then a daemon thread tries
 * each configured server in turn from the default index; on the first connection it sends a
 * template sync carrying the stored CRC and version. The sync reply may carry a new protocol
 * template, which is written to disk along with its CRC and version; then either the listener gets
 * TEMPLATE_SYNC_SUCCESS or, on reconnect, the last login is replayed. Login, register and update
 * requests send JSON built from a map plus uuid, client type and app key, encoded with mBlowfish,
 * and the decoded JSON reply goes to the callback.
 */
package com.wellebex.message.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.interfaces.IUserOperationCallback;
import com.wellebex.message.utils.ByteUtils;
import com.wellebex.message.utils.HSBlowfish;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

/**
 * Session实现
 */
public class HsH5Session extends HsH5SessionBase {
	/**
	 * mName and mPwd hold the last user login or the credentials returned by a successful
	 * register; mAuthId and mToken hold the last token login, and processSyncTemplateResult
	 * replays whichever applies on reconnect.
	 */
	private String mName;
	private String mPwd;
	private String mAuthId;
	private String mToken;
	public static final String TAG = HsH5Session.class.getName();
	/**
	 * These tags index fields in header and body records: SESSION_ID is read from the login reply
	 * header, HEARTBEAT_INTERVAL from its body, and the other three are written into every login,
	 * register and update request.
	 */
	public static final int FIELD_H5PROTO_TAG_SESSION_ID = 8; // 会话流水
	public static final int FIELD_H5SDK_TAG_HEARTBEAT_INTERVAL = 108;
	public static final int FIELD_H5SDK_TAG_SDK_VERSION = 20005;
	public static final int FIELD_H5SDK_TAG_USER_INFO = 20123;
	public static final int FIELD_H5SDK_TAG_APP_KEY = 20124;
	/**
	 * Written as an unsigned 32-bit field into every user request.
	 */
	protected static final int SDK_VERSION = 100003001;
	/**
	 * initiate compares this with the current time to drop repeated calls made within 10 seconds
	 * while INITIATING.
	 */
	private long mLastInitTime; //上一次初始化的时间
	// text field
	public static final String KEY_AUTH_ID = "auth_id"; // 授权id
	public static final String KEY_REQUEST = "request"; // 请求类型
	public static final String KEY_RESPONSE = "response"; // 响应类型
	public static final String KEY_ERROR = "error"; // 错误码
	public static final String KEY_RESULT = "result"; // 结果值
	public static final String KEY_TEL = "tel"; // 用户手机号
	public static final String KEY_EMAIL = "email"; // 用户email
	public static final String KEY_IMEI = "imei"; // 用户imei
	public static final String KEY_PASSWORD = "password"; // 用户密码
	/**
	 * Also used as the properties key under which the generated uuid is kept.
	 */
	public static final String KEY_UUID = "uuid";
	public static final String KEY_USER_NAME = "user_name";
	protected static final String KEY_TOKEN = "token";
	protected static final String KEY_CLIENT_TYPE = "client_type";
	protected static final String KEY_APPKEY = "app_key";
	protected static final int FUNC_H5SDK_MSG_REGISTER = 1005;
	/**
	 * Overwritten by convertToJsonParams whenever a request map has no uuid of its own.
	 */
	private String mUUID;

	/**
	 * Created lazily from the app secret by ensureBlowfish, so the secret must be set before the
	 * first login, register or update; getUserInfo decodes replies with the same object.
	 */
	private HSBlowfish mBlowfish;
	/**
	 * Loaded once by initConfigsFile; until then property reads return their defaults and saves do
	 * nothing.
	 */
	Properties mProperties;
	
	protected HsH5Session() {
		super();
	}

	/**
	 * Builds a fresh TcpConnection for the address at index Type and reattaches mRecvCallback so
	 * received data reaches this session; exceptions are only printed.
	 */
	protected void createConnect(int Type) {
		try {
			NetworkAddr addr = mSettings.getNetworkAddr(Type);
			mConnection = new TcpConnection(this);
			mConnection.setAddress(new InetSocketAddress(addr.getServerIP(),addr.getServerPort()));
			mConnection.setHandler(mRecvCallback);// 重新设置接受到消息数据事件
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the daemon thread started by initiate. Starting at the default index, it tries each
	 * address once and wraps with modulo: with three addresses and default 2, the order is 2, 0,
	 * 1. The first successful connect sends the template sync and stops the loop; if none
	 * connects, the listener gets CONNECTED_FAIL.
	 */
	final Runnable InitRunnable = new Runnable() {
		@Override
		public void run() {
			if (mStatus != SessionStatus.DESTROY) {
				mCurrentNetworkAddressIndex = mSettings.getDefaultNetworkAddr();
				int addrcount = mSettings.getNetworkAddrList().size();
				boolean isconnec = false;
				for (int i = 0; i < addrcount; i++) {
					if (isconnec)
						break;
					createConnect(mCurrentNetworkAddressIndex);
					isconnec = mConnection.connnect();
					if (isconnec) {
						// 连接成功 启动协议同步！
						syncTemplate();
						break;
					} else {
						/*
						 * 当前主机无法连通网络需要重连全部可用服务器才算成功
						 */
						mStatus = SessionStatus.NEW;
					}
					// Advance to the next address, wrapping back to 0 after the last one.
					mCurrentNetworkAddressIndex++;
					mCurrentNetworkAddressIndex = mCurrentNetworkAddressIndex % addrcount;
				}
				if (!isconnec) {
					if (mSessionReadyListener != null) {
						mSessionReadyListener.onEvent(SessionEvents.CONNECTED_FAIL, null,HsH5Session.this);
					}
				}
			}
		}
	};


	/*
	 * 同步协议
	 */
	void syncTemplate() {
		// The payload is eight bytes: the stored template CRC, then the version, for this host and
		// port, each 0 when nothing has been saved yet; the reply answers with flag 1 and a new
		// template, or with 0.
		ByteArrayOutputStream outBufDta = new ByteArrayOutputStream();
		try {
			int version = getIntProperty("template_crc_" + getHostAndPort(), 0);
			outBufDta.write(ByteUtils.intToBytes(version));
			version = getIntProperty("template_version_" + getHostAndPort(), 0);
			outBufDta.write(ByteUtils.intToBytes(version));
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] outBuf = outBufDta.toByteArray();
		// The sync header uses SDK_SYN with message id 0x01; processSync routes replies with that
		// id to processSyncTemplateResult.
		HsProtoHeader hdr = createHeader(HsSdkMessage.SDK_SYN, 0x01, outBuf);
		HsSdkMessage msg = createSdkMessage(outBuf, hdr);
		if (mConnection != null && msg != null) {
			mConnection.send(msg.serialize());
		}
	}

	/**
	 * Ignored after destroy, and ignored while INITIATING if the last start was under 10 seconds
	 * ago: a second call 4 s later returns, while one 12 s later restarts. Otherwise it records
	 * the time, marks INITIATING and connects on a daemon thread, so this call returns before any
	 * connect result.
	 */
	@Override
	public void initiate(IOnSessionEvent resp) {
		if(mStatus == SessionStatus.DESTROY){
			System.out.println("Session has destroed! initiate ignore!");
			return;
		}
		long nowInitTime = System.currentTimeMillis(); //当前的初始化时间
		long timeoff = nowInitTime - mLastInitTime; //计算与上一次初始化的时间差
		//当前已是初始化中状态，并且时间差小于10秒的，忽略初始化调用
		if(mStatus == SessionStatus.INITIATING && timeoff < 10000){
			return;
		}
		// Properties must be loaded before the thread starts, because syncTemplate reads the
		// stored CRC and version from them.
		initConfigsFile();
		mLastInitTime = System.currentTimeMillis();
		super.initiate(resp);
		mStatus = SessionStatus.INITIATING;
		Thread thd = new Thread(InitRunnable, "InitThread");
		thd.setDaemon(true);// 守护线程不停息，直到所有非守护线程结束！这点类似于java虚拟机
		thd.start();
	}
	
	//初始化配置文件
	private void initConfigsFile(){
		// Runs only while mProperties is null, so the file is read once per session; a missing
		// file is created with an empty property set, and an existing one is loaded.
		if(mProperties == null){
			mProperties = new Properties();
			try {
				File f = new File(getPropertiesFilePath());
				if(!f.exists()){
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f);  
					mProperties.store(fos, "init");
					fos.close();
				}else{
					FileInputStream fis = new FileInputStream(f);
					mProperties.load(fis);
					fis.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	
	/**
	 * Values are stored as decimal strings, so the default is turned into a string too and both
	 * paths go through Integer.parseInt.
	 */
	protected int getIntProperty(String name, int v){
		String value = getStringProperty(name, ""+v);
		return Integer.parseInt(value);
	}
	
	/**
	 * Returns v when the key is absent or the properties were never loaded.
	 */
	protected String getStringProperty(String name, String v){
		if(mProperties != null && mProperties.containsKey(name)){
			return mProperties.getProperty(name);
		}else{
			return v;
		}	
	}
	
	protected void saveIntProperty(String name, int v){
		String value = ""+v;
		saveStringProperty(name, value);
	}
	
	
	/**
	 * The template path is used as a prefix, not a directory: with prefix /data/h5 the file is
	 * /data/h5_session.properties.
	 */
	protected String getPropertiesFilePath(){
		return mSettings.getTemplatePath() + "_session.properties";
	}
	
	/**
	 * Empty names or values, and calls before initConfigsFile, are skipped; otherwise the
	 * in-memory value is set and the whole file is rewritten, with an exception while writing
	 * leaving only the in-memory change.
	 */
	protected void saveStringProperty(String name, String v){
		if(mProperties != null && !isEmptyString(name) && !isEmptyString(v)){
			mProperties.put(name, v);
			try {
				File f = new File(getPropertiesFilePath());
				FileOutputStream fos = new FileOutputStream(f);
				mProperties.store(fos, "save properties");
				fos.close();
			} catch(Exception e){
				
			}
		}
	}

	static boolean isEmptyString(String str){
		return str == null || str.isEmpty();
	}

	/**
	 * 处理同步消息
	 * 
	 * @param msg
	 */
	@Override
	protected void processSync(HsSdkMessage msg) {
		// The header message id selects the kind of sync; only 0x01, the template sync sent by
		// syncTemplate, is handled, and other ids are ignored.
		int synflag = msg.getHeader().getMessageId();
		switch (synflag) {
		case 0x01:
			processSyncTemplateResult(msg);
			break;
		}
	}
	
	/**
	 * The file name is appended directly to the template path prefix.
	 */
	protected void saveTemplate(String file, byte[] msg){
		File path = new File(mSettings.getTemplatePath() + file);
		try {
			OutputStream os = new FileOutputStream(path);
			os.write(msg);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Layout from offset: a 4-byte CRC, a 4-byte version, a 4-byte length, then that many template
	 * bytes. It returns without saving if fewer than 12 bytes remain or the length is negative or
	 * runs past the data; for example, a 20-byte reply starts here at offset 1, leaving 19, so the
	 * template may be at most 7 bytes.
	 */
	private void saveTemplate(byte[] out, int offset) {
		if (out == null || offset < 0 || out.length - offset < 12) {
			return;
		}
		int crc = ByteUtils.bytesToInt(out, offset);
		offset += 4;
		int version = ByteUtils.bytesToInt(out, offset);
		offset += 4;
		int protoLen = ByteUtils.bytesToInt(out, offset);
		offset += 4;
		if (protoLen < 0 || protoLen > out.length - offset) {
			return;
		}
		byte[] proto = new byte[protoLen];
		System.arraycopy(out, offset, proto, 0, protoLen);
		
		// The template file and both properties are keyed by host and port, so each server keeps
		// its own template, CRC and version.
		String host = getHostAndPort();
		
		saveTemplate("h5_protocol_template" + host, proto);
		saveIntProperty("template_crc_" + host, crc);
		saveIntProperty("template_version_" + host, version);
		init();
	}

	/**
	 * Prints each byte of the session id as a decimal number with no separator.
	 */
	void printSessionId() {
		if (mServerSessionId == null) {
			System.out.println("ServerSessionId:" + mServerSessionId);
			return;
		}
		StringBuilder ret = new StringBuilder(30);
		ret.append("ServerSessionId:");
		for (int i = 0; i < mServerSessionId.length; i++) {
			ret.append(mServerSessionId[i]);
		}
		System.out.println(ret.toString());
	}

	/**
	 * Stores the auth id and token for replay on reconnect and sends a login with them, with null
	 * values sent as empty strings; replay prefers this path whenever mAuthId is set.
	 */
	@Override
	public void loginByAuthId(String authId, String token, final IUserOperationCallback callback) {
		ensureBlowfish();
		mAuthId = authId;
		mToken = token;
		JsonObject jsonObjectParams = convertToJsonParams(null);
		jsonObjectParams.addProperty(KEY_REQUEST, "login");
		String uid = token == null ? "" : token;
		String authid = authId == null ? "" : authId;
		jsonObjectParams.addProperty(KEY_AUTH_ID, authid);
		jsonObjectParams.addProperty(KEY_TOKEN, uid);
		doLogin(callback, jsonObjectParams);
	}
	
	/**
	 * 
	 * @param userName：用户名。
	 * @param password：密码。
	 * @param callback：登录完成回调，
	 */
	@Override
	public void loginByUser(String userName, String password, final IUserOperationCallback callback) {
		ensureBlowfish();
		// A null or empty user name first registers with needLogin true; the register reply then
		// logs in with the returned name and password.
		if(userName == null || userName.isEmpty()){
			regester(null, callback, true);
			return;
		}
		mName = userName;
		mPwd = password;
		// Clearing mAuthId makes a reconnect replay this user login instead of a token login.
		mAuthId = null;
		JsonObject jsonObjectParams = convertToJsonParams(null);
		jsonObjectParams.addProperty(KEY_REQUEST, "login");
		String pwd = password == null ? "" : password;
		String name = userName == null ? "" : userName;
		jsonObjectParams.addProperty(KEY_USER_NAME, name);
		jsonObjectParams.addProperty(KEY_PASSWORD, pwd);
		doLogin(callback, jsonObjectParams);
	}
	
	/**
	 * Built only once, so changing the app secret afterwards does not affect encoding.
	 */
	private void ensureBlowfish() {
		if(mBlowfish == null){
			mBlowfish = new HSBlowfish(mSettings.getAppSecret());
		}
	}


	/**
	 * The JSON is encoded into USER_INFO together with the SDK version and app key. On success the
	 * reply's session id and heartbeat are stored (30 becomes 30000), the status becomes INITIATED
	 * and LOGIN_SUCCESS is raised; on failure LOGIN_FAILED is raised. Either way the callback gets
	 * the decoded map or null, and isReconnect is cleared.
	 */
	private void doLogin(final IUserOperationCallback callback, JsonObject jsonObjectParams) {
		HsCommMessage registerMsg = createMessage(3, 1001, 0);
		HsCommRecord rec = registerMsg.getBodyRecord();
		try {
			byte[] user_info_update = jsonObjectParams.toString().getBytes();
			byte[] user_info_update_encrypt = mBlowfish.encode(user_info_update);
			rec.setFieldValue(FIELD_H5SDK_TAG_USER_INFO, user_info_update_encrypt);
			rec.setUint32Value(FIELD_H5SDK_TAG_SDK_VERSION, Long.valueOf(SDK_VERSION));
			rec.setFieldValue(FIELD_H5SDK_TAG_APP_KEY, mSettings.getAppKey().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.sendMessage(registerMsg, new INetworkResponse() {
			@Override
			public void handleMessage(MessageErrors result, HsCommMessage output) {
				// Decoded before the result check, so the callback gets whatever user data the
				// reply carries even on failure; getUserInfo returns null on any error.
				JsonObject userInfoResponse = getUserInfo(output);
				HashMap<String, String> userInfo = null;
				if(userInfoResponse != null){
					Gson gson = new Gson();
					userInfo = gson.fromJson(userInfoResponse, HashMap.class);
				}
				if (MessageErrors.MSG_SUCCESS == result) {
					// 登录成功 读取登陆session 和 连接保持心跳
					mServerSessionId = output.getHeaderRecord().getRawdataValue(FIELD_H5PROTO_TAG_SESSION_ID);
					printSessionId();
					int nHeartTime = output.getBodyRecord().getIntValue(FIELD_H5SDK_TAG_HEARTBEAT_INTERVAL);
					// Zero or negative values leave the configured heartbeat unchanged.
					if (nHeartTime > 0) {
						mSettings.setHeartbeatTime(nHeartTime * 1000);
					}
					mStatus = SessionStatus.INITIATED;
					// A login replayed after reconnect raises no LOGIN_SUCCESS.
					if (mSessionReadyListener != null && !isReconnect) {
						mSessionReadyListener.onEvent(SessionEvents.LOGIN_SUCCESS, null, HsH5Session.this);
					}
				} else {
					if(mSessionReadyListener != null){
						mSessionReadyListener.onEvent(SessionEvents.LOGIN_FAILED, null, HsH5Session.this);
					}
				}
				if (callback != null) {
					callback.onResponse(userInfo, HsH5Session.this);
				}
				isReconnect = false;
			}
		});
	}


	
	/**
	 * Sends param plus uuid, client type and app key with the request set to update; whatever the
	 * result, the callback gets the decoded reply map or null.
	 */
	@Override
	public void updateUserInfo(HashMap<String, String> param, final IUserOperationCallback callback) {
		ensureBlowfish();
		JsonObject jsonObjectParams = convertToJsonParams(param);
		jsonObjectParams.addProperty(KEY_REQUEST, "update");
		HsCommMessage registerMsg = createMessage(3, 1007, 0);
		HsCommRecord rec = registerMsg.getBodyRecord();
		try {
			byte[] user_info_update = jsonObjectParams.toString().getBytes();
			byte[] user_info_update_encrypt = mBlowfish.encode(user_info_update);
			rec.setFieldValue(FIELD_H5SDK_TAG_USER_INFO, user_info_update_encrypt);
			rec.setUint32Value(FIELD_H5SDK_TAG_SDK_VERSION, Long.valueOf(SDK_VERSION));
			rec.setFieldValue(FIELD_H5SDK_TAG_APP_KEY, mSettings.getAppKey().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.sendMessage(registerMsg, new INetworkResponse() {
			@Override
			public void handleMessage(MessageErrors result, HsCommMessage output) {
				JsonObject userInfoResponse = getUserInfo(output);
				HashMap<String, String> userInfo = null;
				Gson gson = new Gson();
				if(userInfoResponse != null){
					userInfo = gson.fromJson(userInfoResponse, HashMap.class);
				}
				if (MessageErrors.MSG_SUCCESS == result) {
				}
				if (callback != null) {
					callback.onResponse(userInfo, HsH5Session.this);
				}
			}
		});
	}
	
	/**
	 * Reads the USER_INFO bytes, decodes them with mBlowfish and parses them as a JSON object;
	 * returns null when the field is absent or any step throws, including when output is null.
	 */
	private JsonObject getUserInfo(HsCommMessage output){
		try {
			HsCommRecord rec = output.getBodyRecord();
			byte[] data = rec.getRawdataValue(FIELD_H5SDK_TAG_USER_INFO);
			if(data != null){
				byte[] json = mBlowfish.decode(data);
				String jsonstring = new String(json);
				JsonParser jsonParser = new JsonParser();
				JsonObject userInfoResponse = jsonParser.parse(jsonstring).getAsJsonObject();
				return userInfoResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}

	@Override
	public void registerUser(String userName, String password, HashMap<String, String> param,
			final IUserOperationCallback callback) {
		// A null param gets a new map; a given map is changed in place to add the user name and
		// password. With needLogin false, the reply goes straight to the callback.
		if(param == null) {
			param = new HashMap<String, String>();
		}
		param.put(KEY_USER_NAME, userName);
		param.put(KEY_PASSWORD, password);
		regester(param, callback, false);
	}
	
	/**
	 * Sends a register request. When the reply succeeds with result 0, the returned name and
	 * password replace mName and mPwd and the reply becomes the callback map. If needLogin is set
	 * and a name is known, it logs in instead, so the callback comes from the login reply. A
	 * failed send calls back with null.
	 */
	private void regester(HashMap<String, String> param, final IUserOperationCallback callback, final boolean needLogin){
		ensureBlowfish();
		JsonObject jsonObjectParams = convertToJsonParams(param);
		jsonObjectParams.addProperty(KEY_REQUEST, "register");
		HsCommMessage registerMsg = createMessage(3, FUNC_H5SDK_MSG_REGISTER, 0);
		HsCommRecord rec = registerMsg.getBodyRecord();
		try {
			if (jsonObjectParams != null) {
				byte[] user_info_update = jsonObjectParams.toString().getBytes();
				byte[] user_info_update_encrypt = mBlowfish.encode(user_info_update);
				rec.setFieldValue(FIELD_H5SDK_TAG_USER_INFO, user_info_update_encrypt);
			}
			rec.setUint32Value(FIELD_H5SDK_TAG_SDK_VERSION, Long.valueOf(SDK_VERSION));
			rec.setFieldValue(FIELD_H5SDK_TAG_APP_KEY, mSettings.getAppKey().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.sendMessage(registerMsg, new INetworkResponse() {
			@Override
			public void handleMessage(MessageErrors result, HsCommMessage output) {
				if (MessageErrors.MSG_SUCCESS == result) {
					try {
						JsonObject userInfoResponse = getUserInfo(output);
						HashMap<String, String> userInfo = null;
						// Without result 0, userInfo stays null, but needLogin may still log in
						// with a name kept from earlier.
						if (userInfoResponse != null && userInfoResponse.has(KEY_RESULT) && userInfoResponse.get(KEY_RESULT).getAsInt() == 0) {
							mName = userInfoResponse.get(KEY_USER_NAME).getAsString();
							mPwd = userInfoResponse.get(KEY_PASSWORD).getAsString();
							Gson gson = new Gson();
							userInfo = gson.fromJson(userInfoResponse, HashMap.class);
						}
						if(needLogin && mName != null && !mName.isEmpty()){
							loginByUser(mName, mPwd, callback);
						} else if (callback != null) {
							callback.onResponse(userInfo, HsH5Session.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (callback != null) {
					callback.onResponse(null, HsH5Session.this);
				}
			}
		});	
	}

	/**
	 * Starts from the map as JSON and adds a uuid only when the map lacks one. It always sets
	 * client type and app key, sending null ones as empty strings and replacing any same-named
	 * keys from the map.
	 */
	private JsonObject convertToJsonParams(HashMap<String, String> param) {
		JsonObject jsonObjectParams = new JsonObject();
		if (param != null) {
			Gson gson = new Gson();
			jsonObjectParams = gson.toJsonTree(param).getAsJsonObject();
		}
		if(param == null || !param.containsKey(KEY_UUID)){
			mUUID = getUUID();
			if(mUUID == null){
				mUUID = "";
			}
			jsonObjectParams.addProperty(KEY_UUID, mUUID);
		}
		String clientType = mSettings.getClientType();
		if(clientType == null) clientType = "";
		jsonObjectParams.addProperty(KEY_CLIENT_TYPE, clientType);
		String appKey = mSettings.getAppKey();
		if(appKey == null) appKey = "";
		jsonObjectParams.addProperty(KEY_APPKEY, appKey);
		return jsonObjectParams;
	}

	/**
	 * The first byte is a flag: 1 means a new template follows and is saved, while 0 or any other
	 * value keeps the local one. A reconnect then replays the stored login, token first, with no
	 * callback; a first connect instead raises TEMPLATE_SYNC_SUCCESS and leaves login to the
	 * caller.
	 */
	private void processSyncTemplateResult(HsSdkMessage msg) {
		byte[] out = msg.getMessage();
		int offset = 0;
		int istemplate = out[offset];
		offset++;
		switch (istemplate) {
		case 1: // 协议过期需要更新的
			saveTemplate(out, offset);
			break;
		case 0: // 协议没有替更
			break;
		}
		if(isReconnect){
			if(mAuthId != null){
				loginByAuthId(mAuthId, mToken, null);
			} else{
				loginByUser(mName, mPwd, null);
			}
		} else{
			if(mSessionReadyListener != null){
				mSessionReadyListener.onEvent(SessionEvents.TEMPLATE_SYNC_SUCCESS, null, HsH5Session.this);
			}
		}
	}
	
	/**
	 * Reuses the uuid kept in the properties file; when none exists, a random one is made and
	 * saved, so later runs send the same value.
	 */
	private String getUUID(){
		String uuid = getStringProperty(KEY_UUID, "");
		//文件读不到，取UUID
		if(uuid == null || uuid.length() <= 0){
			UUID udid = UUID.randomUUID();
			uuid = udid.toString();
			saveStringProperty(KEY_UUID, uuid);
		}
		return uuid;
	}
}
