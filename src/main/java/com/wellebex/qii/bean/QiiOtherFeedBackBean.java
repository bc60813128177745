/*
 * A feedback post that nests its replies. Each bean carries its own fields and a list of child
 * beans of the same type, so a thread forms a tree of any depth.
 */
package com.wellebex.qii.bean;

import java.util.ArrayList;

/**
 * 意见反馈及其回复
 */
public class QiiOtherFeedBackBean {

	private int id;
	/**
	 * Id of the post this one answers. As an int it reads 0 until set.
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
	 * Has no initializer, so it stays null until setChildren stores a list; check for null before
	 * walking it.
	 */
	private ArrayList<QiiOtherFeedBackBean> children;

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

	public ArrayList<QiiOtherFeedBackBean> getChildren() {
		return children;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show here too.
	 */
	public void setChildren(ArrayList<QiiOtherFeedBackBean> children) {
		this.children = children;
	}
}
