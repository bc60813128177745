/*
 * Binds stock-recommendation posts to list rows, reusing row views through a ViewHolder kept in a
 * keyed tag. Each row shows nickname, level name, content, time, an up or down call and a
 * reference price. Below these comes a reply area rebuilt from the post's children by
 * buildSubFeedback. setAdapters supplies the list. A reply button, hidden on each bind, opens a
 * reply popup when clicked. Colors from the optional GmuConfig style override the layout colors
 * after binding.
 */
package com.wellebex.qii.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiCommonInteractPopupWindow;
import com.wellebex.qii.bean.QiiFeedBacksReplys;
import com.wellebex.qii.bean.QiiQuoteRecommendStockBean;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 股票详情页面荐股列表适配器
 */
@SuppressLint("SimpleDateFormat")
public class QuoteRecommendStockListAdapter extends BaseAdapter {

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Backing list. After setAdapters, this is the caller's own list object, so changes the caller
	 * makes to it are seen by getCount and getView.
	 */
	private ArrayList<QiiQuoteRecommendStockBean> mRsBeans = new ArrayList<QiiQuoteRecommendStockBean>();
	List<Integer> listPosition = new ArrayList<Integer>();
	List<View> listView = new ArrayList<View>();
	private Handler mHandler;
	/**
	 * Holds the most recently opened reply popup; each reply-button click replaces it with a new
	 * one.
	 */
	private QiiCommonInteractPopupWindow mInteractReplyPopWindow;
	private GmuConfig gmuConfig;
	
	public QuoteRecommendStockListAdapter(Context c, Activity act, Handler handler,GmuConfig gmuConfig) {
		mContext = c;
		mActivity = act;
		mHandler = handler;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.gmuConfig=gmuConfig;
	}
	
	@Override
	public int getCount() {
		return mRsBeans.size(); 
	}

