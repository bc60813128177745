/*
 * Applies the same drag-sortable list pattern as the stock adapter to CellInfo entries, but shows
 * only a name. Each getView rebuilds its row, gives it a selector background from the configured
 * normal and highlighted colors, and wires delete and pin callbacks through view tags. Reordering
 * can go straight into the list through exchange, or be staged on a snapshot through copyList,
 * exchangeCopy and pastList; addDragItem replaces one slot in place. The caller pushes in drag
 * state (hidden position, direction flag, row height), and getView uses it to hide and slide rows.
 */
package com.wellebex.qii.widget.draglist;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.quote.model.Stock;

import java.util.ArrayList;

public class DragListCollectAdapter extends BaseAdapter {
    private static final String TAG = DragListCollectAdapter.class.getName();
    private Context context;
    private ArrayList<CellInfo> mCollectList;
    private GmuConfig gmuConfig;
    private int selectedBackgroundColor;  //单元格选中颜色
    private int normalColor;  //单元格正常颜色
    public ListViewIteDeleteInterface deleteItem;
    public ListViewItemOnTopInterface ontopItem;
    private int height;
    //设置拖动开始时，拖动中心点所对应的cell隐藏  拖动结束后，所对应的cell也显示
    public boolean  isHidden;
    public boolean isOnTop;
    private int invisilePosition = -1;
    private boolean isChanged = true;

