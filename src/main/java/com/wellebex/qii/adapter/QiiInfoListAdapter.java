/*
 * Builds list rows that each show a section heading, a "more" icon and a vertical stack of news
 * entries, one entry per QiiInfoListDetails in that section. Sections are appended with addItem
 * and held in order in items. getView builds a row once per position, keeps it in the paired
 * listPosition/listView cache and returns the cached view on later calls for that position. Taps
 * on the icon and on an entry are passed to the two callback interfaces, which must be set before
 * any row can be clicked.
 */
package com.wellebex.qii.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.quote.tools.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的可折叠listView适配器
 * 
 */
@SuppressLint("SimpleDateFormat")
public class QiiInfoListAdapter extends BaseAdapter {
  
  /**
   * Sections in display order; a list position is an index into this list.
   */
  private ArrayList<Item> items = new ArrayList<Item>();
  private LayoutInflater mInflater;
  private Context mContext;
  private Activity mActivity;
  private InfoListMoreBtnOnClickListener mInfoListMoreBtnOnClickListener;
  private InfoListItemOnClickListener mInfoListItemOnClickListener;
  
  //listPosition 与 listView一一对应
  List<Integer> listPosition = new ArrayList<Integer>();  
  /**
   * Row views built so far; the view at index i belongs to the position at listPosition.get(i), so
   * both lists must always be added to and trimmed together.
   */
  List<View> listView = new ArrayList<View>();  
  
