/*
 * Holds a function id plus two ordered lists of FuncParam, mDParam and mSParam. The add methods
 * append to the lists, duplicates included, and the getters return the live lists rather than
 * copies, so changes made through a getter show up here.
 */
package com.wellebex.qii.model;

import java.util.ArrayList;
import java.util.List;

public class FuncObj {
	private String mFuncId;
	public List<FuncParam> getdParam() {
		return mDParam;
	}

	private List<FuncParam> mDParam = new ArrayList<FuncParam>();
	private List<FuncParam> mSParam = new ArrayList<FuncParam>();

	public String getFuncId() {
		return mFuncId;
	}

	public void setFuncId(String mFuncId) {
		this.mFuncId = mFuncId;
	}

	public void addDParam(FuncParam item) {
		mDParam.add(item);
	}

	public void addSParam(FuncParam fp) {
		mSParam.add(fp);
	}

	public List<FuncParam> getSParam() {
		return mSParam;
	}
}
