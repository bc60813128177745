/*
 * Maps screen id strings to routing entries that give each screen's level, title and Activity
 * class. The table is filled once by the static block when the class loads, and getForwardStruct
 * only reads it. Each key equals the id stored in its entry. Several ids share one class: six buy
 * and sell ids all open QiiTradeCommonActivity and both confirm ids open QiiTradeActivity, so the
 * id, not the class, tells the entries apart.
 */
package com.wellebex.qii.activity.activitycontrol;

import android.content.Intent;

import com.wellebex.qii.activity.QIIActivity;
import com.wellebex.qii.activity.QiiInfoListDetailsActivity;
import com.wellebex.qii.activity.QiiInfoListMoreActivity;
import com.wellebex.qii.activity.QiiNeeqStockInfoActivity;
import com.wellebex.qii.activity.QiiNeeqTradeHistoryDealActivity;
import com.wellebex.qii.activity.QiiNeeqTradeHistoryEntrustActivity;
import com.wellebex.qii.activity.QiiNeeqTradeHomeActivity;
import com.wellebex.qii.activity.QiiNeeqTradeLoginActivity;
import com.wellebex.qii.activity.QiiNeeqTradeTodayDealActivity;
import com.wellebex.qii.activity.QiiNeeqTradeTodayEntrustActivity;
import com.wellebex.qii.activity.QiiOtherCaptureActivity;
import com.wellebex.qii.activity.QiiOtherFeedBackActivity;
import com.wellebex.qii.activity.QiiOtherParamsSettingActivity;
import com.wellebex.qii.activity.QiiOtherScanBarCodeShowActivity;
import com.wellebex.qii.activity.QiiOtherSendBoxMailActivity;
import com.wellebex.qii.activity.QiiQrCodeIndexActivity;
import com.wellebex.qii.activity.QiiQuoteCommonComplexRankStockActivity;
import com.wellebex.qii.activity.QiiQuoteFeatureRankStockActivity;
import com.wellebex.qii.activity.QiiQuoteFutureComplexRankStockActivity;
import com.wellebex.qii.activity.QiiQuoteRecommendStockActivity;
import com.wellebex.qii.activity.QiiQuoteStockActivity;
import com.wellebex.qii.activity.QiiQuoteStockLandscapeActivity;
import com.wellebex.qii.activity.QiiQuoteStockRelatedBlockActivity;
import com.wellebex.qii.activity.QiiTradeActivity;
import com.wellebex.qii.activity.QiiTradeCommonActivity;
import com.wellebex.qii.activity.QiiUserInfoActivity;
import com.wellebex.qii.activity.WithdrawalActivity;

import java.util.HashMap;

public class HsActivityFactory {

	/**
	 * Static, so every instance of the factory reads the same table. Entries are stored by
	 * reference, so a setter called on a struct returned by getForwardStruct changes what every
	 * later lookup of that id sees.
	 */
	private static HashMap<String, ActivityStruct> sASMap;

	// 静态初始化功能id与ActivityStruct的对应表
	static {
		// Keys are case-sensitive and mix styles, such as "quote_settings" next to "QII_STOCK", so
		// a caller must use each key exactly as written here, including "QII_STOCK_FEARTURE".
		sASMap = new HashMap<String, ActivityStruct>();

		// 资讯大首页
		sASMap.put("STOCK_HOME",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelOne, "STOCK_HOME", "首页",
						QIIActivity.class));

