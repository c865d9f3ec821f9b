/*
 * Parses a JSON reply into a UserPowerInfoResponse whose bean holds a devID and last day, week and
 * month usage read from devCurrInfo.usedPower when RTN is D8B0.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.home.bean.UserPowerInfoBean;
import com.galdarix.uhome.ukong.home.been.UserPowerInfoResponse;
import com.galdarix.uhome.ukong.util.StringUtil;

public class UserPowerInfoPaser extends BaseParser<UserPowerInfoResponse> {

	@Override
	public UserPowerInfoResponse parse(String uc) {
		UserPowerInfoResponse result = new UserPowerInfoResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");
			// The bean is built and given devID for every reply but attached to result only on
			// D8B0.
			UserPowerInfoBean bb = new UserPowerInfoBean();
			bb.devID = jsonObject.getString("devID");
			if("D8B0".equals(result.RTN)){
				JSONObject ob2 = jsonObject.getJSONObject("devCurrInfo");
				if(ob2!=null){
					JSONObject ob3 = ob2.getJSONObject("usedPower");
					// A missing usedPower is replaced by an empty object so the figures below fall
					// back to defaults instead of reading from null.
					if(ob3==null){ ob3 = new JSONObject(); }
					// Null or empty totals become the string 0, e.g. a lastDay of "" gives "0";
					// upTime gets no default and may stay null.
					bb.lastDay = StringUtil.isNullOrEmpty(ob3.getString("lastDay"))?"0":ob3.getString("lastDay");
					bb.upTime   = ob3.getString("upTime");
					bb.lastMonth = StringUtil.isNullOrEmpty(ob3.getString("lastMonth"))?"0":ob3.getString("lastMonth");
					bb.lastWeek = StringUtil.isNullOrEmpty(ob3.getString("lastWeek"))?"0":ob3.getString("lastWeek");
				}
				result.bean = bb;
			}else if("D8B2".equals(result.RTN)){}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
