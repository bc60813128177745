/*
 * Lets a user reorder and delete the saved watchlist and, when logged in, reconcile it with a copy
 * kept on a server. Saved codes read from RuntimeConfig are matched against the application's
 * stock list and shown in a drag list, and edits are written back on delete, pause and destroy.
 * The title-bar button opens a sync panel that shows the local list and downloads the cloud list;
 * the HTTP reply and the later realtime name lookup both arrive in one Handler. Three buttons then
 * let the cloud list replace the local one, upload the local list, or merge both by stock code,
 * and each broadcasts a list-change action and navigates back. Two broadcast receivers, registered
 * when the view is built and unregistered in onDestroy, refresh the list and handle request
 * timeouts and retries.
 */
package com.wellebex.qii.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.QiiQuoteMyStockSimpleAdapter;
import com.wellebex.qii.data.RuntimeConfig;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.wellebex.qii.widget.draglist.DragListAdapter;
import com.wellebex.qii.widget.draglist.QiiDragListView;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 自选股修改类
 *
 */
public class QiiQuoteEditMyStockFragment extends FragmentLightGmu {
    private CommonApplication   mApplication;
    /**
     * 编辑本地自选股列表view
     */
    private QiiDragListView mLocalEditListView;
    /**
     * Local watchlist in display order and the list handed to DragListAdapter; delete and ontop
     * change it and then call notifyDataSetChanged. It is null when loadMyStock gets no saved
     * entries.
     */
    private ArrayList<Stock> mStocks;
    /**
     * Cloud watchlist, filled first by parseMyStocks with placeholder names and then replaced in
     * mHandler once realtime names arrive; it stays null until the first download succeeds.
     */
    private ArrayList<Stock> mCloudStocks;
    /**
     * Built anew by each loadListView; saveMyStocks(false, ...) reads its list, so it decides what
     * onPause and onDestroy write.
     */
    private DragListAdapter iconAdapter = null;
    private Context mContext ;
    
    //*****云同步开始*******//
    /**
     * 是否是云上同步（显示云和本地同步）
     */
    private boolean mSync = false;
    /**
     * Sync panel that holds both preview lists and the three action buttons; shown in place of the
     * drag list while syncing.
     */
    private LinearLayout mCloudSysnLl;
    
    private ListView mCoverLocalListView;
    private Button mCoverLocalListBtn;
    private ListView mCoverCloudListView;
    private Button mCoverCloudListBtn;
    private Button mMergeBtn;
    
    private QiiQuoteMyStockSimpleAdapter localAdapter;
    private QiiQuoteMyStockSimpleAdapter cloudAdapter;
    
    //本地和云端同步
    protected void mergeCloudAndLocal() {
        // Choosing the list: both non-empty gives the merged list, only local gives mStocks, only
        // cloud gives mCloudStocks, and neither gives this empty list, which is then saved as an
        // empty watchlist.
        ArrayList<Stock> mergeList = new ArrayList<Stock>();
        boolean localIsnotnull = mStocks != null && mStocks.size() > 0;
        boolean cloudIsnotnull = mCloudStocks != null && mCloudStocks.size() > 0;
        if(localIsnotnull){
            if(cloudIsnotnull){
                 mergeList = mergeTwoList(mStocks, mCloudStocks);
            }else {
                mergeList = mStocks;
            }
        }else if(cloudIsnotnull){
            mergeList = mCloudStocks;
        }
        mCloudStocks = mergeList;
        if (iconAdapter != null) {
            iconAdapter.setStocks(mCloudStocks);
        }
        // the merged list may be the local list itself; clearing it would lose its items
        if (mStocks != null && mStocks != mCloudStocks) {
            mStocks.clear();
            mStocks.addAll(mCloudStocks);
        }
        // From here on the local and cloud fields refer to the same list, so the save below with
        // sync true writes exactly what the adapter shows.
        mStocks = mergeList;
        saveMyStocks(true,true);
        Intent sIntent = new Intent();
        sIntent.putExtra("param", "merge");
        sIntent.setAction("qii.change.my.stock.list.Action");
        sendBroadcast(sIntent);
        // Leaves the edit screen right after saving and broadcasting, so onPause runs next and
        // saves again from the adapter's list.
        ActivityManager.getInstance().back();
    }


