/*
 * Shows a full-screen stock search popup built around QwSearchView, kept in static fields so one
 * window is reused until it is dismissed. On the first show it builds the popup and reads styles,
 * number-key labels and a market filter from the optional GmuConfig. It also wires a text watcher:
 * empty text lists recent search records, and any other text queries the data center. Query
 * replies pass through a per-query callback into mHandler, which appends them to the adapter;
 * mHandler also receives replies to the mark-stock POST. Picking a row dismisses the window, sends
 * that request, opens the stock page and saves the pick as a recent search. Dismissal broadcasts a
 * watchlist change when a row's add button succeeded, then drops the window and search view so the
 * next show rebuilds them.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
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
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.widget.QwSearchView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索个股的popwindow
 * 
 *
 */
public class StockSearchWindow{

	
	/**
	 * Null means the next showSearchWindow call builds everything again; onDismiss sets it back to
	 * null.
	 */
	private static PopupWindow mSearchWindow;//搜索界面popwindown
	/**
	 * Quotewidget的搜索控件
	 */
	private static QwSearchView mQwSearchView;
	/**
	 * Activity from the most recent show call, used for the mark request and for opening the stock
	 * page.
	 */
	private static Activity mActivity;
	

	/**
	 * 搜索结果列表适配器
	 */
	private static StockSearchAdapter mStockSearchAdapter;
	
	/**
	 * Not a position: x and y hold the width and height of the activity's visible frame, measured
	 * once when the window is built and applied as the popup size on every show.
	 */
	private static Point mLocation;	
	
	/**
	 * Resources from the latest show, read by adapter rows when setting market and business flags.
	 */
	private static Resources mRes;
	
	
	/////////////////////////////////gmu相关配置：/////////////////////////////////////////
	/** gmu属性集合 */
	private static HashMap<String, Integer> mStyleMap;
	/** 是否添加了自选股  */
	private static boolean hasAddedMyStock = false;
	/** 存放gmu属性的 */
	private static int dBgColor = 0;
	/**
	 * Parsed style colors; 0 means not configured and every setter skips it, so a configured fully
	 * transparent value such as "#00000000" is treated as unset.
	 */
	private static int dSelectedbgColor = 0;
	private static int dSeperateLineColor = 0;
	private static int dStockNameColor = 0;
	private static int dStockCodeColor = 0;
	private static int dSearchBarBackgroundColor = 0;
	private static int dInputViewBackgroundColor = 0;
	private static int dClearButtonTextColor = 0;
	private static int dAddButtonIcon = 0;
	private static int dStatusTextColor = 0;
	
	/**
	 * Set only while the window is being built, so a gmuConfig passed to later calls is ignored
	 * until a dismiss forces a rebuild.
	 */
	private static GmuConfig mConfig;
	/**
	 * Default filter, replaced on every build by whatever GmuUtils derives from mConfig; when
	 * null, queries use the overload that takes the int 0 instead of an array.
	 */
	private static String[] mMarketFilter = {"XSHG"};
	/**
	 * Labels from the config's "funcKey" array, applied to the search view only when at least one
	 * is present.
	 */
	private static String[] mFuncKeys = null;
	/** Callback of the latest stock query; replies to older queries are ignored. */
	private static Handler.Callback mQueryCallback;

	
	/**
	 * 使用默认配置显示搜索窗口
	 * @param c
	 */
	public static void showSearchWindow(Activity c){
		// With a null config the style and key readers skip their work, so colors and keys keep
		// any values read during an earlier build.
		showSearchWindow(c, null);
	}


