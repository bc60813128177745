/*
 * Binds a list of RealtimeViewModel quotes to rows that show name, display code, price colored by
 * its move against the previous close, market and business flags, and one switchable indicator
 * cell. Rows are recycled through a ViewHolder stored under mystock_key1, and each row's Stock is
 * stored under mystock_key2. Tapping the indicator cell advances currentFlag through mVarField and
 * reports the new index through MyStockVarFieldChange, and setDefaultVarField reads currentFlag on
 * every bind to choose which indicator to show. Colors from the style JSON passed to setStyle
 * override the text colors and the row's normal and pressed background.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 概述：实时表格行情的列表的表格数据绑定
 * <p>
 * 指标数留一个接口，通过接口取指标值显示
 */
public class QiiQuoteMyStockAdapter extends BaseAdapter {

	/**
	 * Stored by reference from setRealtimes and may become null there; every reader checks for
	 * null and for size.
	 */
	private ArrayList<RealtimeViewModel> mRealtimes = new ArrayList<RealtimeViewModel>();
	private Context mContext;
	private Activity mActivity;
	private JSONObject mGmuStyleObj;
	private Resources mRes;
	
	List<Integer> listPosition = new ArrayList<Integer>();//listPosition 与 listView一一对应
	List<View> listView = new ArrayList<View>();  
	private LayoutInflater mInflater;
	/**
	 * Both colors are read from the style on each bind that has a style. Until then they hold 0,
	 * not Integer.MIN_VALUE, so the background selector is still built.
	 */
	private int selectedBackgroundColor;//选中时的背景色
	private int normalColor;//不选中时的背景色
	/**
	 * Indicator keys the cell can cycle through; currentFlag indexes into this array.
	 */
	private String[]  mVarField = null;
	private MyStockVarFieldChange myStockVarFieldChangeOnClickListener;
	
