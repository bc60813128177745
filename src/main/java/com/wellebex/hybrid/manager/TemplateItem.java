/*
 * Describes one registered page template: its name, the activity or fragment class that shows it,
 * init parameters collected in a bundle, and a JSON argument slot.
 */
package com.wellebex.hybrid.manager;

import android.os.Bundle;

import com.wellebex.hybrid.app.Fragment;

import org.json.JSONObject;

public class TemplateItem {
	/*模板关联的类，只能是（IHybridActivity or Fragment）*/
	private Class<?> clazz; 
	/*模板关联的参数*/
	private final Bundle bundle;
	/*模板名称*/
	private final String name;
	/*请求的参数信息*/
	private JSONObject argument;
	
	public TemplateItem(final String name) {
		this.name = name;
		this.bundle = new Bundle();
	}
	
	public TemplateItem(final String name, Class<?> clazz) {
		this(name);
		this.clazz = clazz;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public String getName() {
		return name;
	}

	public JSONObject getArgument() {
		return argument;
	}

	public void setArgument(JSONObject argument) {
		this.argument = argument;
	}
	
	public boolean isFragment(){
		// A template without a class is never treated as a fragment.
		return clazz == null ? false : Fragment.class.isAssignableFrom(clazz);
	}
}
