/*
 * Reads a device-status reply into a GetDevStatusResponse. "RTN", plus "ID" and "Content" from an
 * optional "msg" object, are copied for every reply. Only the "D8B0" code also reads DevStatus
 * from the "devCurrInfo" object. A JSONException is logged, and the partly filled result is
 * returned.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.bean.GetDevStatusResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

/**
 * 获取设备状态
 * 
 */
public class GetDevStatusParser extends BaseParser<GetDevStatusResponse> {

	@Override
	public GetDevStatusResponse parse(String paramString) {

		GetDevStatusResponse result = new GetDevStatusResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);

			result.RTN = jsonObject.getString("RTN");

			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}

			// For any code other than "D8B0", DevStatus is never assigned.
			if ("D8B0".equals(result.RTN)) {
				JSONObject stat = jsonObject.getJSONObject("devCurrInfo");
				result.DevStatus = stat.getString("DevStatus");

			} else if ("D8B2".equals(result.RTN)) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
