/*
 * Shows a list of feedback posts, each row with nickname, content, reformatted creation time, a
 * fixed "Android" source label and the post's replies. getView ignores convertView and builds each
 * row once, then caches it by position in the parallel lists listPosition and listView.
 * setAdapters swaps the data and clears that cache so rows are rebuilt. buildSubFeedback turns
 * each child reply into one horizontal line of text views inside the row. The reply button opens a
 * popup for the post when the login check passes, and otherwise opens registration and login.
 */
package com.wellebex.qii.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiCommonInteractPopupWindow;
import com.wellebex.qii.bean.QiiFeedBacksReplys;
import com.wellebex.qii.bean.QiiOtherFeedBackBean;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 互动交流 回复我的和交流其他人的 适配器2
 *
 */

@SuppressLint("SimpleDateFormat")
public class OtherFeedBackListAdapter2 extends BaseAdapter {
    private Context mContext;
    private Activity mActivity;
    private Handler mHandler;
    private LayoutInflater mInflater;
    private QiiCommonInteractPopupWindow mInteractReplyPopWindow;
    /**
     * The data source; setAdapters replaces this reference and does not copy it, so the caller's
     * list and this field are the same object.
     */
    private ArrayList<QiiOtherFeedBackBean> mFbBeans = new ArrayList<QiiOtherFeedBackBean>();
    
    // 按位置缓存已生成的视图，最多保留约75个
 	List<Integer> listPosition = new ArrayList<Integer>();
 	/**
 	 * Parallel to listPosition: the row built for listPosition.get(i) is listView.get(i), so both
 	 * lists must always be added to and removed from together.
 	 */
 	List<View> listView = new ArrayList<View>();
 	
    public OtherFeedBackListAdapter2(Context c, Activity act, Handler h) {
        super();
        this.mContext = c;
        this.mActivity = act;
        this.mHandler = h;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        return mFbBeans.size();
    }

    public Object getItem(int position) {
        return mFbBeans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View mView = null;

        // 判断当前position 是不是在listPosition里面存在
    	// 如果里面没有，加入listPosition
    	// 如果里面有，从listView中取出来使用
    	if (!listPosition.contains(position)) {

    		// Eviction is oldest-built first, not least-recently-shown. The size check runs before
    		// the add, so the cache can reach 76 entries: at 76 one entry is dropped to 75, then
    		// the new row brings it back to 76.
    		if (listPosition.size() > 75) {
    			listPosition.remove(0);
    			listView.remove(0);
    		}

    	// convertView is never reused; a fresh row is inflated with no parent for each uncached
    	// position.
    	mView = mInflater.inflate(R.layout.qii_common_interact_list_adapter, null);
        TextView pNicknameTv = (TextView) mView.findViewById(R.id.InteractPublishNickname);
        TextView pContentTv = (TextView) mView.findViewById(R.id.InteractPublishContent);
        TextView pCreatetimeTv = (TextView) mView.findViewById(R.id.InteractPublishCreateTime);
        TextView pSourceTv = (TextView) mView.findViewById(R.id.InteractPublishSource);
        ImageView userImageIv = (ImageView) mView.findViewById(R.id.InteractUserImage);
        ImageView pReplyBtn = (ImageView) mView.findViewById(R.id.InteractReplyBtn);
        LinearLayout cReplyAreaLL = (LinearLayout) mView.findViewById(R.id.InteractReplyArea);
            
            if (mFbBeans != null) {
                String pNickName = mFbBeans.get(position).getNike_name();
                pNicknameTv.setText(pNickName);//昵称
                pContentTv.setText(mFbBeans.get(position).getContent());//反馈内容
                // The raw create_time is passed through QiiSsContant.getNewFormatTime2 before
                // display.
                String newTime = QiiSsContant.getNewFormatTime2(mFbBeans.get(position).getCreate_time());
                pCreatetimeTv.setText(newTime);//创建时间
                pSourceTv.setText("Android");//登录来源
                
                // 设置反馈回复内容
                ArrayList<QiiOtherFeedBackBean> fbChildrens = mFbBeans.get(position).getChildren();
                // Replies are appended in list order. Because a built row is cached and returned
                // unchanged later, they are added only once per build and not again on each
                // scroll.
                if (fbChildrens != null) {
                    int len = fbChildrens.size();
                    for (int n = 0; n < len; n++) {
                        QiiOtherFeedBackBean fbchildrenBean = fbChildrens.get(n);
                        buildSubFeedback(cReplyAreaLL, fbchildrenBean, pNickName);
                    }
                }
                
                // 设置回复事件
                pReplyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    		// 已登录才能回复，否则打开注册登录
		    			if(QiiSsContant.checkLoginAuth(mContext)){
		    				// Each permitted click creates a new popup for this post's id and
		    				// overwrites the previous reference in the shared field.
		    				mInteractReplyPopWindow = new QiiCommonInteractPopupWindow(mActivity, mHandler, mFbBeans.get(position).getId(), null);
		                    // The popup is anchored to the activity's InteractPublishReplyMain
		                    // view and shown at the bottom, centred horizontally.
		                    mInteractReplyPopWindow.showAtLocation((View) mActivity.findViewById(R.id.InteractPublishReplyMain),
		                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		                  
		    			}else{
		    				QiiSsContant.openRegisterLogin(mActivity);
		    			}
                    }
                });

            }
            
