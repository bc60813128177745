/*
 * Wraps one Realtime quote and derives from it either a new Stock or a placeholder rank result.
 * getStock copies the code type, previous close, code and name into a new Stock, and returns null
 * when no quote is set. getRankFieldValue fills "--" only in the no-quote case.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;

public class RankViewDataBaseUtil
{
    public Realtime realTime;

    public Realtime getRealTime()
    {
        return realTime;
    }

    public void setRealTime(Realtime realTime)
    {
        this.realTime = realTime;
    }

    public Stock getStock()
    {
        if (null == this.realTime)
        {
            return null;
        }
        // A new Stock is built on every call rather than cached.
        Stock stock = new Stock();
        stock.setCodeType(realTime.getCodeType());
        stock.setPreClosePrice(realTime.getPreClosePrice());
        stock.setStockcode(realTime.getCode());
        stock.setStockName(realTime.getName());
        return stock;
    }

    public RankStockResult getRankFieldValue(int key)
    {
        RankStockResult result = new RankStockResult();
        // Only the missing-quote case is filled in; with a quote set, the result is returned as
        // newly constructed.
        if (null == realTime)
        {
            result.setColor(2131230781);
            result.setValue("--");
            result.setKey(0);

        }
        return result;
    }
}
