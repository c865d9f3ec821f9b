/*
 * Parses a JSON reply into an InitBindDeviceResponse: RTN from the top level, ID and Content from
 * msg, and, on RTN A6B0, the familyID and familyName.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.home.activity.InitBindDeviceResponse;

public class InitBindDeviceParser extends BaseParser<InitBindDeviceResponse> {

	@Override
	public InitBindDeviceResponse parse(String uc) {
		InitBindDeviceResponse result = new InitBindDeviceResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");

			if ("A6B0".equals(result.RTN)) {
				// The family fields sit at the top level beside RTN, not inside msg, and for any
				// other code they stay unset.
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
