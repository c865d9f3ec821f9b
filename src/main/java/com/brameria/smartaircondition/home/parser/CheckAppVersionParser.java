/*
 * Parses a JSON reply into a CheckAppVersionResponse: RTN and the optional msg ID and Content are
 * copied, and three more top-level strings are read only for one RTN value.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.home.been.CheckAppVersionResponse;

public class CheckAppVersionParser extends BaseParser<CheckAppVersionResponse> {

	@Override
	public CheckAppVersionResponse parse(String json) {
		CheckAppVersionResponse result = new CheckAppVersionResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			// version, url and note sit beside RTN at the top level, not inside msg; for any other
			// RTN they stay unset.
			if ("A5B0".equals(result.RTN)) {
				result.version = jsonObject.getString("version");
				result.url = jsonObject.getString("url");
				result.note = jsonObject.getString("note");
			} else if ("A5B2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
