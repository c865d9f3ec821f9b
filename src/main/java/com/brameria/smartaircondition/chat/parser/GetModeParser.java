/*
 * Parses a mode-list reply into a GetModeResponse, choosing its branch by the "RTN" code. "ACB0"
 * turns each entry of the "list" array into a Model2Been and stores the whole list. "ACB2" copies
 * "ID" and "Content" from an optional "msg" object. Any other code leaves only RTN filled.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.bean.GetModeResponse;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.framework.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

/**
 * ACB0 ACB2
 * 
 * 
 */
public class GetModeParser extends BaseParser<GetModeResponse> {

	@Override
	public GetModeResponse parse(String paramString) {
		GetModeResponse result = new GetModeResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);

			result.RTN = jsonObject.getString("RTN");

			// The success branch expects a "list" array, and each element becomes one Model2Been
			// in the same order.
			if ("ACB0".equals(result.RTN)) {

				List<Model2Been> model2list = new ArrayList<Model2Been>();

				JSONArray array = jsonObject.getJSONArray("list");
				for (int i = 0; i < array.size(); i++) {
					JSONObject ob = array.getJSONObject(i);

					Model2Been bb = new Model2Been();

					bb.setNote(ob.getString("note"));
					bb.setGroupName(ob.getString("groupName"));
					bb.setOperGroup(ob.getString("operGroup"));
					bb.setSender(ob.getString("sender"));
					// instList and cycleList are read as strings and parsed again into typed
					// lists, so each holds an embedded JSON array.
					bb.setInstList(JSONArray.parseArray(ob.getString("instList"), InstBean.class));
					bb.setCycleList(JSONArray.parseArray(ob.getString("cycleList"), Integer.class));
					// open is true exactly when cycleList is non-empty. For example, [1,3] gives
					// true, while [] or null gives false.
					if (bb.getCycleList() != null && !bb.getCycleList().isEmpty()) {
						bb.setOpen(true);
					} else {
						bb.setOpen(false);
					}
					model2list.add(bb);

				}
				// The list is assigned only after every entry has parsed, so a JSONException
				// partway through leaves model2list unset.
				result.model2list = model2list;

			} else if ("ACB2".equals(result.RTN)) {

				JSONObject ob = jsonObject.getJSONObject("msg");
				if (ob != null) {
					result.ID = ob.getString("ID");
					result.Content = ob.getString("Content");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
