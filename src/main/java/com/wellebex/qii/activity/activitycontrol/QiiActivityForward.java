/*
 * Turns page ids and stocks into page openings. forward puts the target id and the source class on
 * an intent and hands it to forwardWidthLoginCheck. That method either opens the page through Core
 * or opens a login web page that carries the original intent. forward then records the opening
 * with BehaviorCache. openStockPage and forwarOpenPage skip that path and call GmuManager
 * directly, while openTradePage chooses among the trade page, trade login, trade home and app
 * login before it calls forward.
 */
package com.wellebex.qii.activity.activitycontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.activity.QiiCommonSplashActivity;
import com.wellebex.qii.activity.QiiQuoteStockActivity;
import com.wellebex.qii.fragment.HomeTradeFragment;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.BehaviorCache;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情 Activity 跳转帮助类
 */
public class QiiActivityForward {

	
	// Activity 跳转前，检查是否需要登录.
	// 需要登录的页面存放于 sNeedAuthPages 数组中
	private static String sNeedAuthPages[] = {};
	public static String TAG = HomeTradeFragment.class.getName();
	
	// 判断当前行情名称，是否需要登录
	static  boolean isNeedAuth(String activityName) {
		// A null or empty id never needs login; any other id needs login only when it equals an
		// entry of sNeedAuthPages, compared case-sensitively.
		if (TextUtils.isEmpty(activityName)) {
			return false;
		}else {
			for(int i=0;i<sNeedAuthPages.length;i++){
				if(sNeedAuthPages[i].equals(activityName)){
					return true;
				}
				
			}
		}
		return false;
	}
	/**
	 * 打开股票页面
	 * @param activity
	 * @param stock
	 * @param it
	 */
	public static void openStockPage(Activity activity, Stock stock,Intent it) {
		// Block stocks open the block page and other stocks open the detail page; both get code,
		// code type and name as JSON params.
		if (QiiStockUtils.isBlock(stock)) {
			JSONObject params =new JSONObject();
			try {
				  params.put("stockCode",stock.getStockcode());
				  params.put("codeType", stock.getCodeType());
				  params.put("stockName", stock.getStockName());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			GmuManager.openGmu("STOCK_BLOCK", "", params, null);
		} else {
			// When isBlock returns false and stock is null, nothing is opened.
			if(stock != null){
				JSONObject params =new JSONObject();
				try {
					params.put("stockCode",stock.getStockcode());
					params.put("codeType", stock.getCodeType());
					params.put("stockName", stock.getStockName());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				GmuManager.openGmu("stock_detail", "", params, null);
				// After the detail page opens, a source QiiQuoteStockActivity that is still open
				// is finished, so it is replaced rather than left beneath the new page.
				if((activity instanceof QiiQuoteStockActivity) && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
	
	/**
	 * 跳转
	 * 
	 * @param fromActivity
	 *            来源
	 * @param activityId
	 *            目标ActivityId
	 */
	public static void forward(Activity fromActivity, String activityId, Intent it) {
		// A null intent is replaced so the extras can always be set; both keys carry the same
		// target id.
		if (null == it) {
			it = new Intent();
		}
		it.putExtra("key_gum_page_name",activityId);
		it.putExtra("qii_key_activity_id", activityId);
		
		// With a null source nothing is opened or recorded, although the extras are still written
		// to the intent.
		if (null != fromActivity) {
			it.putExtra("goto_page", fromActivity.getClass().getName());
			forwardWidthLoginCheck(fromActivity, activityId, it);
			BehaviorCache.addActionOnOpenPage(fromActivity, activityId);
		}
	}

	/**
	 * 跳转,并判断是否需要登录. 若需要登录则打开登录页面.
	 * 
	 * @param fromActivity
	 * @param targetActivityName
	 * @param it
	 */
	private static void forwardWidthLoginCheck(Activity fromActivity, String targetActivityName, Intent it) {
		if (isNeedAuth(targetActivityName) && !QiiSsContant.checkLoginAuth(fromActivity)) { // 目标页面需要登录
			Intent retIntent = new Intent();
			// The original intent, with its target id and extras, is wrapped inside the login
			// intent so the login page receives where the user was going.
			retIntent.putExtra("qii_key_activity_intent", it);
			String startPageUrl = QIIConfig.QII_SERVER_ROOT + "login.jsp";
			String title = "登陆";
			QIINotificationHelper.dismissProgressDialog();
			HybridApplication ha = HybridApplication.getInstance(fromActivity);
			try {
				// org.json's parser accepts the single-quoted strings in this text.
				JSONObject json = new JSONObject("{'title':'"+title+"','startpage':'"+startPageUrl+"'}");
				ha.getCore().openPage("qiionepage",json, retIntent.getExtras());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else 
			Core.getInstance(fromActivity).openPage(targetActivityName, null, it.getExtras());
	}
	
	/**
	 * 跳转
	 * 
	 * @param fromActivity
	 *            来源
	 * @param activityId
	 *            目标ActivityId
	 */
	public static void forward(Activity fromActivity, String activityId) {
		forward(fromActivity, activityId, new Intent());
	}
	
	/**
	 * 跳转
	 * @param activity
	 * @param params
	 * @param bundle
	 * @param template
	 */
	public static void forwarOpenPage(Activity activity,final JSONObject params,Bundle bundle,String template){
		// The activity argument is not passed on; only the template, params and bundle reach
		// GmuManager.
		GmuManager.openGmu(template, null, params, bundle);
	}

	/**
	 * 跳转
	 * 
	 * @param fromActivity
	 *            来源
	 * @param activityId
	 *            目标ActivityId
	 * @param stock
	 *            需要传递的股票
	 */
	public static void forward(Activity fromActivity, String activityId, Stock stock) {
		Intent it = new Intent();
		it.putExtra("stock_key", stock);
		forward(fromActivity, activityId, it);
	}

	/**
	 * 打开交易页面 <li>未登录：寻找本地帐号，进行登录 <li>已经登录：跳转到 targetActivityName
	 * 
	 * @param fromActivity
	 *            来源 Activity
	 * @param targetActivityName
	 *            跳转目标页面，一般为交易页面
	 * @param stock
	 *            需要传递的股票
	 */
	public static void openTradePage(Activity fromActivity, String targetActivityName, Stock stock) {
		// forward later writes this same key again with the same value on the logged-in path.
		Intent it = new Intent();
		it.putExtra("stock_key", stock);
		it.putExtra("qii_key_activity_id", targetActivityName);
		
		// 已经登录
		if (QiiTradeDataCenter.isTradeLogined(fromActivity)) {
			forward(fromActivity, targetActivityName, it);
		} else {
				Intent retIntent = new Intent();
				// Without a trade session, the stock intent is wrapped so the trade login page can
				// carry it on to the target.
				retIntent.putExtra("qii_key_activity_intent", it);
				boolean isRegisiter = QiiSsContant.checkLoginAuth(fromActivity);
				if (isRegisiter) {
					Core core =  Core.getInstance(fromActivity);
					String fundAccount  = (String) core.readAppDataForKey("fund_account");
					// 若没有保存过资金帐号，则跳转到登入页面
					if(TextUtils.isEmpty(fundAccount)){
						// forward sets its own id extras on retIntent to the login id, while the
						// wrapped intent keeps targetActivityName.
						forward(fromActivity, HsActivityId.QII_NEEQ_TRADE_LOGIN, retIntent);
					}else {
						// With a saved account, the trade home opens without the stock or the
						// original target.
						forward(fromActivity, HsActivityId.QII_NEEQ_TRADE_HOME);
					}
				} else {
					// A user not logged in to the app is sent to app registration or login
					// instead, and no trade page opens.
					QiiSsContant.openRegisterLogin(fromActivity);
				}
		}
	}
	
	/**
	 * 重启应用
	 * @param act
	 */
	public static void restartApp(final Activity act) {	
		// Pages are cleared before the null check, so a null act still clears them but starts
		// nothing.
		ActivityManager.getInstance().clearAllPages();
		if(act!=null)
		{
			Intent it = new Intent();
			it.setClass(act, QiiCommonSplashActivity.class);
			act.startActivity(it);
			
			
		}

	}
}
