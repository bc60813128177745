/*
 * Implements a swipe-to-delete list of scanned code records on SwipeBaseAdapter. getView inflates
 * a row and wires its swipe item through generateView and initialize on first use, or re-points
 * the existing wiring through updateConvertView on reuse. It then always calls fillValues to bind
 * the code text and store the record id on the trash views. Open state lives in openPosition
 * (Single mode) or openPositions (Multiple mode), and is updated by SwipeActionOnListener and
 * re-applied by SwipeLayoutOnListener on layout. A trash tap parses the stored id and hands it to
 * the ICanDeleteItem callback, which must be set beforehand.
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
import com.wellebex.qii.bean.ScanCodeCollect;
import com.wellebex.qii.tools.QIINotificationHelper;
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

/**
 * 
 * 可以删除的刷新Adapter
 * 
 */
public class OtherOrCodeListAdapter extends SwipeBaseAdapter {

	// 日志标签
	public static final String TAG = OtherOrCodeListAdapter.class.getName();
	// 适配器使用的模式，Single 单个，Multiple 多个
	public Mode mode = Mode.Single;
	// 最佳无效位置，即当前没有指定的位置
	public final int INVALID_POSITION = -1;
	// 如果只删除一个子项的时候，记录可达到打开状态的位置
	protected int openPosition = INVALID_POSITION;
	// 如果删除多个的时候，记录可达到打开状态的位置集合
	protected Set<Integer> openPositions = new HashSet<Integer>();
	// 表示已经显示的区域的集合
	protected Set<SwipeBaseItem> mShownLayouts = new HashSet<SwipeBaseItem>();

	private QiiCommonInteractPopupWindow mInteractReplyPopWindow;
	/**
	 * Replaced by reference in setAdapters; every position passed to getItem and fillValues must
	 * be below its size.
	 */
	private ArrayList<ScanCodeCollect> mDataBeans = new ArrayList<ScanCodeCollect>();
	private Context mContext;
	private Activity mActivity;
	private Handler mHandler;
	private LayoutInflater mInflater;

	public ICanDeleteItem getCanDeleteItem() {
		return canDeleteItem;
	}

	public void setCanDeleteItem(ICanDeleteItem canDeleteItem) {
		this.canDeleteItem = canDeleteItem;
	}

	/**
	 * deleteItem calls this without a null check, so setCanDeleteItem must run before any trash
	 * view can be tapped.
	 */
	private ICanDeleteItem canDeleteItem;

