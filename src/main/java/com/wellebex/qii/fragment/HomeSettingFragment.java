/*
 * Builds the "me" screen: an inherited menu list, an account header with nickname and round
 * avatar, and a user level chart. Each resume first sets the header for the current login state,
 * then posts request 10004 when an hsid exists. Its handler stores the head image URL and nickname
 * through Core, then calls initAccount and loadHeadImage. initAccount posts request 120002, whose
 * handler stores level and points in QIIConfig, repaints the chart and picks a grade icon. The
 * avatar is downloaded only when the server URL differs from the URL last saved with the local
 * JPEG. Style colors from the GMU config are applied in applyGmuConfig and onResume, and any color
 * returned as Integer.MIN_VALUE is skipped.
 */
package com.wellebex.qii.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QiiUserLevelChartWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页设置fragment
 */
public class HomeSettingFragment extends NavigationMenuFragment {
    private LinearLayout homesettinglayout;
    private static final String DEST_ACTIVITY_PACKAGE_NAME = "com.wellebex.qii.activity";
    private LinearLayout mAccountLayout, mUserGradeLayout;
    private TextView mAccountNameTV, mAccountPhoneTV, mEmptyTV;
    private ImageView mGradeIcon, mUserPhoto;
    private QiiUserLevelChartWidget mLevelView;

    /**
     * Index 0 is a placeholder so that level n maps to drawable vn. For example, level "3" gives
     * index 3 and v3, while level 0, a negative level or a level of 15 or more falls back to index
     * 15.
     */
    private int[] userLevelIcons = {0, R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4, R.drawable.v5,
            R.drawable.v6, R.drawable.v7, R.drawable.v8,  R.drawable.v9, R.drawable.v10, R.drawable.v11,
            R.drawable.v12, R.drawable.v13, R.drawable.v14, R.drawable.v15};

