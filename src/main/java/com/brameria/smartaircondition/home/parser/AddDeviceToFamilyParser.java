/*
 * Turns a raw JSON reply into a SubBaseResponse by reading the top-level RTN code and, when a msg
 * object exists, its ID and Content strings; no other keys are read, whatever RTN holds.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class AddDeviceToFamilyParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String json) {
		SubBaseResponse result = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("FBB0".equals(result.RTN)) {

			} else if ("FBB2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			// Malformed JSON is only logged, and the partly filled result is still returned.
			e.printStackTrace();
		}
		return result;
	}
}
