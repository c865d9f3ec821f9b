/*
 * Parses a JSON reply into an UpdateDeviceInfoResponse, filling the common RTN, ID and Content
 * fields and, when RTN is D8B0, copying device details from the nested devCurrInfo object.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.home.bean.UpdateDeviceInfoResponse;

public class UpdateDeviceInfoParser extends BaseParser<UpdateDeviceInfoResponse> {

	@Override
	public UpdateDeviceInfoResponse parse(String uc) {
		UpdateDeviceInfoResponse result = new UpdateDeviceInfoResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");

			if ("D8B0".equals(result.RTN)) {
				// All eight device fields come from devCurrInfo, not from msg or the top level,
				// and a missing key leaves its field null.
				JSONObject job = jsonObject.getJSONObject("devCurrInfo");

				result.devType = job.getString("devType");
				result.devName = job.getString("devName");
				result.devSerial = job.getString("devSerial");
				result.brand = job.getString("brand");
				result.buyDay = job.getString("buyDay");
				result.version = job.getString("version");
				result.infraName = job.getString("infraName");
				
				result.model = job.getString("model");

			} else if ("D8B2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			// A JSONException is printed and the result is returned with whatever fields were set
			// before it.
			e.printStackTrace();
		}

		return result;
	}
}
