/*
 * Turns a JSON reply into a SendMsgResponse: RTN, the optional msg object's Content and ID, and
 * for code A7B0 the top-level word string.
 */
package com.brameria.smartaircondition.mainc_communicationlist.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.mainc_communicationlist.been.SendMsgResponse;

public class SendMsgParser extends BaseParser<SendMsgResponse> {

	@Override
	public SendMsgResponse parse(String json) {
		SendMsgResponse result = new SendMsgResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.Content = ob.getString("Content");
				result.ID = ob.getString("ID");
			}
			if ("A7B0".equals(result.RTN)) {
				// The word field is read only on A7B0, so callers should check RTN before using
				// it; getString returns null when the key is absent.
				result.word = jsonObject.getString("word");
			} else if ("A7B2".equals(result.RTN)) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
