/*
 * Parses a JSON reply into an UpdateDeviceInfoResponse. RTN and the optional msg ID and Content
 * are copied first; when RTN equals D8B0, thirteen device properties are then read as strings from
 * the nested devCurrInfo object.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.home.bean.UpdateDeviceInfoResponse;

public class UpdateDeviceInfoParser extends BaseParser<UpdateDeviceInfoResponse>{
	@Override
	public UpdateDeviceInfoResponse parse(String json) {
		UpdateDeviceInfoResponse result = new UpdateDeviceInfoResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("D8B0".equals(result.RTN)) {
				JSONObject job = jsonObject.getJSONObject("devCurrInfo");
				// Every property is taken with getString, so a numeric JSON value arrives as its
				// text form and a missing key as null; result field names match the JSON keys one
				// to one.
				result.devType=job.getString("devType");
				result.devName=job.getString("devName");
				result.devSerial=job.getString("devSerial");
				result.brand=job.getString("brand");
				result.buyDay=job.getString("buyDay");
				result.version=job.getString("version");
				result.infraName=job.getString("infraName");
				result.model=job.getString("model");
				result.frequency=job.getString("frequency");
				result.coolingRatedPowerInput=job.getString("coolingRatedPowerInput");
				result.heatingRatedPowerInput=job.getString("heatingRatedPowerInput");
				result.coolingMaxPower=job.getString("coolingMaxPower");
				result.heatingMaxPowerInput=job.getString("heatingMaxPowerInput");
				
			} else if ("D8B2".equals(result.RTN)) {
				
			}
			
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and the partly filled response is
			// returned.
			e.printStackTrace();
		}
		return result;
	}
}
