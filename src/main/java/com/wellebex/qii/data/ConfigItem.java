/*
 * Holds one named setting with up to three values and resolves them in order: user value first,
 * then local value, then the default. The cycle and save codes are stored for callers and are not
 * interpreted here.
 */
package com.wellebex.qii.data;

public class ConfigItem {
	public static final int CYCLE_APPLICATION =0; //应用的生命周期类型
	public static final int CYCLE_FOREVER =1; //永久
	
	public static final int SAVE_TYPE_DB =0; //数据库
	public static final int SAVE_TYPE_PREF =1; //配置文件
	
	private String name;
	private String defalutCfg;

	private String localCfg;
	private String userCfg;
	
	private int cycle; //生命周期
	private int save; //保存的方式
	
	public ConfigItem(String _name, String _cfg, int _cycle, int _save){
		name = _name;
		defalutCfg =_cfg;
		
		cycle = _cycle;
		save = _save;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCycle(){
		return cycle;
	}
	
	public int getSave(){
		return save;
	}
	
	/**
	 * Example: with default "a", local "b" and user null this gives "b"; after setUserConfig("c")
	 * it gives "c", and setting the user value back to null returns "b".
	 */
	public String getConfig() {
		if( null != userCfg ){
			return userCfg;
		}else if( null != localCfg ){
			return localCfg;
		}
		return defalutCfg;
	}
	
	public void setLocalConfig(String c){
		localCfg = c;
	}
	
	public void setUserConfig(String c){
		userCfg = c;
	}
	
	public String getUserConfig(){
		return userCfg;
	}
	
	public String toString() {
		return getConfig();
	}
}
