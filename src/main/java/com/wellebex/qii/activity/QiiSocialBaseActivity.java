/*
 * Loads data for the social, feedback and quote screens, parses the JSON replies, and hands the
 * typed results to empty hook methods that subclasses override. A subclass supplies request
 * parameters through getRequestHashmapParam or getRequestHashmapParam_Info, then starts
 * GetDataAsyncTask2 or GetInfoDataAsyncTask. The task's background step sends the request through
 * sendRequest or sendInfomationRequest, and its UI-thread step passes the reply string to
 * getResponse or getInfomationResponse. getResponse picks a Gson target type from the runtime
 * class of this activity, branches on retcode, and calls the matching getResponseReturnDo hook or
 * the error path. The shared mRequestMapParam field is filled by the send step and read again by
 * the parse step for the query flag. Cache reads go through GetSdcardDataAsyncTask and come back
 * as a Message to handleMessageDo, and setListviewRefreshLitener turns pull gestures into
 * page-number changes followed by listRefreshRequest.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.bean.QiiFeedBacksContent;
import com.wellebex.qii.bean.QiiQuoteInteractionDetailsResult;
import com.wellebex.qii.bean.QiiSocialContractAllContent;
import com.wellebex.qii.bean.QiiSocialContractSimpleContent;
import com.wellebex.qii.bean.QiiSocialRecommendReferencerePortContent;
import com.wellebex.qii.bean.QiiSocialRecommendStockReferenceContent;
import com.wellebex.qii.bean.QiiUser;
import com.wellebex.qii.communication.HttpManager;
import com.wellebex.qii.network.CommonHttpRequest;
import com.wellebex.qii.network.ImageGetFromHttp;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：界面基类
 *
 */
public class QiiSocialBaseActivity extends AbstractActivity {
    /**
     * Set to this activity in onInitActivity and null until then; the refresh listener reads
     * resources and shows toasts through it, and the share upload passes it to HttpManager.
     */
    public Context mContext;

    protected String mAccessToken;

    /**
     * One static Gson instance is shared by every instance of every subclass and is used for every
     * parse in getResponse and the two filter methods.
     */
    private static Gson mGoson = new GsonBuilder().create();

    /**
     * Parameters of the most recent request. Each sendRequest or sendInfomationRequest call
     * replaces it with the subclass's map and then adds entries to it. The parse methods read
     * KEY_QUERY_FLAG from it afterwards, so the details parse depends on the map left by the
     * request that produced the reply.
     */
    private HashMap<String, Object> mRequestMapParam;

    protected String mGuestName;
    protected String mGuestId;

    protected String mUserName;
    protected boolean isSaveUserPic = false;

    /**
     * Current page index. The refresh listener lowers it on pull-down while it is above 1 and
     * raises it on pull-up while mHasMore is true, and then calls listRefreshRequest so that the
     * subclass can send the new page number.
     */
    protected int mSplitePages = 0;// 0为查询最新的数据
    /**
     * Besides being the page size, it is compared with mSplitePages in the pull-down branch of the
     * refresh listener when hasLastPageData is true.
     */
    protected int mPageCount = 15;// 查询的条数,默认是15条记录
    /**
     * Read only by the pull-down branch of the refresh listener; this class never assigns it, so
     * only subclasses change it.
     */
    protected boolean hasLastPageData = false;// 标记是否有上一页数据 false：无
    // true:有
    protected boolean mHasMore = true;

    /**
     * Function number passed unchanged to every sendJsonRequestToService_ call; subclasses set it
     * before starting a request.
     */
    protected String mRequestFuncNum;

    /**
     * Set to true only when a details reply had its retweeted_status "null" entry stripped, and
     * passed to getResponseReturnDo_. This class never sets it back to false, so after one such
     * reply it stays true for later details replies on the same activity.
     */
    protected boolean hasOrigDelete = false;

    /**
     * Activity the current task works for. Each task's doInBackground overwrites it from
     * params[0], so the task that started its background step most recently decides its value;
     * getmAct falls back to this when it is still null.
     */
    private Activity mAct;

    @Override
    protected void onInitActivity(Bundle arg0, JSONObject params) {
        // Needed before any refresh gesture or share upload, because those read mContext and would
        // fail on null.
        mContext = this;
    }

    /**
     * 下载图片,和图片描述信息
     */
    public class GetDataAsyncTask2 extends AsyncTask<Object, Object, Object> {
        /**
         * Chosen in doInBackground and read again in onPostExecute, so that the UI step takes the
         * same branch as the background step. An empty or null type makes doInBackground return
         * null and onPostExecute stop right after dismissing the dialog.
         */
        private String mType = "";
        private int splitePage_ = 0;
        private int mPageCount_ = 0;
        private String mId_ = "";
        /**
         * Defaults to ALL. Only a QiiSocialDynamicChannelListActivity caller replaces it from
         * params[5]; for QiiQuoteRecommendStockActivity, onPostExecute derives it from mId_
         * instead.
         */
        QiiSocialListBaseActivity.CacheCategory mCurrenyCacheCategory = QiiSocialListBaseActivity.CacheCategory.ALL;

        private ImageView mImageViewUI_;
        private String mImageViewUrl_;
        @SuppressWarnings("unused")
        private Integer mMode_;
        /**
         * Task-local context that hides the activity's mContext. It is null when the no-argument
         * constructor is used, and in that case onPreExecute always shows the progress dialog.
         */
        private Context mContext;

