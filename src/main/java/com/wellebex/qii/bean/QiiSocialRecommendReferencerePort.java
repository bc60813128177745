package com.wellebex.qii.bean;

/**
 * 推荐研报
 */
public class QiiSocialRecommendReferencerePort {

}
