/*
 * Builds a GetModeResponse. On ACB0, each element of list becomes a Model2Been carrying its note,
 * group name, operation group, sender and instruction list. On ACB2, the error ID and Content come
 * from msg, and any other RTN leaves only RTN set. A JSONException is printed and the partial
 * result returned.
 */
package com.galdarix.uhome.ukong.chat.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.chat.bean.GetModeResponse;
import com.galdarix.uhome.ukong.chat.bean.InstBean;
import com.galdarix.uhome.ukong.chat.bean.Model2Been;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

public class GetModeParser extends BaseParser<GetModeResponse> {

    @Override
    public GetModeResponse parse(String json) {
        GetModeResponse result = new GetModeResponse();
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            result.RTN = jsonObject.getString("RTN");
            if ("ACB0".equals(result.RTN)) {
                List<Model2Been> model2list = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("list");
                JSONObject ob;
                Model2Been bb;
                for (int i = 0; i < array.size(); i++) {
                    ob = array.getJSONObject(i);
                    bb = new Model2Been();
                    bb.setNote(ob.getString("note"));
                    bb.setGroupName(ob.getString("groupName"));
                    bb.setOperGroup(ob.getString("operGroup"));
                    bb.setSender(ob.getString("sender"));
                    // instList is turned into JSON text and parsed again into a list of InstBean
                    // objects.
                    bb.setInstList(JSONArray.parseArray(ob.getString("instList"), InstBean.class));
                    // Inserting at index 0 reverses the order: a server list A, B, C ends up as C,
                    // B, A.
                    model2list.add(0, bb);
                }
                // Assigned only after the loop completes, so a JSONException part-way through
                // leaves model2list unset.
                result.model2list = model2list;
            } else if ("ACB2".equals(result.RTN)) {
                JSONObject ob = jsonObject.getJSONObject("msg");
                result.ID = ob.getString("ID");
                result.Content = ob.getString("Content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