        public GetDataAsyncTask2() {
            super();
        }

        public GetDataAsyncTask2(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the three information screens skip the dialog. Any other context, or no context
            // at all, shows it, and onPostExecute dismisses it whatever the outcome.
            if (mContext != null) {
                if (mContext instanceof QiiQuoteStockActivity
                        || mContext instanceof QiiInfoListMoreActivity
                        || mContext instanceof QiiInfoListActivity) {
                    // 信息相关界面，刷新时不显示状态框
                } else {
                    // 显示进度条
                    QIINotificationHelper.showProgressDilalog(getmAct(), null,
                            false);
                }
            } else {
                QIINotificationHelper.showProgressDilalog(getmAct(), null,
                        false);
            }

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Expected params for "getData": activity, type, Integer page, Integer count, String
            // id, and a CacheCategory only when the caller is the dynamic channel list. For
            // "getPic": activity, type, ImageView, String url, Integer mode. A value of the wrong
            // type throws ClassCastException on this background thread.
            mAct = (Activity) params[0];
            mType = (String) params[1];
            if (TextUtils.isEmpty(mType)) {
                return null;
            }

            if (mType.equals("getData")) {
                splitePage_ = (Integer) params[2];
                mPageCount_ = (Integer) params[3];
                mId_ = (String) params[4];
                // Both branches send the same request; the channel-list branch differs only in
                // reading the sixth parameter, which onPostExecute later passes on to getResponse.
                if (mAct instanceof QiiSocialDynamicChannelListActivity) {
                    mCurrenyCacheCategory = (QiiSocialListBaseActivity.CacheCategory) params[5];// 当前緩存類型
                    String result = sendRequest(mAct, splitePage_, mPageCount_,
                            mId_);
                    return result;
                }
                String result = sendRequest(mAct, splitePage_, mPageCount_,
                        mId_);
                return result;
            } else if (mType.equals("getPic")) {
                mImageViewUI_ = (ImageView) params[2];
                mImageViewUrl_ = (String) params[3];
                mMode_ = (Integer) params[4];
                // The download runs off the UI thread; onPostExecute applies the bitmap to the
                // stored ImageView on the UI thread.
                return ImageGetFromHttp.downloadBitmap(mImageViewUrl_);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 消除进度条
            QIINotificationHelper.dismissProgressDialog();
            if (TextUtils.isEmpty(mType)) {
                return;
            }
            // The category that getResponse receives decides the Gson target type. Only the
            // dynamic channel list and the recommend-stock screen pass one; every other activity
            // gets null.
            if (mType.equals("getData")) {
                if (mAct instanceof QiiSocialDynamicChannelListActivity) {
                    getResponse(result, mCurrenyCacheCategory);
                } else if (mAct instanceof QiiQuoteRecommendStockActivity) {
                    // Example: an id of "list" selects List, and the reply is parsed as
                    // QiiSocialRecommendStockReferenceContent. An id of "123", or an empty id,
                    // selects Comment, and the reply is parsed as QiiCommonResult.
                    if (TextUtils.isEmpty(mId_) || !"list".equals(mId_)) {
                        mCurrenyCacheCategory = QiiSocialListBaseActivity.CacheCategory.Comment;
                    } else {
                        mCurrenyCacheCategory = QiiSocialListBaseActivity.CacheCategory.List;
                    }
                    getResponse(result, mCurrenyCacheCategory);
                } else {
                    getResponse(result, null);
                }
            } else if (mType.equals("getPic")) {
                // For "getPic" the background step returned the downloaded Bitmap, so the result
                // is cast back and scaled to a third of the screen height.
                Bitmap bitmaps_ = (Bitmap) result;
                setBitmapByHeight(bitmaps_, mImageViewUI_);
            }
        }
    }

    /**
     * 获取资讯
     */
    public class GetInfoDataAsyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * Same handshake as GetDataAsyncTask2: set in doInBackground and checked again in
         * onPostExecute; only "getInfomation" does any work.
         */
        private String mType = "";
        private int splitePage_ = 0;
        private int mPageCount_ = 0;
        private String mId_ = "";

        private Context mContext;

        public GetInfoDataAsyncTask() {
            super();
        }