    /**
     * Picks the source list for the save in onPause: true saves mCloudStocks, false saves the
     * adapter's list. mHandler resets it to false whenever a named cloud list arrives.
     */
    private boolean sIsCloudCoverLocal = false;
    /**
     * 合并两个集合
     * @param local
     * @param cloud
     * @return
     */
    private ArrayList<Stock> mergeTwoList(ArrayList<Stock> local,ArrayList<Stock> cloud){
        // Keeps the first stock seen for each code, local entries before cloud ones, so local
        // order wins. For example local [A, B] and cloud [B, C] give [A, B, C]. Duplicate codes
        // within one list are dropped too.
        ArrayList<Stock> mergeList = new ArrayList<Stock>();
        HashMap<String,Stock> mergeMap = new HashMap<String, Stock>();
        if(mergeMap != null) {
            Iterator<Stock> it = local.iterator();
            while (it.hasNext()){
                Stock sStock = it.next();
                String key = sStock.getStockcode();
                if(!mergeMap.containsKey(key)){
                    mergeMap.put(key, sStock);
                    mergeList.add(sStock);
                }
            }
            // The iterator is reused for the cloud list; codes already taken from the local list
            // are skipped.
            it = cloud.iterator();
            while (it.hasNext()){
                Stock sStock = it.next();
                String key = sStock.getStockcode();
                if(!mergeMap.containsKey(key)){
                    mergeMap.put(key, sStock);
                    mergeList.add(sStock);
                }
            }
        }
        return mergeList;
    }

