/*
 * Turns a JSON reply into a SendDevicTypeResponse holding RTN and, when a msg object is present,
 * its ID and Content; the F0B0 and F0B2 codes get no further handling.
 */
package com.brameria.smartaircondition.mainc_communicationlist.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.mainc_communicationlist.been.SendDevicTypeResponse;

public class SendDevicTypeParser extends BaseParser<SendDevicTypeResponse> {

	@Override
	public SendDevicTypeResponse parse(String json) {
		SendDevicTypeResponse result = new SendDevicTypeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("F0B0".equals(result.RTN)) {

			} else if ("F0B2".equals(result.RTN)) {

			}
		} catch (JSONException e) {
			// A malformed reply is only printed, and the caller still gets the result object with
			// any unread fields left at their defaults.
			e.printStackTrace();
		}
		return result;
	}

}
