/*
 * Declares the client session contract: initiate connects and reports back through an
 * IOnSessionEvent callback. After that, users log in by token or by name and password, register,
 * or update their details. Messages built by createMessage are sent with an INetworkResponse
 * handler, optionally with user data and two integers. Outcomes use three enums: MessageErrors for
 * single messages, SessionErrors for lifecycle calls, and SessionStatus for the session state.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

import java.util.HashMap;

/**
 * Session的接口定义，Session用于建立连接，登录验证，管理与服务器之间的会话。 在第一次初始化前需要初始化：
 * 接口默认实现：HsH5Session
 */
public interface IH5Session {
    /**
     * Passed to INetworkResponse handlers; the reply handlers in HsH5Session treat only
     * MSG_SUCCESS as success and handle every other value alike.
     */
    public enum MessageErrors {
        MSG_SUCCESS, /* 成功处理 */
        MSG_TIMEOUT, /* 消息超时 */
        MSG_SERIALIZE_FAIL, /* 序列化错误 */
        MSG_PARSE_FAIL, /* 解析错误 */
        MSG_TOO_LONG, /* 报文过长 */
        MSG_QUEUE_FULL, /* 发送队列报满 */
    }

    /**
     * Returned directly by destroy, pause and resume, unlike initiate and the login calls, which
     * report through callbacks.
     */
    public enum SessionErrors {
        SUCCESS, /* 成功处理 */
        CONNECT_FAILED, /* 连接失败 */
        NETWORK_UNAVAILABLE, /* 网络不可用 */
        FILE_PERMISSION_DENIED, /* 文件权限不足 */
        NET_PERMISSION_DENIED, /* 网络权限不足 */
        TEMPLATE_SYNC_FAILED, /* 协议同步失败 */
        LOGIN_FAILED, /* 登陆失败 */
    }

    /**
     * In HsH5Session, initiate moves the state to INITIATING, a failed connect attempt resets it
     * to NEW, a successful login sets INITIATED, and DESTROY makes initiate return at once.
     */
    public enum SessionStatus {
        NEW, /* 新建连接状态 */
        INITIATING, /* 连接正在初始化 */
        INITIATED, /* 连接初始化成功 */
        DESTROY, /* 连接已销毁 */
    }

    /**
     * 获取Session配置
     * 
     * @return Session配置
     */

    public IH5SessionSettings getSessionSettings();

    /**
     * 初始化Session
     * 
     * @param resp
     *            初始化完成后回调
     */
    void initiate(IOnSessionEvent resp);

    /**
     * 释放Session
     */

    SessionErrors destroy();

    /**
     * 创建消息
     * 
     * @param msgType
     *            消息种类：MESSAGE_REQUEST，MESSAGE_PUSH
     * @param funcNo
     *            功能号
     * @return 消息体(Message实例)
     */
    HsCommMessage createMessage(int msgType, int funcNo, int headfmt);

    /**
     * 发送消息
     * 
     * @param req
     * @param msgResp
     */
    void sendMessage(HsCommMessage req, INetworkResponse msgResp);

    /**
     * 发送消息，附带用户数据
     * 
     * @param req
     * @param msgResp
     * @param userData
     */
    void sendMessage(HsCommMessage req, INetworkResponse msgResp, Object userData);

    /**
     * 发送消息，附带用户数据及两个整型参数
     * 
     * @param req
     * @param msgResp
     * @param userData
     * @param arg1
     * @param arg2
     */
    void sendMessage(HsCommMessage req, INetworkResponse msgResp, Object userData, int arg1, int arg2);

    /**
     * 用户登录
     * 
     * @param token
     */
    void loginByAuthId(String authId, String token, IUserOperationCallback callback);

    /**
     * 使用用户名密码登录
     * 
     * @param userName
     * @param password
     * @param callback
     */
    void loginByUser(String userName, String password, IUserOperationCallback callback);

    /**
     * 注册用户（可以是自定义的接口）
     * 
     * @param param
     *            用户参数（如：imei,name,pwd,tel,mail）
     * @param resp
     *            返回结果callback
     */
    void registerUser(String userName, String password, HashMap<String, String> param, IUserOperationCallback resp);

    /***
     * 更新用户信息
     * 
     * @param param
     * @param callback
     */
    public void updateUserInfo(HashMap<String, String> param, IUserOperationCallback callback);

    /**
     * 设置主推消息的回调
     * 
     * @param callback
     */
    boolean setPushCallback(INetworkResponse callback);

    SessionErrors pause();

    SessionErrors resume();

    SessionStatus getStatus();

}
