/*
 * Public-field tab holding a name and its list of QiiWidgetItem entries.
 */
package com.wellebex.qii.bean.pageconfig;

import java.util.ArrayList;

public class QiiTabItem {
	public String name;
	public ArrayList<QiiWidgetItem> items;
}
