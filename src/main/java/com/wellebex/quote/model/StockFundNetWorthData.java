/*
 * Holds a list of fund net-worth items, created empty at construction.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * 基金数据
 */
public class StockFundNetWorthData {
    private ArrayList<StockFundNetWorthItem> fundNetWorthItems = new ArrayList<StockFundNetWorthItem>();

    public ArrayList<StockFundNetWorthItem> getFundNetWorthItems() {
        return fundNetWorthItems;
    }

    /**
     * Replaces the list reference itself; a null argument is stored and later returned by the
     * getter.
     */
    public void setFundNetWorthItems(ArrayList<StockFundNetWorthItem> fundNetWorthItems) {
        this.fundNetWorthItems = fundNetWorthItems;
    }
}
