/*
 * Mutable page of results: total and current page numbers, plus an item list that starts empty.
 */
package com.evrovan.map.mobile.utils.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果。
 */
public class Page<T> {
	public int totlePageNumber;
	public int currentPageNumber;
	public List<T> items = new ArrayList<T>();
}
