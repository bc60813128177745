/*
 * Shows a single stock search popup whose window, search view, target, search type and adapter
 * live in static fields shared by every caller. showSearchWindow builds the popup on first use, or
 * clears its text if it exists, then shows it with the recent-search list. Typing sends a query
 * tagged with the typed text; mHandler accepts only replies whose tag equals the latest text in
 * flag. Picking a row hands the stock to the IQiiStockEditText target and dismisses the popup,
 * whose listener clears the static references.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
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
import com.wellebex.qii.R;
import com.wellebex.qii.data.RuntimeConfig;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.widget.QwSearchView;

import java.util.ArrayList;

/**
 * 股票搜索窗口
 */
public class QiiTradeStockSearchWindow {

    private static PopupWindow mSearchWindow;

    private static QwSearchView mQwSearchView;

    private static Point mLocation;

    private static Activity mActivity;

    private static IQiiStockEditText mTextView;

    private static StockSearchAdapter mStockSearchAdapter;

    // 搜索类型
    private static int mSearchType;

    /**
     * Latest text typed; replies tagged with other text are ignored.
     */
    private static String flag;

    public static void showSearchWindow(Activity ctx, IQiiStockEditText textView, int searchType) {
        // Set before the null check, so a null activity still clears mActivity and replaces the
        // target and search type.
        mSearchType = searchType;
        mActivity = ctx;
        mTextView = textView;

        if (ctx == null) {
            return;
        }

        // Built only while no window exists; after a dismissal the listener has set it to null, so
        // the next call rebuilds it with the new activity.
        if (mSearchWindow == null) {
            mSearchWindow = new PopupWindow(ctx);
            mSearchWindow.setFocusable(true);
            mSearchWindow.setTouchable(true);
            mSearchWindow.setOutsideTouchable(false);
            mSearchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSearchWindow.dismiss();
                    // Clearing these releases the activity and target and makes the next call
                    // rebuild the popup; mStockSearchAdapter is kept.
                    mSearchWindow = null;
                    mQwSearchView = null;
                    mActivity = null;
                    mTextView = null;
                }
            });

            mQwSearchView = new QwSearchView(ctx);

            mSearchWindow.setContentView(mQwSearchView);
            mQwSearchView.setLeftNumKeys(new String[] { "400", "430", "830", "831", "832" });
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
                    flag = s.toString();
                    // Empty text shows recent searches again; other text empties the list and
                    // sends a query whose user info is the text itself, which mHandler compares
                    // with flag.
                    if (TextUtils.isEmpty(queryString)) {
                        // 显示搜索记录
                        ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(ctx);
                        mStockSearchAdapter.setStockDatas(searchStocks);
                    } else {
                        mStockSearchAdapter.setStockDatas(null);
                        IDataCenter h5Dcenter = DataCenterFactory.getDataCenter();
                        h5Dcenter.queryStocks(queryString, mSearchType, mHandler, queryString, 0);
                    }

                }
            });
            mQwSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    System.out.println(position + "-" + id);
                    Stock stock = mStockSearchAdapter.getItem(position);
                    if (mTextView != null) {
                        mTextView.setLoadedStock(stock);
                    }
                    mSearchWindow.dismiss();

                }
            });

            mQwSearchView.changeKeyboard(0);
            Rect outRect = new Rect();
            // Measured once when the window is built; e.g. a frame from (0,72) to (1080,1920)
            // gives 1080 by 1848.
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            mLocation = new Point(outRect.right - outRect.left, outRect.bottom - outRect.top);

            mSearchWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.color.window_background));

        } else {
            mQwSearchView.clearText();
        }
        // 加载最近搜索的股票记录
        ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(ctx);

        // Shown at the bottom, then resized to the stored frame size so it covers the visible
        // area.
        mSearchWindow.showAtLocation(mQwSearchView, Gravity.BOTTOM, 0, 0);
        mSearchWindow.update(0, 0, mLocation.x, mLocation.y);

        // Each call installs a new adapter with the recent searches, replacing any list a previous
        // query left.
        mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), searchStocks);
        mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
    }

    public static void hideSearchWindow() {
        if (mSearchWindow != null) {
            mSearchWindow.dismiss();
        }
    }

    public interface IQiiStockEditText {

        public void setLoadedStock(Stock stock);

    }

    protected static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            // The stock list is read before the tag check; e.g. after typing 60 then 600, a late
            // reply tagged 60 is dropped.
            final QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
            ArrayList<Stock> stocks = dataMessage.getMessageData(null);
            if (!dataMessage.getUserInfo().equals(flag)) {
                return false;
            }

            // With no adapter one is built around the reply's list; otherwise the stocks are
            // appended to the list the text watcher emptied.
            if (mStockSearchAdapter == null) {
                mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), stocks);
                mQwSearchView.getListView().setAdapter(mStockSearchAdapter);
            } else {
                mStockSearchAdapter.addStockDatas(stocks);

            }
            return true;
        }
    });


    static class StockSearchAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Stock> mList;
        private RuntimeConfig mRuntimeConfig;

        public StockSearchAdapter(Context context, ArrayList<Stock> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
            CommonApplication mCommonApplication = CommonApplication.getInstance();

            mRuntimeConfig = mCommonApplication.getRuntimeConfig();

        }

        public ArrayList<Stock> getStocks() {
            return mList;
        }

        public void setStockDatas(ArrayList<Stock> list) {
            mList = list;
            this.notifyDataSetChanged();
        }

        /**
         * Appends to the current list, or adopts the given list object when there is none.
         */
        public void addStockDatas(ArrayList<Stock> list) {
            if (mList != null) {
                mList.addAll(list);
            } else {
                mList = list;
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Stock getItem(int position) {
            // Null while no list is set; getView has no such check and relies on getCount keeping
            // positions inside the list.
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Stock stock = mList.get(position);
            ViewHolder viewHolder;
            // Rows are inflated once with their child views cached in a ViewHolder tag, so reused
            // rows skip the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.qii_widget_keyboard_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv1 = convertView.findViewById(R.id.add_mystock_btn);
                viewHolder.code = (TextView) convertView.findViewById(R.id.stock_code);
                viewHolder.name = (TextView) convertView.findViewById(R.id.stock_name);
                viewHolder.tv3 = (TextView) convertView.findViewById(R.id.exist_mystock);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Hidden on every bind, so recycled rows never show it; each row shows only code and
            // name.
            viewHolder.tv1.setVisibility(View.GONE);

            viewHolder.code.setText(QiiStockUtils.getDisplayCode(stock));
            viewHolder.name.setText(stock.getStockName());

            return convertView;
        }

        static class ViewHolder {
            View tv1;

            TextView code;

            TextView name;

            TextView tv3;
        }
    }
}
