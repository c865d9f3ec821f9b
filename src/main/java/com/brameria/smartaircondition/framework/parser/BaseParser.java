package com.brameria.smartaircondition.framework.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * Turns the text of a server answer into its response type.
 */
public abstract class BaseParser<T extends BaseResponse> {

	public abstract T parse(String paramString);

	/**
	 * Reads the fields every answer may carry into response: RTN, code, and msg either as an
	 * object (ID, Content) or as text. A null json leaves response as it is.
	 */
	protected void resultBaseParser(BaseResponse response, JSONObject json) {
		if (json == null) {
			return;
		}
		response.RTN = json.getString("RTN");
		if (json.containsKey("code")) {
			response.code = json.getIntValue("code");
		}
		Object msg = json.get("msg");
		if (msg instanceof JSONObject) {
			response.ID = ((JSONObject) msg).getString("ID");
			response.Content = ((JSONObject) msg).getString("Content");
		} else if (msg != null) {
			response.msg = msg.toString();
		}
	}
}