  //info item LayoutParams
  LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  
  //info line LayoutParams
  LinearLayout.LayoutParams mLp_Line = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.FILL_PARENT, 1);
  
  /**
   * 
   * @param c
   * @param act
   */
  public QiiInfoListAdapter(Context c, Activity act) {

    mContext = c;
    mActivity = act;
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  }
    
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored: a row is built only on the first request for its position and then
     * reused from the cache. A section changed after its row was cached keeps showing the old row
     * until that entry is evicted.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
       
      View view;
      
      if(!listPosition.contains(position)){
        
         // The check runs before each add, so the cache peaks at 76 rows: at 76 entries the oldest
         // is dropped, leaving 75, and the new row makes 76 again.
         if(listPosition.size() > 75){// 如果数据大于有限个数则移除历史数据（第一个），释放资源
           listPosition.remove(0);
           listView.remove(0);
         }
         //添加数据
         view = mInflater.inflate(R.layout.qii_widget_info_expandable_list_item, null);
         
         TextView expandableCollapseTV = (TextView)view.findViewById(R.id.ExpandableCollapesTV);
         ImageView expandableCollapseIV = (ImageView)view.findViewById(R.id.ExpandableCollapesMoreIV);
         LinearLayout expandableCollapseLL = (LinearLayout)view.findViewById(R.id.exandableCollapseContains);
         
         // Packs funcNo and the section name into one tag, for example "A1" and "News" give
         // "A1*News", which the click handler splits again at the first "*".
         expandableCollapseIV.setTag(items.get(position).mFuncNo+"*"+items.get(position).mShowName);
         expandableCollapseIV.setOnClickListener(new OnClickListener() {
          
          public void onClick(View v) {
            String tags = (String)v.getTag();
            
            // A tag without "*" or an empty tag sends a fixed default funcNo and title instead.
            if(!TextUtils.isEmpty(tags) && tags.contains("*")){
              String funcNo = tags.substring(0, tags.indexOf("*"));
              String title = tags.substring(tags.indexOf("*")+1, tags.length());
              
              mInfoListMoreBtnOnClickListener.infoListMoreBtnOnClickListenerDo(funcNo,title);
            }else{
              mInfoListMoreBtnOnClickListener.infoListMoreBtnOnClickListenerDo("20104001","财经新闻");
            }
            
          }
        });
         
         expandableCollapseTV.setText(items.get(position).mShowName);
         
         ArrayList<QiiInfoListDetails> infoLists =  items.get(position).mInfoListDatas;
         
         // A section with a null list gets only its heading and icon; an empty list gives the same
         // result.
         if(infoLists != null){
           
           int len = infoLists.size();
           
           for (int k = 0; k < len; k++) {
             final QiiInfoListDetails data = infoLists.get(k);
             LinearLayout infoItemLL = new LinearLayout(mContext);
             infoItemLL.setOrientation(LinearLayout.VERTICAL);
             // mLp is one shared LayoutParams object handed to every entry container in every row,
             // so these margins apply to all of them.
             mLp.topMargin = 5;
             mLp.bottomMargin = 5;
             mLp.leftMargin = 5;
             mLp.rightMargin = 5;
             infoItemLL.setLayoutParams(mLp);
             // Each entry container carries its own data object as a tag, so one handler shape
             // serves every entry without capturing the loop variable.
             infoItemLL.setTag(data);
             infoItemLL.setOnClickListener(new OnClickListener() {
              
              public void onClick(View v) {
                QiiInfoListDetails data = (QiiInfoListDetails)v.getTag();
                if(data != null){
                  mInfoListItemOnClickListener.infoListItemOnClickListenerDo(data);
                }
              }
            });
             
             TextView titleTV = new TextView(mContext);
                         
             titleTV.setText(data.getTitle());
             titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
             titleTV.setSingleLine();
             // Single line with an end ellipsis, so a long title is cut to one line ending in
             // "...".
             titleTV.setEllipsize(TruncateAt.valueOf("END"));
             titleTV.setTextColor(mContext.getResources().getColor(R.color.stock_name_color));
             infoItemLL.addView(titleTV);
             
             TextView dateTV = new TextView(mContext);
             dateTV.setText(data.getDate());
             dateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_14);
             dateTV.setTextColor(mContext.getResources().getColor(R.color.info_list_date));
             infoItemLL.addView(dateTV);
             
             View v = new View(mContext);
             v.setLayoutParams(mLp_Line);
             v.setBackgroundColor(mContext.getResources().getColor(R.color.hint_foreground_dark));
             
             // A separator goes before every entry but the first, so three entries get two lines
             // between them.
             if(k != 0){
               expandableCollapseLL.addView(v);
             }
             expandableCollapseLL.addView(infoItemLL);
              
            }
         }
         // Position and view are recorded only after the row is fully built, keeping the two lists
         // the same length.
         listPosition.add(position);
         listView.add(view);
      }else{
        //取出缓存的数据
        view =  listView.get(listPosition.indexOf(position));
      }
      return view;
    }

    /**
     * interface, 具有固定的成员函数定义了"更多"按钮点击事件。
     */
    public interface InfoListMoreBtnOnClickListener {
        void infoListMoreBtnOnClickListenerDo(String funcNo, String title);
    }
    /**
     * add data into list
     * @param funcNo
     * @param showTxt
     * @param infoListData
     */
    public void addItem(String funcNo, String showTxt,ArrayList<QiiInfoListDetails> infoListData) {
        // Appends a section at the end of the list. No notifyDataSetChanged is made here, and a
        // position already in the cache keeps its old view.
        items.add(new Item(funcNo, showTxt, infoListData));
    }
    /**
     * 自定义简单类，保存页签funcNo、title及对应的数据内容
     */
    public class Item {
      
      /**
       * funcNo and name are sent to the more-button callback; the list supplies the entries drawn
       * under the heading.
       */
      public String mFuncNo;
      public String mShowName;
      public ArrayList<QiiInfoListDetails> mInfoListDatas;
      
      public Item(String funcNo, String title, ArrayList<QiiInfoListDetails> infoListData) {
        mFuncNo = funcNo;
        mShowName = title;
        mInfoListDatas = infoListData;
      }

    }
    public InfoListMoreBtnOnClickListener getInfoListMoreBtnOnClickListener() {
        return mInfoListMoreBtnOnClickListener;
    }
    public void setInfoListMoreBtnOnClickListener(
          InfoListMoreBtnOnClickListener infoListMoreBtnOnClickListener) {
      mInfoListMoreBtnOnClickListener = infoListMoreBtnOnClickListener;
    }
    
    public interface InfoListItemOnClickListener{
      public void infoListItemOnClickListenerDo(QiiInfoListDetails data);
    }

    public InfoListItemOnClickListener getInfoListItemOnClickListener() {
      return mInfoListItemOnClickListener;
    }

    public void setInfoListItemOnClickListener(
        InfoListItemOnClickListener infoListItemOnClickListener) {
      mInfoListItemOnClickListener = infoListItemOnClickListener;
    }
}
