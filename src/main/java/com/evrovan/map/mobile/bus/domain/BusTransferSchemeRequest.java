/*
 * Collects the city, the start and end descriptors and their types for a bus transfer search, and
 * toString renders them as an engine query URL. Fields are set by the constructors or by one of
 * three fill overloads. The overloads differ only in whether they also overwrite tactic and
 * exactRoute.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.utils.android.utils.URLEscape;

public class BusTransferSchemeRequest {

	public static final String SEARCH_BY_NAME = "name";
	public static final String SEARCH_BY_COORD = "coord";
	public static final String SEARCH_BY_ID = "uid";

	/**
	 * Defaults to TACTIC_FASTEST (8); the five-argument fill and constructor leave it unchanged.
	 */
	public int tactic = 8;
	public static final int TACTIC_LESS_TRANSFER = 2;
	public static final int TACTIC_LESS_WALK = 4;
	public static final int TACTIC_FASTEST = 8;

	/**
	 * Sent as ExactRoute; only the seven-argument fill changes it.
	 */
	public int exactRoute = 1;

	public String city;
	public String startType;
	public String endType;
	public String start;
	public String end;

	public BusTransferSchemeRequest() {
		super();
	}

	public BusTransferSchemeRequest(String city, String startType,
			String endType, String start, String end) {
		super();
		fill(city, startType, endType, start, end);
	}

	public BusTransferSchemeRequest(String city, String startType,
			String endType, String start, String end, int tatic) {
		super();
		fill(city, startType, endType, start, end, tatic);
	}

	public void fill(String city, String startType, String endType,
			String start, String end, int tatic) {
		this.city = city;
		this.startType = startType;
		this.endType = endType;
		this.start = start;
		this.end = end;
		this.tactic = tatic;
	}

	public void fill(String city, String startType, String endType,
			String start, String end, int tatic, int exactRoute) {
		this.city = city;
		this.startType = startType;
		this.endType = endType;
		this.start = start;
		this.end = end;
		this.tactic = tatic;
		this.exactRoute = exactRoute;
	}

	public void fill(String city, String startType, String endType,
			String start, String end) {
		this.city = city;
		this.startType = startType;
		this.endType = endType;
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://engine.example/EngineV5/Engine?");
		sb.append("hidden_MapTool="+"busex2.QueryBusTransfer");
		sb.append("&hidden_Variant="+"QueryFlag==NORMAL");
		sb.append("!!Tatic=="+tactic);
		sb.append("!!Page=="+"1,1");
		sb.append("!!RecordNum=="+30);
		sb.append("!!MaxNum=="+10);
		sb.append("!!MaxDist=="+"");
		sb.append("!!City=="+URLEscape.escapeTwice(city));
		sb.append("!!ExactRoute=="+exactRoute);
		sb.append("!!SWLimit=="+0);
		sb.append("!!FType1=="+startType);
		sb.append("!!FDesc1=="+URLEscape.escapeTwice(start));
		sb.append("!!FType2=="+endType);
		sb.append("!!FDesc2=="+URLEscape.escapeTwice(end));
		return sb.toString();
	}
}
