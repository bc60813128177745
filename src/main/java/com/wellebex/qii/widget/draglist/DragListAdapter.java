/*
 * Backs a ListView of Stock rows that the user can reorder by dragging, delete, or pin to the top.
 * Each getView builds a new row, binds the name and display code, and sends delete and pin clicks
 * to the two callback interfaces. During a drag, the caller sets the hidden position, direction
 * flag and row height, and getView uses them to hide or slide rows. Reordering works on a
 * snapshot: call copyList, then exchangeCopy for each move, then pastList to write the order back.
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
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Stock> mStocks;
    private GmuConfig gmuConfig;

    public ListViewIteDeleteInterface deleteItem;
    public ListViewItemOnTopInterface ontopItem;
    private int height;
    //设置拖动开始时，拖动中心点所对应的cell隐藏  拖动结束后，所对应的cell也显示
    private int invisilePosition = -1;
    private boolean isChanged = true;

    /**
     * When true, the row at invisilePosition stays visible even during a drag; it is set through
     * showDropItem.
     */
    private boolean ShowItem = false;
    /**
     * Each delete button carries its Stock as its tag, so the callback gets the item itself rather
     * than an index; deleteItem must be set through setDeleteItem before any click.
     */
    View.OnClickListener mOnDeleteButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Stock stock = (Stock) v.getTag();
            deleteItem.delete(stock);
        }
    };

    public DragListAdapter(Context context, ArrayList<Stock> arrayTitles, GmuConfig gmuConfig) {
        this.context = context;
        mStocks = arrayTitles;
        this.gmuConfig = gmuConfig;
    }

    /**
     * The adapter keeps this reference, so later copyList and pastList calls act on this list
     * object.
     */
    public void setStocks(ArrayList<Stock> stocks){
        mStocks = stocks;
        notifyDataSetChanged();
    }
    public ArrayList<Stock> getStocks(){

        return mStocks;
    }
    public void showDropItem(boolean showItem) {
        this.ShowItem = showItem;
    }

    public void setInvisiblePosition(int invisibleposition) {
        this.invisilePosition = invisibleposition;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call builds a fresh row and binds every tag and
        // listener again for the current position.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_qii_item_list_element, null);
        final Stock stock = mStocks.get(position);
        View imageView = view.findViewById(R.id.dragId);
        final View onTopIv = view.findViewById(R.id.ontopId);

        // The tag is the position at bind time; the pin listener reads it back as an Integer.
        onTopIv.setTag(position);

        final Button deleteButton = (Button) view.findViewById(R.id.delBtn);
        deleteButton.setTag(stock);
        deleteButton.setOnClickListener(mOnDeleteButtonClickListener);
        onTopIv.setOnClickListener(mOnTopIvClickListener);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        TextView name = (TextView) view.findViewById(R.id.stock_name);
        TextView code = (TextView) view.findViewById(R.id.stock_code);
        name.setText(stock.getStockName());
        code.setText(QiiStockUtils.getDisplayCode(stock));


        if (isChanged) {
            // Hides the contents of the dragged row's slot, which leaves an empty gap of its
            // height, unless showDropItem(true) was set.
            if (position == invisilePosition && !ShowItem) {
                container.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                onTopIv.setVisibility(View.INVISIBLE);
            }
            // lastFlag -1 means no direction yet, so no row slides. Example: height 120, hidden
            // position 2, lastFlag 1: rows 3 and later move up 120 pixels. With lastFlag 0, rows 0
            // and 1 move down 120 pixels.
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

        // getStyleColor returns Integer.MIN_VALUE for a missing style, so each color is applied
        // only when it is configured; when textColor exists, the delete text is set to white
        // rather than to that color.
        if (gmuConfig != null) {
            int nameColor = gmuConfig.getStyleColor("stockNameColor");
            int codeColor = gmuConfig.getStyleColor("stockCodeColor");
            int moveColor = gmuConfig.getStyleColor("textColor");
            if (nameColor != Integer.MIN_VALUE) {
                name.setTextColor(nameColor);
            }
            if (codeColor != Integer.MIN_VALUE) {
                code.setTextColor(codeColor);
            }
            if (moveColor != Integer.MIN_VALUE) {
                deleteButton.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        return view;
    }

    /**
     * Moves one item inside the snapshot only; mStocks is untouched until pastList. Example with
     * [A,B,C,D,E]: (1,3) adds B at index 4, then removes index 1, giving [A,C,D,B,E]. (3,1) adds D
     * at index 1, then removes index 4, giving [A,D,B,C,E].
     */
    public void exchangeCopy(int startPosition, int endPosition) {
        System.out.println(startPosition + "--" + endPosition);
        Object startObject = getCopyItem(startPosition);
        System.out.println(startPosition + "========" + endPosition);
        Log.d("ON", "startPostion ==== " + startPosition);
        Log.d("ON", "endPosition ==== " + endPosition);
        if (startPosition < endPosition) {
            mCopyList.add(endPosition + 1, (Stock) startObject);
            mCopyList.remove(startPosition);
        } else {
            mCopyList.add(endPosition, (Stock) startObject);
            mCopyList.remove(startPosition + 1);
        }
        isChanged = true;

    }

    /**
     * An out-of-range position throws from ArrayList.get rather than returning null.
     */
    public Object getCopyItem(int position) {
        if (mCopyList != null) {
            return mCopyList.get(position);
        }
        return null;
    }


    @Override
    public int getCount() {
        if (mStocks == null) {
            return 0;
        }
        return mStocks.size();
    }

    @Override
    public Stock getItem(int i) {
        // Unlike getCopyItem, this returns null for an index at or past the end instead of
        // throwing.
        if (mStocks == null || mStocks.size() <= i) {
            return null;
        }

        return mStocks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an item's id changes when it is moved.
        return i;
    }
    /**
     * Snapshot of mStocks holding the same Stock references; only its order is edited during a
     * drag.
     */
    private ArrayList<Stock> mCopyList = new ArrayList<Stock>();

    /**
     * 创建数组副本
     */
    public void copyList() {
        mCopyList.clear();
        for (Stock stock :
                mStocks) {
            mCopyList.add(stock);
        }
    }

    public void pastList() {
        // Refills the same list object in place, so anyone holding that list sees the new order;
        // it does not call notifyDataSetChanged.
        mStocks.clear();
        for (Stock stock:mCopyList){
            mStocks.add(stock);
        }
    }

    //0=上滑  1=下滑
    private int lastFlag = -1;

    public void setLastFlag(int flag) {
        lastFlag = flag;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Animation getFromSelfAnimation(int x, int y) {
        // Moves the view from its own place to an absolute offset of (x, y) pixels over 100 ms,
        // and fillAfter keeps it there. The second setInterpolator replaces the first.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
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
     * Passes the bind-time position to ontopItem, which must be set through setOntopItem first;
     * the boolean that ontop returns is ignored.
     */
    private View.OnClickListener mOnTopIvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int posi = (Integer)view.getTag();
            ontopItem.ontop(posi);     //调用置顶操作接口

        }
    };

    /**
     * 删除操作的接口
     */
    public interface ListViewIteDeleteInterface {

        public boolean delete(Stock stock);

    }

    public void setDeleteItem(ListViewIteDeleteInterface position) {
        deleteItem = position;
    }

}
