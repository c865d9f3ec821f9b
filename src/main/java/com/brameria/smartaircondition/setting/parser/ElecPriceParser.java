/*
 * Turns the JSON text of a price answer into an ElecPriceResponse with fastjson, and always
 * returns a response, never null. RTN, ID and Content are copied whenever present. The powerPrice
 * list is built only when RTN is A9B0.
 */
package com.brameria.smartaircondition.setting.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.setting.bean.ElecPrice;
import com.brameria.smartaircondition.setting.response.ElecPriceResponse;

import java.util.ArrayList;

/**
 * Reads an A9A0 answer: {"RTN":"A9B0","powerPrice":[{"city":..,"distribute":[{"order":1,"price":"52"},..]},..]}.
 * The price list is read only on A9B0.
 */
public class ElecPriceParser extends BaseParser<ElecPriceResponse> {

	@Override
	public ElecPriceResponse parse(String json) {
		ElecPriceResponse result = new ElecPriceResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			// This null check covers input that parses to no object, for which fastjson gives
			// null; the empty response then goes back as it is.
			if (jsonObject == null) {
				return result;
			}
			result.RTN = jsonObject.getString("RTN");
			JSONObject msg = jsonObject.getJSONObject("msg");
			if (msg != null) {
				result.ID = msg.getString("ID");
				result.Content = msg.getString("Content");
			}
			// On any other RTN, powerPrice stays null, so a caller can tell a refused query from a
			// city list that is empty.
			if ("A9B0".equals(result.RTN)) {
				result.powerPrice = new ArrayList<ElecPrice>();
				JSONArray prices = jsonObject.getJSONArray("powerPrice");
				// With no powerPrice array, the list stays empty rather than null.
				for (int i = 0; prices != null && i < prices.size(); i++) {
					JSONObject item = prices.getJSONObject(i);
					ElecPrice elecPrice = new ElecPrice();
					elecPrice.city = item.getString("city");
					elecPrice.distribute = new ArrayList<ElecPrice.SubElecPrice>();
					JSONArray steps = item.getJSONArray("distribute");
					for (int j = 0; steps != null && j < steps.size(); j++) {
						JSONObject step = steps.getJSONObject(j);
						ElecPrice.SubElecPrice sub = new ElecPrice.SubElecPrice();
						// Gives 0 when order is missing. Steps stay in reply order; sorting them
						// by order is left to the caller.
						sub.order = step.getIntValue("order");
						sub.price = step.getString("price");
						elecPrice.distribute.add(sub);
					}
					result.powerPrice.add(elecPrice);
				}
			}
		} catch (JSONException e) {
			// On malformed JSON, the fields read so far are kept, for example RTN, with powerPrice
			// only partly filled.
			e.printStackTrace();
		}
		return result;
	}
}
