package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.bean.InfraConfig;
import com.brameria.smartaircondition.chat.response.InfraConfigResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

/**
 * Reply to A9A0 "infraTypeConfig": on A9B0 the "infraTypeConfig" object holds minTemp, maxTemp,
 * autoTemp, waterTemp, fanTemp and switchSame. A reply without it, or a failure, leaves the default config (16..32℃,
 * no auto temperature, mode changes keep the temperature).
 */
public class InfraConfigParser extends BaseParser<InfraConfigResponse> {

	@Override
	public InfraConfigResponse parse(String json) {
		InfraConfigResponse response = new InfraConfigResponse();
		InfraConfig config = new InfraConfig();
		response.mInfraConfig = config;
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			if (jsonObject == null) {
				return response;
			}
			resultBaseParser(response, jsonObject);
			JSONObject ob = jsonObject.getJSONObject("infraTypeConfig");
			if ("A9B0".equals(response.RTN) && ob != null) {
				if (ob.containsKey("minTemp")) {
					config.setMinTemp(ob.getIntValue("minTemp"));
				}
				if (ob.containsKey("maxTemp")) {
					config.setMaxTemp(ob.getIntValue("maxTemp"));
				}
				if (ob.containsKey("autoTemp")) {
					config.setAutoTemp(ob.getIntValue("autoTemp"));
				}
				if (ob.containsKey("waterTemp")) {
					config.setWaterTemp(ob.getIntValue("waterTemp"));
				}
				if (ob.containsKey("fanTemp")) {
					config.setFanTemp(ob.getIntValue("fanTemp"));
				}
				if (ob.containsKey("switchSame")) {
					config.setSwitchSame(ob.getBooleanValue("switchSame"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
