/*
 * Wraps a numeric EditText between a minus button and a plus button that step its value by a fixed
 * increment within a range, formatting the result to a set number of decimals. Each button click
 * goes through doIncrease. When a linked amount widget has been given through
 * setmAmountEditTextProperty and its text is empty, the click also writes the new value into the
 * shared request JSON as entrust_price and posts it through QiiTradeDataCenter. The reply comes
 * back on mMaxAmountHandler, which shows the returned enable_amount as that amount widget's hint.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QiiAdvanceEditText extends FrameLayout{
	/**
	 * Stores the linked amount widget, the request parameters (changed in place on each click),
	 * the function id that serves as both the request id and the reply's user info, and the
	 * activity. Until this is called, mAmountEditText is null and clicks send nothing.
	 */
	public void setmAmountEditTextProperty(Activity context,QiiAdvanceEditText mAmountEditText,JSONObject params,String fid){
		this.mAmountEditText = mAmountEditText;
		mParams = params;
		mFid = fid;
		mContext = context;
	}
	private QiiAdvanceEditText mAmountEditText;
	private String mFid;
	private JSONObject mParams;
	private Activity mContext;
	EditText mEditText;
	View mIncreaseButton;
	View mMinusButton;
	TextView mMinusValueTextView;
	TextView mIncreaseValueTextView;
	
	private double mIncreaseValue;
	private String mIncreaseValueStr;
	private int mPoints;
	private double mMaxValue;
	private double mMinValue;
	
	public QiiAdvanceEditText(Context context) {
		super(context);
		init(context);
	}
	
	
	public QiiAdvanceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setMaxValue(double max){
		mMaxValue = max;
	}
	
	OnClickListener mOnClickListener = new OnClickListener() {

		
		@Override
		public void onClick(View vid) {
			// Buttons are told apart by view id: minus steps by -1 times the increment and plus by
			// +1 times it.
			int clickFlag = vid.getId();
			switch (clickFlag) {
			case R.id.minus_button:
				doIncrease(-1);
				break;

			case R.id.increase_button:
				doIncrease(1);
				break;

			default:
				break;
			}
			// A request goes out only while a linked amount widget is set and its text is empty;
			// otherwise the click only changes this field's value.
			if(mAmountEditText != null 
					&& (mAmountEditText.getOriginal().getText().toString().equals("") 
							|| mAmountEditText.getOriginal().getText() == null))
			{
				try {
					// The price sent is parsed back from this field's text, which is the stepped
					// value, or the unchanged value if doIncrease rejected the step.
					mParams.put("entrust_price",getCurrentValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				QiiTradeDataCenter.sendAsyncPostRequest(mContext, mFid, mParams, mMaxAmountHandler, mFid);
			}
		}
	};
	
	
	Handler mMaxAmountHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean handle = true;
			if(msg == null){
				handle = false;
			}else{
				QiiDataCenterMessage dataCenterMessage = (QiiDataCenterMessage) msg.obj;
				JSONObject jsonData = null;
				jsonData = dataCenterMessage.getMessageData(jsonData);
				Object userInfo = dataCenterMessage.getUserInfo();
				// Only replies whose user info equals this exact string update the hint; any other
				// reply is consumed without effect.
				if("619001".equals(userInfo)){
					try {
						String enableAmount = jsonData.getString("enable_amount");
						// The hint drops everything from the last dot onward, so "1200.00" becomes
						// "1200" and "500" stays "500". A missing enable_amount key is caught and
						// logged.
						int pointIndex = enableAmount.lastIndexOf(".");
						mAmountEditText.setHint(pointIndex < 0 ? enableAmount : enableAmount.substring(0, pointIndex));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			return handle;
		}
		
	});
	
	
	/**
	 * Computes current + flag * step and leaves the text untouched when the result falls outside
	 * [mMinValue, mMaxValue]. For example, with step 100 and min 0, minus on 250 gives 150, but
	 * minus on 50 gives -50 and is rejected.
	 */
	private void doIncrease(int flag){
		double currentValue = getCurrentValue();
		double value = currentValue + flag * mIncreaseValue;
		if(value < mMinValue || value > mMaxValue){
			return;
		}
		mEditText.setText(FormatUtils.format(mPoints, value));
	}
	
	/**
	 * Text that does not parse, including an empty field, counts as 0, so a plus click on an empty
	 * field with step 100 yields "100".
	 */
	private double getCurrentValue(){
		double currentValue = 0;
		try{
			currentValue = Double.parseDouble(mEditText.getText().toString());

		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return currentValue;
	}
	
	/**
	 * Inflates the layout into this frame and sets the defaults: step 100, no decimals, range 0 to
	 * Integer.MAX_VALUE. Only the two buttons get the click listener.
	 */
	private void init(Context context){
		inflate(context, R.layout.qii_advance_edit_text, this);
		
		mIncreaseValue = 100;
		mIncreaseValueStr = "100";
		mPoints = 0;
		mMaxValue = Integer.MAX_VALUE;
		mMinValue = 0;
		
		mEditText = (EditText) findViewById(R.id.value_text);
		mIncreaseButton = findViewById(R.id.increase_button);
		mMinusButton = findViewById(R.id.minus_button);
		mMinusValueTextView = (TextView) findViewById(R.id.minus_value_text);
		mIncreaseValueTextView = (TextView) findViewById(R.id.increase_value_text);
		
		mIncreaseButton.setOnClickListener(mOnClickListener);
		mMinusButton.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 设置默认文字
	 */
	public void setHint(String hintText) {
		mEditText.setHint(hintText);
	}
	
	/**
	 * 设置默认文字颜色
	 */
	public void setHintTextColor(int hintTextColor) {
		mEditText.setHintTextColor(hintTextColor);
	}
	
	/**
	 * 设置递增
	 * @param value 
	 */
	public void setIncreaseValue(double value){
		// The step labels are formatted with the precision in force now, so setNumberPoints has to
		// come first for them to show decimals; a later setNumberPoints leaves them as they are.
		mIncreaseValue = value;
		mIncreaseValueStr = FormatUtils.format(mPoints, value);
		mMinusValueTextView.setText(mIncreaseValueStr);
		mIncreaseValueTextView.setText(mIncreaseValueStr);
	}
	
	/**
	 * 设置值
	 * @param value
	 */
	public void setValue(double value){
		setValue(FormatUtils.format(mPoints, value));
	}
	
	/**
	 * 设置值
	 * @param value
	 */
	public void setValue(String value){
		mEditText.setText(value);
		mEditText.setSelection(value.length());
	}
	
	public String getValue(){
		return mEditText.getText().toString();
	}
	
	public EditText getOriginal(){
		return mEditText;
	}
	/**
	 * 设置小数的位数,不调用此方法默认为0,即只显示整数
	 * @param points 如为1 为234.5 ，如为2 为234.67所示
	 */
	public void setNumberPoints(int points){
		// Only affects values formatted afterwards by doIncrease, setValue(double) and
		// setIncreaseValue; text already shown is not reformatted.
		mPoints = points;
	}	
	public double getDoubleValue(){
		return getCurrentValue();
	}
	
	/**
	 * The cast truncates toward zero, so 234.9 gives 234; unparsable text gives 0.
	 */
	public int getIntValue(){
		return (int)getCurrentValue();
	}
}