	public OtherOrCodeListAdapter(Context c, Activity act, Handler h) {
		super();
		this.mContext = c;
		this.mActivity = act;
		this.mHandler = h;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * One listener instance is shared by both trash views of every row; the record is identified
	 * only through the tapped view's tag.
	 */
	private View.OnClickListener canDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = -1;
			{
				// The cast needs the tag to be a String, the value that fillValues stores from
				// getId_(). An empty tag or a parse failure leaves id at -1; for example, "12"
				// gives 12 and "abc" gives -1.
				String tag = (String) v.getTag();
				if (!TextUtils.isEmpty(tag)) {
					try {
						id = Integer.parseInt(tag);
					} catch (Exception e) {
						e.printStackTrace();
						id = -1;
					}
				}
			}

			// An id of -1, whether parsed or the fallback, shows the "record does not exist"
			// message instead of calling the callback.
			if (id != -1) {
				deleteItem(id);
			} else {
				QIINotificationHelper.showMessage("当前记录不存在!");
			}
		}

	};

	/**
	 * The adapter removes nothing from mDataBeans itself; the row stays until the list is replaced
	 * through setAdapters.
	 */
	private void deleteItem(int id) {
		// 回调通知删除数据
		canDeleteItem.deleteItemDo(id);
	}

	@Override
	public int getCount() {
		return mDataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a brand-new row that needs its swipe listeners attached; a
		// recycled one already has them and only needs its positions updated.
		if (convertView == null) {
			/******************** 第一次显示，通过generate来生成View并且将View绑定到布局 ********************/
			convertView = generateView(position, parent);
			initialize(convertView, position);
		} else {
			/******************** 再次显示，通过update取更新View ********************/
			updateConvertView(convertView, position);
		}
		// Runs on both paths so recycled rows are rebound to the current record.
		fillValues(position, convertView);

		return convertView;
	}

	/**
	 * 
	 * 初次生成视图使用，注意：只调用一次<br>
	 * 每个子项初始化的时候调用，也就是getView中的convertView参数为空的时候调用
	 * 
	 * @param position
	 *            子项位置，即第几项
	 * @param parent
	 *            父视图
	 * @return 生成的子项视图
	 */
	public View generateView(int position, ViewGroup parent) {

		// Passing the parent with false applies the parent's layout params without attaching the
		// view, which the ListView does itself.
		return mInflater.inflate(R.layout.activity_gum_orcode_lv_item, parent,
				false);
	}

	/**
	 * 
	 * 初次生成视图使用，注意：只调用一次<br>
	 * 每个子项初始化的时候调用，也就是getView中的convertView参数为空的时候调用
	 * 
	 * @param target
	 *            子项view
	 * @param position
	 *            子项位于的位置，即第几项
	 */
	@Override
	public void initialize(View target, int position) {
		// 根据当前指定的位置，获取滑动区域的资源ID
		int resourceId = getSwipeLayoutResourceId(position);
		// 创建布局监听对象，用于定位布局
		SwipeLayoutOnListener swipeLayoutOnListener = new SwipeLayoutOnListener(
				position);
		// 对上面的已定位的布局滑动事件监听
		SwipeBaseItem swipeBaseItemLayout = (SwipeBaseItem) target
				.findViewById(resourceId);
		// The row layout must contain the view with the id from getSwipeLayoutResourceId, or no
		// row can be wired.
		if (swipeBaseItemLayout == null) {
			throw new IllegalStateException("没有找到当前操作的Item视图");
		}
		// 新建滑动监听对象，告知滑动停止后改变状态
		SwipeActionOnListener swipeActionOnListener = new SwipeActionOnListener(
				position);
		// 添加已创建的滑动或布局监听事件给对象
		swipeBaseItemLayout.addSwipeListener(swipeActionOnListener);
		// After this, the listeners are stored in a ValueBox tag keyed by resourceId so
		// updateConvertView can find and re-point them on reuse. The layout is then added to
		// mShownLayouts, the set that closeAllExcept walks.
		swipeBaseItemLayout.addOnLayoutListener(swipeLayoutOnListener);
		// 将布局及监听事件绑定ViewId
		swipeBaseItemLayout.setTag(resourceId, new ValueBox(position,
				swipeActionOnListener, swipeLayoutOnListener));
		// 将已完成操作的滑动区域加入到目标子视图的集合
		mShownLayouts.add(swipeBaseItemLayout);
	}

	/**
	 * 
	 * 根据当前位置获取用户要显示的滑动的区域的
	 * 
	 * @param position
	 *            当前的位置 即滚动项第几项
	 * @return 当前位置下指定滑动区域的Resource Id
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every position uses the same swipe view id, so the position argument does not affect the
		// result.
		return R.id.CanDeleteRefreshLvSwipeItem;
	}

	/**
	 * 
	 * 再次显示，子项重用的时候 注意：每重新显示一次都会调用此方法
	 * 每个子项初始化的时候调用，也就是getView中的convertView参数不为空的时候调用
	 * 
	 * @param target
	 *            子项view
	 * @param position
	 *            子项位于的位置，即第几项
	 */
	@Override
	public void updateConvertView(View target, int position) {
		// 根据当前指定的位置，获取滑动区域的资源ID
		int resourceId = getSwipeLayoutResourceId(position);
		// 获取开放区域的布局视图
		SwipeBaseItem swipeLayout = (SwipeBaseItem) target
				.findViewById(resourceId);
		// A recycled view must already carry the ValueBox set in initialize; the lookup relies on
		// the same resourceId key.
		if (swipeLayout == null) {
			throw new IllegalStateException("没有找到当前操作的Item视");
		}
		// 根据视图唯一标识ID，获取对应的ValueBox，该类是用来存放该ConvertView的状态
		ValueBox valueBox = (ValueBox) swipeLayout.getTag(resourceId);
		// 将子项新的索引位置，同步给滑动监听事件
		valueBox.onActionListener.setPosition(position);
		// 子项新的索引位置，同步给布局监听事件
		valueBox.onLayoutListener.setPosition(position);
		// Both listeners must receive the new position, or onLayout would restore the old
		// position's open state and onOpen/onClose would record the wrong index.
		valueBox.position = position;
		Log.d(TAG, "updateConvertView=" + position);
	}

	@Override
	public void fillValues(int position, View convertView) {

		SwipeBaseItem item = (SwipeBaseItem) convertView
				.findViewById(R.id.CanDeleteRefreshLvSwipeItem);

		LinearLayout swipeItemTrashLL = (LinearLayout) convertView
				.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashLL);
		ImageView swipeItemTrashIv = (ImageView) convertView
				.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashIv);
		TextView sOrCodeTv = (TextView) convertView
				.findViewById(R.id.OrCodeTv);

		// Listeners are set again on every bind; this is harmless because the same shared instance
		// is assigned each time.
		swipeItemTrashLL.setOnClickListener(canDeleteListener);
		swipeItemTrashIv.setOnClickListener(canDeleteListener);

		if (mDataBeans != null) {
			ScanCodeCollect bean = mDataBeans.get(position);
			swipeItemTrashLL.setTag(bean.getId_());
			swipeItemTrashIv.setTag(bean.getId_());
			sOrCodeTv.setText(bean.getValue());
		}

	}

	/**
	 * 
	 * 获取当前已经被打开的位置,注意：如果是单点开单个的时候，返回当前索引的数组只有一个值
	 * 
	 * @return 返回当前已经被打开的位置的
	 */
	@Override
	public List<Integer> getOpenItems() {
		// In Single mode the result always has one element, which is -1 (INVALID_POSITION) when
		// nothing is open. In Multiple mode it is a copy of the set, with no guaranteed order.
		return mode == Mode.Multiple ? new ArrayList<Integer>(openPositions)
				: Arrays.asList(openPosition);
	}

	/**
	 * 获取当前的操作模式
	 */
	@Override
	public Mode getMode() {
		return mode;
	}

	/**
	 * 
	 * 设置操作模式
	 * 
	 * @param mode
	 *            可以是多选或单选
	 */
	@Override
	public void setMode(Mode mode) {
		// Switching mode drops all open state and forgets every known swipe layout, so
		// closeAllExcept only reaches rows initialized after the switch.
		this.mode = mode;
		openPositions.clear();
		mShownLayouts.clear();
		openPosition = INVALID_POSITION;
	}

	/**
	 * 
	 * 是否处于打开状态
	 * 
	 * @param position
	 *            指定的视图位置
	 * @return 如果返回true则表示处于打开状态，否则是关闭状态
	 */
	@Override
	public boolean isOpen(int position) {
		// In Single mode, an argument of -1 returns true when nothing is open, because -1 is what
		// openPosition holds then.
		return mode == Mode.Multiple ? openPositions.contains(position)
				: openPosition == position;
	}

	/**
	 * 
	 * 关闭其它项
	 * 
	 * @param layout
	 *            当前需要排除的项
	 */
	private void closeAllExcept(SwipeBaseItem layout) {
		// Walks every layout initialized since the last setMode, including recycled ones now
		// showing other positions, and closes all but the given one.
		for (SwipeBaseItem s : mShownLayouts) {
			if (s != layout) {
				s.close();
			}
		}

	}

	/**
	 * 
	 * 滚动动画结束后的监听事件
	 * 
	 */
	class SwipeActionOnListener extends SwipeOnListener {

		private int position;

		SwipeActionOnListener(int position) {

			this.position = position;
		}

		@Override
		public void onClose(SwipeBaseItem layout) {
			// The position removed is the one last set through setPosition, which is the row's
			// current data position.
			if (mode == Mode.Multiple) {
				openPositions.remove(position);
			} else {
				openPosition = INVALID_POSITION;
			}

		}

		@Override
		public void onStartOpen(SwipeBaseItem layout) {
			// In Single mode the other rows start closing as soon as this one begins to open, not
			// only after it finishes.
			if (mode == Mode.Single) {
				closeAllExcept(layout);
			}
		}

		@Override
		public void onOpen(SwipeBaseItem layout) {
			if (mode == Mode.Multiple) {
				openPositions.add(position);
			} else {
				// Closing the others again on finish covers rows that opened while this one was
				// animating, and then records the single open position.
				closeAllExcept(layout);
				openPosition = position;

			}

		}

		/**
		 * 
		 * 更新子视图位置索引
		 * 
		 * @param position
		 *            当前子视图的位置
		 */
		public void setPosition(int position) {
			this.position = position;
		}

	}

	class SwipeLayoutOnListener implements SwipeLayoutOnListenerI {
		private int position;

		SwipeLayoutOnListener(int position) {
			this.position = position;

		}

		/**
		 * 
		 * 更新子视图位置索引
		 * 
		 * @param position
		 *            当前子视图的位置
		 */
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onLayout(SwipeBaseItem v) {
			// Re-applies the recorded state whenever the row is laid out. For example, in Single
			// mode with position 3 open, a view recycled for position 10 is closed here, while the
			// row for position 3 is opened.
			if (isOpen(position)) {
				v.open(false, false);
			} else {
				v.close(false, false);
			}
		}

	}

	/**
	 * Stored as the swipe view's tag and holds that row's two listeners plus its current position;
	 * created in initialize and updated in updateConvertView.
	 */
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

	/**
	 * 是否要删除的的回调<br>
	 * 必须被实现
	 */
	public interface ICanDeleteItem {
		/**
		 * Receives the parsed record id taken from the view tag, not the list position.
		 */
		void deleteItemDo(int id);
	}

	/**
	 * Only the data reference changes; openPosition and openPositions keep indices from the
	 * previous list.
	 */
	public void setAdapters(ArrayList<ScanCodeCollect> fds) {
		this.mDataBeans = fds;
	}
}
