/*
 * Classifies quote instruments by their codeType string and converts them to and from display and
 * serialized text forms. Most checks are prefix, substring or case-insensitive equality tests on
 * codeType. getStockCategory is the main classifier, and isHKStock, isUsStock and isHkHsStock
 * delegate to it. getOtherStockTypeResult yields a numeric flag that getProdctType turns into an
 * H5 tag. parseStock and the serializeStock overloads share a "type-code" text form that is split
 * at its last hyphen, and the two JSON config readers treat a missing or malformed flag as false.
 */
package com.wellebex.qii.tools;

import android.text.TextUtils;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据codeType判断股票类型的工具类
 */
public final class QiiStockUtils {

    /**
     * the category of stock
     */
    public enum StockCategory {NEEQ_STOCK, CN_STOCK, US_STOCK, HK_STOCK, FUTURE_STOCK}

    /**
     * K line parameters, 0-7
     */
    public static final int KLINE_PERIOD_TYPE_DAY = 0;
    public static final int KLINE_PERIOD_TYPE_WEEK = 1;
    public static final int KLINE_PERIOD_TYPE_MONTH = 2;
    public static final int KLINE_PERIOD_TYPE_MINUTE5 = 3;
    public static final int KLINE_PERIOD_TYPE_MINUTE15 = 4;
    public static final int KLINE_PERIOD_TYPE_MINUTE30 = 5;
    public static final int KLINE_PERIOD_TYPE_MINUTE60 = 6;
    public static final int LEVEL2_TYPE = 7;
    /**
     * Lookup table read by getKlinePeroid and indexed by the KLINE_PERIOD_TYPE_ constants; its
     * seven entries cover indices 0 to 6.
     */
    static int[] H5_PEROID = {6, 7, 8, 2, 3, 4, 5};

    /**
     * Any codeType made only of digits counts here; because the pattern uses *, an empty codeType
     * also matches and returns true.
     */
    static boolean isDtkStock(Stock stock) {
        String codeType = stock.getCodeType();
        Pattern patt = Pattern.compile("[0-9]*");
        Matcher m2 = patt.matcher(codeType);
        boolean isType = m2.matches();
        return isType;
    }

    /**
     * 得到股票的显示代码
     *
     * @param stock 股票Stock
     * @return stock code like 000001.SZ
     */
    public static String getDisplayCode(Stock stock) {
        if (stock == null)
            return "";

        String stockcode = stock.getStockcode();
        String typeAb = QiiQuoteUtils.getAbbreviationMarketType(stock.getCodeType());
        // The dot and abbreviation are appended only when an abbreviation is found; a null or
        // empty result leaves the bare stock code.
        if (typeAb != null && !typeAb.isEmpty()) {
            stockcode += "." + typeAb;
        }
        return stockcode;
    }

    /**
     * 得到股票的种类： A股， 新三板股票， 香港股票, 美股, 期货
     *
     * @param stock 股票Stock
     * @return 股票种类
     */
    public static StockCategory getStockCategory(Stock stock) {
        StockCategory stockCategory;
        // A null stock is reported as CN_STOCK, the same result as any unrecognized codeType.
        if (stock == null) {
            stockCategory = StockCategory.CN_STOCK;
            return stockCategory;
        }
        String stockType = stock.getCodeType();
        // Order matters: the all-digit test runs first, then the exchange prefixes. For example,
        // "XNYS.ES" gives US_STOCK, "XHKG-I.MRI" gives HK_STOCK because the HK test has no dot,
        // and anything unmatched falls through to CN_STOCK.
        if (isDtkStock(stock)) {
            stockCategory = StockCategory.CN_STOCK;
        } else if (stockType.startsWith("XSHG.") || stockType.startsWith("XSHE.")) {
            stockCategory = StockCategory.CN_STOCK;
        } else if (stockType.startsWith("XNAS.") || stockType.startsWith("XNYS.") || stockType.startsWith("XASE.")) {
            stockCategory = StockCategory.US_STOCK;
        } else if (stockType.startsWith("XHKG")) {
            stockCategory = StockCategory.HK_STOCK;
        } else if (stockType.startsWith("NEEQ")) {
            stockCategory = StockCategory.NEEQ_STOCK;
        } else if (stockType.startsWith("CCFX.FF.") || stockType.startsWith("FF.") || stockType.startsWith("FC.")) {
            stockCategory = StockCategory.FUTURE_STOCK;
        } else {
            stockCategory = StockCategory.CN_STOCK;
        }
        return stockCategory;
    }