	/**
	 * 初始化构造函数
	 * @param c
	 */
	public QiiQuoteMyStockAdapter(Context c, Activity act) {
		
		mContext = c;
		mActivity = act;
		mRes = c.getResources();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 更新行情内容
	 */
	protected void updaterRealtimes() {

		notifyDataSetChanged();
	}
	/**
	 * 设置行情数据,更新数据
	 * @param realtimes
	 */
	public void setRealtimes(ArrayList<RealtimeViewModel> realtimes) {

		// The caller's list is kept as-is, so later changes to it show on the next refresh.
		mRealtimes = realtimes;
		notifyDataSetChanged();
	}
	/**
	 * 设置可变列可切换显示的指标
	 * @param varField 
	 */
	public void setVarField(String[] varField){
		mVarField = varField;
	}

	/**
	 * 得到列表的数量
	 * 
	 * @return
	 */
	public int getCount() {

		return mRealtimes == null ? 0 : mRealtimes.size();
	}

	/**
	 * 根据索引取得行情模型
	 * 
	 * @param index
	 * @return
	 */
	public RealtimeViewModel getItem(int index) {

		// A position at or past the end gives null rather than throwing.
		return mRealtimes != null && mRealtimes.size() > index ? mRealtimes.get(index)
		        : null;
	}

	/**
	 * 返回索引值
	 * 
	 * @param index
	 * @return
	 */
	public long getItemId(int index) {

		return index;
	}

	/**
	 * 显示表格行的数据
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		  ViewHolder viewHolder;
		  
		  View view = convertView;
		  
		  // The holder is created once per inflated row, and the click listener is attached only
		  // then; recycled rows reuse both through the mystock_key1 tag.
		  if(view == null){
		    
		    view = mInflater.inflate(R.layout.qii_quote_my_stock_adapter, null);
	      
	      viewHolder = new ViewHolder();
	      viewHolder.name = (TextView)view.findViewById(R.id.stock_name);
	      viewHolder.code = (TextView)view.findViewById(R.id.stock_code);
	      viewHolder.price = (TextView) view.findViewById(R.id.stock_price);
	      viewHolder.varField = (TextView) view.findViewById(R.id.VarField);
	      viewHolder.msMarketTv = (TextView) view.findViewById(R.id.MyStockMarketTv);
	      viewHolder.msBusi01Tv = (TextView) view.findViewById(R.id.MyStockBusiIcon1);
	      viewHolder.msBusi02Tv = (TextView) view.findViewById(R.id.MyStockBusiIcon2);
	      
	      viewHolder.varField.setOnClickListener(varColumnOnClickListener);
	      
	      view.setTag(R.id.mystock_key1, viewHolder);
		  }else{
		    viewHolder = (ViewHolder)view.getTag(R.id.mystock_key1);
      }
		  
		  RealtimeViewModel realtime = null;
			if (mRealtimes != null && mRealtimes.size() > position) {
		    realtime = mRealtimes.get(position);
			}
			// If the list has no entry for this position, the recycled row keeps its previous
			// texts and only the stock tag is cleared below.
			if (realtime != null) {
				viewHolder.name.setText(realtime.getStock().getStockName());
        viewHolder.code.setText(QiiStockUtils.getDisplayCode(realtime.getStock()));
        
        //创建price_color类型的指标
        double newPrice = realtime.getNewPrice();
        double prevClose = realtime.getPreClosePrice();
        // Computed once and used both for the price text and for the indicator cell's background.
        int priceColor = ColorUtils.getColor(newPrice, prevClose);
        if (viewHolder.price != null) {
          viewHolder.price.setText(FormatUtils.formatPrice(realtime.getStock(), newPrice));
          viewHolder.price.setTextColor(priceColor);
        }
        
        QuoteUtils.setMarketFlag(mRes, viewHolder.msMarketTv, realtime.getStock());
        QuoteUtils.setBusiFlag(mRes, viewHolder.msBusi01Tv, viewHolder.msBusi02Tv, realtime.getStock());
        
        setDefaultVarField(realtime, viewHolder);
        
        viewHolder.varField.setBackgroundColor(priceColor);
        
        // Each style color equal to Integer.MIN_VALUE is treated as missing and the color already
        // set is kept. The price color override replaces the rise or fall color set just above,
        // and textColor is a fixed white that always passes its check.
        if(mGmuStyleObj != null){
          int stockNameC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "stockNameColor");
          int stockCodeC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "stockCodeColor");
          int stockNewPriceColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "stockNewPriceColor");
          int textColor = Color.parseColor("#ffffff");
          selectedBackgroundColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tableCellHighlightedColor");
          normalColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tableCellBackgroundColor");
          
          if(stockNameC != Integer.MIN_VALUE){
            viewHolder.name.setTextColor(stockNameC);
          }
          if(stockCodeC != Integer.MIN_VALUE){
            viewHolder.code.setTextColor(stockCodeC);
          }
          if(stockNewPriceColor != Integer.MIN_VALUE){
            viewHolder.price.setTextColor(stockNewPriceColor);
          }
          if(textColor != Integer.MIN_VALUE){
            viewHolder.varField.setTextColor(textColor);
          }
        }
			}
      // Written on every bind, including null, so a recycled row never carries the stock of the
      // row it last showed.
      view.setTag(R.id.mystock_key2, realtime != null ? realtime.getStock() : null);
	      
      if(selectedBackgroundColor != Integer.MIN_VALUE && normalColor != Integer.MIN_VALUE){
        view.setBackgroundDrawable(Tool.createSelector(normalColor, selectedBackgroundColor));
      }
	    
	    return view;
	}
	/**
	 * 设置gmu配置文件
	 * @param gmuStyleObj
	 */
    public void setStyle(JSONObject gmuStyleObj) {
        mGmuStyleObj = gmuStyleObj;
    }
    
    /**
	 * 按当前选中的指标设置可变列的显示内容
	 */
    private void setDefaultVarField(RealtimeViewModel dViewModel, ViewHolder viewHolder){
    
    	boolean isHalt = false;
    	Realtime realtime = dViewModel.getRealtime();
    	
    	// 是否停牌
		if(realtime != null && realtime.getTradeStatus() == 7){
			isHalt = true;
		}
    	
    	if(mVarField != null && mVarField.length > 0){
    	  
    		String sVarField = mVarField[currentFlag];
    		String showValue;
            
    		if (!TextUtils.isEmpty(sVarField)) {
    		  
    		    int position = CommonTools.findPosition(sVarField);
    		    @SuppressWarnings("unused")
    			String s = CommonTools.quoteShow[position];
    		    
    			if ("COL_PRICE_CHANGE_PERCENT".equals(sVarField)) {// 涨跌幅
    				showValue = dViewModel.getPriceChangePercent();
               
    				if(isHalt){
					  showValue = mContext.getResources().getString(R.string.trading_halt);
    				}
    				
                    // Text longer than seven characters uses the smaller font: "+10.05%" is 7
                    // characters and stays at size 16, while "-100.00%" is 8 and drops to 12. The
                    // halt string goes through the same check.
                    if (!TextUtils.isEmpty(showValue) && showValue.length() > 7) {
                        viewHolder.varField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_12);
                    } else {
                        viewHolder.varField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
                    }
                    viewHolder.varField.setText(showValue);
                } else if ("COL_PRICE_CHANGE".equals(sVarField)) {//涨跌额
                    showValue = dViewModel.getPriceChange();
                    
                    if(isHalt){
                       showValue = mContext.getResources().getString(R.string.trading_halt);
                    }
                    
                    viewHolder.varField.setText(showValue);
                    viewHolder.varField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
                } else if ("COL_CHANGE_HAND_RADIO".equals(sVarField)) {//换手率
                    showValue = dViewModel.getChangedHandRatio();
                    viewHolder.varField.setText(showValue);
                    viewHolder.varField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
                } else if ("COL_MARKET_VALUE".equals(sVarField)) {//市值
                    showValue = dViewModel.getTotalMarketValue();
                    viewHolder.varField.setText(showValue);
                    viewHolder.varField.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
                }
            }
        }
    }
	
