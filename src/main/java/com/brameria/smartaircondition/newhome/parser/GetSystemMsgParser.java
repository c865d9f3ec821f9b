/*
 * Turns a JSON message-list reply into a GetSystemMsgResponse, sorting each entry of "list" by its
 * integer "type" into four lists. resultBaseParser fills the common fields, including RTN, before
 * anything else. The one-argument parse passes status "2", the same value type-0 entries always
 * get; the two-argument form lets callers choose the status stamped on type-3 entries.
 */
package com.brameria.smartaircondition.newhome.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;
import com.brameria.smartaircondition.newhome.response.GetSystemMsgResponse;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

public class GetSystemMsgParser extends BaseParser<GetSystemMsgResponse> {
    @Override
    public GetSystemMsgResponse parse(String result) {
        return parse(result, "2");
    }

    public GetSystemMsgResponse parse(String result, String status) {
        GetSystemMsgResponse response = new GetSystemMsgResponse();

        JSONObject mJsonObject = JSONObject.parseObject(result);
        resultBaseParser(response, mJsonObject);

        //返回码为A3B2或M1B2时不解析消息列表
        if ("A3B2".equals(response.RTN) || "M1B2".equals(response.RTN)) {
            return response;
        }

        JSONArray jsonArray = mJsonObject.getJSONArray("list");
        // A missing or empty "list" returns a response whose four lists stay as
        // GetSystemMsgResponse created them.
        if (jsonArray == null || jsonArray.isEmpty())
            return response;

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            SystemMsgBean systemMsgBean = new SystemMsgBean();
            systemMsgBean.setDevId(jsonObject.getString("devID"));
            systemMsgBean.setTime(jsonObject.getString("pushTime"));
            // fastjson's getIntValue yields 0 when "type" is absent, so such entries are handled
            // as type 0.
            systemMsgBean.setType(jsonObject.getIntValue("type"));
            systemMsgBean.setUrl(jsonObject.getString("url"));
            // msgId copies pushTime; for example, pushTime "123" gives msgId "123". Entries with
            // the same pushTime get the same msgId, and a missing pushTime falls back to the
            // current milliseconds.
            systemMsgBean.setMsgId(StringUtil.isNullOrEmpty(systemMsgBean.getTime()) ? String.valueOf(System.currentTimeMillis()) : systemMsgBean.getTime());

            // Types 0, 2 and 3 keep an entry only when its "content" is non-empty. Type 1 reads
            // "notify" instead and is kept unconditionally.
            if (systemMsgBean.getType() == 0) {
                systemMsgBean.setContent(jsonObject.getString("content"));
                systemMsgBean.setStatus("2");
                if (!StringUtil.isNullOrEmpty(systemMsgBean.getContent())) {
                    //系统消息列表
                    response.getListSystemMsg().add(systemMsgBean);
                }
            } else if (1 == systemMsgBean.getType()) {
                systemMsgBean.setNotify(jsonObject.getString("notify"));
                //设备消息
                response.getListDevice().add(systemMsgBean);
            } else if (2 == systemMsgBean.getType()) {
                systemMsgBean.setContent(jsonObject.getString("content"));
                //设备信息列表
                if (!StringUtil.isNullOrEmpty(systemMsgBean.getContent())) {
                    response.getListDeviceMsg().add(systemMsgBean);
                }
            } else if (3 == systemMsgBean.getType()) {
                systemMsgBean.setContent(jsonObject.getString("content"));
                //健康列表
                if (!StringUtil.isNullOrEmpty(systemMsgBean.getContent())) {
                    // Only health entries take the caller's status; type 2 and type 1 entries get
                    // no status here.
                    systemMsgBean.setStatus(status);
                    response.getListHealths().add(systemMsgBean);
                }
            } else {
                // Entries with any other type are logged and dropped, and the loop goes on to the
                // next entry.
                LogUtil.log("GetSystemMsgParse ------ 无效的type类型");
            }

        }

        return response;
    }
}
