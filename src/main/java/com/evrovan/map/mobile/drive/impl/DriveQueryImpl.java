/*
 * Runs drive-route and taxi-fare queries by HTTP GET against one base URL set through setDriveUrl.
 * Each query builds its URL from the params object, fetches the body, trims it to the outermost
 * JSON object, and checks it for an engine error before handing it to ParseTools. Failures surface
 * as exceptions rather than null results: HttpException for an empty response, EngineException for
 * a server-side error, and whatever JSONException parsing raises.
 */
package com.evrovan.map.mobile.drive.impl;

import com.evrovan.map.mobile.domain.error.EngineError;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.drive.DriveQueryParams;
import com.evrovan.map.mobile.drive.ParseTools;
import com.evrovan.map.mobile.drive.TaxiQueryParams;
import com.evrovan.map.mobile.drive.domain.DriveSchemeResult;
import com.evrovan.map.mobile.drive.domain.TaxiDetail;
import com.evrovan.map.mobile.drive.inter.DriveQuery;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import org.apache.http.HttpException;
import org.json.JSONException;

public class DriveQueryImpl implements DriveQuery {
	private String driveUrl;
	public void setDriveUrl(String driveUrl) {
		this.driveUrl = driveUrl;
	}

	@Override
	public DriveSchemeResult queryDrive(DriveQueryParams params) throws HttpException,
			JSONException, EngineException {
		DriveSchemeResult result = new DriveSchemeResult();
		String url = params.makeUrl(driveUrl);
		String resultStr = HttpUtils.httpGet(url);
		// A null body becomes a bare HttpException with no message.
		if(resultStr == null) {
			throw new HttpException();
		}
		// Keeps the text from the first '{' to the last '}', dropping anything wrapped around the
		// JSON; a body with no braces gives substring(-1, 0), which throws
		// StringIndexOutOfBoundsException.
		String res = resultStr.substring(resultStr.indexOf("{"), resultStr.lastIndexOf("}") + 1);
		// An error reported inside the JSON is raised as EngineException before the payload is
		// parsed.
		EngineError error = CommenParseTools.parseEngineError(res);
		if (error != null) {
			throw new EngineException(error);
		}
		
		result = ParseTools.parseDriveResult(res);
		return result;
	}

	/**
	 * Same fetch, trim and error check as queryDrive, with the same base URL, but the payload is
	 * parsed as taxi fare details.
	 */
	@Override
	public TaxiDetail queryTaxiDetail(TaxiQueryParams params) throws HttpException,
			JSONException, EngineException {
		TaxiDetail result = new TaxiDetail();
		String url = params.makeUrl(driveUrl);
		String resultStr = HttpUtils.httpGet(url);
		if(resultStr == null) {
			throw new HttpException();
		}
		String res = resultStr.substring(resultStr.indexOf("{"), resultStr.lastIndexOf("}") + 1);
		EngineError error = CommenParseTools.parseEngineError(res);
		if (error != null) {
			throw new EngineException(error);
		}
		
		result = ParseTools.parseTaxiDetail(res);
		return result;
	}

}
