/*
 * Builds a navigation list from the GMU configuration. loadMenus flattens the configured menu
 * groups into ListItems, NavigationMenuAdapter renders them, and a tap opens the item's action url
 * through GmuManager. Style colors from the same configuration are copied onto the adapter and
 * list before the adapter is attached, and createSelector builds the pressed and normal
 * backgrounds used by both the list and each row.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.DimensionUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationMenuFragment extends FragmentLightGmu {
    protected ListView mApiListView;

    protected NavigationMenuAdapter mAdapter;


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_menu, null);
        mApiListView = (ListView) view.findViewById(R.id.lh_list);
        // The adapter must exist before applyGmuConfig below, which writes its colors.
        mAdapter =  new NavigationMenuAdapter(getActivity(), loadMenus());
        mApiListView.setSelector(createSelector());
        mApiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, position);
            }
        });
        // Runs before setAdapter, so the first rows are already drawn with the configured colors.
        applyGmuConfig();
        mApiListView.setAdapter(mAdapter);
        return view;
    }


    /**
     * Plain holder for one row. In this file only the JSON constructor is used, so loaded rows
     * never set isDivider or isDeveloping, and params stays null.
     */
    public static class ListItem {
        public String title;
        public String gmuURL;
        public JSONObject params;
        public boolean isDivider;
        public String iconName;
        public boolean isDeveloping;

        public ListItem(String title) {
            this.title = title;
        }

        public ListItem(String title, String gmuURL) {
            this.title = title;
            this.gmuURL = gmuURL;
        }
        
        public ListItem(String title, boolean isDeveloping) {
            this.title = title;
            this.isDeveloping = isDeveloping;
        }

        public ListItem(boolean isDivider) {
            this.isDivider = isDivider;
        }

        public ListItem(JSONObject params) {
            // With null params every field stays null. Otherwise optString returns an empty string
            // for a missing key, so title, icon and action are non-null.
            if (params != null) {
                this.title = params.optString("title");
                this.iconName = params.optString("icon");
                this.gmuURL = params.optString("action");
            }
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Opens the tapped row's action url with its params, which are null for rows built from JSON;
     * a null item is ignored.
     */
    protected void onListItemClick(AdapterView<?> adapterView, int position) {
        ListItem item = (ListItem) adapterView.getItemAtPosition(position);
        if (item != null) {

            GmuManager.openGmu(item.gmuURL, item.params, null);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
 
    }

    protected void applyGmuConfig() {
        // Nothing changes without a config or a style object. Each color is applied only when
        // getStyleColor returns something other than Integer.MIN_VALUE, the value these checks
        // treat as absent.
        GmuConfig gmuConfig = getGmuConfig();
        if(gmuConfig != null){
            JSONObject json = gmuConfig.getStyle();
            
            if (json != null && gmuConfig != null) {
                int color = Integer.MIN_VALUE;
                
                color = gmuConfig.getStyleColor("textColor"); 
                if (color != Integer.MIN_VALUE) {
                      mAdapter.setTextColor(color);
                }
                
                color = gmuConfig.getStyleColor("tableCellBackgroundColor"); 
                if (color != Integer.MIN_VALUE) {
                      mAdapter.setBackgroundColor(color);
                }
                
                color = gmuConfig.getStyleColor("seperatorLineColor"); 
                if (color != Integer.MIN_VALUE) {
                	mAdapter.setDividerColor(color);
                }

                // The page background goes to the ListView itself; the other three colors are used
                // by the adapter for each row.
                color = gmuConfig.getStyleColor("backgroundColor");
                if (color != Integer.MIN_VALUE) {
                    mApiListView.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * A StateListDrawable uses the first state set that matches, so the pressed entry comes before
     * the plain enabled one, and the empty set covers disabled rows. Without configured colors,
     * the highlight is transparent and the normal color is white_c.
     */
    StateListDrawable createSelector() {
        int color;
        GmuConfig mainConfig = getGmuConfig();
        color = getResources().getColor(android.R.color.transparent);
        color = mainConfig.getStyleColor("tableCellHighlightedColor",
                color);
        ColorDrawable highlighted = new ColorDrawable(color);
        color = getResources().getColor(R.color.white_c);
        color = mainConfig
                .getStyleColor("tableCellBackgroundColor", color);
        ColorDrawable normal = new ColorDrawable(color);
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, highlighted);
        listDrawable.addState(new int[] { android.R.attr.state_enabled }, normal);
        listDrawable.addState(new int[] {}, normal);
        return listDrawable;
    }

    /**
     * menus is an array of groups, each an array of item objects, flattened in order: [[a,b],[c]]
     * gives a, b, c with no divider rows between them. A missing GMU config, config object or
     * menus array gives an empty array.
     */
    ListItem[] loadMenus() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        GmuConfig gmuConfig = getGmuConfig();
        if (gmuConfig == null)
            return items.toArray(new ListItem[] {});
        JSONObject config = gmuConfig.getConfig();
        if (config == null)
            return items.toArray(new ListItem[] {});
        JSONArray array = config.optJSONArray("menus");
        if (array == null)
            return items.toArray(new ListItem[] {});
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONArray subArray = array.optJSONArray(i);
            int sublength = subArray.length();
            for (int j = 0; j < sublength; j++) {
                // An entry that is not an object yields null, which makes a ListItem with all
                // fields null.
                JSONObject obj = subArray.optJSONObject(j);
                items.add(new ListItem(obj));
            }
        }
        return items.toArray(new ListItem[] {});
    }

    /**
     * The constructor sets text and background colors from resources, but dividerColor stays 0
     * (fully transparent) until setDividerColor is called.
     */
    public class NavigationMenuAdapter extends ArrayAdapter<ListItem> {
        private GmuConfig mGmuConfig;
        int itemBgColor;
        int fontColor;
        /**
         * Treated as a pixel size; getView applies it with COMPLEX_UNIT_PX.
         */
        float fontSize;
        int dividerColor;

        public void setTextColor(int fontColor){
            this.fontColor = fontColor;
        }
        public void setBackgroundColor(int itemBgColor){
            this.itemBgColor = itemBgColor;
        }
        public void setDividerColor(int dividerColor){
            this.dividerColor = dividerColor;
        }

        public NavigationMenuAdapter(Context context, ListItem[] objects) {
            super(context, R.layout.qii_setting_simple_list_item, objects);
            fontColor = context.getResources().getColor(R.color.qii_listview_item_font_color);
            itemBgColor = context.getResources().getColor(R.color.white_c);
            fontSize =  DimensionUtils.FONT_SIZE_16;    //文字大小暂时不支持改变
        }
        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            ListItem listItem = getItem(position);
            // A divider row is a 10dp transparent spacer instead of an inflated row.
            if(listItem.isDivider){
                View divider = new View(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(
                        parent.getContext(), 10));
                divider.setLayoutParams(params);
                divider.setBackgroundResource(android.R.color.transparent);
                result = divider;
            }else {
	            View item = View.inflate(parent.getContext(), R.layout.qii_setting_simple_list_item, null);
	            // Each row gets its own selector, built from the same config colors as the list's
	            // selector.
	            item.setBackgroundDrawable(createSelector());
	            ImageView img = (ImageView) item.findViewById(R.id.img);
	            ImageView img_arrow = (ImageView) item.findViewById(R.id.img_arrow);
	            img_arrow.setImageResource(R.drawable.arrow_right);
	            TextView txt = (TextView) item.findViewById(R.id.text);
	            View list_divider = item.findViewById(R.id.list_divider);
	            // The thin line under a row is made visible only when another non-divider row
	            // follows; otherwise it keeps the visibility set in the layout.
	            if(position < getCount() -1 && !getItem(position + 1).isDivider){
	                list_divider.setVisibility(View.VISIBLE);
	            }

                txt.setTextColor(fontColor);
                list_divider.setBackgroundColor(dividerColor);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                txt.setText(listItem.title);
                if(listItem.iconName != null){
                    try {
                        // Icons are read from assets at gmu/gmu_icon/<icon>.png; a failure is only
                        // logged and the ImageView keeps whatever the layout gave it.
                        InputStream inputStream = CommonApplication.getInstance().getAssets().open(String.format("gmu/gmu_icon/%s.png", listItem.iconName));
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        img.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                result =  item;
            }
            return result;
        }
    }
}
