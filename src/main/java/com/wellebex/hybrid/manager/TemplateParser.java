/*
 * Reads the R.xml.template resource once at construction and keeps a name-to-TemplateItem map for
 * lookups. Each page element with both name and class attributes is registered only if the class
 * loads and is an IHybridActivity or Fragment subtype. Following init-param elements add string
 * entries to that page's bundle, with header and footer renamed to hl_key_header and
 * hl_key_footer.
 */
package com.wellebex.hybrid.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.wellebex.hybrid.api.IHybridActivity;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.utils.ResUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析template.xml，解析后注册到当前内存中
 * 这里的定义注意与PageContext的关系
 */
public class TemplateParser {
	private final Context context;
	private Map<String, TemplateItem> templates;
	
	public TemplateParser(Context context){
		this.context = context;
		
		templates = new HashMap<String, TemplateItem>();
		
		parse();
	}
	
	public TemplateItem getTemplate(String name){
		return templates.get(name);
	}
	
	public ArrayList<TemplateItem> getAllTemplates(){
		// Returns a new list on each call, in the map's unspecified order.
		ArrayList<TemplateItem> templateList = new ArrayList<TemplateItem>();
		
		templateList.addAll(templates.values());
		
		return templateList;
	}
	
	private void parse(){
		XmlResourceParser xml = context.getResources()
				.getXml(ResUtil.getResourceId(context, "R.xml.template"));
		
		// Starting at -1 means the first pass only advances the parser to its first event.
		int event = -1;
		TemplateItem template = null;
		
		while (event != XmlResourceParser.END_DOCUMENT) {
			if(event == XmlResourceParser.START_TAG){
				String strNode = xml.getName();

				if (strNode.equals("page")) {
					// This is reset first, so init-params after a rejected or incomplete page are
					// dropped instead of landing on the previous page.
					template = null;
					String strTemplate = xml.getAttributeValue(null, "name");
					String strClass = xml.getAttributeValue(null, "class");
					if(strTemplate != null && strClass != null) {
						Class<?> cl = null;
						try {
							cl = Class.forName(strClass);

							if(IHybridActivity.class.isAssignableFrom(cl)
									||Fragment.class.isAssignableFrom(cl)){
								template = new TemplateItem(strTemplate);
								template.setClazz(cl);
								// A duplicate name replaces the earlier entry.
								templates.put(template.getName(), template);
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				
				} else if (strNode.equals("init-param")) {
					String strName = xml.getAttributeValue(null, "name");
					String strValue = xml.getAttributeValue(null, "value");

					if (template != null) {
						//目前只增加关联的header,footer
						template.getBundle().putString(checkParamName(strName),
								strValue);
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
	
	private String checkParamName(String oldKey) {
		String rs = oldKey;
		
		if ("header".equals(oldKey)) {
			rs = "hl_key_header";
		} else if ("footer".equals(oldKey)) {
			rs = "hl_key_footer";
		}
		
		return rs;
	}
}
