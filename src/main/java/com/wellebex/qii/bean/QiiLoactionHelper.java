/*
 * Finds the phone's position and then asks the server for nearby shares, driving a radar screen's
 * text, timer and animation. The setters for the text view, timer and fragment must run before
 * startTelphoneLocationDiscover, because the delayed steps post through the text view and stop the
 * fragment's animation. Discovery listens to GPS, adds network updates after 2.5 s if there is
 * still no fix, and gives up after 5 s. The first fix triggers requestData 2 s later, and the
 * handler either opens the result page or shows the empty message. Latitude and longitude of 0.0
 * act as the shared "no fix yet" marker for every delayed check.
 */
package com.wellebex.qii.bean;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.fragment.RardarFragment;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiLoactionHelper implements LocationListener{
	
	/**
	 * Static, so these limits and the access object are shared by all helper instances.
	 */
	public static String requestMaxCount = "20";//请求条数
	public static String requestMaxDistance = "500";//请求时距离上限
	/**
	 * Starts empty and is replaced by the server's "access" object after each non-empty result,
	 * then sent back with the next request.
	 */
	public static JSONObject accessParamObj = new JSONObject();
	
	/**
	 * Ensures only the first fix after a start triggers a request. The timeout also sets it, so a
	 * fix that arrives later is ignored.
	 */
	private Boolean isGetLoaction = false;
	private LocationManager locationManager;
	private double latitude;
	private double longitude;
	private Context mContext;
	private Activity mActivity;
	private TextView mExploretext;
	private Timer mTimer;
	

	public void setTimer(Timer mTimer) {
		this.mTimer = mTimer;
	}

	public void setExploretext(TextView mExploretext) {
		this.mExploretext = mExploretext;
	}
	
	public void setmRardarFragment(RardarFragment mRardarFragment) {
		this.mRardarFragment = mRardarFragment;
	}

	private RardarFragment mRardarFragment;
	
	public QiiLoactionHelper(Context context,Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}
	public double getLatitude(){
		return latitude;
	}
	public double getLongitude(){
		return longitude;
	}
	/*
	 * GPS定位
	 */
	public void startTelphoneLocationDiscover(){
		try {
			isGetLoaction = false;
			// Resets the marker for the delayed checks, so a genuine fix at exactly 0,0 would
			// still read as no fix.
			latitude = 0.0;
			longitude = 0.0;
			locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			// Asks for updates no more than every 1000 ms or 1 m of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
			//2.5秒后,说明GPS没定位到,但是判断网络如果可以连上,可以开启网络定位
			mExploretext.postDelayed((new Runnable(){  public void run() {
				if((latitude == 0.0)&&(longitude == 0.0)&&(QIIHttpPost.isNetworkConnected())){
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, QiiLoactionHelper.this);
				}
	           } 
	        }), 2500);
			// Called right after scheduling the fallback, so the 5000 ms timeout is counted from
			// the start of discovery, not from the network fallback.
			this.stopDiscover();
		} catch (Exception e) {
			e.printStackTrace();
			this.stopDiscover();
		}
	}
	/*
	 * 5秒后仍未定位到则停止搜索
	 */
	public void stopDiscover(){
		mExploretext.postDelayed((new Runnable(){  public void run() {
			// Any non-zero coordinate means a fix arrived, so the timeout does nothing.
			if((latitude != 0.0)||(longitude != 0.0)){
				return;
			}
			RardarFragment.isNeedStartAnimation = false;
			if(mTimer != null){
				mTimer.cancel();
			}
			mRardarFragment.stopAnimation();
			mExploretext.setText("附近还没有分享，回头再试试吧");
			// Marks the search done so a late fix cannot start a request.
			isGetLoaction = true;
            } 
         }), 5000);
	}
	/*
	 * 停止局部定位的监听
	 */
	public void removeLocationUpdate(){
		if(locationManager!=null){
			locationManager.removeUpdates(this);	//停止监听
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// The listener stays registered, so later updates arrive but are skipped until discovery
		// is restarted.
		if(!isGetLoaction){
			isGetLoaction = true;
			latitude = location.getLatitude();
			longitude= location.getLongitude();
			System.out.println("您的位置是...." + "=" + latitude + "  , " + longitude);
			//2秒后,发送请求来获取数据列表
			mExploretext.postDelayed((new Runnable(){  
				public void run() {requestData();}
			}), 2000);
		}
	}
	public void requestData(){
		try {
			JSONObject reqParamObj = new JSONObject();//请求参数
			String hsid = QIIConfig.getHsid();//用户认证信息
			String src = CommonApplication.getInstance().getPackageName();
			// The user's hsid is sent only when the login check passes, otherwise an empty hsid is
			// sent.
			if(QiiSsContant.checkLoginAuth(mContext)){
				reqParamObj.put("hsid", hsid);
			}else{
				reqParamObj.put("hsid", "");
			}
			reqParamObj.put("src", src);
			reqParamObj.put("type", "");
			reqParamObj.put("distance", QiiLoactionHelper.requestMaxDistance);
			reqParamObj.put("longitude", longitude);
			reqParamObj.put("latitude", latitude);
			reqParamObj.put("size", QiiLoactionHelper.requestMaxCount);
			reqParamObj.put("access", accessParamObj);
			QIIHttpPost.sendPost("100001",reqParamObj,mRardarResultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private Handler mRardarResultHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg){
			// Any reply that is not a JSONObject is ignored, leaving the timer, animation and text
			// untouched.
			if(msg.obj instanceof JSONObject){
				RardarFragment.isNeedStartAnimation = false;
				if(mTimer != null){
					mTimer.cancel();
				}
				mRardarFragment.stopAnimation();
				JSONObject retObj = (JSONObject)msg.obj;
				if(retObj == null){
					mExploretext.setText("附近还没有分享，回头再试试吧");
				}else{
					JSONArray result;
					try {
						// A missing "data" or "list" key throws JSONException and falls through to
						// the empty message.
						result = retObj.getJSONObject("data").getJSONArray("list");
						// A non-empty list saves the access object, opens the result page with the
						// list under "extraParam", and then finishes the activity.
						if(result.length()>0){
							//解析access对象
							accessParamObj = retObj.getJSONObject("data").getJSONObject("access");
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("extraParam", result);
							Bundle param = new Bundle();
							param.putParcelable("key_gmu_config", mRardarFragment.getGMUConfig());
							GmuManager.openGmu("gmu://rardar_result", jsonObject, param);
							mActivity.finish();
							mExploretext.setText("点击雷达，开始搜索");
						}else if(result.length()==0){
							mExploretext.setText("附近还没有分享，回头再试试吧");
						}
					} catch (JSONException e) {
						mExploretext.setText("附近还没有分享，回头再试试吧");
						e.printStackTrace();
					}
				}
			}
		}
	};
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
