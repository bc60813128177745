/*
 * Lets the user reorder and delete the saved collect list in a drag list. The list comes from
 * QiiSsContant.getMyCollect and goes into a DragListCollectAdapter. The adapter's on-top and
 * delete callbacks edit mCollList in place. A delete is saved at once, while a reorder is saved
 * when the fragment pauses, which also broadcasts qii.change.my.collect.list.Action. A receiver
 * for the edit action reloads the list and is unregistered in onDestroy.
 */
package com.wellebex.qii.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.draglist.DragListCollectAdapter;
import com.wellebex.qii.widget.draglist.QiiDragListViewCollect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QiiOtherEditCollectActivity extends FragmentLightGmu {
    private Context mContext;
    private LinearLayout CollectEditContain;
    private ArrayList<HashMap<String, String>> mCollectList;
    private QiiEditMyCollectBroadcastReceiver mEditMyCollectBroadcast;
    private GmuConfig gmuConfig;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the style lookups in onInitActivity can use it. It may be null, and
        // each use checks for that.
        gmuConfig = getGmuConfig();
    }

    @Override
    protected void onInitActivity(Bundle bundle, JSONObject option) {
        setContentView(R.layout.activity_qii_other_collect_edit);
        CollectEditContain = (LinearLayout) findViewById(R.id.CollectEditContain);
        if (gmuConfig != null) {
            int backgroundColor = gmuConfig.getStyleColor("backgroundColor");
            // Integer.MIN_VALUE means the config has no such colour, so the default background is
            // kept.
            if (backgroundColor != Integer.MIN_VALUE) {
                CollectEditContain.setBackgroundColor(backgroundColor);
            }
        }
        register();

        mCollectEditListView = (QiiDragListViewCollect) findViewById(R.id.CollectList);
        if (gmuConfig != null) {
            int backgroundColor = gmuConfig.getStyleColor("backgroundColor");
            if (backgroundColor != Integer.MIN_VALUE) {
                mCollectEditListView.setBackgroundColor(backgroundColor);
            }
        }
        if (gmuConfig != null) {
            int seperatorLineColor = gmuConfig.getStyleColor("seperatorLineColor");
            if (seperatorLineColor != Integer.MIN_VALUE) {
                ColorDrawable colorDrawable = new ColorDrawable(seperatorLineColor);
                mCollectEditListView.setDivider(colorDrawable);
                // The divider is drawn with the configured colour and is 1dp tall, converted to
                // pixels.
                mCollectEditListView.setDividerHeight(Tool.dip2px(getActivity(), 1.0F));
            }
        }
        mPrimaryTitle = "编辑收藏";
        loadListView();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen saves the adapter's collects and broadcasts the change, so reorders
        // made here are persisted.
        notifiyMyCollectChange(true);
    }

    private QiiDragListViewCollect mCollectEditListView;
    private DragListCollectAdapter iconAdapter = null;
    private ArrayList<CellInfo> mCollList = null;

    /**
     * Each call replaces both the list and the adapter from storage. A reorder not yet saved is
     * therefore lost on reload.
     */
    private void loadListView() {
        mCollList = QiiSsContant.getMyCollect(mContext);

        iconAdapter = new DragListCollectAdapter(getActivity(), mCollList, gmuConfig);
        mCollectEditListView.setAdapter(iconAdapter);
        iconAdapter.setOntopItem(ontop);
        iconAdapter.setDeleteItem(sDeleteItem);
    }

    private DragListCollectAdapter.ListViewIteDeleteInterface sDeleteItem = new DragListCollectAdapter.ListViewIteDeleteInterface() {
        @Override
        public boolean delete(CellInfo cel) {
            // Returns false for a cell not in the list. Otherwise the cell is removed, and its
            // icon file is deleted only when it is draggable, has a path, is not a collect and is
            // not newly added. The list is then refreshed and saved, and the result is false in
            // every case.
            if (mCollList == null || !mCollList.contains(cel)) {
                return false;
            }
            mCollList.remove(cel);
            String sPath = cel.mIconPath;
            boolean sCanDel = cel.dragDropable;

            if (sCanDel && !TextUtils.isEmpty(sPath)
                    && !cel.isCollect && !cel.isNewAdd) {
                ImageFileCache file = new ImageFileCache();
                boolean delSucc = file.deleteFile(sPath);
                System.out.print(delSucc);

            }
            // 执行删除后刷新
            if (iconAdapter != null) {
                iconAdapter.notifyDataSetChanged();
            }
            saveMyCollect();
            return false;
        }
    };

    DragListCollectAdapter.ListViewItemOnTopInterface ontop = new DragListCollectAdapter.ListViewItemOnTopInterface() {

        @Override
        public boolean ontop(int position) {
            if (mCollectEditListView == null || mCollList == null) {
                return false;
            }
            // Moves the item at the position to the front: with [A,B,C] and position 2 the list
            // becomes [C,A,B]. The new order is stored only by a later save, on pause or on the
            // next delete.
            CellInfo temp = mCollList.get(position);
            mCollList.remove(position);
            mCollList.add(0, temp);
            iconAdapter.notifyDataSetChanged();
            return false;
        }
    };

    private void notifiyMyCollectChange(boolean sync) {
        saveMyCollect();
        Intent sIntent = new Intent();
        sIntent.setAction("qii.change.my.collect.list.Action");
        sendBroadcast(sIntent);
    }

    private void saveMyCollect() {
        if (iconAdapter != null) {
            ArrayList<CellInfo> cels = iconAdapter.getCollects();
            QiiSsContant.saveMyCollects(mContext, cels);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering is printed, and teardown still reaches
            // super.onDestroy.
            if (mEditMyCollectBroadcast != null) {
                getActivity().unregisterReceiver(mEditMyCollectBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }


    private void register() {
        // Reuses one receiver instance, but each call registers it again.
        if (mEditMyCollectBroadcast == null) {
            mEditMyCollectBroadcast = new QiiEditMyCollectBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("qii.edit.change.my.collect.list.Action");

        getActivity().registerReceiver(mEditMyCollectBroadcast, filter);

    }

    public class QiiEditMyCollectBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action without regard to case and reloads only for the edit action.
            if (intent.getAction().equalsIgnoreCase("qii.edit.change.my.collect.list.Action")) {
                editRefresh();
            }
        }
    }

    public void editRefresh() {
        loadListView();
    }


}
