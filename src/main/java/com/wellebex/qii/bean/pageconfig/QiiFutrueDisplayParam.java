/*
 * Wraps one public list of QiiFutrueList entries, null until assigned.
 */
package com.wellebex.qii.bean.pageconfig;

import java.util.ArrayList;

public class QiiFutrueDisplayParam {
	public ArrayList<QiiFutrueList> list;
}
