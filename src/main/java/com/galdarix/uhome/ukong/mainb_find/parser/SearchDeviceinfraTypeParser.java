/*
 * Turns an infrared-type search reply into a SearchDeviceinfraTypeResponse. It copies RTN, and ID
 * and Content from msg. When RTN is A9B0 it wraps each string in the infraType array in a bean
 * that holds only the name. Other codes leave the list unset, and only a JSONException is caught;
 * it is printed and the partial result returned.
 */
package com.galdarix.uhome.ukong.mainb_find.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;
import com.galdarix.uhome.ukong.mainb_find.been.AddDeviceinfraTypeBeen;
import com.galdarix.uhome.ukong.mainb_find.been.SearchDeviceinfraTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceinfraTypeParser extends BaseParser<SearchDeviceinfraTypeResponse> {

	@Override
    public SearchDeviceinfraTypeResponse parse(String json) {
        SearchDeviceinfraTypeResponse result = new SearchDeviceinfraTypeResponse();
        try {
            JSONObject jsonObject;
            jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            JSONObject ob=jsonObject.getJSONObject("msg");
            result.ID=ob.getString("ID");
            result.Content=ob.getString("Content");
            if ("A9B0".equals(result.RTN)) {
                JSONArray array = jsonObject.getJSONArray("infraType");
                List<AddDeviceinfraTypeBeen> adddeviceinfratypelist = new ArrayList<AddDeviceinfraTypeBeen>();
                for (int i = 0; i < array.size(); i++) {
                    // Elements are cast straight to String, so the array must hold plain strings;
                    // any other element raises a ClassCastException, which the catch does not
                    // cover.
                    String name= (String) array.get(i);
                    AddDeviceinfraTypeBeen bb=new AddDeviceinfraTypeBeen();
                    bb.setInfratype_name(name);
                    adddeviceinfratypelist.add(bb);
                }
                // Set only after every element has been converted, so a failure inside the loop
                // leaves the field unset.
                result.adddeviceinfratypelist=adddeviceinfratypelist;

            }else if("A9B2".equals(result.RTN)){

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
