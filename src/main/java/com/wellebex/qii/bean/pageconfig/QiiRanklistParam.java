/*
 * Public-field ranking options with no logic; count is kept as a String and markets as a String
 * array.
 */
package com.wellebex.qii.bean.pageconfig;

import com.wellebex.quote.model.BlockItem;

public class QiiRanklistParam {
	public String count;
	public String[] markets;
	public String orderType;
	public String sortId;
	public String specialMarker;
	public BlockItem blockItem;
	public String pageTitle;
}
