/*
 * Base for a paged social feed list that keeps the current page in mSplitePages. On each refresh
 * callback it steps a page back or forward and shows that page from mSessionMap or asks for it.
 * Cached pages sit under keys built from a QII_DCC_D_ or QII_DCC_L_ prefix, the channel id and the
 * page number. Loading, showing and caching are done by the empty hook methods that the refresh
 * listener calls. mCommonBoundLv must be set before setListviewRefreshLitener runs.
 */
package com.wellebex.qii.activity;

import android.text.TextUtils;

import com.wellebex.qii.adapter.SocialListAdapter;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.qii.store.DbUtils;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;

import java.util.HashMap;
import java.util.List;

public class QiiSocialListBaseActivity extends QiiSocialBaseActivity {
	public static enum CacheCategory {
		ALL, SINCE, UPPAGE, DOWNPAGE, LESSTHAN45, MORETHAN45, NO, PRE, List, Comment
	}

	/**
	 * Decides which prefix a mode 1 refresh reads: the L key after DOWNPAGE, the D key after ALL
	 * or UPPAGE.
	 */
	public CacheCategory mCurrenyCacheCategory = CacheCategory.ALL;
	public String mWeiboSinceId ;
	public String mWeiboMaxId ;
	public int mRequestNumer20 = 20;
	public QwGeneralRefreshListWidget mCommonBoundLv;
	public SocialListAdapter mSocialListAdapter;

	/**
	 * Current page, starting at 1. Mode 1 lowers it, and modes 2 and 3 raise it.
	 */
	public int mSplitePages = 1;
	public int mMaxPageNo = 20;
	public int mPageCount = 10;

	public HashMap<String, Object> mSessionMap;
	public int mDynamicChannelId=0;
	public String mDynamicChannelName;
	public boolean hasLastPageData = false;
	/**
	 * True when page 1 is already on screen. Another step back on page 1 then asks the server
	 * instead of reading the cache.
	 */
	public boolean hasShowOnePage = true;

	/**
	 * Does nothing until both the adapter and the list widget exist.
	 */
	public void listViewWidgetFresh() {
		if (mSocialListAdapter != null && mCommonBoundLv != null) {
			mSocialListAdapter.notifyDataSetChanged();
			mCommonBoundLv.onRefreshComplete();
		}
	}

	protected void doCacheStrategy() {

	};
	public CommonSession mSession;
	public DbUtils mDb;

	protected void requestSocialContractDataFromServer() {

	};

	protected void querySocialContractListDataRequest(int mSplitePages, int pageCount, String id) {

	};

	protected void returnSocialContractDatasShow(List<QiiSocialContractAll> hisSocialContractData, String channelName) {

	};

	@Override
	public void setListviewRefreshLitener() {
		mCommonBoundLv.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {

			@Override
			public void onRefresh() {

				if (mSocialListAdapter != null) {
					boolean isPullToRefresh = mCommonBoundLv.isPullToRefreshEnabled();
					int currentMode = mCommonBoundLv.getCurrentMode();// 得到当前的列表下拉刷新的模式
					if (isPullToRefresh) {
						// Mode 1 from page 2: hasShowOnePage becomes false, the page drops to 1,
						// the category becomes UPPAGE, cached D page 1 is shown and hasShowOnePage
						// turns true. The next mode 1 refresh on page 1 calls
						// requestSocialContractDataFromServer and returns.
						switch (currentMode) {
						case 1:

							if (mSplitePages == 2) {
								hasShowOnePage = false;
							}
							// Both branches subtract one, so page 1 stays at 1.
							if (mSplitePages > 1) {
								if (hasLastPageData && mMaxPageNo == mSplitePages) {
									mSplitePages = mSplitePages - 1;
								} else
									mSplitePages--;

							}

							if (mSplitePages <= 2 && mSplitePages >= 1) {
								mCurrenyCacheCategory = CacheCategory.UPPAGE;
								if (mSplitePages == 1 && hasShowOnePage) {
									requestSocialContractDataFromServer();
									return;
								};
							}
							if (mSession != null) {
								// A missing key passes null to returnSocialContractDatasShow.
								if (mCurrenyCacheCategory == CacheCategory.DOWNPAGE) {
									List<QiiSocialContractAll> upPageCacheData = (List<QiiSocialContractAll>) mSessionMap.get("QII_DCC_L_" + mDynamicChannelId + "_PAGE_" + mSplitePages);
									returnSocialContractDatasShow(upPageCacheData, "");
								} else if (mCurrenyCacheCategory == CacheCategory.ALL || mCurrenyCacheCategory == CacheCategory.UPPAGE) {
									List<QiiSocialContractAll> upPageCacheData = (List<QiiSocialContractAll>) mSessionMap.get("QII_DCC_D_" + mDynamicChannelId + "_PAGE_" + mSplitePages);
									returnSocialContractDatasShow(upPageCacheData, "");
									if (mSplitePages == 1) {
										hasShowOnePage = true;
									} else {
										hasShowOnePage = false;
									}
								}
							}

							break;

						case 2:
							mSplitePages++;

							if (mSession != null) {
								// Pages 1 and 2 always show the D entry, even when it is null.
								// From page 3 a missing D entry falls back to the L entry.
								List<QiiSocialContractAll> allSocialContractData = (List<QiiSocialContractAll>) mSessionMap.get("QII_DCC_D_" + mDynamicChannelId + "_PAGE_" + mSplitePages);
								if (mSplitePages > 2 && allSocialContractData == null) {
									mCurrenyCacheCategory = CacheCategory.DOWNPAGE;
									List<QiiSocialContractAll> hisSocialContractData = (List<QiiSocialContractAll>) mSessionMap.get("QII_DCC_L_" + mDynamicChannelId + "_PAGE_" + mSplitePages);
									if (hisSocialContractData == null) {
										// When neither cache has the page, mWeiboMaxId gets the
										// weiboId of the row with the highest keyNumber before
										// doCacheStrategy runs. Page 3 reads table
										// qii_dynamic_channel, and later pages read
										// qii_dynamic_channel_.
										String table = "qii_dynamic_channel_";
										if (mSplitePages == 3) {
											table = "qii_dynamic_channel";
										}
										String getWeiboMaxId = "select weiboId from " + table + " where keyNumber=(select max(keyNumber) from " + table + ")";
										mWeiboMaxId = mDb.getWeiboMaxId(getWeiboMaxId, null);
										doCacheStrategy();
									} else
										returnSocialContractDatasShow(hisSocialContractData, "");
								}
								else
									returnSocialContractDatasShow(allSocialContractData, "");
							}

							break;
						case 3:
							mSplitePages++;
							String dynamicChannelCache = "";
							if (mSession != null) {
								dynamicChannelCache = (String) mSessionMap.get("DynamicChannelCache_D_" + mDynamicChannelId + "S_" + mSplitePages);
							}
							// A null or empty cached string, including when mSession is null,
							// triggers a request for this page with mPageCount items and an empty
							// id.
							if (TextUtils.isEmpty(dynamicChannelCache))
								querySocialContractListDataRequest(mSplitePages, mPageCount, "");
							break;
						default:
							break;
						}
					}
				}
			}
		});
	}
}
