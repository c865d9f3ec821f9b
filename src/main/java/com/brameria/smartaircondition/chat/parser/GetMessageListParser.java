/*
 * Parses a message-list reply: resultBaseParser fills the shared status fields, then the data
 * array is mapped to MessageBean items.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.bean.MessageBean;
import com.brameria.smartaircondition.chat.response.GetMessageListResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class GetMessageListParser extends BaseParser<GetMessageListResponse> {

    @Override
    public GetMessageListResponse parse(String json) {
        GetMessageListResponse response = new GetMessageListResponse();
        // There is no try/catch here, so malformed JSON reaches the caller as an exception, unlike
        // the execute parsers.
        JSONObject mJsonObject = JSONObject.parseObject(json);
        resultBaseParser(response, mJsonObject);
        // msgList is parsed from "data" only when code is 0 after resultBaseParser; otherwise it
        // stays unset.
        if (response.code == 0) {
            // data is read back as text and then parsed into a typed list.
            response.msgList = JSONArray.parseArray(mJsonObject.getString("data"),
                    MessageBean.class);
        }
        return response;
    }
}
