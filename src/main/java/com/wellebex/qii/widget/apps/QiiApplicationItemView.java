/*
 * Shows one application as a list cell with its icon, name, description, a "new" flag and an
 * "added" checkbox, and records which applications are checked. setData fills the children from a
 * CellInfo and keeps it as the current item. Toggling the checkbox sets that item's added flag and
 * then calls setLocalSetting. setLocalSetting updates a list of id strings in the shared
 * CommonSession user-info map and saves the same ids as one comma-joined preference string.
 */
package com.wellebex.qii.widget.apps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QiiApplicationItemView extends FrameLayout {
	
    private ImageView mImageView,mNewestFlag;
    private TextView mName,mAuthor;
    private CheckBox mAddedCB;
    private Resources mResources = null;
    private CellInfo mData;
    private int mNameFontColor;
    private int mAuthFontColor;
    private float mNameFontSize;
    private float mAuthFontSize;
    private CommonSession mSession;
    /**
     * User-info map from the CommonSession singleton, shared by every item view, so the id list
     * stored in it holds choices from all cells.
     */
    private HashMap<String, Object> mSessionMap;
    private SharedPreferencesManager mPrefer;

    public QiiApplicationItemView(Context context) {
        this(context, null);
    }

    public QiiApplicationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QiiApplicationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // mSession has no initializer, so this check always passes during construction and each
        // view fetches the singleton's map.
        if (mSession == null) {
            mSession = CommonSession.getInstance();
            mSessionMap = mSession.getUserInfo();
        }
        mPrefer = new SharedPreferencesManager(context);
        mResources = getContext().getResources();
        // Inflation must come before the findViewById calls below, which look up children of the
        // inflated layout.
        inflate(context, R.layout.cell_layout, this);

        mImageView = (ImageView) findViewById(R.id.app_icon);
        mName = (TextView) findViewById(R.id.name);
        mNewestFlag = (ImageView) findViewById(R.id.newest_flag);
        mAuthor = (TextView) findViewById(R.id.author_tv);
        mAddedCB = (CheckBox) findViewById(R.id.added_cb);
        
        mNameFontColor = mResources.getColor(R.color.qii_listview_item_font_color);
        mAuthFontColor = mResources.getColor(R.color.qii_social_contract_channel_trans_comment_font_color);
        float minPadding = DimensionUtils.FONT_SIZE_12;
        mNameFontSize = mResources.getDimension(R.dimen.font_size_16);
        // This overwrites the resource value with a pixel size, which setData applies using
        // COMPLEX_UNIT_PX.
        mNameFontSize = DimensionUtils.FONT_SIZE_16;
        mAuthFontSize = DimensionUtils.FONT_SIZE_12;
        
    	mAddedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cbox, boolean isChecked) {
                // mData must be set by setData before the first toggle, because the listener
                // writes into it.
                mData.added = isChecked;
                setLocalSetting(isChecked);
			}
			
    	});
        
    }

    protected void setLocalSetting(boolean isChecked) {
        // If the key is absent the lookup yields null, and a new empty list is created below.
        List<String> localList = (List<String>) mSessionMap.get("key_local_setting_list_value_2");
        String id = mData.id +"";
        if (localList == null) {
            localList = new ArrayList<String>();
        }
        // The contains check keeps each id at most once, so checking the same item twice adds no
        // duplicate.
        boolean exist = localList.contains(id);
        if (isChecked) {
            if (!exist) {
                localList.add(id);
            }
        
        } else {
            if (exist) {
                localList.remove(id);
            }
        }
        // The list is written back so that a newly created list is also visible in the shared map.
        mSessionMap.put("key_local_setting_list_value_2", localList);

        // save into iac_client_setting
        int count = localList.size();
        String saveStr = "";
        // The ids are joined with commas and no trailing comma, e.g. ["3","7"] becomes "3,7"; an
        // empty list saves "".
        for (int i = 0; i < count; i++) {
            if (i != count - 1) {
                saveStr += localList.get(i) + ",";
                
            } else {
                saveStr += localList.get(i);
            }
        }
        
        SharedPreferencesManager.setPreferenceValue("key_iac_client_setting_2", saveStr);
    }

    public void setData(CellInfo cellinfo) {
        // A null argument is ignored, and the view keeps its previous content and mData.
        if (cellinfo != null) {
            // mData is assigned before setChecked below, because setChecked fires the listener
            // when the state changes, and the listener then stores this cell's id.
            mData = cellinfo;
            // A non-empty path is decoded as a bitmap file; otherwise the bundled cloud icon is
            // used.
            if (!TextUtils.isEmpty(cellinfo.mIconPath)) {
                BitmapDrawable d = new BitmapDrawable(mResources, cellinfo.mIconPath);
                d.setTargetDensity(mResources.getDisplayMetrics());
                mImageView.setBackgroundDrawable(d);
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            } else {
                BitmapDrawable d = (BitmapDrawable) mResources.getDrawable(R.drawable.hs_cloud_icon);
                d.setTargetDensity(mResources.getDisplayMetrics());
                mImageView.setBackgroundDrawable(d);
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            }
        	mName.setText(cellinfo.name);
            mAddedCB.setChecked(cellinfo.added);
            // When canRemove is false the box is disabled, so the user cannot change the added
            // state.
            mAddedCB.setEnabled(cellinfo.canRemove);
            mAuthor.setText(cellinfo.desc);
            if(cellinfo.isNew) {
            	mNewestFlag.setVisibility(View.VISIBLE);
            } else {
            	mNewestFlag.setVisibility(View.GONE);
            }
            mName.setTextColor(mNameFontColor);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);  
            mAuthor.setTextColor(mAuthFontColor);
            mAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAuthFontSize);  
        }
    }
}
