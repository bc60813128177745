/*
 * Hosts the Level2 area of a quote screen and switches it between a status panel and live
 * order-book views held in ViewStubs. changeLevel2WidgetShow fills the status panel for a login or
 * permission state and wires its link and button to the Level2FunctionI callback. showLevel2Data,
 * called directly or by remainingDaysNotification after an expiry prompt, hides the panel,
 * inflates the portrait or landscape data widget chosen by the hosting activity's class and
 * subscribes it to the stock. setLevel2Func must be called before any status click and before
 * landscape data is shown; setGmuStyleConfig supplies the colors applied to the status texts.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiQuoteStockActivity;
import com.wellebex.qii.activity.QiiQuoteStockLandscapeActivity;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.GmuConfigTools;

import org.json.JSONObject;

public class QiiLevel2Widget extends LinearLayout {

	/**
	 * Status codes taken by changeLevel2WidgetShow; 5 has no case there, so for 5 only the text
	 * colors change.
	 */
	public static final int LEVEL2_STATUS_CHECK_AUTH_NO_RENEW = 4; // 权限已开通，到期续费
	public static final int LEVEL2_STATUS_CHECK_AUTH_NO_BUY = 3;// 权限未开通，跳转购买页面
    public static final int LEVEL2_STATUS_NO_LOGIN = 1;// 未登录
    public static final int LEVEL2_STATUS_LOGIN_NO_CHECK_AUTH = 2; // 已登录，查询权限中
	public static final int LEVEL2_STATUS_CHECK_AUTH_RENEW = 5; // 权限已开通，需要更新
    
	public static final int SCREEN_VERTICAL_MODE = 6; // 竖屏
	public static final int SCREEN_LANDSPACE_MODE = 7; // 横屏
	
    private Context mContext;
    
    private int mCurrentStatus = LEVEL2_STATUS_NO_LOGIN;
    private int mCurrentScreenMode =  SCREEN_VERTICAL_MODE;
    
    
    private TextView mInfo_01;
    private TextView mInfo_02;
    private TextView mInfo_03;
    private Button mFuncBtn;
    
    private ViewStub mProcessVb = null;// 处于权限验证 ---
    private ViewStub mDataVb = null;// 有权限， 数据展示 -- 竖屏的
    private ViewStub mLandspaceDataVb = null; // 有权限、数据展示--横屏的
    
    private QiiLevel2PortraitWidget mLevel2DataPortWidget;
    private QiiLevel2LandscapeWidget mLevel2DataLandspaceWidget;
    private QiiLevel2LandscapeWidget mLevel2LandscapeWidget;
    
    /**
     * Set once the user picks 继续使用 in the renewal prompt; after that, remainingDaysNotification
     * skips the prompt and shows the data at once. Nothing in this class resets it.
     */
    private boolean contineUse = false;
    
	private Level2FunctionI mLevel2Func;
	private JSONObject mGmuStyleConfig;
	
    public QiiLevel2Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QiiLevel2Widget(Context context) {
        this(context, null);
    }
    
    private void initView(Context context) {
    	mContext = context;
        this.setOrientation(VERTICAL);
        inflate(context, R.layout.qii_widget_level2, this);
        
        mProcessVb = (ViewStub) findViewById(R.id.Level2ProcessViewStub);
        // Making a ViewStub visible inflates its layout in its place; later setVisibility calls on
        // the same stub object act on the inflated view, which is how the panel is hidden again.
        mProcessVb.setVisibility(View.VISIBLE);
        
        if(mDataVb != null){
        	mDataVb.setVisibility(View.GONE);
        }
        if(mLandspaceDataVb != null){
        	mLandspaceDataVb.setVisibility(View.GONE);
        }
       
        mInfo_01 = (TextView) findViewById(R.id.Level2processInfoTv01);
        mInfo_02 = (TextView) findViewById(R.id.Level2processInfoTv02);
        mInfo_03 = (TextView) findViewById(R.id.Level2processInfoTv03);
        mFuncBtn = (Button) findViewById(R.id.Level2processBtn);
    }
    
    
    /** Level2 进度状态更新 */ 
    public void changeLevel2WidgetShow(int status,String extralInfo){
    	// Each case sets which of the three texts and the button show and what clicks do;
    	// extralInfo is used only as the expiry date text for status 4. Unknown statuses leave the
    	// views unchanged. Click handlers read mLevel2Func at click time, so it must be set by
    	// then.
    	String info01 = "";
    	String info02 = "";
    	String info03 = "";
    	
    	switch (status) {
		case LEVEL2_STATUS_NO_LOGIN:
			info01 = "您还没有登录爱腾令~" +"\n"+"登陆后，可查看更多level2行情";
			
			mInfo_01.setVisibility(View.VISIBLE);
			mInfo_01.setText(info01);
			mInfo_02.setVisibility(View.GONE);
			mInfo_03.setVisibility(View.GONE);
				
			mFuncBtn.setVisibility(View.VISIBLE);
			mFuncBtn.setText("登录");
			mFuncBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mLevel2Func.login();
				}
			});
			
			break;
			
		case LEVEL2_STATUS_LOGIN_NO_CHECK_AUTH:
			info02 ="loading \n level2权限验证中";
			mInfo_01.setVisibility(View.GONE);
			
			mInfo_02.setText(info02);
			mInfo_02.setVisibility(View.VISIBLE);
			
			mInfo_03.setVisibility(View.GONE);
			mFuncBtn.setVisibility(View.GONE);
			
			break;
			
		case LEVEL2_STATUS_CHECK_AUTH_NO_BUY:
			//您还没有开通Level2权限   extralInfo=""
			info01 = "亲爱的"+QIIConfig.getUserName()+"\n您还没有开通Level2权限";
			info02 = "开通Level2尊享更多功能，把握牛股节奏更准更及时";
			info03 = "我已购买";

			mInfo_01.setVisibility(View.VISIBLE);
			mInfo_01.setText(info01);
			
			mInfo_02.setVisibility(View.VISIBLE);
			mInfo_02.setText(info02);
			
			mInfo_03.setVisibility(View.VISIBLE);
			mInfo_03.setText(info03);
			// setFlags replaces the paint's whole flag set, leaving only underlining.
			mInfo_03.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mInfo_03.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mLevel2Func.haveToBuy();
				}
			});
			
			mFuncBtn.setVisibility(View.VISIBLE);
			mFuncBtn.setText("立即订购level2");
			mFuncBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mLevel2Func.order();
				}
			});
			break;
			
		case LEVEL2_STATUS_CHECK_AUTH_NO_RENEW:
			info01 = "亲爱的"+QIIConfig.getUserName()+"\n您的Level2权限已于"+extralInfo+"到期";
			info02 = "开通Level2尊享更多功能，把握牛股节奏更准更及时";
			info03 = "我已续费";
			
			mInfo_01.setVisibility(View.VISIBLE);
			mInfo_01.setText(info01);
			
			mInfo_02.setVisibility(View.VISIBLE);
			mInfo_02.setText(info02);
			
			mInfo_03.setVisibility(View.VISIBLE);
			mInfo_03.setText(info03);
			mInfo_03.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mInfo_03.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mLevel2Func.haveToRenew();
				}
			});
			
			mFuncBtn.setVisibility(View.VISIBLE);
			mFuncBtn.setText("立即续费");
			mFuncBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mLevel2Func.renew();
				}
			});
			
			break;
		
		default:
			break;
		}
    	// Colors come from the style config and are applied only to texts the case above left
    	// visible; only mInfo_02 also gets the background color.
    	int fontC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig,"stockFieldValueColor");
    	int bgc = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig,"infoBackgroundColor");
    	
    	if (mInfo_01 != null && mInfo_01.getVisibility()== View.VISIBLE) {
    		mInfo_01.setTextColor(fontC);
    	}
    	if (mInfo_02 != null && mInfo_02.getVisibility() == View.VISIBLE) {
    		mInfo_02.setTextColor(fontC);
    		mInfo_02.setBackgroundColor(bgc);
    	}
    	if(mInfo_03 != null && mInfo_03.getVisibility() == View.VISIBLE){
    		mInfo_03.setTextColor(fontC);
    	}
	}
    
    /** 竖屏显示行情图 */
    public void showLevel2PortitcalData(Stock stock) {
    	// The panel stub is hidden first, and the data stub must be inflated before findViewById
    	// can find the portrait widget inside it. The landscape stub is not hidden here. Repeated
    	// calls reuse the cached widget but subscribe again each time.
    	if(mProcessVb != null){
    		mProcessVb.setVisibility(View.GONE);
		}
    	if(mDataVb == null){
    		mDataVb = (ViewStub) findViewById(R.id.Level2DataViewStub);
    	}
		mDataVb.setVisibility(View.VISIBLE);
		
		if(mLevel2DataPortWidget == null){
			mLevel2DataPortWidget = (QiiLevel2PortraitWidget) findViewById(R.id.Level2DataPortraitWidget);
		}
        mLevel2DataPortWidget.subscribe(stock);
    }

    /** 横屏显示图 */
	public void showLevel2LandspaceData(Stock stock) {
		// Hides both the panel and the portrait data before inflating the landscape stub. The
		// widget is handed to landspaceCallback before subscribe is called on it.
		if (mProcessVb != null) {
			mProcessVb.setVisibility(View.GONE);
		}
		if (mDataVb != null) {
			mDataVb.setVisibility(View.GONE);
		}
		if (mLandspaceDataVb == null) {
			mLandspaceDataVb = (ViewStub) findViewById(R.id.Level2LandspaceDataViewStub);
		}
		mLandspaceDataVb.setVisibility(View.VISIBLE);

		if (mLevel2DataLandspaceWidget == null) {
			mLevel2DataLandspaceWidget = (QiiLevel2LandscapeWidget) findViewById(R.id.Level2DataLandspaceWidget);
		}
		mLevel2Func.landspaceCallback(mLevel2DataLandspaceWidget);
		mLevel2DataLandspaceWidget.subscribe(stock);
	}
    
	
	/**
	 * Shows a renewal dialog with the remaining days unless 继续使用 was chosen earlier. 立即续费 only
	 * calls renew and closes the dialog without showing data; 继续使用 records the choice, reports it
	 * through continueUse and shows the data for the activity.
	 */
	public void remainingDaysNotification(final Activity act, final Stock stock_, String remainingDays){
		String clew = "亲爱的"+QIIConfig.getUserName()+"\n您的Level2权限将于 "+remainingDays+" 到期,请及时续费";
		if(!contineUse){
			QIINotificationHelper.confirm(act, "Level2续费", clew, "立即续费",
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLevel2Func.renew();
							dialog.dismiss();
						}
					}, "继续使用",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							contineUse = true;
							mLevel2Func.continueUse(contineUse);
							showLevel2Data(act, stock_);
							dialog.dismiss();
							
						}
					});
		}else{
			showLevel2Data(act, stock_);
		}
	}
    
    /**
     * Picks the layout by activity class: portrait for QiiQuoteStockActivity, landscape for
     * QiiQuoteStockLandscapeActivity; a null or any other activity shows nothing.
     */
    public void showLevel2Data(final Activity act, final Stock stock_) {
    	if(act != null && act instanceof QiiQuoteStockActivity) {
			showLevel2PortitcalData(stock_);
			
		}else if(act != null && act instanceof QiiQuoteStockLandscapeActivity){
			showLevel2LandspaceData(stock_);
		}
    }


	/**
	 * Callbacks through which the status panel, the renewal dialog and the landscape view hand
	 * actions back to the host.
	 */
	public static interface Level2FunctionI{
		public void login();
		public void haveToBuy();
		public void order();
		public void renew();
		public void haveToRenew();
		public void landspaceCallback(QiiLevel2LandscapeWidget landspaceDataWidget);
		
		public void continueUse(boolean contineUse);
	}
	
	public Level2FunctionI getLevel2Func() {
		return mLevel2Func;
	}
	public void setLevel2Func(Level2FunctionI level2Func) {
		this.mLevel2Func = level2Func;
	}
	
	public void setGmuStyleConfig(JSONObject gmuStyleObj) {
		mGmuStyleConfig = gmuStyleObj;
	}
	
}
