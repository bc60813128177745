package com.wellebex.qii.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;

import com.wellebex.qii.bean.QiiSocialContractAll;

import java.util.HashMap;

/**
 * Both methods return an int status; the implementation returns 0 when nothing was started and 1
 * after starting an activity.
 */
public interface QiiSocialInterface {
	/**
	 * 分享到微博
	 * @param activity
	 * @param staticTex 静态文本命令消息
	 * @param defaultTxt
	 * @param picture 导航截图
	 * @return
	 */
	public int shareToWeibo(Activity activity,String staticTex,String defaultTxt,Bitmap picture,HashMap<String,Object> map);
	
	/**
	 * 微博交互处理方法
	 * @param activity 上下文
	 * @param type 交互类型
	 * @param staticTex 静态文本命令消息
	 * @param defaultTxt 评论或观点默认显示文本
	 * @param jynrJSONObject 被转发的微博数据对象，为null时不处理
	 * @param topicOnRepeat 话题是否可重复
	 * @return
	 */
	public int interactionWithWeibo(Activity activity,int type,String staticTex,String defaultTxt,QiiSocialContractAll jynrJSONObject, boolean topicOnRepeat);
}
