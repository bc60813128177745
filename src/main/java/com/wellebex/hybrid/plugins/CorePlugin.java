package com.wellebex.hybrid.plugins;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.api.Plugin;
import com.wellebex.hybrid.api.PluginResult;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.Theme;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.hybrid.utils.ResUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorePlugin extends Plugin {
	/**
	 * Resolved per call so Core always follows the activity this plugin is attached to.
	 */
	private Core getCore(){
		return HybridApplication.getInstance(hybrid.getActivity()).getCore();
	}
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
        // Branches that don't return fall through to the PluginResult at the end with this status;
        // openPage swaps it to NO_RESULT.
        Status status = Status.OK;
        HybridApplication app = HybridApplication.getInstance(hybrid.getActivity());
        try {
            if ("openPage".equals(action)) {
            	String templateName = args.getString(0); 
            	JSONObject json = args.getJSONObject(1);
            	app.getCore().openPage(templateName,json);
            	status = Status.NO_RESULT;
            } else if ("overrideBackbutton".equals(action)) {
            	// Uses webView when present, otherwise the hybrid host if it is a HybridView; with
            	// neither, nothing is bound.
            	if(webView != null){
            		webView.bindButton(true);
            	}else if(hybrid instanceof HybridView){
            		((HybridView)hybrid).bindButton(true);
            	}
            } else if ("closeApp".equals(action)) {
            	app.getCore().clearAllPages();
            } else if ("back".equals(action)) {
            	// The first argument is optional: a JSONObject goes to the JSON overload of back,
            	// anything else as its string form, and no argument as null.
            	Object o =null;
            	if(args.length() > 0){
            		o = args.get(0);
            	}
            	
            	if(JSONObject.class.isInstance(o)){
            		app.getCore().back(JSONObject.class.cast(o));	
            	}else{
            		String p =null;
            		if(o!=null){
            			p=o.toString();
            		}
            		app.getCore().back(p);	
            	}
            } else if("execMethod".equals(action)){
            	return execMethodForResult(app, args,Status.NO_RESULT);
            } else if("changeTheme".equals(action)){
            	String themeName = args.getString(0);
            	
            	Theme.Item item = app.getTheme().getTheme(themeName);
            	// Unknown theme names are ignored, and the reply is still OK.
            	if(item!=null){
            		app.getConfig().setTheme(themeName);
            	}
            } else if("switchToTab".equals(action)){
            	// getInt throws for a missing or non-numeric index, giving JSON_EXCEPTION before
            	// anything is posted.
            	final int index = args.getInt(0);
            	final Activity activity = hybrid.getActivity();
            	
            	// View lookup and checking must run on the UI thread. The runnable silently skips
            	// when the tab host is missing, is not a RadioGroup, the index is out of range, or
            	// the child isn't a RadioButton. Example: index 2 with three children checks the
            	// third button.
            	hybrid.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View tabhost = activity.findViewById(ResUtil.getID(activity,"hl_hybrid_tab_host"));
						if(tabhost==null){
							return;
						}
					
						if(RadioGroup.class.isInstance(tabhost)){
							RadioGroup rg = RadioGroup.class.cast(tabhost);
								
							if(index>-1&&index<rg.getChildCount()){
								View tab = rg.getChildAt(index);
								
								if(tab!=null
										&&RadioButton.class.isInstance(tab)){
									rg.check(tab.getId());
								}
							}
						}
					}
				});
            } else if("getThemes".equals(action)){
            	Map<String,Theme.Item> themes = app.getTheme().getThemes();
				
            	Iterator<String> it = themes.keySet().iterator();
            	
            	JSONArray jsonArray = new JSONArray();
				
            	while(it.hasNext()){
            		Theme.Item theme = themes.get(it.next());
            	
            		JSONObject j = new JSONObject();
            		j.put("name", theme.getName());
            		j.put("title", theme.getTitle());
            		j.put("description", theme.getDescription());
            		
            		// isCurrent is true only for the theme whose name equals the one saved in
            		// Config.
            		if(theme.getName().equals(app.getConfig().getTheme())){
            			j.put("isCurrent", true);
            		}else{
            			j.put("isCurrent", false);
            		}
            		
            		jsonArray.put(j);
            	}
            	
            	return new PluginResult(status, jsonArray);
            } else if("getCurrentTheme".equals(action)){
            	Theme.Item theme = app.getTheme().getTheme(
            			app.getConfig().getTheme());
            	
            	JSONObject json = new JSONObject();
            	json.put("name", theme.getName());
            	json.put("title", theme.getTitle());
            	json.put("description", theme.getDescription());
            	
            	return new PluginResult(status,json);
            } else if("getEncryptValue".equals(action)){
            	// These storage calls take their arguments by position and pass them straight to
            	// Core; a missing position throws JSONException.
            	String result = getCore().getEncryptValue(args.getString(0), args.getString(1));
            	
            	return new PluginResult(status, result);
            }else if("saveEncryptValue".equals(action)){
            	String result = getCore().saveEncryptValue(args.getString(0), args.getString(1), args.getString(2));
            	
            	return new PluginResult(status, result);
            }else if("setEncryptKey1".equals(action)){
            	getCore().setEncryptKey1(args.getString(0));
            	
            	return new PluginResult(status);
            }else if("setEncryptKey2".equals(action)){
            	getCore().setEncryptKey2(args.getString(0));
            	
            	return new PluginResult(status);
            }else if("readConfig".equals(action)){
            	String result = getCore().readConfig(args.getString(0));
            	
            	return new PluginResult(status, result);
            }else if("writeConfig".equals(action)){
            	getCore().writeConfig(args.getString(0),args.getString(1));
            	return new PluginResult(status);
            }else if("readDataSet".equals(action)){
            	// String.valueOf turns a null data-set value into the text "null".
            	String result = String.valueOf(getCore().readDataSet(args.getString(0), args.getString(1)));
            	
            	return new PluginResult(status, result);
            }else if("writeDataSet".equals(action)){
            	getCore().writeDataSet(args.getString(0),args.getString(1), args.getString(2));
            	return new PluginResult(status);
            }else if("execMethodForResult".equals(action)){
            	// This is the same reflective call as execMethod, but it replies OK with the
            	// method's return value. That value must be a JSONObject or null; any other type
            	// makes the cast throw, and the catch below replies ERROR.
            	return execMethodForResult(app, args,Status.OK);
            }else if("sendHybridBroadcast".equals(action)){
            	return sendHybridBroadcast(app,args);
            }else{
            	// Unknown actions return null rather than a result.
            	return null;
            }
        
        } catch (JSONException e) {
            // Argument errors such as a missing index reply JSON_EXCEPTION; any other failure
            // replies ERROR.
            e.printStackTrace();
        	status = Status.JSON_EXCEPTION;
        } catch (Exception e){
        	e.printStackTrace();
        	status = Status.ERROR;
        }
        
		return new PluginResult(status);
	}

	private PluginResult sendHybridBroadcast(HybridApplication app,final JSONArray args) {
		try {
			// The payload is optional; with one argument, null is sent. A JSONException is only
			// logged, and the reply is OK either way.
			if(args.length()>1){
				getCore().sendHybridBroadcast(args.getString(0), args.getJSONObject(1));
			}else{
				getCore().sendHybridBroadcast(args.getString(0), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new PluginResult(Status.OK);
	}

	private PluginResult execMethodForResult(HybridApplication app, JSONArray args ,Status status) {
		try {
			String methodName =args.getString(0);
			String parameter =args.getString(1);
			
			Object result = null;
			Activity hybridActivity = hybrid.getActivity();
			
			if (methodName != null && hybridActivity != null) {
				// A page shown by a fragment has its methods on the fragment (QiiFragmentActivity
				// hands messages to its current fragment the same way).
				Object target = hybridActivity;
				if (hybridActivity instanceof FragmentActivity) {
					Fragment f = ((FragmentActivity) hybridActivity).getSupportFragmentManager().getCurrentFragment();
					if (f != null && hasMethod(f.getClass(), methodName)) {
						target = f;
					}
				}
				Class<?> cls = target.getClass();
				Method method;

				// Needs a public method taking one String, including inherited ones; lookup or
				// invocation failures are only logged and leave result null.
				try {
					method = cls.getMethod(methodName,String.class);
					method.setAccessible(true);
					result = method.invoke(target,parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// With NO_RESULT the return value is dropped; otherwise it is sent as the reply body.
			return status==Status.NO_RESULT?
					new PluginResult(status) : new PluginResult(status,(JSONObject)result);
		} catch (JSONException e1) {
			e1.printStackTrace();
			
			return new PluginResult(status);
		} 
    }
	
	private static boolean hasMethod(Class<?> cls, String methodName) {
		try {
			cls.getMethod(methodName, String.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	@Override
	public boolean onOverrideUrlLoading(String url) {
		boolean overrided = false;

		JSONObject json = HybridApplication.getInstance(hybrid.getActivity()).urlToJSON(url);
        if(json!=null){
        	String template = JsonUtils.getStr(json, "template");

        	if(template != null){
        		JSONObject params = JsonUtils.getJSON(json, "args");
        		
        		getCore().openPage(template,params);
        		
        		overrided = true;
        	}
        }
        
        return overrided;
	}
    
    @Override
    public boolean isSynch(String service) {
    	// These actions report true; all others, including execMethodForResult and the
    	// encrypted-value calls, report false.
    	if( "execMethod".equals(service)
    			||"openPage".equals(service)
    			||"back".equals(service)
    			||"readConfig".equals(service)
    			||"readDataSet".equals(service)
    			||"writeConfig".equals(service)
    			||"writeDataSet".equals(service)){
    		return true;
    	}
    	
        return false;
    }

}
