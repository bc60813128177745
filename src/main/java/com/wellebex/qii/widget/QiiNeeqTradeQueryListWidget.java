/*
 * Shows trade query rows from a JSONArray in a ListView, with an optional date-range search bar
 * above it. The outer widget inflates the header and list and keeps five header TextViews. It
 * hands rows to the nested adapter, which maps each configured JSON key to a cell and formats it
 * by key: prices, amounts, dates, times, status codes and buy/sell flags. Callers set the column
 * count, titles, keys and data; setListDataKeyss writes straight into the adapter, so an adapter
 * must already exist. enableSearch reveals the date fields and fills in a default seven-day range.
 * Row taps reach the stock-select listener and, when a code field exists, the position-forward
 * listener.
 */
package com.wellebex.qii.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.FormatUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiNeeqTradeQueryListWidget extends LinearLayout {

    private ListView mListView;

    private String[] mDataKeys;
    /**
     * Column count, 5 by default. It is copied into the adapter only when an adapter is set or
     * created, and getView builds cell lookups only for 4 or 5.
     */
    protected int mColumns = 5;
    /**
     * Always five header views, matching the five title ids in the inflated layout.
     */
    protected TextView[] mTitleTVs;
    private String[] mTitles = {};
    private QiiNeeqTradeQueryListWidgetAdapter mWidgetAdapter;
    private EditText startdateET;
    private EditText enddateET;
    private Context mContext;
    /**
     * The date field last tapped, so that onDateSet knows which field to write into; it stays null
     * until a date field is clicked.
     */
    private EditText clickedEdit;
    private LinearLayout mListViewParentLayout;
    
    public interface IOnSearch{
        void onSearch(QiiNeeqTradeQueryListWidget v);
    }
    private IOnSearch mIOnSearch;
    
    private IOnStockSelect mIOnStockSelect;

    /**
     * Inflates right away so that the list and header lookups are valid as soon as the constructor
     * returns.
     */
    public QiiNeeqTradeQueryListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public QiiNeeqTradeQueryListWidget(Context context) {
        this(context, null);
    }

    public void initView(Context context) {
        // View.inflate with this widget as root attaches the layout and returns the root, so the
        // cast yields this widget itself.
        mListViewParentLayout = (LinearLayout) View.inflate(context,
                R.layout.neeq_trade_entrust_listview_parent, this);
        mListView = (ListView) mListViewParentLayout.findViewById(R.id.dataList);

        mTitleTVs = new TextView[5];
        mTitleTVs[0] = (TextView) findViewById(R.id.neeq_trade_list_title1);
        mTitleTVs[1] = (TextView) findViewById(R.id.neeq_trade_list_title2);
        mTitleTVs[2] = (TextView) findViewById(R.id.neeq_trade_list_title3);
        mTitleTVs[3] = (TextView) findViewById(R.id.neeq_trade_list_title4);
        mTitleTVs[4] = (TextView) findViewById(R.id.neeq_trade_list_title5);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                
                try {
                    // getItem returns null when the entry at this position is not a JSON object.
                    JSONObject data = mWidgetAdapter.getItem(position);
                    // The select listener runs before the code check, so it sees every tapped row,
                    // including rows with no code field.
                    if (mIOnStockSelect != null) {
                        mIOnStockSelect.onStockSelected(data);
                    }
                    // The code comes from otc_code if present, otherwise from YXZQDM. A row with
                    // neither returns here and never reaches the forward listener.
                    Stock stock = new Stock("", "NEEQ");
                    if (data.has("otc_code")) {
                        stock.setStockcode(data.getString("otc_code"));
                    }
                    else if (data.has("YXZQDM")) {
                        stock.setStockcode(data.getString("YXZQDM"));
                    }
                    else {
                        return;
                    }
                    if (mIStockPostionQueryForward != null) {
                        mIStockPostionQueryForward.onStockPostionClick(stock);
                    }
                }
                catch (JSONException e) {
                    // A JSON error while reading the code is logged, and the tap has no further
                    // effect.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 设置有效列数
     * 
     * @param columns
     */
    public void setColumns(int columns) {
        // Only the stored value changes here; an existing adapter keeps its old count. Call this
        // before setDataAdapter or setDataList so that the count is passed on.
        mColumns = columns;

        // Hides headers from index columns upward; for example, columns 4 hides only the fifth
        // title.
        for (int i = columns; i < mTitleTVs.length; i++) {
            mTitleTVs[i].setVisibility(GONE);
        }

    }

    /**
     * Replaces any adapter made earlier by setDataList and gives it the current column count.
     */
    public void setDataAdapter(QiiNeeqTradeQueryListWidgetAdapter adapter) {
        mWidgetAdapter = adapter;
        mListView.setAdapter(adapter);
        mWidgetAdapter.setColumns(mColumns);
    }

    public void enableSearch() {
        // Making a ViewStub visible inflates it and replaces it in the hierarchy, so this lookup
        // works only the first time; call enableSearch once.
        ViewStub viewstub = (ViewStub) findViewById(R.id.search_date_item);
        viewstub.setVisibility(View.VISIBLE);
        startdateET = (EditText) findViewById(R.id.startdateET);
        enddateET = (EditText) findViewById(R.id.enddateET);
        // No input type and no focus keep the soft keyboard closed. A tap goes to the shared click
        // listener, which opens the date picker instead.
        startdateET.setInputType(InputType.TYPE_NULL);
        startdateET.setOnClickListener(onClickListener);
        startdateET.setFocusable(false);
        enddateET.setInputType(InputType.TYPE_NULL);
        enddateET.setOnClickListener(onClickListener);
        enddateET.setFocusable(false);
        
        Button searchBt = (Button) findViewById(R.id.search_btn);
        searchBt.setOnClickListener(onClickListener);
        // Must come after the lookups above, because initData writes into both fields.
        initData();
    }
    
    /**
     * Valid only after enableSearch; returns the field text as the picker and initData write it,
     * yyyyMMdd.
     */
    public String getStartDate() {
        return startdateET.getText().toString();
    }
    
    public String getEntDate() {
        return enddateET.getText().toString();
    }

    public void setDataList(JSONArray dataList) {

        // If no adapter was set, a default one is created here, so setDataList alone is enough to
        // show rows.
        if (mWidgetAdapter == null) {
            mWidgetAdapter = new QiiNeeqTradeQueryListWidgetAdapter(mContext);
            mListView.setAdapter(mWidgetAdapter);
            mWidgetAdapter.setColumns(mColumns);
        }
        mWidgetAdapter.setDataList(dataList);
    }

    /**
     * Titles beyond the five header views are ignored. A null array is stored but leaves the
     * headers unchanged.
     */
    public void setListTitles(final String[] titles) {
        this.mTitles = titles;
        if (titles != null) {
            for (int i = 0; i < titles.length && mTitleTVs.length > i; i++) {
                mTitleTVs[i].setText(titles[i]);
            }
        }
    }

    /**
     * Needs an adapter from setDataAdapter or setDataList first, since it writes to mWidgetAdapter
     * directly.
     */
    public void setListDataKeyss(String[] keys) {
        mWidgetAdapter.setKeys(keys);
    }

    /**
     * Each item view holds 2 × mColumns TextViews: the first half form the top line and the second
     * half the bottom line. Key i fills tvs[i], so with 4 columns keys 0–3 go on top and keys 4–7
     * below.
     */
    public static class QiiNeeqTradeQueryListWidgetAdapter extends BaseAdapter {
        private JSONArray mDataList;
        private Context mContext;
        protected String[] mKeys;
        int mColumns = 5;

        public void setKeys(String[] keys) {
            this.mKeys = keys;
        }

        public QiiNeeqTradeQueryListWidgetAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {

            // A null array and an empty array both count as zero rows.
            return mDataList != null && mDataList.length() > 0 ? mDataList.length() : 0;

        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject data = null;
            try {
                data = mDataList.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        public void setColumns(int columns) {
            this.mColumns = columns;
        }

        private void initColumnTextViews(TextView[] tvs) {
            for (int i = mColumns; i < 5; i++) {
                tvs[i].setVisibility(View.GONE);
                tvs[i + 5].setVisibility(View.GONE);
            }
            tvs[mColumns].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvs[mColumns + 5].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertViewTemp = convertView;
            TextView[] tvs;
            // A fresh view is inflated only when nothing is recycled; its cell array is stored as
            // the tag and reused on later binds.
            if (convertViewTemp == null) {
                convertViewTemp = View.inflate(mContext,
                        R.layout.neeq_trade_entrust_list_item, null);
                // The array is sized from the column count at inflation time. A recycled view
                // keeps that array even if the count changes later.
                tvs = new TextView[mColumns * 2];
                // With 5 columns, all ten cells are used. With 4, the bottom-row cells move to
                // indices 4–7 and the fifth-column container is hidden.
                if (5 == mColumns) {
                    tvs[0] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv1);
                    tvs[1] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv2);
                    tvs[2] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv3);
                    tvs[3] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv4);
                    tvs[4] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv5);
                    tvs[5] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv1);
                    tvs[6] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv2);
                    tvs[7] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv3);
                    tvs[8] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv4);
                    tvs[9] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv5);
                } else if (4 == mColumns) {
                    tvs[0] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv1);
                    tvs[1] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv2);
                    tvs[2] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv3);
                    tvs[3] = (TextView) convertViewTemp.findViewById(R.id.row_one_tv4);
                    tvs[4] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv1);
                    tvs[5] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv2);
                    tvs[6] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv3);
                    tvs[7] = (TextView) convertViewTemp.findViewById(R.id.row_two_tv4);
                    convertViewTemp.findViewById(R.id.row5).setVisibility(View.GONE);
                }
                convertViewTemp.setTag(tvs);
            } else {
                // A recycled view brings back the cell array stored at inflation.
                tvs = (TextView[]) convertViewTemp.getTag();
            }

            JSONObject data = getItem(position);
            fillData(tvs, data, convertViewTemp);
            return convertViewTemp;
        }

        /**
         * Binds one row. If mKeys or data is null, or a formatter throws, the outer catch logs the
         * error and the remaining cells of this row are left as they were.
         */
        protected void fillData(TextView[] tvs, JSONObject data, View convertViewTemp) {
            try {
                int half = mKeys.length / 2;
                // Cells past the key count are hidden and the ones inside it are shown again. A
                // recycled view may carry the visibility from an earlier bind.
                for (int i = mKeys.length; i < tvs.length; i++) {
                    tvs[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < tvs.length && i < mKeys.length; i++) {
                    tvs[i].setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < mKeys.length && i < tvs.length; i++) {
                    // A key missing from the row leaves that cell's text untouched.
                    if (data.has(mKeys[i])) {
                        if (mKeys[i].equals("otc_prop")) {
                            setOtcProp(data, tvs[i]);
                        } else if (mKeys[i].equals("entrust_status")) {
                            tvs[i].setText(getEntrustStatus(data));
                        } else if (mKeys[i].equals("entrust_date")) {
                            tvs[i].setText(formatDate(data, "entrust_date"));
                        } else if (mKeys[i].equals("entrust_time")) {
                            tvs[i].setText(formatTime(data, "entrust_time"));
                        } else if (mKeys[i].equals("business_price")
                                || mKeys[i].equals("keep_cost_price")
                                || mKeys[i].equals("market_value")
                                || mKeys[i].equals("last_price")
                                || "YXSBJG".equals(mKeys[i])) {
                            // getPrice returns an empty string when the key cannot be read as a
                            // double, so that case falls to the else branch and clears the cell.
                            String priceStr = getPrice(data, mKeys[i]);
                            // Parsing happens after the blank and "--" checks below, and a price
                            // that fails to parse is caught there without skipping the rest of
                            // this row's columns.
                            if (priceStr != null && !priceStr.trim().equals("") 
                                    && !priceStr.trim().equals("--")) {
                                try {
                                    Double price = Double.valueOf(Double.parseDouble(priceStr));
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    // Reformats to exactly two decimals; for example, a string
                                    // that parses to 12.3 is shown as 12.30.
                                    tvs[i].setText(df.format(Double.parseDouble(priceStr)));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                tvs[i].setText(priceStr);
                            }

                        } else if (mKeys[i].equals("entrust_price")) {
                            // Shows the getPrice output as is, with no two-decimal reformatting.
                            tvs[i].setText(getPrice(data, mKeys[i]));
                        } else if (mKeys[i].equals("entrust_amount")
                                || mKeys[i].equals("business_amount")
                                || mKeys[i].equals("hold_amount")
                                || mKeys[i].equals("enable_amount")
                                || "YXSBSL".equals(mKeys[i])) {
                            // getAmount gives an empty string if the value is not numeric.
                            tvs[i].setText(getAmount(data, mKeys[i]));
                        } else if (mKeys[i].equals("business_time")) {
                            // formatTime throws when business_time is not an int. The outer catch
                            // then stops filling this row.
                            String sTime = formatTime(data, "business_time");
                            
                            //先拿委托日期, 再拿初始化日期
                            String sDate = formatDate(data, "entrust_date");
                            // formatDate returns an empty string when entrust_date is missing,
                            // which triggers the init_date fallback.
                            if (sDate == null || sDate.isEmpty()) {
                                sDate = formatDate(data, "init_date");
                            }
                            // Date and time go on two lines within the same cell.
                            tvs[i].setText(sDate + "\n" + sTime);
                        } else if ("business_flag".equals(mKeys[i])) {
                            // 成交状态
                            String str = data.getString(mKeys[i]);
                            // Only the exact string 35018 gives the red 买入 label; every other
                            // value gives the green 卖出 label.
                            if ("35018".equals(str)) {// 买入
                                tvs[i].setText("买入");
                                tvs[i].setTextColor(mContext.getResources()
                                        .getColor(R.color.red));
                            } else {// 卖出
                                tvs[i].setText("卖出");
                                tvs[i].setTextColor(mContext.getResources()
                                        .getColor(R.color.green));
                            }
                        } else if (mKeys[i].equals("income_balance")) {
                            // 盈亏
                            String priceStr = getPrice(data, mKeys[i]);
                            // The text comes from getPrice, but the colour comes from the raw
                            // double.
                            tvs[i].setText(priceStr);
                            double income_balance = data.getDouble(mKeys[i]);
                            // A ±0.0001 band counts as zero, so 0.00005 is shown black and 0.0002
                            // red.
                            if (income_balance > 0.0001) {
                                tvs[i].setTextColor(mContext.getResources()
                                        .getColor(R.color.red));
                            } else if (income_balance < -0.0001) {
                                tvs[i].setTextColor(mContext.getResources()
                                        .getColor(R.color.green));
                            } else {
                                tvs[i].setTextColor(mContext.getResources()
                                        .getColor(R.color.black));
                            }
                        } else {
                            // Any key without special handling is shown as its raw string.
                            tvs[i].setText(data.getString(mKeys[i]));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty string on failure; the FormatUtils result is returned unchanged.
         */
        private String getAmount(JSONObject data, String key) {
            String amount;
            try {
                double num = data.getDouble(key);
                amount = FormatUtils.format(0, num);
            } catch (JSONException e) {
                amount = "";
                e.printStackTrace();
            }
            return amount;
        }

        /**
         * Reads the value as an int. Values of 1000 or less, and a missing key, give an empty
         * string.
         */
        private String formatDate(JSONObject data, String key) {
            StringBuilder builder = new StringBuilder();
            

            try {
                long time = data.getInt(key);
                if (time > 1000) {
                    builder.append(time);
                    // Dashes go before the last four digits and then the last two, so 12345678
                    // becomes 1234-56-78.
                    builder.insert(builder.length() - 4, "-");
                    builder.insert(builder.length() - 2, "-");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return builder.toString();
        }

        /**
         * Unlike formatDate, this throws on a missing or non-int key instead of returning empty.
         * Values of 1000 or less give an empty string.
         */
        private String formatTime(JSONObject data, String key) throws JSONException {
            StringBuilder builder = new StringBuilder();
            long time = data.getInt(key);
            if (time > 1000) {
                builder.append(time);
                // The last three digits (milliseconds) are dropped, so a value such as 93015000 is
                // cut to "93015" before the colons are added. A five-digit time such as 93015
                // becomes "9:30:15".
                if (builder.length() > 6) {
                    builder.delete(builder.length() - 3, builder.length());
                }
                builder.insert(builder.length() - 4, ":");
                builder.insert(builder.length() - 2, ":");

            }

            return builder.toString();
        }

        /**
         * Returns an empty string when entrust_status is missing; otherwise it returns the mapped
         * label or the raw code.
         */
        public String getEntrustStatus(JSONObject data) {
            String status = "";

            try {
                String hsStatus = data.getString("entrust_status");
                status = convertTradeStatus(hsStatus);

            } catch (JSONException e) {
                status = "";
                e.printStackTrace();
            }
            return status;
        }

        /**
         * Catches any exception, so a missing or non-numeric value yields an empty string rather
         * than an error.
         */
        public String getPrice(JSONObject data, String key) {
            String price = "";
            try {
                price = FormatUtils
                        .format(2, data.getDouble(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return price;
        }

        /**
         * OB0, TB0 and 1B0 give the red 买入 label; any other value gives the green 卖出 label. A
         * missing key is logged and the cell is left unchanged.
         */
        public void setOtcProp(JSONObject data, TextView tv) {
            try {
                String prop = data.getString("otc_prop");
                if (prop.equals("OB0") || prop.equals("TB0") || prop.equals("1B0")) {
                    prop = "买入";
                    tv.setText(prop);
                    tv.setTextColor(mContext.getResources().getColor(R.color.red));
                } else {
                    prop = "卖出";
                    tv.setText(prop);
                    tv.setTextColor(mContext.getResources().getColor(R.color.green));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setDataList(JSONArray dataList) {

            // Keeps a reference to the caller's array; notifyDataSetChanged makes the list
            // re-query getCount and rebind the visible rows.
            mDataList = dataList;
            notifyDataSetChanged();
        }

    }

    protected void showDatePickerDialog() {
        
        // The picker opens on a fixed year, month and day, not on the field's current text.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                getDateSetListener(), 2015, 0, 1);
        // The dialog is its own click listener, so this button commits the picked date through the
        // date-set listener.
        datePickerDialog.setButton("确定", datePickerDialog);
        datePickerDialog.show();
    }

    ;

    protected DatePickerDialog.OnDateSetListener getDateSetListener() {
        return new DatePickerDialog.OnDateSetListener() {

            // monthOfYear is zero-based, hence the +1. Month and day are zero-padded; for example,
            // month index 2 and day 5 append 03 and then 05 to the year.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String str = "";
                str += String.valueOf(year);
                if (monthOfYear + 1 < 10) {
                    str += "0";
                }
                str += (monthOfYear + 1);
                if (dayOfMonth < 10) {
                    str += "0";
                }
                str += dayOfMonth;
                
                // Writes into whichever field onClick recorded, so a picker opened any other way
                // has no target.
                clickedEdit.setText(str);
            }
        };
    }

    ;

    /**
     * Shared by the search button and both date fields. Any view other than the search button is
     * cast to EditText and set as the target for the picker.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_btn) {
                if (mIOnSearch != null) {
                    mIOnSearch.onSearch(QiiNeeqTradeQueryListWidget.this);
                }
            }
            else {
                clickedEdit = (EditText) v;
                showDatePickerDialog();
            }
        }
    };
    
    public void setIOnSearchLisener(IOnSearch lisener) {
        mIOnSearch = lisener;
    }

    /**
     * The end date is today and the start date is seven days earlier. Both are written as yyyyMMdd
     * with zero-padded month and day.
     */
    protected void initData() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String enddate =  String.valueOf(calendar.get(Calendar.YEAR)
        +(calendar.get(Calendar.MONTH) + 1 > 9 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0"
                        + (calendar.get(Calendar.MONTH) + 1))
                        + (calendar.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(calendar
                                .get(Calendar.DAY_OF_MONTH)) : "0"
                                + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))
        );
        
        // 1000×60×60×24×7 is 604,800,000, which fits in an int, so the product does not overflow
        // before it is subtracted from the long.
        Date date2 = new Date(currentTimeMillis  -1000 * 60 * 60 * 24 * 7);
        calendar.setTime(date2);
        String startdate =String.valueOf(calendar.get(Calendar.YEAR)
                +(calendar.get(Calendar.MONTH) + 1 > 9 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0"
                        + (calendar.get(Calendar.MONTH) + 1))
                        + (calendar.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(calendar
                                .get(Calendar.DAY_OF_MONTH)) : "0"
                                + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))
        );
        startdateET.setText(startdate);
        enddateET.setText(enddate);
    }
    
    /**
     * Static lookup from entrust status code to display label, shared by every instance and filled
     * once when the class loads.
     */
    private static HashMap<String, String > mEntrustStatusMap = new HashMap<String, String>();
    static {
        mEntrustStatusMap.put("0", "未报");
        mEntrustStatusMap.put("1", "待报");
        mEntrustStatusMap.put("2", "已报");
        mEntrustStatusMap.put("3", "已报待撤");
        mEntrustStatusMap.put("4", "部成待撤");
        mEntrustStatusMap.put("5", "部撤");
        mEntrustStatusMap.put("6", "已撤");
        mEntrustStatusMap.put("7", "部成");
        mEntrustStatusMap.put("8", "已成");
        mEntrustStatusMap.put("9", "废单");
        mEntrustStatusMap.put("A", "已报待改 (港股)");
        mEntrustStatusMap.put("B", "预埋单撤单(港股)");
        mEntrustStatusMap.put("C", "正报");
        mEntrustStatusMap.put("D", "撤废");
        mEntrustStatusMap.put("E", "部成待改 (港股)");
        mEntrustStatusMap.put("F", "预埋单废单(港股)");
        mEntrustStatusMap.put("G", "单腿成交");
        mEntrustStatusMap.put("H", "待审核 (港股)");
        mEntrustStatusMap.put("J", "复核未通过(港股)");
        mEntrustStatusMap.put("U", "已确认待撤");
        mEntrustStatusMap.put("V", "已确认");
        mEntrustStatusMap.put("W", "待确认");
        mEntrustStatusMap.put("X", "预成交");
        mEntrustStatusMap.put("Y", "购回待确认");
        mEntrustStatusMap.put("Z", "已购回");
    }
    
    /**
     * Unknown codes pass through unchanged. A null code returns null, since no null key is stored.
     */
    public static String convertTradeStatus(String hsStatus) {
        if (mEntrustStatusMap.containsKey(hsStatus)) {
            return mEntrustStatusMap.get(hsStatus);
        } else {
            return hsStatus;
        }

    }
    
    public interface IOnStockSelect{
        /**
         * Gets the tapped row's raw JSON, even when the row has no stock code.
         */
        void onStockSelected(JSONObject jsonObject);
    }
    public void setOnStockSelectedLiseneer(IOnStockSelect liseneer) {
        mIOnStockSelect = liseneer;
    }
    
    public interface IStockPostionQueryForward{
        /**
         * Gets a Stock with market NEEQ and the row's code; called only when the row has otc_code
         * or YXZQDM.
         */
        void onStockPostionClick(Stock stock);
    }
    
    private IStockPostionQueryForward mIStockPostionQueryForward;
    public void setOnStockPostionClickLiseneer(IStockPostionQueryForward stockPostionQueryForwardLiseneer) {
        mIStockPostionQueryForward = stockPostionQueryForwardLiseneer;
    }
    
}
