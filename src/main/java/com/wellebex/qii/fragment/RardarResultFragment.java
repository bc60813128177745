package com.wellebex.qii.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷达结果界面的fragment类
 * 
 */
public class RardarResultFragment extends FragmentLightGmu
{
    /**
     * Replaced on every getContentView call; the item click listener reads row data through this
     * field rather than through the ListView.
     */
    public static RardarResultDataItemAdapter rardarResultDataItemAdapter;
    private ListView rardarResultDataList;
    public static String requestMaxCount = "20";
    /**
     * Set from the inflater in getContentView and used to inflate both the page layout and every
     * row view.
     */
    private static Context context;
    // 配置文件
    private GmuConfig gmuConfig;
    private TextView change;
    private static double mLatitude = 0;
    private static double mLongitude = 0;
    private View rardarResultLayout;

    public static void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    public static void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }

    public static JSONObject accessParamObj = new JSONObject();

    // 单击事件
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        // The position indexes the adapter's JSON array directly. An out-of-range position or a
        // null array throws, the exception is printed, and the tap opens nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                // The tapped row's object is nested under the key "detailParam" before it is
                // passed to the detail GMU.
                JSONObject targetJsonobjectWrapper = new JSONObject();
                targetJsonobjectWrapper.put("detailParam", rardarResultDataItemAdapter.getListJSONArray().getJSONObject(position));
                // 固定跳行转地址gmu://rardar_detail_result
                GmuManager.openGmu("gmu://rardar_detail_result", targetJsonobjectWrapper, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // gmuConfig must be loaded here, because the adapter constructor reads colors from it
        // without a null check.
        initData();
    }

    private void initData()
    {
        // 获取配置文件属性
        gmuConfig = getGmuConfig();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Kept in a static field so the inner adapter and later calls use the same inflater
        // context.
        context = inflater.getContext();
        rardarResultLayout = View.inflate(context, R.layout.rardarresult_listview_parent, null);
        // 获取配置文件中的颜色并设置背景
        if (gmuConfig != null)
        {
            int color = gmuConfig.getStyleColor("backgroundColor");
            // Integer.MIN_VALUE is the marker for "no color configured" throughout this class, so
            // only real colors are applied and the layout defaults stay otherwise.
            if (color != Integer.MIN_VALUE)
            {
                rardarResultLayout.setBackgroundColor(color);
            }
        }
        rardarResultDataList = (ListView) rardarResultLayout.findViewById(R.id.rardarresultdatalist);
        change = (TextView) rardarResultLayout.findViewById(R.id.change);
        // 获取配置文件中的颜色并设置文字
        if (gmuConfig != null)
        {
            int color = gmuConfig.getStyleColor("textColor");
            if (color != Integer.MIN_VALUE)
            {
                change.setTextColor(color);
            }
        }

        // 展示等待界面
        QIINotificationHelper.showProgressDilalog(getActivity(), false);

        // 添加Adapter
        rardarResultDataItemAdapter = new RardarResultDataItemAdapter(context);
        // The adapter's array is still null at this point, so getCount reports 0 rows until
        // setListJSONArray runs below.
        rardarResultDataList.setAdapter(rardarResultDataItemAdapter);
        // 获取配置文件中的颜色并设置分隔线
        if (gmuConfig != null)
        {
            int topLineColor = gmuConfig.getStyleColor("seperatorLineColor");
            if (topLineColor != Integer.MIN_VALUE)
            {
                ColorDrawable line = new ColorDrawable(topLineColor);
                rardarResultDataList.setDivider(line);
                // The divider is only replaced when a separator color is configured; its height is
                // 1 dip converted to pixels, for example 2 px on a density-2 screen.
                rardarResultDataList.setDividerHeight(Tool.dip2px(getActivity(), 1));
            }
        }
        // 获取配置文件中的颜色并设置背景颜色
        if (gmuConfig != null)
        {
            int bgColor = gmuConfig.getStyleColor("backgroundColor");
            if (bgColor != Integer.MIN_VALUE)
            {
                rardarResultDataList.setBackgroundColor(bgColor);
            }
        }
        // 获取扩展参数extraParam的值并赋值
        try
        {
            // If "extraParam" is missing or is not an array, the JSONException is printed and the
            // adapter keeps its null array, so the list shows zero rows.
            rardarResultDataItemAdapter.setListJSONArray(getGmuConfig().getInputParams().getJSONArray("extraParam"));
            System.out.println("xx");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // 选择
        rardarResultDataList.setOnItemClickListener(onItemClickListener);
        change.setOnClickListener(new View.OnClickListener()
        {

            // Before opening the radar GMU, the handler paints the button gray and sets both
            // static flags on RardarFragment to true, then closes this activity.
            @Override
            public void onClick(View v)
            {
                change.setBackgroundColor(getResources().getColor(R.color.background_gray));
                RardarFragment.isStartAnimationWhenBack = true;
                RardarFragment.isNeedStartAnimation = true;
                // 固定跳行转地址gmu://rardar
                GmuManager.openGmu("gmu://rardar");
                // 销毁当前activity
                getActivity().finish();
            }
        });

        // The data comes straight from the configuration in this same call, so the progress dialog
        // is shown and dismissed before the view is returned.
        QIINotificationHelper.dismissProgressDialog();
        return rardarResultLayout;
    }

    @Override
    protected String getPrimaryTitle()
    {
        return "雷达";
    }

    @Override
    public void onResume()
    {
        // The menu bar is hidden before the base class resumes.
        showMenuBar(false);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * 内部类适配器
     * 
     * 
     */
    class RardarResultDataItemAdapter extends BaseAdapter
    {

        private Context mContext;
        private JSONArray listJSONArray;
        // 选中状态时的颜色。
        private int selectedBackgroundColor;
        // 正常状态时的颜色。
        private int normalColor;

        /**
         * Both cell colors are read once here; getView applies the highlight selector only when
         * neither is Integer.MIN_VALUE.
         */
        public RardarResultDataItemAdapter(Context context)
        {
            mContext = context;
            selectedBackgroundColor = gmuConfig.getStyleColor("tableCellHighlightedColor");
            normalColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
        }

        /**
         * A null array is accepted and counts as empty; notifyDataSetChanged makes the ListView
         * ask for rows again.
         */
        public void setListJSONArray(JSONArray listJSONArray)
        {
            this.listJSONArray = listJSONArray;
            notifyDataSetChanged();
        }

        public JSONArray getListJSONArray()
        {
            return listJSONArray;
        }

        @Override
        public int getCount()
        {
            // A null array gives 0; otherwise the result is the array length, with 0 for an empty
            // array.
            return null == listJSONArray ? 0 : (listJSONArray.length() > 0 ? listJSONArray.length() : 0);
        }

        @Override
        public Object getItem(int position)
        {
            Object obj = null;
            try
            {
                // A position outside the array makes get throw JSONException, which is printed,
                // and null is returned.
                obj = listJSONArray.get(position);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {
            View view;
            // Recycled rows are reused, so each field below is set again on every call to
            // overwrite the previous row's values.
            if (convertView == null)
            {
                view = View.inflate(mContext, R.layout.rardarresult_listview_dataitem, null);
            }
            else
            {
                view = convertView;
            }
            // The selector is rebuilt on every call, so recycled rows also get the normal and
            // pressed colors.
            if ((null != gmuConfig) && (selectedBackgroundColor != Integer.MIN_VALUE) && normalColor != Integer.MIN_VALUE)
            {
                view.setBackgroundDrawable(Tool.createSelector(normalColor, selectedBackgroundColor));
            }
            // getString throws for any missing key. The exception is printed, and fields not yet
            // set keep the values left over from the recycled row.
            try
            {
                JSONObject itemJSONObject = listJSONArray.getJSONObject(index);
                ImageView rardarresultImage = (ImageView) view.findViewById(R.id.rardarresultimage);
                TextView rardarresulttext = (TextView) view.findViewById(R.id.rardarresulttext);
                TextView author = (TextView) view.findViewById(R.id.author);
                if (null != gmuConfig)
                {
                    int tempColor = gmuConfig.getStyleColor("stockNameColor");
                    if (tempColor != Integer.MIN_VALUE)
                    {
                        author.setTextColor(tempColor);
                        rardarresulttext.setTextColor(tempColor);
                    }
                }
                TextView time = (TextView) view.findViewById(R.id.time);
                TextView locationdistance = (TextView) view.findViewById(R.id.locationdistance);
                if (null != gmuConfig)
                {
                    int tempColor = gmuConfig.getStyleColor("stockCodeColor");
                    if (tempColor != Integer.MIN_VALUE)
                    {
                        time.setTextColor(tempColor);
                        locationdistance.setTextColor(tempColor);
                    }
                }
                TextView gradeName = (TextView) view.findViewById(R.id.gradeName);
                // The image URL under "image" is loaded asynchronously with the application-wide
                // display options.
                ImageLoader.getInstance().displayImage(itemJSONObject.getString("image"), rardarresultImage, CommonApplication.mOptions);
                // Descriptions longer than 30 characters are cut. For example, a 45-character
                // description shows its first 30 characters followed by "...".
                if (itemJSONObject.getString("description").length() > 30)
                {
                    rardarresulttext.setText(itemJSONObject.getString("description").substring(0, 30) + "...");
                }
                else
                {
                    rardarresulttext.setText(itemJSONObject.getString("description"));
                }
                // Nicknames longer than 9 characters are cut, so a 12-character name shows its
                // first 10 characters followed by "...".
                if (itemJSONObject.getString("nikename").length() > 9)
                {
                    author.setText(itemJSONObject.getString("nikename").substring(0, 10) + "...");
                }
                else
                {
                    author.setText(itemJSONObject.getString("nikename"));
                }
                time.setText(itemJSONObject.getString("createtime"));
                gradeName.setText(itemJSONObject.getString("level_name"));
                locationdistance.setText(itemJSONObject.getString("distance"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return view;
        }

    }
}
