/*
 * Turns a JSON reply into a SubBaseResponse. RTN is read first and decides which other fields are
 * filled. A JSONException is printed, and the result is still returned with whatever was filled
 * before the error.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class GetExecuteCmdParser extends BaseParser<SubBaseResponse> {

    @Override
    public SubBaseResponse parse(String json) {
        SubBaseResponse result = new SubBaseResponse();
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            // When RTN is AEB0, msg is taken as plain text. When RTN is AEB2, msg is an object
            // whose ID and Content are copied. Any other RTN leaves msg, ID and Content unset.
            if ("AEB0".equals(result.RTN)) {
                result.msg = jsonObject.getString("msg");
            } else if ("AEB2".equals(result.RTN)) {
                JSONObject ob = jsonObject.getJSONObject("msg");
                if (ob != null) {
                    result.ID = ob.getString("ID");
                    result.Content = ob.getString("Content");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
