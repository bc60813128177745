/*
 * Loads named themes from the R.xml.theme resource at construction into a map read by name. Each
 * item element needs a name; its title attribute and text content become the Item's title and
 * description. A missing resource simply leaves the map empty.
 */
package com.wellebex.hybrid.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.wellebex.hybrid.utils.ResUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 主题样式，初始化解析使用theme.xml
 */
public class Theme {
	private Map<String, Item> themes;
	private Context context;
	
	public Theme(Context context) {
		this.context = context;

		themes = new HashMap<String, Item>();
		
		parse();
	}
	
	public Item getTheme(String name) {
		return name==null?null:themes.get(name);
	}
	
	public Map<String, Item> getThemes() {
		// Read-only view; callers can't add or remove themes.
		return Collections.unmodifiableMap(themes);
	}
	
	private void parse() {
		int resId = ResUtil.getResourceId(context, "R.xml.theme");
		if(resId ==0) { 
			return; 
		}
		XmlResourceParser xml = context.getResources().getXml(resId);
		
		int event = -1;
		
		while(event != XmlResourceParser.END_DOCUMENT) {
			if(event == XmlResourceParser.START_TAG){
				String strNode = xml.getName();
				
				if(strNode.equals("item")){
					String name = xml.getAttributeValue(null, "name");
					if(name != null){
						Item item = new Item();
						item.name = name;
						item.title = xml.getAttributeValue(null, "title");;
						try {
							// nextText reads the element body as the description; if it fails, the
							// item is still stored with no description.
							item.description = xml.nextText();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A repeated name replaces the earlier item.
						themes.put(name, item);
					}
				}
			}
			
			try {
				event = xml.next();
			} catch (XmlPullParserException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class Item {
		private String name;
		private String title;
		private String description;

		public String getName() {
			return name;
		}
		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
		
		@Override
		public String toString() {
			// Returns the title, which is null when the item had no title attribute.
			return this.title;
		}
	}
}
