/*
 * Parses a JSON reply string into a SubBaseResponse, copying the top-level RTN code and the ID and
 * Content of the nested msg object.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

public class AddDeviceToFamilyParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String uc) {
		SubBaseResponse result = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");

			// RTN FBB0 and FBB2 add no further fields, so only the common header is filled.
			if ("FBB0".equals(result.RTN)) {
			} else if ("FBB2".equals(result.RTN)) {
			}

		} catch (JSONException e) {
			// On malformed JSON the error is printed and the partly filled result is still
			// returned.
			e.printStackTrace();
		}

		return result;
	}
}
