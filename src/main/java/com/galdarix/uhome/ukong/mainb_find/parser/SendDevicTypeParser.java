/*
 * Reads the reply to sending a device type into a SendDevicTypeResponse, keeping the status code
 * RTN and the ID and Content of the msg object. Whatever the code, the result carries just these
 * three fields. A JSONException is printed, and the result is returned with whatever was set
 * before it.
 */
package com.galdarix.uhome.ukong.mainb_find.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.mainb_find.been.SendDevicTypeResponse;

public class SendDevicTypeParser extends BaseParser<SendDevicTypeResponse> {
	@Override
    public SendDevicTypeResponse parse(String json) {
        SendDevicTypeResponse result = new SendDevicTypeResponse();
        try {
            JSONObject jsonObject;
            jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            JSONObject ob=jsonObject.getJSONObject("msg");
            result.ID=ob.getString("ID");
            result.Content=ob.getString("Content");
            // Neither F0B0 nor F0B2 adds anything, so every code returns the same three fields.
            if ("F0B0".equals(result.RTN)) {


            }else if("F0B2".equals(result.RTN)){
            	
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