	@Override
	public Object getItem(int position) {
		return mRsBeans.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		View tempView = convertView;
		
		// A recycled convertView already carries its holder, so child views are looked up only
		// when a row is inflated. Every view set below must be set on every path, since a recycled
		// view keeps whatever the previous row left.
		if(tempView == null){
			
			tempView = mInflater.inflate(R.layout.qii_common_interact_list_adapter, null);
			
			viewHolder = new ViewHolder();
			viewHolder.sNickNameTv = (TextView) tempView.findViewById(R.id.InteractPublishNickname);
			viewHolder.sContentTv = (TextView) tempView.findViewById(R.id.InteractPublishContent);
			viewHolder.sCreatetimeTv = (TextView) tempView.findViewById(R.id.InteractPublishCreateTime);
			viewHolder.sSourceTv = (TextView) tempView.findViewById(R.id.InteractPublishSource);
			viewHolder.sUserImg = (ImageView) tempView.findViewById(R.id.InteractUserImage);
			
			viewHolder.sReplyBtn = (ImageView) tempView.findViewById(R.id.InteractReplyBtn);
			viewHolder.sReplyAreaLL = (LinearLayout) tempView.findViewById(R.id.InteractReplyArea);
			viewHolder.sPriceTv = (TextView) tempView.findViewById(R.id.InteractPublishEmpty);
			viewHolder.sFlagTv = (TextView)tempView.findViewById(R.id.InteractPublishFlagTv);
			
			viewHolder.sLevelNameTv = (TextView)tempView.findViewById(R.id.level_name);
			
			// Stored under a keyed tag so that the same row can also carry the post id under
			// stock_recommend_id_key.
			tempView.setTag(R.id.stock_recommend_key,viewHolder);
		}else{
			viewHolder = (ViewHolder) tempView.getTag(R.id.stock_recommend_key);
		}
		
		// The source label is hidden on every bind, even though its text is set below.
		viewHolder.sSourceTv.setVisibility(View.GONE);
		
		if(mRsBeans != null){
			
			final QiiQuoteRecommendStockBean recommStockBean = mRsBeans.get(position);
			String levelName = recommStockBean.getLevelName();
			final String nickName = recommStockBean.getNike_name();
			final String mCreateTime= recommStockBean.getCreate_time();
			final int flag = recommStockBean.getUp_low_flag();
			final String refenPrice = recommStockBean.getReference_price();
			
			String newTime = QiiSsContant.getNewFormatTime2(recommStockBean.getCreate_time());
			
			viewHolder.sNickNameTv.setText(nickName);
			viewHolder.sContentTv.setText(recommStockBean.getContent());
			viewHolder.sCreatetimeTv.setText(newTime);
			viewHolder.sSourceTv.setText("Android");
			// Setting empty text, rather than skipping, clears a level name left by a recycled
			// row.
			if(TextUtils.isEmpty(levelName)){
				viewHolder.sLevelNameTv.setText("");
			}else{
				viewHolder.sLevelNameTv.setText(levelName);
			}
			// up_low_flag 1 shows a bullish label in red and -1 a bearish label in green. Any
			// other value shows a single space and keeps whatever text color the view already had.
			if(flag==1){
				viewHolder.sFlagTv.setText("看涨");
				viewHolder.sFlagTv.setTextColor(0xffd61100);
			}else if(flag==-1){
				viewHolder.sFlagTv.setText("看跌");
				viewHolder.sFlagTv.setTextColor(0xff2d8133);
			}else{
				viewHolder.sFlagTv.setText(" ");
			}
			// An empty price clears the previous row's price text on a recycled view.
			if(!TextUtils.isEmpty(refenPrice)){
				viewHolder.sPriceTv.setText("价格："+refenPrice);
			}else{
				viewHolder.sPriceTv.setText("");
			}
			
			//获取回复消息
			ArrayList<QiiQuoteRecommendStockBean> fbChildrens = recommStockBean.getChildren();
			//清除复用视图中上一条留言的回复
			viewHolder.sReplyAreaLL.removeAllViews();
			// Replies are appended in the order of the children list; a null list leaves the
			// just-cleared area empty.
			if(fbChildrens != null){
				//将回复信息动态添加到回复区域的LinearLayout
				int len = fbChildrens.size();
				for (int n = 0; n < len; n++) {
					QiiQuoteRecommendStockBean fbchildrenBean = fbChildrens.get(n);
					buildSubFeedback(viewHolder.sReplyAreaLL, fbchildrenBean, nickName);
				}
			}
			
			// The listener set below fires only if the button is made visible again.
			viewHolder.sReplyBtn.setVisibility(View.GONE);
			// Each bind replaces the previous row's listener. The listener captures this row's
			// bean as final, so a click acts on the post this view currently shows.
			viewHolder.sReplyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(QiiSsContant.checkLoginAuth(mContext)){
						// The popup receives the post id plus a map of stock_code, stock_type,
						// reference_price and up_low_flag. It is anchored at the bottom center of
						// the activity's InteractPublishReplyMain view.
						HashMap<String, Object> recommendStockInfo = new HashMap<String, Object>();
						recommendStockInfo.put("stock_code", recommStockBean.getStock_code());
						recommendStockInfo.put("stock_type", recommStockBean.getStock_type());
						recommendStockInfo.put("reference_price",recommStockBean.getReference_price());
						recommendStockInfo.put("up_low_flag", recommStockBean.getUp_low_flag());
						
						mInteractReplyPopWindow = new QiiCommonInteractPopupWindow(mActivity, mHandler, 
								recommStockBean.getId(), recommendStockInfo);
						mInteractReplyPopWindow.showAtLocation((View) mActivity.findViewById(R.id.InteractPublishReplyMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else{
						//未登录,跳转到登录界面
						QiiSsContant.openRegisterLogin(mActivity);
					}
				}
			});
			
			// The post id travels with the row view, so anything holding only the view can tell
			// which post it shows.
			tempView.setTag(R.id.stock_recommend_id_key, recommStockBean.getId());
		}
		
		//相对于样式文件的设置
		if (gmuConfig != null) {
			// A getStyleColor result of Integer.MIN_VALUE is treated as no color configured, so
			// that view keeps its current color.
			int stockNameColor = gmuConfig.getStyleColor("stockNameColor");
			if (stockNameColor != Integer.MIN_VALUE) {
				viewHolder.sNickNameTv.setTextColor(stockNameColor);
				
			}
			
			// The stockCodeColor style is reused for the content, time and price text.
			int stockCodeColor = gmuConfig.getStyleColor("stockCodeColor");
			if (stockCodeColor != Integer.MIN_VALUE) {
				viewHolder.sContentTv.setTextColor(stockCodeColor);
				viewHolder.sCreatetimeTv.setTextColor(stockCodeColor);
				viewHolder.sPriceTv.setTextColor(stockCodeColor);
			}
			
			int tableCellBackgroundColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
			int tableCellHighlightedColor = gmuConfig.getStyleColor("tableCellHighlightedColor");
			// The pressed-state background selector is built only when both the normal and
			// highlighted colors are configured.
			if (tableCellHighlightedColor != Integer.MIN_VALUE
					&& tableCellBackgroundColor != Integer.MIN_VALUE) {
				tempView.setBackgroundDrawable(Tool.createSelector(
						tableCellBackgroundColor, tableCellHighlightedColor));
			}
		}
		
		return tempView;
	}
	
