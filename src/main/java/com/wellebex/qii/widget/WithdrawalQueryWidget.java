/*
 * A LinearLayout that inflates a list layout into itself and puts a WithdrawalQueryBaseAdapter
 * behind the ListView. initBaseAdapterAndDisplayContent must run before setDataList or
 * setiWithdrawalInterface, because both of them use the adapter that it creates.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellebex.qii.R;
import com.wellebex.qii.model.WithdrawalModel;

import java.util.ArrayList;

public class WithdrawalQueryWidget extends LinearLayout {

    private Context mContext;

    // 这是我们总的linearLayout布局
    private LinearLayout mListViewParentLayout;

    // listView组件
    private ListView mListView;

    // 列表适配器
    private WithdrawalQueryBaseAdapter mWithdrawalQueryBaseAdapter;

    // 数据列表
    private ArrayList<WithdrawalModel> mDataList;

    public WithdrawalQueryWidget(Context context) {
        this(context, null);
    }

    public WithdrawalQueryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);

    }

    public void initView(Context context) {
        // Because this widget is passed as the root, the inflated layout is attached to it, and
        // the returned view is this widget itself.
        mListViewParentLayout = (LinearLayout) View.inflate(context,
                R.layout.withdrawalquery_listview_parent, this);
        mListView = (ListView) mListViewParentLayout
                .findViewById(R.id.withdrawaldataList);

    }


    /**
     * Each call makes a new adapter, so a callback set on an earlier adapter is lost and must be
     * set again.
     */
    public void initBaseAdapterAndDisplayContent() {
        mWithdrawalQueryBaseAdapter = new WithdrawalQueryBaseAdapter(mContext);
        mWithdrawalQueryBaseAdapter.setDataList(mDataList);
        // 设置适配器
        mListView.setAdapter(mWithdrawalQueryBaseAdapter);
    }


    /**
     * 更新listView的数据
     */
    public void setDataList(ArrayList<WithdrawalModel> dataList) {
        this.mDataList = dataList;
        // The adapter gets the same list reference and calls notifyDataSetChanged, so the rows
        // redraw at once.
        mWithdrawalQueryBaseAdapter.setDataList(mDataList);//更新后必须刷新数据
    }

    public void setiWithdrawalInterface(WithdrawalQueryBaseAdapter.IWithdrawalInterface iWithdrawalInterface) {
        // Passes the callback straight to the adapter, which receives the model of the row whose
        // withdraw button was pressed.
        mWithdrawalQueryBaseAdapter.setiWithdrawalInterface(iWithdrawalInterface);
    }
}