	/**
	 * Each call records the activity and clears the added flag. The first call builds the popup,
	 * and later calls only clear the input. Every call then shows the window at the bottom,
	 * resizes it to the stored frame size and installs a fresh adapter holding the recent search
	 * records.
	 */
	public static void showSearchWindow(final Activity ctx, GmuConfig gmuConfig) {
		mActivity = ctx;
		mRes = ctx.getResources();
		// Reset here so the dismiss broadcast only reflects additions made during this showing.
		hasAddedMyStock = false;
		//第一次加载,初始化搜索窗口
		if(mSearchWindow == null){
			mSearchWindow = new PopupWindow(ctx);
			// Focusable so the search input can receive keys; with outside touches off, taps
			// outside the popup do not reach other windows.
			mSearchWindow.setFocusable(true);
			mSearchWindow.setTouchable(true);
			mSearchWindow.setOutsideTouchable(false);
			mSearchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// 若添加了自选股,发送广播通知自选股列表变化
					if (hasAddedMyStock) {
						Intent sIntent = new Intent();
						sIntent.setAction("qii.change.my.stock.list.Action");
						ctx.sendBroadcast(sIntent);
					}
					mSearchWindow.dismiss();
					// Clearing both references is what makes the next showSearchWindow take the
					// build branch again and re-read config.
					mSearchWindow = null;
					mQwSearchView = null;
				}
			});
			
			mQwSearchView = new QwSearchView(ctx);			
			
			// Must be stored before getGumConfig, which reads mConfig.
			mConfig = gmuConfig;
			
			// Runs before setStockSearchStyle because that method only reads the color fields
			// filled here.
			getGumConfig();
			
			//根据Gmu配置,设置样式
			setStockSearchStyle();
			
			mSearchWindow.setContentView(mQwSearchView);
			
			//判断是否配置了默认数字键的显示内容,若配置了,则设置
			
			if((mFuncKeys != null) && (mFuncKeys.length > 0)){
				// When no keys are configured, the search view keeps its own default labels.
				mQwSearchView.setLeftNumKeys(mFuncKeys);
			}
			
			//设置文本改变监听器,每当key改变的时候重新查询数据
			mQwSearchView.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable editable) {
					String queryString = editable.toString();
					final ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(ctx);
					if(TextUtils.isEmpty(queryString)){
						// Dropping the callback makes any reply still in flight for an earlier
						// query be discarded before it reaches mHandler.
						mQueryCallback = null;
						mStockSearchAdapter.setStockDatas(searchStocks);
					}else{						
						//清空adapter列表
						mStockSearchAdapter.setStockDatas(null);
						
						// Each query gets its own callback, which forwards a reply only while it
						// is still the current one. Example: typing "60" then "600" starts two
						// queries; a late reply for "60" fails the identity check, is swallowed by
						// returning true, and never reaches the list.
						mQueryCallback = new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								if (this == mQueryCallback) {
									mHandler.dispatchMessage(msg);
								}
								return true;
							}
						};
						// Handler(Callback) binds to the looper of the current thread, which is
						// the UI thread since text watchers run there.
						Handler queryHandler = new Handler(mQueryCallback);
						IDataCenter h5Dcenter = DataCenterFactory.getDataCenter();
						if (mMarketFilter == null) {
							h5Dcenter.queryStocks(queryString, 0,
									queryHandler, null, 0);
						} else {
							h5Dcenter.queryStocks(queryString, mMarketFilter,
									queryHandler, null, 0);
						}
						
						
					}
				}
			});
			
			
			//列表条目的栏位击事件			
			mQwSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println(position + "-"+ id);
					Stock stock = mStockSearchAdapter.getItem(position);
					// Dismissing runs onDismiss, which nulls mSearchWindow and mQwSearchView; the
					// lines below use only the adapter and the activities, so they still work.
					mSearchWindow.dismiss();
					sendMarkStockRequest(stock);
					// Hands the application the list currently shown, whether recent records or
					// query results.
					CommonApplication.getInstance().setStockLists(mStockSearchAdapter.getStocks());
					QiiActivityForward.openStockPage(mActivity, stock,null);
					// ctx is the activity captured when the window was built, whereas the stock
					// page above opens from mActivity of the latest show.
					CommonTools.saveRecentlySearchRecord(ctx, stock);					
				}
			});
			
			
			// Keyboard 0 is chosen once at build; later shows do not reset it.
			mQwSearchView.changeKeyboard(0);// 切换为默认键盘
			
			Rect outRect = new Rect();
			ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			// Example: a visible frame from (0,48) to (1080,1920) gives a popup size of 1080 by
			// 1872.
			mLocation = new Point(outRect.right - outRect.left, outRect.bottom - outRect.top);	
		    mSearchWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.color.window_background));
		}else{//不是第一次加载
			//清空输入内容
			mQwSearchView.clearText();
		}
		
		// Recent records are re-read on every show, so picks saved during the last showing appear
		// here.
		ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(ctx);
		mSearchWindow.showAtLocation(mQwSearchView, Gravity.BOTTOM, 0, 0);					
		// showAtLocation does not set a size, so update applies the stored width and height.
		mSearchWindow.update(0, 0, mLocation.x, mLocation.y);
		//显示最近搜索记录
		mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), searchStocks);						
		mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
	}
	
	/**
	 * 根据GmuConfig获取样式、数字键和市场过滤配置
	 */
	private static void getGumConfig(){
		//根据Gmu配置,设置列表背景颜色，激活行背景色以及分割线颜色
				getGumStyleAndInitView();
				//获取数字键区key内容
				getFunKey();	
			
				
				// Runs on every build, so the filter depends only on the current mConfig,
				// including when it is null.
				mMarketFilter = GmuUtils.getMarketFilterParserToArray(mConfig);
	}
	
	/**
	 * 获取数字按键区按键内容
	 */
	private static void getFunKey(){
		// Without a config, mFuncKeys keeps whatever an earlier build stored.
		if(mConfig != null){
			try {
				JSONObject gumConfig = mConfig.getConfig();
				if(gumConfig != null){
					// getJSONArray throws JSONException when "funcKey" is missing, which the catch
					// below absorbs, leaving mFuncKeys unchanged.
					JSONArray funcKeys = gumConfig.getJSONArray("funcKey");
					if(funcKeys != null){
						int len = funcKeys.length();
						// Sized to the array, so an empty array yields length 0, which the caller
						// skips.
						mFuncKeys = new String[len];
						String keys ;
						for(int k = 0;k<len;k++){
							// Entries must be strings; any other type fails this cast, which is
							// not a JSONException and so is not caught here.
							keys = (String) funcKeys.get(k);
							mFuncKeys[k] = keys;						
						}
					}				
				}
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	}
	}	
	
	/**
	 * 读取Gmu配置中的样式
	 */
	private static void getGumStyleAndInitView(){
		    // Without a config or a style object, every color field keeps its previous value.
		    JSONObject styleJb = null;
            if(mConfig!=null){
            	styleJb = mConfig.getStyle();
            }
            
            
		if(styleJb != null){
			// A fresh map on each read, filled with parsed colors keyed by their style names; the
			// separator color is the one parsed value never put in it.
			mStyleMap = new HashMap<String, Integer>();
            try {
				if (styleJb.has("backgroundColor")) {
					String sBgColor = styleJb.getString("backgroundColor");
					// An empty string maps to 0 (unset). Color.parseColor accepts forms like
					// "#RRGGBB", "#AARRGGBB" and color names, and throws IllegalArgumentException
					// for anything else, which the JSONException catch does not handle.
					dBgColor = TextUtils.isEmpty(sBgColor) ? 0 : Color.parseColor(sBgColor);
					mStyleMap.put("backgroundColor", dBgColor);
				}
				if (styleJb.has("seperatorLineColor")) {
					String sSeperaterLineColor = styleJb.getString("seperatorLineColor");
					dSeperateLineColor = TextUtils.isEmpty(sSeperaterLineColor) ? 0 : Color.parseColor(sSeperaterLineColor);
				}
				if (styleJb.has("tableCellHighlightedColor")) {
					String sSelectedbgColor = styleJb.getString("tableCellHighlightedColor");
					dSelectedbgColor = TextUtils.isEmpty(sSelectedbgColor) ? 0 : Color.parseColor(sSelectedbgColor);
					mStyleMap.put("tableCellHighlightedColor", dSelectedbgColor);
				}
				if (styleJb.has("stockNameColor")) {
					String sStockNameColor = styleJb.getString("stockNameColor");
					dStockNameColor = TextUtils.isEmpty(sStockNameColor) ? 0 : Color.parseColor(sStockNameColor);
					mStyleMap.put("stockNameColor", dStockNameColor);
				}
				if (styleJb.has("stockCodeColor")) {
					String sStockCodeColor = styleJb.getString("stockCodeColor");
					dStockCodeColor = TextUtils.isEmpty(sStockCodeColor) ? 0 : Color.parseColor(sStockCodeColor);
					mStyleMap.put("stockCodeColor", dStockCodeColor);
				}
				if (styleJb.has("searchBarBackgroundColor")) {
					String sSearchBarBackgroundColor = styleJb.getString("searchBarBackgroundColor");
					dSearchBarBackgroundColor = TextUtils.isEmpty(sSearchBarBackgroundColor) ? 0 : Color.parseColor(sSearchBarBackgroundColor);
					mStyleMap.put("searchBarBackgroundColor", dSearchBarBackgroundColor);
				}
				if (styleJb.has("inputViewBackgroundColor")) {
					String sInputViewBackgroundColor = styleJb.getString("inputViewBackgroundColor");
					dInputViewBackgroundColor = TextUtils.isEmpty(sInputViewBackgroundColor) ? 0 : Color.parseColor(sInputViewBackgroundColor);
					mStyleMap.put("inputViewBackgroundColor", dInputViewBackgroundColor);
				}
				if (styleJb.has("clearButtonTextColor")) {
					String sClearButtonTextColor = styleJb.getString("clearButtonTextColor");
					dClearButtonTextColor = TextUtils.isEmpty(sClearButtonTextColor) ? 0 : Color.parseColor(sClearButtonTextColor);
					mStyleMap.put("clearButtonTextColor", dClearButtonTextColor);
				}
				if (styleJb.has("addButtonIcon")) {
					String sAddButtonIcon = styleJb.getString("addButtonIcon");
					dAddButtonIcon = TextUtils.isEmpty(sAddButtonIcon) ? 0 : Color.parseColor(sAddButtonIcon);
					mStyleMap.put("addButtonIcon", dAddButtonIcon);
				}
				if (styleJb.has("statusTextColor")) {
					String sStatusTextColor = styleJb.getString("statusTextColor");
					dStatusTextColor = TextUtils.isEmpty(sStatusTextColor) ? 0 : Color.parseColor(sStatusTextColor);
					mStyleMap.put("statusTextColor", dStatusTextColor);
				}
			   } catch (JSONException e) {
				// A JSON error stops parsing at that key; colors parsed before it stay set.
				e.printStackTrace();
			}
         }
 }
	
	

	
	/**
	 * 根据Gmu配置状况,设置样式
	 */
	private static void setStockSearchStyle(){
		
		//搜索面板区域
		if(dBgColor != 0){
			// Each setter below runs only for a nonzero color, so an unconfigured style keeps the
			// view's own look.
			mQwSearchView.setBackgroundColor(dBgColor);
		}
		
		//设置列表区域的选中颜色
		if (dSelectedbgColor != 0) {
			// The highlight color is applied as the list's cache color hint.
			mQwSearchView.getListView().setCacheColorHint(dSelectedbgColor);
		}
		
		//设置列表区域的分割线颜色
		if (dSeperateLineColor != 0) {
		}		
		//设置列表区域的激活行背景色
		if (dSelectedbgColor != 0) {
			mQwSearchView.getListView().setCacheColorHint(dSelectedbgColor);
		}
		
		//设置搜索区域背景色
		if(dSearchBarBackgroundColor != 0){
			// getStockSearchInputEtLL and getStockSearchInputEt are the search bar container and
			// the input field respectively, so the two configured colors are applied separately.
			mQwSearchView.getStockSearchInputEtLL().setBackgroundColor(dSearchBarBackgroundColor);
		}	
		
		//设置输入试图背景色
		if(dInputViewBackgroundColor != 0){
			mQwSearchView.getStockSearchInputEt().setBackgroundColor(dInputViewBackgroundColor);
		}
	}
	
	
	/**
	 * 窗口隐藏
	 */
	public static void hideSearchWindow(){
		
	}
	
	/**
	 * 发送标记个股请求
	 * 
	 * @param stock
	 */
	protected static void sendMarkStockRequest(Stock stock) {

		// The request is posted asynchronously under the tag "mark_stock_60002", and mHandler
		// recognizes the reply by that same tag in its serial_number field.
		JSONObject reqParamObj = new JSONObject();
		try {
			// 获取当前时间
			String createTime = QiiSsContant.getCurrentTime();
			// mark_type is always 1 here; the stock code and market type come from the picked row.
			reqParamObj.put("mark_type", 1);
			reqParamObj.put("stock_code", stock.getStockcode());
			reqParamObj.put("stock_type", stock.getMarketType());
			reqParamObj.put("create_time", createTime);

			// 发送请求
			
			QIIHttpPost.sendAsyncPostRequest(mActivity, "mark_stock_60002", "60002", reqParamObj, mHandler);
		} catch (JSONException e) {
			// On a JSON error, nothing is sent and the pick still proceeds.
			e.printStackTrace();
		}
	}


	/**
	 * 搜索窗口数据适配器
	 */
	static class StockSearchAdapter extends BaseAdapter {

		/**
		 * The list may be null, which every reader except getView treats as empty.
		 */
		private LayoutInflater mInflater;
		private ArrayList<Stock> mList;
		
		
		/**
		 * 运行时配置,用于查询和添加自选股
		 */
		private RuntimeConfig mRuntimeConfig;
		
		/**
		 * 已加自选
		 */
		public final static String existMsg = "已加自选";

	
		/**
		 * The list reference is kept, not copied, so later appends change the caller's list too.
		 */
		public StockSearchAdapter(Context context, ArrayList<Stock> list) {
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
			mRuntimeConfig = CommonApplication.getInstance().getRuntimeConfig();
		}
		
		public ArrayList<Stock> getStocks() {
			return mList;
		}
		
		/**
		 * Replaces the reference (null allowed, shown as no rows) and redraws.
		 */
		public void setStockDatas(ArrayList<Stock> stocks){
			mList = stocks;
			this.notifyDataSetChanged();
		}

		/**
		 * Appends in place when a list exists; after the watcher sets the list to null, the first
		 * reply's list becomes mList itself and later replies are added to it.
		 */
		public void addStockDatas(ArrayList<Stock> stocks){
			if(mList != null){
				mList.addAll(stocks);
			}else{
				mList = stocks;
			}
			
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList==null?0:mList.size() ;
		}

		@Override
		public Stock getItem(int position) {
			// With no list, every position yields null.
			return mList==null?null:mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Assumes a non-null list; the list view only calls this when getCount is above zero.
			final Stock item = mList.get(position);
			 //判断是否存在,若存在则设置改变已加自选股的状态
			
			if (convertView == null) {
				// Inflated only when there is no recycled row; otherwise the holder stored in the
				// tag is reused.
				convertView = mInflater.inflate(R.layout.qii_widget_keyboard_list_item, null);// 加载布局文件
				
				holder = new ViewHolder();				
				holder.tv1 = convertView.findViewById(R.id.add_mystock_btn);
				holder.code = (TextView) convertView.findViewById(R.id.stock_code);
				holder.name = (TextView) convertView.findViewById(R.id.stock_name);
				holder.tv3 = (TextView) convertView.findViewById(R.id.exist_mystock);
				holder.marketTv = (TextView) convertView.findViewById(R.id.MarketIcon);
				holder.busi1Tv = (TextView) convertView.findViewById(R.id.BusiIcon1);
				holder.busi2Tv = (TextView) convertView.findViewById(R.id.BusiIcon2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// mRes is the outer class's static Resources from the latest show.
			QuoteUtils.setMarketFlag(mRes, holder.marketTv, item);
			QuoteUtils.setBusiFlag(mRes, holder.busi1Tv, holder.busi2Tv, item);
			
			// Both branches are needed because rows are recycled: a row that showed "already
			// added" must be reset when it is rebound to a stock not on the watchlist.
			if(mRuntimeConfig.existMyStock(item)){
				holder.tv3.setText(existMsg);
				holder.tv1.setVisibility(View.GONE);
	        }else{
	        	holder.tv3.setText("");
	        	holder.tv1.setVisibility(View.VISIBLE);
	        }
			 
			 holder.code.setText(QiiStockUtils.getDisplayCode(item));
			 holder.name.setText(item.getStockName());

			//查看gmu属性中是否存在股票名称颜色属性,若存在则设置
				if (dStockNameColor != 0) {
					holder.name.setTextColor(dStockNameColor);
				}
				
				if (dStockNameColor != 0) {
					holder.name.setTextColor(dStockNameColor);
				}
				
				//状态文本颜色
				if (dStatusTextColor != 0) {
					holder.tv3.setTextColor(dStatusTextColor);
				}
				
			 	 // Copied into a final local so the click listener updates this row's views. The
			 	 // listener is replaced on every bind, so a recycled row always acts on the stock
			 	 // it currently shows.
			 	 final ViewHolder holderRef = holder;
				 holder.tv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(item != null){
							boolean result = mRuntimeConfig.addMyStock(item);
							if(result){
								// Marks the session so onDismiss broadcasts the watchlist change;
								// the row switches to the added state only when addMyStock reports
								// success.
								hasAddedMyStock  = true;
								holderRef.tv1.setVisibility(View.GONE);
								holderRef.tv3.setText(existMsg);
							}							
						}
					}
				});
			
			return convertView;
		}
		
		
		/**
		 * 简单单行结构体中变量持有者类
		 *
		 */
		static class ViewHolder {
			View tv1; //添加自选股按钮
			TextView code; //显示股票代码
			TextView name;//显示股票名称
			TextView tv3;//显示已加自选状态
			TextView marketTv;//市场标识
			TextView busi1Tv;//标识icon1
			TextView busi2Tv;//标识icon2
		}

	}
	

	/**
	 * 处理个股搜索结果和标记个股请求的返回
	 */
	protected static Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// JSONObject messages are replies to the mark-stock POST and are not consumed; any
			// other message is taken to carry a QiiDataCenterMessage with query results.
			if (msg != null) {	
				if(msg!=null&&(msg.obj instanceof JSONObject)){
					try {
						JSONObject retObj = (JSONObject)msg.obj;
						String markStockUs = "mark_stock_60002";
						if(retObj.has("error_no")){
							if(retObj.has("serial_number") && markStockUs.equals(retObj.get("serial_number"))){
							}							
						}else{
							// A reply with error_no and the matching tag is ignored; without
							// error_no, the matching tag only logs success.
							if(retObj.has("serial_number") && markStockUs.equals(retObj.get("serial_number"))){
								System.out.println("******************标记个股成功***************");
							}
						}							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ArrayList<Stock> data = null;
					data = ((QiiDataCenterMessage) msg.obj).getMessageData(data);
					// Builds an adapter when none exists yet; otherwise results are appended to
					// the one already shown.
					if (mStockSearchAdapter == null) {
						mStockSearchAdapter = new StockSearchAdapter(
								mQwSearchView.getContext(), data);
						mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
					} else {
						// Replies are appended; replies to earlier queries are dropped before
						// they reach this handler.
						mStockSearchAdapter.addStockDatas(data);
					}					
					// Returning true marks query results as handled, while JSON replies fall
					// through to false.
					return true;
				}
			}
			return false;
		}	

	});
	
}
