/*
 * An overlay ViewGroup for dragging app cells on a QiiGridView, which also keeps the list of apps
 * the user has added. While a drag runs it shows a floating icon under the finger and a bar at the
 * bottom; dropping over that bar removes the app when the cell allows it. The added apps are kept
 * twice, as an ordered list and as an id set, and every method that changes one updates the other.
 * IDataChanged fires only when the comma-joined id string differs from its value before the
 * change. setQiiGridView, setTotalApplications and initSize must be called before refresh or
 * showAddAppWindow are used.
 */
package com.wellebex.qii.widget.apps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DragLayer extends ViewGroup {

	public interface IDataChanged {
		void onDataChanged(ArrayList<CellInfo> arrayList);
	}

	Activity mActivity;
	TextView mRemoveTextView;
	ImageView mImageView;

	private Context mContext;
	private Resources mResources;
	private int mCellHeight;
	private int mAppCellHeight;
	private int mAppCellWidth;
	private int mScreenHeight;
	private int mScreenWidth;
	private IDataChanged mIDataChanged;

	/**
	 * Adds exactly two children: the removal bar, hidden until a drag starts, and the floating
	 * image, made fully transparent.
	 */
	public DragLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mResources = getContext().getResources();
		mCellHeight = (int) context.getResources().getDimension(R.dimen.apps_trash_cell_height);
		mAppCellHeight = (int) context.getResources().getDimension(R.dimen.apps_customize_cell_height);
		mAppCellWidth = (int) context.getResources().getDimension(R.dimen.apps_customize_cell_width);
		mRemoveTextView = new TextView(context);
		mRemoveTextView.setGravity(Gravity.CENTER);
		mRemoveTextView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.qii_btn_not_del, 0, 0);
		mRemoveTextView.setPadding(0, 5, 0, 5);
		mRemoveTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimensionUtils.FONT_SIZE_16);
		mRemoveTextView.setSingleLine();
		mRemoveTextView.setTextColor(0xffffffff);
		addView(mRemoveTextView);
		mRemoveTextView.setVisibility(View.GONE);
		mImageView = new ImageView(context);
		addView(mImageView);
		mImageView.setAlpha(0);
	}

	public void setQiiGridView(QiiGridView qiiGridView) {
		mQiiGridView = qiiGridView;
	}

	public DragLayer(Context context) {
		this(context, null);
		mContext = context;
	}

	public DragLayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	private boolean mNeedToRemove;
	/**
	 * -1 means no drag is in progress, and onLayout then puts the image at the top-left corner.
	 */
	private int mLastX = -1;
	private int mLastY = -1;

	/**
	 * Places the removal bar across the full width at the bottom, 1.4 times its measured height;
	 * for a height of 50 it spans from b-70 to b. The floating image is placed at the drag start
	 * point while a drag is running.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.equals(mRemoveTextView)) {
				mRemoveTextView.measure(MeasureSpec.makeMeasureSpec(
						0, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED));
				child.layout(l, b - (int) (mRemoveTextView.getMeasuredHeight()
						* 1.4), r, b);
				mRemoveTextView.getLayoutParams();
			} else {
				if (-1 == mLastX) {
					child.layout(l, t, l + mAppCellWidth, t + mAppCellHeight);
				} else {
					child.layout(mLastX, mLastY, mLastX + mAppCellWidth,
							mLastY + mAppCellHeight);
				}
			}
		}
	}

	public void onDragMove(int x, int y, int w, int h) {
		// Centres the image on the finger and widens it 20 px toward the left and top: x=200,
		// y=300, w=100, h=80 gives left 130, top 240, right 250, bottom 340.
		mImageView.layout(x - w / 2 - 20, y - h / 2 - 20, w / 2 + x, h / 2 + y);
		if (mRemoveTextView.isShown()) {
			// A finger below the bar's top edge marks the app for removal and highlights the bar;
			// this is checked only while the bar is visible.
			if (mRemoveTextView.getTop() < y) {
				mRemoveTextView.setSelected(true);
				mNeedToRemove = true;
			} else {
				mNeedToRemove = false;
				mRemoveTextView.setSelected(false);
			}
		}
	}

	public void onReorderChildren(ArrayList<CellInfo> cellInfos) {
		// The old id string is taken before the list is replaced, so the callback fires only if
		// the order really changed.
		String oldStr = getListString();
		mAddedCellInfos = cellInfos;
		mAddedSet.clear();
		for (int i = 0; i < mAddedCellInfos.size(); i++) {
			CellInfo cellInfo = mAddedCellInfos.get(i);
			mAddedSet.add(cellInfo.id);
		}
		onDataChanged(oldStr);
	}

	public void onDragEnd() {
		mLastX = -1;
		mLastY = -1;
		mImageView.clearAnimation();
		mImageView.setAlpha(0);
		mRemoveTextView.setVisibility(View.GONE);
		mRemoveTextView.setSelected(false);
	}

	private boolean canRemove;

	public void onDragStart(int x, int y, int w, int h, boolean canRemove,
			CellInfo cell) {
		// Clears the flag left by the previous drag before this drag's first move is evaluated.
		mNeedToRemove = false;
		this.canRemove = canRemove;
		onDragMove(x, y, w, h);
		mLastX = x;
		mLastY = y;
		mRemoveTextView.setVisibility(View.VISIBLE);

		if (this.canRemove) {
			mRemoveTextView.setText("拖到此处移除");
			mRemoveTextView.setBackgroundColor(0xffff0000);
		} else {
			mRemoveTextView.setText("不能移除此应用");
			mRemoveTextView.setBackgroundColor(0xff888888);
		}

		// The icon is set only when a path exists; otherwise the image keeps the drawable it
		// showed before.
		if (!TextUtils.isEmpty(cell.mIconPath)) {
			BitmapDrawable drawable = new BitmapDrawable(mResources,
					cell.mIconPath);
			drawable.setTargetDensity(mResources.getDisplayMetrics());
			mImageView.setImageDrawable(drawable);
		}

		mImageView.setAlpha(255);

		// Fades the image in, and fill-after keeps it visible once the animation ends.
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		animSet.addAnimation(alpha);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		mImageView.clearAnimation();
		mImageView.startAnimation(animSet);
	}

	public boolean needToRemove() {
		// Both conditions are needed: the finger is over the bar, and the dragged cell allows
		// removal.
		return mNeedToRemove && canRemove;
	}

	/**
	 * Removes the app from the added set, the saved setting and the ordered list. Passing "-1" as
	 * the old string makes the callback fire in practice, but only when a matching entry was
	 * found.
	 */
	public void removeApp(CellInfo cell) {
		cell.added = false;
		mAddedSet.remove(cell.id);
		changeLocalSettingValue(cell);
		// 从mAddedCellInfos中删除
		for (int i = 0; i < mAddedCellInfos.size(); i++) {
			if (TextUtils.equals(mAddedCellInfos.get(i).id, cell.id)) {
				mAddedCellInfos.remove(i);
				onDataChanged("-1");
				break;
			}
		}
	}

	/**
	 * Removes the cell's id from the session list and saves the rest to preferences as a comma
	 * list: ["a","b","c"] without "b" becomes "a,c". A missing list is treated as empty, which
	 * saves an empty string.
	 */
	private void changeLocalSettingValue(CellInfo cell) {
		CommonSession mSession = CommonSession.getInstance();
		HashMap<String, Object> mSessionMap = mSession.getUserInfo();
		List<String> list = (List<String>) mSessionMap
				.get("key_local_setting_list_value_2");
		String id_ = "" + cell.id;
		if (list == null) {
			list = new ArrayList<String>();
		}
		boolean isExist = list.contains(id_);
		if (isExist) {
			list.remove(id_);
		}
		mSessionMap.put("key_local_setting_list_value_2", list);

		// 保存并更新localsetting
		String localSettingValue = "";
		for (int n = 0, size = list.size(); n < size; n++) {
			if(n != size - 1 ){
				localSettingValue += list.get(n) + ",";
			}else{
				localSettingValue += list.get(n);
			}
		}
		new SharedPreferencesManager(mContext);
		SharedPreferencesManager.setPreferenceValue("key_iac_client_setting_2", localSettingValue);
	}

	/**
	 * 记录屏幕的大小
	 * 
	 * @param activity
	 */
	public void initSize(Activity activity) {
		// showAddAppWindow calls this again with the stored activity, so a first call with a real
		// activity is needed.
		Point point = Tool.getScreenSize(activity);
		mScreenWidth = point.x;
		mScreenHeight = point.y;
		mActivity = activity;
	}

	private PopupWindow mAppWindow;

	/**
	 * Brings the added list into line with the flags the add window set. Newly flagged apps go to
	 * the end, unflagged ones are taken out, the grid is rebuilt in list order, and the callback
	 * fires if the id string changed. The adapter must already exist, which means
	 * loadAllApplications has run.
	 */
	public void refresh() {
		mQiiGridView.removeAllViews(true);

		String oldStr = getListString();

		ArrayList<CellInfo> list = mQiiApplicationAdapter.getDatas();
		for (CellInfo item : list) {
			if (item.added) {
				if (!mAddedSet.contains(item.id)) {
					mAddedCellInfos.add(item);
					mAddedSet.add(item.id);
				}

			} else {
				if (!item.added && mAddedSet.contains(item.id)) {
					mAddedSet.remove(item.id);
					for (int i = 0; i < mAddedCellInfos.size(); i++) {
						if (TextUtils.equals(mAddedCellInfos.get(i).id, item.id)) {
							mAddedCellInfos.remove(i);
							break;
						}
					}
				}
			}
		}

		for (CellInfo item : mAddedCellInfos) {
			mQiiGridView.addApp(item);
		}

		onDataChanged(oldStr);
	}

	public void showAddAppWindow() {
		initSize(mActivity);

		View layout = View
				.inflate(getContext(), R.layout.activity_qii_add_application,
						null);
		mAppWindow = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);
		mAppWindow.setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.color.qii_main_bg));
		mAppWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		mAppWindow.update(0, 0, mScreenWidth, mScreenHeight);
		mAppWindow.setOutsideTouchable(false);
		mAppWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		mAppWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closing the add window, by either route, applies the user's choices through
				// refresh.
				refresh();
			}
		});

		ListView mListView = (ListView) layout.findViewById(R.id.list);

		// Builds a new adapter with current added flags; it must run before setAdapter so the list
		// shows that adapter.
		loadAllApplications();

		mListView.setAdapter(mQiiApplicationAdapter);

		Button backBtn = (Button) layout.findViewById(R.id.home_button);
		backBtn.setOnClickListener(new OnClickListener() {
			// Stops a second tap from dismissing the window again while it is already closing.
			boolean disable = false;

			@Override
			public void onClick(View v) {
				if (!disable) {
					disable = true;
					mAppWindow.dismiss();
				}

			}
		});
	}

	private QiiApplicationAdapter mQiiApplicationAdapter;
	private ArrayList<CellInfo> mTotalCellInfos;
	/**
	 * Ordered list of added apps and the set of their ids; both start empty and are always changed
	 * together.
	 */
	private ArrayList<CellInfo> mAddedCellInfos = new ArrayList<CellInfo>();
	private HashSet<String> mAddedSet = new HashSet<String>();
	private QiiGridView mQiiGridView;

	/**
	 * Marks each cell in the total list as added or not from the id set, then hands that list to a
	 * new adapter. setTotalApplications must have been called first.
	 */
	public void loadAllApplications() {
		// 更新
		mQiiApplicationAdapter = new QiiApplicationAdapter();
		for (CellInfo item : mTotalCellInfos) {
			if (mAddedSet.contains(item.id)) {
				item.added = true;
			} else {
				item.added = false;
			}
		}
		mQiiApplicationAdapter.setDatas(mTotalCellInfos);
	}

	public void setTotalApplications(ArrayList<CellInfo> cellInfos) {
		mTotalCellInfos = cellInfos;
	}

	/**
	 * Takes the old apps off the grid, then adds the new ones, and rebuilds the id set. It does
	 * not notify IDataChanged.
	 */
	public void setApplications(ArrayList<CellInfo> cellInfos) {

		for (CellInfo cellInfo : mAddedCellInfos) {
			mQiiGridView.removeApp(cellInfo.id);
		}
		mAddedCellInfos = cellInfos;
		mAddedSet.clear();
		for (CellInfo cellInfo : cellInfos) {
			mQiiGridView.addApp(cellInfo);
			mAddedSet.add(cellInfo.id);
		}
	}

	public ArrayList<CellInfo> getApplications() {
		// Returns the live list, so changes by the caller bypass the id set.
		return mAddedCellInfos;
	}

	public IDataChanged getIDataChanged() {
		return mIDataChanged;
	}

	public void setIDataChanged(IDataChanged iDataChanged) {
		this.mIDataChanged = iDataChanged;
	}

	/**
	 * Compares comma-joined id strings, so two lists with the same ids in the same order count as
	 * unchanged.
	 */
	private void onDataChanged(String oldStr) {
		String newStr = getListString();
		if (!oldStr.equals(newStr)) {
			if (this.mIDataChanged != null) {
				this.mIDataChanged.onDataChanged(mAddedCellInfos);
			}
		}
	}

	/**
	 * Ids "a" and "b" give "a,b", and an empty list gives "".
	 */
	private String getListString() {
		String resultStr = "";
		for (int i = 0; i < mAddedCellInfos.size(); i++) {
			if (i > 0) {
				resultStr += ",";
			}
			resultStr += mAddedCellInfos.get(i).id;
		}
		return resultStr;
	}
}
