package com.wellebex.qii.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基础通道session，用于存储临时缓存
 * HashMap<String, Object> ：存储用户信息
 */
public class CommonSession {
	
	/**
	 * session is the top of the sessions stack. offCurrentApplication pops it and falls back to
	 * the last remaining entry.
	 */
	private static CommonSession session = null;
	public static List<CommonSession> sessions = new ArrayList<CommonSession>();
	public static HashMap<String, Object> mUserInfo = null;
	private HashMap<String, Object> mClientInfo = null;
	
	static{
		mUserInfo = new HashMap<String, Object>();
	}
	
	public static CommonSession getInstance(){
		if (session == null){
			synchronized (CommonSession.class) {
				session = new CommonSession();
			}
		}
		return session ;
	}
	
	/**
	 * 获取来自userInfo的信息
	 * @return
	 */
	public HashMap<String,Object> getUserInfo() {
		return mUserInfo;
	}
	
	public static HashMap<String, Object> getUserInfoMap(){
		// With no current session this returns a new empty map, so callers' writes are not kept.
		if( session == null ){
			return new HashMap<String,Object>();
		}
		return session.getUserInfo();
	}
	
	public static void addApplication(HashMap<String, Object> clientInfo){
		session = new CommonSession();
		// mUserInfo is static, so this assignment replaces the user info seen through every
		// CommonSession instance. Removing a session restores the earlier session's map.
		session.mUserInfo = clientInfo;
		session.mClientInfo = clientInfo;
		sessions.add(session);
	}
	
	public static void offCurrentApplication(){
		sessions.remove(session);
		session = null ;
		if( sessions.size() != 0 ){
			session = sessions.get(sessions.size()-1);
			mUserInfo = session.mClientInfo;
		}
	}
	
	public static void offAllApplication(){
		sessions.clear();
		session = null ;
	}
	/**
	 * 根据key 移除当前Session 的数据
	 * 
	 * @param key
	 */
	public static void clearCurrentSessionHashMap(String key) {
		// Works on the static map even when no session is current.
		if (mUserInfo.containsKey(key)) {
			mUserInfo.remove(key);
		}
	}
	
}
