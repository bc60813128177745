/*
 * Hands out the quote data center. Every lookup, whether by no argument, by a DataCenters value
 * (DTK included) or by a Stock, ends in getDataCenter(), so all callers share one H5DataCenter.
 */
package com.wellebex.quote.net;

import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;

public class DataCenterFactory {
    public enum DataCenters{
        H5,
        DTK;
    }

    static IDataCenter sH5DataCenter;
    static IDataCenter sDtkDataCenter;

    /**
     * Creates the H5DataCenter on the first call and returns that same instance afterwards.
     */
    public static IDataCenter getDataCenter(){
        if(sH5DataCenter==null){
            sH5DataCenter=new H5DataCenter();
        }
        return sH5DataCenter;
    }
    public static IDataCenter getDataCenter(DataCenters dataCenter){

        IDataCenter dataCenter1=null;
        switch (dataCenter){
            case H5:
                dataCenter1=getDataCenter();
                break;
            case DTK:
            default:
                dataCenter1=getDataCenter();
        }

        return dataCenter1;
    }

    public static IDataCenter getDataCenter(Stock stock){
        if(QiiStockUtils.isUsStock(stock)){
            return getDataCenter(DataCenters.H5);
        }else{
            return getDataCenter(DataCenters.H5);
        }
    }
}