    	// Recording the row after binding makes later calls for this position return this exact
    	// view object.
    	listPosition.add(position);
 		listView.add(mView);
 		
    	} else {
 			// A cache hit returns the stored view without rebinding, so edits to the bean at this
 			// position stay invisible until setAdapters clears the cache.
 			mView = listView.get(listPosition.indexOf(position));
 		}
        return mView;
    }

    /**
     * 构建回复内容
     */
	private void buildSubFeedback(LinearLayout cReplyAreaLL, QiiOtherFeedBackBean fbchildrenBean, String pNickName)
    {
        // Builds one horizontal line: either a "追问:" label, or replier, "回复:" and poster, followed
        // in both cases by the reply content.
        LinearLayout cfbLl = new LinearLayout(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams lp_tv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cfbLl.setLayoutParams(lp);
        cfbLl.setOrientation(LinearLayout.HORIZONTAL);
        String cNickName = fbchildrenBean.getNike_name(); 
        // The short form is used when either nickname is empty or both are equal. For example,
        // poster "A" with reply by "A" gives blue "追问:" plus the content. Poster "A" with reply by
        // "B" gives blue "B", black "回复:", red "A", then the content.
        if(TextUtils.isEmpty(pNickName) || TextUtils.isEmpty(cNickName) || pNickName.equals(cNickName)){
        	TextView replyTv = new TextView(mContext);
        	replyTv.setLayoutParams(lp_tv);
        	replyTv.setText("追问:");
            replyTv.setTextColor(Color.BLUE);
            cfbLl.addView(replyTv);
        }else{//需要显示发布反馈的昵称
        	TextView replyNicknameTv = new TextView(mContext);
        	replyNicknameTv.setLayoutParams(lp_tv);
        	replyNicknameTv.setText(cNickName);
        	replyNicknameTv.setTextColor(Color.BLUE);
            
        	TextView replyTv = new TextView(mContext);
        	replyTv.setLayoutParams(lp_tv);
        	replyTv.setText("回复:");
            replyTv.setTextColor(Color.BLACK);
            
        	TextView publishNickname = new TextView(mContext);
        	publishNickname.setLayoutParams(lp_tv);
        	publishNickname.setText(pNickName);
        	publishNickname.setTextColor(Color.RED);
        	
            cfbLl.addView(replyNicknameTv);
            cfbLl.addView(replyTv);
            cfbLl.addView(publishNickname);
        }
            

        // The content view is added last in both branches, so it always ends the line.
        TextView replyContentTv = new TextView(mContext);
        replyContentTv.setLayoutParams(lp_tv);
        replyContentTv.setText(fbchildrenBean.getContent());
        replyContentTv.setTextColor(Color.BLACK);
        cfbLl.addView(replyContentTv);
        
        cReplyAreaLL.addView(cfbLl);
        
    }

//解析出每个节点信息
    public class Item {
        public QiiFeedBacksReplys[] mFeedBacksReplys;

        public int mFbIds;

        public String mFbNames;

        public String mFbUserNames;

        public String mFbTimes;

        public String mFbContents;

        public String mFbTitle;

        /**
         * Number of replies in the array; it stays 0 when the constructor gets a null array.
         */
        public int mFbStatuNumbers = 0;

        /**
         * Copies the arguments into the fields and derives mFbStatuNumbers from the reply array's
         * length.
         */
        public Item(QiiFeedBacksReplys[] feedBacksReplys, int feedBackId, String feedBackName, String userNames,
                String times, String contents, String title) {
            mFeedBacksReplys = feedBacksReplys;
            mFbIds = feedBackId;
            mFbNames = feedBackName;
            mFbUserNames = userNames;
            mFbTimes = times;
            mFbContents = contents;
            mFbTitle = title;
            if (feedBacksReplys != null) {
                mFbStatuNumbers = feedBacksReplys.length;
            }
        }
    }

    public void setAdapters(ArrayList<QiiOtherFeedBackBean> fds)
    {
        // The list is replaced, not copied, and the view cache is cleared so rows are rebuilt
        // from the new data.
        mFbBeans = fds;
        listPosition.clear();
        listView.clear();
    }

    @SuppressWarnings("unused")
	public void addItem(QiiFeedBacksReplys[] feedBacksReplys, int feedBackIds_, String feedBackNames, String userNames,
                        String times, String contents, String title) {
    }
}