    /**
     * 除了初始页面以外的其他带有操作的
     */
    private View.OnClickListener cloudOperOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The three sync buttons share this listener, and the view id decides the action.
            switch (view.getId()) {
                case R.id.MyStockEditCoverCloudlBtn : //本地覆盖云端
                    localCoverCloud();
                    break;
                case R.id.MyStockEditCoverLocalBtn : //云端覆盖本地
                    cloudCoverLocal();
                    break;
                case R.id.MyStockEditMergeBtn : //合并
                    mergeCloudAndLocal();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Without a downloaded cloud list nothing is saved or broadcast; the screen only navigates
     * back.
     */
    protected void cloudCoverLocal() {
        // The flag is cleared whenever a cloud list arrives in mHandler. While it is false and the
        // cloud list has arrived, the downloaded cloud list is written locally as the new list.
        if(!sIsCloudCoverLocal && mCloudStocks != null) {
            mSync =true;
            saveMyStocks(mSync,false);
            // onPause and onDestroy save the adapter's list: it becomes the cloud list, as in the merge.
            if (iconAdapter != null) {
                iconAdapter.setStocks(mCloudStocks);
            }
            Intent sIntent = new Intent();
            sIntent.putExtra("param", "cloudCoverLocal");
            sIntent.setAction("qii.change.my.stock.list.Action");
            mContext.sendBroadcast(sIntent);
        }
        ActivityManager.getInstance().back();
    }

    /**
     * The broadcast and the navigation back follow the upload call at once; nothing here waits for
     * a reply to arrive in mHandler.
     */
    protected void localCoverCloud() {    
        
        mApplication.getRuntimeConfig().uploadMyStocks(mHandler); 
        
        Intent sIntent = new Intent();
        sIntent.putExtra("param", "localCoverCloud");
        sIntent.setAction("qii.change.my.stock.list.Action");
        sendBroadcast(sIntent);
        ActivityManager.getInstance().back();
    }

    /**
     * 加载云同步控件
     */
    private void loadLocalCloudView() {
        // Must run after the view stub is inflated and before loadTheme, which colours these views
        // and the empty-data text found here.
        mCoverLocalListView =  (ListView)findViewById(R.id.MyStockEditCoverLocalList);
        mCoverLocalListBtn  = (Button)findViewById(R.id.MyStockEditCoverLocalBtn);
        
        mCoverCloudListView =  (ListView)findViewById(R.id.MyStockEditCoverCloudList);
        mCoverCloudListBtn  = (Button)findViewById(R.id.MyStockEditCoverCloudlBtn);
        mMergeBtn           = (Button)findViewById(R.id.MyStockEditMergeBtn);
        
        mServerDataEmptyTv  = (TextView)findViewById(R.id.MyStockEditServerEmptyTv);

        mCoverLocalListBtn.setOnClickListener(cloudOperOnClickListener);
        mCoverCloudListBtn.setOnClickListener(cloudOperOnClickListener);
        mMergeBtn.setOnClickListener(cloudOperOnClickListener);

    }
    //*****云同步结束*******//
 
    private TextView          mServerDataEmptyTv;
  
    /**
     * Used by parseMyStocks to look up realtime names; its replies come back to mHandler as
     * QiiDataCenterMessage.
     */
    private IDataCenter mDataCenter = DataCenterFactory.getDataCenter();
    /**
     * 加载主题色
     */
    private void loadTheme() {
        // Integer.MIN_VALUE marks a colour that is not configured, so the default background and
        // text colours stay.
        int bgcolor = getGmuConfig().getStyleColor("backgroundColor");
        if (bgcolor != Integer.MIN_VALUE) {
            mCoverCloudListView.setBackgroundColor(bgcolor);
            mLocalEditListView.setBackgroundColor(bgcolor);
            mCoverLocalListView.setBackgroundColor(bgcolor);
            LinearLayout mainlayout = (LinearLayout)findViewById(R.id.editmystocklistlayout);
            mainlayout.setBackgroundColor(bgcolor);
            mCloudSysnLl.setBackgroundColor(bgcolor);
        }
        
        int textcolor = getGmuConfig().getStyleColor("stockNameColor");
        if(textcolor != Integer.MIN_VALUE){
            mServerDataEmptyTv.setTextColor(textcolor);
        }
        

    }
    /**
     * 下面的接口用来实现删除本地数据 根据拖拽option设置删除数据
     */
    private DragListAdapter.ListViewIteDeleteInterface sDeleteItem = new DragListAdapter.ListViewIteDeleteInterface() {

        @Override
        public boolean delete(Stock sStock) {
            // Only a stock still held in mStocks is removed; a repeated delete of the same item
            // does nothing.
            if (mStocks != null && mStocks.contains(sStock)) {
                    mStocks.remove(sStock);
                    if (iconAdapter != null) {
                        iconAdapter.notifyDataSetChanged();
                    }
                // The second save argument follows the login state, so a logged-in user saves with
                // it true and a logged-out user with it false.
                if (QiiSsContant.checkLoginAuth(mContext)) {
                    saveMyStocks(false, true);
                } else {
                	saveMyStocks(false, false);
                }
            }
            // Returns false in every case, including after a successful removal.
            return false;
        }
    };
 
	@Override
	protected String getPrimaryTitle() {
		return "编辑自选";
	}

	@Override
	protected boolean isShowSearchButton() {
		return false;
	}
	
	@Override
    public View getContentView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        // mContext must be set first because register and timeOutRegister use it to register the
        // receivers.
        mContext = getActivity();
        mApplication = CommonApplication.getInstance();
        setContentView(R.layout.activity_qii_quote_mystock_edit_main);
        register();
        timeOutRegister();
        // Inflating the stub creates the list and sync views that the following lookups and
        // loadLocalCloudView need.
        ViewStub viewstub = (ViewStub)findViewById(R.id.myStocksViewStub);
        viewstub.setVisibility(View.VISIBLE);
        mLocalEditListView = (QiiDragListView)findViewById(R.id.MyStockEditList);
        mCloudSysnLl = (LinearLayout)findViewById(R.id.MyStockEditLocalCloudMainLL);
        loadLocalCloudView();
        loadTheme();
        
        // Puts the screen back in edit mode if the drag list was hidden, for example after a sync
        // panel was shown.
        if(mLocalEditListView.getVisibility() == View.GONE) {
            mLocalEditListView.setVisibility(View.VISIBLE);
            mCloudSysnLl.setVisibility(View.GONE);
            mSync = false;
        }
        return super.getContentView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        QiiPageHeaderWidget titleWidget = getTitleWidget();
        if (titleWidget != null) {
            // For a logged-in user the search button becomes the cloud-sync button, handled in
            // onSearchButtonClick.
            if (QiiSsContant.checkLoginAuth(getActivity())) {
                int mNewBtnBackGround = R.drawable.qii_neeq_btn_cloud;
                titleWidget.getSearcchButton()
                        .setBackgroundResource(mNewBtnBackGround);
                titleWidget.showSearchButton(true);
            }
            // Only setTitle belongs to this if; editRefresh runs on every resume in which the
            // title widget exists, rebuilding the list from saved data.
            if (mPrimaryTitle != null)
                titleWidget.setTitle(mPrimaryTitle);
                editRefresh();
        }
    }
    
