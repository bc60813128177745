/*
 * Home fragment that shows dynamic channels as a grid of menu items and marks the channels that
 * have new content. On each resume it first builds the grid from a cached channel file (flag 0).
 * Then, if enough time has passed since the last check, it starts a background request; the
 * since-id response (flag 1) rebuilds the same grid with fresh new-flags. getResponseReturnDo
 * builds the items, and getChannelIsLastData compares each channel's latest id with one saved in
 * shared preferences. Tapping an item opens the channel list activity.
 */
package com.wellebex.qii.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.framework.CommonMenuItem;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QIIActivity;
import com.wellebex.qii.activity.QiiSocialDynamicChannelListActivity;
import com.wellebex.qii.adapter.CommonHomeMenuAdapter;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannel;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannelContent;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannelSinceId;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannelSinceIdContent;
import com.wellebex.qii.tools.BehaviorCache;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.SharedPreferencesManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeDynamicChannelFragment extends CommonAsyncTaskFragmentBase
{

	/**
	 * Set by getContentView; the flag 1 path reads its current items, so it must already hold the
	 * cached grid.
	 */
	private GridView mDynamicChannelGridView =null;
	/**
	 * Set in onCreate from the host activity; getContentView and the item click listener use it.
	 */
	private Context mContext;
	
	/**
	 * The handler is passed to the async task and only forwards to the default message handling.
	 */
	@SuppressLint("HandlerLeak")
	public Handler  mHandler = new Handler(){//在主UI线程中处理消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	

	
	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// The home_menu layout's root must be a GridView for this cast to succeed.
		mDynamicChannelGridView = (GridView) View.inflate(inflater.getContext(), R.layout.home_menu, null);

		// Spacing of 5 is set only when getDisplayMetrics returns 2 or more; the padding below is
		// applied either way.
		if (QiiSsContant.getDisplayMetrics(mContext) >= 2) {
			mDynamicChannelGridView.setHorizontalSpacing(5);
			mDynamicChannelGridView.setVerticalSpacing(5);
		}
		mDynamicChannelGridView.setPadding(15, 35, 15, 35);
		return mDynamicChannelGridView;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The cast requires a QIIActivity host.
		mContext = (QIIActivity)getActivity();
		BehaviorCache.addAction(mContext, "004");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Local data is loaded first so the grid exists before any server response is mapped onto
		// its positions.
		loadChannel();
		requestDataFromServer();
	}
	
	private void loadChannel() {
		FileInputStream fis = null;

		try {
			// The whole file is read into one buffer sized by available(); any failure, such as a
			// missing file, is printed and leaves the grid as it was.
			fis = new FileInputStream(QIIConfig.QII_CHANNEL_PATH);
			if (fis != null) {
				byte[] returnByte = new byte[fis.available()];
				fis.read(returnByte);
				String jsonStr = new String(returnByte, "UTF-8");
				// Flag 0 marks this text as local data for the base class's response handling.
				getResponse(jsonStr, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从服务器获取数据
	 */
	private void requestDataFromServer()
	{
		// The last check time is saved only when a since-id response arrives, so a request that
		// brings no response does not delay the next attempt; 5 is the threshold handed to
		// getTimeDiffence.
		boolean timeFlag = QiiSsContant.getTimeDiffence(SharedPreferencesManager.getStringPreferenceSaveValue("dynamic_channel_count_time"),5);
		if (timeFlag)
		{//距上次请求的间隔足够时才请求，否则不请求
			GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask();
			getDataAsyncTask.execute(this, getActivity(), mHandler, "getData");
		}
	}
	
	@Override
	public HashMap<String, Object> getRequestHashmapParam()
	{
		// Sets the base class's request number before the parameters are used; the token is sent
		// empty.
		mRequestFuncNum = "40002";
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();

		currParamMap.put("token", "");

		try {
			// If UTF-8 encoding were unsupported, the username would be left out of the map.
			currParamMap.put("username", URLEncoder.encode(QIIConfig.getUserName(),"UTF-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return currParamMap;
	}

	@Override
	public void getResponseReturnDo_DynamicChannelData(
			QiiSocialContractDynamicChannelContent ssDynamicChannelData, int flag)
	{
		// A null response is ignored and the grid keeps its current items.
		if (ssDynamicChannelData != null) 
		{
			QiiSocialContractDynamicChannel[] ssDynamicChannelDataArray = ssDynamicChannelData.getContent().getChlist();
			getResponseReturnDo(ssDynamicChannelDataArray, null, flag);
		}
	}

	@Override
	public void getResponseReturnDo_DynamicChannelSinceId(
			QiiSocialContractDynamicChannelSinceIdContent ssDynamicChannelSinceId, int flag) 
	{
		if (ssDynamicChannelSinceId != null) 
		{
			QiiSocialContractDynamicChannelSinceId[] ssDynamicChannelSinceIdDataArray = ssDynamicChannelSinceId.getContent().getChLastIds();
			
			//动态频道是否有新数据的标记时间
			SharedPreferencesManager.setPreferenceValue("dynamic_channel_count_time", QiiSsContant.getCurrentTime());
			
			getResponseReturnDo(null, ssDynamicChannelSinceIdDataArray, flag);
		}
	}
	
	 /** 
	  * 
	  * @param ssdcDatas : 动态频道频道Array
	  * @param ssSinceIDdatas : 动态频道频道最后一个消息的ID Array
	  * @param flag : 从本地读取数据还是从网络请求数据，0，本地：1，网络。
	  */
	 private void getResponseReturnDo(QiiSocialContractDynamicChannel[] ssdcDatas, QiiSocialContractDynamicChannelSinceId[] ssSinceIDdatas, int flag)
	 {
		 	int length;
			// The length comes from the channel array only for local data; otherwise the since-id
			// array sets it. For example, 6 cached channels with flag 0 give 6 items, and 4 since
			// ids with flag 1 give at most 4.
			if((ssdcDatas != null) && (flag == 0)) {
				length = ssdcDatas.length;
			} else {
				length = ssSinceIDdatas.length;
			}
			
			
			ArrayList<CommonMenuItem> menus = new ArrayList<CommonMenuItem>(length);
			CommonMenuItem menuItemInstance = null;
			CommonMenuItem commMenuItem = null;
			
			for(int ssdc=0; ssdc<length; ssdc++) {
				
				// A flag other than 0 or 1 adds nothing, which leaves an empty grid.
				if(flag == 0) {
					String channelIds = ssdcDatas[ssdc].getId();
					String channelPic = QIIConfig.QII_LOCAL_PATH + ssdcDatas[ssdc].getIconurl();
					String channelName = ssdcDatas[ssdc].getTitle();
					
					boolean newFlag = SharedPreferencesManager.getBooleanPreferenceSaveValue("DCLD_new_flag_"+channelIds); // 是否有数据更新
					// Channel ids must be numeric, because parseInt throws otherwise; the new-flag
					// is the value getChannelIsLastData last saved for this id.
					menuItemInstance = new CommonMenuItem(Integer.parseInt(channelIds), channelName, channelPic, 0, newFlag);
					
					menus.add(menuItemInstance);
				} else if(flag == 1) {
					// Pairs the since-id entries with the grid items by position. This assumes the
					// server order matches the cached list. Positions with no grid item are skipped.
					commMenuItem = ssdc < mDynamicChannelGridView.getCount() ? (CommonMenuItem) mDynamicChannelGridView.getItemAtPosition(ssdc) : null;
					if (commMenuItem == null) {
						continue;
					}
					
					// Id, icon and title are copied from the existing item; only the new-flag is
					// recomputed.
					int channId = commMenuItem.mId;
					String channelPic = commMenuItem.mIconPath;
					String channelName = commMenuItem.Title;
					
	                boolean newFlag = getChannelIsLastData(channId,ssdc,ssSinceIDdatas);
					
					menuItemInstance = new CommonMenuItem(channId, channelName, channelPic, 0, newFlag);
					menus.add(menuItemInstance);
				}
				
			}
			

			// Every call sets a new adapter, which replaces the previous items rather than merging
			// with them.
			CommonHomeMenuAdapter adapter = new CommonHomeMenuAdapter(getActivity(),menus);
			
			mDynamicChannelGridView.setAdapter(adapter);
			
			
			mDynamicChannelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id)
				{
					CommonMenuItem menuItem = (CommonMenuItem) parent.getItemAtPosition(position);
					int channelIds = menuItem.mId;
					String channelName = menuItem.Title;
					// The badge is hidden only on the tapped view; the stored flag is not cleared
					// here.
					boolean newFlag = SharedPreferencesManager.getBooleanPreferenceSaveValue("DCLD_new_flag_"+channelIds);
					if(newFlag) {
						ImageView channelNewIV = (ImageView) v.findViewById(R.id.CommonGvItemNewestFlagIV);
						channelNewIV.setVisibility(View.GONE);
					}
					
					Intent channelIntent = new Intent();
					//设置Intent的Class属性
					channelIntent.setClass(mContext, QiiSocialDynamicChannelListActivity.class);
					// The list activity receives the numeric id, the title and this fragment's
					// class name.
					channelIntent.putExtra("id", channelIds);
					channelIntent.putExtra("dynamic_channel_name", channelName);
					channelIntent.putExtra("goto_page",HomeDynamicChannelFragment.class.getName());
					startActivity(channelIntent);//跳转到动态频道列表界面
				}
				
			});
			
			adapter.notifyDataSetChanged();
			
			

	 }
	 
	 // 比较频道最新消息ID与本地保存的ID，判断并记录该频道是否有新数据
	 private boolean getChannelIsLastData(int channId,int ssdc, QiiSocialContractDynamicChannelSinceId[] dynaChanSinceIdArrays) {
	      
		 // The since-id entry is taken from the same position as the grid item, not looked up by
		 // channel id.
		 QiiSocialContractDynamicChannelSinceId dynaChanSinceId_ = dynaChanSinceIdArrays[ssdc];
		 String channcelId = dynaChanSinceId_.getCid(); // 频道id
		 boolean isNew = false;
		 // An empty channel id skips the comparison and leaves isNew false.
		 if(!TextUtils.isEmpty(channcelId)) {

			 String newSinceId = dynaChanSinceId_.getWid();
			 String oldSinceId =  SharedPreferencesManager.getStringPreferenceSaveValue("DCLD_since_id_"+channcelId);
			 // For example, saved 120 with server 120 gives false, saved 120 with server 121 gives
			 // true, and nothing saved gives true. This method only reads the saved since id and
			 // never updates it.
			 if(!TextUtils.isEmpty(oldSinceId)) {
				 if(!TextUtils.isEmpty(oldSinceId) && oldSinceId.equals(newSinceId)) {
					 isNew = false;
				 } else {
					 isNew = true;
				 }
			 } else {
				 isNew = true;
			 }
			 
		 }
		 

		 
		  // The result is saved so that the local path and the click listener read the same flag.
		  SharedPreferencesManager.setPreferenceValue("DCLD_new_flag_"+channcelId,isNew);
		   
		  return isNew;
		  
	 }
    
}
