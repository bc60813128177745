/*
 * Shows a single full-screen stock search popup and hands the stock the user picks back to an
 * input field. The first showSearchWindow call builds the popup around a QwSearchView. Each text
 * change either loads recent searches or starts a remote query through IDataCenter, and query
 * replies reach mHandler, which feeds StockSearchAdapter. Tapping a row passes the Stock to the
 * registered IQiiStockEditText and dismisses the popup. The dismiss listener clears the static
 * state, so the next show builds everything again. All state is static, so only one window exists
 * at a time, and the calls are expected on the thread that owns mHandler's Looper.
 */
package com.wellebex.application.base;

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

public class QiiTradeStockSearchWindow {

    /**
     * Non-null only between the first show and dismissal. Whether it is null decides if
     * showSearchWindow builds a new popup or reuses the current one.
     */
    private static PopupWindow mSearchWindow;
    private static Activity mActivity;
    private static QwSearchView mQwSearchView;
    private static StockSearchAdapter mStockSearchAdapter;
    /**
     * Popup width and height, taken once from the visible display frame when the window is built.
     */
    private static Point mLocation;
    private static IQiiStockEditText mTextView;
    /**
     * Increased on every text change. Query replies tagged with an older number are dropped, so
     * only the latest query fills the list.
     */
    private static int mQuerySeq;
    /**
     * Created at class load with no explicit Looper, so it binds to the loading thread's Looper.
     * msg.obj must be a QiiDataCenterMessage. Results are appended rather than replaced because
     * afterTextChanged already cleared the list for the new query.
     */
    protected static Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (msg != null) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
                ArrayList<Stock> stocks = dataMessage.getMessageData(null);
                if (mStockSearchAdapter == null) {
                    mStockSearchAdapter = new StockSearchAdapter(
                        mQwSearchView.getContext(), stocks);
                    mQwSearchView.getListView().setAdapter(mStockSearchAdapter);

                } else {
                    mStockSearchAdapter.addStockDatas(stocks);
                }
                result = true;
            }
            return result;
        }
    });

    /**
     * Both fields are stored even when ctx is null, but the window is shown only for a non-null
     * ctx.
     */
    public static void showSearchWindow(Activity ctx, IQiiStockEditText textview) {
        mActivity = ctx;
        mTextView = textview;
        if (ctx != null) {
            if (mSearchWindow == null) {
                mSearchWindow = new PopupWindow(ctx);
                mSearchWindow.setFocusable(true);
                mSearchWindow.setTouchable(true);
                mSearchWindow.setOutsideTouchable(false);

                // Clears the static references so a later show rebuilds the view. The adapter is
                // kept but is replaced at the end of the next show.
                mSearchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mSearchWindow.dismiss();
                        mSearchWindow = null;
                        mQwSearchView = null;
                        mActivity = null;
                        mTextView = null;
                    }
                });

                mQwSearchView = new QwSearchView(ctx);
                mSearchWindow.setContentView(mQwSearchView);

                String[] market = new String[]{"400", "430", "830", "831", "832"};
                mQwSearchView.setLeftNumKeys(market);

                mQwSearchView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String queryString = s.toString();
                        // The number is taken before the empty check, so clearing the text also
                        // makes any reply still on its way stale.
                        final int querySeq = ++mQuerySeq;
                        // Empty text shows the recent search records instead of querying.
                        if (TextUtils.isEmpty(queryString)) {
                            ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(ctx);
                            mStockSearchAdapter.setStockDatas(searchStocks);
                        } else {
                            // Empties the list first so that the replies appended through mHandler
                            // start from nothing.
                            mStockSearchAdapter.setStockDatas(null);
                            IDataCenter h5Dcenter = DataCenterFactory.getDataCenter();
                            // Results arrive later and are passed on to mHandler only while
                            // this is still the latest query.
                            h5Dcenter.queryStocks(queryString, 0, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // Example: typing "6" and then "60" uses numbers 1 and 2. A
                                    // late reply for "6" sees mQuerySeq == 2 and is dropped.
                                    if (querySeq == mQuerySeq) {
                                        mHandler.dispatchMessage(msg);
                                    }
                                    return true;
                                }
                            }), null, 0);
                        }
                    }
                });

                mQwSearchView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View view, int position, long id) {
                        System.out.println(position + "-" + id);
                        // A null list yields a null Stock, which is passed on as is.
                        Stock stock = mStockSearchAdapter.getItem(position);
                        if (mTextView != null) {
                            mTextView.setLoadedStock(stock);
                        }

                        // Must come after setLoadedStock, because dismissing runs the listener
                        // that nulls mTextView.
                        mSearchWindow.dismiss();
                    }
                });

                mQwSearchView.changeKeyboard(0);
                Rect outRect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                // The visible frame's width and height. For example, a frame of (0,72)-(1080,1920)
                // gives 1080 x 1848.
                mLocation = new Point(outRect.right - outRect.left, outRect.bottom - outRect.top);
                mSearchWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.color.window_background));
            } else {
                mQwSearchView.clearText();
            }

            // Runs for both new and reused windows, so every show starts from the recent search
            // list.
            ArrayList<Stock> searchStocks = CommonTools.getRecentlySearchRecord(ctx);
            mSearchWindow.showAtLocation(mQwSearchView, Gravity.BOTTOM, 0, 0);
            // Shown first at the bottom and then resized to the stored size, which makes it cover
            // the visible frame.
            mSearchWindow.update(0, 0, mLocation.x, mLocation.y);
            mStockSearchAdapter = new StockSearchAdapter(mQwSearchView.getContext(), searchStocks);
            mQwSearchView.getListView().setAdapter(mStockSearchAdapter);

        }
    }

    /**
     * Dismissing runs the listener set in showSearchWindow, which resets the static state.
     */
    public static void hideSearchWindow() {
        if (mSearchWindow != null) {
            mSearchWindow.dismiss();
        }
    }

    /**
     * Keeps the list it is given, not a copy. addStockDatas therefore grows that same list object.
     */
    static class StockSearchAdapter extends BaseAdapter {
        private ArrayList<Stock> mList;
        private LayoutInflater mInflater;
        private RuntimeConfig mRuntimeConfig;

        public StockSearchAdapter(Context context, ArrayList<Stock> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
            mRuntimeConfig = CommonApplication.getInstance().getRuntimeConfig();

        }

        public ArrayList<Stock> getStocks() {
            return mList;
        }

        public void setStockDatas(ArrayList<Stock> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * When no list is held yet, the incoming list is adopted as is, so the first reply after a
         * clear becomes the backing list.
         */
        public void addStockDatas(ArrayList<Stock> list) {
            if (mList != null) {
                mList.addAll(list);
            } else {
                mList = list;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the view shows no rows while a query is pending.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Stock getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        static class ViewHolder {
            TextView code;
            TextView name;
            View tv1;
            TextView tv3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reads mList directly. The ListView asks only for positions below getCount, so the
            // list is non-null here.
            final Stock item = mList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(
                                  R.layout.qii_widget_keyboard_list_item, null);
                holder = new ViewHolder();
                holder.tv1 = convertView.findViewById(R.id.add_mystock_btn);
                holder.code = (TextView) convertView.findViewById(R.id.stock_code);
                holder.name = (TextView) convertView.findViewById(R.id.stock_name);
                holder.tv3 = (TextView) convertView.findViewById(R.id.exist_mystock);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, so recycled rows stay hidden as well.
            holder.tv1.setVisibility(View.GONE);

            holder.code.setText(QiiStockUtils.getDisplayCode(item));
            holder.name.setText(item.getStockName());

            return convertView;
        }
    }

    /**
     * Callback for the input that opened the search. It receives the chosen stock, which can be
     * null.
     */
    public interface IQiiStockEditText {
        public void setLoadedStock(Stock stock);
    }

}
