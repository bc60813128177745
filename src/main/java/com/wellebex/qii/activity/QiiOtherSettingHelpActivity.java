/*
 * Shows a fixed settings-and-help menu. The labels of sSettingHelpList fill a plain ArrayAdapter
 * list. Tapping a row looks up the page name by the row's text and opens it through GmuManager.
 * The title bar's two buttons are wired to mOnClickListenerDo but hidden, and the bottom text is
 * hidden too. Rows are matched by their text, so the map keys are both the shown labels and the
 * lookup keys.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.qii.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * 设置与帮助
 */
public class QiiOtherSettingHelpActivity extends HybridActivity {
	public static final String TAG = "QIISettingHelpActivity";
	private Context mContext;
	

	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mTopTV;
	private TextView mBottomTV;

	private ListView mApiListView;
	TextView mEmptyTV;

	private static final String DEST_ACTIVITY_PACKAGE_NAME= "com.wellebex.qii.activity";
    /**
     * Insertion order sets the list order; the keys are the shown labels and the values are the
     * page names (xml/template) of the screens, activities and fragments alike.
     */
    private static final LinkedHashMap<String, String> sSettingHelpList;
    static {
    	sSettingHelpList = new LinkedHashMap<String, String>();
    	sSettingHelpList.put("发件箱","QII_SEND_BOX");
    	sSettingHelpList.put("设置参数上传","quote_settings");
    	sSettingHelpList.put("问题反馈","QII_SETTINGS_FEEDBACK");
    	sSettingHelpList.put("推荐此产品","product_recommend");
    	sSettingHelpList.put("版权信息","copyright");
    	sSettingHelpList.put("关联账号上传","associate_account");
    }

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		setContentView(R.layout.activity_qii_common_list_widget);
		mContext = this;
		// loadView looks up views from this layout, so it must run after setContentView.
		loadView();
	}

	/**
	 * 侦听器
	 */
	private AdapterView.OnItemClickListener mOnItemClickListenerDo = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> p, View v, int position, long id) {
			QiiOtherSettingHelpActivity.this.onListItemClick(p, v, position, id);
			
		}
	};
	
	protected void onListItemClick(AdapterView<?> p, View v, int position,long id) {
		 // simple_list_item_1 rows are TextViews, so every row of this list passes the check.
		 if (v instanceof TextView) {
				TextView textView = (TextView) v;
				// The page is opened by its name, so a fragment page opens in FRAGMENT_ACTIVITY; an
				// unknown label gives null, which names no page.
				String pageName = sSettingHelpList.get(textView.getText().toString());
				 // A failure to open the page is printed and swallowed, and the menu stays open.
				 try {
					 GmuManager.openGmu(pageName, null, null, null);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			}
	}
	
	/**
	 * 左、右按钮
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QiiOtherSettingHelpActivity.this.mOnClickListenerDo(v);
		}
	};

	private void loadView() {
		mTopTV = (TextView) findViewById(R.id.ShareTopTxt);
		mBottomTV = (TextView) findViewById(R.id.ShareBottomTxt);
		mBottomTV.setVisibility(View.GONE);
		// The title comes from getCustomeTitle, a fixed string.
		mTopTV.setText(getCustomeTitle());

		mLeftBtn = (Button) findViewById(R.id.CancelBtn);
		mRightBtn = (Button) findViewById(R.id.ShareBtn);
		mLeftBtn.setOnClickListener(mOnClickListener);
		mRightBtn.setOnClickListener(mOnClickListener);
		// Listeners are set before hiding, so making the buttons visible again is enough to bring
		// back their click behaviour.
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.GONE);;

		
		mEmptyTV = (TextView) findViewById(R.id.empty);

		mApiListView = (ListView) findViewById(R.id.refresh_list);

		mApiListView.setOnItemClickListener(mOnItemClickListenerDo);
		// Rows appear in the map's insertion order, so position 0 is the first label put in the
		// static block.
		mApiListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getSettingHelpNameList()));
	}
	
	private ArrayList<String> getSettingHelpNameList() {
		ArrayList<String> nameList = new ArrayList<String>();
		// keySet of a LinkedHashMap iterates in insertion order, which keeps the list order fixed.
		Set<String> nameSet = sSettingHelpList.keySet();
		for (String name: nameSet) {
			nameList.add(name);
		}
		return nameList;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public String getCustomeTitle() {
		return "设置与帮助";
	}

	/**
	 * 左、右两个按钮的侦听行为
	 */
	protected void mOnClickListenerDo(View v) {
		// CancelBtn closes the screen. ShareBtn goes to rightBtnDo.
		switch (v.getId()) {
		case R.id.CancelBtn:
			finish();
			break;
		case R.id.ShareBtn:

			rightBtnDo();
			break;
		default:
			break;
		}
	}

	/**
	 * Do the right button
	 */
	private void rightBtnDo() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
