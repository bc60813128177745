/*
 * Shows a draggable grid of app tiles. The list of apps comes from a local JSON file, and the
 * shown set and its order are kept in shared preferences under one key. On resume, when the grid
 * is still empty, interAppliCenterInfo reads and parses the file and passes the app array to
 * interAppliCenterAppInfoUIDO. That method merges the array with the saved id list, gives the cell
 * lists to the DragLayer and writes the merged ids back. Later drags overwrite the same key
 * through the data-changed callback. Tapping a tile rewrites its url and opens it through
 * interAppliCenterElementOnclick.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QIIActivity;
import com.wellebex.qii.bean.QiiInterAppliCenterApp;
import com.wellebex.qii.bean.QiilnterAppliCenterContentList;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.apps.DragLayer;
import com.wellebex.qii.widget.apps.QiiGridView;
import com.wellebex.qii.widget.apps.QiiScroller;
import com.wellebex.quote.tools.SharedPreferencesManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台交互中心页面
 * 
 */
public class InterAppliCenterFragment extends FragmentBase {
	public static final String TAG = InterAppliCenterFragment.class.getName();
	private static  Gson mGoson = new GsonBuilder().create();
	private View mInterAppliCenterView = null;
	private Context mContext;
	private QiiGridView mInterAppliCenterGV;
	private DragLayer mInterAppliCenterDragLayer;
	private LinearLayout mInterAppliCenterHSVLL;
	private SharedPreferencesManager mPrefer;
	/** 全部应用模块内容 */
	private ArrayList<CellInfo> mTotalList = null;
	/** 已添加（显示）的应用模块内容 */
	private ArrayList<CellInfo> mAddedList = null;

	private QiiScroller mScroller;
	private LinearLayout mInterAppliCenterActInfoLL;
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInterAppliCenterView = View.inflate(inflater.getContext(),
				R.layout.qii_inter_appli_center_main, null);
		mInterAppliCenterActInfoLL=(LinearLayout)mInterAppliCenterView.findViewById(R.id.InterAppliCenterActivityInfo);
		mInterAppliCenterDragLayer = (DragLayer) mInterAppliCenterView
				.findViewById(R.id.draglayer);
		mInterAppliCenterGV = (QiiGridView) mInterAppliCenterView.findViewById(R.id.vgv);
		mInterAppliCenterHSVLL = (LinearLayout) mInterAppliCenterView.findViewById(R.id.InterAppliCenterActivityInfoHSVLL);
		mScroller=(QiiScroller) mInterAppliCenterView.findViewById(R.id.scroll);
		mScroller.setQiiGridView(mInterAppliCenterGV);
		return mInterAppliCenterView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means the fragment must be hosted by QIIActivity, or this throws
		// ClassCastException; onResume relies on the same host to reach its mHandler.
		mContext = (QIIActivity) getActivity();
		mPrefer = new SharedPreferencesManager(mContext);
 
		// Screen width and height are written to the preferences each time the fragment is
		// created, so later readers of these keys get the current values.
		SharedPreferencesManager.setPreferenceValue("key_current_screen_width",
				QiiSsContant.getCurrScreenWidth(getActivity()));
		SharedPreferencesManager.setPreferenceValue("key_current_screen_height",
				QiiSsContant.getCurrScreenHeight(getActivity()));