    @Override
    public void onPause()  {
        super.onPause();
        // The flag chooses whether the cloud list or the adapter's list is saved before the change
        // broadcast.
        if(sIsCloudCoverLocal) {
            notifiyMyStockChange(true);
        }else{
            notifiyMyStockChange(false);
        }
    }
    
    @Override
    protected void onSearchButtonClick(View view) {
         if (QiiSsContant.checkLoginAuth(getActivity())) {
            //同步开始 
             mSync = true;
             // Switching to sync mode: hide the drag list, show the local preview built from
             // mStocks, then start the cloud download.
             mPrimaryTitle = "云端同步";
             setTitle(mPrimaryTitle);
             mLocalEditListView.setVisibility(View.GONE);
             mCloudSysnLl.setVisibility(View.VISIBLE);
             localAdapter = new QiiQuoteMyStockSimpleAdapter(mContext, getActivity());
             localAdapter.setDatas(mStocks);
             setListViewTextColor(localAdapter);
             mCoverLocalListView.setAdapter(localAdapter); 
             loadCloudMyStocks(false);
             // Hiding the button stops a second download from starting while the panel is open.
             getTitleWidget().getSearcchButton().setVisibility(View.GONE);
         } else {
             QiiSsContant.openRegisterLogin(getActivity());
         }
        
    }

    /**
     * 加载自选股列表
     */
    private void loadListView(String[] mystockDataList) {
        loadMyStock(mystockDataList);
        // A fresh adapter on every load, with the top and delete callbacks attached again below.
        iconAdapter = new DragListAdapter(getActivity(),mStocks,getGmuConfig());
        mLocalEditListView.setAdapter(iconAdapter);

        iconAdapter.setOntopItem(ontop);
        iconAdapter.setDeleteItem(sDeleteItem);
    }