    /**
     * 是否是港股， 根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是港股； false: 不是港股， 例如沪深个股、新三板个股、美股和期货
     */
    public static boolean isHKStock(Stock stock) {
        return getStockCategory(stock) == StockCategory.HK_STOCK;
    }


    /**
     * 是否为支持报价详情的港股或沪深个股（非指数），且配置中开启了enableQuoteReportDetail
     *
     * @param stock       股票
     * @param gmuStyleObj 业务对象传入的参数
     * @return 是否支持报价详情
     */
    public static boolean isHkHsStock(Stock stock, JSONObject gmuStyleObj) {
        // Stays false when the config is null, lacks the key, or holds a value getBoolean rejects,
        // so the feature is off unless it is explicitly enabled.
        boolean enableQuoteReportDetail = false;
        if (gmuStyleObj != null && gmuStyleObj.has("enableQuoteReportDetail")) {
            try {
                enableQuoteReportDetail = gmuStyleObj.getBoolean("enableQuoteReportDetail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // True only when all three hold: the category is HK or CN (CN also covers unrecognized
        // codeTypes), the instrument is not an index by the ".MRI" test, and the config flag is
        // on.
        return (getStockCategory(stock) == StockCategory.HK_STOCK
                || getStockCategory(stock) == StockCategory.CN_STOCK)
                && !QiiStockUtils.isIndex(stock) && enableQuoteReportDetail;
    }

    /**
     * 是否是板块。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是板块
     */
    public static boolean isBlock(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // The XBHS, XBUS and XBHK prefixes mark blocks; a null stock or a null codeType gives
        // false.
        return stock != null && codeType != null && (codeType.startsWith("XBHS") || codeType.startsWith("XBUS") || codeType.startsWith("XBHK"));
    }

    /**
     * 是否是港股板块。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是港股板块
     */
    public static boolean isHkBlock(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // This test needs the trailing dot, so a bare "XBHK" is a block for isBlock but not a HK
        // block here.
        return stock != null && codeType != null && codeType.startsWith("XBHK.");
    }

    /**
     * 是否是港股指数。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是港股指数
     */
    public static boolean isHkIndex(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // Substring match, so "XHKG-I.MRI" anywhere in codeType counts.
        return stock != null && codeType != null && codeType.contains("XHKG-I.MRI");
    }

    /**
     * 是否是期货。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是期货
     */
    public static boolean isFuture(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // Any codeType containing "FF." or "FC." at any position counts, for example "CCFX.FF.IF"
        // or "SHFE.FC.X".
        return stock != null && codeType != null && (codeType.startsWith("CCFX.FF.") || codeType.contains("FF.") || codeType.contains("FC."));
    }

    /**
     * 是否是债券。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是债券
     */
    public static boolean isBond(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // Exact match after upper-casing, so "xshg.d" counts but "XSHG.D.X" does not.
        return stock != null && codeType != null && (codeType.toUpperCase().equals("XSHG.D") || codeType.toUpperCase().equals("XSHE.D") || codeType.toUpperCase().equals("XHKG-M.DB"));
    }

    /**
     * 是否是基金。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是基金
     */
    public static boolean isFund(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // Same exact, case-insensitive matching as isBond, over the EU, ETF and LOF codeTypes of
        // both exchanges.
        return stock != null && codeType != null && (codeType.toUpperCase().equals("XSHG.EU") || codeType.toUpperCase().equals("XSHE.EU") || codeType.toUpperCase().equals("XSHG.EM.ETF") || codeType.toUpperCase().equals("XSHE.EM.ETF") || codeType.toUpperCase().equals("XSHG.EM.LOF") || codeType.toUpperCase().equals("XSHE.EM.LOF"));
    }

    /**
     * 根据设置的种类判断 产品种类类型， H5里面的标签
     *
     * @param type 股票的种类 8:US美股 9:沪深股票 10:HK港股 11:FUTURE期货 12:DEBT债券 13:FUND基金
     * @return 产品类型
     */
    public static String getProdctType(int type) {
        // Maps the flag numbers produced by getOtherStockTypeResult to H5 tags; 9 and any unknown
        // number give an empty string.
        String productType = "";
        switch (type) {
            case 9:
                //沪深股票 在H5里面没有单独列出它的 标签
                productType = "";
                break;
            case 10:
                productType = "HK";
                break;
            case 8:
                productType = "US";
                break;
            case 11:
                productType = "FUTURE";
                break;
            case 12:
                productType = "DEBT";
                break;
            case 13:
                productType = "FUND";
                break;
            default:
                productType = "";
        }
        return productType;
    }

    /**
     * 获取除了 A股之外的主要股票类型
     *
     * @param stock 股票stock
     * @return 判断的结果<"type", true/false> <"flag", 类型标记，未识别时为0>
     */
    public static HashMap getOtherStockTypeResult(Stock stock) {
        // Returns a raw map holding a Boolean under "type" and an Integer under "flag"; a null
        // stock or null codeType yields type false and flag 0.
        HashMap<String, Object> stockMap = new HashMap<>();
        boolean isH5DataType = false;
        int flag = 0;
        String stockType = stock == null ? null : stock.getCodeType();
        if (stock != null && stockType != null) {
            // Tests run in this order: fund, bond, future, US, HK, mirroring isFund, isBond and
            // isFuture. For example, "xshe.d" upper-cases to XSHE.D and gets flag 12, which
            // getProdctType turns into "DEBT". A codeType matching none of these keeps type false
            // and flag 0.
            if (stockType.toUpperCase().equals("XSHG.EU") || stockType.toUpperCase().equals("XSHE.EU") || stockType.toUpperCase().equals("XSHG.EM.ETF") || stockType.toUpperCase().equals("XSHE.EM.ETF") || stockType.toUpperCase().equals("XSHG.EM.LOF") || stockType.toUpperCase().equals("XSHE.EM.LOF")) {
                //基金 类型判断
                isH5DataType = true;
                flag = 13;
            } else if (stockType.toUpperCase().equals("XSHG.D") || stockType.toUpperCase().equals("XSHE.D") || stockType.toUpperCase().equals("XHKG-M.DB")) {
                //债券 类型判断
                isH5DataType = true;
                flag = 12;
            } else if (stockType.startsWith("CCFX.FF.") || stockType.contains("FF.") || stockType.contains("FC.")) {
                //期货 类型判断
                isH5DataType = true;
                flag = 11;
            } else if (stockType.startsWith("XNAS.") || stockType.startsWith("XNYS.") || stockType.startsWith("XASE.")) {
                //美股 类型判断
                isH5DataType = true;
                flag = 8;
            } else if (stockType.startsWith("XHKG")) {
                //港股 类型判断
                isH5DataType = true;
                flag = 10;
            }else {
                isH5DataType = false;
            }
        }
        stockMap.put("type", isH5DataType);
        stockMap.put("flag", flag);
        return stockMap;
    }


    /**
     * 是否是金融期货。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是金融期货
     */
    public static boolean isFinanceFuture(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // Substring match, so "FF." at any position marks a finance future.
        return stock != null && codeType != null && codeType.contains("FF.");
    }

    /**
     * 是否是商品期货。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是商品期货
     */
    public static boolean isCommdityFuture(Stock stock) {
        String codeType = stock == null ? null : stock.getCodeType();
        // Substring match, so "FC." at any position marks a commodity future.
        return stock != null && codeType != null && codeType.contains("FC.");
    }

    public static boolean isIndex(Stock stock) {
        // Any codeType whose upper-case form contains ".MRI" is treated as an index, for example
        // "XHKG-I.MRI".
        return stock.getCodeType().toUpperCase(Locale.getDefault()).contains(".MRI");
    }

    //是否是板块指数
    public static boolean isBlockIndex(Stock stock) {
        boolean is = false;
        if (stock != null) {
            String codeType = stock.getCodeType().toUpperCase(Locale.getDefault());
            // Only the exact codeType "XBHS.ZS", in any letter case, is a block index.
            if (!TextUtils.isEmpty(codeType) && "XBHS.ZS".equals(codeType)) {
                is = true;
            }
        }
        return is;

    }

    /**
     * Translates a KLINE_PERIOD_TYPE_ value into the H5 period code held at that index of
     * H5_PEROID; peroid must lie in 0 to 6.
     */
    public static int getKlinePeroid(Stock stock, int peroid) {
       return H5_PEROID[peroid];
    }

    /**
     * For compat reason, it is helpful to convert a {link Realtime} to a new {link Stock}
     * that could be used by {link QuoteUtils} related apis.
     * The param "marketName" of {link Stock} will be missing
     */
    public static Stock createStock(Realtime realtime) {
        // Copies only the codeType, code and name, so every other Stock field keeps its default.
        Stock stock = new Stock();
        stock.setCodeType(realtime.getCodeType());
        stock.setStockcode(realtime.getCode());
        stock.setStockName(realtime.getName());
        return stock;
    }

    /**
     * 是否是美股。根据codeType来判断
     *
     * @param stock 股票Stock
     * @return true: 是美股
     */
    @SuppressWarnings("unused")
    public static boolean isUsStock(Stock stock) {
        return QiiStockUtils.getStockCategory(stock) == QiiStockUtils.StockCategory.US_STOCK;
    }

    /**
     * 将 "类型-代码" 格式的字符串反解析成 Stock 对象
     */
    public static Stock parseStock(String stockStr) {
        Stock mStock = null;
        try {
            // Null, empty and the literal "null-" all return null without parsing.
            if (stockStr == null || stockStr.length() == 0 || "null-".equals(stockStr)) {
                return mStock;
            }
            String[] ayCode = stockStr.split("-");
            // Splits at the last hyphen so the type may itself contain hyphens: "XHKG-I.MRI-HSI"
            // yields type "XHKG-I.MRI" and code "HSI". No hyphen (-1) or a leading hyphen (0)
            // gives null.
            int firstIndex = stockStr.lastIndexOf("-");
            if (firstIndex > 0) {
                String mType = stockStr.substring(0, firstIndex);
                String mCode = stockStr.substring(firstIndex + 1, stockStr.length());
                // String.split drops trailing empty pieces, so input ending in a hyphen, such as
                // "XSHG-", gives a single piece and returns null rather than a Stock with an empty
                // code.
                if (ayCode != null && ayCode.length >= 2) {

                    // The constructor receives the code first and the type second.
                    mStock = new Stock(mCode, mType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mStock;
    }

    /**
     * 将股票序列化成 "类型-代码" 格式的字符串
     */
    public static String serializeStock(Stock stock) {
        if (stock == null) {
            return null;
        }
        String marketType = stock.getMarketType();
        String stockCode = stock.getStockcode();
        // Joins the market type and code with a hyphen, the form that parseStock splits at its
        // last hyphen.
        return marketType + "-" + stockCode;
    }

    /**
     * 将行情数据序列化成 "类型-代码" 格式的字符串
     */
    public static String serializeStock(Realtime realtime) {
        if (realtime == null) {
            return null;
        }
        String serializeStockJson;
        // Goes through createStock so the result is built the same way as the Stock overload.
        Stock stock = QiiStockUtils.createStock(realtime);
        serializeStockJson = stock.getMarketType() + "-" + stock.getStockcode();
        return serializeStockJson;
    }

    /**
     * 根据配置项 判断是否开通了对应模块
     * "showStockFundFlow": true or showStockFundFlow false
     *
     * @param key_ StockFundFlow  资金流向 大单资金
     *             StockInfo   行情-股票数据-基本面
     * @return 是否开通了该模块
     */
    public static boolean isOpenStockFundFlow(JSONObject gmuStyleObj, String key_) {
        boolean openItme = false;
        String key = "showStockFundFlow";
        // StockInfo reads showStockInfoView; every other value, including null, reads
        // showStockFundFlow.
        if ("StockFundFlow".equals(key_)) {
            key = "showStockFundFlow";
        }
        if ("StockInfo".equals(key_)) {
            key = "showStockInfoView";
        }
        // A null config, a missing key or a non-boolean value leaves the module reported as off.
        if (gmuStyleObj != null && gmuStyleObj.has(key)) {
            try {
                openItme = gmuStyleObj.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return openItme;
    }

}