    /**
     * Handles the 120002 response, which must carry a "data" object with the five string keys read
     * below; a missing key throws and leaves the header unchanged.
     */
    private Handler mUserGradeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = (JSONObject) msg.obj;
                if (retObj !=null){
                    try {
                        // All five reads finish before any setConfig call, so one absent key
                        // stores nothing at all rather than a mix of old and new values.
                        String level = retObj.getJSONObject("data").getString("level");
                        String level_name = retObj.getJSONObject("data").getString("level_name");
                        String points = retObj.getJSONObject("data").getString("points");
                        String point_max = retObj.getJSONObject("data").getString("point_max");
                        String point_min = retObj.getJSONObject("data").getString("point_min");
                        QIIConfig.setConfig("level", level);
                        QIIConfig.setConfig("level_name", level_name);
                        QIIConfig.setConfig("points", points);
                        QIIConfig.setConfig("point_max", point_max);
                        QIIConfig.setConfig("point_min", point_min);

                        // Requests a redraw of the chart once the new values are stored; the grade
                        // layout is shown only on a successful parse.
                        mLevelView.invalidate();
                        mUserGradeLayout.setVisibility(View.VISIBLE);

                        mAccountPhoneTV.setText(level_name);
                        // A non-numeric level throws NumberFormatException, which the generic
                        // catch swallows after the level name has already been shown.
                        int level_int = Integer.parseInt(level);
                        if(level_int < 15 && level_int > 0) {
                            mGradeIcon.setImageResource(userLevelIcons[level_int]);
                        } else {
                            mGradeIcon.setImageResource(userLevelIcons[15]);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    
    /**
     * Handles the 10004 response: it copies the user's head image URL and nickname into Core
     * config, then refreshes the account header and avatar.
     */
    private Handler mUserHeadImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj instanceof JSONObject) {
                    JSONObject retObj = (JSONObject) msg.obj;
                    if (retObj == null) {
                        initAccount();
                    } else {
                        // A missing "data" object throws and is caught below, so neither
                        // initAccount nor loadHeadImage runs for that response; a missing "user"
                        // object only skips the config writes.
                        JSONObject userJsonObject = retObj.getJSONObject("data").optJSONObject("user");

                        if (userJsonObject != null) {
                            String userImg = userJsonObject.optString("head_image");
                            if(!TextUtils.isEmpty(userImg)) {
                                String hsid = QIIConfig.getHsid();
                                // The head image URL is stored only while a non-blank hsid exists.
                                if (hsid != null && !hsid.trim().isEmpty()) {
                                    Core.getInstance(ActivityManager.getInstance().getCurrentActivity()).writeConfig(
                                            "head_image", userImg);
                                }
                            }
                            // The key is read and written as "nike_name", the same spelling on
                            // both sides.
                            String nickname = userJsonObject.optString("nike_name");
                            if(!TextUtils.isEmpty(nickname)) {
                                HybridApplication.getInstance(ActivityManager.getInstance().getCurrentActivity()).getCore().writeConfig(
                                        "nike_name", nickname);
                            }
                        }

                        // Runs after the writes above, so loadHeadImage compares the URL just
                        // stored against the cached one.
                        initAccount();
                        loadHeadImage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected String getPrimaryTitle() {
        return "我";
    }

    /**
     * Opens the download address held in string resources with ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app handles the URI.
     */
    private void openDownloadPage() {
        String url = getResources().getString(R.string.qii_apk_download_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Called from getContentView before the adapter is attached to the list, so mLevelView and
     * mAdapter must already be assigned by then. Each color is applied only when getStyleColor
     * returns something other than Integer.MIN_VALUE.
     */
    @Override
    protected void applyGmuConfig() {
        super.applyGmuConfig();

        GmuConfig gmuConfig = getGmuConfig();

        if (gmuConfig == null) {
            return;
        }
        JSONObject style = gmuConfig.getStyle();
        if (style == null) {
            return;
        }

        if (gmuConfig != null) {
            int textColor = gmuConfig.getStyleColor("textColor");
            if (textColor != Integer.MIN_VALUE) {
                mLevelView.setTextColor(textColor);
            }

            int tableCellBackgroundColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
            if (tableCellBackgroundColor != Integer.MIN_VALUE) {
                mAdapter.setBackgroundColor(tableCellBackgroundColor);
            }
        }

    }



    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root view's layout params come from whatever container
        // adds it.
        View view = inflater.inflate(R.layout.fragment_qii_home_settings, null);

        mApiListView = (ListView) view.findViewById(R.id.lh_list); // 栏目列表
        mAdapter = new NavigationMenuFragment.NavigationMenuAdapter(getActivity(), loadMenus());
        mApiListView.setSelector(createSelector());
        mApiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                onListItemClick(adapterView, position);
            }
        });
        // Must be looked up before applyGmuConfig on the next line, which sets this widget's text
        // color.
        mLevelView = (QiiUserLevelChartWidget) view.findViewById(R.id.Qii_User_Level_Chart_Widget);
        applyGmuConfig();
        mApiListView.setAdapter(mAdapter);

        homesettinglayout = (LinearLayout) view.findViewById(R.id.homesettinglayout);
        mEmptyTV = (TextView) view.findViewById(R.id.empty);
        mEmptyTV.setVisibility(View.GONE);
        try {
            // getBoolean throws when the key is absent; the exception is caught, so the chart
            // stays visible in that case.
            if (GmuManager.getMainGmuConfig().getConfig().getBoolean("disableUserManager")) {
                mLevelView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares the inherited click listener; onViewClick below has a case for this widget's id.
        mLevelView.setOnClickListener(mOnClickListener);

        mAccountLayout = (LinearLayout) view.findViewById(R.id.account_layout);

        try {
            if (GmuManager.getMainGmuConfig().getConfig().getBoolean("disableUserManager")) {
                mAccountLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUserGradeLayout = (LinearLayout) view.findViewById(R.id.userGradeLayout);
        mAccountNameTV = (TextView) view.findViewById(R.id.account_name);
        mAccountPhoneTV = (TextView) view.findViewById(R.id.account_phone);
        mGradeIcon = (ImageView) view.findViewById(R.id.gradeIcon);
        mUserPhoto = (ImageView) view.findViewById(R.id.user_photo);
        mUserPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping the account header opens the user info page whether or not the user is logged
        // in.
        mAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GmuManager.openGmu("QII_SETTINGS_USER_INFO", null, null, null);

            }
        });

        return view;
    }

    /**
     * A tap on the level chart opens the grade page only after the login check passes; every other
     * id goes to the base class.
     */
    @Override
    protected void onViewClick(View view, int id) {
        switch (id) {
            case R.id.Qii_User_Level_Chart_Widget: {
                //用户等级
                if (QiiSsContant.checkLoginAuth(getActivity())) {
                    GmuManager.openGmu("QII_OTHER_USER_GRADE", null, null, null);
                }
            }
            break;
            default:
                super.onViewClick(view, id);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Sets the header for the login state before the async request, so a logged-out user never
        // waits on the network to see the prompt.
        displayUnloginUserInfo();
        loadUserInfo();

        try {
            GmuConfig gmuConfig = getGmuConfig();
            if (gmuConfig != null) {
                // getString throws if "title" is missing; the catch below then skips the
                // navigation bar and all the color steps that follow.
                String title = gmuConfig.getInputParams().getString("title");
                getTitleWidget().setTitle(title);

                Boolean isShowNavigationbar = gmuConfig.getNavigationBar().getBoolean("show");
                if(!isShowNavigationbar){
                    showHeader(false);
                }

                int backgroundColor = gmuConfig.getStyleColor("backgroundColor");
                if (backgroundColor != Integer.MIN_VALUE) {
                    homesettinglayout.setBackgroundColor(backgroundColor);
                }
                int nickNameTextColor = gmuConfig.getStyleColor("nickNameTextColor");
                if (nickNameTextColor != Integer.MIN_VALUE) {
                    mAccountNameTV.setTextColor(nickNameTextColor);
                }
                int tableCellBackgroundColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
                if (tableCellBackgroundColor != Integer.MIN_VALUE) {
                    mAccountLayout.setBackgroundColor(tableCellBackgroundColor);
                    mLevelView.setBackgroundColor(tableCellBackgroundColor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if styling failed, so the chart redraws on every resume.
        mLevelView.invalidate();
    }

    /**
     * Skips the download when there is no server URL, or when the local file was last saved from
     * this same URL.
     */
    private void loadHeadImage() {

        final String serverUrl = Core.getInstance(getActivity()).readConfig("head_image");
        String localUrl = Core.getInstance(getActivity()).readConfig("head_image_local");
        if (TextUtils.isEmpty(serverUrl) || serverUrl.equals(localUrl))
            return;
        
        try {
        	
        	ImageLoader.getInstance().loadImage(serverUrl, new ImageLoadingListener() {
        		
        		@Override
        		public void onLoadingStarted(String imageUri, View view) {
        			
        		}

        		@Override
        		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        			
        		}

        		@Override
        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        			FileOutputStream fos = null;
            		String fileName = QIIConfig.getUserHeadPhotoPath();
            		try {
            			fos = new FileOutputStream(fileName);
            			mUserPhoto.setImageBitmap(Tool.toRoundBitmap(loadedImage));
            			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            			loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            			baos.writeTo(fos);
            			Core.getInstance(getActivity()).writeConfig("head_image_local", serverUrl);
            		} catch (Exception e) {
            			e.printStackTrace();
            		} finally {
            			try {
            				fos.flush();
            				fos.close();
            			} catch (Exception e2) {
            				e2.printStackTrace();
            			}
            		}
        		}

        		@Override
        		public void onLoadingCancelled(String imageUri, View view) {
        			
        		}
        	});
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * When logged in, this requests the grade data if an hsid exists, fills in the name and shows
     * the avatar cached on disk. When logged out, it falls back to the logged-out header.
     */
    private void initAccount() {
        if (QiiSsContant.checkLoginAuth(getActivity())) {

            String phone = QIIConfig.getPhoneNo();
            String hsid = QIIConfig.getHsid();
            String src = QIIConfig.getAppId();
            try {
                JSONObject reqParamObj = new JSONObject();
                if (!TextUtils.isEmpty(hsid)) {
                    reqParamObj.put("hsid", hsid);
                    reqParamObj.put("src", src);
                    QIIHttpPost.sendAsyncPostRequest(getActivity(), "", "120002", reqParamObj, mUserGradeHandler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String nickName = QIIConfig.getNickName();

            if (nickName == null || nickName.equals("")) {
                // Masks characters 3 to 5 of the phone number, so the number needs at least six
                // characters. For example, "13812345678" gives target "123" and the result
                // "138****45678". String.replace changes every match of the target, not only the
                // first one.
                String target = phone.substring(3, 6);
                String result = phone.replace(target, "****");
                mAccountNameTV.setText(result);
            } else
                mAccountNameTV.setText(nickName);

            // decodeFile returns null when no file exists yet, which keeps the current image in
            // place.
            Bitmap bt = BitmapFactory.decodeFile(QIIConfig.getUserHeadPhotoPath());

            if (bt != null) {
                mUserPhoto.setImageBitmap(Tool.toRoundBitmap(bt));
            }

        } else {
            displayUnloginUserInfo();
        }

    }

    /**
     * Logged in, the chart is shown and the account block keeps a 1dp bottom margin. Logged out,
     * the grade row and chart are hidden, a login prompt and stock icon are shown, and the margin
     * becomes 20dp. The margin is changed on the existing layout params object.
     */
    private void displayUnloginUserInfo() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAccountLayout.getLayoutParams();
        if (QiiSsContant.checkLoginAuth(getActivity())) {
            mLevelView.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = Tool.dip2px(getActivity(), 1.0F);
        } else {
            mUserGradeLayout.setVisibility(View.GONE);
            mAccountNameTV.setText("您还未登录，请点击登录");
            mUserPhoto.setImageResource(R.drawable.qii_stock_inter_person_icon_other);
            mLevelView.setVisibility(View.GONE);
            layoutParams.bottomMargin = Tool.dip2px(getActivity(), 20.0F);
        }
    }

    /**
     * The request goes out only when an hsid is stored, using the current activity from
     * ActivityManager rather than this fragment's activity.
     */
    public void loadUserInfo() {
        try {
            JSONObject reqParamObj = new JSONObject();
            String hsid = QIIConfig.getHsid();
            if (!TextUtils.isEmpty(hsid)) {
                reqParamObj.put("hsid", hsid);
                QIIHttpPost.sendAsyncPostRequest(ActivityManager.getInstance().getCurrentActivity(), "check_app_userheadimage_10004", "10004", reqParamObj, mUserHeadImageHandler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
