/*
 * Public-field holder for a type and action string and three parameter objects, all null until
 * set.
 */
package com.wellebex.qii.bean.pageconfig;

public class QiiDataSource {
	public String type;
	public String action;
	public QiiRealtimeParam realtimeParam;
	public QiiRanklistParam ranklistParam;
	public QiiBlockStocksParam blockStocksParam;
}
