package com.wellebex.qii.bean;

/**
 * 最近@的联系人
 */
public class QiiSocialContractRecentAtContract {

}
