/*
 * Holder for one query description: message, type, what, feature description and its type. Message
 * and type can only be set; the other three have getters and setters. Every field starts null.
 */
package com.evrovan.map.mobile.poisearch.domain;

public class QueryInfo {
	private String message;
	private String type;
	private String what;
	private String featureDesc;
	private String featureDescType;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public String getFeatureDesc() {
		return featureDesc;
	}

	public void setFeatureDesc(String featureDesc) {
		this.featureDesc = featureDesc;
	}

	public String getFeatureDescType() {
		return featureDescType;
	}

	public void setFeatureDescType(String featureDescType) {
		this.featureDescType = featureDescType;
	}
}
