/*
 * Holder that pairs a drag image view with an arbitrary payload object.
 */
package com.wellebex.qii.widget.draglist;

import android.widget.ImageView;

public class ItemInfo {
    public ImageView dragImgView;
    public Object obj;

}
