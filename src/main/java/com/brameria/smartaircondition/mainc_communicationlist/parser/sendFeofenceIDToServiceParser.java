/*
 * Turns a JSON reply into the shared SubBaseResponse, reading only RTN and, if a msg object is
 * present, its ID and Content; the D9B0 and D9B2 codes add nothing more.
 */
package com.brameria.smartaircondition.mainc_communicationlist.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class sendFeofenceIDToServiceParser extends BaseParser<SubBaseResponse> {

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
			// Both branches leave the result unchanged, so callers tell D9B0 from D9B2 only by
			// reading RTN themselves.
			if ("D9B0".equals(result.RTN)) {

			} else if ("D9B2".equals(result.RTN)) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
