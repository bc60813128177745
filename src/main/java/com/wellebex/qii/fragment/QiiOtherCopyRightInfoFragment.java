package com.wellebex.qii.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他——版权信息Fragment
 */
public class QiiOtherCopyRightInfoFragment extends FragmentLightGmu {
    public static final String TAG = QiiOtherCopyRightInfoFragment.class.getName();


    /**
     * May be null; loadView then skips all configuration-driven setup and only fills in the app
     * name and version.
     */
    private GmuConfig gmuConfig;


    @Override
    public void onCreate(Bundle saveStateBundle) {
        // Read before super.onCreate, so the field is already set when the superclass's creation
        // work runs.
        gmuConfig = getGmuConfig();
        super.onCreate(saveStateBundle);
    }

    private void loadView(){
        final TextView tv=(TextView) findViewById(R.id.app_version_tv);
        final TextView versionN=(TextView) findViewById(R.id.versionNumbers);
        final TextView feedBackDescriptionTV=(TextView) findViewById(R.id.FeedBackDescriptionTV);
        LinearLayout copyrightInfoLayout=(LinearLayout)findViewById(R.id.copyrightInfoLayout);
        final LinearLayout contentLayout=(LinearLayout)findViewById(R.id.contentLayout);
        try {
            if(gmuConfig!=null){
                // The result is unused; optBoolean tolerates an absent "show" flag.
                gmuConfig.getMenus().optBoolean("show");
                try {
                    // getBoolean throws if "show" is missing or not a boolean. It is caught here
                    // so the rest of the styling still runs. Only an explicit false hides the
                    // header.
                    Boolean value = Boolean.valueOf(gmuConfig.getNavigationBar().getBoolean("show"));
                    if (value == false) showHeader(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing "title" keeps the default title.
                String title = gmuConfig.getInputParams().optString("title", mPrimaryTitle);
                setTitle(title);
                // Integer.MIN_VALUE is treated as "no colour configured", so each style is applied
                // only when a real colour comes back.
                int backgroundColor = gmuConfig.getStyleColor("backgroundColor");
                if (backgroundColor != Integer.MIN_VALUE) {
                    copyrightInfoLayout.setBackgroundColor(backgroundColor);
                }

                int appNameColor = gmuConfig.getStyleColor("appNameColor");
                if (appNameColor != Integer.MIN_VALUE) {
                    tv.setTextColor(appNameColor);
                }

                int appVersionColor = gmuConfig.getStyleColor("appVersionColor");
                if (appVersionColor != Integer.MIN_VALUE) {
                    versionN.setTextColor(appVersionColor);
                }

                int copyrightColor = gmuConfig.getStyleColor("copyrightColor");
                if (copyrightColor != Integer.MIN_VALUE) {
                    feedBackDescriptionTV.setTextColor(copyrightColor);
                }
                feedBackDescriptionTV.setText(gmuConfig.getConfig().optString("copyright"));

                    // A missing "menus" array adds no rows.
                    JSONArray jsonArray = gmuConfig.getConfig().optJSONArray("menus");
                    // A missing array and an empty array both give 0, so no rows are added.
                    final int copryrightButtonCount = jsonArray == null ? 0 : jsonArray.length();
                    if(copryrightButtonCount>0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            View target = View.inflate(getActivity(), R.layout.activity_qii_other_copy_right_button, null);//动态加载一条一条得按钮进来
                            TextView disclaimer_tv = ((TextView) target.findViewById(R.id.disclaimer_tv));
                            // The style colours are read again for every row, so all rows get the
                            // same colours.
                            int textColor = gmuConfig.getStyleColor("textColor");
                            if (textColor != Integer.MIN_VALUE) {
                                disclaimer_tv.setTextColor(textColor);
                            }
                            int tableCellBackgroundColor = gmuConfig.getStyleColor("tableCellBackgroundColor");
                            if (tableCellBackgroundColor != Integer.MIN_VALUE) {
                                disclaimer_tv.setBackgroundColor(tableCellBackgroundColor);
                            }
                            int tableCellHighlightedColor = gmuConfig.getStyleColor("tableCellHighlightedColor");
                            // The selector replaces the plain background set just above, but only
                            // when both the normal and highlighted colours are configured.
                            if (tableCellBackgroundColor != Integer.MIN_VALUE && tableCellHighlightedColor != Integer.MIN_VALUE) {
                                disclaimer_tv.setBackgroundDrawable(Tool.createSelector(tableCellBackgroundColor, tableCellHighlightedColor));
                            }
                            // getJSONObject throws if an entry is not an object. The outer catch
                            // then stops the loop and also skips setting the app name and version.
                            disclaimer_tv.setText(jsonArray.getJSONObject(i).optString("title", ""));
                            // The tag holds the row's index, which the click handler reads back.
                            // For example, the third row has tag 2 and opens the "action" of entry
                            // 2.
                            disclaimer_tv.setTag(i);
                            disclaimer_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        int position = (Integer) v.getTag();
                                        // getString throws if "action" is missing. The exception
                                        // is logged and the tap does nothing.
                                        GmuManager.openGmu(jsonArray.getJSONObject(position).getString("action"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            contentLayout.addView(target);
                        }
                    }
            }
            // Reached even when gmuConfig is null, so name and version are always attempted.
            tv.setText(QIIConfig.getAppName());
            versionN.setText(Tool.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void doInit(){}


    @Override
    protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
        // The layout must be set before loadView looks up its views. mPrimaryTitle is assigned
        // first so it can serve as the fallback title.
        setContentView(R.layout.activity_qii_other_copy_right);
        mPrimaryTitle = getString(R.string.qii_about_title);

        loadView();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Ignores the inflater and container and returns the no-argument getContentView result,
        // which is the view set through setContentView.
        return getContentView();
    }


}