		//显示帮助层
		QIINotificationHelper.innerHelpDo(getActivity(),"inner_help_center");
	}

	@Override
	public void onResume() {
		super.onResume();
		// the host's title for this page (QIIActivity.changeFrameInfo)
		((QIIActivity) mContext).mHandler.obtainMessage(2197, "YYZX").sendToTarget();
		// The result is discarded; an intent without extras yields null.
		getActivity().getIntent().getStringExtra("goto_page");
			// A child count of at most one counts as "not yet filled", so the file is read and the
			// grid built only once, and later resumes keep the tiles already shown.
			if (mInterAppliCenterGV.getChildCount() <= 1) {
				interAppliCenterInfo();
			}
	}

	/**
	 * 加载本地数据的交互中心方法
	 * 
	 */
	@SuppressWarnings({ "deprecation", "resource" })
	private void interAppliCenterInfo() {
		FileInputStream interAppliCenterIS = null;
		byte[] interCenterByte;
		String jsoninterCenterdata; 
		// UI设置
		QiiInterAppliCenterApp[] interAppliCenters=null;
		try {
			interAppliCenterIS = new FileInputStream(QIIConfig.QII_INTER_CENTER_PATH);
			if (interAppliCenterIS != null) {
				// 按可读取的字节数分配数组
				interCenterByte = new byte[interAppliCenterIS.available()];
				// 将字节流写入到字节数组中
				interAppliCenterIS.read(interCenterByte);
				// 字节数组转换为String
				 jsoninterCenterdata = new String(interCenterByte, "UTF-8");
				// Gson解析JSON数据: the discover tab's file, {applist:[..]}
				QiilnterAppliCenterContentList content = mGoson.fromJson(jsoninterCenterdata,
						new TypeToken<QiilnterAppliCenterContentList>() {
						}.getType());
				// Gson returns null for an empty file, and applist may be absent; either way
				// interAppliCenters stays null and no tiles are built.
				interAppliCenters = content == null ? null : content.getApplist();
				//null增加判断
				if(interAppliCenters!=null){
					interAppliCenterAppInfoUIDO(interAppliCenters);
				}
			}
		} catch (Exception e) {
			// A missing file throws FileNotFoundException, and any read or parse failure is only
			// logged. The grid stays empty, so the next resume tries again.
			e.printStackTrace();
		} finally {
			if (interAppliCenterIS != null) {
				try {
					interAppliCenterIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}






	/**
	 * 交互中心应用UIDO
	 * 
	 * @param interAppliCenters
	 */
	private void interAppliCenterAppInfoUIDO(
			final QiiInterAppliCenterApp[] interAppliCenters) {
		// 以服务端返回的数据为基数进行对比
		if(interAppliCenters!=null){
			// 用来保存全部应用模块内容
			mTotalList = new ArrayList<CellInfo>();
			// 用来保存已添加的应用模块内容
			mAddedList = new ArrayList<CellInfo>();

			List<String> clientAppidTempList=new ArrayList<String>();
			// 保存服务器返回所有数据
			HashMap<String, Integer> serverAppidDataMap=new HashMap<String, Integer>();
			// Maps each app id to its index in the array; if an id appears twice, the later index
			// wins.
			for(int sdata=0;sdata<interAppliCenters.length;sdata++){
				serverAppidDataMap.put(interAppliCenters[sdata].getId(), sdata);
			}
			// 1-based display position shared by both loops, so tiles restored from the saved list
			// always come first.
			int position=0;
			// 保存客户端最后一次操作后内容
			String[] clientAppidArray = mPrefer
					.getSharedPreferStringArray("key_inter_app_center_client_store_array");

		
			// The first pass restores the user's saved order and drops saved ids the server no
			// longer lists. Each matched id is removed from the map, so the second pass sees only
			// apps not in the saved list, and a repeated saved id is placed only once.
			for (int caia = 0; caia < clientAppidArray.length; caia++) {
			boolean exist=serverAppidDataMap.containsKey(clientAppidArray[caia]);
				// 存在
				if (exist) {
					position++;
					CellInfo ci;
					String iconPath;
					int serAppidNo=serverAppidDataMap.get(clientAppidArray[caia]);
					iconPath = QIIConfig.QII_LOCAL_PATH
							+ interAppliCenters[serAppidNo].getIconurl();
					// The tag holds the array index as a string; the add-button listener parses it
					// back to get the app's url and name.
					ci = new CellInfo(
							interAppliCenters[serAppidNo].getId(),
							interAppliCenters[serAppidNo].getName(), iconPath,
							interAppliCenters[serAppidNo].getDescription(),
							 QiiGridView.CellType.TYPE_APP, true, "" + serAppidNo, position);
					// 是否可以移动
					ci.canRemove = interAppliCenters[serAppidNo].getFixed()==0;
					// 是否是新增加
					ci.isNew =interAppliCenters[serAppidNo].getNewflag()==1;
					mAddedList.add(ci);
					mTotalList.add(ci);
					clientAppidTempList.add(clientAppidArray[caia]);
					serverAppidDataMap.remove(clientAppidArray[caia]);
				}	
			}
			

			if(serverAppidDataMap!=null){
					// Remaining entries come out in HashMap iteration order, not array order. Each
					// joins the full list, but only default (dftflag 1) or fixed apps are shown
					// and stored. Example: saved [b, a], server [a, b, c, d], where c is default
					// and d is neither: b and a take positions 1 and 2, c and d take 3 and 4 in
					// map order, and only c is shown.
					Iterator  iterE= serverAppidDataMap.entrySet().iterator();
					while(iterE.hasNext()){
						position++;
						CellInfo ci;
						String iconPath;
						Map.Entry<String, Integer> me=(Map.Entry<String, Integer>) iterE.next();
//						request接口DfltFlag 带入默认值  1 默认
//					    		     0 非默认  
//						Fixed    带入值   1 不可移动
//						         0 可移动
//						NewFlag  带入值  1  是新
//					                     0  非新
						int arrPosi=me.getValue();			
						iconPath = QIIConfig.QII_LOCAL_PATH
								+ interAppliCenters[arrPosi].getIconurl();
						ci = new CellInfo(
								interAppliCenters[arrPosi]
										.getId(),
										interAppliCenters[arrPosi]
												.getName(), iconPath,
										interAppliCenters[arrPosi]
												.getDescription(),
												QiiGridView.CellType.TYPE_APP, true, "" + arrPosi,position);
						// 是否可以移动
						ci.canRemove=interAppliCenters[arrPosi].getFixed()==0;
						// 是否是新增加
						ci.isNew=interAppliCenters[arrPosi].getNewflag()==1;
						if ((interAppliCenters[arrPosi].getDftflag()==1)|| (interAppliCenters[arrPosi].getFixed()==1)) {
							mAddedList.add(ci);
							clientAppidTempList.add(interAppliCenters[arrPosi].getId());
						}
						mTotalList.add(ci);
					}
			}
			

			// The grid and DragLayer are linked both ways, then sized, and only then given the
			// shown and full lists.
			mInterAppliCenterGV.setDragLayer(mInterAppliCenterDragLayer);
			mInterAppliCenterDragLayer.setQiiGridView(mInterAppliCenterGV);
			// 初始化
			mInterAppliCenterDragLayer.initSize(getActivity());
			// 设置已添加的应用
			mInterAppliCenterDragLayer.setApplications(mAddedList);
			// 设置全部应用
			mInterAppliCenterDragLayer.setTotalApplications(mTotalList);
			// 数据改变监听器
			mInterAppliCenterDragLayer
					.setIDataChanged(new DragLayer.IDataChanged() {
						// Receives the currently shown cells; their ids, in list order, replace
						// the stored array, so the next load restores this order.
						@Override
						public void onDataChanged(
								ArrayList<CellInfo> dataList) {
							int len = dataList.size();
							String[] clientIdARR;
							clientIdARR = new String[len];
							for (int k = 0; k < len; k++) {
								CellInfo cellInfo = dataList.get(k);
								clientIdARR[k] = cellInfo.id;
							}
							mPrefer.saveSharePreferStringArray(
									"key_inter_app_center_client_store_array",
									clientIdARR);
						}
					});

			mInterAppliCenterGV
					.setAddButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view's tag is the tile's CellInfo, and its tag string indexes
							// the array captured by this method's final parameter.
							CellInfo cellInfo = (CellInfo) v.getTag();
							// 服务端指定url及标题信息
							int num = Integer.parseInt(cellInfo.tag);
							String appUrl = interAppliCenters[num].getUrl();
							String appName = interAppliCenters[num].getName();
							JSONObject param =new JSONObject();
							String protocol_;
							if (TextUtils.isEmpty(appUrl))
								return;
							// Only urls with a scheme are handled; a url without "://" falls
							// through and nothing is opened.
							if (appUrl.contains("://")) {
								protocol_ = appUrl.substring(0,
										appUrl.indexOf("://"));
								if (protocol_.equals("http")
										|| protocol_.equals("https")) {
									if (!TextUtils.isEmpty(QIIConfig
											.getUserName())) {
										if (appUrl.contains("?")) {
											appUrl = appUrl + "&" + "username"
													+ "=" + QIIConfig.getUserName();
										} else {
											appUrl = appUrl + "?" + "username"
													+ "=" + QIIConfig.getUserName();
										}
									}
									appUrl = "hsopenpage://qiiwebpage?args={'title':'" + appName + "','startpage':'"
											+ appUrl + "'}";
								} else if (protocol_.equals("file")) {
									// file协议：去掉协议头，剩余路径作为起始页
									protocol_ = appUrl
											.substring(
													appUrl.indexOf("://")
															+ "://".length(),
													appUrl.length());
									appUrl = "hsopenpage://qiiwebpage?args={'title':'" + appName + "','startpage':'"
											+ protocol_ + "'}";
								} else if (protocol_.equals("hsopenpage")) {
									// GMU 模板资源
									try {
										// hsopenpage urls keep their text, and the param object
										// carries the host activity's class name and the title,
										// unless args inside the url replace it.
										param.put("goto_page", getActivity().getClass().getName());
										param.put("title", appName);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Urls with any other scheme are passed on unchanged with an empty
								// param object.
								interAppliCenterElementOnclick(appUrl,param);
							}

						}
					});
			// Writes the merged ids right away, so apps the server dropped leave the stored list,
			// and new default or fixed apps join it before any drag.
			saveClientStoreInfo(clientAppidTempList);
		}
	
	}

	/**
	 * UIDO操作后，应存储在客户端内的内容
	 * 
	 * @param clientList
	 */
	private void saveClientStoreInfo(List<String> clientList) {
		// Copies the ids in the same order into an array and overwrites the same key that
		// onDataChanged writes.
		int len = clientList.size();
		String[] clientIdARR;
		clientIdARR = new String[len];
		for (int cia = 0; cia < len; cia++) {
			clientIdARR[cia] = clientList.get(cia);
		}
		mPrefer.saveSharePreferStringArray(
				"key_inter_app_center_client_store_array",
				clientIdARR);
	}


	/**
	 * 交互中心应用图标点击监听器
	 * 
	 * @param appUrl
	 * @param params
	 */
	protected void interAppliCenterElementOnclick(String appUrl,JSONObject params) {
		FragmentActivity activity = getActivity();
		HybridApplication application = HybridApplication.getInstance(activity);
		JSONObject json = application.urlToJSON(appUrl);
		try {
		// A gmu:// url (no hsopenpage template) is opened as it is.
		if (null == json) {
			GmuManager.openGmu(appUrl);
			return;
		}
		// Args embedded in the url take priority over the params built by the click listener.
		if (json.has("args")) {
			params = json.getJSONObject("args");
		}
		// A parsed url without a template makes getString throw; the exception is only logged and
		// nothing opens.
		GmuManager.openGmu(json.getString("template"), null, params, null);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
