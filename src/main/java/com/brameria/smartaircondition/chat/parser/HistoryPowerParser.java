/*
 * Builds a HistoryPowerResponse from a device power reply. RTN picks the branch. On D8B0 it fills
 * the device ID, the power history list rounded to two decimals, the second-to-last entry, the
 * threshold strings and the current power figures, all from devCurrInfo. On any other code it
 * keeps only the Content text of msg.
 */
package com.brameria.smartaircondition.chat.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.response.HistoryPowerResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 历史功耗 parse
 */
public class HistoryPowerParser extends BaseParser<HistoryPowerResponse> {
    @Override
    public HistoryPowerResponse parse(String json) {
        HistoryPowerResponse response = new HistoryPowerResponse();
        JSONObject parseObject = JSONObject.parseObject(json);

        // When the text parses to null, the caller gets null instead of an empty response, so
        // callers must check for null before reading RTN.
        if (parseObject == null) {
            response = null;
        } else {
            response.RTN = parseObject.getString("RTN");

            if ("D8B0".equals(response.RTN)) {

                response.devID = parseObject.getString("devID");
                JSONArray historyPower = parseObject.getJSONObject("devCurrInfo")
                        .getJSONArray("historyPower");
                if (historyPower != null) {
                    response.historyPower = new ArrayList<Float>();
                    // 保留2为小数
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

                    for (int i = 0; i < historyPower.size(); i++) {
                        Float ftemp = historyPower.getFloat(i);
                        String stemp = decimalFormat.format(ftemp);
                        response.historyPower.add(Float.parseFloat(stemp));

                    }
                    // The list ends with the request's end day (today), so the day before is
                    // yesterday.
                    if (response.historyPower.size() > 1) {
                        response.lastDay = response.historyPower.get(response.historyPower.size() - 2);
                    }
                }
                // devCurrInfo is fetched again for the scalar fields. Thresholds and the socket
                // values stay strings. thisMonth and lastMonth go through getFloatValue, which
                // yields 0 when the key is absent.
                JSONObject jsonObject = parseObject.getJSONObject("devCurrInfo");
                response.threhold = jsonObject.getString("threshold");
                response.maxThreshold = jsonObject.getString("maxThreshold");
                JSONObject sjsonObject = jsonObject.getJSONObject("power");
                response.socketOut_P = sjsonObject.getString("socketOut_P");
                response.socketOut_W = sjsonObject.getString("socketOut_W");
                response.socketOutY_W = sjsonObject.getString("socketOutY_W");
                response.upTime = sjsonObject.getString("upTime");
                response.thisMonth = sjsonObject.getFloatValue("thisMonth");
                response.lastMonth = sjsonObject.getFloatValue("lastMonth");

            } else {
                // Outside D8B0 only the Content inside msg is kept. A missing msg object leaves
                // response.msg null.
                JSONObject msg = parseObject.getJSONObject("msg");
                response.msg = msg == null ? null : msg.getString("Content");
            }
        }
        return response;
    }
}