        public GetInfoDataAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mContext != null) {
                if (mContext instanceof QiiQuoteStockActivity
                        || mContext instanceof QiiInfoListMoreActivity
                        || mContext instanceof QiiInfoListActivity) {
                    // 信息相关界面，刷新时不显示状态框
                } else {
                    // 显示进度条
                    QIINotificationHelper.showProgressDilalog(getmAct(), null,
                            false);
                }
            } else {
                QIINotificationHelper.showProgressDilalog(getmAct(), null,
                        false);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Object doInBackground(Object... params) {

            // Expected params: activity, "getInfomation", Integer page, Integer count, String url.
            // The page and count are stored but not passed on; only the url in params[4] reaches
            // sendInfomationRequest.
            mAct = (Activity) params[0];
            mType = (String) params[1];
            if (TextUtils.isEmpty(mType)) {
                return null;
            }
            if (mType.equals("getInfomation")) {
                splitePage_ = (Integer) params[2];
                mPageCount_ = (Integer) params[3];
                mId_ = (String) params[4];
                // Runs a GET on this background thread; the reply string goes to
                // getInfomationResponse on the UI thread.
                String result = sendInfomationRequest(mAct, mId_);
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 消除进度条
            QIINotificationHelper.dismissProgressDialog();
            if (TextUtils.isEmpty(mType)) {
                return;
            }
            if (mType.equals("getInfomation")) {
                getInfomationResponse(result);
            }
        }
    }

    /**
     * 打开SdCard文件
     */
    public class GetSdcardDataAsyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * A new ImageFileCache for each task instance; reads and writes both go through it by file
         * name.
         */
        private ImageFileCache cacheFile_ = new ImageFileCache();
        private String fileName_ = "";
        private String type_ = "";
        private String sourceData_ = "";

        @Override
        protected Object doInBackground(Object... params) {
            // Expected params: activity, Handler, file name, "readFromCache" or "writeInCache",
            // and the data to write. The Handler passed in replaces the activity's mHandler field,
            // so later HTTP calls that take mHandler also get this handler.
            mAct = (Activity) params[0];
            mHandler = (Handler) params[1];
            fileName_ = (String) params[2];
            type_ = (String) params[3];
            sourceData_ = (String) params[4];
            // A read with an empty file name skips the cache and falls through to return "", so
            // the handler still receives a message whose obj is the empty string.
            if ("readFromCache".equals(type_)) {
                if (!TextUtils.isEmpty(fileName_)) {
                    Object cacheDatas = cacheFile_
                            .readLocalCacheFile(fileName_);
                    return cacheDatas;
                }
            } else if ("writeInCache".equals(type_)) {
                // A write returns "" as well, and onPostExecute sends no message for it.
                cacheFile_.saveFile(sourceData_, fileName_);
            }
            return "";
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Only the read branch notifies. The message goes to the handler taken from params[1],
            // with what set to 2309 and obj holding the cached data, so a subclass's
            // handleMessageDo must check for 2309 to pick up the result.
            Message msg = new Message();// 创建消息
            if ("readFromCache".equals(type_)) {
                msg.what = 2309;// 读取缓存完成
                msg.obj = result;
                mHandler.sendMessage(msg);
            } else if ("writeInCache".equals(type_)) {

            }
        }
    }

