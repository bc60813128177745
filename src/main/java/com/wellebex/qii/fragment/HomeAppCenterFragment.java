/*
 * Builds an app center screen from two sources: a locally stored JSON file that lists apps, and a
 * server reply that lists banner images, shown in a ViewPager with page dots. getContentView finds
 * the views and applies the GMU style colors, and this must happen before any row is built,
 * because the adapters and row views read the shared color fields. Each onResume reads the file,
 * sorts the apps into a fixed list, a collected list and a remaining list, and posts the banner
 * request; the reply arrives on mActivitiesResultHandler, which fills the pager and dots. A tap on
 * a row rewrites the app URL into an hsopenpage or gmu URL and opens it through GmuManager.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QIIActivity;
import com.wellebex.qii.adapter.ViewPagerAdapter;
import com.wellebex.qii.bean.QiiInterAppliCenterApp;
import com.wellebex.qii.bean.QiiLoactionHelper;
import com.wellebex.qii.bean.QiilnterAppliCenterContentList;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.apps.QiiGridView;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.tools.SharedPreferencesManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppCenterFragment extends FragmentLightGmu {
    public static final String TAG = HomeAppCenterFragment.class.getName();
    /**
     * One Gson instance is shared by every fragment instance; interAppliCenterInfo uses it to
     * parse the app center file.
     */
    private static Gson mGoson = new GsonBuilder().create();
    private Context mContext;
    private View mInterAppliCenterView = null;
    /**
     * Filled by interAppliCenterAppInfoUIDO: mTotalList holds apps whose fixed is not 1 and
     * dftflag is 0 (shown in mUnFixedList), mAddedList holds apps with fixed == 1 (mFixedList),
     * and mCollList holds the collected apps (mCollectList).
     */
    private ArrayList<CellInfo> mTotalList = null;
    private ArrayList<CellInfo> mAddedList = null;
    private ArrayList<CellInfo> mCollList = null;
    private ListView mCollectList;
    private ListView mFixedList;
    private ListView mUnFixedList;
    private ScrollView homeAppLayout;
    private RelativeLayout discoverGameLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private LinearLayout.LayoutParams mParams;
    private List<View> views;
    private LinearLayout dotLayout;
    /**
     * One dot per banner page. The dot at currentIndex is disabled to mark the current page, and
     * all the others are enabled.
     */
    private ImageView[] dots;
    private int currentIndex;
    /**
     * Set by the banner reply; 0 hides the banner, and dots are built only when it is above 1.
     */
    private int activityImageCount = 0;
    /**
     * Parallel arrays indexed by page position: image URL to show and action URL to open when that
     * page is tapped.
     */
    private String[] activitiesImageUrlArray = null;
    private String[] activitiesImageAcitonUrlArray = null;
    private JSONObject mGmuConfigStyle;
    private GmuConfig gmuConfig;
    /**
     * Read from the GMU config in doGmuConfig; getView builds a pressed-state selector only when
     * neither equals Integer.MIN_VALUE.
     */
    private int tableCellBackgroundColor;
    private int tableCellHighlightedColor;

    @Override
    protected String getPrimaryTitle() {
        return getString(R.string.qii_home_center);
    }



    /**
     * Moves the current-page marker from the old dot to the new one. Out-of-range positions and
     * the page already current are ignored; with 3 pages, position 3 or -1 returns at once. With a
     * single page, onPageSelected only ever gives 0, which equals the initial currentIndex, so the
     * dots array (never built for one page) is not touched.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }


    /**
     * Rebuilds the dot row with one inflated presplash_point per banner image. removeAllViews
     * first, so a second server reply replaces the dots instead of adding more.
     */
    private void initBottomDots() {
        if (0!= activityImageCount) {
            dotLayout.removeAllViews();
            dots = new ImageView[activityImageCount];

            LinearLayout target;
            for (int i = 0; i < activityImageCount; i++) {
                target = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.presplash_point, null);

                dots[i] = (ImageView) target.findViewById(R.id.point);
                dots[i].setEnabled(true);
                dots[i].setTag(Integer.valueOf(i));
                dotLayout.addView(target);
            }

            // Reset to the first page, because the pager adapter is also rebuilt from page 0.
            currentIndex = 0;
            dots[currentIndex].setEnabled(false);

        }

    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup CONTAINER, Bundle bundle) {
        // The lists must be looked up before doGmuConfig, since it colors them and the ScrollView
        // directly.
        mInterAppliCenterView = View.inflate(inflater.getContext(), R.layout.qii_home_app_center_main, null);
        this.discoverGameLayout = (RelativeLayout) mInterAppliCenterView.findViewById(R.id.discoverGameLayout);
        this.dotLayout = (LinearLayout) mInterAppliCenterView.findViewById(R.id.discoverDotLayout);
        this.viewPager = (ViewPager) mInterAppliCenterView.findViewById(R.id.discoverViewPager);
        homeAppLayout = (ScrollView) mInterAppliCenterView.findViewById(R.id.InterAppliCenter);
        mFixedList = (ListView) mInterAppliCenterView.findViewById(R.id.qii_app_fixed_list);
        mCollectList = (ListView) mInterAppliCenterView.findViewById(R.id.qii_app_collect_list);
        mUnFixedList = (ListView) mInterAppliCenterView.findViewById(R.id.qii_app_list);
        doGmuConfig();
        // A single listener serves all three lists. The clicked CellInfo comes from whichever
        // list's adapter was tapped, via getItemAtPosition.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    CellInfo cellInfo = (CellInfo) parent.getItemAtPosition(position);
                    // Cells from the app list carry their index as tag, collected light apps and
                    // bookmarks their name: the url and name come from the cell's app either way.
                    String appUrl = cellInfo.qiiInterAppliCenterApp.getUrl();
                    String appName = cellInfo.qiiInterAppliCenterApp.getName();
                    JSONObject param = new JSONObject();
                    // URLs with no "://" are skipped entirely, so tapping such a row opens
                    // nothing.
                    if (!TextUtils.isEmpty(appUrl) && appUrl.contains("://")) {
                        String protocol_ = appUrl.substring(0, appUrl.indexOf("://"));
                        if (protocol_.equals("http") || protocol_.equals("https")) {
                            if (!TextUtils.isEmpty(QIIConfig.getUserName())) {
                                if (appUrl.contains("?")) {
                                    appUrl += "&username=" + QIIConfig.getUserName();
                                } else {
                                    appUrl += "?username=" + QIIConfig.getUserName();
                                }
                            }
                            // Web URLs are wrapped as a qiiwebpage hsopenpage call, with the app
                            // name as title and the web URL as start page, inside single-quoted
                            // args.
                            appUrl = "hsopenpage://qiiwebpage?args={'title':'" + appName + "','startpage':'" + appUrl + "'}";

                        } else if (protocol_.equals("file")) {

                            protocol_ = appUrl.substring(appUrl.indexOf("://")+3, appUrl.length());
                            appUrl = "hsopenpage://qiiwebpage?args={'title':'" + appName + "','startpage':'" + protocol_ + "'}";
                        } else if (protocol_.equals("hsopenpage")) {
                            // An hsopenpage URL is opened as it stands. The param carries the
                            // current activity class as "goto_page" and the title; args in the
                            // URL replace it.
                            try {
                                param.put("goto_page", getActivity().getClass().getName());
                                param.put("title", appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Checked after the rewrites above, so this branch is reached only when
                        // the URL was not rewritten, that is, when its scheme is not http, https
                        // or file.
                        if (appUrl.equals("gmu://lightapplist")) {
                            GmuManager.openGmu("gmu://lightapplist");
                        } else {
                            // param is still empty here unless the hsopenpage branch filled it.
                            interAppliCenterElementOnclick(appUrl, param);
                        }

                    }
                } catch (Exception e) {
                    // Any failure while handling a tap, such as a cell without an app, is printed
                    // and otherwise ignored.
                    e.printStackTrace();
                }
            }
        };
        mFixedList.setOnItemClickListener(onItemClickListener);
        mCollectList.setOnItemClickListener(onItemClickListener);
        mUnFixedList.setOnItemClickListener(onItemClickListener);
        return mInterAppliCenterView;
    }

    /**
     * Creates one full-width ImageView per banner URL and loads it through Universal Image Loader
     * with the application's shared display options. Each view's tag holds its index, so one kind
     * of click handler can look up the matching action URL. A new adapter is set on every server
     * reply.
     */
    private void initActivityImage() {

        if(0 != activityImageCount){
            mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            views = new ArrayList<View>();
            for(int i = 0;i < activityImageCount;i++){
                ImageView iv = new ImageView(getActivity());
                iv.setLayoutParams(mParams);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(activitiesImageUrlArray[i], iv, CommonApplication.mOptions);
                iv.setTag(i);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position=(Integer)(v.getTag());
                        GmuManager.openGmu("gmu://web_light?startPage=" + activitiesImageAcitonUrlArray[position]);

                    }

                });

                views.add(iv);
            }
            viewPagerAdapter = new ViewPagerAdapter(views);
            viewPager.setAdapter(viewPagerAdapter);
            // Only page selection matters here: it moves the dot marker.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setCurDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a QIIActivity, or this cast throws.
        mContext = (QIIActivity) getActivity();
    }

    private int lastX = 0;

    /**
     * The Handler is built with no Looper argument, so it is bound to the thread that constructed
     * the fragment. It expects {"data":{"activity":[{"image":..,"action":..},..]}}; any other
     * msg.obj type is ignored.
     */
    private Handler mActivitiesResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = (JSONObject) msg.obj;

                if (retObj != null) {
                    try {
                        JSONArray resultArray = retObj.getJSONObject("data").getJSONArray("activity");
                        // An empty array hides the banner. A missing key throws inside the try, so
                        // the pager and dots are left as they were.
                        activityImageCount = resultArray.length();
                        if(0==activityImageCount){
                            discoverGameLayout.setVisibility(View.GONE);
                        }else {
                            discoverGameLayout.setVisibility(View.VISIBLE);
                            activitiesImageUrlArray = new String[activityImageCount];
                            activitiesImageAcitonUrlArray = new String[activityImageCount];
                            for (int i = 0; i < activityImageCount; i++) {
                                activitiesImageUrlArray[i] = resultArray.getJSONObject(i).getString("image");
                                activitiesImageAcitonUrlArray[i] = resultArray.getJSONObject(i).getString("action");
                            }
                            initActivityImage();
                            // A single image gets no dots; two or more get one dot each.
                            if(activityImageCount>1){
                                initBottomDots();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Posts request "160001", with this app's package name as "src"; the reply goes to
     * mActivitiesResultHandler. A failure to build the JSON request is printed, and nothing is
     * sent.
     */
    public void requestActivitiesFromServer() {
        try {
            JSONObject reqParamObj = new JSONObject();
            String src = CommonApplication.getInstance().getPackageName();
            reqParamObj.put("src", src);
            QIIHttpPost.sendPost("160001", reqParamObj, this.mActivitiesResultHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onRefreshButtonClick(View view) {
        if (!QIIHttpPost.isNetworkConnected()) {
            Toast.makeText(getActivity(), "网络异常，请确认您的网络已开启！", Toast.LENGTH_SHORT).show();
        } else {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnable) {
                Toast.makeText(getActivity(), "如需获得更精确的定位，请打开您的GPS", Toast.LENGTH_SHORT).show();
            }
            Bundle arguments = new Bundle();
            arguments.putParcelable("key_gmu_config", gmuConfig);
            GmuManager.openGmu("gmu://rardar", null, arguments);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        interAppliCenterInfo();
        QiiLoactionHelper.accessParamObj = new JSONObject();
        QiiPageHeaderWidget titleWidget = getTitleWidget();
        // Button styling and the banner request both depend on the title widget; without it, no
        // banner request is sent.
        if (null != titleWidget) {
            Button collectButton = titleWidget.getShareButton();
            // The share button is shown as a transparent text label instead of an icon; clicking
            // it opens the collection editor (onShareButtonClick).
            collectButton.setText("编辑");
            collectButton.setPadding(10, 10, 6, 10);
            collectButton.setBackgroundResource(R.color.transparent);
            Button refreshButton = titleWidget.getRefreshButton();
            refreshButton.setText("");
            refreshButton.setBackgroundResource(R.drawable.radar);
            requestActivitiesFromServer();
        }


    }

    /**
     * Applies four optional style colors from the GMU config. GmuConfigTools returns
     * Integer.MIN_VALUE for a color it does not provide, and each color is applied only when it is
     * set. Any exception stops the remaining steps, so the colors not yet applied keep their
     * layout defaults.
     */
    private void doGmuConfig() {
        try {
            gmuConfig = getGmuConfig();
            tableCellBackgroundColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
            tableCellHighlightedColor = gmuConfig.getStyleColor("tableCellHighlightedColor");
            if (null != gmuConfig) {
                mGmuConfigStyle = gmuConfig.getStyle();
                int mainBgC = GmuConfigTools.getGmuStyleColorValue(mGmuConfigStyle, "backgroundColor");
                int cellBgC = GmuConfigTools.getGmuStyleColorValue(mGmuConfigStyle, "tableCellBackgroundColor");
                int spliteLineC = GmuConfigTools.getGmuStyleColorValue(mGmuConfigStyle, "seperatorLineColor");
                int selectedC = GmuConfigTools.getGmuStyleColorValue(mGmuConfigStyle, "tableCellHighlightedColor");
                if (mainBgC != Integer.MIN_VALUE) {

                    homeAppLayout.setBackgroundColor(mainBgC);
                }
                if (cellBgC != Integer.MIN_VALUE) {
                    mFixedList.setBackgroundColor(cellBgC);
                    mCollectList.setBackgroundColor(cellBgC);
                    mUnFixedList.setBackgroundColor(cellBgC);
                }
                if (spliteLineC != Integer.MIN_VALUE) {
                    ColorDrawable colorDrawable = new ColorDrawable(spliteLineC);
                    mUnFixedList.setDivider(colorDrawable);
                    // Divider height is 1dp, converted to pixels for the device density.
                    mUnFixedList.setDividerHeight(Tool.dip2px(getActivity(), 1f));
                    mCollectList.setDivider(colorDrawable);
                    mCollectList.setDividerHeight(Tool.dip2px(getActivity(), 1f));
                    mFixedList.setDivider(colorDrawable);
                    mFixedList.setDividerHeight(Tool.dip2px(getActivity(), 1f));
                }
                if (selectedC != Integer.MIN_VALUE) {
                    mUnFixedList.setDrawingCacheBackgroundColor(selectedC);
                    mCollectList.setDrawingCacheBackgroundColor(selectedC);
                    mFixedList.setDrawingCacheBackgroundColor(selectedC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onShareButtonClick(View view) {
        // Passes the same GMU config to the collection edit page, so that page can use the same
        // styling.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_gmu_config", gmuConfig);
        GmuManager.openGmu("gmu://stock_editcollect", null, arguments);
    }

    @Override
    protected boolean isShowShareButton() {
        return true;
    }

    @Override
    protected boolean isShowRefreshButton() {
        // the radar button (styled in onResume, opens gmu://rardar)
        return true;
    }

    // Reads the locally stored app center list and fills the three lists from it.
    private void interAppliCenterInfo() {
        // Reads the whole file at QII_INTER_CENTER_PATH into one buffer, sized by available(). If
        // the file is missing, the FileNotFoundException is caught, and the lists keep whatever
        // they showed before.
        InputStream in = null;
        try {
            in = new FileInputStream(QIIConfig.QII_INTER_CENTER_PATH);
            if (null == in)
                return;
            else {
                byte[] interCenterByte = new byte[in.available()];
                in.read(interCenterByte);
                String jsonStr = new String(interCenterByte, "UTF-8");
                // The JSON is parsed into QiilnterAppliCenterContentList, whose applist array
                // drives all three lists.
                QiilnterAppliCenterContentList returnDatas = mGoson.fromJson(jsonStr,
                        new TypeToken<QiilnterAppliCenterContentList>() {
                        }.getType());
                if (null != returnDatas) {
                    QiiInterAppliCenterApp[] appLists = returnDatas.getApplist();
                    interAppliCenterAppInfoUIDO(appLists);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when parsing fails.
            if (null != in)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Sorts each app by its flags. fixed == 1 goes to the fixed list. fixed != 1 with dftflag 0
     * goes to the remaining list. Any other app is a default collection entry, taken only when no
     * collection has been saved yet. For example, on a first run with no saved collection, the
     * default entries are saved as the collection; on later runs, the saved list from QiiSsContant
     * is shown instead. A null array leaves all lists unchanged.
     */
    private void interAppliCenterAppInfoUIDO(QiiInterAppliCenterApp[] interAppliCenters) {
        ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(mContext);
        boolean hasCollect = false;
        if (cels != null && cels.size() > 0) {
            hasCollect = true;
        }
        if (null != interAppliCenters) {

            mTotalList = new ArrayList<CellInfo>();
            mAddedList = new ArrayList<CellInfo>();
            mCollList = new ArrayList<CellInfo>();
            for (int i = 0; i < interAppliCenters.length; i++) {
                QiiInterAppliCenterApp interAppliCenterItem = interAppliCenters[i];
                // Icon files live under QII_LOCAL_PATH, with the app's iconurl as the relative
                // path.
                String iconPath = QIIConfig.QII_LOCAL_PATH + interAppliCenterItem.getIconurl();
                CellInfo ci = new CellInfo(interAppliCenterItem.getId(), interAppliCenterItem.getName(),
                        iconPath, interAppliCenterItem.getDescription(), QiiGridView.CellType.TYPE_APP, true, "" + i, i);
                // Only apps with fixed == 0 are marked removable, and only newflag == 1 marks an
                // app as new.
                ci.canRemove = interAppliCenterItem.getFixed() == 0;
                ci.isNew = interAppliCenterItem.getNewflag() == 1;
                ci.qiiInterAppliCenterApp = interAppliCenterItem;
                if (interAppliCenterItem.getFixed() == 1) {
                    mAddedList.add(ci);
                } else if (interAppliCenterItem.getDftflag() == 0) {
                    mTotalList.add(ci);
                } else {
                    if (!hasCollect) {
                        mCollList.add(ci);
                    }
                }
            }
            ApplicationAdapter adapter = new ApplicationAdapter();
            adapter.setDatas(mAddedList);
            mFixedList.setAdapter(adapter);
            if (!hasCollect) {
                QiiSsContant.saveMyCollects(mContext, mCollList);
            } else {
                mCollList = cels;
            }

            ApplicationAdapter adapter1 = new ApplicationAdapter();
            adapter1.setDatas(mCollList);
            mCollectList.setAdapter(adapter1);
            ApplicationAdapter adapter2 = new ApplicationAdapter();
            adapter2.setDatas(mTotalList);
            mUnFixedList.setAdapter(adapter2);
        }
    }

    /**
     * HybridApplication turns the URL into JSON with "template" and optional "args". When it
     * returns null, the URL is passed to GmuManager unchanged. When "args" is present, it replaces
     * the param built by the click handler. A JSON error is printed, and nothing opens.
     */
    protected void interAppliCenterElementOnclick(String appUrl, JSONObject param) {
        // hsopenpage://template?args={..} carries JSON the gmu:// parser cannot take: opened as
        // InterAppliCenterFragment opens it; gmu:// urls go to GmuManager as they are.
        JSONObject json = HybridApplication.getInstance(getActivity()).urlToJSON(appUrl);
        if (json == null) {
            GmuManager.openGmu(appUrl);
            return;
        }
        try {
            if (json.has("args")) {
                param = json.getJSONObject("args");
            }
            GmuManager.openGmu(json.getString("template"), null, param, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs all three lists. It keeps the list it is given (no copy), so changes to that list show
     * on the next getView.
     */
    class ApplicationAdapter extends BaseAdapter {
        private ArrayList<CellInfo> mDatas;

        public ArrayList<CellInfo> getDatas() {
            return mDatas;
        }

        public void setDatas(ArrayList<CellInfo> datas) {
            this.mDatas = datas;
        }

        @Override
        public int getCount() {
            return (mDatas != null) ? mDatas.size() : 0;
        }

        @Override
        public CellInfo getItem(int index) {
            // Returns null instead of throwing for an index outside the list.
            return (mDatas != null && mDatas.size() > index && index >= 0) ? mDatas.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler reads the item by position, not by id.
            return 0;
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is always an ApplicationItemView, because this adapter creates only
            // that type.
            ApplicationItemView itemview = (ApplicationItemView) (convertView == null ? new ApplicationItemView(
                    parent.getContext()) : convertView);
            itemview.setData(mDatas.get(position));
            // A pressed-state selector is set only when both cell colors were configured;
            // otherwise the row keeps its layout background.
            if (tableCellBackgroundColor != Integer.MIN_VALUE && tableCellHighlightedColor != Integer.MIN_VALUE) {
                itemview.setBackgroundDrawable(Tool.createSelector(tableCellBackgroundColor,tableCellHighlightedColor));
            }
            return itemview;
        }
    }

    /**
     * One row of an app list: the app icon and name from app_center_cell_layout.
     */
    class ApplicationItemView extends FrameLayout {

        private ImageView mImageView;
        private TextView mName;
        private int mNameFontColor;
        private float mNameFontSize;
        private Resources mResources = null;
        private SharedPreferencesManager mPrefer;

        private HashMap<String, Object> mSessionMap;
        private CommonSession mSession;
        private CellInfo mData;

        public ApplicationItemView(Context context) {
            this(context, null);
        }

        public ApplicationItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ApplicationItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            if (null == mSession) {
                mSession = CommonSession.getInstance();
                mSessionMap = mSession.getUserInfo();
            }
            mPrefer = new SharedPreferencesManager(context);
            mResources = getContext().getResources();
            View.inflate(context, R.layout.app_center_cell_layout, this);

            mImageView = (ImageView) findViewById(R.id.app_icon);
            mName = (TextView) findViewById(R.id.name);
            mNameFontColor = mResources.getColor(R.color.qii_listview_item_font_color);
            mNameFontSize = DimensionUtils.FONT_SIZE_16;
            // The style textColor applied here at construction can be replaced later by setData,
            // which runs for every bind.
            int txtC = GmuConfigTools.getGmuStyleColorValue(mGmuConfigStyle, "textColor");
            if (txtC != Integer.MIN_VALUE) {
                mName.setTextColor(txtC);
            }
        }


        @SuppressWarnings("deprecation")
        public void setData(CellInfo cellinfo) {
            if (null != cellinfo) {
                mData = cellinfo;
                BitmapDrawable drawable;
                if (!TextUtils.isEmpty(cellinfo.mIconPath)) {
                    if (cellinfo.isCollect && cellinfo.isNewAdd) {
                        ImageFileCache filecache = new ImageFileCache();
                        Bitmap bmap = filecache.getImageByMd5(
                                cellinfo.qiiInterAppliCenterApp.getUrl()
                        );
                        drawable = new BitmapDrawable(bmap);
                    } else {
                        drawable = new BitmapDrawable(mResources, cellinfo.mIconPath);
                    }
                    if (drawable != null) {
                        drawable.setTargetDensity(mResources.getDisplayMetrics());
                        mImageView.setBackgroundDrawable(drawable);
                        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                } else {
                    drawable = (BitmapDrawable) mResources.getDrawable(R.drawable.hs_cloud_icon);
                    drawable.setTargetDensity(mResources.getDisplayMetrics());
                    mImageView.setBackgroundDrawable(drawable);
                    mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                }

                mName.setText(cellinfo.name);
                // Here a textColor of 0 counts as not set and falls back to the resource color.
                // This test differs from the constructor's Integer.MIN_VALUE test, and because
                // setData runs after the constructor, its choice is the one shown.
                if (gmuConfig != null) {
                    int textColor = gmuConfig.getStyleColor("textColor");
                    if (textColor != 0) {
                        mName.setTextColor(textColor);
                    } else {
                        mName.setTextColor(mNameFontColor);
                    }
                } else {
                    mName.setTextColor(mNameFontColor);
                }
                // The size is given in pixels (COMPLEX_UNIT_PX), taken from
                // DimensionUtils.FONT_SIZE_16.
                mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);
            }
        }

    }
}
