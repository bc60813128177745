package com.wellebex.qii.bean;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Each method returns an int that tells the caller whether a new page was opened.
 */
public interface SocialContractI {

	/**
	 * @param activity 前面页面环境参数 用于传入传出数据
	 * @param staticTex 显示的固定文字,如果不要传递null
	 * @param defaultTxt 默认显示文字,如果不要传递null
	 * @param bitmap 分享图片，如果不要传递null
	 * @param actionMap 分享参数
	 * @return 1 表示已打开分享页面
	 */
	public int shareToWeibo(Activity activity,String staticTex,String defaultTxt,Bitmap bitmap,HashMap<String, Object> actionMap);
	
	/**
	 * 微博互动
	 * @param activity 前面页面环境参数 用于传入传出数据
	 * @param type 按钮类型
	 * @param staticTex 显示的固定文字,如果不要传递null
	 * @param defaultTxt 默认显示文字,如果不要传递null
	 * @param mOrienalSinaWeiboDetails 微博内容含评论的 如果不要传递null
	 * @param isTopic 是否含话题
	 * @return 0 表示未跳转页面 1 表示已跳转页面
	 */
	public int interactionWithWeibo(Activity activity,int type,String staticTex,String defaultTxt,QiiSocialContractAll mOrienalSinaWeiboDetails,boolean isTopic) ;
}
