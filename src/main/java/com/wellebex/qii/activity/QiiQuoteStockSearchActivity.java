/*
 * Shows a stock search screen whose list first holds the recent-search history and, once text is
 * typed, holds the stocks the data center returns for that text. Each keystroke clears the list
 * and sends a query tagged with its own text. mHandler appends a reply only when its tag equals
 * mQueryString. Tapping a row sends a mark-stock request, hands the current list to the
 * application, opens the stock page and saves the stock as a recent search. If an add succeeded,
 * onPause broadcasts a list change.
 */
package com.wellebex.qii.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuUtils;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.data.RuntimeConfig;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.widget.QwSearchView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiQuoteStockSearchActivity extends AbstractActivity {

	private QwSearchView mQwSearchView;

	private StockSearchAdapter mStockSearchAdapter;

	private Resources mRes;

	/**
	 * Set when any row's add button succeeds; showSearchWindow resets it and onPause reads it to
	 * decide whether to broadcast.
	 */
	private boolean hasAddedMyStock = false;
	/**
	 * Null before any typing and empty while the history is shown; mHandler compares each reply's
	 * user info against it.
	 */
	private String mQueryString;

	// 增加我的自选功能
	class StockSearchAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Stock> mList;
		private RuntimeConfig mRuntimeConfig;
		/**
		 * Label shown in place of the add button once the stock is in the user's list.
		 */
		public static final String existMsg = "已加自选";

		class ViewHolder {
			View tv1;
			TextView code;
			TextView name;
			TextView tv3;
			TextView marketTv;
			TextView busi1Tv;
			TextView busi2Tv;
		}

		public StockSearchAdapter(Context context, ArrayList<Stock> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
			mRuntimeConfig = CommonApplication.getInstance().getRuntimeConfig();
		}

		public ArrayList<Stock> getStocks() {
			return mList;
		}

		public void setStockDatas(ArrayList<Stock> stocks) {
			mList = stocks;
			notifyDataSetChanged();
		}

		/**
		 * After setStockDatas(null) the first search reply becomes the list itself, and later
		 * replies for the same query are appended to it.
		 */
		public void addStockDatas(ArrayList<Stock> stocks) {
			if (mList != null)
				mList.addAll(stocks);
			else
				mList = stocks;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Stock getItem(int position) {
			// Returns null only when no list is set; a position outside the list still throws from
			// ArrayList.get.
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Stock item = mList.get(position);
			final ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so every field below is set again for
			// each position, not only on inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.qii_widget_keyboard_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = convertView.findViewById(R.id.add_mystock_btn);
				holder.code = (TextView) convertView.findViewById(R.id.stock_code);
				holder.name = (TextView) convertView.findViewById(R.id.stock_name);
				holder.tv3 = (TextView) convertView.findViewById(R.id.exist_mystock);
				holder.marketTv = (TextView) convertView.findViewById(R.id.MarketIcon);
				holder.busi1Tv = (TextView) convertView.findViewById(R.id.BusiIcon1);
				holder.busi2Tv = (TextView) convertView.findViewById(R.id.BusiIcon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			QuoteUtils.setMarketFlag(mRes, holder.marketTv, item);
			QuoteUtils.setBusiFlag(mRes, holder.busi1Tv, holder.busi2Tv, item);

			// Both branches set the label and the button visibility, because a recycled row may
			// still show another stock's state.
			if (mRuntimeConfig.existMyStock(item)) {

				holder.tv3.setText(existMsg);
				holder.tv1.setVisibility(View.GONE);
			} else {
				holder.tv3.setText("");
				holder.tv1.setVisibility(View.VISIBLE);
			}

			holder.code.setText(QiiStockUtils.getDisplayCode(item));
			holder.name.setText(item.getStockName());

			// 设置个股行情搜索列表样式
			if (mGmuStyleConfig != null) {
				// A result of Integer.MIN_VALUE is treated as no value for the key, and the
				// layout's default color is kept.
				int stockNameC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "stockNameColor");
				if (stockNameC != Integer.MIN_VALUE) {
					holder.name.setTextColor(stockNameC);
				}
				int stockCodeC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "stockCodeColor");
				if (stockCodeC != Integer.MIN_VALUE) {
					holder.code.setTextColor(stockCodeC);
				}
				
				int addBtnC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "addButtonIcon");
				if (addBtnC != Integer.MIN_VALUE) {
					holder.tv1.setBackgroundColor(addBtnC);				
				}
			}

			// A new listener is attached on each bind, so the click acts on this position's stock
			// and holder. After a successful add the row switches to the label at once, without a
			// list refresh.
			holder.tv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item != null) {
						boolean result = mRuntimeConfig.addMyStock(item);
						if (result) {
							hasAddedMyStock = true;
							holder.tv1.setVisibility(View.GONE);
							holder.tv3.setText(existMsg);
						}
					}
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject gmuParams) {
		// The whole UI is built from the GMU config passed to this screen.
		showSearchWindow(getGmuConfig());
		mPrimaryTitle = "搜索";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a successful add sets the flag, so leaving after just browsing sends no broadcast.
		if (hasAddedMyStock) {
			Intent sIntent = new Intent();
			sIntent.setAction("qii.change.my.stock.list.Action");
			sendBroadcast(sIntent);
		}
	}

	private String[] mMarketFilter = {"XSHG"};
	private String[] mFuncKeys = null;
	private Point mLocation;
	private GmuConfig mConfig;
	private JSONObject mGmuStyleConfig;

	public void showSearchWindow(GmuConfig gmuConfig) {

		// mRes must be set before any row is bound, since getView passes it to the market and
		// business flag helpers.
		mRes = getResources();

		hasAddedMyStock = false;

		mQwSearchView = new QwSearchView(this);

		mConfig = gmuConfig;

		// Config parsing must run before setStockSearchStyle and setLeftNumKeys, which read
		// mGmuStyleConfig and mFuncKeys.
		getGumConfig();

		// 设置个股行情搜索列表样式
		setStockSearchStyle();

		mQwSearchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setContentView(mQwSearchView);

		if (mFuncKeys != null && mFuncKeys.length > 0) {
			mQwSearchView.setLeftNumKeys(mFuncKeys);
		}

		final AbstractActivity activity = this;
		mQwSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String queryString = s.toString();
				ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(activity);
				// Empty input shows the recent-search history instead of running a query.
				// mQueryString is emptied, so late replies are not appended to the history.
				if (TextUtils.isEmpty(queryString)) {
					mQueryString = "";
					mStockSearchAdapter.setStockDatas(searchStocks);
				} else {
					mQueryString = queryString;
					// Clearing the list to null lets the first matching reply become the new list
					// through addStockDatas.
					mStockSearchAdapter.setStockDatas(null);
					IDataCenter h5Dcenter = DataCenterFactory.getDataCenter();
					// The query text is also passed as the user info that mHandler checks against
					// mQueryString. With no market filter from config, the overload taking 0 is
					// used instead of the filter array.
					if (mMarketFilter == null)
						h5Dcenter.queryStocks(queryString, 0, mHandler, queryString, 0);
					else
						h5Dcenter.queryStocks(queryString, mMarketFilter, mHandler, queryString, 0);
				}
			}
		});

		mQwSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println(position + "-" + id);
				Stock stock = mStockSearchAdapter.getItem(position);

				sendMarkStockRequest(stock);

				// The whole list on screen is handed to the application before the stock page
				// opens.
				CommonApplication.getInstance().setStockLists(mStockSearchAdapter.getStocks());
				QiiActivityForward.openStockPage(activity, stock, null);
				CommonTools.saveRecentlySearchRecord(activity, stock);
			}
		});

		mQwSearchView.changeKeyboard(0);
		mQwSearchView.setBackgroundDrawable(getResources().getDrawable(R.color.window_background));
		// The adapter is created last, filled with the saved recent searches, so the list starts
		// with history before any text is typed.
		ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(this);
		mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), searchStocks);
		mQwSearchView.getListView().setAdapter(mStockSearchAdapter);

	}

	/**
	 * Handles two kinds of reply. JSONObject replies answer sendMarkStockRequest and are
	 * recognised by serial_number; any other object is taken as a stock query reply. A false
	 * return leaves the message unhandled.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null)
				return false;
			if (msg != null && msg.obj instanceof JSONObject) {
				try {
					JSONObject retObj = (JSONObject) msg.obj;
					// A reply carrying error_no is a failure, and nothing is done with it for the
					// mark request.
					if (retObj.has("error_no")) {
						if (retObj.has("serial_number") && "mark_stock_60002".equals(retObj.get("serial_number"))) {

						}
					} else if (retObj.has("serial_number") && "mark_stock_60002".equals(retObj.get("serial_number"))) {
						System.out.println("******************标记个股成功***************");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
			ArrayList<Stock> data1 = dataMessage.getMessageData(null);
			// Replies from an earlier query are dropped. Only a reply whose user info equals the
			// current query text is shown. While no query has been typed yet, any reply
			// is accepted.
			if (mQueryString == null || mQueryString.equals(dataMessage.getUserInfo())) {
				// This branch builds the adapter from the reply only if showSearchWindow has not
				// created it yet.
				if (mStockSearchAdapter == null) {
					mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), data1);
					mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
				} else
					mStockSearchAdapter.addStockDatas(data1);
			} else {
				// 结果不属于当前的搜索内容
				return false;
			}
			return true;
		}

	});

	public void getGumConfig() {

		getGumStyleAndInitView();
		getFunKey();
		// Overwrites the default filter. A null result makes later queries run without a market
		// filter.
		mMarketFilter = GmuUtils.getMarketFilterParserToArray(mConfig);
	}

	private void getFunKey() {
		if (mConfig == null)
			return;
		try {
			JSONObject gumConfig = mConfig.getConfig();
			if (gumConfig == null)
				return;
			// org.json getJSONArray throws when funcKey is absent. The catch then leaves mFuncKeys
			// null, and the search view keeps its own left keys.
			JSONArray funcKeys = gumConfig.getJSONArray("funcKey");
			if (funcKeys == null)
				return;
			int len = funcKeys.length();
			mFuncKeys = new String[len];
			String keys = null;
			for (int k = 0; k < len; k++) {
				keys = (String) funcKeys.get(k);
				mFuncKeys[k] = keys;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getGumStyleAndInitView() {
		if (mConfig == null)
			return;
		mGmuStyleConfig = mConfig.getStyle();
	}

	@TargetApi(11)
	private void setStockSearchStyle() {
		if (mGmuStyleConfig == null)
			return;

		// Each color is applied only when the style supplies it. The background color goes on both
		// the search view and its list.
		int bgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "backgroundColor");
		if (bgC != Integer.MIN_VALUE) {
			mQwSearchView.setBackgroundColor(bgC);
			mQwSearchView.getListView().setBackgroundColor(bgC);
		}
		int listSelectedC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "tableCellHighlightedColor");
		if (listSelectedC != Integer.MIN_VALUE) {
			ColorDrawable cd = new ColorDrawable();
			cd.setColor(listSelectedC);
			mQwSearchView.getListView().setSelector(cd);
		}
		int listSpliteLineC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "seperatorLineColor");
		if (listSpliteLineC != Integer.MIN_VALUE) {
			ColorDrawable cd = new ColorDrawable();
			cd.setColor(listSpliteLineC);
			mQwSearchView.getListView().setDivider(cd);
			// The divider gets its color and a height of one dp converted to pixels.
			mQwSearchView.getListView().setDividerHeight(Tool.dip2px(this.getApplicationContext(), 1.0F));
		}
		int serachBarBgc = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "searchBarBackgroundColor");
		if (serachBarBgc != Integer.MIN_VALUE) {
			mQwSearchView.getStockSearchInputEtLL().setBackgroundColor(serachBarBgc);
		}

		int editTxtBgc = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "inputViewBackgroundColor");
		if (editTxtBgc != Integer.MIN_VALUE) {

			mQwSearchView.getStockSearchInputEt().setBackgroundColor(editTxtBgc);

		}

	}

	/**
	 * The reply comes back to mHandler under serial mark_stock_60002, where success is only
	 * logged. The stock is sent by code and market type with mark type 1 and the current time. If
	 * the JSON cannot be built, no request is sent.
	 */
	protected void sendMarkStockRequest(Stock stock) {

		JSONObject reqParamObj = new JSONObject();
		try {
			String createTime = QiiSsContant.getCurrentTime();
			reqParamObj.put("mark_type", 1);
			reqParamObj.put("stock_code", stock.getStockcode());
			reqParamObj.put("stock_type", stock.getMarketType());
			reqParamObj.put("create_time", createTime);

			QIIHttpPost.sendAsyncPostRequest(this, "mark_stock_60002", "60002", reqParamObj, mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
