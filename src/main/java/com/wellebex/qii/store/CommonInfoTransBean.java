/*
 * Wraps a string-keyed map so it can travel in a Parcel: writeToParcel writes the map, and CREATOR
 * rebuilds an instance by reading it back in the same order.
 */
package com.wellebex.qii.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CommonInfoTransBean implements Parcelable {

	public HashMap<String, Object> mCommonInfoBean;

	public CommonInfoTransBean() {
	}

	public CommonInfoTransBean(Parcel source) {
		readFromParcel(source);
	}

	public HashMap<String, Object> getmCommonInfoBean() {
		return mCommonInfoBean;
	}

	public void setmCommonInfoBean(HashMap<String, Object> dataMap) {
		this.mCommonInfoBean = dataMap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(mCommonInfoBean);
	}

	private void readFromParcel(Parcel in) {
		// Map values must be types a Parcel can write; readHashMap loads the classes of any custom
		// values through the given class loader.
		mCommonInfoBean = in.readHashMap(HashMap.class.getClassLoader());
	}

	public static final Parcelable.Creator<CommonInfoTransBean> CREATOR = new Parcelable.Creator<CommonInfoTransBean>() {
		public CommonInfoTransBean createFromParcel(Parcel source) {
			return new CommonInfoTransBean(source);
		}

		public CommonInfoTransBean[] newArray(int size) {
			return new CommonInfoTransBean[size];
		}
	};

}
