/*
 * Wraps a Response together with city and query text, and classifies it lazily into a
 * PoiResultType that is cached after the first call.
 */
package com.evrovan.map.mobile.poisearch.domain;

public class SearchResult {
	private Response response;
	private String thisCity;
	private String lastCity;
	private String what;
	private PoiResultType type;
	
	/**
	 * Requires response to be set. With query info present, a through part gives TYPE_THROUGH when
	 * the feature description is non-null, non-empty and not the literal 全国, and TYPE_THROUGH_GO
	 * otherwise; with no through part, the type is TYPE_SEARCH. Without query info, data must be
	 * set, and exactly one current result gives TYPE_ID while any other count gives TYPE_SEARCH.
	 */
	public PoiResultType getType(){
		if(type!=null){
			return type;
		}
		QueryInfo queryInfo=response.getQueryInfo();
		if(queryInfo!=null){
			Through t=response.getThrough();
			if(t!=null){
				String desc=queryInfo.getFeatureDesc();
				if(desc!=null&&!"全国".equals(desc)&&!"".equals(desc)){
					type=PoiResultType.TYPE_THROUGH;
				}else{
					type=PoiResultType.TYPE_THROUGH_GO;
				}
			}else{
				type=PoiResultType.TYPE_SEARCH;
			}
		}else if(response.getData().getCurrentResult()==1){
			type=PoiResultType.TYPE_ID;
		}else {
			type=PoiResultType.TYPE_SEARCH;
		}
		return type;
	}
	
	public String getLastCity() {
		return lastCity;
	}
	public void setLastCity(String lastCity) {
		this.lastCity = lastCity;
	}
	public String getThisCity() {
		return thisCity;
	}
	public void setThisCity(String thisCity) {
		this.thisCity = thisCity;
	}
	public String getWhat() {
		return what;
	}
	public void setWhat(String what) {
		this.what = what;
	}
	public Response getResponse() {
		return response;
	}
	public void setResponse(Response response) {
		this.response = response;
	}

}