		// 资讯详情
		sASMap.put("STOCK_INFO_TITLE_LIST",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelSix, "STOCK_INFO_TITLE_LIST",
						"资讯详情", QiiInfoListDetailsActivity.class));

		// 聚源资讯-点击更多
		sASMap.put("STOCK_INFO_TITLE_LIST_MORE", new ActivityStruct(
				ActivityStruct.ActivityLevelEnum.LevelFive, "STOCK_INFO_TITLE_LIST_MORE", "聚源资讯-点击更多",
				QiiInfoListMoreActivity.class));

		// 个股评论
		sASMap.put("QII_QUOTE_RECOMMEND_STOCK",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFive,
						"QII_QUOTE_RECOMMEND_STOCK", "个股评论", QiiQuoteRecommendStockActivity.class));

		// 关联板块push(个股详情内的板块)
		sASMap.put("STOCK_RELATED_BLOCK", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFive,
				"STOCK_RELATED_BLOCK", "个股关联板块", QiiQuoteStockRelatedBlockActivity.class));

		// 交易登录
		sASMap.put("QII_NEEQ_TRADE_LOGIN",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelSix, "QII_NEEQ_TRADE_LOGIN",
						"交易登录", QiiNeeqTradeLoginActivity.class));

		// 发件箱
		sASMap.put("QII_SEND_BOX", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelThree,
				"QII_SEND_BOX", "发件箱", QiiOtherSendBoxMailActivity.class));

		// 设置表单
		sASMap.put("quote_settings", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelThree,
				"quote_settings", "设置表单", QiiOtherParamsSettingActivity.class));

		// 用户我的信息页面
		sASMap.put("QII_SETTINGS_USER_INFO",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelSix, "QII_SETTINGS_USER_INFO",
						"我", QiiUserInfoActivity.class));

		// 问题反馈
		sASMap.put("QII_SETTINGS_FEEDBACK",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelSix, "QII_SETTINGS_FEEDBACK",
						"问题反馈", QiiOtherFeedBackActivity.class));

		// 扫一扫列表
		sASMap.put("QII_QR_CODE_INDEX", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelTwo,
				"QII_QR_CODE_INDEX", "扫一扫", QiiQrCodeIndexActivity.class));

		// 扫一扫二维码
		sASMap.put("QII_QR_CODE_CAPTURE", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelThree,
				"QII_QR_CODE_CAPTURE", "扫一扫", QiiOtherCaptureActivity.class));

		// 条形码扫描结果
		sASMap.put("QII_QR_CODE_RESULT", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
				"QII_QR_CODE_RESULT", "扫描结果", QiiOtherScanBarCodeShowActivity.class));

		// 特色排名
		sASMap.put("QII_STOCK_FEARTURE", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelTwo,
				"QII_STOCK_FEARTURE", "特色排名", QiiQuoteFeatureRankStockActivity.class));

		// 普通排名页面
		sASMap.put("STOCK_COMMON_SORT", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelTwo,
				"STOCK_COMMON_SORT", "涨幅榜", QiiQuoteCommonComplexRankStockActivity.class));

		// Index futures ranking, at the same LevelTwo as the other ranking screens but with its
		// own Activity class.
		sASMap.put("STOCK_FUTURE", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelTwo,
				"STOCK_FUTURE", "股指期货", QiiQuoteFutureComplexRankStockActivity.class));

		// 个股行情详情页面
		sASMap.put("QII_STOCK", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
				"QII_STOCK", "个股行情", QiiQuoteStockActivity.class));

		// Shares the title "个股行情" with QII_STOCK but has its own id, its own class and LevelFive
		// instead of LevelFour, so the title alone does not identify the screen.
		sASMap.put("QII_STOCK_LANDSCAPE", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFive,
				"QII_STOCK_LANDSCAPE", "个股行情", QiiQuoteStockLandscapeActivity.class));

		// 做市买入
		sASMap.put("QII_NEEQ_TRADE_MARKET_BUY",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_MARKET_BUY", "做市买入", QiiTradeCommonActivity.class));

		// 做市卖出
		sASMap.put("QII_NEEQ_TRADE_MARKET_SELL",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_MARKET_SELL", "做市卖出", QiiTradeCommonActivity.class));

		// 定价买入
		sASMap.put("QII_NEEQ_TRADE_PROTOCOL_BUY",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_PROTOCOL_BUY", "定价买入", QiiTradeCommonActivity.class));

		// 定价卖出
		sASMap.put("QII_NEEQ_TRADE_PROTOCOL_SELL",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_PROTOCOL_SELL", "定价卖出", QiiTradeCommonActivity.class));

		// 确认买入
		sASMap.put("QII_NEEQ_TRADE_CONFIRM_BUY",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_CONFIRM_BUY", "确认买入", QiiTradeActivity.class));

		// 确认卖出
		sASMap.put("QII_NEEQ_TRADE_CONFIRM_SELL",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_CONFIRM_SELL", "确认卖出", QiiTradeActivity.class));

		// 普通买入
		sASMap.put("QII_NEEQ_TRADE_NORMAL_BUY", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
				"QII_NEEQ_TRADE_NORMAL_BUY", "普通买入", QiiTradeCommonActivity.class));

		// 普通卖出
		sASMap.put("QII_NEEQ_TRADE_NORMAL_SELL", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
				"QII_NEEQ_TRADE_NORMAL_SELL", "普通卖出", QiiTradeCommonActivity.class));

		// 撤单查询
		sASMap.put("QII_NEEQ_TRADE_WITHDRAWAL", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
				"QII_NEEQ_TRADE_WITHDRAWAL", "撤单查询", WithdrawalActivity.class));

		// 持仓查询
		sASMap.put("QII_NEEQ_TRADE_STOCK_INFO", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelThree,
				"QII_NEEQ_TRADE_STOCK_INFO", "持仓查询", QiiNeeqStockInfoActivity.class));

		// 当日委托
		sASMap.put("QII_NEEQ_TRADE_TODAY_ENTRUST",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_TODAY_ENTRUST", "当日委托", QiiNeeqTradeTodayEntrustActivity.class));

		// 当日成交
		sASMap.put("QII_NEEQ_TRADE_TODAY_DEAL", new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
				"QII_NEEQ_TRADE_TODAY_DEAL", "当日成交", QiiNeeqTradeTodayDealActivity.class));

		// 历史委托
		sASMap.put("QII_NEEQ_TRADE_HISTORY_ENTRUST",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_HISTORY_ENTRUST", "历史委托", QiiNeeqTradeHistoryEntrustActivity.class));

		// 历史成交
		sASMap.put("QII_NEEQ_TRADE_HISTORY_DEAL",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelFour,
						"QII_NEEQ_TRADE_HISTORY_DEAL", "历史成交", QiiNeeqTradeHistoryDealActivity.class));

		//仿真交易
		sASMap.put("QII_NEEQ_TRADE_HOME",
				new ActivityStruct(ActivityStruct.ActivityLevelEnum.LevelTwo,
						"QII_NEEQ_TRADE_HOME", "仿真交易", QiiNeeqTradeHomeActivity.class));


	}


	/**
	 * 判断是否存在 activityId 并且给出Id对应的Activity，不存在时返回null
	 */
	protected ActivityStruct getForwardStruct(
			String activityID , Intent uiHandleClass) {
		// Stays null unless the id is a key in the table.
		ActivityStruct aStruct = null;
		// A null id or an unknown id fails this check, since no null key is ever stored; for
		// example "qii_stock" returns null because of its case.
		if (sASMap.containsKey(activityID)) {
			aStruct = sASMap.get(activityID);
		}
		// For "QII_NEEQ_TRADE_WITHDRAWAL", this returns the LevelFour entry titled "撤单查询" that
		// opens WithdrawalActivity, the same object held in the table, not a copy.
		return aStruct;
	}

}
