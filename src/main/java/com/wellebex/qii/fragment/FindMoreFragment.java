/*
 * Shows a searchable list of client entries fetched as JSON from the portal root and lets the user
 * open an entry's page, open its detail view, or add it to or remove it from a stored collection.
 * getContentView builds the view, creates the adapter and starts a background POST. The result
 * comes back through a main-thread handler that passes the "clients" array to the adapter. Each
 * edit in the search box starts another keyword request, and its result replaces the list in the
 * same way. The bottom menu bar is hidden while this fragment is resumed and shown again on pause
 * or when another page is opened.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiInterAppliCenterApp;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.apps.QiiGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMoreFragment extends FragmentLightGmu {

	private View findMoreLayout;
	private EditText searchEditText;
	private ImageView lightbakimageView;
	private ListView findMoreDataList;
	private FindMoreDataItemAdapter findMoreDataItemAdapter;
	
	/**
	 * Handles the initial list response. The Handler binds to the Looper of the thread that builds
	 * the fragment. It dismisses the progress dialog first, so the dialog also closes on the empty
	 * message sent when the request throws. In that case msg.obj is null, so getJSONArray throws,
	 * the exception is caught and the list stays as it was.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	QIINotificationHelper.dismissProgressDialog();
            try {
            	if (findMoreDataItemAdapter != null) {
	                JSONObject retObj = (JSONObject) msg.obj;
	                // The response must be an object holding a "clients" array; otherwise the
	                // JSONException is caught and the previous rows stay.
	                findMoreDataItemAdapter.setListJSONArray(retObj.getJSONArray("clients"));
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private Handler mClientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
            	if (findMoreDataItemAdapter != null) {
            		@SuppressWarnings("unused")
					JSONObject retObj = (JSONObject) msg.obj;
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Handles keyword search responses. Unlike mHandler it never touches the progress dialog, and
     * it only receives messages after an HTTP 200, because requestSearchInfo sends nothing on
     * failure.
     */
    private Handler mRequestSearchInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
            	if (findMoreDataItemAdapter != null) {
	               JSONObject retObj = (JSONObject) msg.obj;
	               findMoreDataItemAdapter.setListJSONArray(retObj.getJSONArray("clients"));
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The clicked item is the raw JSONObject returned by the adapter's getItem.
				JSONObject jsonValue = (JSONObject) parent.getItemAtPosition(position);
				JSONObject json = new JSONObject();
				json.put("title",jsonValue.getString("detail"));
				// insert the suffix before the last path segment
				String tempUrl = jsonValue.getString("url");
				int index = tempUrl.lastIndexOf("/"); 
				String firsturl = tempUrl.substring(0, index);
				firsturl = firsturl + "-8018501943951371";
				String thirdurl = tempUrl.substring(index,tempUrl.length());
				tempUrl = firsturl + thirdurl;
				json.put("startPage", tempUrl);
				GmuManager.openGmu("qiiwebpage", null, json, null);
				showMenuBar(true);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
	@Override 
    public void onResume() { 
		// Hidden on every resume. Re-binding the rows makes each getView read the stored
		// collection again, so collect states changed while this fragment was paused are shown.
		showMenuBar(false);
		if (findMoreDataItemAdapter != null) {
			findMoreDataItemAdapter.notifyDataSetChanged();
		}
		super.onResume(); 
	} 
	
	@Override 
    public void onPause() { 
		super.onPause();
		// Restores the menu bar for whatever screen comes next.
		showMenuBar(true);
	} 
	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// FragmentBase calls this only while its content view is null, so the list request below
		// runs once per fragment instance, not on every view re-creation.
		findMoreLayout = View.inflate(inflater.getContext(),R.layout.findmore_listview_parent, null);
		findMoreDataList=(ListView) findMoreLayout.findViewById(R.id.findmoredatalist);
		searchEditText=(EditText) findMoreLayout.findViewById(R.id.searchEditText);
		lightbakimageView=(ImageView) findMoreLayout.findViewById(R.id.lightbakimageView);
		lightbakimageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject js = new JSONObject();
					js.put("title", "");
					// Opens the portal root page itself, with an empty title.
					js.put("startPage", CommonApplication.getInstance().getString(R.string.find_more_portal_root));
					GmuManager.openGmu("qiiwebpage", null, js, null);
					showMenuBar(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The adapter exists before the request starts, so the handlers' null check passes when a
		// response arrives.
		findMoreDataItemAdapter = new FindMoreDataItemAdapter(inflater.getContext());
		requestListDataByURL(mHandler);
		// The response is queued to the main thread and cannot be handled before this method
		// returns, so the dialog is always shown before mHandler dismisses it.
		QIINotificationHelper.showProgressDilalog(getActivity(), false);
		findMoreDataList.setAdapter(findMoreDataItemAdapter);
		findMoreDataList.setOnItemClickListener(onItemClickListener);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {  
				// Fires one request per edit, including an empty keyword when the box is cleared.
				// Each response replaces the rows in the order the responses arrive.
				requestSearchInfo(mRequestSearchInfoHandler,s.toString());
			}
		});
		return findMoreLayout;
	}
	
	@SuppressWarnings("unused")
	private void requestListDataByURL(final Handler handler) {
        // The root string resource is joined directly to "client/list.json", so it has to end with
        // "/".
        final String MAIN_URL = CommonApplication.getInstance().getString(R.string.find_more_portal_root) + "client/list.json";		
        // A new thread per call keeps the blocking HTTP call off the main thread; only the Message
        // crosses back.
        new Thread(new Runnable() {
            public void run() {
                try {	           	
                	HttpClient httpClient = new DefaultHttpClient();
                	// 30000 ms limits for connecting and for waiting on data.
                	httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                	httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
                    HttpPost httpPost = new HttpPost(MAIN_URL);
                    HttpResponse httpResp = httpClient.execute(httpPost);
                    // Only a 200 response is read, decoded as UTF-8 and parsed; a body that is not
                    // a JSON object throws into the catch below.
                    if (httpResp.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                        JSONObject resultObj = new JSONObject(result);
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.obj = resultObj;
                            handler.sendMessage(msg);
                        }
                    }                	
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        // An empty message (what 0, obj null) is enough for mHandler to dismiss
                        // the progress dialog.
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }
	
	private void requestSearchInfo(final Handler handler,final String param){
        new Thread(new Runnable() {
            public void run() {
                try {	           	
                	HttpClient httpClient = new DefaultHttpClient();
                	httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                	httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
                    // The keyword is URL-encoded as UTF-8, so spaces and non-ASCII text survive in
                    // the query; e.g. "a b" becomes "a+b".
                    HttpPost httpPost = new HttpPost(CommonApplication.getInstance().getString(R.string.find_more_portal_root) + "client/list.json?keyword=" + URLEncoder.encode(param, "UTF-8"));
                    HttpResponse httpResp = httpClient.execute(httpPost);
                    if (httpResp.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                        JSONObject resultObj = new JSONObject(result);
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.obj = resultObj;
                            handler.sendMessage(msg);
                        }
                    }                	
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}
	
	/**
	 * Same POST-and-parse flow for a caller-given URL; a parsed object is forwarded only on HTTP
	 * 200, and failures are only logged.
	 */
	private void requestClientVersionByURL(final String url, final Handler handler) {
       new Thread(new Runnable() {
           public void run() {
               try {	           	
               	HttpClient httpClient = new DefaultHttpClient();
               	httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
               	httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
                   HttpPost httpPost = new HttpPost(url);
                   HttpResponse httpResp = httpClient.execute(httpPost);
                   if (httpResp.getStatusLine().getStatusCode() == 200) {
                       String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                       JSONObject resultObj = new JSONObject(result);
                       if (handler != null) {
                           Message msg = handler.obtainMessage();
                           msg.obj = resultObj;
                           handler.sendMessage(msg);
                       }
                   }                	
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       }).start();
	}
	
    @Override
	protected String getPrimaryTitle() {
		return "发现更多";
	}
    
    /**
     * Rows are backed by a JSONArray of client objects. Each object needs "desc", "name", "img",
     * "detail", "accessNum" and "url"; a missing key throws in getView and is caught, leaving that
     * row only partly bound.
     */
    class FindMoreDataItemAdapter extends BaseAdapter {
		private JSONArray listJSONArray;
		private Context mContext;
		private TextView clientVersion;
		private String mClientId;
		
		public FindMoreDataItemAdapter(Context context) {
			this.mContext = context;
		}
		
		public void setListJSONArray(JSONArray listJSONArray) {
			this.listJSONArray = listJSONArray;
			notifyDataSetChanged();
		}
		
		public void setClientId(String param) {
			mClientId = param;
		}
		
		public JSONArray getListJSONArray() {
			return listJSONArray;
		}
		
		@Override
		public int getCount() {
			// A null array or an empty one gives zero rows.
			return listJSONArray != null && listJSONArray.length() > 0 ? listJSONArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				// An out-of-range position is caught and returns null.
				o = listJSONArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Recycled views keep the previous row's visibility, colors and listeners, so
				// every one of them is set again below.
				view = View.inflate(mContext, R.layout.findmore_listview_dataitem, null);
			}
			try {
				final JSONObject jsonObject = listJSONArray.getJSONObject(position);
				//业务图标
				final ImageView img =(ImageView) view.findViewById(R.id.img);
				// Enabled so the collect click can take the displayed icon bitmap from the drawing
				// cache.
				img.setDrawingCacheEnabled(true);
				
				//业务名称
				final TextView detail=(TextView) view.findViewById(R.id.detail);
				//访问量
				final TextView accessNum=(TextView) view.findViewById(R.id.accessNum);
				//收藏
				final TextView store = (TextView) view.findViewById(R.id.store);
				//业务描述
				final TextView desc=(TextView) view.findViewById(R.id.desc);
				//更多
				final TextView moreDetail = (TextView) view.findViewById(R.id.moreDetail);
				
				moreDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final JSONObject jsonObjectTarget = new JSONObject();
							jsonObjectTarget.put("param",jsonObject);
							// Hands the whole entry object to the detail page under "param".
							GmuManager.openGmu("gmu://findmoredetail", jsonObjectTarget, null);
							showMenuBar(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				final ImageView view1=(ImageView)view.findViewById(R.id.rightarraor);
				final TextView view2=(TextView)view.findViewById(R.id.shouqi);
				final View findmoredatalistitem_down = view.findViewById(R.id.findmoredatalistitem_down);
				// Every bind starts with the extra section collapsed.
				findmoredatalistitem_down.setVisibility(View.GONE);
				TextView briefintroduce = (TextView)view.findViewById(R.id.briefintroduce);
				final LinearLayout  findmoredatalistitem_down_1=(LinearLayout)view.findViewById(R.id.findmoredatalistitem_down_1);
				
				String secondPartContent = "";
				String wholeContent = jsonObject.getString("desc");
				String firstPartContent ;
				// E.g. a 12-char desc "ABCDEFGHIJKL" gives "ABCDEFGHIJ..." as the brief text and
				// "KL" as the second part, with that section visible. A desc of 10 chars or fewer
				// still gets "..." and the section stays hidden.
				if (wholeContent.length() > 10) {
					firstPartContent = wholeContent.substring(0, 10) + "...";
					secondPartContent = wholeContent.substring(10,wholeContent.length());
				}else {
					firstPartContent = wholeContent + "...";
				}
				
				briefintroduce.setText(firstPartContent);
				
				// E.g. name "x" and img "i.png" load root + "apps/x/i.png".
				String imgUrl = CommonApplication.getInstance().getString(R.string.find_more_portal_root) + "apps/"+jsonObject.getString("name")+"/"+jsonObject.getString("img");
				ImageLoader.getInstance().displayImage(imgUrl,img,CommonApplication.mOptions);
				detail.setText(jsonObject.getString("detail"));
				accessNum.setText(jsonObject.getString("accessNum"));
				if(!secondPartContent.equals("")){
					desc.setText(secondPartContent);
					findmoredatalistitem_down_1.setVisibility(View.VISIBLE);
				}else{
					findmoredatalistitem_down_1.setVisibility(View.GONE);
				}
				
				final String finalNeedStoreUrl;
				String tempUrl = jsonObject.getString("url");
				// Adds the suffix only when it is absent, giving the URL form that collect entries
				// are stored and matched with.
				if(!tempUrl.contains("-8018501943951371")){
					int index = tempUrl.lastIndexOf("/"); 
					String firsturl = tempUrl.substring(0, index);
					firsturl = firsturl + "-8018501943951371";
					String thirdurl = tempUrl.substring(index,tempUrl.length());
					tempUrl = firsturl + thirdurl;
					
					finalNeedStoreUrl = tempUrl;
				}else{
					finalNeedStoreUrl = tempUrl;
				}
				final String needStoreHead = jsonObject.getString("detail");
				
				boolean isNeedStoreFlag = true;
				store.setTag(isNeedStoreFlag);
				// Selected means not yet collected, so a tap collects. The stored collection is
				// read again for every row bound.
				ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(getActivity());
				if (cels != null && cels.size() > 0) {
					isNeedStoreFlag = true;
					store.setTextColor(getResources().getColor(R.color.findmore_store_gray));
					store.setBackgroundResource(R.drawable.storeacitve);
					for(CellInfo c : cels){
						boolean isIdentical = c.qiiInterAppliCenterApp.getUrl().contains(finalNeedStoreUrl);
						if(isIdentical){
							store.setTextColor(getResources().getColor(R.color.findmore_store_orange));
							store.setBackgroundResource(R.drawable.storelazy);
							isNeedStoreFlag = false;
							break;
						}
					}
				}else {
					store.setTextColor(getResources().getColor(R.color.findmore_store_gray));
					store.setBackgroundResource(R.drawable.storeacitve);
					isNeedStoreFlag = true;
				}
				
				// 设置选中值
				store.setSelected(isNeedStoreFlag);
				
				store.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//收藏
						if(store.isSelected()){
							store.setSelected(false);
							store.setTextColor(getResources().getColor(R.color.findmore_store_orange));
							store.setBackgroundResource(R.drawable.storelazy);
							
							ImageFileCache file = new ImageFileCache();
							// Takes the icon bitmap from the drawing cache enabled when the row
							// was bound.
							String path = file.saveUserBitmapWithMd5(img.getDrawingCache(), finalNeedStoreUrl);
							img.setDrawingCacheEnabled(false);
							CellInfo sCell = new CellInfo("", needStoreHead, path , "desc", QiiGridView.CellType.TYPE_COLLECT, true, needStoreHead,0);
							
							QiiInterAppliCenterApp app = new QiiInterAppliCenterApp();
							sCell.qiiInterAppliCenterApp = app;
							sCell.qiiInterAppliCenterApp.setUrl("gmu://web_light?startPage="+finalNeedStoreUrl);
							sCell.qiiInterAppliCenterApp.setName(needStoreHead);
							sCell.isNewAdd = true;
							sCell.isCollect = true;
							
							ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(getActivity());
							boolean hasCollect = (cels != null && cels.size() > 0) ? true : false;
							if(hasCollect){
								// New entries always go first; an empty stored list is replaced by
								// a fresh one.
								cels.add(0, sCell);
							}else {
								cels = new ArrayList<CellInfo>();
								cels.add(0, sCell);
							}
							
							QiiSsContant.saveMyCollects(getActivity(), cels);
						}else if(!store.isSelected()){
							store.setSelected(true);
							store.setTextColor(getResources().getColor(R.color.findmore_store_gray));
							store.setBackgroundResource(R.drawable.storeacitve);
							
							ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(getActivity());
							ListIterator<CellInfo> it = cels.listIterator();
							while (it.hasNext()) {
								CellInfo cellInfo = it.next();
								// Removes only the first stored entry whose URL contains this one,
								// then saves the rest.
								if (cellInfo.qiiInterAppliCenterApp.getUrl().contains(finalNeedStoreUrl)) {
									it.remove();
									break;
								}
							}
							QiiSsContant.saveMyCollects(getActivity(), cels);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
    }

}
