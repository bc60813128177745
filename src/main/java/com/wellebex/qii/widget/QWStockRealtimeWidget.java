/*
 * A LinearLayout that shows a real-time quote panel: a headline row (last price, change, change
 * percent), a top block of up to four label/value pairs held in eight TextViews, and a GridView of
 * label/value cells below. The constructors store the label arrays and column count, then initView
 * inflates the layout and sizes the grid from the number of lower labels. initTextValueAndColor
 * must run before setRealtimeViewModel, because it builds the tvs array that the refresh passes
 * on. On each refresh, every label string goes through getContent, which maps it to a view-model
 * getter; volume, inside and outside volume are converted to hands for non-futures and shortened
 * with 万/亿 units.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiQuoteStockActivity;
import com.wellebex.qii.adapter.QuoteSimpleAdapter;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QWStockRealtimeWidget extends LinearLayout {
	
	/**
	 * Label and value cells of the top block; initTextValueAndColor orders them
	 * B1,B2,C1,C2,B3,B4,C3,C4, so each even slot holds a label and the odd slot after it holds
	 * that label's value.
	 */
	private TextView B1,B2,B3,B4,C1,C2,C3,C4; //第一行显示的股票实时信息
	
	/**
	 * Null until initTextValueAndColor runs; setRealtimeViewModel hands it to disposeUpInfomation,
	 * which indexes into it.
	 */
	TextView[] tvs;
	
	/**
	 * Read once in initView, where 0 is replaced by 3 before the grid is configured.
	 */
	private int columnNum;//gv显示的列数
	
	private Context context;
	
	/**
	 * Labels for the top block; only the first four are used, and each must equal one of the key
	 * constants below for getContent to find a value.
	 */
	private String[] upInfomation;//上部分显示的信息
	
	/**
	 * Labels for the grid; its length sets how many rows tall initView makes the grid.
	 */
	private String[] downInfomation;
	
	private TextView quote_last, quote_updown, quote_updown_percent;//最新价 涨跌 涨幅

	/**
	 * Integer.MIN_VALUE marks "no custom colour"; disposeUpInfomation then falls back to the
	 * resource colours.
	 */
	private int mKeyC = Integer.MIN_VALUE; //键的颜色
	
	private int mValueC = Integer.MIN_VALUE; //值的颜色

	private GridView gridView = null;

	private QuoteSimpleAdapter simpleAdapter = null;

	/**
	 * Backing data for the grid adapter; each map holds a "key" label and its "value" text.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); // 数据源
	
	private LinearLayout stockRelatedBlockBtnLayout = null;//相关板块按钮
	
	/**
	 * Changed only through setIsOpenOnclick; initView decides the button's visibility from its own
	 * parameter, not from this field.
	 */
	private boolean isOpenOnclick = false; // 是否打开相关板块  默认关闭

	private LinearLayout stockInfomationlinearLayout;
	
	/**
	 * 股票信息的键
	 */
	public static final String TOTALVALUEKEY = "总市值";

	public static final String CIRCULATIONVALUEKEY = "流通值";

	/**
	 * The full-width space inside two-character labels must match exactly, since getContent
	 * compares labels with equals.
	 */
	public static final String AVERAGEPRICEKEY = "均　价";

	public static final String WEIGHTAVERAGEDPRICEKEY = "加权均价";

	public static final String ENTRUSTRATIOKEY = "委　比";

	public static final String ENTRUSTDIFFKEY = "委　差";

	public static final String AMPLITUDEKEY = "振　幅";

	public static final String VOLUMEKEY = "成交量";

	public static final String PEKEY = "市盈率";

	public static final String CITYNETRATEKEY = "市净率";

	public static final String EPSKEY = "每股收益";

	public static final String WEEK52HIGHKEY = "52周高";

	public static final String WEEK52LOWKEY = "52周低";

	public static final String TURNOVERRATEKEY = "换手率";

	public static final String TOTALMONEYKEY = "成交额";

	public static final String HIGHPRICEKEY = "最　高";

	public static final String LOWPRICEKEY = "最　低";

	public static final String RISECOUNTKEY = "涨家数";

	public static final String FALLCOUNTKEY = "跌家数";

	public static final String UNCHANGEDCOUNTKEY = "平家数";

	public static final String PREVCLOSEPRICEKEY = "昨　收";

	public static final String OPENPRICEKEY = "今　开";

	public static final String UPLIMITPRICEKEY = "涨停价";

	public static final String DOWNLIMITPRICEKEY = "跌停价";

	public static final String CIRCULATIONSTOCKSKEY = "流通股";

	public static final String TOTALSTOCKSKEY = "总股本";
	
	public static final String INSIDE = "内　盘";

	public static final String OUTSIDE = "外　盘";
	
	public static final String CURRENTAMOUNT = "现　手";

	public static final String AMOUNTDELTA = "日　增";

	public static final String PRESETTLEMENT = "昨　结";

	public static final String AMOUNT = "持　仓";

	public static final String VOLUMERATIO= "量　比";
	
	
	/**
	 * Index 0 gives two decimals for 万/亿 amounts, index 1 a whole number for small values;
	 * formatBigNumberSpec picks between them.
	 */
	public static final DecimalFormat[] DECIMALFORMATS = new DecimalFormat[] { 
		new DecimalFormat("#0.00"),
		new DecimalFormat("#0") };
	

	/**
	 *  不通过xml设置参数
	 * @param context
	 * @param attrs
	 * @param upInfomation
	 * @param downInfomation
	 * @param columnNum
	 * @param isOpenOnclick
	 */
	public QWStockRealtimeWidget(Context context, AttributeSet attrs, String[] upInfomation, String[] downInfomation,
			int columnNum,boolean isOpenOnclick) {
		super(context, attrs);
		this.context = context;
		// Must come before initView, which reads downInfomation.length and columnNum to size the
		// grid.
		setDisplayProperty(upInfomation, downInfomation, columnNum);
		initView(context,isOpenOnclick);
	}
	

	/**
	 * Calling this after construction changes which labels later refreshes fill in, but the grid's
	 * column count and height stay as initView set them.
	 */
	public void setDisplayProperty(String[] upInfomation, String[] downInfomation, int columnNum) {
		this.upInfomation = upInfomation;
		this.downInfomation = downInfomation;
		this.columnNum = columnNum;
	}
	
	public QWStockRealtimeWidget(Context context, String[] upInfomation, String[] downInfomation, int columnNum,boolean isOpenOnclick) {
		this(context, null, upInfomation, downInfomation, columnNum, isOpenOnclick);
		
	}

	private void initView(Context context,boolean isOpenOnclick_){
		// With this widget as root, View.inflate attaches the layout to it and returns the root,
		// so the lookups below search this widget's own children.
		stockInfomationlinearLayout = (LinearLayout) View.inflate(context, R.layout.gridview_layout_parent, this);
		/* 记录当前实时 涨跌  涨跌幅 */
		quote_last = (TextView) stockInfomationlinearLayout.findViewById(R.id.quote_last);
		quote_updown = (TextView) stockInfomationlinearLayout.findViewById(R.id.quote_updown);
		quote_updown_percent = (TextView) stockInfomationlinearLayout.findViewById(R.id.quote_updown_percent);
		/* 第一行 0~7 id */
		B1 = (TextView) stockInfomationlinearLayout.findViewById(R.id.B1);
		B2 = (TextView) stockInfomationlinearLayout.findViewById(R.id.B2);
		B3 = (TextView) stockInfomationlinearLayout.findViewById(R.id.B3);
		B4 = (TextView) stockInfomationlinearLayout.findViewById(R.id.B4);

		C1 = (TextView) stockInfomationlinearLayout.findViewById(R.id.C1);
		C2 = (TextView) stockInfomationlinearLayout.findViewById(R.id.C2);
		C3 = (TextView) stockInfomationlinearLayout.findViewById(R.id.C3);
		C4 = (TextView) stockInfomationlinearLayout.findViewById(R.id.C4);
		/*相关板块按钮*/
		this.stockRelatedBlockBtnLayout = (LinearLayout) stockInfomationlinearLayout.findViewById(R.id.stock_related_block_icon_layout);
		// Forwards the click to stockRelatedBlockI, read at click time, so the listener can be set
		// at any point; with none set, the click does nothing.
		this.stockRelatedBlockBtnLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (stockRelatedBlockI!=null) {
					stockRelatedBlockI.goToStockRelatedBlock();
				}
			}
		});
		
		//是否显示相关板块按钮
		if (context instanceof QiiQuoteStockActivity && isOpenOnclick_) {
			// Shown only when the host context is a QiiQuoteStockActivity and the constructor flag
			// is true.
			this.stockRelatedBlockBtnLayout.setVisibility(View.VISIBLE);
		}else{
			this.stockRelatedBlockBtnLayout.setVisibility(View.GONE);
		}
		
		gridView = (GridView) stockInfomationlinearLayout.findViewById(R.id.myGridView);
		// Disabled so the cells take no touch or selection.
		gridView.setEnabled(false);
		// A zero column count falls back to 3 and is written back to the field.
		columnNum = columnNum == 0 ? 3 : columnNum;
		gridView.setNumColumns(columnNum);
		LayoutParams layoutParams = (LayoutParams) gridView.getLayoutParams();
		int contentNum = downInfomation.length; // 显示内容的数量
		int oneLineHeight = context.getResources().getDimensionPixelSize(R.dimen.gridView_oneLine_Height); // 单行的高度
		// Rows are rounded up, plus 8 px. For example, 7 labels in 3 columns gives 7/3 + 1 = 3
		// rows, so the height is 3 × oneLineHeight + 8.
		layoutParams.height = oneLineHeight * (contentNum % columnNum == 0 ? (contentNum / columnNum) : (contentNum / columnNum + 1)) + 8;
		gridView.setLayoutParams(layoutParams);
	
	}
	
	/**
	 * 将股票信息初始化为 --
	 */
	public void initTextValueAndColor () {
		quote_last.setText("--");
		quote_updown.setText("--");
		quote_updown_percent.setText("--");
		
		quote_last.setTextColor(getColor(R.color.QW_quote_nomal_text_color));
		quote_updown.setTextColor(getColor(R.color.QW_quote_nomal_text_color));
		quote_updown_percent.setTextColor(getColor(R.color.QW_quote_nomal_text_color));
		//其他信息置为--

		tvs = new TextView[] {B1,B2,C1,C2,B3,B4,C3,C4};
		// A null model is allowed here because the init branches never read the values.
		disposeUpInfomation(null, tvs,true);//上面
		disposeDownInfomation(null,true);//下面
	}
	
	private int getColor(int color) {
		return  getContext().getResources().getColor(color);
	}
	
	/**
	 * 设置数据，刷新画面
	 * 
	 * @param realtimeViewModel
	 */
	public void setRealtimeViewModel(ViewModel realtimeViewModel) {
		// Anything other than a RealtimeViewModel, including null, leaves the display unchanged.
		if (realtimeViewModel != null && realtimeViewModel instanceof RealtimeViewModel) {
			RealtimeViewModel viewModel = (RealtimeViewModel) realtimeViewModel;
			Stock stock = viewModel.getStock();
			//停牌不用处理价格， 涨跌   涨跌幅（交易状态 7 为停牌）
			if (7 == viewModel.getTradeStatus()) {
				// For trade status 7 the price text is replaced, but change and percent are still
				// written below.
				quote_last.setText("停牌");
			//其他状态  处理涨跌
			} else {
				quote_last.setText(FormatUtils.formatPrice(stock, viewModel.getNewPrice()));
			}
			quote_updown.setText(viewModel.getPriceChange());
			quote_updown_percent.setText(viewModel.getPriceChangePercent());
			// One colour, from comparing the new price with the previous close, is shared by all
			// three headline fields.
			int color  = ColorUtils.getColor(viewModel.getNewPrice(), viewModel.getPreClosePrice());
			quote_last.setTextColor(color);
			quote_updown.setTextColor(color);
			quote_updown_percent.setTextColor(color);
			
			//其他信息
			disposeUpInfomation(viewModel, tvs,false);//上面
			disposeDownInfomation(viewModel,false);//下面
		}
	}
	
	
	/**
	 * 显示下面部分的GridView的信息
	 * 
	 * @param viewModel
	 * @param isInit
	 */
	public void disposeDownInfomation(RealtimeViewModel viewModel,boolean isInit){
		
		// Fills every cell with "--" and binds a fresh adapter over list.
		if (isInit) {
			
			for (int i = 0; i < downInfomation.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", downInfomation[i]);
				map.put("value", "--");
	
				list.add(map);
			}
			
			simpleAdapter = new QuoteSimpleAdapter(context, list, mKeyC, mValueC,viewModel);
	
    		gridView.setAdapter(simpleAdapter);
		}else{
			
			// Clears and rebuilds the data, then binds a new adapter instead of notifying the old
			// one.
			list.clear();
			for (int i = 0; i < downInfomation.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", downInfomation[i]);
				map.put("value", getContent(downInfomation[i], viewModel));
	
				list.add(map);
			}
			
			simpleAdapter = new QuoteSimpleAdapter(context, list, mKeyC, mValueC,viewModel);
	
    		gridView.setAdapter(simpleAdapter);
		}
	}
	
	/**
	 *  显示上面部分的信息
	 * @param viewModel
	 * @param tvs
	 * @param isInit
	 */
	public void disposeUpInfomation(RealtimeViewModel viewModel,TextView[] tvs,boolean isInit){
		if (isInit) {
			
			int  j =0;
			// i walks the odd value slots 1, 3, 5, 7 while j walks the labels. The bound
			// length*2-1 stops at the label count and j<4 caps it at the eight views. With 3
			// labels, i takes 1, 3 and 5, so C3 and C4 are left untouched.
			for (int i = 1; i <= upInfomation.length*2-1 && j <4; i+=2,j++) {
				
				// Key colour goes to the label slot and value colour to the value slot, each
				// falling back to a resource colour when unset.
				if (mKeyC == Integer.MIN_VALUE) {
					tvs[i-1].setTextColor(getColor(R.color.QW_quote_label));
				}else{
					tvs[i-1].setTextColor(mKeyC);
				}
				if (mValueC == Integer.MIN_VALUE) {
					tvs[i].setTextColor(getColor(R.color.QW_quote_nomal_text_color));
				}else{
					tvs[i].setTextColor(mValueC);
				}

				tvs[i-1].setText(upInfomation[j]);
				tvs[i].setText("--");
			}
		}else{
			int  j =0;
			// Refreshes keep the colours from init, except the open price value, which is coloured
			// by the latest price against the previous close.
			for (int i = 1; i <= upInfomation.length*2-1 && j <4; i+=2,j++) {
				
				tvs[i-1].setText(upInfomation[j]);
				tvs[i].setText(getContent(upInfomation[j], viewModel));
				
				if (upInfomation[j].equals(OPENPRICEKEY)) {
					tvs[i].setTextColor(ColorUtils.getColor(viewModel.getNewPrice(),viewModel.getPreClosePrice()));
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @param s
	 * @param viewModel
	 * @return 股票信息的值
	 */
	public String getContent(String s, RealtimeViewModel viewModel) {
		String content;
		// viewModel is read before the null check on s, so it must be non-null even for a null
		// label.
		Stock stock = viewModel.getStock();
		if (s == null)
			return "";

		// Exact string match against the key constants; a label matching none of them falls
		// through to "".
		if (s.equals(TOTALVALUEKEY)) {
			content = viewModel.getTotalMarketValue();
		} else if (s.equals(CIRCULATIONVALUEKEY)) {
			content = viewModel.getCirculationMarketValue();
		} else if (s.equals(AVERAGEPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getAveragePrice());
		} else if (s.equals(WEIGHTAVERAGEDPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getWeightAveragedPrice());
		} else if (s.equals(ENTRUSTRATIOKEY)) {
			content = viewModel.getEntrustRatio2();
		} else if (s.equals(ENTRUSTDIFFKEY)) {
			content = viewModel.getEntrustDifference2();
		} else if (s.equals(AMPLITUDEKEY)) {
			content = viewModel.getAmplitude();
		} else if (s.equals(VOLUMEKEY)) {
			// Converts to hands for ordinary stocks, see getTotalVolumeStrSpec.
			content = getTotalVolumeStrSpec(viewModel);
		} else if (s.equals(PEKEY)) {
			content = viewModel.getPE();
		} else if (s.equals(CITYNETRATEKEY)) {
			content = viewModel.getPBRate();
		} else if (s.equals(EPSKEY)) {
			content = viewModel.getEPS();
		} else if (s.equals(WEEK52HIGHKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.get52WeekHighPrice());
		} else if (s.equals(WEEK52LOWKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.get52WeekLowPrice());
		} else if (s.equals(TURNOVERRATEKEY)) {
			content = viewModel.getChangedHandRatio();
		} else if (s.equals(TOTALSTOCKSKEY)) {
			content = viewModel.getTotalShares();
		} else if (s.equals(CIRCULATIONSTOCKSKEY)) {
			content = viewModel.getCirculationShares();
		} else if (s.equals(TOTALMONEYKEY)) {
			content = viewModel.getTotalMoneyStr();
		} else if (s.equals(HIGHPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getHighPrice());
		} else if (s.equals(LOWPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getLowPrice());
		} else if (s.equals(RISECOUNTKEY)) {
			content = viewModel.getRiseCount();
		} else if (s.equals(FALLCOUNTKEY)) {
			content = viewModel.getFallCount();
		} else if (s.equals(UNCHANGEDCOUNTKEY)) {
			content = viewModel.getFlatCount();
		} else if (s.equals(PREVCLOSEPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getPreClosePrice());
		} else if (s.equals(OPENPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getOpenPrice());
		} else if (s.equals(UPLIMITPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getUpperLimitPrice());
		} else if (s.equals(DOWNLIMITPRICEKEY)) {
			content = FormatUtils.formatPrice(stock, viewModel.getLowerLimitPrice());
		} else if (s.equals(INSIDE)) {
			content = getInsideSpec(viewModel);
		} else if (s.equals(OUTSIDE)) {
			content =  getOutsideSpec(viewModel);
		} else if (s.equals(CURRENTAMOUNT)) {
			content = viewModel.getCurrent();
		} else if (s.equals(AMOUNTDELTA)) {
			content = viewModel.getFuturesAmountDelta();
		} else if (s.equals(PRESETTLEMENT)) {
			content = FormatUtils.formatPrice(stock, viewModel.getFuturesPrevSettlement());
		} else if (s.equals(AMOUNT)) {
			content = viewModel.getFuturesAmount();
		} else if (s.equals(VOLUMERATIO)) {
			content = viewModel.getVolumeRatio();
		} else {
			content = "";
		}
		return content;
	}
	
	
	/**
	 *  根据字段名称返回字段的中文名称
	 * @param field
	 * @return
	 */
	public static String getFieldValue (String field){
		// Maps a field identifier, ignoring case, to its display label; for example "openprice"
		// gives OPENPRICEKEY. An unlisted name gives "", and field must be non-null because
		// equalsIgnoreCase is called on it.
		return  field.equalsIgnoreCase("OpenPrice")?OPENPRICEKEY:
				field.equalsIgnoreCase("PrevClosePrice")?PREVCLOSEPRICEKEY:
				field.equalsIgnoreCase("Volume")?VOLUMEKEY+"":
				field.equalsIgnoreCase("TotalValue")?TOTALVALUEKEY+"":
				field.equalsIgnoreCase("HighPrice")?HIGHPRICEKEY+"":
				field.equalsIgnoreCase("LowPrice")?LOWPRICEKEY+"":
				field.equalsIgnoreCase("PE")?PEKEY+"":
				field.equalsIgnoreCase("EPS")?EPSKEY+"":
				field.equalsIgnoreCase("52WeekHigh")?WEEK52HIGHKEY+"":
			    field.equalsIgnoreCase("52WeekLow")?WEEK52LOWKEY+"":
			    field.equalsIgnoreCase("TurnoverRate")?TURNOVERRATEKEY+"":
			    field.equalsIgnoreCase("CirculationValue")?CIRCULATIONVALUEKEY+"":	
				field.equalsIgnoreCase("TotalMoney")?TOTALMONEYKEY +"":
				field.equalsIgnoreCase("Amplitude")?AMPLITUDEKEY +"":	
				field.equalsIgnoreCase("RiseCount")?RISECOUNTKEY +"":
				field.equalsIgnoreCase("StableCount")?UNCHANGEDCOUNTKEY +"":
				field.equalsIgnoreCase("FallCount")?FALLCOUNTKEY +"":
				field.equalsIgnoreCase("Inside")?INSIDE +"":
				field.equalsIgnoreCase("Outside")?OUTSIDE +"":
				field.equalsIgnoreCase("CurrentHand")?CURRENTAMOUNT +"":
				field.equalsIgnoreCase("AmountDelta")?AMOUNTDELTA +"":
				field.equalsIgnoreCase("Amount")?AMOUNT +"":
				field.equalsIgnoreCase("PrevSettlement")?PRESETTLEMENT +"":
				""
			;
	}
	
	/**
	 *  设置股票信息字段名称颜色
	 * @param keyC
	 */
	public  void setStockFieldNameColor (int keyC){
		// The sentinel value is ignored because it means "unset". Call this before
		// initTextValueAndColor, since label colours are applied only in the init branch and
		// adapters receive the colour when they are built.
		if (keyC != Integer.MIN_VALUE) {
			mKeyC = keyC;
		}

	}
	
	/**
	 *  设置股票信息字段值颜色
	 * @param valueC
	 */
	public   void setStockFieldValueColor(int valueC) {
		if (valueC != Integer.MIN_VALUE) {
			mValueC = valueC;
		}

	}

	public boolean isOpenOnclick() {
		return isOpenOnclick;
	}

	public void setIsOpenOnclick(boolean isOpenOnclick) {
		this.isOpenOnclick = isOpenOnclick;
	}
	
	public StockRelatedBlockI getStockRelatedBlockI() {
		return stockRelatedBlockI;
	}

	public void setStockRelatedBlockI(StockRelatedBlockI stockRelatedBlockI) {
		this.stockRelatedBlockI = stockRelatedBlockI;
	}

	public StockRelatedBlockI stockRelatedBlockI;
	
	/**
	 * Callback fired when the related-block button is clicked.
	 */
	public interface StockRelatedBlockI{
		public void goToStockRelatedBlock();
	}


	/**
	 * 取一个表示总成交量的字符串;
	 * 处理逻辑: 如果是普通股票,总成交量要根据每手的股数算出多少手;
	 * 股票,和期货的逻辑不一样
	 * 
	 * @param viewModel
	 * @return
	 */
	public String getTotalVolumeStrSpec(RealtimeViewModel viewModel) {
		String totalVolumeStr = "--";
		// Without realtime data the result is "--".
		if (viewModel.getRealtime() == null) {
			return totalVolumeStr;
		}
		Stock stock = viewModel.getRealtime().getStock();
		// 期货、港股成交量为原始数据
		if (QuoteUtils.isFuture(stock) || QuoteUtils.isHk(stock)) {
			// Futures and Hong Kong stocks show the raw volume through
			// FormatUtils.formatBigNumber.
			float totalVolume = viewModel.getRealtime().getTotalVolume();
			totalVolumeStr = FormatUtils.formatBigNumber(totalVolume);
		}
		// 其他成交量需要转换为多少手
		else {
			// Converts shares to hands. For example, 25,000,000 shares at 100 per hand is 250,000
			// hands, which formatBigNumberSpec shows as "25.00万".
			float stocksPerHand = getStocksPerHandSpec(viewModel);
			float totalVolume = viewModel.getRealtime().getTotalVolume() / stocksPerHand;
			totalVolumeStr = formatStockVolumeSpec(stock,totalVolume);
		}

		return totalVolumeStr;
	}
	
	/**
	 * 取一手股票的股数; 
	 * @return
	 */
	public float getStocksPerHandSpec(RealtimeViewModel viewModel) {
		// Defaults to 100 when there is no realtime data or the hand size is 0, so the division in
		// getTotalVolumeStrSpec never uses zero.
		float stocksPerHand = 100;
		if (viewModel.getRealtime() != null) {
			stocksPerHand = (viewModel.getRealtime().getHand() == 0) ? 100
					: viewModel.getRealtime().getHand();
		}
		return stocksPerHand;
	}
	
	/**
	 * 格式化股票的成交量(单位转为手)
	 * 
	 * @param handleCount
	 * @return
	 */
	public String formatStockVolumeSpec(Stock stock,double handleCount) {
		// Zero hands shows "--"; the stock argument is not read.
		return ((0 == handleCount) ? "--" : formatBigNumberSpec(handleCount));
	}
	
	public String formatBigNumberSpec(double fromValue) {
		if (0 == fromValue) {
			return "--";
		}
		StringBuilder str = new StringBuilder();
		// The sign is stripped and written first, so the thresholds below compare magnitudes only.
		if (fromValue < -0.00001) {
			str.append("-");
			fromValue = Math.abs(fromValue);
		}
		String fromValueStr = String.valueOf(fromValue);
		// Below 100,000 the value is a whole number; below 100,000,000 it is divided by 10^4 and
		// given two decimals with 万; above that it is divided by 10^8 with 亿. The two middle
		// branches, and the two last ones, produce the same form. For example, 123,456,789 gives
		// "1.23亿" and -2,500,000 gives "-250.00万".
		if (fromValue < 100.0 * 1000.0) {   
			str.append(DECIMALFORMATS[1].format(fromValue));
		} else if (fromValue < 1000.0 * 1000.0) {
			str.append(DECIMALFORMATS[0].format(fromValue/10000.0)).append("万");
		}else if (fromValue < 1000.0 * 100.0 * 1000.0) {
			str.append(DECIMALFORMATS[0].format(fromValue/10000.0)).append("万");
		}else if (fromValue < 100.0 * 1000.0 * 100.0 * 1000.0) {
			str.append(DECIMALFORMATS[0].format(fromValue/(10000.0*10000))).append("亿");
		} else {
			str.append(DECIMALFORMATS[0].format(fromValue/(10000.0*10000))).append("亿");
		}
		return str.toString();
	}
	
	/**
	 * 取一个表示总内盘的字符串;
	 * 处理逻辑: 如果是股票,内盘等要转为手数;
	 * 期货显示原始值
	 * 
	 * @param viewModel
	 * @return
	 */
	public String getInsideSpec(RealtimeViewModel viewModel) {
		
		String inSideStr = "--";
		if (viewModel.getRealtime() == null) {
			return inSideStr;
		} else if (QuoteUtils.isFuture(viewModel.getRealtime().getStock())) { // 是期货则显示原始值
			double inside = viewModel.getRealtime().getInside();
			inSideStr = FormatUtils.formatBigNumber(inside);
		} else {
			// Divides by getPerHandAmount() directly, without the fallback to 100 that
			// getStocksPerHandSpec applies. The cast keeps the fraction in the quotient.
			double inside = ((double) viewModel.getRealtime().getInside())/viewModel.getPerHandAmount();
			inSideStr = formatStockVolumeSpec(viewModel.getRealtime().getStock(), inside);
		}
		return inSideStr;
	}
	
	/**
	 * 取一个表示总外盘的字符串;
	 * 处理逻辑: 如果是股票,外盘等要转为手数;
	 * 期货显示原始值
	 * 
	 * @param viewModel
	 * @return
	 */
	public String getOutsideSpec(RealtimeViewModel viewModel) {
		// Same rules as getInsideSpec, applied to the outside volume.
		String outSideStr = "--";
		if (viewModel.getRealtime() == null) {
			return outSideStr;
		} else if (QuoteUtils.isFuture(viewModel.getRealtime().getStock())) { // 是期货则显示原始值
			double outSide = viewModel.getRealtime().getOutside();
			outSideStr = FormatUtils.formatBigNumber(outSide);
		}else {
			// Same per-hand division as for inside volume, with the same cast to keep the
			// fraction.
			double outSide = ((double) viewModel.getRealtime().getOutside())/viewModel.getPerHandAmount();
			outSideStr = formatStockVolumeSpec(viewModel.getRealtime().getStock(),outSide);
		}
		
		return outSideStr;
	}
}
