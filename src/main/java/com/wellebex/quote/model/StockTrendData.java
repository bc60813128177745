/*
 * Holds one day of intraday trend items, plus that day's date as an int.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * 分时数据
 */
public class StockTrendData {
    /**
     * 数据列表
     */
    private ArrayList<StockTrendItem> mItems = new ArrayList<StockTrendItem>();

    /**
     * Reads as 0 until setDate is called.
     */
    private int mDate;

    public ArrayList<StockTrendItem> getItems() {
        return mItems;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through getItems.
     */
    public void setItems(ArrayList<StockTrendItem> items) {
        this.mItems = items;
    }

    public int getDate() { return mDate; }

    public void setDate(int date) { this.mDate = date; }
}
