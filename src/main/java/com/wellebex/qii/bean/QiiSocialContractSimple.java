package com.wellebex.qii.bean;

/**
 * 短微博 (我的频道): 发布者 name, 发送时间 sendtime (yyyy-MM-dd HH:mm:ss), 内容 content
 */
public class QiiSocialContractSimple extends QiiSocialRecommendStockReferencere {
}
