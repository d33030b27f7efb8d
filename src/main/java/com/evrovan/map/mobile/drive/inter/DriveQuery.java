/*
 * Declares the driving query service: one call returns a driving route result for the given
 * parameters, the other returns taxi details for its own parameters, and both can fail with an
 * HTTP, JSON or engine exception.
 */
package com.evrovan.map.mobile.drive.inter;

import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.drive.DriveQueryParams;
import com.evrovan.map.mobile.drive.TaxiQueryParams;
import com.evrovan.map.mobile.drive.domain.DriveSchemeResult;
import com.evrovan.map.mobile.drive.domain.TaxiDetail;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 驾车查询接口
 * 
 */
public interface DriveQuery {

	/**
	 * 查询驾车路线
	 * 
	 * @param params
	 * @return
	 * @throws HttpException
	 * @throws JSONException
	 * @throws EngineException
	 */
	public DriveSchemeResult queryDrive(DriveQueryParams params) throws HttpException, JSONException, EngineException;
	
	public TaxiDetail queryTaxiDetail(TaxiQueryParams params) throws HttpException, JSONException, EngineException;
}
