/*
 * Shows a list of social posts for one dynamic channel, first from a local cache file and then
 * from the server, and keeps that list, a cache file, session page slices and two image-tracking
 * tables in step. On init it reads the channel id and name from the Intent and starts an async
 * read of the cache file, whose text reaches the handler and is shown with category PRE. If a
 * per-channel preference flag is set, it is cleared and a server request follows. The request
 * picks a CacheCategory from the last saved fetch time, and doCacheStrategy runs a full, since or
 * history request. getResponseReturnDo_channel routes each result by category to a rebuild method
 * that fills a new SocialListAdapter. onDestroy clears the history session entries, history images
 * and the history table.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.SocialListAdapter;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.bean.QiiSocialContractAllContent;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.qii.store.DbUtils;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.SharedPreferencesManager;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 动态渠道列表Activity
 * 
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings({ "unchecked" })
public class QiiSocialDynamicChannelListActivity extends QiiSocialListBaseActivity {

	public static final String TAG = QiiSocialDynamicChannelListActivity.class
			.getName();
	private Context mContext;
	private Intent mIntent;
	// Set to the moment the cached-file message is handled, then compared with mNetUpdateTime to
	// decide whether the cached text may still be shown.
	private long mCacheUpdateTime = 0;
	// Set when a full or since network result is applied; starting at 0 lets a cached result pass
	// the handler's check before any network result arrives.
	private long mNetUpdateTime = 0;
	// Holds per-channel keys suffixed with the channel id: the new-data flag, the last fetch time
	// and the since id.
	private SharedPreferencesManager mPrefer;
	// Reads and writes the channel's JSON cache file and deletes cached user and content images.
	private ImageFileCache mCacheFile;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int ret = msg.what;
			switch (ret) {
			// msg.obj carries the cached JSON text; an empty text is ignored, otherwise it is
			// parsed with category PRE so preCacheSocialContractDatasShow draws it.
			case 2309: // 第一次进入，从面板点击进入后，会首先读取缓存的本地文件，
				mCacheUpdateTime = System.currentTimeMillis();
				Log.v("lianghao", "mCacheUpdateTime:" + mCacheUpdateTime);
				// A cached result is shown only when it is handled strictly later than the last
				// full or since network result, so older cache never overwrites fresher data.
				if (mCacheUpdateTime > mNetUpdateTime) {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						mCurrenyCacheCategory = CacheCategory.PRE;
						getResponse((String) msg.obj, mCurrenyCacheCategory);
					}
				}
				break;

			case 2178:
				QIINotificationHelper.dismissProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject pParams) {
		// Example: channel name "Tech" with mSplitePages 1 gives the title "Tech(P1)"; without a
		// name the string resource is used instead.
		setContentView(R.layout.activity_qii_common_list_widget_general);
		mContext = this;
		mCommonBoundLv = (QwGeneralRefreshListWidget) findViewById(R.id.refresh_list);
		setListviewRefreshLitener();
		getIntentValue();
		if (!TextUtils.isEmpty(mDynamicChannelName)) {
			mPrimaryTitle = mDynamicChannelName + "(P" + mSplitePages + ")";
		} else {
			mPrimaryTitle = getString(R.string.qii_dynamic_channel_list_title)
					+ "(P" + mSplitePages + ")";
		}
		// Must run after getIntentValue, because the cache file name and the preference keys are
		// built from the channel name and id.
		doInit();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Replacing the stored Intent makes getIntent return the new one; only the channel fields
		// are re-read here and no reload is started.
		setIntent(newIntent);
		getIntentValue();
	}

	/**
	 * 获得Intent传递的数据
	 */

	private void getIntentValue() {
		mIntent = getIntent();
		if (mIntent != null) {
			// A missing id extra yields 0; a missing name yields null, which string concatenation
			// turns into "null" inside cache keys and titles.
			mDynamicChannelId = mIntent.getIntExtra("id", 0);
			mDynamicChannelName = mIntent.getStringExtra("dynamic_channel_name");
		}
	}
	
	// Builds the same title text as onInitActivity but also applies it with setTitle; each list
	// rebuild calls it so the page number follows mSplitePages.
	public CharSequence getCustomeTitle() {
		String title = "";
		if (!TextUtils.isEmpty(mDynamicChannelName)) {
			title = mDynamicChannelName + "(P" + mSplitePages + ")";
		} else {
			title = getString(R.string.qii_dynamic_channel_list_title) + "(P"
					+ mSplitePages + ")";
		}
		setTitle(title);
		return title;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mSearchBtn.setBackgroundResource(0);
	}

	/**
	 * 初始化
	 */

	private void doInit() {
		mCacheFile = new ImageFileCache();
		mPrefer = new SharedPreferencesManager(mContext);
		mDb = DbUtils.getInstance(mContext);

		// Argument order is context, handler, file name, action, payload; the payload is empty
		// because this is a read.
		GetSdcardDataAsyncTask ged = new GetSdcardDataAsyncTask();
		Object[] objs = { this, mHandler, "QII_Dynamic_Cache_"
				+ mDynamicChannelName, "readFromCache", "" };
		ged.execute(objs);

		// The flag is reset to false before requesting, so one true value triggers exactly one
		// server request.
		boolean hasNewData = mPrefer
				.getBooleanPreferenceSaveValue("DCLD_new_flag_"
						+ mDynamicChannelId);
		if (hasNewData) {
			mPrefer.setPreferenceValue("DCLD_new_flag_"
					+ mDynamicChannelId, false);
			requestSocialContractDataFromServer();
		}
	}

	/**
	 * 从服务器请求数据
	 */

	@Override
	protected void requestSocialContractDataFromServer() {
		// 根据当前时间与上次保存的请求时间的差值来判断是取全部数据，还是取最新数据
		boolean diff = QiiSsContant.getTimeDiffence(mPrefer
				.getStringPreferenceSaveValue("DCLD_diffence_time_"
						+ mDynamicChannelId), 30);
		// A true time check selects MORETHAN45, which doCacheStrategy treats as a full reload;
		// false selects LESSTHAN45, an incremental since request.
		if (diff) {
			mCurrenyCacheCategory = CacheCategory.MORETHAN45;
		} else {
			mCurrenyCacheCategory = CacheCategory.LESSTHAN45;
		}
		doCacheStrategy();
	}

	@Override
	protected void doCacheStrategy() {

		// ALL and MORETHAN45 fetch everything, SINCE and LESSTHAN45 fetch posts newer than the
		// saved since id, DOWNPAGE fetches history below mWeiboMaxId; NO, UPPAGE and any other
		// category such as PRE start no request.
		if (mCurrenyCacheCategory == CacheCategory.ALL
				|| mCurrenyCacheCategory == CacheCategory.MORETHAN45) {
			requestAllData();
		} else if (mCurrenyCacheCategory == CacheCategory.SINCE
				|| mCurrenyCacheCategory == CacheCategory.LESSTHAN45) {
			requestSinceDate();
		} else if (mCurrenyCacheCategory == CacheCategory.NO
				|| mCurrenyCacheCategory == CacheCategory.UPPAGE) {

		} else if (mCurrenyCacheCategory == CacheCategory.DOWNPAGE) {
			requestHistoryData();
		}
	}

	protected void startCacheStrategeByDifferenceTime() {
		// Same time check as requestSocialContractDataFromServer, but it picks ALL or SINCE, which
		// doCacheStrategy maps to the same two requests.
		boolean hasSince = QiiSsContant.getTimeDiffence(
				mPrefer.getStringPreferenceSaveValue(
						"DCLD_diffence_time_"
								+ mDynamicChannelId), 30);
		if (hasSince) {
			mCurrenyCacheCategory = CacheCategory.ALL;
		} else {
			mCurrenyCacheCategory = CacheCategory.SINCE;
		}
		doCacheStrategy();
	}

	/**
	 * 从网络请求全部数据
	 */

	private void requestAllData() {

		Message msg = new Message();
		msg.what = 2177;
		mHandler.sendMessage(msg);

		// Task arguments are context, action, page, page size, boundary id (empty for a full
		// request) and the category; getResponseReturnDo_channel later routes on the category it
		// receives.
		Object[] objs = { this, "getData", mSplitePages, mRequestNumer20,
				"", mCurrenyCacheCategory };
		new GetDataAsyncTask2().execute(objs);
	}

	/**
	 * 从网络请求最新数据
	 */

	private void requestSinceDate() {

		// The since id was stored by parseAndRecreateData from the first post of the last full
		// list.
		mWeiboSinceId = mPrefer
				.getStringPreferenceSaveValue("DCLD_since_id_"
						+ mDynamicChannelId);
		// A page of 0 is bumped to 1 before an incremental request.
		if (mSplitePages == 0) {
			mSplitePages = 1;
		}
		Message msg = new Message();
		msg.what = 2177;
		mHandler.sendMessage(msg);

		Object[] objs = { this, "getData", mSplitePages, mRequestNumer20,
				mWeiboSinceId, mCurrenyCacheCategory };
		new GetDataAsyncTask2().execute(objs);

	}

	/**
	 * 从网络请求历史数据
	 */

	private void requestHistoryData() {
		Message msg = new Message();
		msg.what = 2177;
		mHandler.sendMessage(msg);

		// The boundary id for history is mWeiboMaxId.
		Object[] objs = { this, "getData", mSplitePages, mRequestNumer20,
				mWeiboMaxId, mCurrenyCacheCategory };
		new GetDataAsyncTask2().execute(objs);
	}

	/**
	 * RequestFuncNum请求代理事务码(特化版本)
	 */
	@Override
	public HashMap<String, Object> getRequestHashmapParam() {
		// Also sets mRequestFuncNum as a side effect; pageid and count are fixed strings and do
		// not follow mSplitePages.
		mRequestFuncNum = "40001"; // 动态渠道
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();
		currParamMap.put("token", "");
		try {
			// The username is URL-encoded as UTF-8, which every Java platform supports, so the
			// catch branch leaves the key unset only in theory.
			currParamMap.put("username",
					URLEncoder.encode(QIIConfig.getUserName(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		currParamMap.put("pageid", "1");
		currParamMap.put("count", "10");
		currParamMap.put("id", mDynamicChannelId + "");

		// Only the since and DOWNPAGE categories add key_since_max_flag, as "since" or "max";
		// full, NO and UPPAGE requests carry no flag.
		if (mCurrenyCacheCategory == CacheCategory.ALL
				|| mCurrenyCacheCategory == CacheCategory.MORETHAN45) {
		} else if (mCurrenyCacheCategory == CacheCategory.SINCE
				|| mCurrenyCacheCategory == CacheCategory.LESSTHAN45) {
			currParamMap.put("key_since_max_flag", "since");
			currParamMap.put("sinceId", "");
		} else if (mCurrenyCacheCategory == CacheCategory.NO
				|| mCurrenyCacheCategory == CacheCategory.UPPAGE) {

		} else if (mCurrenyCacheCategory == CacheCategory.DOWNPAGE) {
			currParamMap.put("key_since_max_flag", "max");
			currParamMap.put("maxId", "");
		}
		return currParamMap;
	}

	/**
	 * 根据返回的内容创建社交合约的列表显示数据
	 * 
	 * @param returnDataStructs
	 */
	@Override
	public void getResponseReturnDo_channel(QiiSocialContractAllContent returnDataStructs,
			String jsonDataStr_, CacheCategory pCurrentCacheCategory) {

		// Stored so that later code, including the rebuild methods, sees the category of the
		// result being applied.
		mCurrenyCacheCategory = pCurrentCacheCategory;

		// The response object and its content must be non-null here; the list itself may still be
		// null for the since path.
		List<QiiSocialContractAll> socialContractDatas = returnDataStructs
				.getContent().getWeibolist();
		// Full and since results stamp mNetUpdateTime so a later cached read is not shown over
		// them; DOWNPAGE and PRE results do not stamp it.
		if (mCurrenyCacheCategory == CacheCategory.ALL
				|| mCurrenyCacheCategory == CacheCategory.MORETHAN45) {
			mNetUpdateTime = System.currentTimeMillis();
			Log.v("lianghao", "mNetUpdateTime11:" + mNetUpdateTime);
			parseAndRecreateData(socialContractDatas, jsonDataStr_);
		} else if (mCurrenyCacheCategory == CacheCategory.DOWNPAGE) {
			parseAndRecreateHistoryData(socialContractDatas, jsonDataStr_);
		} else if (mCurrenyCacheCategory == CacheCategory.SINCE
				|| mCurrenyCacheCategory == CacheCategory.LESSTHAN45) {
			mNetUpdateTime = System.currentTimeMillis();
			Log.v("lianghao", "mNetUpdateTime22:" + mNetUpdateTime);
			parseAndRecreateSinceData(socialContractDatas, jsonDataStr_);
		} else if (mCurrenyCacheCategory == CacheCategory.PRE) {
			preCacheSocialContractDatasShow(socialContractDatas, jsonDataStr_);
		}
	}

	/**
	 * 对返回的社交合约数据进行重新创建
	 * 
	 * @param socialContractWeiboDatas
	 * @param returnJsonDataStr_
	 */
	private void parseAndRecreateData(
			final List<QiiSocialContractAll> socialContractWeiboDatas,
			Object returnJsonDataStr_) {

		// 缓存文件
		GetSdcardDataAsyncTask ged = new GetSdcardDataAsyncTask();
		// Saves the raw response text as the channel cache for the next launch; toString requires
		// the response object to be non-null.
		Object[] objs = { this, mHandler, "QII_Dynamic_Cache_"
				+ mDynamicChannelName, "writeInCache",
				returnJsonDataStr_.toString() };
		ged.execute(objs);

		// A fresh adapter replaces the old list, so previous rows disappear once it is set on the
		// ListView.
		mSocialListAdapter = new SocialListAdapter(mContext, this,
				ImageLoader.getInstance(), CommonApplication.mOptions);

		// Only the first mPageCount posts are shown, so the list must hold at least mPageCount
		// entries.
		for (int x = 0; x < mPageCount; x++) {
			QiiSocialContractAll socialContractWeiboData = socialContractWeiboDatas
					.get(x);
			createAdapter(socialContractWeiboData, x, returnJsonDataStr_);
			// The newest post's id becomes the since id and the current time the last fetch time;
			// together they drive the next since-versus-full choice.
			if (x == 0) {
				mWeiboSinceId = socialContractWeiboData.getId();
				mPrefer.setPreferenceValue("DCLD_since_id_"
						+ mDynamicChannelId, mWeiboSinceId);
				String lastDataTime = QiiSsContant.getCurrentTime();
				mPrefer.setPreferenceValue(
						"DCLD_diffence_time_"
								+ mDynamicChannelId, lastDataTime);
			}
		}
		
		ListView lv = mCommonBoundLv.getRefreshableView();
		lv.setOnItemClickListener(mOnItemClickListenerDo);
		lv.setAdapter(mSocialListAdapter);
		mSocialListAdapter.notifyDataSetChanged();
		mCommonBoundLv.onRefreshComplete();
		getCustomeTitle();
		// Image files and rows of the current table are removed before the new posts are written,
		// so the table ends up listing only the new list.
		clearLocalImgByWeiboIds();
		writeDataToDatebase(socialContractWeiboDatas, false);

		// The session and its user-info map are fetched lazily once and reused by every rebuild.
		if (mSession == null) {
			mSession = CommonSession.getInstance();
			mSessionMap = mSession.getUserInfo();
		}
		// Splits the result into two session pages; for example, with mPageCount 10 and
		// mSplitePages 1, page 1 gets posts 0–9 and page 2 gets posts 10–19, so at least 20 posts
		// are needed or subList throws.
		mSessionMap.put(
				"QII_DCC_D_"
						+ mDynamicChannelId + "_PAGE_" + mSplitePages,
				socialContractWeiboDatas.subList(0, mPageCount));
		mSessionMap.put("QII_DCC_D_"
				+ mDynamicChannelId + "_PAGE_"
				+ (mSplitePages + 1), socialContractWeiboDatas.subList(
				mPageCount, 20));
		// The map is registered with the session only for the first page.
		if (mSplitePages == 1) {
			mSession.addApplication(mSessionMap);
		}
	}

	/**
	 * 对返回的最新的社交合约数据进行新的重新生成
	 * 
	 * @param sinceSociContDatas
	 * @param returnJsonDataStr_
	 */
	private void parseAndRecreateSinceData(
			final List<QiiSocialContractAll> sinceSociContDatas,
			Object returnJsonDataStr_) {

		// A null list returns without ending the pull-to-refresh state.
		if (sinceSociContDatas != null) {
			int len = sinceSociContDatas.size();
			// No newer posts: the current list stays and only the refresh indicator stops.
			if (len == 0) { // 没有最新的，也不取缓存的
				mSocialListAdapter.notifyDataSetChanged();
				mCommonBoundLv.onRefreshComplete();
			} else {
				int size = sinceSociContDatas.size();
				// Twenty or more new posts replace the list entirely; afterwards the images
				// referenced by the current table are deleted and that table is emptied.
				if (size >= 20) {
					parseAndRecreateData(sinceSociContDatas, returnJsonDataStr_); // 重新创建
					clearAllLocalCacheImg(true, mCacheFile);
					mDb.deleteAll("qii_dynamic_channel");
				} else {
					// Number of cached posts kept to fill 20 slots; for example, 5 new posts keep
					// the first 15 cached ones.
					int newSize = 20 - size;
					String newStr = (String) returnJsonDataStr_;
					// Read synchronously on this thread, unlike the async reads and writes
					// elsewhere.
					String mCacheFileContent = mCacheFile
							.readLocalCacheFile("QII_Dynamic_Cache_"
									+ mDynamicChannelName);

					// Without a cache, the new text alone is applied as a full result and also
					// written as the new cache.
					if (TextUtils.isEmpty(mCacheFileContent)) { // 缓存没有内容，相当去首次请求所有数据
						if (!TextUtils.isEmpty(newStr)) {
							mCurrenyCacheCategory = CacheCategory.ALL;
							getResponse(newStr, mCurrenyCacheCategory);
							GetSdcardDataAsyncTask ged = new GetSdcardDataAsyncTask();
							Object[] objs = { this, mHandler, "QII_Dynamic_Cache_" + mDynamicChannelName, "writeInCache", newStr };
							ged.execute(objs);
						} else {
							mSocialListAdapter.notifyDataSetChanged();
							mCommonBoundLv.onRefreshComplete();
						}
					} else {
						// Merges at the text level: splitting on ",{" cuts the JSON into one piece
						// per post, dropping the separators; for example {"l":[{"a":1},{"b":2}]}
						// becomes {"l":[{"a":1} and "b":2}]}.
						Pattern p = Pattern.compile(",\\{");
						String[] mCacheFileContArray = p
								.split(mCacheFileContent);
						String cacheFileArrayHead = mCacheFileContArray[0];
						// Everything up to and including the first ":[{" is cut from the first
						// cached piece, so the merged text keeps only the new response's head.
						String cacheFileArrayHead_ = cacheFileArrayHead
								.substring(
										cacheFileArrayHead.indexOf(":[{") + 3,
										cacheFileArrayHead.length());
						mCacheFileContArray[0] = cacheFileArrayHead_; // 去除不规范的部分
						// New text of 62 characters or fewer is taken to hold no posts and only
						// ends the refresh.
						if (newStr.length() <= 62) {
							mSocialListAdapter.notifyDataSetChanged();
							mCommonBoundLv.onRefreshComplete();
						} else {
							String[] newStrs = p.split(newStr);
							String newStrsEnd = newStrs[newStrs.length - 1];
							// The last new piece is cut at "]},": the text before it is the last
							// post, the text from it onward is the response tail that closes the
							// array.
							String newStrsEnd_ = newStrsEnd.substring(0,
									newStrsEnd.indexOf("]},"));
							String creStrsEnd_ = newStrsEnd
									.substring(
											newStrsEnd.indexOf("]},"),
											newStrsEnd
													.length());
							newStrs[newStrs.length - 1] = newStrsEnd_; // 重新构造
							String[] reCreateStr = new String[20]; // 重新构造
							// The first new piece keeps the response head; other pieces need at
							// least 15 characters, and they get ",{" put back only when characters
							// 1 to 14 read "comments_count" or "retweeted_stat".
							for (int x = 0; x < size; x++) {
								if (x == 0) {
									reCreateStr[x] = newStrs[x];
								} else {
									String newStrData = newStrs[x];
									String newStrData_ = newStrData.substring(1, 15);
									if (!TextUtils.isEmpty(newStrData_)
											&& newStrData_
													.equals("comments_count")
											|| newStrData_
													.equals("retweeted_stat")) {
										newStrData = ",{" + newStrData;
									}
									reCreateStr[x] = newStrData;
								}

							}
							// Cached pieces fill slots size through 19 in their cached order,
							// using the same separator rule.
							for (int y = 0; y < newSize; y++) {
								String cacheDatas = mCacheFileContArray[y];
								String cacheDatas_ = cacheDatas.substring(1, 15);
								if (!TextUtils.isEmpty(cacheDatas_)
										&& cacheDatas_.equals("comments_count")
										|| cacheDatas_.equals("retweeted_stat")) {
									cacheDatas = ",{" + cacheDatas;
								}
								reCreateStr[y + size] = cacheDatas;
							}
							// The new response's tail is appended to slot 19, so the merged text
							// closes like the new response; size plus newSize is always 20, so
							// every slot is filled.
							reCreateStr[reCreateStr.length - 1] = reCreateStr[reCreateStr.length - 1]
									+ creStrsEnd_; // 添加总尾部
							StringBuffer sb = new StringBuffer();
							for (int s = 0; s < 20; s++) {
								sb.append(reCreateStr[s]);
							}
							String createStr_ = sb.toString();
							// The merged text is handed back to response handling as a full (ALL)
							// result.
							mCurrenyCacheCategory = CacheCategory.ALL;
							getResponse(createStr_,
									mCurrenyCacheCategory);
							// Cached pieces from index newSize to 19 were left out of the merge,
							// so their images and database rows are removed.
							clearLocalImgByRecreate(mCacheFileContArray,
									newSize);

							GetSdcardDataAsyncTask ged = new GetSdcardDataAsyncTask();
							Object[] objs = { this, mHandler,
									"QII_Dynamic_Cache_"
											+ mDynamicChannelName,
									"writeInCache", createStr_ };
							ged.execute(objs);
						}
					}
				}
			}
		}
	}

	/**
	 * 对返回的历史社交合约数据进行重新创建
	 * 
	 * @param socialContractWeiboHistoryDatas
	 * @param obj
	 */
	private void parseAndRecreateHistoryData(
			List<QiiSocialContractAll> socialContractWeiboHistoryDatas,
			Object obj) {
		int size = socialContractWeiboHistoryDatas.size();

		mSocialListAdapter = new SocialListAdapter(mContext, this,
				ImageLoader.getInstance(), CommonApplication.mOptions);
		// Like the full rebuild, only the first mPageCount history posts are shown.
		for (int x = 0; x < mPageCount; x++) {
			QiiSocialContractAll socialContractWeiboHistoryData = socialContractWeiboHistoryDatas
					.get(x);
			createAdapter(socialContractWeiboHistoryData, x, obj);
		}
		
		ListView lv = mCommonBoundLv.getRefreshableView();
		lv.setOnItemClickListener(mOnItemClickListenerDo);
		lv.setAdapter(mSocialListAdapter);
		mSocialListAdapter.notifyDataSetChanged();
		mCommonBoundLv.onRefreshComplete();
		getCustomeTitle();

		if (mSession == null) {
			mSession = CommonSession.getInstance();
			mSessionMap = mSession.getUserInfo();
		}
		// History pages use the QII_DCC_L_ prefix, which onDestroy later clears; the same 20-post
		// slicing rule applies.
		mSessionMap.put(
				"QII_DCC_L_"
						+ mDynamicChannelId + "_PAGE_" + mSplitePages,
				socialContractWeiboHistoryDatas.subList(0, mPageCount));
		mSessionMap.put(
				"QII_DCC_L_"
						+ mDynamicChannelId + "_PAGE_" + (mSplitePages + 1),
				socialContractWeiboHistoryDatas.subList(mPageCount, 20));
		if (mSplitePages == 1) {
			mSession.addApplication(mSessionMap);
		}
		// History rows go to the underscore table with keyNumber continuing from its current
		// maximum.
		writeDataToDatebase(socialContractWeiboHistoryDatas, true);

	}

	@Override
	protected void returnSocialContractDatasShow(
			List<QiiSocialContractAll> returnSocialContractDatas,
			String returnJsonStr_) {
		// A null list keeps the existing adapter and only stops the refresh indicator.
		if (returnSocialContractDatas == null) {
			mSocialListAdapter.notifyDataSetChanged();
			mCommonBoundLv.onRefreshComplete();
		} else {
			int size = returnSocialContractDatas.size();

			mSocialListAdapter = new SocialListAdapter(mContext, this,
					ImageLoader.getInstance(), CommonApplication.mOptions);

			// Unlike the other rebuilds, every returned post is shown without the mPageCount
			// limit.
			for (int x = 0; x < size; x++) {
				QiiSocialContractAll qqisList = returnSocialContractDatas
						.get(x);
				createAdapter(qqisList, x, returnJsonStr_);
			}
			
			ListView lv = mCommonBoundLv.getRefreshableView();
			lv.setOnItemClickListener(mOnItemClickListenerDo);
			lv.setAdapter(mSocialListAdapter);
			mSocialListAdapter.notifyDataSetChanged();
			mCommonBoundLv.onRefreshComplete();
			getCustomeTitle();
		}
	}

	private void createAdapter(QiiSocialContractAll socialContractWeiboData,
			int no, Object obj) {

		// Adds to whichever adapter mSocialListAdapter holds now, so callers create the new
		// adapter before looping.
		mSocialListAdapter.addItem(socialContractWeiboData);
	}

	private AdapterView.OnItemClickListener mOnItemClickListenerDo = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Relies on each row view's tag holding its post object.
			QiiSocialContractAll ssWeiboData = (QiiSocialContractAll) view
					.getTag();
			// The clicked post is stored in the hybrid core under a fixed key; the details screen
			// receives the position, the channel id and name, and request mode 0.
			HybridApplication.getInstance(QiiSocialDynamicChannelListActivity.this)
					.getCore()
					.writeAppDataForKey(
							"DynamicChannelListOnclickData",
							ssWeiboData);

			Intent intent = new Intent();
			intent.putExtra("oriren_weibo_number", position);
			intent.putExtra("id", mDynamicChannelId);
			intent.putExtra("dynamic_channel_name", mDynamicChannelName);
			intent.putExtra(QiiSsContant.KEY_REQUEST_MODE, 0);
			intent.setClass(QiiSocialDynamicChannelListActivity.this,
					QiiSocialListDetailsActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Session history entries go first, then history images with matching current-table rows,
		// and last every history table row.
		clearLocalHistoryCacheData();
		clearLocalHistoryCacheImage();
		clearLocalHistoryCacheDataBase();
	}

	/**
	 * 清除本地历史缓存数据
	 */
	private void clearLocalHistoryCacheData() {
		// Checks history keys for pages 0 up to the map's size minus one; for example, a map of 6
		// entries checks pages 0 to 5.
		if (mSessionMap != null && mSplitePages > 0) {
			int size = mSessionMap.size();
			for (int y = 0; y < size; y++) {
				List<QiiSocialContractAll> socialContractWeiboHistoryDatas_ = (List<QiiSocialContractAll>) mSessionMap
						.get("QII_DCC_L_"
								+ mDynamicChannelId + "_PAGE_" + y);
				if (socialContractWeiboHistoryDatas_ != null) {
					mSessionMap
							.remove("QII_DCC_L_"
									+ mDynamicChannelId
									+ "_PAGE_" + y);
				}
			}
		}
	}

	/**
	 * 清除本地历史缓存图片，并删除数据库记录
	 */
	private void clearLocalHistoryCacheImage() {
		Cursor localHistoryCache = null;
		// Reads image paths from the history table, deletes those images and deletes current-table
		// rows with the same userPic.
		String query_sql = "select userPic,contentPic from "
				+ "qii_dynamic_channel" + "_";
		try {
			localHistoryCache = mDb.querySql(query_sql, null);
			if (localHistoryCache != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				localHistoryCache.moveToFirst();
				while (!localHistoryCache.isAfterLast()) {
					int userPicDx = localHistoryCache
							.getColumnIndex("userPic");
					int contPicDx = localHistoryCache
							.getColumnIndex("contentPic");
					String userPic = localHistoryCache.getString(userPicDx);
					String contPic = localHistoryCache.getString(contPicDx);
					if (!TextUtils.isEmpty(userPic)) {
						mCacheFile.deleteCacheUserImgFile_new(
								ImageLoader.getInstance(), userPic, isSaveUserPic);
					}
					if (!TextUtils.isEmpty(contPic)) {
						mCacheFile.deleteCacheImgFile_new(
								ImageLoader.getInstance(), contPic);
					}
					// escapeSqlValue doubles any quote so the value stays inside the SQL literal.
					String selection = "userPic = '" + escapeSqlValue(userPic) + "'";
					mDb.deleteRecord("qii_dynamic_channel", selection);
					localHistoryCache.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localHistoryCache != null) {
				localHistoryCache.close();
			}
		}
	}

	/**
	 * 清除本地历史缓存的数据库记录
	 */
	private void clearLocalHistoryCacheDataBase() {
		if (mDb != null) {
			// Empties the history table whether or not the image deletion above succeeded.
			mDb.deleteAll("qii_dynamic_channel" + "_");
		}
	}

	/**
	 * 清除当前会话缓存中的所有数据
	 */

	protected void cleanCurrentChannelAllCache() {
		// Keys are copied into an array first, so removing entries does not disturb an iterator
		// over the live key set; every key in the session map is removed, not only this channel's.
		Object[] currentKey = mSessionMap.keySet().toArray();
		int len = currentKey.length;
		if (len > 0) {
			for (int k = 0; k < len; k++) {
				mSessionMap.remove(currentKey[k]);
			}
		}
	}

	/**
	 * 将本地缓存的分页图片删除掉，同时删除相应的数据库记录
	 */
	private void clearLocalImgByWeiboIds() {
		Cursor localLocalCache = null;
		String query_sql = "select userPic,contentPic from "
				+ "qii_dynamic_channel";
		try {
			localLocalCache = mDb.querySql(query_sql, null);
			if (localLocalCache != null) {
				localLocalCache.moveToFirst();
				// Each current-table row's images are deleted, then rows sharing its userPic,
				// which leaves the table empty once the loop ends.
				while (!localLocalCache.isAfterLast()) {
					int userPicDx = localLocalCache
							.getColumnIndex("userPic");
					int contPicDx = localLocalCache
							.getColumnIndex("contentPic");
					String userPic = localLocalCache.getString(userPicDx);
					String contPic = localLocalCache.getString(contPicDx);
					if (!TextUtils.isEmpty(userPic)) {
						mCacheFile.deleteCacheUserImgFile_new(
								ImageLoader.getInstance(), userPic, isSaveUserPic);
					}
					if (!TextUtils.isEmpty(contPic)) {
						mCacheFile.deleteCacheImgFile_new(
								ImageLoader.getInstance(), contPic);
					}
					String selection = "userPic = '" + escapeSqlValue(userPic) + "'";
					mDb.deleteRecord("qii_dynamic_channel", selection);
					localLocalCache.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localLocalCache != null) {
				localLocalCache.close();
			}
		}

	}

	/**
	 * 删除表中记录对应的所有本地缓存图片
	 */
	private void clearAllLocalCacheImg(boolean local, ImageFileCache fileCache) {
		Cursor dynaChanLocalCachCursor = null;
		String table;
		// true selects the current table, false the history table with the trailing underscore.
		if (local) {
			table = "qii_dynamic_channel";
		} else {
			table = "qii_dynamic_channel" + "_";
		}

		// Deletes only image files; rows are left in the table.
		String querySql = "select * from " + table;
		try {
			dynaChanLocalCachCursor = mDb.querySql(querySql, null);
			if (dynaChanLocalCachCursor != null) {
				// Column indexes are looked up once, since every row has the same layout.
				if (dynaChanLocalCachCursor.moveToFirst()) {
					int userPicDx = dynaChanLocalCachCursor
							.getColumnIndex("userPic");
					int contPicDx = dynaChanLocalCachCursor
							.getColumnIndex("contentPic");
					do {
						String userPic = dynaChanLocalCachCursor
								.getString(userPicDx);
						String contPic = dynaChanLocalCachCursor
								.getString(contPicDx);
						if (!TextUtils.isEmpty(userPic)) {
							mCacheFile.deleteCacheUserImgFile_new(
									ImageLoader.getInstance(), userPic,
									isSaveUserPic);
						}
						if (!TextUtils.isEmpty(contPic)) {
							mCacheFile.deleteCacheImgFile_new(
									ImageLoader.getInstance(), contPic);
						}
					} while (dynaChanLocalCachCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dynaChanLocalCachCursor != null) {
				dynaChanLocalCachCursor.close();
			}
		}
	}

	/**
	 * 删除被替换掉的缓存数据对应的图片和数据库记录
	 */
	private void clearLocalImgByRecreate(String[] CacheFileContArray, int newSize) {
		Cursor dynaChanLocalCachCursor = null;
		// Visits the cached pieces dropped by the merge, slots newSize to 19.
		for (int x = newSize + 0; x < 20; x++) {
			// Takes the text after the first "idstr" and keeps characters 2 to 17; for example, a
			// piece with "idstr":"1234567890123456" yields 1234567890123456.
			String weiboId = CacheFileContArray[x].split("idstr")[1].substring(2, 18);
			String query_sql = "select userPic,contentPic from "
					+ "qii_dynamic_channel" + " where weiboId "
					+ "= '" + escapeSqlValue(weiboId) + "'";
			try {
				dynaChanLocalCachCursor = mDb.querySql(query_sql, null);
				if (dynaChanLocalCachCursor != null) {
					if (dynaChanLocalCachCursor.moveToFirst()) {
						int userPicDx = dynaChanLocalCachCursor
								.getColumnIndex("userPic");
						int contPicDx = dynaChanLocalCachCursor
								.getColumnIndex("contentPic");
						String userPic = dynaChanLocalCachCursor
								.getString(userPicDx);
						String contPic = dynaChanLocalCachCursor
								.getString(contPicDx);
						if (!TextUtils.isEmpty(userPic)) {
							mCacheFile.deleteCacheUserImgFile_new(
									ImageLoader.getInstance(), userPic,
									isSaveUserPic);
						}
						if (!TextUtils.isEmpty(contPic)) {
							mCacheFile.deleteCacheImgFile_new(
									ImageLoader.getInstance(), contPic);
						}
					}
					// The row delete runs whenever the cursor is non-null, even if no row matched.
					mDb.deleteRecord("qii_dynamic_channel",
							"weiboId" + " = '" + escapeSqlValue(weiboId) + "'");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed on every pass because the same variable is reused by the next query.
				if (dynaChanLocalCachCursor != null) {
					dynaChanLocalCachCursor.close();
				}
			}

		}
	}

	/**
	 * 将数据写入数据库中
	 * 
	 * @param socialContractWeiboData
	 * @param isHistory    true：历史数据写入  false：分页的数据写入
	 */
	private void writeDataToDatebase(
			List<QiiSocialContractAll> socialContractWeiboData, boolean isHistory) {
		String mExistSql;
		String tableName;
		int temp_num_key = 0;
		// History rows get keyNumber offsets from the table's current maximum; current-table rows
		// start at 0, so keyNumber equals the list index.
		if (isHistory) { // 历史数据插入数据库
			tableName = "qii_dynamic_channel" + "_";
			String queryMaxNumSql = "select max(keyNumber) as  keyNumber from "
					+ "qii_dynamic_channel" + "_";
			temp_num_key = mDb
					.queryMaxNumFromDynamicChannel(queryMaxNumSql, null);
		} else { // 分页的数据插入数据库
			tableName = "qii_dynamic_channel";
		}

		int size = socialContractWeiboData.size();
		for (int n = 0; n < size; n++) {
			QiiSocialContractAll qqisList = socialContractWeiboData
					.get(n);
			String weiboIds = qqisList.getId();
			String userpic = qqisList.getUser().getProfile_image_url();
			String bmiddle_pic = qqisList.getThumbnail_pic();
			mExistSql = "select * from " + tableName + " where weiboId='"
					+ escapeSqlValue(weiboIds) + "'";
			// Existing weiboId rows are updated and new ones inserted, so a post appears once per
			// table.
			boolean hasExist = mDb.hasExist(mExistSql, null);
			ContentValues contents = new ContentValues();
			contents.put("weiboId", weiboIds);
			contents.put("userPic", userpic);
			contents.put("contentPic", bmiddle_pic);
			// Example: if the maximum query returns 40, the history posts get keyNumbers 40, 41,
			// 42 and so on.
			contents.put("keyNumber", (n + temp_num_key));
			Log.v("weibo_id_", "" + mSplitePages + "n::" + weiboIds);
			if (hasExist) {
				mDb.update(tableName, contents, "weiboId" + "='"
						+ escapeSqlValue(weiboIds) + "'", null);
			} else {
				mDb.insert(tableName, contents);
			}
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号，null原样返回
	 */
	private static String escapeSqlValue(String value) {
		// Example: O'Neil becomes O''Neil; null returns null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 第一次，需要按照缓存数据的显示
	 * 
	 * @param socialContractDatas
	 * @param obj
	 */
	private void preCacheSocialContractDatasShow(
			List<QiiSocialContractAll> socialContractDatas, Object obj) {
		// Draws the cached list like a full rebuild but writes no cache file, preferences or
		// database rows; the cached text needs at least 20 posts for the two page slices.
		mSocialListAdapter = new SocialListAdapter(mContext, this,
				ImageLoader.getInstance(), CommonApplication.mOptions);

		for (int x = 0; x < mPageCount; x++) {
			QiiSocialContractAll socialContractWeiboData = socialContractDatas
					.get(x);
			createAdapter(socialContractWeiboData, x, obj);
		}
		
		ListView lv = mCommonBoundLv.getRefreshableView();
		lv.setOnItemClickListener(mOnItemClickListenerDo);
		lv.setAdapter(mSocialListAdapter);
		mSocialListAdapter.notifyDataSetChanged();
		mCommonBoundLv.onRefreshComplete();
		getCustomeTitle();

		if (mSession == null) {
			mSession = CommonSession.getInstance();
			mSessionMap = mSession.getUserInfo();
		}
		mSessionMap.put(
				"QII_DCC_D_"
						+ mDynamicChannelId + "_PAGE_" + mSplitePages,
				socialContractDatas.subList(0, mPageCount));
		mSessionMap.put(
				"QII_DCC_D_"
						+ mDynamicChannelId + "_PAGE_" + (mSplitePages + 1),
				socialContractDatas.subList(mPageCount, 20));
		if (mSplitePages == 1) {
			mSession.addApplication(mSessionMap);
		}
	}
}