    DragListAdapter.ListViewItemOnTopInterface ontop = new DragListAdapter.ListViewItemOnTopInterface() {

        @Override
        public boolean ontop(int position) {
            if (mLocalEditListView != null && mStocks != null) {
                // Moves the tapped item to the front; for [A, B, C] and position 2 the list
                // becomes [C, A, B]. The new order is only saved later, on delete, pause or
                // destroy.
                Stock temp = mStocks.get(position);
                mStocks.remove(position);
                mStocks.add(0, temp);
                iconAdapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    public void loadMyStock(String[] myStocks) {
        ArrayList<Stock> dStocks = new ArrayList<Stock>();
        // A null or empty array leaves mStocks null; callers in this class only call it with a
        // non-empty array.
        if (myStocks != null && myStocks.length > 0) {
            // Entries are joined with commas. A stock is kept if its code appears anywhere
            // in the joined string. For example, "600000" and "000001" join to "600000,000001,".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < myStocks.length; i++) {
                sb.append(myStocks[i]).append(',');
            }
            String stockArrs = sb.toString();
            ArrayList<Stock> stocklist = CommonApplication.getInstance()
                    .getStockLists();

            if (!TextUtils.isEmpty(stockArrs) && stocklist != null
                    && stocklist.size() > 0) {
                // The stocks are taken from the application's stock list and then put in the
                // saved order. A code missing from that list is dropped.
                for (Stock fStock : stocklist) {
                    String sCode = fStock.getStockcode();
                    if (!TextUtils.isEmpty(sCode) && stockArrs.contains(sCode)) {
                        dStocks.add(fStock);
                    }
                }
                // Sorting by first position in the joined string restores the saved order. With
                // "600000,000001," the code 600000 sorts at 0 and 000001 at 7.
                Collections.sort(dStocks, (a, b) -> stockArrs.indexOf(a.getStockcode()) - stockArrs.indexOf(b.getStockcode()));
            }
            mStocks = dStocks;
        } else {
            mStocks = null;
        }
    }
    
    /**
     * 通知自选股变化
     */
    private void notifiyMyStockChange(boolean sync) {
        // The second save argument is false here; the list is rebroadcast with param "normal"
        // through the hosting activity.
        saveMyStocks(sync,false);
        Intent sIntent = new Intent();
        sIntent.setAction("qii.change.my.stock.list.Action");
        sIntent.putExtra("param", "normal");
        getActivity().sendBroadcast(sIntent);
    }

    /**
     * 
     * 保存自选股
     */
    private void saveMyStocks(boolean sync,boolean all) {
        // Writes the watchlist as one comma-joined string of serialized stocks. With sync true the
        // source is mCloudStocks, otherwise the adapter's list; an absent adapter saves an empty
        // string with false.
        RuntimeConfig runtimeConfig = mApplication.getRuntimeConfig();
        String allCode = "";

        ArrayList<Stock> stocks = null;
        if (sync) {
            stocks = mCloudStocks;
        } else  {
            if(iconAdapter == null) {
                runtimeConfig.saveMyStock(allCode, false);
                return;
            }
            stocks = iconAdapter.getStocks();
        }
        
        // A null or empty source saves an empty string, which clears the stored watchlist.
        if(stocks == null || stocks.size() == 0)
        {
        	runtimeConfig.saveMyStock(allCode, all);
        	return;
        }
        	
        if (stocks != null && stocks.size() > 0){
            // Each entry is joined with a leading comma except the first, so two stocks give
            // "s1,s2" with no trailing comma.
            for (Stock stock : stocks) {
                if (allCode.length() > 0) {
                    allCode += "," + QiiStockUtils.serializeStock(stock);
                } else {
                    allCode = QiiStockUtils.serializeStock(stock);
                }
            }
       }
        runtimeConfig.saveMyStock(allCode, all);
    }
    
    /**
     * 加载云自选股
     * @param clear
     */
    public void loadCloudMyStocks(boolean clear){
        JSONObject params = new JSONObject();
        try {
            // A failure to add hsid is only printed; the request is still sent without it.
            params.put("hsid",QIIConfig.getHsid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QIINotificationHelper.showProgressDilalog(getActivity(), false);
        // The serial number carries the clear flag; mHandler only parses a reply whose
        // serial_number equals one of the two possible values.
        QIIHttpPost.sendAsyncPostRequest(getActivity(), "download_mystocks_30002_"+Boolean.toString(clear), "30002",params,
                mHandler);
    
    }

    
    
    /**
     * Receives two kinds of reply: QiiDataCenterMessage with realtime data for names, and
     * JSONObject from the HTTP download, where what 1024 is a response and 1025 a network error.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
        	// Any reply ends the progress dialog shown by loadCloudMyStocks, including one without
        	// an object.
        	QIINotificationHelper.dismissProgressDialog();
            if (msg.obj == null) {
                return false;
            }

            // Realtime reply to the lookup started in parseMyStocks; the cloud list is rebuilt
            // with real names and code types.
            if (msg.obj instanceof QiiDataCenterMessage) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
                ArrayList<Realtime> stockRealtimes = null;
                ArrayList<Realtime> realtimeList = dataMessage.getMessageData(stockRealtimes);
                ArrayList<Stock> cloudList = new ArrayList<Stock>();
                cloudAdapter = new QiiQuoteMyStockSimpleAdapter(mContext, getActivity());
                
                for(Realtime realtime : realtimeList){
                    Stock stock = new Stock();
                    stock.setStockcode(realtime.getCode());
                    stock.setStockName(realtime.getName());
                    stock.setCodeType(realtime.getCodeType());
                    cloudList.add(stock);
                }
                mCloudStocks = cloudList;
                // A named cloud list is now present, so the next pause saves the adapter's list
                // rather than the cloud one.
                sIsCloudCoverLocal = false;
                cloudAdapter.setDatas(cloudList);
                setListViewTextColor(cloudAdapter);
                cloudAdapter.notifyDataSetChanged();
                mCoverCloudListView.setAdapter(cloudAdapter);  
            } else if (msg.obj instanceof JSONObject) {
                QIINotificationHelper.dismissProgressDialog();
                if (msg == null || !(msg.obj instanceof JSONObject)) {
                    return true;
                }
                JSONObject retObj = (JSONObject) msg.obj;
                try {
                    switch (msg.what) {
                        case 1024: {
                            boolean status = true;
                            // A reply with error_no is treated as a failure and its error_info is
                            // shown; nothing is parsed.
                            if (retObj.has("error_no")) {
                                status = false;
                                QiiSsContant.showToast(mContext,
                                        retObj.getString("error_info"));
                            }
                            if (status) {
                                mServerDataEmptyTv.setVisibility(View.GONE);
                                String download_userInfo_true = "download_mystocks_30002_"
                                        + Boolean.toString(true);
                                String download_userInfo_false = "download_mystocks_30002_"
                                        + Boolean.toString(false);
                                // JSONObject.get throws when serial_number is absent, so such a
                                // reply lands in the catch below and is ignored.
                                Object userinfo = retObj.get("serial_number");

                                if (retObj.has("serial_number")
                                        && (download_userInfo_true
                                                .equals(userinfo) || download_userInfo_false
                                                .equals(userinfo))) {
                                    parseMyStocks(retObj, userinfo);
                                }
                            }

                            break;
                        }
                        // A network failure carries its message under the RequestNetworkException
                        // key.
                        case 1025: {
                            QIINotificationHelper
                                    .showMessage((String) retObj
                                            .get("RequestNetworkException"));
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    });
    
    private QiiTimeoutBroadcastReceiver mTimeoutBroadcast;
    /**
     * Handles the timeout and reset broadcasts for the cloud download; it is registered by
     * timeOutRegister and removed in onDestroy.
     */
    public class QiiTimeoutBroadcastReceiver extends BroadcastReceiver{
        private Context mContext;
        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            // The action is compared without regard to case; any other action is ignored.
            if(intent.getAction().equalsIgnoreCase(QiiSsContant.REQUEST_ACTIONS)) {
                requestOutTimeDo();
            }else if(intent.getAction().equalsIgnoreCase(QiiSsContant.RESET_ACTIONS)){
                reloadRequest();
            }
        }
      /**
       * 请求超时广播接受
       */
        private void requestOutTimeDo() {
            QIINotificationHelper.dismissProgressDialog();
            // The empty-data text stands in for the cloud list when the request timed out; a later
            // successful reply hides it again.
            mServerDataEmptyTv.setVisibility(View.VISIBLE);
        }
        
        /**
         * 超时设置提醒框地点重新加载执行
         */
        private void reloadRequest() {
            // Retries the download with the same false clear flag used by onSearchButtonClick.
            loadCloudMyStocks(false);
        }
      
        
    }
    
    private void parseMyStocks(JSONObject obj, Object userinfo) {
        try {
            // Expects data.mystocks to be an array of objects with stock_code and stock_type; any
            // missing key ends parsing in the catch, leaving the cloud list as it was.
            JSONArray aStockList = obj.getJSONObject("data").getJSONArray(
                    "mystocks");
            int len = aStockList.length();
            Stock[] stocks = new Stock[len];
            ArrayList<Stock> cloudList = new ArrayList<Stock>();
            cloudAdapter = new QiiQuoteMyStockSimpleAdapter(mContext, getActivity());
            for (int i = 0; i < len; i++) {
                JSONObject astock = aStockList.getJSONObject(i);
                Stock stock = new Stock(astock.getString("stock_code"),
                        astock.getString("stock_type"));
                // Placeholder names until the realtime lookup returns: an empty name for a single
                // stock, "--" when there are several.
                if(len == 1) {
                    stock.setStockName("");
                }else {
                    stock.setStockName("--");
                }
                String stockCode = stock.getStockcode();
                // Entries with an empty code are skipped and leave a null slot in the array passed
                // to the realtime lookup.
                if (!TextUtils.isEmpty(stockCode)){
                    cloudList.add(stock);
                    stocks[i] = stock;
                }
            }
            // The downloaded list is the cloud list until the realtime names arrive.
            mCloudStocks = cloudList;
            cloudAdapter.setDatas(cloudList);
            setListViewTextColor(cloudAdapter);
            cloudAdapter.notifyDataSetChanged();
            mCoverCloudListView.setAdapter(cloudAdapter);
            // The lookup answers through mHandler, which replaces mCloudStocks with a named list.
            mDataCenter.loadListRealtime(stocks, mHandler, "getStockNames");           
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置ListView颜色
     * @param adapter
     */
    private void setListViewTextColor(QiiQuoteMyStockSimpleAdapter adapter) {
        if(adapter != null){
            int stockColor     = getGmuConfig().getStyleColor("stockNameColor");
            int stockcodeColor = getGmuConfig().getStyleColor("stockCodeColor");
            if (stockColor != Integer.MIN_VALUE
                    || stockcodeColor != Integer.MIN_VALUE){
                // With only the code colour configured, both texts use it; otherwise both use the
                // name colour, even when a code colour is also set. With neither configured the
                // adapter keeps its own colours.
                if(stockColor == Integer.MIN_VALUE){
                    adapter.setTextColor(stockcodeColor,stockcodeColor);
                }else if(stockcodeColor == Integer.MIN_VALUE){
                    adapter.setTextColor(stockColor, stockColor);
                }else {
                    adapter.setTextColor(stockColor, stockColor);                   
                }
           }
        }

    }
    
    @Override
    public void onDestroy() {
        // Each receiver is removed from the same context it was registered with; a failure is
        // printed so the save below still runs.
        try{
            if(mEditMyStockBroadcast != null)
                mContext.unregisterReceiver(mEditMyStockBroadcast);
            if(mTimeoutBroadcast != null)
                mContext.unregisterReceiver(mTimeoutBroadcast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Final save of the adapter's list with true as the second argument.
        saveMyStocks(false,true);
        super.onDestroy();
    }
    
    
    
    /**
     * 注册
     */
    private void register() {
            // The receiver is created once and reused if register is called again.
            if (mEditMyStockBroadcast == null){
                mEditMyStockBroadcast = new QiiEditMyStockBroadcastReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("qii.edit.change.my.stock.list.Action");
            mContext.registerReceiver(mEditMyStockBroadcast, filter);
            
    }
    private QiiEditMyStockBroadcastReceiver mEditMyStockBroadcast;
    
    public class QiiEditMyStockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent bIntent) {
            if (bIntent.getAction().equalsIgnoreCase("qii.edit.change.my.stock.list.Action")) {
                editRefresh();
            }
        }
    }
    
    /**
     * An empty or absent saved list leaves the current list and adapter untouched.
     */
    public void editRefresh() {
        CommonApplication commApp = CommonApplication.getInstance();
        RuntimeConfig runTime = commApp.getRuntimeConfig();
        String[] mystockDataList = runTime.getMyStock();
        if (mystockDataList != null && mystockDataList.length != 0) {
            loadListView(mystockDataList);
        }
    } 
    
    private void timeOutRegister() {
        if (mTimeoutBroadcast == null) {
            mTimeoutBroadcast = new QiiTimeoutBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Registers for this literal action and the reset action; the receiver acts on
        // QiiSsContant.REQUEST_ACTIONS and RESET_ACTIONS.
        filter.addAction("Qii.Request.OutTime.Action");
        filter.addAction(QiiSsContant.RESET_ACTIONS);
        mContext.registerReceiver(mTimeoutBroadcast, filter);       
    }
}
