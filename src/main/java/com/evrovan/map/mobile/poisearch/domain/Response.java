/*
 * Holds a parsed search response: query info, paged data, optional through and traffic sections,
 * the term list and an error. SearchResult.getType reads the query info, through and data to
 * classify the result.
 */
package com.evrovan.map.mobile.poisearch.domain;

import com.evrovan.map.mobile.domain.error.MyError;

public class Response {
	private QueryInfo queryInfo;
	private Data data;
	private Through through;
	private Traffic traffic;
	private String[] terms;
	private MyError error;
	public QueryInfo getQueryInfo() {
		return queryInfo;
	}
	public void setQueryInfo(QueryInfo queryInfo) {
		this.queryInfo = queryInfo;
	}
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	public Through getThrough() {
		return through;
	}
	public void setThrough(Through through) {
		this.through = through;
	}
	public Traffic getTraffic() {
		return traffic;
	}
	public void setTraffic(Traffic traffic) {
		this.traffic = traffic;
	}
	public String[] getTerms() {
		return terms;
	}
	public void setTerms(String[] terms) {
		this.terms = terms;
	}
	public MyError getError() {
		return error;
	}
	public void setError(MyError error) {
		this.error = error;
	}
	
}
