package com.wellebex.hybrid.app;

import android.os.Bundle;

/**
 * 定义Fragment or Activity栈存储的方法接口
 */
public interface Stackable
{
	/**
	 * 获取当前栈的大小，如果该栈存储Fragment结构，则
	 * 栈大小包含该Stackable自身，故如果有一个页面，则返回1
	 * 
	 * @return
	 */
	public int getStackSize();
	
	/**
	 * 将bundle的数据重新打包，以类型Fragment或Activity添加到栈顶
	 * 
	 * @param bundle
	 * @param listener
	 */
	public void addToStack(Bundle bundle, Object listener);
	
	/**
	 * 弹出栈顶对象
	 * 
	 * @param token
	 */
	public void popFromStack(Object token);
}
