package com.wellebex.hybrid.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HybridApplication 仅关联 Hybrid 所需的组件，非Hybrid模块不应关联此类
 */
public class HybridApplication {
	public static final Pattern SCHEMA_PATTERN = Pattern.compile("^\\w+://", Pattern.CASE_INSENSITIVE);
	
	/*单例，正常情况下实例对应当前应用*/
	private static HybridApplication instance = null;
	/*应用上下文对象，当应用重新启动时会发生变更*/
	private Context context;
	/*模板*/
	private final TemplateParser templateParser;
	/*主题*/
	private final Theme theme;

	/*Activity管理*/
	private final ActivityManager activityManager;
	/*app下assets的路径*/
	private final String assetsPath;
	
	/**
	 * These are built from the application context, so they survive later context swaps; only the
	 * context field changes afterwards.
	 */
	private HybridApplication(Context context){
		this.context = context;

		templateParser = new TemplateParser(this.context.getApplicationContext());
		theme = new Theme(this.context.getApplicationContext());
		activityManager = ActivityManager.getInstance();
		assetsPath = new AssetsManager(this.context.getApplicationContext()).getAssetsPath();
	}

	/**
	 * 注意：context尽量使用ApplicationContext，不要使用Activity上下文
	 * @param context
	 * @return instance 应用对应实例
	 */
	public static HybridApplication getInstance(Context context) {
		if (HybridApplication.instance == null) {
			synchronized (HybridApplication.class) {
				if (HybridApplication.instance == null) {
					HybridApplication.instance = new HybridApplication(context);
				}
			}
		}
		
		// Compared by reference: any other object, even another activity, becomes the current
		// context.
		if (HybridApplication.instance.context != context) {
			HybridApplication.instance.context = context;

			Core.getInstance(HybridApplication.instance.context);
			Config.getIntance(HybridApplication.instance.context);
		}

		return HybridApplication.instance;
	}
	
	public Context getContext(){
		return this.context;
	}
	
	public Config getConfig(){
		return Config.getIntance(this.context);
	}
	
	public TemplateParser getTemplateParser(){
		return templateParser;
	}
	
	public Core getCore(){
		return Core.getInstance(this.context);
	}
	
	public Theme getTheme(){
		return this.theme;
	}
	
	public ActivityManager getActivityManager() {
		return activityManager;
	}
	
	public String getAssetsPath() {
		return assetsPath;
	}
	
	/**
	 * 根据相对路径获取绝对路径
	 * @param path 相对路径
	 * @return relative 绝对路径
	 */
	public String getAbsolutePath(String path){
		String relative = null; 
		if(path != null ){
			while(path.startsWith("/")){
				path = path.substring(1);
			}

			Matcher m = SCHEMA_PATTERN.matcher(path);
			relative = path;
			if(!m.find()){
				relative = getConfig().getDocBase() + path;
			}
		}
		
		return relative;
	}
	
	/**
	 * 将openPage的url定义的数据转化为JSONObject数据模型
	 * 格式要求  hsopenpage://template?args={json}
	 * 例如  hsopenpage://com.wellebex.hybird.template.xx?args={json:dfkjdsk,dfjsdkjf}
	 * @param str url
	 * @return JSONObject json
	 */
	public JSONObject urlToJSON(String str){
		JSONObject json = null;
		if(!TextUtils.isEmpty(str)){
			String s = null;
			try {
				// If decoding fails or gives an empty string, the raw text is kept.
				s = URLDecoder.decode(str,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				s = null;
				e.printStackTrace();
			}
			
			if(!TextUtils.isEmpty(s)){
				str = s;
			}
				
			// The test is case-sensitive and runs before trimming, so leading spaces or an
			// upper-case scheme give null.
			if(str.startsWith("hsopenpage://")){
				str = str.trim();
				final String scheme = "hsopenpage://";
				final String schemeArgs = "?args=";
				int index = str.indexOf(schemeArgs);
				if(index == -1 ){
					if(str.length()==scheme.length()){
						return json;
					}else{
						index = str.length();
					}
				}

				json = new JSONObject();
				
				try {
					json.put("template", str.substring(scheme.length(), index));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				int start = index + schemeArgs.length();
				if(str.length()>(start+1)){
					try {
						json.put("args", new JSONObject(str.substring(start)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return json;
	}
	
	
	/*释放应用上下文，调用时如果Activity和Application的上下文不匹配就不释放*/
	public static void release(Context context){
		// Only the context the singleton currently holds can release it, so a stale activity
		// finishing later does nothing.
		if(HybridApplication.instance != null && HybridApplication.instance.context == context){
			Core.getInstance(null);
			Config.getIntance(null);
		}
	}
}
