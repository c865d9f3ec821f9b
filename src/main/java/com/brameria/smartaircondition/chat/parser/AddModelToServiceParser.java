/*
 * Turns a server JSON reply into a new SubBaseResponse on every call. It copies the top-level
 * "RTN" code and, when a "msg" object is present, its "ID" and "Content" strings. A JSONException
 * is logged, and the result is returned with whatever fields were set before the error.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class AddModelToServiceParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String paramString) {
		SubBaseResponse result=new SubBaseResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);

			result.RTN = jsonObject.getString("RTN");

			// "msg" is optional; when it is absent, ID and Content keep their default values.
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID=ob.getString("ID");
				result.Content=ob.getString("Content");
			}

			if ("ADB0".equals(result.RTN)) {

			} else if ("ADB2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
