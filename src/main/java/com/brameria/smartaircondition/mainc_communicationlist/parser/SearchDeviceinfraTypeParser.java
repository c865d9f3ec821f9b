/*
 * Turns a JSON reply into a SearchDeviceinfraTypeResponse. Besides RTN and the optional msg ID and
 * Content, code A9B0 yields two views of the infrared types. One is a flat list built from
 * infraType, whose items are plain strings. The other is three lists split by the bigType of each
 * infraType2 object. A JSONException is printed and the partly filled result is returned.
 */
package com.brameria.smartaircondition.mainc_communicationlist.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;
import com.brameria.smartaircondition.mainc_communicationlist.been.SearchDeviceinfraTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceinfraTypeParser extends
		BaseParser<SearchDeviceinfraTypeResponse> {

	@Override
	public SearchDeviceinfraTypeResponse parse(String json) {
		SearchDeviceinfraTypeResponse result = new SearchDeviceinfraTypeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			result.RTN = jsonObject.getString("RTN");
			JSONObject ob = jsonObject.getJSONObject("msg");
			if (ob != null) {
				result.ID = ob.getString("ID");
				result.Content = ob.getString("Content");
			}
			if ("A9B0".equals(result.RTN)) {
				JSONArray array = jsonObject.getJSONArray("infraType");

				List<AddDeviceinfraTypeBeen> adddeviceinfratypelist = new ArrayList<AddDeviceinfraTypeBeen>();
				for (int i = 0; i < array.size(); i++) {
					// Each infraType element must be a string, because casting any other value
					// throws ClassCastException, which the JSONException handler does not catch.
					String name = (String) array.get(i);
					AddDeviceinfraTypeBeen bb = new AddDeviceinfraTypeBeen();
					bb.setInfratype_name(name);
					adddeviceinfratypelist.add(bb);
				}
				result.adddeviceinfratypelist = adddeviceinfratypelist;

				array = jsonObject.getJSONArray("infraType2");
				// All three grouped lists are created before the loop, so on A9B0 they are empty
				// rather than null when no infraType2 item matches.
				result.infraTypeHw = new ArrayList<AddDeviceinfraTypeBeen>();
				result.infraTypeKj = new ArrayList<AddDeviceinfraTypeBeen>();
				result.infraTypeTv = new ArrayList<AddDeviceinfraTypeBeen>();
				for (int i = 0; i < array.size(); i++) {
					JSONObject jbTemp = array.getJSONObject(i);
					String typeName = jbTemp.getString("typeName");
					String bigType = jbTemp.getString("bigType");
					// Only the bigType values KGHW, KGKJ and KGTV are sorted into lists; an item
					// with any other bigType, or with none, is skipped, so it appears in none of
					// the three lists.
					if ("KGHW".equals(bigType)) {
						AddDeviceinfraTypeBeen bb = new AddDeviceinfraTypeBeen();
						bb.setInfratype_name(typeName);
						result.infraTypeHw.add(bb);
					} else if ("KGKJ".equals(bigType)) {
						AddDeviceinfraTypeBeen bb = new AddDeviceinfraTypeBeen();
						bb.setInfratype_name(typeName);
						result.infraTypeKj.add(bb);
					} else if ("KGTV".equals(bigType)) {
						AddDeviceinfraTypeBeen bb = new AddDeviceinfraTypeBeen();
						bb.setInfratype_name(typeName);
						result.infraTypeTv.add(bb);
					}
				}

			} else if ("A9B2".equals(result.RTN)) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
