/*
 * Menu entry whose title comes either from a string resource id or from a literal string, and
 * whose icon is either a resource id or a path. Each constructor fills a different subset of the
 * fields, and the int id is also copied into mId. getTitle prefers the literal Title and otherwise
 * resolves mTitle through the context's resources.
 */
package com.wellebex.qii.model;

import android.content.Context;

/**
 * 菜单model
 */
public class MenuItem {
	
	/**
	 * 标题Id
	 */
    public int mTitle;
    
    /**
     * 标题
     */
    public String Title;
    
    /**
     * 图标Id
     */
    public int mIcon;
    
    /**
     * 图标路径
     */
    public String mIconPath;
    
    /***
     * 是否有子项
     */
    public int haveItem;
    /**
     * 菜单唯一标识
     */
    public int mId;
    
    /**
     * 菜单动态标识
     */
    public String mName;
    public Object tag = null;
    
    /**
     * 跳转的页面id
     */
    private String mJumpPageId;
    
    public MenuItem(int title, int icon) {
        mTitle = title;
        mIcon = icon;
        mId = title;
    }
    
    public MenuItem(int title, int icon, String jumpPageId) {
        mTitle = title;
        mIcon = icon;
        mId = title;
        mJumpPageId = jumpPageId;
    }
    
    public MenuItem(){
    	
    }
    
    /**
     * aHaveItem is boxed into tag as an Integer; the haveItem field is not set and stays 0.
     */
    public MenuItem(int aId, String aTitle, int aIcon, int aHaveItem) {
        Title = aTitle;
        mIcon = aIcon;
        tag = aHaveItem;
        mTitle = aId;
        mId = aId;
        
    }
    
    /**
     * For a path-based icon, mIcon is set to -1 and mIconPath holds the path that getLocalImg
     * returns.
     */
    public MenuItem(int aId, String aTitle, String aIconPath, int aHaveItem) {
    	Title = aTitle;
        mIcon = -1;
        mIconPath = aIconPath;
        tag = aHaveItem;
        mTitle = aId;
        mId = aId;
    }
    
    public String getLocalImg(){
    	return mIconPath;
    }
    
    public String getmJumpPageId() {
		return mJumpPageId;
	}
    
    
    public Object getTag() {
		return tag;
	}

	@Override
    public String toString() {
        // Uses the numeric title id, not the text: for example, id 5 gives "5 menu".
        return mTitle + " menu";
    }

    public CharSequence getTitle(Context context) {
    	if(Title != null){
    		return Title;
    	}
        // Reached only when Title is null, so mTitle must be a valid string resource id. The
        // no-argument constructor leaves it at 0, and getString throws Resources.NotFoundException
        // for that.
        return context.getResources().getString(mTitle);
    }
}
