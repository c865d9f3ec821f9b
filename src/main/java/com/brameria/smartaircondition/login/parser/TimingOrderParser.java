/*
 * Turns a device's JSON reply into a TimingOrderResponse. A return code of "D8B0" means success:
 * the parser reads devID and builds a list of timing commands from devCurrInfo.CMDList, skipping
 * any entry flagged as silent. The list is kept in TimeOrderBean's natural order. Any other code
 * yields only the error text from msg.Content.
 */
package com.brameria.smartaircondition.login.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.login.bean.TimeOrderBean;
import com.brameria.smartaircondition.login.response.TimingOrderResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @Description 解析设备的定时指令列表
 */
public class TimingOrderParser extends BaseParser<TimingOrderResponse> {

	@Override
	public TimingOrderResponse parse(String paramString) {
		TimingOrderResponse response = new TimingOrderResponse ();
		JSONObject jb = JSONObject.parseObject(paramString);
		response.RTN = jb.getString("RTN");
		// Only "D8B0" fills devID and CMDList. For every other code those fields keep their
		// defaults and only msg is set.
		if ("D8B0".equals(response.RTN)){
			response.devID = jb.getString("devID");

			response.CMDList = new ArrayList<TimeOrderBean>();

			JSONArray ja = jb.getJSONObject("devCurrInfo").getJSONArray("CMDList");

			for (int i = 0; i < ja.size();i++){
				JSONObject jsonObject = ja.getJSONObject(i);
				Boolean isSilent = jsonObject.getBoolean("silent");
				// A missing or false "silent" field keeps the entry, so only an explicit true
				// drops it.
				if ( !(isSilent != null && isSilent) ){
					TimeOrderBean bean = new TimeOrderBean();
					bean.mInstBean = new InstBean();
					bean.mInstBean.setActionID(jsonObject.getString("actionID"));
					bean.mInstBean.setDuration(jsonObject.getString("duration"));
					bean.mInstBean.setExeTime(jsonObject.getString("exeTime"));
					bean.mInstBean.setInst(jsonObject.getString("inst"));
					bean.mInstBean.setType(jsonObject.getString("type"));
					bean.param = jsonObject.getString("param");
					bean.putTime = jsonObject.getString("putTime");
					response.CMDList.add(bean);
				}
				// The sort runs inside the loop after each entry. After the last pass, the whole
				// list is in compareTo order. A list of 0 or 1 entries is never sorted.
				if( response.CMDList != null && response.CMDList.size() >1 ){
					Collections.sort(response.CMDList);
				}

			}
		}else {
			// The error branch expects a "msg" object carrying a "Content" string.
			JSONObject msg = jb.getJSONObject("msg");
			response.msg = msg.getString("Content");
		}


		return response;
	}

}
