/*
 * Describes one news item. loadInfoListDetailsData reads it to fetch the article: funcNo and id
 * form the query, and title, date and media go into the intent of the detail page.
 */
package com.wellebex.qii.bean;

/**
 * 资讯条目
 */
public class QiiInfoListDetails {

	private String id;
	private String media;
	/** 条目的股票代码 */
	private String stock_code;
	private String date;
	private String title;
	private String jsid;
	/** 条目所属的json键(功能号) */
	private String stockCode;
	/**
	 * loadInfoListDetailsData uses this twice: as function_id in the query and as the key of the
	 * array that holds the article in the reply.
	 */
	private String funcNo;
	private Integer pageNo;
	private Integer pageCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setJsid(String jsid) {
		this.jsid = jsid;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getFuncNo() {
		return funcNo;
	}

	public void setFuncNo(String funcNo) {
		this.funcNo = funcNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}
}
