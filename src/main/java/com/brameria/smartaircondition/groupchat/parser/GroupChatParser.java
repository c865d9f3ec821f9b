package com.brameria.smartaircondition.groupchat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;

/**
 * Reads the body of a group message that answers a command ({"RTN": "AEB0", ...}).
 * "msg" is either the text to show or an object with ID and Content; devID, devType and DevStatus
 * stand at the top level (DevStatus may stand in "devCurrInfo" instead).
 * A body that is not a JSON object gives null.
 */
public class GroupChatParser extends BaseParser<GroupChatResponse> {

	@Override
	public GroupChatResponse parse(String paramString) {
		JSONObject jsonObject;
		try {
			jsonObject = JSONObject.parseObject(paramString);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ClassCastException e) {
			// the body is JSON but not an object
			return null;
		}
		if (jsonObject == null) {
			return null;
		}
		GroupChatResponse result = new GroupChatResponse();
		resultBaseParser(result, jsonObject);
		if (result.msg != null) {
			// a text msg is the answer's content too
			result.Content = result.msg;
		}
		result.devID = jsonObject.getString("devID");
		result.devType = jsonObject.getString("devType");
		result.DevStatus = jsonObject.getString("DevStatus");
		Object devCurrInfo = jsonObject.get("devCurrInfo");
		if (result.DevStatus == null && devCurrInfo instanceof JSONObject) {
			result.DevStatus = ((JSONObject) devCurrInfo).getString("DevStatus");
		}
		return result;
	}
}
