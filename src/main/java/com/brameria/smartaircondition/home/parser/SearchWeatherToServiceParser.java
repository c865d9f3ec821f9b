/*
 * Reads only RTN and, if present, the ID and Content inside msg from a JSON reply into a
 * SubBaseResponse, which is returned even when parsing fails.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class SearchWeatherToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String json) {
		SubBaseResponse result = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			// msg is optional; without it, ID and Content stay unset while RTN is still filled.
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("A9B0".equals(result.RTN)) {

			} else if ("A9B2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
