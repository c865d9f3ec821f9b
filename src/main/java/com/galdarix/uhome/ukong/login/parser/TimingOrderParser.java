/*
 * Parses a device's timed-command reply into a TimingOrderResponse. On code "D8B0" it reads devID
 * and walks devCurrInfo.CMDList, turning each non-silent entry into a TimeOrderBean whose InstBean
 * holds the action id, duration, execution time and instruction. Any other code keeps msg.Content
 * instead.
 */
package com.galdarix.uhome.ukong.login.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.chat.bean.InstBean;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.login.bean.TimeOrderBean;
import com.galdarix.uhome.ukong.login.response.TimingOrderResponse;

import java.util.ArrayList;
import java.util.Collections;

public class TimingOrderParser extends BaseParser<TimingOrderResponse> {

	@Override
	public TimingOrderResponse parse(String paramString) {
		TimingOrderResponse response = new TimingOrderResponse();
		JSONObject jo = JSONObject.parseObject(paramString);
		response.RTN = jo.getString("RTN");
		if("D8B0".equals(response.RTN)){
			response.devID = jo.getString("devID");
			JSONObject devCurrInfo = jo.getJSONObject("devCurrInfo");
			// The list is created before the loop, so a D8B0 reply with an empty CMDList still
			// yields an empty, non-null list.
			response.CMDList = new ArrayList<TimeOrderBean>();
			JSONArray jArr = devCurrInfo.getJSONArray("CMDList");
			for(int i=0; i<jArr.size(); i++){
				JSONObject jobj = jArr.getJSONObject(i);
				Boolean silent = jobj.getBoolean("silent");
				// Entries marked silent are skipped; for example three entries with silent false,
				// true, false give two beans.
				if(!silent){
					TimeOrderBean mTimeOrder = new TimeOrderBean();
					mTimeOrder.mInstBean = new InstBean();
					mTimeOrder.mInstBean.setActionID(jobj.getString("actionID"));
					mTimeOrder.mInstBean.setDuration(jobj.getString("duration"));
					mTimeOrder.mInstBean.setExeTime(jobj.getString("exeTime"));
					mTimeOrder.mInstBean.setInst(jobj.getString("inst"));
					mTimeOrder.param = jobj.getString("param");
					mTimeOrder.putTime = jobj.getString("putTime");
					response.CMDList.add(mTimeOrder);
				}
				// Once the list holds two or more beans it is sorted by TimeOrderBean's natural
				// order after each entry, so the result does not depend on the order in the JSON.
				if(response.CMDList != null && response.CMDList.size()>1){ 
					Collections.sort(response.CMDList);
				}
			}
		}else{
			// In this branch msg is a JSON object, and only its Content string is kept.
			JSONObject msgobj = jo.getJSONObject("msg");
			response.msg = msgobj.getString("Content");
		}
		return response;
	}

}
