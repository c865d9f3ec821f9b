/*
 * Reads RTN, then the ID and Content from msg for every reply. Only for D8B0 does it also take
 * DevStatus from devCurrInfo. A JSONException is printed, and the result is returned with the
 * fields filled up to that point.
 */
package com.galdarix.uhome.ukong.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.chat.bean.GetDevStatusResponse;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

public class GetDevStatusParser extends BaseParser<GetDevStatusResponse>{

    @Override
    public GetDevStatusResponse parse(String json) {
        GetDevStatusResponse result = new GetDevStatusResponse();
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            JSONObject ob = jsonObject.getJSONObject("msg");
            result.ID = ob.getString("ID");
            result.Content = ob.getString("Content");
            // Any other RTN, D8B2 included, leaves DevStatus unset, and only ID and Content
            // describe the reply.
            if("D8B0".equals(result.RTN)){
                ob = jsonObject.getJSONObject("devCurrInfo");
                result.DevStatus = ob.getString("DevStatus");
            }else if("D8B2".equals(result.RTN)){

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
