/*
 * Parses a JSON reply into a UserPowerInfoResponse. RTN and the optional msg ID and Content are
 * copied; on D8B0 a UserPowerInfoBean with the top-level devID and the usage values from
 * devCurrInfo.usedPower is attached.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.home.bean.UserPowerInfoBean;
import com.brameria.smartaircondition.home.been.UserPowerInfoResponse;
import com.brameria.smartaircondition.util.StringUtil;

public class UserPowerInfoPaser extends BaseParser<UserPowerInfoResponse>{
	@Override
	public UserPowerInfoResponse parse(String json) {
		UserPowerInfoResponse result = new UserPowerInfoResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			// The bean is built for any RTN but attached only on D8B0; if devCurrInfo is absent it
			// carries devID alone.
			UserPowerInfoBean bb = new UserPowerInfoBean();
			bb.devID=jsonObject.getString("devID");
			if ("D8B0".equals(result.RTN)) {
				JSONObject ob2 = jsonObject.getJSONObject("devCurrInfo");
				if(ob2!=null){
				JSONObject ob3=ob2.getJSONObject("usedPower");
				if(ob3==null){
					// An empty object lets the reads below run when usedPower is absent.
					ob3=new JSONObject();
				}
				// Values flagged by StringUtil.isNullOrEmpty become "0" and others, such as "3.2",
				// are kept as is; upTime below gets no such fallback.
				bb.lastDay=StringUtil.isNullOrEmpty(ob3.getString("lastDay")) ? "0" : ob3.getString("lastDay");
				bb.upTime=ob3.getString("upTime");
				bb.lastMonth=StringUtil.isNullOrEmpty(ob3.getString("lastMonth")) ? "0" : ob3.getString("lastMonth");
				bb.lastWeek=StringUtil.isNullOrEmpty(ob3.getString("lastWeek")) ? "0" : ob3.getString("lastWeek");
				}
				result.bean=bb;
			} else if ("D8B2".equals(result.RTN)) {
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
