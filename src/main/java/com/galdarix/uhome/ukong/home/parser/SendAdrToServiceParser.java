/*
 * Parses a JSON reply into a SubBaseResponse with the RTN code plus the ID and Content found under
 * msg.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

public class SendAdrToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String uc) {
		SubBaseResponse result = new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");

			// Neither A8B0 nor A8B2 reads extra fields, so callers must branch on result.RTN
			// themselves.
			if ("A8B0".equals(result.RTN)) {
			} else if ("A8B2".equals(result.RTN)) {
			}

		} catch (JSONException e) {
			// Bad JSON is printed and then swallowed here.
			e.printStackTrace();
		}

		return result;
	}
}
