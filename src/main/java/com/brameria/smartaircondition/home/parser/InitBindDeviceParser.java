/*
 * Parses a JSON reply into an InitBindDeviceResponse: RTN and the optional msg ID and Content are
 * copied, and familyID and familyName are read only when RTN is A6B0.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.home.activity.InitBindDeviceResponse;

public class InitBindDeviceParser extends BaseParser<InitBindDeviceResponse> {

	@Override
	public InitBindDeviceResponse parse(String json) {
		InitBindDeviceResponse result = new InitBindDeviceResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("A6B0".equals(result.RTN)) {
				// Both family keys are read from the top level of the reply, next to RTN, not from
				// msg; a missing key gives null.
				result.familyID = jsonObject.getString("familyID");
				result.familyName = jsonObject.getString("familyName");

			} else if ("A6B2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
