/*
 * Parses a JSON reply into a GetAllDevStatusResponse, filling the common RTN, ID and Content
 * fields and, when RTN is D9B0, a list of DevStatusBean entries built from the top-level list
 * array.
 */
package com.galdarix.uhome.ukong.home.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.home.been.DevStatusBean;
import com.galdarix.uhome.ukong.home.been.GetAllDevStatusResponse;

import java.util.ArrayList;
import java.util.List;

public class GetAllDevStatusParser extends BaseParser<GetAllDevStatusResponse> {

	@Override
	public GetAllDevStatusResponse parse(String uc) {
		GetAllDevStatusResponse result = new GetAllDevStatusResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(uc);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			result.ID = ob.getString("ID");
			result.Content = ob.getString("Content");

			if ("D9B0".equals(result.RTN)) {
				List<DevStatusBean> devstatusbean = new ArrayList<DevStatusBean>();
				JSONArray array = jsonObject.getJSONArray("list");
				// A missing list array yields an empty list rather than null.
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						DevStatusBean bean = new DevStatusBean();
						JSONObject ob2 = array.getJSONObject(i);
						// Key case differs: devID is lower camel while DevStatus starts upper
						// case; items map one to one, e.g. two array items give two beans in the
						// same order.
						bean.setDevID(ob2.getString("devID"));
						bean.setDevStatus(ob2.getString("DevStatus"));
						devstatusbean.add(bean);
					}
				}

				result.devstatusbean = devstatusbean;
			} else if ("D9B2".equals(result.RTN)) {
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
