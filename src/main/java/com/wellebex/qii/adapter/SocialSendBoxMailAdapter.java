/*
 * A list adapter over Items added with addItem. Each row shows title, time, content and cause and
 * carries the item's send-box index, which the resend button posts to the page's Handler.
 */
package com.wellebex.qii.adapter;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;

/**
 * 发件箱列表. 每行的tag为发件箱下标; 点"重发"把下标以消息2307交给页面.
 */
public class SocialSendBoxMailAdapter extends BaseAdapter {

	private ArrayList<Item> items = new ArrayList<Item>();
	private Context mContext;
	private Activity mActivity;
	private Handler mHandler;
	private LayoutInflater mInflater;

	public SocialSendBoxMailAdapter(Context c, Activity act, Handler handler) {
		mContext = c;
		mActivity = act;
		mHandler = handler;
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is just the position.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in full below, listener included, so nothing from the previous
		// item survives.
		View view = convertView != null ? convertView
				: mInflater.inflate(R.layout.qii_social_send_box_mail_item, parent, false);
		final Item item = items.get(position);
		TextView titleTV = (TextView) view.findViewById(R.id.SendBoxTitleTV);
		titleTV.setText(item.mTitle);
		// An empty title hides the title line.
		titleTV.setVisibility(item.mTitle.length() == 0 ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(R.id.SendBoxTimeTV)).setText(item.mTime);
		((TextView) view.findViewById(R.id.SendBoxContentTV)).setText(item.mContent);
		((TextView) view.findViewById(R.id.SendBoxCauseTV)).setText(item.mCause);
		view.findViewById(R.id.SendBoxResendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resend(item.mIndex);
			}
		});
		// The tag is the send-box index, not the list position.
		view.setTag(item.mIndex);
		return view;
	}

	/**
	 * The page records the index on 2307 and asks for authorisation when there is none, or sends
	 * the resend request for that index.
	 */
	private void resend(int index) {
		// The index goes in the message's obj as an Integer and is handled on the Handler's
		// thread.
		mHandler.sendMessage(mHandler.obtainMessage(2307, index));
	}

	public void addItem(int index, String title, String time, String content, String cause) {
		// Items keep the order added; duplicate indexes are not checked.
		items.add(new Item(index, title, time, content, cause));
	}

	public class Item {
		public int mIndex;
		public String mTitle;
		public String mTime;
		public String mContent;
		public String mCause;

		public Item(int index, String title, String time, String content, String cause) {
			mIndex = index;
			mTitle = title;
			mTime = time;
			mContent = content;
			mCause = cause;
		}
	}
}
