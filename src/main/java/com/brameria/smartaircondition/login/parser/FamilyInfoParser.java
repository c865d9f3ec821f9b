/*
 * Turns the family-info JSON reply into a FamilyInfoResponse, filling either the family list or
 * the error message depending on the return code in RTN.
 */
package com.brameria.smartaircondition.login.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.util.StringUtil;

public class FamilyInfoParser extends BaseParser<FamilyInfoResponse>{

    @Override
    public FamilyInfoResponse parse(String paramString) {
        FamilyInfoResponse response = new FamilyInfoResponse();
        // Null or empty input returns a fresh response with nothing filled in, so callers check
        // RTN before using it.
        if (StringUtil.isNullOrEmpty(paramString)) {
            return response;
        }else {
            JSONObject mJsonObject = JSONObject.parseObject(paramString);
            response.RTN = mJsonObject.getString("RTN");
            // Only the code "A0B0" leads to parsing the list; for example RTN "A0B1" fills msg and
            // leaves familyInfos null.
            if ("A0B0".equals(response.RTN)) {
                response.familyInfos = JSONArray.parseArray(mJsonObject.getString("familyInfo"), FamilyInfo.class);
            }else{
                response.msg = mJsonObject.getString("msg");
            }
        }
        return response;
    }
}
