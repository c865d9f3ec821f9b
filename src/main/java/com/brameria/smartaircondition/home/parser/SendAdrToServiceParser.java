/*
 * Maps a JSON reply onto a SubBaseResponse by copying RTN and the ID and Content fields of an
 * optional nested msg object.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class SendAdrToServiceParser extends BaseParser<SubBaseResponse>{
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
			if ("A8B0".equals(result.RTN)) {
				
			} else if ("A8B2".equals(result.RTN)) {
				
			}
			
		} catch (JSONException e) {
			// The JSONException is printed and swallowed, so callers see no exception and get
			// whatever fields were set before the failure.
			e.printStackTrace();
		}
		return result;
	}
}
