/*
 * Binds feedback beans to swipeable rows that slide open to show a trash control; tapping the
 * control passes the bean's id to the registered ICanDeleteItem. A newly inflated row is
 * initialised once with listeners that know its position, stored in a ValueBox tag. When the row
 * is recycled, updateConvertView points those same listeners at the new position. fillValues then
 * writes the content, the time and two reply counts. Open state is tracked per position, as one
 * openPosition in Single mode or a set in Multiple mode. The layout listener reapplies that state
 * whenever a row lays out, so a recycled row shows the state of its current position.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiCommonInteractPopupWindow;
import com.wellebex.qii.bean.QiiFeedBacksReplys;
import com.wellebex.qii.bean.QiiOtherFeedBackBean;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.widget.candeleterefresh.Mode;
import com.wellebex.quote.widget.candeleterefresh.SwipeBaseAdapter;
import com.wellebex.quote.widget.candeleterefresh.SwipeBaseItem;
import com.wellebex.quote.widget.candeleterefresh.SwipeLayoutOnListenerI;
import com.wellebex.quote.widget.candeleterefresh.SwipeOnListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class OtherFeedBackListAdapter extends SwipeBaseAdapter {
	private ArrayList<QiiOtherFeedBackBean> mFbBeans = new ArrayList<QiiOtherFeedBackBean>();

	public static final String TAG = OtherFeedBackListAdapter.class.getName();
	
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private Handler mHandler;

	/**
	 * Single by default; setMode resets every piece of open-state bookkeeping.
	 */
	public Mode mode = Mode.Single;

	public final int INVALID_POSITION = -1;

	/**
	 * A value of -1 means that no row is open in Single mode.
	 */
	protected int openPosition = INVALID_POSITION;
	protected Set<Integer> openPositions = new HashSet<Integer>();
	/**
	 * Every row that initialize has set up, so that closeAllExcept can close the others in Single
	 * mode.
	 */
	protected Set<SwipeBaseItem> mShownLayouts = new HashSet<SwipeBaseItem>();
	private QiiCommonInteractPopupWindow mInteractReplyPopWindow;
	private ICanDeleteItem canDeleteItem;
	private JSONObject mGmuStyleConifg;

	public void setGmuStyleConfig(JSONObject gmuStyleObj){
		this.mGmuStyleConifg = gmuStyleObj;
	}
	public ICanDeleteItem getCanDeleteItem() {
		return canDeleteItem;
	}

	public void setCanDeleteItem(ICanDeleteItem canDeleteItem) {
		this.canDeleteItem = canDeleteItem;
	}

	/**
	 * The tag is the bean id set in fillValues, so a trash tap always reports the row's current
	 * bean.
	 */
	private View.OnClickListener canDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			deleteItem(id);
		}
	};

	/**
	 * 删除反馈信息接口
	 */
	private void deleteItem(int id) {
		// canDeleteItem must be set before any trash tap; if none is set, this call throws a
		// NullPointerException.
		canDeleteItem.deleteItemDo(id);
	}
	
	public interface ICanDeleteItem {
		void deleteItemDo(int id);
	}
	
	public OtherFeedBackListAdapter(Context context, Activity act, Handler handler) {
		mContext = context;
		mActivity = act;
		mHandler = handler;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFbBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mFbBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = generateView(position, parent);
			initialize(v, position);
		} else {
			updateConvertView(v, position);
		}

		fillValues(position, v);
		return v;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return mInflater.inflate(R.layout.activity_gum_feedback_can_delete_refresh_lv_item,
				parent, false);
	}

	@Override
	public void initialize(View target, int position) {
		// The same resource id serves both as the id used to find the swipe layout and as the key
		// of its ValueBox tag.
		int resId = getSwipeLayoutResourceId(position);
		SwipeLayoutOnListener swipeLayoutOnListener = new SwipeLayoutOnListener(position);

		SwipeBaseItem swipeBaseItemLayout = (SwipeBaseItem) target
				.findViewById(resId);
		if (swipeBaseItemLayout == null)
			throw new IllegalStateException("沒有找到当前操作的Item视图");

		SwipeActionOnListener swipeActionOnListener = new SwipeActionOnListener(
				position);
		swipeBaseItemLayout.addSwipeListener(swipeActionOnListener);
		swipeBaseItemLayout.addOnLayoutListener(swipeLayoutOnListener);
		// The keyed tag keeps the ValueBox apart from the plain tag that fillValues sets on the
		// row, so updateConvertView can read it back.
		swipeBaseItemLayout.setTag(resId,
				new ValueBox(position, swipeActionOnListener,
						swipeLayoutOnListener));
		
		mShownLayouts.add(swipeBaseItemLayout);
	}

	class SwipeLayoutOnListener implements SwipeLayoutOnListenerI {

		private int position;

		SwipeLayoutOnListener(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onLayout(SwipeBaseItem v) {
			// Applies the stored open or closed state with both flags false, so a recycled row
			// does not keep the state of its previous position.
			if (isOpen(position)) {
				v.open(false, false);
			} else {
				v.close(false, false);
			}
		}

	}

	class ValueBox {
		SwipeActionOnListener onActionListener;
		SwipeLayoutOnListener onLayoutListener;
		int position;

		ValueBox(int position, SwipeActionOnListener action,
				SwipeLayoutOnListener layout) {
			onActionListener = action;
			onLayoutListener = layout;
			this.position = position;
		}
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.CanDeleteRefreshLvSwipeItem;
	}

	@Override
	public void updateConvertView(View target, int position) {
		int resId = getSwipeLayoutResourceId(position);
		SwipeBaseItem swipeLayout = (SwipeBaseItem) target.findViewById(resId);
		if (swipeLayout == null) {
			throw new IllegalStateException("沒有找到当前操作的Item视");
		}

		// The ValueBox is always present here, because every convertView was first passed through
		// initialize.
		ValueBox valueBox = (ValueBox) swipeLayout.getTag(resId);
		valueBox.onActionListener.setPosition(position);
		valueBox.onLayoutListener.setPosition(position);
		valueBox.position = position;
		Log.d(TAG, "updateConvertView="+valueBox.position);
	}

	@Override
	public void fillValues(int position, View convertView) {
		String mNums = mContext.getResources().getString(R.string.qii_feed_back_num);
		SwipeBaseItem swipeAboutItemLayout = (SwipeBaseItem) convertView.findViewById(R.id.CanDeleteRefreshLvSwipeItem);
		LinearLayout swipeItemTrashLL = (LinearLayout) convertView.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashLL);
		ImageView swipeItemTrashIv = (ImageView) convertView.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashIv);
		
		TextView pContentTv = (TextView) convertView
				.findViewById(R.id.QIIFeedBackContentTV);
		TextView pCreatetimeTv = (TextView) convertView
				.findViewById(R.id.QIIFeedBackTimeTV);
		TextView pReplyTv = (TextView) convertView
				.findViewById(R.id.QIIFeedBackReplyNumTV);
		TextView pAginAddTv = (TextView) convertView
				.findViewById(R.id.QIIFeedBackAddNumTV);
		// A result of Integer.MIN_VALUE means no textColor is configured, and the layout's own
		// colours are then kept.
		int color = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConifg, "textColor");
		if(color != Integer.MIN_VALUE){
		   pContentTv.setTextColor(color);
		   pCreatetimeTv.setTextColor(color);
		   pReplyTv.setTextColor(color);
		   pAginAddTv.setTextColor(color);
		}
		
		swipeItemTrashLL.setOnClickListener(canDeleteListener);
		swipeItemTrashIv.setOnClickListener(canDeleteListener);
		
		if (mFbBeans != null) {
			QiiOtherFeedBackBean bean = mFbBeans.get(position);
			convertView.setTag(bean);
			swipeItemTrashLL.setTag(bean.getId());
			swipeItemTrashIv.setTag(bean.getId());
			pContentTv.setText(bean.getContent());
			String newTime = QiiSsContant.getNewFormatTime(bean.getCreate_time());
			pCreatetimeTv.setText(newTime);
			// Replies whose nickname equals the parent's count as the author's additions, and the
			// rest as replies. Example: parent A with replies from A, B and A gives num 3 and
			// n_add 2, so the reply field shows 1 and the addition field shows 2, each followed by
			// the qii_feed_back_num text.
			int n_add = 0;
			int num = 0;
			String nicknameP = bean.getNike_name();
			String nicknameC = null;
			ArrayList<QiiOtherFeedBackBean> children = bean.getChildren();
			if (children != null) {
				num = children.size();
				for (int x = 0; x < num; x++) {
					QiiOtherFeedBackBean reply = children.get(x);
					nicknameC = reply.getNike_name();
					if (!TextUtils.isEmpty(nicknameP)
							&& !TextUtils.isEmpty(nicknameC)) {
						if (nicknameP.equals( nicknameC)) {
							n_add += 1;
						}
					}
				}
			}
			bean.getChildren();
			pReplyTv.setText((num - n_add) + mNums);
			pAginAddTv.setText(n_add + mNums);
		}	
	}

	@Override
	public List<Integer> getOpenItems() {
		if (mode == Mode.Multiple) {
			return new ArrayList<Integer>(openPositions);
		} else {
			return Arrays.asList(openPosition);
		}
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public void setMode(Mode mode) {
		// Because mShownLayouts is cleared as well, rows that were initialised earlier are not
		// seen by closeAllExcept until initialize registers them again.
		this.mode = mode;
		openPositions.clear();
		mShownLayouts.clear();
		openPosition = INVALID_POSITION;
	}

	@Override
	public boolean isOpen(int position) {
		// Multiple mode checks membership in the set; Single mode compares against the one open
		// position.
		return mode == Mode.Multiple ? openPositions.contains(position)
				: openPosition == position;
	}

	class SwipeActionOnListener extends SwipeOnListener {

		private int position;

		SwipeActionOnListener(int position) {
			this.position = position;
		}

		@Override
		public void onClose(SwipeBaseItem layout) {
			// In Single mode any close clears openPosition, whichever row closed.
			if (mode == Mode.Multiple) {
				openPositions.remove(position);
			} else {
				openPosition = INVALID_POSITION;
			}
		}

		@Override
		public void onStartOpen(SwipeBaseItem layout) {
			// Closing the other rows as soon as an opening starts leaves only one row sliding open
			// at a time.
			if (mode == Mode.Single) {
				closeAllExcept(layout);
			}
		}

		@Override
		public void onOpen(SwipeBaseItem layout) {
			// In Single mode the others are closed again on completion before this position is
			// recorded as the only open one.
			if (mode == Mode.Multiple) {
				openPositions.add(position);
			} else {
				closeAllExcept(layout);
				openPosition = position;
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}

	/**
	 * Compares by identity, so only the exact layout object passed in stays open.
	 */
	private void closeAllExcept(SwipeBaseItem layout) {
		for (SwipeBaseItem s : mShownLayouts) {
			if (s != layout) {
				s.close();
			}
		}
	}

	
	/**
	 * Keeps the caller's list reference, so later changes to that list show up in the rows.
	 */
	public void setAdapters( ArrayList<QiiOtherFeedBackBean> fds) {
		mFbBeans = fds;
	}

	public void addItem(QiiFeedBacksReplys[] feedBacksReplys,
			int feedBackIds, String feedBackNames,
			String userNames, String times, String contents, String title) {
	}

	/**
	 * Holder for one feedback entry and its replies; mFbStatuNumbers is the reply array length, or
	 * 0 when the array is null.
	 */
	public class Item {
		public Item(QiiFeedBacksReplys[] feedBacksReplys, int feedBackId,
				String feedBackName, String userNames, String times,
				String contents, String title) { 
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

		public String mFbNames;
		public QiiFeedBacksReplys[] mFeedBacksReplys;
		public int mFbIds;
		public String mFbUserNames;
		public String mFbTimes;
		public String mFbContents;
		public String mFbTitle;
		public int mFbStatuNumbers = 0;

	}
}