    /**
     * Empty hook that receives every message dispatched to mHandler, including the cache-read
     * result. Subclasses override it to act on those messages.
     */
    protected void handleMessageDo(Message msg) {

    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity, and handleMessageDo runs on that thread. The same handler is passed to the
     * HttpManager request calls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMessageDo(msg);
        }
    };

    /**
     * Lazily falls back to this activity when no task has set mAct, so the progress dialog in
     * onPreExecute always has an activity to attach to.
     */
    public Activity getmAct() {
        if (mAct == null) {
            mAct = this;
        }
        return mAct;
    }

    public void setmAct(Activity mAct) {
        this.mAct = mAct;
    }

    /**
     * 加载数据
     *
     * @param act：
     * @param splitePage_：分页标志
     * @param mPageCount_：指定加载多少条数据
     * @param ids：查询最新数据时指定的id，动态id
     * @return
     */
    public String sendRequest(Activity act, int splitePage_, int mPageCount_,
                              String ids) {
        // Every request goes to the server root plus "service" unless a helper below picks another
        // endpoint.
        String results = "";
        String url = QIIConfig.QII_SERVER_ROOT + "service";

        // A subclass must override getRequestHashmapParam to return a non-null map, because the
        // base version returns null and the put calls below run outside the try block.
        mRequestMapParam = getRequestHashmapParam();

        // Page and count are stored as strings; page 2 with count 15 becomes pageid "2" and count
        // "15". The dynamic channel list may later overwrite pageid.
        mRequestMapParam.put("pageid", "" + splitePage_);
        mRequestMapParam.put("count", "" + mPageCount_);

        // Any exception from the helpers, including a failed handler cast, is only printed, and
        // the method returns "", which getResponse then cannot parse into a result.
        try {
            if (act instanceof QiiSocialDynamicChannelListActivity) {
                results = sendRequest_DynamicChannelList(ids, url);
            } else if (act instanceof QiiOtherSendBoxMailActivity
                    || act instanceof QiiSocialShareActivity
                    || act instanceof QiiSocialTransCommentActivity) {
                results = sendRequest_ShareTransComment(act, url);
            } else if (act instanceof QiiSocialListDetailsActivity) {
                results = sendRequest_SocialDetails(url);
            } else {
                results = HttpManager.sendJsonRequestToService_(url,
                        mRequestFuncNum, "", mRequestMapParam, mHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * 分享，转发，评论发起http请求
     *
     * @param act
     * @param url
     * @return
     */
    private String sendRequest_ShareTransComment(Activity act, String url) {
        // The key_send_flag entry in the subclass's map selects the endpoint and whose handler
        // receives progress. The casts require the caller to match the flag: "share" and any other
        // flag need a QiiOtherSendBoxMailActivity, "shareAddPic" and "shareSimple" need a
        // QiiSocialShareActivity, and "transComment" needs a QiiSocialTransCommentActivity.
        String flag = (String) mRequestMapParam.get("key_send_flag");
        String results;
        if (!TextUtils.isEmpty(flag) && flag.equals("share")) {// 分享
            // Share posts go to the server root plus "Upload" and pass each field on its own
            // instead of passing the map.
            final String s = QIIConfig.QII_SERVER_ROOT + "Upload";
            results = HttpManager.sendJsonRequestToService(mContext, s, mRequestMapParam
                            .get("content"), mRequestMapParam.get("token"),
                    mRequestMapParam.get("pic"), mRequestMapParam
                            .get("username"), mRequestMapParam
                            .get("stockcode"), mRequestMapParam
                            .get("stocktype"),
                    ((QiiOtherSendBoxMailActivity) act).mHandler);
        } else if (!TextUtils.isEmpty(flag) && flag.equals("shareAddPic")) {// 分享添加图片
            // Removes the flag and the paging entries that sendRequest added, so that the shared
            // map holds only the upload fields when the upload runs.
            mRequestMapParam.remove("key_send_flag");
            mRequestMapParam.remove("count");
            mRequestMapParam.remove("pageid");
            final String s = QIIConfig.QII_SERVER_ROOT + "Upload";
            results = HttpManager.sendJsonRequestToService(mContext, s, mRequestMapParam
                            .get("content"), mRequestMapParam.get("token"),
                    mRequestMapParam.get("pic"), mRequestMapParam
                            .get("username"), mRequestMapParam
                            .get("stockcode"), mRequestMapParam
                            .get("stocktype"),
                    ((QiiSocialShareActivity) act).mHandler);
        } else if (!TextUtils.isEmpty(flag) && flag.equals("shareSimple")) {// 分享，普通
            results = HttpManager.sendJsonRequestToService_(url, mRequestFuncNum,
                    "", mRequestMapParam, ((QiiSocialShareActivity) act).mHandler);
        } else if (!TextUtils.isEmpty(flag) && flag.equals("transComment")) {// 转发,评论
            results = HttpManager.sendJsonRequestToService_(url, mRequestFuncNum,
                    "", mRequestMapParam, ((QiiSocialTransCommentActivity) act).mHandler);
        } else {
            // A missing or unknown flag is sent as an ordinary service call with the send-box
            // handler.
            results = HttpManager.sendJsonRequestToService_(url, mRequestFuncNum,
                    "", mRequestMapParam, ((QiiOtherSendBoxMailActivity) act).mHandler);
        }
        return results;
    }

    /**
     * 发起动态频道列表http请求
     *
     * @param ids
     * @param url
     * @return
     */
    private String sendRequest_DynamicChannelList(String ids, String url) {
        // Without key_since_max_flag the request keeps the page number set in sendRequest. With
        // it, the id becomes sinceId for "since" or maxId for "max", and pageid is forced to "1".
        // Example: flag "since", id "987" and page 3 send sinceId=987 and pageid=1.
        if (mRequestMapParam.containsKey("key_since_max_flag")) {// 重新添加查询标记
            String flag = (String) mRequestMapParam.get("key_since_max_flag");
            if (!TextUtils.isEmpty(flag) && "since".equals(flag)) {// 查询最新
                mRequestMapParam.put("sinceId", ids);
            } else if (!TextUtils.isEmpty(flag) && "max".equals(flag)) {// 查询最旧
                mRequestMapParam.put("maxId", ids);
            }
            mRequestMapParam.put("pageid", "1");
        }
        String results = HttpManager.sendJsonRequestToService_(url,
                mRequestFuncNum, "", mRequestMapParam, mHandler);
        return results;
    }

    /**
     * 发起 详情相关的http请求
     *
     * @param url
     * @return
     */
    private String sendRequest_SocialDetails(String url) {
        // The query flag comes from the same shared map that the subclass filled, and
        // getReponse_SocialDetailsFilterDo and getResponse_ResultParser read it again later.
        String flag = (String) mRequestMapParam.get(QiiSsContant.KEY_QUERY_FLAG);
        String url_;

        // The trans and comment list flags use a different endpoint (a setting). query_social_details
        // and any other flag use the service url passed in.
        if (TextUtils.isEmpty(flag) || !flag.equals("query_social_details")) {// 查询社区信息详情
            if (!TextUtils.isEmpty(flag) && flag.equals("query_trans_list")
                    || flag.equals("query_comment_list")) {// 查询社区信息转发或评论列表
                // This endpoint is taken whole from a string resource instead of being built from
                // the server root.
                url_ = getString(R.string.social_trans_comment_service);
            } else {
                url_ = url;
            }
        } else {
            url_ = url;
        }
        String results = HttpManager.sendJsonRequestToService_(url_,
                mRequestFuncNum, "", mRequestMapParam, mHandler);
        return results;
    }

    /**
     * sub activity implements
     */
    public HashMap<String, Object> getRequestHashmapParam() {
        // Base version returns null. Each subclass that sends through sendRequest or
        // sendInfomationRequest overrides it to return a fresh parameter map.
        return null;
    }

    /**
     * 获取资讯请求参数，由子类实现
     *
     * @return
     */
    public HashMap<String, Object> getRequestHashmapParam_Info() {
        // Used in place of getRequestHashmapParam only when sendInfomationRequest is called with a
        // QiiQuoteStockActivity.
        return null;
    }

    /**
     * 请求返回数据解析响应
     *
     * @param result
     */
    @SuppressWarnings("unchecked")
    public void getResponse(Object result,
                            QiiSocialListBaseActivity.CacheCategory pCurrenyCacheCategory) {
        // The instanceof chain here must stay in step with the one in getResponse_ResultParser,
        // because that method casts returnDatas to the type chosen here. A class that reaches a
        // different branch there throws ClassCastException, which the catch below swallows.
        // Activities not listed here are parsed as QiiCommonResult.
        QiiCommonResult returnDatas = null;
        try {
            if (this instanceof QiiSocialMyChannelActivity) {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiSocialContractSimpleContent>() {
                        }.getType());
            } else if (this instanceof QiiQuoteRecommendStockActivity) {
                // The category comes from GetDataAsyncTask2.onPostExecute: List parses the
                // recommendation list type, and Comment or null parses the generic result.
                if (pCurrenyCacheCategory == QiiSocialListBaseActivity.CacheCategory.List) {
                    returnDatas = mGoson.fromJson((String) result,
                            new TypeToken<QiiSocialRecommendStockReferenceContent>() {
                            }.getType());
                } else {
                    returnDatas = mGoson.fromJson((String) result,
                            new TypeToken<QiiCommonResult>() {
                            }.getType());
                }
            } else if (this instanceof QiiSocialListDetailsActivity) {// 详情
                // 解决返回数据，retweeted_status字段为“null”字符串，导致解析错误，抛异常
                returnDatas = getReponse_SocialDetailsFilterDo(result,
                        returnDatas);

            } else if (this instanceof QiiOtherFeedBackActivity) {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiFeedBacksContent>() {
                        }.getType());
            } else if (this instanceof QiiOtherFeedBackListDetailsActivity
                    || this instanceof QiiOtherFeedBackNewActivity
                    || this instanceof QiiOtherSendBoxMailActivity
                    || this instanceof QiiSocialShareActivity
                    || this instanceof QiiSocialTransCommentActivity) {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiCommonResult>() {
                        }.getType());
            } else if (this instanceof QiiSocialDynamicChannelListActivity) {// 频道列表
                returnDatas = getResponse_DynamicChannelListFilter(result);
            } else if (this instanceof QiiQuoteStockActivity) {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiSocialRecommendReferencerePortContent>() {
                        }.getType());
            } else if (this instanceof QiiOtherAssociateAccountActivity) {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiUser>() {
                        }.getType());
            } else {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiCommonResult>() {
                        }.getType());
            }

            // 根据retcode 进行分流
            if (returnDatas != null) {
                // The retcode string is parsed as an int; a non-numeric value throws
                // NumberFormatException, which the catch below swallows. Example: "20000" goes to
                // the success parser, "10000" to the error path, and any other value is ignored.
                String retCode = returnDatas.getRetcode();
                if (!TextUtils.isEmpty(retCode)) {
                    int retCodeI = Integer.parseInt(retCode);
                    switch (retCodeI) {
                        case 20000:// 成功
                            getResponse_ResultParser(result,
                                    pCurrenyCacheCategory, returnDatas);
                            break;
                        case 10000:// 失败
                            getResponse_ErrorDo(returnDatas);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // A failed parse, cast or hook call is only printed, so in that case the subclass gets
            // neither a success nor a failure callback.
            e.printStackTrace();
        }
    }

    /**
     * 社区消息列表过滤数据处理
     *
     * @param result
     * @param returnDatas
     * @return
     */
    private QiiCommonResult getReponse_SocialDetailsFilterDo(Object result,
                                                             QiiCommonResult returnDatas) {
        // The strict parse runs first. If it throws, the exact text "retweeted_status":"null"
        // followed by a comma is removed and the parse is retried outside any try, so a second
        // failure propagates to getResponse's catch.
        String flag = (String) mRequestMapParam.get(QiiSsContant.KEY_QUERY_FLAG);
        if (!TextUtils.isEmpty(flag) && flag.equals("query_social_details")) {// 详情
            try {
                returnDatas = mGoson.fromJson((String) result,
                        new TypeToken<QiiQuoteInteractionDetailsResult>() {
                        }.getType());

            } catch (Exception e) {
                String res = (String) result;
                if (!TextUtils.isEmpty(res)) {
                    // The match needs the trailing comma, so a retweeted_status entry written as
                    // the last field of an object is left in place. Example:
                    // {"retcode":"20000","retweeted_status":"null","text":"a"} becomes
                    // {"retcode":"20000","text":"a"}.
                    boolean containsFalg = res.contains("\"retweeted_status\":\"null\",");
                    if (containsFalg) {// 删除掉终端中的原文已删除的脏数据
                        res = res.replace("\"retweeted_status\":\"null\",",
                                "");
                        hasOrigDelete = true;
                    }
                }
                returnDatas = mGoson.fromJson(res,
                        new TypeToken<QiiQuoteInteractionDetailsResult>() {
                        }.getType());
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(flag) && flag.equals("query_trans_list")
                || flag.equals("query_comment_list")) {// 查询转发以及评论列表
            // Transfer and comment lists reuse the channel-list parse and so produce
            // QiiSocialContractAllContent.
            returnDatas = getResponse_DynamicChannelListFilter(result);
        }
        // For any other flag the passed-in value is returned unchanged. getResponse passes null,
        // so no retcode branch runs for such a reply.
        return returnDatas;
    }

    /**
     * 动态频道列表过滤数据
     *
     * @param result
     * @return
     */
    private QiiCommonResult getResponse_DynamicChannelListFilter(Object result) {
        // Same strip-and-retry parse as the details path, but it does not touch hasOrigDelete; an
        // exception from the retry propagates to getResponse.
        QiiCommonResult returnDatas;
        try {
            returnDatas = mGoson.fromJson((String) result,
                    new TypeToken<QiiSocialContractAllContent>() {
                    }.getType());
        } catch (Exception e) {
            String res = (String) result;
            if (!TextUtils.isEmpty(res)) {
                boolean containsFalg = res.contains("\"retweeted_status\":\"null\",");
                if (containsFalg) {// 删除掉终端中的原文已删除的脏数据
                    res = res.replace("\"retweeted_status\":\"null\",", "");
                }
            }
            returnDatas = mGoson.fromJson(res,
                    new TypeToken<QiiSocialContractAllContent>() {
                    }.getType());
            e.printStackTrace();
        }
        return returnDatas;
    }

    /**
     * 解析请求成功的数据
     *
     * @param returnDatas
     */
    @SuppressWarnings("unchecked")
    private void getResponse_ResultParser(Object result,
                                          QiiSocialListBaseActivity.CacheCategory pCurrenyCacheCategory,
                                          QiiCommonResult returnDatas) {
        // Runs only for retcode 20000. Each branch casts returnDatas to the type that getResponse
        // chose for the same activity class and calls the matching hook; an activity class not
        // listed here gets no hook at all.
        if (this instanceof QiiSocialMyChannelActivity) {// 我的频道
            getResponseReturnDo((QiiSocialContractSimpleContent) returnDatas);
        } else if (this instanceof QiiQuoteRecommendStockActivity) {// 推荐股票
            if (pCurrenyCacheCategory == QiiSocialListBaseActivity.CacheCategory.List) {
                QiiSocialRecommendStockReferenceContent returnDatas_content = (QiiSocialRecommendStockReferenceContent) returnDatas;
                getResponseReturnDo_RecommendStock(returnDatas_content);
            } else {
                getResponseReturnDo_common(returnDatas);
            }
        } else if (this instanceof QiiSocialListDetailsActivity) {// 详情

            // The flag is read again from the shared map, so it must still hold the value from the
            // request that produced this reply.
            String flag = (String) mRequestMapParam.get(QiiSsContant.KEY_QUERY_FLAG);
            if (!TextUtils.isEmpty(flag) && flag.equals("query_social_details")) {// 详情
                getResponseReturnDo_(
                        (QiiQuoteInteractionDetailsResult) returnDatas,
                        hasOrigDelete);
            } else if (!TextUtils.isEmpty(flag) && flag.equals("query_trans_list")
                    || flag.equals("query_comment_list")) {// 查询转发以及评论列表
                // Passes the raw reply text next to the parsed object. The category is null here,
                // because GetDataAsyncTask2 passes null for the details activity.
                getResponseReturnDo_channel(
                        (QiiSocialContractAllContent) returnDatas,
                        result + "", pCurrenyCacheCategory);
            }
        } else if (this instanceof QiiOtherFeedBackActivity) {// 反馈记录
            getResponseReturnDo_FeedBack((QiiFeedBacksContent) returnDatas);
        } else if (this instanceof QiiOtherFeedBackListDetailsActivity
                || this instanceof QiiOtherFeedBackNewActivity
                || this instanceof QiiOtherSendBoxMailActivity
                || this instanceof QiiSocialShareActivity
                || this instanceof QiiSocialTransCommentActivity) {
            getResponseReturnDo_common(returnDatas);
        } else if (this instanceof QiiSocialDynamicChannelListActivity) {// 动态频道列表
            // The channel list receives the raw JSON and the cache category chosen in
            // GetDataAsyncTask2 from params[5].
            getResponseReturnDo_channel(
                    (QiiSocialContractAllContent) returnDatas, result + "",
                    pCurrenyCacheCategory);
        } else if (this instanceof QiiQuoteStockActivity) {// 推荐股票引用
            getResponseReturnDo_RecommendStockReference((QiiSocialRecommendReferencerePortContent) returnDatas);
        } else if (this instanceof QiiOtherAssociateAccountActivity) {// 关联账号
            getResponseReturnDo_AssociateAccount((QiiUser) returnDatas);
        }
    }

    /**
     * 非成功数据处理方法
     *
     * @param returnDatas
     */
    private void getResponse_ErrorDo(QiiCommonResult returnDatas) {
        // The toast text starts as a fixed failure message, and the server description is appended
        // after a separator string taken from resources. Example: the description "x" yields the
        // failure message, then the separator, then "x".
        final String errorCode = returnDatas.getErrorcode();
        String enter = getString(R.string.qii_social_symbol_enter);
        String clew = "请求失败!";
        if (returnDatas.getDescription() != null) {
            clew += enter + returnDatas.getDescription();
        }

        // Error code "00000" shows the toast to every activity except the details screen,
        // including the dynamic channel list, which stays silent for other codes.
        if (!TextUtils.isEmpty(errorCode)
                && errorCode.equals("00000")) {
            if (this instanceof QiiSocialListDetailsActivity) {
                getResponseReturnFailureForSsd(returnDatas.getDescription());
            } else {
                QiiSsContant.showToast(this, clew);
            }
        } else {
            if (this instanceof QiiSocialDynamicChannelListActivity) {
                // 动态频道列表不提示
            } else if (this instanceof QiiSocialMyChannelActivity) {
                QiiSsContant.showToast(this.getApplicationContext(), clew);
            } else if (this instanceof QiiSocialListDetailsActivity) {
                getResponseReturnFailureForSsd(returnDatas.getDescription());
            } else if (this instanceof QiiSocialShareActivity
                    || this instanceof QiiSocialTransCommentActivity) {
                // Share and transfer/comment screens get the error code and description, so that
                // they can handle the failed send themselves instead of showing a toast.
                getResponseReturnFailureSyncToDraft(errorCode,
                        returnDatas.getDescription());
            } else {// 联机请求失败
                // Only this generic branch replaces the text with the account-binding prompt when
                // the error code is "10000".
                if (!TextUtils.isEmpty(errorCode)
                        && "10000".equals(errorCode)) {
                    clew = "您还没有绑定微博账号,请绑定!";
                }
                QiiSsContant.showToast(this.getApplicationContext(), clew);
            }
        }
    }

    /***********************************************************************************************************************
     * 个股诊断
     **********************************************************************************************************************/
    /**
     * 发起个股诊断相关http请求
     *
     * @param act
     * @param urls
     * @return
     */
    public String sendInfomationRequest(Activity act, String urls) {
        String reqParam;
        // Only QiiQuoteStockActivity uses the information parameter map; every other caller reuses
        // the general one. The result replaces the shared mRequestMapParam.
        if (act instanceof QiiQuoteStockActivity) {// 个股诊断界面|或者个股详情界面
            mRequestMapParam = getRequestHashmapParam_Info();
        } else {
            mRequestMapParam = getRequestHashmapParam();
        }
        reqParam = buildRequestParam(mRequestMapParam);
        // The map is flattened into a query string and sent as a GET to the url that the task was
        // given.
        String infoJsonResult = CommonHttpRequest.sendGet(urls, reqParam);
        return infoJsonResult;
    }

    /**
     * 拼接请求参数
     *
     * @param paramMap
     * @return
     */
    private String buildRequestParam(HashMap<String, Object> paramMap) {
        // Joins the entries as key=value pairs separated by "&". HashMap iteration order is
        // unspecified, so the pair order can vary. Values are concatenated through their string
        // form without encoding in this method, and a null value becomes "key=null".
        String retParam = "";
        if (paramMap != null) {
            Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                retParam += entry.getKey() + "=" + entry.getValue()
                        + "&";
            }
            // Removes the single trailing "&". Example: entries a=1 and b=2 give "a=1&b=2&" and
            // then "a=1&b=2". A null or empty map returns "".
            if (!TextUtils.isEmpty(retParam)) {
                if (retParam.contains("&")) {
                    retParam = retParam.substring(0, retParam
                            .lastIndexOf("&"));
                }
            }
        }
        return retParam;
    }

    /**
     * 响应处理方法-json转对象或者获取页面报文
     *
     * @param result
     */
    public void getInfomationResponse(Object result) {
        // A null reply is dropped. Otherwise the string goes to parserInfoResponse with flag true,
        // which is the only value passed from here.
        if (result != null) {
            parserInfoResponse((String) result, true);
        }
    }

    /**
     * 解析页面数据
     *
     * @param result
     * @param flag
     */
    public void parserInfoResponse(String result, boolean flag) {
    }

    /***************************************************************************************************************
     * sub 子类callback
     *
     * @param errorInfo
     */
    public void getResponseReturnFailureForSsd(String errorInfo) {
    }

    /**
     * 请求失败时同步草稿到草稿箱
     *
     * @param errorCode
     * @param errorInfo
     */
    public void getResponseReturnFailureSyncToDraft(String errorCode,
                                                    String errorInfo) {

    }

    /**
     * Success hook for QiiSocialMyChannelActivity; empty here and meant to be overridden.
     */
    public void getResponseReturnDo(QiiSocialContractSimpleContent returnDatas) {
    }

    /**
     * Success hook for the details query; hasOrigDelete tells the subclass that an original post's
     * entry was stripped from the reply.
     */
    public void getResponseReturnDo_(QiiQuoteInteractionDetailsResult returnDatas,
                                     boolean hasOrigDelete) {
    }

    /**
     * Success hook for QiiOtherFeedBackActivity.
     */
    public void getResponseReturnDo_FeedBack(QiiFeedBacksContent returnDatas) {
    }

    /**
     * Success hook for the feedback-detail, new-feedback, send-box, share and transfer/comment
     * screens, and for recommend-stock replies outside the List category.
     */
    public void getResponseReturnDo_common(QiiCommonResult returnDatas) {
    }

    /**
     * Success hook for the dynamic channel list and for transfer or comment lists on the details
     * screen, with the raw JSON and the cache category.
     */
    public void getResponseReturnDo_channel(QiiSocialContractAllContent returnDatas,
                                            String returnJson, QiiSocialListBaseActivity.CacheCategory pCurrenyCacheCategory) {
    }

    /**
     * Success hook for QiiQuoteStockActivity.
     */
    public void getResponseReturnDo_RecommendStockReference(
            QiiSocialRecommendReferencerePortContent returnDatas) {
    }

    /**
     * Success hook for QiiOtherAssociateAccountActivity.
     */
    public void getResponseReturnDo_AssociateAccount(QiiUser returnDatas) {
    }

    /**
     * Success hook for the recommend-stock List category.
     */
    public void getResponseReturnDo_RecommendStock(
            QiiSocialRecommendStockReferenceContent returnDatas) {
    }

    /**
     * Called by the refresh listener after it has changed mSplitePages, or without any change when
     * callRefreshRequestFlag returns true; subclasses override it to send the request again.
     */
    public void listRefreshRequest() {

    }

    public void listRefreshRequest(String string) {

    }

    /**
     * Base version has no stock and returns null.
     */
    public Stock getStock() {
        return null;
    }

    /**
     * 根据高度放缩图片
     *
     * @param bitmaps_
     * @param ImageView_
     */
    private void setBitmapByHeight(Bitmap bitmaps_, ImageView ImageView_) {
        // Scales to a third of the screen height; with a screen 1920 pixels high the target height
        // is 640. The user-picture flag passed on is always false.
        int height = QiiSsContant.getCurrScreenHeight(QiiSocialBaseActivity.this);
        Drawable bitmapDrawable_ = QiiSsContant.getDrawableByHeight(QiiSocialBaseActivity.this,
                bitmaps_, height / 3, null, false);
        ImageView_.setImageDrawable(bitmapDrawable_);
    }

    public void runUiThreadSetImage(final ImageView iv, final String uri,
                                    final boolean isUserPic) {
        // ImageLoader is called on the UI thread, so this method can be called from a background
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(uri, iv,
                        CommonApplication.mOptions,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // Uses the window height rather than the screen height that
                                // setBitmapByHeight uses, again divided by 3, and passes the
                                // caller's isUserPic on to the scaling.
                                int height_ = QiiSsContant.getCurrScreenWindowHeight(QiiSocialBaseActivity.this);
                                Drawable bitmapDrawable_ = QiiSsContant.getDrawableByHeight(
                                        QiiSocialBaseActivity.this, loadedImage, height_
                                                / 3, null, isUserPic);
                                // Uses the view that the loader reports, which is the ImageView
                                // passed to displayImage.
                                ImageView iv = (ImageView) view;
                                iv.setImageDrawable(bitmapDrawable_);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        break;
                                    case DECODING_ERROR:
                                        break;
                                    case NETWORK_DENIED:
                                        break;
                                    case OUT_OF_MEMORY:
                                        break;
                                    case UNKNOWN:
                                        break;
                                }
                            }

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                            }
                        });
            }
        });
    }

    /**
     * Must be assigned by the subclass before setListviewRefreshLitener runs, because the listener
     * is attached to it directly.
     */
    protected QwGeneralRefreshListWidget mCommonBoundLv;
    /**
     * When it is null, a pull-down on the first page clears the list's adapter instead of showing
     * the first-page toast.
     */
    protected BaseAdapter mBaseAdapter;

    /**
     * 设置listivew，上拉下拉监听
     */
    public void setListviewRefreshLitener() {
        // Every refresh goes through this listener. Subclasses change the paging state only
        // through mSplitePages, mHasMore and hasLastPageData, and then do the loading in
        // listRefreshRequest.
        mCommonBoundLv
                .setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A subclass that returns true reloads without any change to the page
                        // number or to the pull-mode handling.
                        if (callRefreshRequestFlag()) {
                            listRefreshRequest();
                            return;
                        }
                        // Mode 1 is a pull-down and mode 2 a pull-up; no paging happens when
                        // pull-to-refresh is disabled.
                        boolean isPullToRefresh = mCommonBoundLv.isPullToRefreshEnabled();
                        int currentMode = mCommonBoundLv.getCurrentMode();
                        // 当前上拉刷新或者下拉刷新有效
                        if (isPullToRefresh) {
                            switch (currentMode) {
                                case 1:// 下拉
                                    // 查看的数据页数大于1时,回到上一页
                                    if (mSplitePages > 1) {
                                        // Either branch lowers the page by one before the request.
                                        // Example: page 3 becomes page 2.
                                        if (hasLastPageData
                                                && mPageCount == mSplitePages) {
                                            mSplitePages -= 1;
                                        } else {
                                            --mSplitePages;
                                        }
                                        listRefreshRequest();
                                    } else if (mSplitePages <= 1) {
                                        String mHasLastPageDataClews = mContext
                                                .getResources()
                                                .getString(
                                                        R.string.common_refresh_splite_page_lv_has_first_page_data);
                                        if (mBaseAdapter != null) {
                                            mBaseAdapter.notifyDataSetChanged();
                                            mCommonBoundLv.onRefreshComplete();
                                            QiiSsContant.showToast(mContext,
                                                    mHasLastPageDataClews);
                                        } else {
                                            mCommonBoundLv.getRefreshableView()
                                                    .setAdapter(null);
                                            mCommonBoundLv.onRefreshComplete();
                                        }
                                    }
                                    break;
                                case 2:// 上拉
                                    // This class never clears mHasMore, so a subclass must set it
                                    // to false when the last page has arrived. Example: page 2
                                    // becomes page 3 and is requested.
                                    if (mHasMore) {
                                        ++mSplitePages;
                                        listRefreshRequest();
                                    } else {
                                        mCommonBoundLv.onRefreshComplete();
                                        String mHasLastPageDataClews = mContext
                                                .getResources()
                                                .getString(
                                                        R.string.common_refresh_splite_page_lv_has_last_page_data);
                                        QiiSsContant.showToast(mContext,
                                                mHasLastPageDataClews);
                                    }
                                    break;
                                // Any other mode is ignored, and the list's refresh state is left
                                // unchanged.
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 刷新时是否重新请求网络判断
     *
     * @return
     */
    public boolean callRefreshRequestFlag() {
        // Base version returns false, so the listener does its normal paging.
        return false;
    }
}
