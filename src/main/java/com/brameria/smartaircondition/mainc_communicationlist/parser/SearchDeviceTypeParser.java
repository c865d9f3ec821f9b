/*
 * Turns a JSON reply into a SearchDeviceTypeResponse: RTN and, when present, the ID and Content of
 * the nested msg object. For code A9B0 it then adds one DeviceTypeBeen per devType entry, holding
 * that entry's typeName and bigType. A JSONException is printed and the result built so far is
 * returned.
 */
package com.brameria.smartaircondition.mainc_communicationlist.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.mainc_communicationlist.been.DeviceTypeBeen;
import com.brameria.smartaircondition.mainc_communicationlist.been.SearchDeviceTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceTypeParser extends BaseParser<SearchDeviceTypeResponse> {

	@Override
	public SearchDeviceTypeResponse parse(String json) {
		SearchDeviceTypeResponse result = new SearchDeviceTypeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			// The msg object is optional; without it ID and Content keep their defaults.
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("A9B0".equals(result.RTN)) {
				List<DeviceTypeBeen> devicetypelist = new ArrayList<DeviceTypeBeen>();
				JSONArray array = jsonObject.getJSONArray("devType");
				// The list keeps the order of the devType array, so the first JSON entry becomes
				// item 0 and a three-entry array gives a three-item list.
				for (int i = 0; i < array.size(); i++) {
					JSONObject devTypeItem = array.getJSONObject(i);
					String typename = devTypeItem.getString("typeName");
					String typebig=devTypeItem.getString("bigType");
					DeviceTypeBeen bb = new DeviceTypeBeen();
					bb.setDevicetypename(typename);
					bb.setDevicetype_bigtype(typebig);
					devicetypelist.add(bb);
				}
				result.devicetypelist = devicetypelist;

			} else if ("A9B2".equals(result.RTN)) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
