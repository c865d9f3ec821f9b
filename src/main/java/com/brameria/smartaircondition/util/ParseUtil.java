/*
 * Turns a raw message body into a map holding the device id, status, type and content taken from a
 * GroupChatParser response.
 */
package com.brameria.smartaircondition.util;

import com.brameria.smartaircondition.groupchat.parser.GroupChatParser;
import com.brameria.smartaircondition.groupchat.parser.GroupChatResponse;

import java.util.HashMap;
import java.util.Map;

public class ParseUtil {

	public static Map<String, String> getContent(String body) {

		String devID = "";
		String DevStatus = "";
		String devType = "";
		Map<String, String> map = new HashMap<String, String>();
		final GroupChatParser groupChatProxy = new GroupChatParser();
		// Parsing happens outside the try, so a parser exception reaches the caller instead of
		// yielding an empty map.
		final GroupChatResponse groupChatResponse = groupChatProxy.parse(body);
		try {
			String content = null;
			// Only RTN "AEB0" fills the device fields, and in that branch body may stay null.
			// Every other code leaves those fields as empty strings and replaces a null Content
			// with "".
			if ("AEB0".equals(groupChatResponse.RTN)) {
				content = groupChatResponse.Content;
				devID = groupChatResponse.devID;
				DevStatus = groupChatResponse.DevStatus;
				devType = groupChatResponse.devType;
			} else if ("AEB4".equals(groupChatResponse.RTN)) {
				content = groupChatResponse.Content;
				content = content == null ? "" : content;
			} else {
				content = groupChatResponse.Content;
				content = content == null ? "" : content;
			}
			map.put("devID", devID);
			map.put("DevStatus", DevStatus);
			map.put("devType", devType);
			map.put("body", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The map holds all four keys unless reading the response threw, for example on a null
		// response, in which case it is empty.
		return map;
	}
}
