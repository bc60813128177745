/*
 * Builds the simulated-trading home screen: an expandable menu of trade functions above four
 * account summary fields. Every onResume shows the masked account, turns the search button into a
 * logout button and sends two async requests. Each reply comes back to mTradeHandler tagged with
 * its function id, and the handler passes it to processMoneyInfo or processStockInfoResult, which
 * fill the summary fields. Tapping a menu child forwards to the page id stored at the same
 * group/child position in the adapter's pageIds. Opening one group collapses all the others.
 */
package com.wellebex.qii.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.FormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 两网及退市首页
 */
public class QiiNeeqTradeHomeActivity extends AbstractActivity {

	private ExpandableListView mTradeFunctionListView;
	private MyExpandableListAdapter mTradeFunctionAdapter;

	private TextView mAvailableMoney;
	private TextView mTotalAsset;
	private TextView mMarketValue;
	private TextView mProfit;
	
	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject intentParams) {
		setContentView(R.layout.activity_qii_neeq_trade_home);
		mPrimaryTitle = "仿真交易";
		mTradeFunctionListView = (ExpandableListView) findViewById(R.id.dataList);
		mTradeFunctionAdapter = new MyExpandableListAdapter();
		mTradeFunctionListView.setAdapter(mTradeFunctionAdapter);
		// Group 0 starts open, which needs the adapter to be set first so the group exists.
		mTradeFunctionListView.expandGroup(0);
		mTradeFunctionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// pageIds has the same shape as children, so the tapped row's position picks its
				// target page directly. Returning false leaves the click unconsumed.
				QiiActivityForward.forward(QiiNeeqTradeHomeActivity.this,(mTradeFunctionAdapter.pageIds[groupPosition][childPosition]));
				return false;
			}
		});

		mTradeFunctionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open by collapsing every group except the one just
				// expanded.
				int groupCount = mTradeFunctionAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					if (groupPosition != i) {
						mTradeFunctionListView.collapseGroup(i);
					}
				}
			}
		});
		
		mAvailableMoney = (TextView) findViewById(R.id.available_money);
		mTotalAsset = (TextView) findViewById(R.id.total_asset);
		mMarketValue = (TextView) findViewById(R.id.market_value);
		mProfit = (TextView) findViewById(R.id.profit);	
		
		// The fields start blank and are filled only when the replies arrive in processMoneyInfo
		// and processStockInfoResult.
		mAvailableMoney.setText("");
		mTotalAsset.setText("");
		mMarketValue.setText("");
		mProfit.setText("");
	}

	

	@Override
	protected boolean isShowSearchButton() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		String account = (String)Core.getInstance(this).readAppDataForKey("fund_account");
		
		// Only the last four characters are shown: "12345678" becomes "(****5678)". A null
		// account, or one of four characters or fewer, leaves the second title unchanged.
		if(account!=null && account.length()>4){
			setSecondTitle("当前账号：(****" + account.substring(account.length()-4) + ")");
		}
		
		// Clearing the background makes the search button a plain text button. Its click opens
		// showSearchWindow, the logout dialog.
		mSearchBtn.setBackgroundResource(0);
		mSearchBtn.setText("退出交易");
		// Both requests go out on every resume, so the summary is refreshed each time the user
		// returns from a trade page.
		loadMoneyInfo();
		loadStockInfo();
	}
	
	@Override
	protected boolean isShowShareButton() {
		// Hides the share button as a side effect, besides reporting false.
		mShareBtn.setVisibility(View.GONE);
		return false;
	}


	
	private void loadMoneyInfo() {

		// The function id is sent both as the request id and as the user-info tag. mTradeHandler
		// reads that tag from the reply to choose a handler.
		String functionId = "619014";
		JSONObject reqParamObj = new JSONObject();
		try {
			reqParamObj.put("otcexch_type", "O1");
			QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, reqParamObj, mTradeHandler, functionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void showSearchWindow(){
		// Confirming dismisses the dialog, exits the trade system and finishes this screen.
		// Cancelling only dismisses the dialog.
		QIINotificationHelper.confirm(this, "退出交易", "真的要退出登陆吗？", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				QiiSsContant.exitTradeSystem(QiiNeeqTradeHomeActivity.this);
				finish();
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	public void loadStockInfo(){
		String functionId = "619008";
		// The request carries no parameters. Its reply is tagged with the same id and summed up in
		// processStockInfoResult.
		QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, null, mTradeHandler, functionId);
	}

	
	private void processMoneyInfo(JSONObject jsonBuf) {
		System.out.println(jsonBuf);
		try {
			// The fields change only when error_no is "0"; any other code leaves the previous
			// text. A missing key throws JSONException, which is caught below and sets available
			// money to the bare currency sign.
			if("0".equals(jsonBuf.getString("error_no"))){
				mAvailableMoney.setText("￥"+jsonBuf.getString("enable_balance"));
				mTotalAsset.setText("￥"+jsonBuf.getString("asset"));
				mMarketValue.setText("￥"+jsonBuf.getString("market_value"));
			}
		} catch (JSONException e) {
			mAvailableMoney.setText("￥ ");
			e.printStackTrace();
		}
	}	


	/**
	 * The handler is created when the activity is instantiated, so its callback runs on the main
	 * thread and can update views directly.
	 */
	Handler mTradeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null)
				return false;
			
			// msg.obj is cast to QiiDataCenterMessage. getUserInfo returns the function-id tag
			// given when the request was sent.
			QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;

			JSONObject jsonBuf = dataMessage.getMessageData(null);
			Object functionId = dataMessage.getUserInfo();
			// Replies tagged "619013" or "619002", and any unknown tag, are consumed with no
			// action. The method still returns true.
			if ("619013".equals(functionId)) {
				// no handling for this reply
			}else if ("619002".equals(functionId)) {
				// no handling for this reply
			}else if ("619008".equals(functionId)) {
				processStockInfoResult(jsonBuf);
			}else if ("619014".equals(functionId)) {
				processMoneyInfo(jsonBuf);
			}

			return true;
		}
	});
	
	private void processStockInfoResult(JSONObject jsonBuf) {
		try {
			// Adds up income_balance over every row. For example, rows of 12.5 and -20 give -7.5,
			// which is shown in green. A total of zero or more, which includes an empty list, is
			// shown in red.
			if("0".equals(jsonBuf.getString("error_no"))){
				JSONArray resultList = jsonBuf.getJSONArray("resultList");
				if(resultList!=null){
					int length= resultList.length();
					double jingyingyingkui = 0D;
					for (int i = 0; i < length; i++) {
						jingyingyingkui +=resultList.getJSONObject(i).getDouble("income_balance");
					}
					mProfit.setText("￥"+FormatUtils.format(2, jingyingyingkui));
					if(jingyingyingkui>=0){
						mProfit.setTextColor(getResources().getColor(R.color.red));
					}else{
						mProfit.setTextColor(getResources().getColor(R.color.green));
					}
				}
				
			}else{
				// A non-zero error_no shows only the currency sign.
				mProfit.setText("￥");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * groups, children and pageIds are parallel arrays. children[g].length sets each group's child
	 * count, so a row added to children needs a matching entry in pageIds.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public String[] groups = { "做市", "协议", "两网退市","查询" };

		public String[][] children = {{"限价买入", "限价卖出"},{"定价买入", "定价卖出", "确认买入", "确认卖出"},{"普通买入", "普通卖出"},{"持仓查询", "撤单查询", "当日委托", "当日成交", "历史委托", "历史成交"}};
		public String[][] pageIds = {
				{"QII_NEEQ_TRADE_MARKET_BUY", "QII_NEEQ_TRADE_MARKET_SELL"},
				{"QII_NEEQ_TRADE_PROTOCOL_BUY", "QII_NEEQ_TRADE_PROTOCOL_SELL", "QII_NEEQ_TRADE_CONFIRM_BUY", "QII_NEEQ_TRADE_CONFIRM_SELL"},
				{"QII_NEEQ_TRADE_NORMAL_BUY","QII_NEEQ_TRADE_NORMAL_SELL"},
				{"QII_NEEQ_TRADE_STOCK_INFO","QII_NEEQ_TRADE_WITHDRAWAL","QII_NEEQ_TRADE_TODAY_ENTRUST","QII_NEEQ_TRADE_TODAY_DEAL","QII_NEEQ_TRADE_HISTORY_ENTRUST","QII_NEEQ_TRADE_HISTORY_DEAL"}
			};
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which stay stable because the arrays never change,
			// consistent with hasStableIds.
			return childPosition;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}
		
		/**
		 * Each call creates a new 40dp-high TextView. convertView is never reused by the getters
		 * below.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(QiiNeeqTradeHomeActivity.this,40));
			
			TextView textView = new TextView(QiiNeeqTradeHomeActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(getChild(groupPosition, childPosition).toString());
			// The 36dp left padding indents child rows under their group title.
			textView.setPadding(Tool.dip2px(QiiNeeqTradeHomeActivity.this,36), 0, 0, 0);
			
			textView.setTextColor(getResources().getColor(R.color.neeq_trade_simulation_listview_child_font_color));
			
			textView.setTextColor(getResources().getColor(R.color.colligate_dim));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DimensionUtils.FONT_SIZE_14);
			return textView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText("   " + getGroup(groupPosition));
			textView.setPadding(24, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DimensionUtils.FONT_SIZE_18);

			textView.setTextColor(getResources().getColor(
					R.color.normal_btn_color));
			// The right-hand arrow follows the expand state: down when the group is open, right
			// when it is closed.
			if (isExpanded) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.qii_trade_gray_icon, 0, R.drawable.arrow_down, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.qii_trade_gray_icon, 0, R.drawable.arrow_right, 0);
			}
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or onChildClick would never fire for the menu rows.
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
	
}
