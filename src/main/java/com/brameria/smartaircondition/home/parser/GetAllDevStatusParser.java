/*
 * Parses a JSON reply into a GetAllDevStatusResponse, copying RTN and the optional msg ID and
 * Content. When RTN equals D9B0 it walks the top-level list array and turns each element into a
 * DevStatusBean with a device ID and status, in array order.
 */
package com.brameria.smartaircondition.home.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.home.been.DevStatusBean;
import com.brameria.smartaircondition.home.been.GetAllDevStatusResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 获得所有设备状态的返回结果
 */
public class GetAllDevStatusParser extends BaseParser<GetAllDevStatusResponse> {

	@Override
	public GetAllDevStatusResponse parse(String json) {
		GetAllDevStatusResponse result = new GetAllDevStatusResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("D9B0".equals(result.RTN)) {
				List<DevStatusBean>devstatusbean= new ArrayList<DevStatusBean>();
				JSONArray array = jsonObject.getJSONArray("list");
				// A missing list still leaves an empty, non-null list on the result for D9B0.
				if(null!=array){
					for(int i=0;i<array.size();i++){
					DevStatusBean bean = new DevStatusBean();
					JSONObject ob2 = array.getJSONObject(i);
					// The keys differ in case, devID versus DevStatus, and must match the reply
					// exactly.
					bean.setDevID(ob2.getString("devID"));
					bean.setDevStatus(ob2.getString("DevStatus"));
				
					devstatusbean.add(bean);
					
					}
				}
               // Assigned only on the D9B0 path; other RTN values leave devstatusbean as the
               // response object was built.
               result.devstatusbean=devstatusbean;
			} else if ("D9B2".equals(result.RTN)) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
