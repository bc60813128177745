package com.wellebex.qii.bean;

/**
 * 短微博
 */
public class QiiSocialContractSimple {

}
