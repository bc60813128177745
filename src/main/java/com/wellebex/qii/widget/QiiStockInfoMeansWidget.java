/*
 * Displays a company profile, share capital figures and a top-shareholder list, using a fixed
 * inflated layout plus shareholder rows built in code. initView caches the value views, their
 * labels, three section tab headers, three separator lines and the container for shareholder rows.
 * setStockMeansInfoData resolves colors from a JSON style object, writes the model's text, then
 * appends one two-cell row per shareholder to that container. clearAllChildrenView blanks the text
 * values and removes those rows, and it should run before a repeat call because
 * setStockMeansInfoData only appends.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.GmuConfigTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class QiiStockInfoMeansWidget extends LinearLayout {
    private TextView mCompanyNameTV;
    private TextView mCompanyIndustryTV;
    private TextView mCompanyWorkAddressTV;
    private TextView mCompanyIntruduceTV;
    private TextView mCapitalStockTotalTV;
    private TextView mCapitalStockCirculateATV;
    private TextView mCapitalStockCirculateARadioTV;
    private LinearLayout tenShareHolderTL;
    
    private TextView mCompanyNameTVTab;
    private TextView mCompanyIndustryTVTab;
    private TextView mCompanyWorkAddressTVTab;
    private TextView mCompanyIntruduceTVTab;
    private TextView mCapitalStockTotalTVTab;
    private TextView mCapitalStockCirculateATVTab;
    private TextView mCapitalStockCirculateARadioTVTab;
    
    private TextView mCompanyProfileTab, mCapitalStockTab, mCapitalStockCirculationARadioTenTab;
    
    private View mSpliteView01;
    private View mSpliteView02;
    private View mSpliteView03;
    
    
    /**
     * Used as the Context for resource color lookups and for every row and cell view built in
     * setStockMeansInfoData.
     */
    private Context mContext;

    public QiiStockInfoMeansWidget(Context context) {
        this(context, null);
        mContext = context;
    }

    public QiiStockInfoMeansWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context){
        setOrientation(VERTICAL);
        
        inflate(context, R.layout.qii_widget_stock_info_means, this);
        mCompanyNameTV = (TextView) findViewById(R.id.company_name_value);
        mCompanyProfileTab = (TextView) findViewById(R.id.company_profile_tab);
        mCapitalStockTab = (TextView) findViewById(R.id.capital_stock_tab);
        mCapitalStockCirculationARadioTenTab = (TextView) findViewById(R.id.capital_stock_circulation_a_radio_ten_tab);
        mCompanyIndustryTV = (TextView) findViewById(R.id.company_industry_value);
        mCompanyWorkAddressTV = (TextView) findViewById(R.id.company_work_address_value);
        mCompanyIntruduceTV = (TextView) findViewById(R.id.company_intruduce_value);
        mCapitalStockTotalTV = (TextView) findViewById(R.id.capital_stock_total_value);
        mCapitalStockCirculateATV = (TextView) findViewById(R.id.capital_stock_circulation_a_value);
        mCapitalStockCirculateARadioTV = (TextView) findViewById(R.id.capital_stock_circulation_a_radio_value);
        tenShareHolderTL = (LinearLayout) findViewById(R.id.ten_share_holder_value_tl);
        
        mCompanyNameTVTab = (TextView) findViewById(R.id.company_name_tab);
        mCompanyIndustryTVTab = (TextView) findViewById(R.id.company_industry_tab);
        mCompanyWorkAddressTVTab = (TextView) findViewById(R.id.company_work_address_tab);
        mCompanyIntruduceTVTab = (TextView) findViewById(R.id.company_intruduce_tab);
        mCapitalStockTotalTVTab = (TextView) findViewById(R.id.capital_stock_total_tab);
        mCapitalStockCirculateATVTab = (TextView) findViewById(R.id.capital_stock_circulation_a_tab);
        mCapitalStockCirculateARadioTVTab = (TextView) findViewById(R.id.capital_stock_circulation_a_radio_tab);
        
        mSpliteView01 = findViewById(R.id.SpliteLine01);
        mSpliteView02 = findViewById(R.id.SpliteLine02);
        mSpliteView03 = findViewById(R.id.SpliteLine03);
    }
    private int getColor(int colorId) {
        return getContext().getResources().getColor(colorId);
    }

    /**
     * 清除所有孩子视图
     */
    public void clearAllChildrenView(){
    	mCompanyNameTV.setText("");
        mCompanyIndustryTV.setText("");
        mCompanyWorkAddressTV.setText("");
        mCompanyIntruduceTV.setText("");
        mCapitalStockTotalTV.setText("");
        mCapitalStockCirculateATV.setText("");
        mCapitalStockCirculateARadioTV.setText("");
        // Removes the rows appended by setStockMeansInfoData. The null check covers a layout
        // without that container, and with no children there is nothing to remove.
        if (tenShareHolderTL != null && tenShareHolderTL.getChildCount() > 0){
        	tenShareHolderTL.removeAllViews();
        }
    }
    
    /**
     * 设置显示数据
     * @param meansInfo
     */
    public void setStockMeansInfoData(StockMeansInfoViewModel meansInfo, boolean isS, JSONObject gmuStyleConfig){
    	// One instance is shared by every row: full parent width, with height sized to the row's
    	// cells.
    	LinearLayout.LayoutParams lpLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Cells use zero width with weights 3 and 1, so a row splits its width 3:1. On a 400px
    	// row, the left cell gets 300px and the right cell 100px. Each params object is shared by
    	// all cells of its column.
    	LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
    	lpTV.weight = 3;
    	
    	LinearLayout.LayoutParams lpTVR = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
    	lpTVR.weight = 1;
    	int keyColor = Integer.MIN_VALUE;
    	// With a null model, nothing is written, cleared or recolored.
    	if (meansInfo != null) {
    		
    	    // A result of Integer.MIN_VALUE is treated as no configured color. Value and separator
    	    // colors then fall back to app color resources, while keyColor has no fallback and
    	    // stays unset.
    	    int valueColor = GmuConfigTools.getGmuStyleColorValue(gmuStyleConfig, "infoTextColor");
    	    keyColor = GmuConfigTools.getGmuStyleColorValue(gmuStyleConfig, "infoTipsColor");
    	    int spliteLineColor = GmuConfigTools.getGmuStyleColorValue(gmuStyleConfig, "seperatorLineColor");
    	    if (valueColor == Integer.MIN_VALUE) {
    	    	valueColor = mContext.getResources().getColor(R.color.qii_button_hit);
    	    }
    	    if (spliteLineColor == Integer.MIN_VALUE) {
    	    	spliteLineColor = mContext.getResources().getColor(R.color.white_c);
    	    }
    	    mCompanyNameTV.setText(meansInfo.getCompanyName());
    	    mCompanyIndustryTV.setText(meansInfo.getCompanyIndustry());
    	    mCompanyWorkAddressTV.setText(meansInfo.getCompanyWorkAddress());
    	    mCompanyIntruduceTV.setText(meansInfo.getCompanyIntruduce());
    	    mCapitalStockTotalTV.setText(meansInfo.getCapitalStockTotal());
    	    mCapitalStockCirculateATV.setText(meansInfo.getCapitalStockCirculateA());
    	    mCapitalStockCirculateARadioTV.setText(meansInfo.getCapitalStockCirculateARadio());
    	    
    	    // The three tab headers always take valueColor, which was resolved above to a
    	    // configured or fallback color, so they are recolored on every call with a non-null
    	    // model.
    	    mCompanyProfileTab.setTextColor(valueColor);
    	    mCapitalStockTab.setTextColor(valueColor);
    	    mCapitalStockCirculationARadioTenTab.setTextColor(valueColor);

    	    // When set, keyColor covers labels and values alike, so both columns share one color;
    	    // when unset, they keep their current colors.
    	    if (keyColor != Integer.MIN_VALUE) {   	    	
    	    	mCompanyNameTVTab.setTextColor(keyColor);
    	    	mCompanyIndustryTVTab.setTextColor(keyColor);
    	    	mCompanyWorkAddressTVTab.setTextColor(keyColor);
    	    	mCompanyIntruduceTVTab.setTextColor(keyColor);
    	    	mCapitalStockTotalTVTab.setTextColor(keyColor);
    	    	mCapitalStockCirculateATVTab.setTextColor(keyColor);
    	    	mCapitalStockCirculateARadioTVTab.setTextColor(keyColor);
    	    	
    	    	mCompanyNameTV.setTextColor(keyColor);
    	    	mCompanyIndustryTV.setTextColor(keyColor);
    	    	mCompanyWorkAddressTV.setTextColor(keyColor);
    	    	mCompanyIntruduceTV.setTextColor(keyColor);
    	    	mCapitalStockTotalTV.setTextColor(keyColor);
    	    	mCapitalStockCirculateATV.setTextColor(keyColor);
    	    	mCapitalStockCirculateARadioTV.setTextColor(keyColor);
    	    }
    	    mSpliteView01.setBackgroundColor(spliteLineColor);
    	    mSpliteView02.setBackgroundColor(spliteLineColor);
    	    mSpliteView03.setBackgroundColor(spliteLineColor);
    	    
    	    // Applied with COMPLEX_UNIT_PX below, so the constant is taken as raw pixels and is
    	    // not scaled by the device's text size setting.
    	    int textSize = DimensionUtils.FONT_SIZE_14;
    	    
	    	// isS is passed through to choose which shareholder list the model returns, and a null
	    	// or empty list adds no rows.
	    	ArrayList<StockFinalInfoTenShareHolder> stockFinalInfoTenShareHolders = meansInfo.getTenShareHolderLists(isS);
	    	if (stockFinalInfoTenShareHolders != null){
	    		int size = stockFinalInfoTenShareHolders.size();
		    	if (size > 0){
		    		for(int index = 0; index < size; ++index ){
		    			StockFinalInfoTenShareHolder finalInfoTenShareHolder = stockFinalInfoTenShareHolders.get(index);
		    			LinearLayout columnLL = new LinearLayout(mContext);
		    			columnLL.setLayoutParams(lpLL);
		    			columnLL.setOrientation(LinearLayout.HORIZONTAL);
		    			// Adds 10 pixels of padding above and below each row, since setPadding
		    			// takes raw pixels.
		    			columnLL.setPadding(0, 10, 0, 10);
		    			// Index 0 holds the getShLst text for the left cell and index 1 the
		    			// getPctOfTotalShares text for the right cell, matching the itemIndex loop
		    			// bound of 2.
		    			String[] valueArray = {finalInfoTenShareHolder.getShLst(), finalInfoTenShareHolder.getPctOfTotalShares()};
		    			for(int itemIndex = 0; itemIndex < 2; ++itemIndex){
			    			TextView columnTV = new TextView(mContext);
			    			if(itemIndex == 0){	    	    	
			    				columnTV.setGravity(Gravity.LEFT|Gravity.CENTER);
				    	    	columnTV.setLayoutParams(lpTV);
			    			} else {			    	    	
			    				columnTV.setGravity(Gravity.RIGHT|Gravity.CENTER);
			    				columnTV.setLayoutParams(lpTVR);
			    			}
			    			// This is skipped when keyColor is Integer.MIN_VALUE, so the row
			    			// keeps its default color.
			    			if (keyColor != Integer.MIN_VALUE) {
			    				columnTV.setTextColor(keyColor);
			    			}
			    			columnTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			    			columnTV.setText(valueArray[itemIndex]);
			    			columnLL.addView(columnTV);
		    			}	    			
		    			// Rows go after any already present, so five holders on two calls without
		    			// clearing give ten rows.
		    			tenShareHolderTL.addView(columnLL);
		    		}
		    	}
	    	}
	    	
    	}
    }
}
