/*
 * Maps a numeric field id for one ranked stock or industry row to the display text, colour and key
 * held in a RankStockResult, reading values from the RealtimeViewModel set beforehand. Without a
 * view model, every id yields "--" with key 0. Price-type fields share one colour that ColorUtils
 * derives from the new price and the previous close. Name, code and block fields take the caller's
 * colour unless Integer.MIN_VALUE is passed. The leading-stock change field picks its colour from
 * the sign of its parsed percentage.
 */
package com.wellebex.quote.viewmodel;

import android.text.TextUtils;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;

public class RankViewDataUtil
{

	/**
	 * This must be set before lookups to get real values; while it is null, getRankFieldValue,
	 * getShowName and getShowCode all fall back to "--".
	 */
	private RealtimeViewModel realTimeViewModel;

	public RealtimeViewModel getRealTimeViewModel()
	{
		return realTimeViewModel;
	}

	public void setRealTimeViewModel(RealtimeViewModel realTimeViewModel)
	{
		this.realTimeViewModel = realTimeViewModel;
	}

	/**
	 * @Title: getRankFieldValue
	 * @Description: 获取具体的指标名称对应的数据值
	 * @param id
	 * @param nameColor 当name有特殊颜色要求时，为要求的颜色值，没有特殊要求可设置为Integer.MIN_VALUE
	 * @param codeColor 当stockcode有特殊颜色要求时，为要求的颜色值，没有特殊要求可设置为Integer.MIN_VALUE
	 * @param blokColor 当block有特殊颜色要求时，为要求的颜色值，没有特殊要求可设置为Integer.MIN_VALUE
	 * @return RankStockResult
	 */
	public RankStockResult getRankFieldValue(final int id, final int nameColor, final int codeColor, final int blokColor)
	{
		RankStockResult result = new RankStockResult();
		if (null == realTimeViewModel)
		{
			result.setColor(2131230781);
			result.setValue("--");
			result.setKey(0);

		}
		else
		{
			// These are read once, before the id is examined, so every price-type branch uses the
			// same colour computed from them.
			final double newPrice = realTimeViewModel.getNewPrice();
			final double prevClose = realTimeViewModel.getPreClosePrice();
			final int tradeStatus = realTimeViewModel.getTradeStatus();
			final int color = ColorUtils.getColor(newPrice, prevClose);
			String clzValue = "";
			switch (id)
			{
			case 4097:// 股票代码
				result.setColor(2131230821);
				result.setValue(getShowCode());
				result.setKey(4097);
				break;
			case 4098:
				// Integer.MIN_VALUE means the caller has no colour, so the fixed default is used
				// instead.
				if (nameColor == Integer.MIN_VALUE)
					result.setColor(2130968592);
				else
					result.setColor(nameColor);
				result.setValue(getShowName());
				result.setKey(4098);// 股票name
				break;
			case 4099:// 最新价
				result.setColor(color);
				// The text depends only on the stock and the new price; a null stock gives "--".
				clzValue = getNewPrice(newPrice, tradeStatus, realTimeViewModel.getStock());
				result.setValue(clzValue);
				result.setKey(4099);
				break;
			case 4116:// 涨跌幅
				result.setColor(color);
				result.setValue(realTimeViewModel.getPriceChangePercent());// 涨跌幅
				result.setKey(4116);
				break;
			case 4101:// 昨收
				result.setColor(2131230781);
				// The previous close is shown raw through Double.toString, so 12.5 becomes "12.5",
				// unlike the formatted new price.
				result.setValue(Double.toString(prevClose));
				result.setKey(4101);
				break;
			case 4117:// 涨跌额
				result.setColor(color);
				result.setValue(realTimeViewModel.getPriceChange());
				result.setKey(4117);
				break;
			case 4115:
				// 换手率
				result.setColor(2131230781);
				result.setValue(realTimeViewModel.getChangedHandRatio());
				result.setKey(4115);
				break;
			// Ids 4115 and 4120 both show the turnover ratio and differ only in the key written.
			case 4120:
				// 换手率
				result.setColor(2131230781);
				result.setValue(realTimeViewModel.getChangedHandRatio());
				result.setKey(4120);
				break;
			case 4119:// 成交量
				result.setColor(2131230781);
				result.setValue(realTimeViewModel.getTotalVolumeStr());
				// The key written here is the case id 4119.
				result.setKey(4119);
				break;
			case 4118:// 成交额
				result.setColor(2131230781);
				result.setValue(realTimeViewModel.getTotalMoneyStr());
				result.setKey(4118);
				break;
			case 4133:// 行业块
				if (blokColor == Integer.MIN_VALUE)
					result.setColor(2130968592);
				else
					result.setColor(blokColor);
				// Block rows reuse the same name lookup as stock rows, read from the view model's
				// stock.
				result.setValue(getShowName());
				result.setKey(4133);// 行业
				break;
			case 4134:// 行业涨跌幅
				result.setColor(color);
				result.setValue(realTimeViewModel.getPriceChangePercent());
				result.setKey(4134);
				break;
			case 4136:
				result.setValue(realTimeViewModel.getRiseLeadingStockCode());// 领涨股CODE
				// As for the name field, MIN_VALUE selects the default colour.
				if (codeColor == Integer.MIN_VALUE)
					result.setColor(2130968592);
				else
					result.setColor(codeColor);
				result.setKey(4136);
				break;
			case 4135:
				if (nameColor == Integer.MIN_VALUE)
					result.setColor(2130968592);
				else
					result.setColor(nameColor);
				result.setValue(realTimeViewModel.getRiseLeadingStockName());// 领涨股name
				result.setKey(4135);
				break;
			case 4137:
				String pcpValue = realTimeViewModel.getRiseLeadingStockPriceChangePercent();// 领涨股涨跌幅
				result.setValue(pcpValue);
				// This stays 0 when the text is empty, has no "%", has nothing before it, or fails
				// to parse, so all of those cases take the zero colour.
				double pcpIntValue = 0;// 领涨股涨跌幅(去掉%转成数字)
				if (!TextUtils.isEmpty(pcpValue))
				{
					if (pcpValue.contains("%"))
					{
						// Everything before the first "%" is parsed, so "3.25%" gives 3.25 and
						// "-1.5%" gives -1.5.
						String pcpValue_ = pcpValue.substring(0, pcpValue.indexOf("%"));
						if (!TextUtils.isEmpty(pcpValue_))
						{
							try
							{
								pcpIntValue = Double.parseDouble(pcpValue_);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				// Positive, zero and negative values each pick their own colour; at zero the
				// codeColor argument is used as passed, even when it is Integer.MIN_VALUE.
				if (pcpIntValue > 0)
				{
					result.setColor(-2748160);
				}
				else if (pcpIntValue == 0)
				{
					result.setColor(codeColor);
				}
				else
				{
					result.setColor(-13795021);
				}
				result.setKey(4137);
				break;
			// An unknown id returns the result with none of its fields set.
			default:
				break;
			}
		}
		return result;

	}

	/**
	 * This method is protected and non-final, so subclasses can override it to change how the
	 * price text is produced.
	 */
	protected String getNewPrice(double newPrice, int trade_status, Stock stock)
	{
		String clzValue;
		if (stock != null)
		{
			clzValue = FormatUtils.formatPrice(stock, newPrice);
		}
		else
		{
			clzValue = "--";
		}
		return clzValue;
	}

	private String getShowName()
	{
		// Only the view model is null-checked here; the name is read through its stock.
		return null == this.realTimeViewModel ? "--" : this.realTimeViewModel.getStock().getStockName();
	}

	public String getShowCode()
	{
		String show = "";
		if (null == this.realTimeViewModel)
		{
			show = "--";
		}
		else
		{
			// The combined code-type text is preferred; if it is null or empty, the bare stock
			// code is used instead.
			show = realTimeViewModel.getStockCodeTypeComplexShow();
			if (TextUtils.isEmpty(show))
			{
				show = this.realTimeViewModel.getStock().getStockcode();
			}
		}
		return show;
	}

}
