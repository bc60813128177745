/*
 * Rank-list row model that shows a stock's display code, or "--" without a stock, and formats its
 * latest price.
 */
package com.wellebex.qii.widget;

import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.StockRankViewModel;

public class QiiStockRankViewModel extends StockRankViewModel {

    @Override
    public String getShowCode() {
        Stock stock = getStock();
        return stock == null ? "--" : QiiStockUtils.getDisplayCode(stock);
    }

    @Override
    protected String getNewPrice(double newPrice, int status, Stock stock) {
        String result = "";
        // Status 7 shows the trade status name instead of a price; otherwise a missing stock gives
        // "--".
        if (status == 7) {
            result = QiiQuoteUtils.getTradeStatusName(status);
        } else if (stock != null) {
            result = FormatUtils.formatPrice(stock, newPrice);
        } else {
            result = "--";
        }
        return result;
    }

}
