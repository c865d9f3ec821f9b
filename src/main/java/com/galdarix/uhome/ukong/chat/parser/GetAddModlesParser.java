/*
 * Parses a reply into a SubBaseResponse. RTN is read first, then ID and Content are taken from msg
 * whenever msg is an object, whatever RTN is. The ADB0 and ADB2 branches take no action. A
 * JSONException is printed, and the partly filled result is returned.
 */
package com.galdarix.uhome.ukong.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

public class GetAddModlesParser extends BaseParser<SubBaseResponse> {

    @Override
    public SubBaseResponse parse(String json) {
        SubBaseResponse result = new SubBaseResponse();
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            // A reply without an msg object leaves ID and Content unset.
            JSONObject ob = jsonObject.getJSONObject("msg");
            if (ob != null) {
                result.ID = ob.getString("ID");
                result.Content = ob.getString("Content");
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
