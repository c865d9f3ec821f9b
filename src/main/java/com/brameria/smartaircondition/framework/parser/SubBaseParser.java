/*
 * Builds a SubBaseResponse that holds only the common fields of a server answer. Null or empty
 * text, text that fastjson rejects with a JSONException, and text that parses to a null object
 * each return a response whose fields keep their defaults.
 */
package com.brameria.smartaircondition.framework.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.util.StringUtil;

/**
 * Reads only the common fields (see BaseParser.resultBaseParser).
 */
public class SubBaseParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String paramString) {
		SubBaseResponse result = new SubBaseResponse();
		if (StringUtil.isNullOrEmpty(paramString)) {
			return result;
		}
		try {
			resultBaseParser(result, JSONObject.parseObject(paramString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
