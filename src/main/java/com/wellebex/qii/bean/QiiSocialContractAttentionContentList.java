package com.wellebex.qii.bean;

/**
 * 关注列表
 */
public class QiiSocialContractAttentionContentList {

}
