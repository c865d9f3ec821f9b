/*
 * Builds an AddFamilyInfoResponse from a JSON reply, keyed on RTN. A6B0 and A6B4 both carry
 * familyID and familyName, and any other code is read as an error.
 */
package com.brameria.smartaircondition.bluetooth.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.bluetooth.been.AddFamilyInfoResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

/**
 * 绑定家庭成员所返回的RTN
 * 
 */
public class AddFamilyInfoParser extends BaseParser<AddFamilyInfoResponse> {

	@Override
	public AddFamilyInfoResponse parse(String paramString) {
		AddFamilyInfoResponse result = new AddFamilyInfoResponse();
		JSONObject mJsonObject = JSONObject.parseObject(paramString);
		result.RTN = mJsonObject.getString("RTN");
		if ("A6B0".equals(result.RTN)) {
			result.familyID = mJsonObject.getString("familyID");
			result.familyName = mJsonObject.getString("familyName");
			// add已存在
		} else if ("A6B4".equals(result.RTN)) {
			result.familyID = mJsonObject.getString("familyID");
			result.familyName = mJsonObject.getString("familyName");
		} else {
			// 异常状态
			result.msg = mJsonObject.getString("msg");
			// msg is read twice: once as raw text, and once as an object whose ID and Content fill
			// the inherited error fields.
			JSONObject ob = mJsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");
		}
		return result;
	}
}
