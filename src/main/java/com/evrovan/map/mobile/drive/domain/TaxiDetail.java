package com.evrovan.map.mobile.drive.domain;

import java.util.ArrayList;

/**
 * 出租车费用.
 */
public class TaxiDetail {
	/**
	 * 备注信息.
	 */
	public String remark = null;

	/**
	 * 各种车型费用.
	 */
	public ArrayList<TaxiItem> items = null;
}
