/*
 * A panel of seven label views and six value views inflated from a layout. setLabels and setValues
 * fill them in order from arrays and hide the slots the arrays do not reach.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;

public class QiiFocusInfoWidget extends LinearLayout {
	private TextView[] mLabels;
	private TextView[] mValues;
	
	public QiiFocusInfoWidget(Context context) {
		super(context);
		initView(context);
	}
	
	public QiiFocusInfoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		inflate(context, R.layout.qii_widget_focus_info, this);
		// There is one more label slot than value slots.
		mLabels = new TextView[7];
		mValues = new TextView[6];
		mLabels[0] = (TextView) findViewById(R.id.qii_quote_focus_info_label_1);
		mLabels[1] = (TextView) findViewById(R.id.qii_quote_focus_info_label_2);
		mLabels[2] = (TextView) findViewById(R.id.qii_quote_focus_info_label_3);
		mLabels[3] = (TextView) findViewById(R.id.qii_quote_focus_info_label_4);
		mLabels[4] = (TextView) findViewById(R.id.qii_quote_focus_info_label_5);
		mLabels[5] = (TextView) findViewById(R.id.qii_quote_focus_info_label_6);
		mLabels[6] = (TextView) findViewById(R.id.qii_quote_focus_info_label_7);
		
		
		mValues[0] = (TextView) findViewById(R.id.qii_quote_focus_info_value_1);
		mValues[1] = (TextView) findViewById(R.id.qii_quote_focus_info_value_2);
		mValues[2] = (TextView) findViewById(R.id.qii_quote_focus_info_value_3);
		mValues[3] = (TextView) findViewById(R.id.qii_quote_focus_info_value_4);
		mValues[4] = (TextView) findViewById(R.id.qii_quote_focus_info_value_5);
		mValues[5] = (TextView) findViewById(R.id.qii_quote_focus_info_value_6);
	}
	
	public void setLabels(String[] labels){
		// Entries past the seventh are ignored. Slots that are filled are made visible again in
		// case an earlier call hid them.
		for (int i = 0; i < labels.length && i < mLabels.length; ++i){
			mLabels[i].setVisibility(View.VISIBLE);
			mLabels[i].setText(labels[i]);
		}
		
		// Hides the unused tail; for example, 4 labels leave slots 4 to 6 gone. With 7 or more
		// labels this loop does not run.
		for (int i = labels.length; i < mLabels.length; ++i){
			mLabels[i].setVisibility(View.GONE);
		}
	}
	
	public void setValues(String[] values, int[] colors){
		for (int i = 0; i < values.length && i < mValues.length; ++i){
			mValues[i].setVisibility(View.VISIBLE);
			// colors needs at least as many entries as the values shown, up to six, or an
			// ArrayIndexOutOfBoundsException is thrown.
			mValues[i].setTextColor(colors[i]);
			mValues[i].setText(values[i]);
		}
		
		// For example, 4 values hide slots 4 and 5; with 6 or more values this loop does not run.
		for (int i = values.length; i < mValues.length; ++i){
			mValues[i].setVisibility(View.GONE);
		}
	}
}
