/*
 * Plain value holder for one dated fund net-value record: unit and cumulative net values, daily
 * profit and seven-day annualised yield, each read and set through a paired accessor.
 */
package com.wellebex.quote.model;

import java.util.Date;

/**
 * 基金数据(净值)
 */
public class StockFundNetWorthItem {
    /**
     * The four numeric fields are protected, so subclasses can use them without the setters; any
     * left unset reads as 0.0.
     */
    protected double unitNetValue; // 单位净值
    protected double addUpUnitNetValue; // 累计单位净值
    protected double dailyProfit; // 每日收益
    protected double latestWeeklyYield; // 近7日收益年化
    /**
     * Unlike the numeric fields this is private and stays null until set; the getter returns the
     * stored Date object itself.
     */
    private Date endDate;

    /**
     * 单位净值
     */
    public double getUnitNetValue() {
        return unitNetValue;
    }

    public void setUnitNetValue(double unitNetValue) {
        this.unitNetValue = unitNetValue;
    }

    /**
     * 累计单位净值
     */
    public double getAddUpUnitNetValue() {
        return addUpUnitNetValue;
    }

    public void setAddUpUnitNetValue(double addUpUnitNetValue) {
        this.addUpUnitNetValue = addUpUnitNetValue;
    }

    /**
     * 每日收益
     */
    public double getDailyProfit() {
        return dailyProfit;
    }

    public void setDailyProfit(double dailyProfit) {
        this.dailyProfit = dailyProfit;
    }

    /**
     * 近7日年化收益
     */
    public double getLatestWeeklyYield() {
        return latestWeeklyYield;
    }

    public void setLatestWeeklyYield(double latestWeeklyYield) {
        this.latestWeeklyYield = latestWeeklyYield;
    }

    /**
     * 结束日期
     */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