	/**
	 * Shared by all rows, so every row shows the same indicator; it also changes through
	 * setCurrentFlag.
	 */
	public int currentFlag = 0;
    private static class ViewHolder{
    	private TextView name ;
    	private TextView code ;
    	private TextView price ;
    	private TextView varField;
    	private TextView msMarketTv;
	    private TextView msBusi01Tv; // 业务标记1
	    private TextView msBusi02Tv; // 业务标记2    	
    }
    
    /**
     * Steps the index and wraps when it would pass the end: with four keys, 3 becomes 4, and since
     * 4 + 1 > 4 it resets to 0. With a null array there is no wrap. The callback is called on
     * every tap and must be set.
     */
    private View.OnClickListener varColumnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currentFlag++;

			// 大于一定的指标数则循环
			if (mVarField != null && currentFlag + 1 > mVarField.length) {
				currentFlag = 0;
			}
			myStockVarFieldChangeOnClickListener.changeVarField(currentFlag);
		}
	};

	/**
	 * interface, 可变指标列点击切换时回调。
	 */
	public interface MyStockVarFieldChange {
		/**
		 * 
		 * @param currentFlag 当前指标索引
		 */
		public void changeVarField(int currentFlag);
	}

	public MyStockVarFieldChange getMyStockVarFieldChangeOnClickListener() {

		return myStockVarFieldChangeOnClickListener;
	}

	public void setMyStockVarFieldChangeOnClickListener(
			MyStockVarFieldChange myStockVarFieldChangeOnClickListener) {

		this.myStockVarFieldChangeOnClickListener = myStockVarFieldChangeOnClickListener;
	}

	public int getCurrentFlag() {
		return currentFlag;
	}

	public void setCurrentFlag(int currentFlag) {
		this.currentFlag = currentFlag;
	}
    
    
    
    
}