	/**
	 * 生成子回复
	 * @param cReplyAreaLL
	 * @param fbchildrenBean
	 * @param pNickName 发布留言的用户昵称
	 */
	private void buildSubFeedback(LinearLayout cReplyAreaLL, QiiQuoteRecommendStockBean fbchildrenBean, String pNickName){
		/*
		 * 回复的留言,显示格式有两种
		 * 1.留言者本人或昵称为空:追问:
		 * 2.他人对留言者回复:回复者回复:留言者
		 */
		LinearLayout cfbLl = new LinearLayout(mContext);
		// Each reply row fills the reply area's width, while every text view wraps its own
		// content; lp_tv is shared by all text views in the row.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams lp_tv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		cfbLl.setLayoutParams(lp);
		//设置为水平方向
		cfbLl.setOrientation(LinearLayout.HORIZONTAL);
		TextView replyTv ;
		//子回复信息发布者昵称
		String cNickName = fbchildrenBean.getNike_name();
		// Example: a parent nickname "A" and reply nickname "B" give a row reading B回复:A followed
		// by the reply text. If either name is empty, or both are "A", the row reads 追问: followed
		// by the text. pNickName is tested for emptiness first, so equals is never called on null.
		if(TextUtils.isEmpty(pNickName) || TextUtils.isEmpty(cNickName) || pNickName.equals(cNickName)){
			replyTv = new TextView(mContext);
			replyTv.setLayoutParams(lp_tv);
			replyTv.setText("追问:");
			//设置追问:字的颜色
			replyTv.setTextColor(0xff0000ff);
			cfbLl.addView(replyTv);
		}else{
			TextView replyNicknameTv = new TextView(mContext);
			replyNicknameTv.setLayoutParams(lp_tv);
			replyNicknameTv.setText(cNickName);
			//设置子回复者的姓名颜色
			replyNicknameTv.setTextColor(0xff0000ff);
			
			replyTv = new TextView(mContext);
			replyTv.setLayoutParams(lp_tv);
			replyTv.setText("回复:");
			replyTv.setTextColor(0xff000000);
			
			TextView publishNickname = new TextView(mContext);
			publishNickname.setLayoutParams(lp_tv);
			publishNickname.setText(pNickName);
			publishNickname.setTextColor(0xffff0000);
			
			cfbLl.addView(replyNicknameTv);
			cfbLl.addView(replyTv);
			cfbLl.addView(publishNickname);
		}
		//子回复的内容
		TextView replyContentTv = new TextView(mContext);
		replyContentTv.setLayoutParams(lp_tv);
		//回复内容
		replyContentTv.setText(fbchildrenBean.getContent());
		replyContentTv.setTextColor(0xff000000);
		
		cfbLl.addView(replyContentTv);
		// Each reply becomes one horizontal row appended to the end of the reply area.
		cReplyAreaLL.addView(cfbLl);
	}
	
	/**
	 * Holds a row's child views, found once at inflate time so that recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder{
		private TextView sNickNameTv;
		private TextView sContentTv;
		private TextView sCreatetimeTv;
		private TextView sSourceTv;
		private ImageView sUserImg;
		private ImageView sReplyBtn;
		private LinearLayout sReplyAreaLL;
		private TextView sPriceTv;
		private TextView sFlagTv;
		private TextView sLevelNameTv;
	}
	
	/**
	 * Stores the given list reference itself and does not notify observers.
	 */
	public void setAdapters(ArrayList<QiiQuoteRecommendStockBean> prsList){
		this.mRsBeans = prsList;
	}
	
	public void addItem(QiiFeedBacksReplys[] feedBacksReplys, int feedBackIds,String feedBackNames, String userNames, String times, String contents,
            String title) {
    }

	/**
	 * Holds one feedback record with its reply array; mFbStatuNumbers is the reply count, left at
	 * 0 when the array is null.
	 */
	public class Item {

		public int mFbIds;
		public String mFbNames;
		public String mFbUserNames;
		public String mFbTimes;
		public String mFbContents;
		public String mFbTitle;
		public QiiFeedBacksReplys[] mFeedBacksReplys;
		public int mFbStatuNumbers = 0;
		
		public Item(QiiFeedBacksReplys[] feedBacksReplys, int feedBackId,  String feedBackName, String userNames, String times, String contents, String title) {
			this.mFeedBacksReplys = feedBacksReplys;
			this.mFbIds = feedBackId;
			this.mFbNames = feedBackName;
			this.mFbUserNames = userNames;
			this.mFbTimes = times;
			this.mFbContents = contents;
			this.mFbTitle = title;
			if(feedBacksReplys != null){
				this.mFbStatuNumbers = feedBacksReplys.length;
			}
		}
	}
	
}
