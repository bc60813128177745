/*
 * A LinearLayout that inflates the list layout into itself and backs its ListView with
 * StockSimulationTradeBaseAdapter. Data reaches the list as a JSONArray through
 * setDataList(JSONArray), which forwards it to the current adapter. A row click reads that row's
 * JSON object from the adapter and passes it to the registered IOnStockSelect listener.
 * initBaseAdapterAndDisplayContent swaps in a new, empty adapter, so JSON data has to be set again
 * after calling it.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellebex.qii.R;
import com.wellebex.qii.model.StockPositionViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模拟交易委托数据列表控件
 */
public class StockSimulationTradeWidget extends LinearLayout {

    private Context mContext;
    private ListView mListView;
    private LinearLayout mListViewParentLayout;
    private StockSimulationTradeBaseAdapter mStockSimulationTradeBaseAdapter;
    /**
     * Held only to be passed to the adapter's setDataList in initBaseAdapterAndDisplayContent.
     */
    private ArrayList<StockPositionViewModel> mDataList;
    private IOnStockSelect mIOnStockSelect;
    /**
     * The array last given to setDataList(JSONArray).
     */
    private JSONArray mDatas;


    public StockSimulationTradeWidget(Context context) {
        // Chains to the two-argument constructor so the layout is inflated in one place.
        this(context, null);

    }

    public StockSimulationTradeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }


    public void initView(Context context) {
        // With this as the root, the layout is attached to the widget and View.inflate returns the
        // root itself, so this field refers to the widget.
        mListViewParentLayout = (LinearLayout) View.inflate(context, R.layout.stocksimulationtrade_listview_parent, this);
        mListView = (ListView) mListViewParentLayout.findViewById(R.id.dataList);
        // The click listener reads this field when a click happens, so it follows any adapter that
        // replaces this one.
        mStockSimulationTradeBaseAdapter = new StockSimulationTradeBaseAdapter(mContext);

        mListView.setAdapter(mStockSimulationTradeBaseAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIOnStockSelect != null) {
                    try {
                        // getItem returns null when there are no rows. A cast or listener failure
                        // is caught and printed, so a bad row never propagates out of the click.
                        JSONObject stockModel = (JSONObject) mStockSimulationTradeBaseAdapter.getItem(position);
                        mIOnStockSelect.onStockSelected(stockModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 初始化列表BaseAdapter和列表当前显示内容
     */
    public void initBaseAdapterAndDisplayContent() {
        // The new adapter starts with no JSON array, so the list shows no rows until
        // setDataList(JSONArray) is called again.
        mStockSimulationTradeBaseAdapter = new StockSimulationTradeBaseAdapter(mContext);
        mStockSimulationTradeBaseAdapter.setDataList(mDataList);
        mListView.setAdapter(mStockSimulationTradeBaseAdapter);
    }

    public void setDataList(ArrayList<StockPositionViewModel> dataList) {
        this.mDataList = dataList;
    }

    public void setDataList(JSONArray resultList) {
         this.mDatas = resultList;
        // Forwards to whichever adapter is current, which redraws.
        mStockSimulationTradeBaseAdapter.setDatas(mDatas);
    }

    public void setOnStockSelectedLiseneer(IOnStockSelect liseneer) {
        // Passing null turns click reporting off.
        this.mIOnStockSelect = liseneer;
    }

    public interface IOnStockSelect {
        public void onStockSelected(JSONObject stockModel);
    }

}
