/*
 * Displays per-share and balance-sheet figures for a stock as label and value rows from an
 * inflated layout. initView caches the header, separator, label and value views.
 * setStockMeansInfoData then optionally recolors them from a GmuConfig and writes the model's
 * strings into the value views. clearAllChildrenView blanks only the values, leaving labels and
 * any colors already applied. Both later methods rely on initView having run in the constructor.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;

public class QiiStockInfoFinalsWidget extends LinearLayout {
	
	private TextView businessIncomeTextView;
	private View line1,line2;
	private TextView assetsHeaderTextView;
	private TextView basicEpsTV;
	private TextView totalOperRevenuepsTV;
	private TextView ebitpsTV;
	private TextView napsTV;
	private TextView totalNonCurrentAssetsTV;
	private TextView totalCurrentAssetsTV;
	private TextView totalAssetsTV;
	private TextView totalCurrentLiabilityTV;
	private TextView totalLiabilityTV;
	private TextView totalShareHolderEquityTV;
	
	private TextView basic_eps_key,eps_key,naps_key,total_non_current_assets_key,
	total_current_assets_key,total_assets_key,total_current_liability_key,total_liability_key,
	total_shareholder_equity_key,total_oper_revenueps_key;
	
	private GmuConfig gmuConfig;

	public QiiStockInfoFinalsWidget(Context context) {
		this(context, null);
	}

	public QiiStockInfoFinalsWidget(Context context, AttributeSet atters) {
		super(context, atters);
		initView(context);
	}
	
	private void initView(Context contextT){
		setOrientation(VERTICAL);

        // Inflating attaches the layout under this view so the following findViewById calls can
        // resolve its ids. A lookup returns null if the layout lacks that id, and later setText or
        // setTextColor calls on that field would then throw NullPointerException.
        inflate(contextT, R.layout.qii_widget_stock_info_final, this);
        businessIncomeTextView = (TextView) findViewById(R.id.businessIncomeTextView);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        assetsHeaderTextView = (TextView)findViewById(R.id.assetsHeaderTextView);

        basicEpsTV = (TextView) findViewById(R.id.basic_eps_value);

		eps_key = (TextView)findViewById(R.id.eps_key);
		naps_key = (TextView)findViewById(R.id.naps_key);
		total_non_current_assets_key = (TextView)findViewById(R.id.total_non_current_assets_key);
		total_current_assets_key = (TextView)findViewById(R.id.total_current_assets_key);
		total_assets_key = (TextView)findViewById(R.id.total_assets_key);
		total_current_liability_key = (TextView)findViewById(R.id.total_current_liability_key);
		total_liability_key = (TextView)findViewById(R.id.total_liability_key);
		total_shareholder_equity_key = (TextView)findViewById(R.id.total_shareholder_equity_key);
		basic_eps_key = (TextView)findViewById(R.id.basic_eps_key);
		total_oper_revenueps_key = (TextView)findViewById(R.id.total_oper_revenueps_key);

        totalOperRevenuepsTV = (TextView) findViewById(R.id.total_oper_revenueps_value);
        // ebitpsTV is bound to the eps_value view, and setStockMeansInfoData fills it from
        // getEbitps.
        ebitpsTV = (TextView) findViewById(R.id.eps_value);
        napsTV = (TextView) findViewById(R.id.naps_value);
        totalNonCurrentAssetsTV = (TextView) findViewById(R.id.total_non_current_assets_value);
        totalCurrentAssetsTV = (TextView) findViewById(R.id.total_current_assets_value);
        totalAssetsTV = (TextView) findViewById(R.id.total_assets_value);
        totalCurrentLiabilityTV = (TextView) findViewById(R.id.total_current_liability_value);
        totalLiabilityTV = (TextView) findViewById(R.id.total_liability_value);
        totalShareHolderEquityTV = (TextView) findViewById(R.id.total_shareholder_equity_value);
	}
	
	public void clearAllChildrenView(){
		// Only the ten value views are emptied, and label text, header text and colors stay as
		// they were.
		basicEpsTV.setText("");
		totalOperRevenuepsTV.setText("");
		ebitpsTV.setText("");
		napsTV.setText("");
		totalNonCurrentAssetsTV.setText("");
		totalCurrentAssetsTV.setText("");
		totalAssetsTV.setText("");
		totalCurrentLiabilityTV.setText("");
		totalLiabilityTV.setText("");
		totalShareHolderEquityTV.setText("");
    }
	
	/**
	 * Can be called again to refresh, since every value view is overwritten on each call with a
	 * non-null model.
	 */
	public void setStockMeansInfoData(StockFinalInfoViewModel stockFinalInfo, GmuConfig gmuConfig){
    	this.gmuConfig = gmuConfig;
    	// With a null model the method ends after storing gmuConfig, leaving both text and colors
    	// from any earlier call in place.
    	if(stockFinalInfo != null){    		
    		if(gmuConfig != null){
    			// A lookup returning Integer.MIN_VALUE is treated as unset, and that color is
    			// skipped, so the views keep whatever color they had from the layout or an earlier
    			// call.
    			int columnTitleColor = gmuConfig.getStyleColor("infoTextColor");
    			int seperatorLineColor = gmuConfig.getStyleColor("seperatorLineColor");
        		int keyColor = gmuConfig.getStyleColor("infoTipsColor");
    			
    			// The column title color applies to both section headers.
    			if (columnTitleColor != Integer.MIN_VALUE){
    				businessIncomeTextView.setTextColor(columnTitleColor);
    				assetsHeaderTextView.setTextColor(columnTitleColor);
    			}
    			if (seperatorLineColor != Integer.MIN_VALUE){
    				line1.setBackgroundColor(seperatorLineColor);
    				line2.setBackgroundColor(seperatorLineColor);
    			}
    			// keyColor recolors the labels and also every value view, so with keyColor set
    			// both columns of a row share one color.
    			if(keyColor != Integer.MIN_VALUE){
    				basic_eps_key.setTextColor(keyColor);
    				total_oper_revenueps_key.setTextColor(keyColor);
    				naps_key.setTextColor(keyColor);
    				total_non_current_assets_key.setTextColor(keyColor);
    				total_current_assets_key.setTextColor(keyColor);
    				total_assets_key.setTextColor(keyColor);
    				total_current_liability_key.setTextColor(keyColor);
    				total_liability_key.setTextColor(keyColor);
    				total_shareholder_equity_key.setTextColor(keyColor);
					eps_key.setTextColor(keyColor);


					basicEpsTV.setTextColor(keyColor);
					totalOperRevenuepsTV.setTextColor(keyColor);
					ebitpsTV.setTextColor(keyColor);
					napsTV.setTextColor(keyColor);
					totalNonCurrentAssetsTV.setTextColor(keyColor);
					totalCurrentAssetsTV.setTextColor(keyColor);
					totalAssetsTV.setTextColor(keyColor);
					totalCurrentLiabilityTV.setTextColor(keyColor);
					totalLiabilityTV.setTextColor(keyColor);
					totalShareHolderEquityTV.setTextColor(keyColor);

    			}
    		}
			// Text is written whether or not gmuConfig is null; a null config only means no
			// recoloring.
			basicEpsTV.setText(stockFinalInfo.getBasicEps());
			totalOperRevenuepsTV.setText(stockFinalInfo.getTotalOperRevenueps());
			ebitpsTV.setText(stockFinalInfo.getEbitps());
			napsTV.setText(stockFinalInfo.getNaps());
			totalNonCurrentAssetsTV.setText(stockFinalInfo.getTotalNonCurrentAssets());
			totalCurrentAssetsTV.setText(stockFinalInfo.getTotalCurrentAssets());
			totalAssetsTV.setText(stockFinalInfo.getTotalAssets());
			totalCurrentLiabilityTV.setText(stockFinalInfo.getTotalCurrentLiability());
			totalLiabilityTV.setText(stockFinalInfo.getTotalLiability());
			totalShareHolderEquityTV.setText(stockFinalInfo.getTotalShareHolderEquity());
		}
    }
}
