/*
 * Converts a JSON reply into a SubBaseResponse by reading RTN first and filling further fields
 * only for one reply code.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class GetExecuteModelParser extends BaseParser<SubBaseResponse> {

    @Override
    public SubBaseResponse parse(String json) {
        SubBaseResponse result = new SubBaseResponse();
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            // "AFB0" fills nothing beyond RTN; only "AFB2" reads ID and Content from msg.
            if ("AFB0".equals(result.RTN)) {

            } else if ("AFB2".equals(result.RTN)) {
                JSONObject ob = jsonObject.getJSONObject("msg");
                // A missing msg object leaves ID and Content unset while RTN is still kept.
                if (ob != null) {
                    result.ID = ob.getString("ID");
                    result.Content = ob.getString("Content");
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, so the caller gets back whatever fields were set
            // before the failure, possibly none.
            e.printStackTrace();
        }
        return result;
    }
}
