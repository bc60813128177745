/*
 * One node of a stock comment thread. It has the same post fields as the feedback bean, plus the
 * stock it concerns, a reference price and a direction flag, and its replies nest as children of
 * the same type.
 */
package com.wellebex.qii.bean;

import java.util.ArrayList;

/**
 * 个股评论及其回复: up_low_flag 1 看涨, -1 看跌
 */
public class QiiQuoteRecommendStockBean {

	private int id;
	/**
	 * Id of the comment this one replies to. As an int it is 0 until set.
	 */
	private int parent_id;
	private String nike_name;
	private String title;
	private String content;
	private String create_time;
	private String image;
	private String audio;
	private String hsid;
	/**
	 * Stock code and type are plain strings; the setters store whatever they are given, null
	 * included.
	 */
	private String stock_code;
	private String stock_type;
	/**
	 * Price is kept as text, so any arithmetic must parse it first and cope with null or
	 * non-numeric values.
	 */
	private String reference_price;
	/**
	 * The setter stores any int. 1 and -1 carry the meanings in the class comment, and an unset
	 * field is 0.
	 */
	private int up_low_flag;
	private String levelName;
	/**
	 * No initializer, so it is null until setChildren stores a list; the setter keeps the caller's
	 * list itself, not a copy.
	 */
	private ArrayList<QiiQuoteRecommendStockBean> children;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getNike_name() {
		return nike_name;
	}

	public void setNike_name(String nike_name) {
		this.nike_name = nike_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getHsid() {
		return hsid;
	}

	public void setHsid(String hsid) {
		this.hsid = hsid;
	}

	public String getStock_code() {
		return stock_code;
	}

	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}

	public String getStock_type() {
		return stock_type;
	}

	public void setStock_type(String stock_type) {
		this.stock_type = stock_type;
	}

	public String getReference_price() {
		return reference_price;
	}

	public void setReference_price(String reference_price) {
		this.reference_price = reference_price;
	}

	public int getUp_low_flag() {
		return up_low_flag;
	}

	public void setUp_low_flag(int up_low_flag) {
		this.up_low_flag = up_low_flag;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public ArrayList<QiiQuoteRecommendStockBean> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<QiiQuoteRecommendStockBean> children) {
		this.children = children;
	}
}
