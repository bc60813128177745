/*
 * Describes one app cell of the grid: its id, name, icon (a resource id or a file path), cell type
 * and flags for dragging, removal and whether it is added. As a Parcelable it writes only name,
 * desc, icon and dragDropable. A cell read back from a Parcel therefore has a null id, tag and
 * icon path, position 0, and the default flags.
 */
package com.wellebex.qii.widget.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellebex.qii.bean.QiiInterAppliCenterApp;

public class CellInfo implements Parcelable {
	public String id;
	public String name="1";
	public int icon;
	public String desc;
	public QiiGridView.CellType type;
	public boolean dragDropable;
	/**
	 * Defaults: a cell can be removed and starts out not added unless code elsewhere changes
	 * these.
	 */
	public boolean canRemove=true;
	public boolean added=false;
	public boolean isNew=false;
	public boolean isCollect=false;
	public boolean isNewAdd=false;
	public String tag;
	public int position;//用于记录顺序
	public String author;
	/**
	 * 图标全路径
	 */
	public String mIconPath;
	
	public QiiInterAppliCenterApp qiiInterAppliCenterApp;

	/**
	 * Sets only the name; the parcel creator uses this constructor and then fills in the other
	 * fields.
	 */
	public CellInfo(String name1) {
		this.name = name1;
	};

	public CellInfo(String id1, String name1, int icon1, String desc1,QiiGridView.CellType type1,boolean dragDropable1,String tag1,int position1) {
		id = id1;
		tag = tag1;
		name = name1;
		icon = icon1;
		desc = desc1;
		type = type1;
		dragDropable = dragDropable1;
		position=position1;
	};
	
	/**
	 * Same as the constructor above, except the icon comes from a file path instead of a resource
	 * id.
	 */
	public CellInfo(String id1, String name1, String iconPath1, String desc1,QiiGridView.CellType type1,boolean dragDropable1,String tag1,int position1) {
		id = id1;
		tag = tag1;
		name = name1;
		mIconPath = iconPath1;
		desc = desc1;
		type = type1;
		dragDropable = dragDropable1;
		position=position1;
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel exactly: name, desc, icon, then a one-element
	 * boolean array.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeInt(icon);
		dest.writeBooleanArray(new boolean[] { dragDropable });
	}

	public static final Parcelable.Creator<CellInfo> CREATOR = new Parcelable.Creator<CellInfo>() {
		@Override
		public CellInfo createFromParcel(Parcel source) {

			CellInfo parInfo = new CellInfo(source.readString());
			parInfo.desc = source.readString();
			parInfo.icon = source.readInt();
			// The array must have length 1 to match the single-element array written in
			// writeToParcel.
			boolean[] dragDropableArray = new boolean[1];
			source.readBooleanArray(dragDropableArray);
			parInfo.dragDropable = dragDropableArray[0];
			return parInfo;

		}

		@Override
		public CellInfo[] newArray(int size) {
			return new CellInfo[size];
		}
	};
}
