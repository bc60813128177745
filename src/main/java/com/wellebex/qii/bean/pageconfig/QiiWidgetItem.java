/*
 * Public-field widget setup: a title, three flags that default to false, a data source, a display
 * and an action page.
 */
package com.wellebex.qii.bean.pageconfig;

public class QiiWidgetItem {
	public String name;
	public String title;
	public boolean open;
	public boolean hasMore;
	public boolean showTitle;
	public QiiDataSource dataSource;
	public QiiDisplay display;
	public QiiActionPage actionPage;
}
