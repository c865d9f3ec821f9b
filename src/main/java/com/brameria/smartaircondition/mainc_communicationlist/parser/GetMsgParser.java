/*
 * Turns a JSON reply string into a GetMsgResponse by copying RTN, userID and dateTime. For the
 * A3B0 code it also builds a list of ChatToChaKongeMsg items from CMDList. A JSONException is
 * printed and the partly filled result is still returned.
 */
package com.brameria.smartaircondition.mainc_communicationlist.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.mainc_communicationlist.been.ChatToChaKongeMsg;
import com.brameria.smartaircondition.mainc_communicationlist.been.GetMsgResponse;

import java.util.ArrayList;
import java.util.List;

public class GetMsgParser extends BaseParser<GetMsgResponse>{
	@Override
	public GetMsgResponse parse(String json) {
		GetMsgResponse result = new GetMsgResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");

			result.userID = jsonObject.getString("userID");
			result.dateTime = jsonObject.getString("dateTime");
			// Only A3B0 fills the message list; for any other code chattochakongemsglist keeps
			// whatever value GetMsgResponse gives it by default.
			if ("A3B0".equals(result.RTN)) {
				JSONArray array = jsonObject.getJSONArray("CMDList");
				List<ChatToChaKongeMsg> datalist = new ArrayList<ChatToChaKongeMsg>();
				// On A3B0 a missing or empty CMDList still yields an empty list, not null.
				if (array != null && array.size() != 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject ob = array.getJSONObject(i);
						ChatToChaKongeMsg bb = new ChatToChaKongeMsg();
						// Each field is read with getString, which returns null when that key is
						// absent from the item.
						bb.setActionID(ob.getString("actionID"));
						bb.setDelay(ob.getString("delay"));
						bb.setMsg(ob.getString("msg"));
						datalist.add(bb);
					}
					
				}
				result.chattochakongemsglist=datalist;
				
			} else if ("A3B2".equals(result.RTN)) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
