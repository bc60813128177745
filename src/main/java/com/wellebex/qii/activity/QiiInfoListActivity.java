/*
 * Shows a grouped, expandable news list. On start it renders a cached JSON reply if one exists;
 * otherwise it starts the base class's GetInfoDataAsyncTask for all seven function numbers at
 * once. It overrides getRequestHashmapParam and parserInfoResponse from QiiSocialBaseActivity to
 * supply the request fields and to consume the reply string. The parser stores fresh replies in
 * the app data cache, builds one adapter group per function-number key, and wires the "more"
 * button and item clicks to other screens. Error messages come through handler and replace the
 * spinner with text, and onDestroy empties the cache.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.adapter.QiiInfoListAdapter;
import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.qii.tools.InfoParserTools;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.QiiSlideExpandableListViewAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class QiiInfoListActivity extends QiiSocialBaseActivity {
	private static final String TAG = QiiInfoListActivity.class.getName();
	private QiiSlideExpandableListViewAction mInfoSlideExpandableList;
	private LinearLayout expandable;

	private LinearLayout mRefreshLoadingLL;
	private TextView mLoadingNoDataTV;

	private Context mContext;

	/**
	 * InitRequest means the data comes from the network. ExistUpdate is set when cached data is
	 * shown, and then parserInfoResponse leaves the loading and no-data views untouched.
	 */
	private InfoRequestStatus mCurrentInfoRequestStatus = InfoRequestStatus.InitRequest;

	/**
	 * Maps each function number to its title from string resources. An unknown key gives a null
	 * group title.
	 */
	private HashMap<String, String> func = new HashMap<String, String>();

	/**
	 * Used both as the async task's page size and as page_count in the request map, although each
	 * group shows at most five items.
	 */
	private int pageCount = 15;
	/**
	 * Private and never reassigned, so every request from this screen sends start_id "0".
	 */
	private String mStartId = "0";

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		setContentView(R.layout.activity_qii_info_list);
		mContext = this;

		mPrimaryTitle = getString(R.string.activity_title_info_list);
		// Must run before any parse, because both the cached path and the network reply read func
		// for group titles.
		initFuncNo();

		mLoadingNoDataTV = (TextView) findViewById(R.id.CommonLoadingNoData);

		mRefreshLoadingLL = (LinearLayout) findViewById(R.id.CommonRefreshLoadingProgressBarLayout);

		mInfoSlideExpandableList = (QiiSlideExpandableListViewAction) findViewById(R.id.info_slide_expandable_list);
		expandable = (LinearLayout) findViewById(R.id.expandable);

		mCurrentInfoRequestStatus = InfoRequestStatus.InitRequest;

		// 取出缓存
		String cacheInfoList = (String) HybridApplication
				.getInstance(mContext).getCore()
				.readAppDataForKey(QiiSsContant.Key_Cache_Info_List);
		// An empty or missing cache triggers a network request. A cached reply is parsed with flag
		// false so it is not written back. The status is set to ExistUpdate first, so the parse
		// leaves the loading views alone.
		if (TextUtils.isEmpty(cacheInfoList)) {
			callInfoRequest();
		} else {
			mCurrentInfoRequestStatus = InfoRequestStatus.ExistUpdate;
			parserInfoResponse(cacheInfoList, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Writing an empty string makes the next onInitActivity see no cache and refetch, so
		// cached data lasts only while this screen exists.
		clearInfoCache();
		super.onDestroy();
	}

	private void initFuncNo() {
		func.put("20104001", getString(R.string.info_txt_20104001));
		func.put("20104002", getString(R.string.info_txt_20104002));
		func.put("20104003", getString(R.string.info_txt_20104003));
		func.put("20104004", getString(R.string.info_txt_20104004));
		func.put("20104005", getString(R.string.info_txt_20104005));
		func.put("20104006", getString(R.string.info_txt_20104006));
		func.put("20104007", getString(R.string.info_txt_20104007));
	}

	/**
	 * Shows the progress layout, then joins all seven function numbers with commas into the
	 * inherited mRequestFuncNum so that one request returns every group. The params pass this
	 * activity, a method name, page 1, the page size and the news URL to the task.
	 */
	private void callInfoRequest() {
		mRefreshLoadingLL.setVisibility(View.VISIBLE);
		String url = QIIConfig.QII_INFO_PATH_NEWS;
		mRequestFuncNum = "20104001" + "," + "20104002" + "," + "20104003"
				+ "," + "20104004" + "," + "20104005" + "," + "20104006" + ","
				+ "20104007";
		Object[] params = new Object[] { this, "getInfomation", 1, pageCount,
				url };
		new QiiSocialBaseActivity.GetInfoDataAsyncTask(this).execute(params);
	}

	@Override
	public HashMap<String, Object> getRequestHashmapParam() {
		// The page is fixed at 1, so this screen always asks for the newest page. The Integer
		// values are cast back in parserInfoResponse.
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();
		currParamMap.put("function_id", mRequestFuncNum);
		currParamMap.put("page_no", 1);
		currParamMap.put("page_count", pageCount);
		currParamMap.put("order", QiiSsContant.KEY_TIME_DESC);
		currParamMap.put("filter", "content");
		currParamMap.put("start_id", mStartId);
		return currParamMap;
	}

	@Override
	public void parserInfoResponse(String result, boolean flag) {
		HashMap<String, Object> requestParam = getRequestHashmapParam();
		// Caps each group at five items even though pageCount items are requested. For example, a
		// key with 12 entries yields 5 details and a key with 3 yields 3.
		int show_len = 5;
		// 保存缓存
		if (flag) {
			HybridApplication.getInstance(mContext).getCore()
					.writeAppDataForKey(QiiSsContant.Key_Cache_Info_List,
							result);
		}

		QiiInfoListAdapter infoAapter = new QiiInfoListAdapter(mContext, this);

		try {
			JSONObject infoObject = new JSONObject(result);
			// A true result marks the reply as an error; the helper is given handler, and in that
			// case no list is built and the loading views stay as they are.
			if (!InfoParserTools.parserInfoException(handler, infoObject)) {
				// 一次返回多个请求条目
				JSONArray array = infoObject.getJSONArray("data");
				if (array != null) {
					int len = array.length();
					JSONObject ct = null;
					JSONArray ctArray = null;
					JSONObject ctItem = null;
					for (int g = 0; g < len; g++) {// 条目循环
						ct = array.getJSONObject(g);
						Iterator<String> i = ct.keys();
						while (i.hasNext()) {// key功能号
							String key = i.next();
							ctArray = ct.getJSONArray(key);
							if (ctArray != null) {
								int ctLen = ctArray.length();
								ArrayList<QiiInfoListDetails> infoListData = new ArrayList<QiiInfoListDetails>();
								for (int n = 0; n < show_len && n < ctLen; n++) {// 条目每项值
																	// ，一般获取5条数据
									ctItem = ctArray.getJSONObject(n);
									String date = "";
									String title = "";
									String jsid = "";
									String media = "";
									String id = "";
									String stockCode = "";
									// Each field is read only when present and otherwise stays an
									// empty string, so a missing key never leaves a null in the
									// details.
									if (ctItem.has(QiiSsContant.KEY_INFO_ID))
										id = ctItem
												.getString(QiiSsContant.KEY_INFO_ID);
									if (ctItem.has("date"))
										date = ctItem.getString("date");
									if (ctItem.has("title"))
										title = ctItem.getString("title");
									if (ctItem.has("jsid"))
										jsid = ctItem.getString("jsid");
									if (ctItem.has("media"))
										media = ctItem.getString("media");
									if (ctItem.has("stock_code"))
										stockCode = ctItem
												.getString("stock_code");

									QiiInfoListDetails details = new QiiInfoListDetails();
									details.setId(id);
									details.setMedia(media);
									details.setStock_code(stockCode);
									details.setDate(date);
									details.setTitle(title);
									details.setJsid(jsid);
									details.setStockCode(key);// 功能号
									details.setStock_code(stockCode);// 股票代码
									details.setFuncNo(key);// 功能号
									// getRequestHashmapParam never returns null, so page_no is
									// always 1 and page_count is always pageCount here.
									if (requestParam != null) {
										details.setPageNo((Integer) requestParam
												.get("page_no"));
										details.setPageCount((Integer) requestParam
												.get("page_count"));
									}
									infoListData.add(details);
								}
								infoAapter.addItem(key, func.get(key),
										infoListData);
							}
						}
						// Runs after each data element's groups are added, attaching the same
						// adapter instance and listeners each time.
						mInfoSlideExpandableList.setAdapter(infoAapter);
						infoAapter
								.setInfoListMoreBtnOnClickListener(new QiiInfoListAdapter.InfoListMoreBtnOnClickListener() {

									@Override
									public void infoListMoreBtnOnClickListenerDo(
											String funcNo, String title) {
										// These extras use the same keys QiiInfoListMoreActivity
										// reads. There, info type 1 selects the generic parser.
										Intent intent = new Intent();
										intent.putExtra("func_no", funcNo);
										intent.putExtra("title", title);
										intent.putExtra(
												QiiSsContant.KEY_INFO_TYPE, 1);
										QiiActivityForward
												.forward(QiiInfoListActivity.this,
														"STOCK_INFO_TITLE_LIST_MORE",
														intent);
									}
								});
						infoAapter
								.setInfoListItemOnClickListener(new QiiInfoListAdapter.InfoListItemOnClickListener() {

									@Override
									public void infoListItemOnClickListenerDo(
											QiiInfoListDetails data) {
										// Passes false, as the more screen does for any info type
										// other than 0.
										QiiSsContant.loadInfoListDetailsData(
												QiiInfoListActivity.this, data,
												false);
									}
								});
						mInfoSlideExpandableList.setCacheColorHint(Color.WHITE);
						Drawable selectorDrawable = mContext.getResources()
								.getDrawable(
										R.drawable.common_list_selector_background);
						mInfoSlideExpandableList.setSelector(selectorDrawable);
						mInfoSlideExpandableList.setDrawSelectorOnTop(false);
					}
				}

				// Only an initial network load hides the loading and no-data views. After a cached
				// render they are left as they were.
				if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest) {
					mLoadingNoDataTV.setVisibility(View.GONE);
					mRefreshLoadingLL.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any JSON or cast failure is only printed. The list keeps whatever adapter was last
			// set, and on an initial load the progress layout stays visible.
			e.printStackTrace();
		}
	}

	/**
	 * 异常捕获
	 *
	 * @param obj
	 */
	protected void parserInfoError(String obj) {
		mRefreshLoadingLL.setVisibility(View.GONE);
		mLoadingNoDataTV.setVisibility(View.VISIBLE);
		mLoadingNoDataTV.setText(obj);
	}

	private enum InfoRequestStatus {
		InitRequest, ExistUpdate
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Message 2341 sets the page header title from msg.obj on the UI thread, 2343 and 2344 show
	 * msg.obj as error text, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2341:
				final String title = (String) msg.obj;

				runOnUiThread(new Runnable() {
					public void run() {
						mPageheader.setTitle(title);
					}
				});

				break;

			case 2343:
			case 2344:
				parserInfoError((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void clearInfoCache() {
		HybridApplication
				.getInstance(mContext)
				.getCore()
				.writeAppDataForKey(QiiSsContant.Key_Cache_Info_List, "");
	};
}