    private boolean ShowItem = false;
    /**
     * The delete button passes the row's CellInfo from its tag; deleteItem must be set before any
     * click.
     */
    View.OnClickListener mOnDeleteButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CellInfo cel = (CellInfo) v.getTag();
            deleteItem.delete(cel);
        }
    };

    public DragListCollectAdapter(Context context, ArrayList<CellInfo> collects, GmuConfig gmuConfig) {
        this.context = context;
        mCollectList = collects;
        this.gmuConfig = gmuConfig;
        // Both colors are read once here; when gmuConfig is null they stay 0, and getView skips
        // the selector because it also checks gmuConfig.
        if (gmuConfig != null) {
            selectedBackgroundColor = gmuConfig.getStyleColor("tableCellHighlightedColor");
            normalColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
        }
    }

    public void setCollects( ArrayList<CellInfo> collects){

        mCollectList = collects;

        notifyDataSetChanged();
    }

    public ArrayList<CellInfo> getCollects( ){

        return  mCollectList;
    }

    public void showDropItem(boolean showItem) {
        this.ShowItem = showItem;
    }

    public void setInvisiblePosition(int invisibleposition) {
        this.invisilePosition = invisibleposition;
    }

    /**
     * A name longer than 8 characters is cut to 6 plus "..", so a 10-character name becomes 8
     * characters; four spaces and the stock code follow. A null stock gives an empty string.
     */
    private String getStockDisplayName(Stock stock) {
        String name;
        if (stock == null) {
            name = "";
        } else {
            name = stock.getStockName();
            if (name != null && name.length() > 8) {
                name = name.substring(0, 6) + "..";
            }
            name = name + "    " + stock.getStockcode();
        }
        return name;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.widget_qii_item_list_element, null);

        // Integer.MIN_VALUE marks a color missing from the style, so the selector is built only
        // when both colors exist.
        if (gmuConfig != null && selectedBackgroundColor != Integer.MIN_VALUE && normalColor != Integer.MIN_VALUE) {
            view.setBackgroundDrawable(Tool.createSelector(normalColor, selectedBackgroundColor));
        }
        final CellInfo cel = mCollectList.get(position);
        View imageView = view.findViewById(R.id.dragId);
        View onTopIv = view.findViewById(R.id.ontopId);

        onTopIv.setTag(position);

        final Button deleteButton = (Button) view.findViewById(R.id.delBtn);
        deleteButton.setTag(cel);
        deleteButton.setOnClickListener(mOnDeleteButtonClickListener);
        onTopIv.setOnClickListener(mOnTopIvClickListener);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        TextView name = (TextView) view.findViewById(R.id.stock_name);
        TextView code = (TextView) view.findViewById(R.id.stock_code);
        //改变文本颜色
        if (gmuConfig != null) {
            int nameColor = gmuConfig.getStyleColor("tabViewTextColor");
            if (nameColor != Integer.MIN_VALUE) {
                name.setTextColor(nameColor);
            }
            int moveColor = gmuConfig.getStyleColor("stockCodeColor");
            // When stockCodeColor is configured, the delete text is set to white, not to that
            // color.
            if (moveColor != Integer.MIN_VALUE) {
                deleteButton.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        name.setText(cel.name);
        // Only the name line is shown; GONE also removes the code view's space from the layout.
        code.setVisibility(View.GONE);


        if (isChanged) {
            // Unlike the stock adapter, this leaves the pin view visible in the hidden slot and
            // hides only the container, the drag handle and the delete button.
            if (position == invisilePosition && !ShowItem) {
                container.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
            }
            // Example: height 100, hidden position 4, lastFlag 1: rows 5 and later slide up 100
            // pixels into the gap. With lastFlag 0, rows 0 to 3 slide down 100 pixels.
            if (lastFlag != -1) {
                if (lastFlag == 1) {
                    if (position > invisilePosition) {
                        Animation animation = getFromSelfAnimation(0, -height);
                        view.startAnimation(animation);

                    }

                } else if (lastFlag == 0) {
                    if (position < invisilePosition) {
                        Animation animation = getFromSelfAnimation(0, height);
                        view.startAnimation(animation);

                    }
                }

            }
        }

        return view;
    }

    /**
     * Edits mCollectList directly, with the same insert-then-remove arithmetic as exchangeCopy:
     * [A,B,C,D] with (0,2) adds A at index 3, then removes index 0, giving [B,C,A,D]. It does not
     * notify the view.
     */
    public void exchange(int startPosition, int endPosition) {
        System.out.println(startPosition + "--" + endPosition);
        CellInfo startObject = getItem(startPosition);
        System.out.println(startPosition + "========" + endPosition);
        Log.d("ON", "startPostion ==== " + startPosition);
        Log.d("ON", "endPosition ==== " + endPosition);
        if (startPosition < endPosition) {
            mCollectList.add(endPosition + 1, startObject);
            mCollectList.remove(startPosition);
        } else {
            mCollectList.add(endPosition, startObject);
            mCollectList.remove(startPosition + 1);
        }
        isChanged = true;
    }

    /**
     * Does the same move on the snapshot, leaving mCollectList alone until pastList: (2,0) on
     * [A,B,C,D] adds C at index 0, then removes index 3, giving [C,A,B,D].
     */
    public void exchangeCopy(int startPosition, int endPosition) {
        System.out.println(startPosition + "--" + endPosition);
        Object startObject = getCopyItem(startPosition);
        System.out.println(startPosition + "========" + endPosition);
        Log.d("ON", "startPostion ==== " + startPosition);
        Log.d("ON", "endPosition ==== " + endPosition);
        if (startPosition < endPosition) {
            mCopyList.add(endPosition + 1, (CellInfo) startObject);
            mCopyList.remove(startPosition);
        } else {
            mCopyList.add(endPosition, (CellInfo) startObject);
            mCopyList.remove(startPosition + 1);
        }
        isChanged = true;

    }

    /**
     * An out-of-range position throws from ArrayList.get.
     */
    public Object getCopyItem(int position) {
        if (mCopyList != null) {
            return mCopyList.get(position);
        }
        return null;
    }


    @Override
    public int getCount() {
        if (mCollectList == null) {
            return 0;
        }
        return mCollectList.size();
    }

    @Override
    public CellInfo getItem(int i) {
        // Returns null rather than throwing when the list is missing or i is at or past its end.
        if (mCollectList == null || mCollectList.size() <= i) {
            return null;
        }

        return mCollectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not follow items when they move.
        return i;
    }

    /**
     * Replaces the entry at start with obj and keeps the size; obj must be a CellInfo or the cast
     * throws.
     */
    public void addDragItem(int start, Object obj) {
        Log.i(TAG, "start" + start);
        mCollectList.remove(start);
        mCollectList.add(start, (CellInfo) obj);
    }
    /**
     * Snapshot of mCollectList with the same CellInfo references, reordered during a drag.
     */
    private ArrayList<CellInfo> mCopyList = new ArrayList<CellInfo>();

    /**
     * 创建数组副本
     */
    public void copyList() {
        mCopyList.clear();
        for (CellInfo cellInfo :
                mCollectList) {
            mCopyList.add(cellInfo);
        }
    }

    public void pastList() {
        // Refills the existing list object instead of replacing it, so holders of that list see
        // the new order; it does not call notifyDataSetChanged.
        mCollectList.clear();
        for (CellInfo cellInfo:mCopyList){
            mCollectList.add(cellInfo);
        }
    }

    private boolean isSameDragDirection = true;

    //0=上滑  1=下滑
    private int lastFlag = -1;
    private int dragPosition = -1;

    public void setIsSameDragDirection(boolean flag) {
        isSameDragDirection = flag;
    }

    public void setLastFlag(int flag) {
        lastFlag = flag;
    }

    /**
     * Distance in pixels that getView slides rows.
     */
    public void setHeight(int height) {
        this.height = height;
    }


    public void setCurrentDragPosition(int position) {
        this.dragPosition = position;
    }

    public Animation getFromSelfAnimation(int x, int y) {
        // Slides from the view's own place to an absolute (x, y) pixel offset in 100 ms, and
        // fillAfter keeps it there; the later setInterpolator call replaces the first.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    public Animation getToSelfAnimation(int x, int y) {
        // Does the reverse of getFromSelfAnimation: it starts at the (x, y) offset and returns to
        // the view's own place, also in 100 ms.
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }


    //置顶操作
    public ListViewItemOnTopInterface getOntopItem() {
        return ontopItem;
    }

    public void setOntopItem(ListViewItemOnTopInterface ontop){
        this.ontopItem = ontop;
    }
    /**
     * 置顶的操作接口
     */

    public interface ListViewItemOnTopInterface {
        public boolean ontop(int position);

    }
    /**
     * Passes the bind-time position from the tag to ontopItem, which must be set through
     * setOntopItem first; the callback's result is ignored.
     */
    private View.OnClickListener mOnTopIvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int posi = (Integer)view.getTag();
            ontopItem.ontop(posi);     //调用置顶操作接口


        }
    };

    //删除操作

    public ListViewIteDeleteInterface getDeleteItem() {
        return deleteItem;
    }

    /**
     * 删除操作的接口
     */
    public interface ListViewIteDeleteInterface {

        public boolean delete(CellInfo cellInfo);

    }

    public void setDeleteItem(ListViewIteDeleteInterface position) {
        deleteItem = position;
    }



}
