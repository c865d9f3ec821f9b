/*
 * Parses a JSON reply into a CheckAppVersionResponse: the RTN code from the top level, ID and
 * Content from the nested msg object, and, on code A5B0, the version, url and note fields.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.home.been.CheckAppVersionResponse;

public class CheckAppVersionParser extends BaseParser<CheckAppVersionResponse> {

	@Override
	public CheckAppVersionResponse parse(String uc) {
		CheckAppVersionResponse result = new CheckAppVersionResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");

			if ("A5B0".equals(result.RTN)) {
				// These three are read from the top level, not from msg, and an absent key leaves
				// its field null.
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
