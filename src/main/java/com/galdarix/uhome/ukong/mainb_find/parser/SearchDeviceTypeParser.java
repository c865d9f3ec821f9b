/*
 * Turns a device-type search reply into a SearchDeviceTypeResponse. The status code RTN is always
 * copied, along with ID and Content from the msg object. Only when RTN is A9B0 does it build a
 * list from the devType array, taking typeName and bigType from each item. Any other code leaves
 * the list unset. Only JSONException is caught; it is printed, and the result comes back with
 * whatever fields were set before the failure.
 */
package com.galdarix.uhome.ukong.mainb_find.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.mainb_find.been.DeviceTypeBeen;
import com.galdarix.uhome.ukong.mainb_find.been.SearchDeviceTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceTypeParser extends BaseParser<SearchDeviceTypeResponse> {
	@Override
    public SearchDeviceTypeResponse parse(String json) {
        SearchDeviceTypeResponse result = new SearchDeviceTypeResponse();
        try {
            JSONObject jsonObject;
            jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            JSONObject ob=jsonObject.getJSONObject("msg");
            result.ID=ob.getString("ID");
            result.Content=ob.getString("Content");
            // A9B2 ends up like any other code other than A9B0: the list stays unset.
            if ("A9B0".equals(result.RTN)) {
                List<DeviceTypeBeen> devicetypelist = new ArrayList<DeviceTypeBeen>();
                JSONArray array = jsonObject.getJSONArray("devType");
                // Items keep their order from the reply, one bean per array element.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject ob2=array.getJSONObject(i);
                    String typename = ob2.getString("typeName");
                    String typebig = ob2.getString("bigType");
                    DeviceTypeBeen bb=new DeviceTypeBeen();
                    bb.setDevicetypename(typename);
                    bb.setDevicetype_bigtype(typebig);
                    devicetypelist.add(bb);
                }
                // The list is attached only after the loop finishes, so a failure inside the loop
                // leaves devicetypelist unset.
                result.devicetypelist=devicetypelist;
            }else if("A9B2".equals(result.RTN)){
            	
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
