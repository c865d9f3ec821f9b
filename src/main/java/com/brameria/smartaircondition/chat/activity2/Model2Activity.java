/*
 * Shows the scene modes of the device chosen elsewhere in the app and lets the user run or delete
 * one. After the views exist, dealLogicAfterInitView reads the device id and type from the
 * application object and sends an ACA0 request. On an ACB0 reply the parsed list becomes
 * model2list and is bound to the adapter. The adapter's send and delete callbacks look up a row by
 * position in model2list and issue AFA0 (run) or AHA0 (delete). A successful run closes the
 * screen, and a successful delete removes the row from the adapter by its operGroup.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.anim.ViewExpandAnimation;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.adapter.Mode2Adapter;
import com.brameria.smartaircondition.chat.bean.GetModeResponse;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.chat.parser.GetExecuteModelParser;
import com.brameria.smartaircondition.chat.parser.GetModeParser;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.parser.SubBaseParser;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Model2Activity extends BaseActivity {
    private ListView scenceListView;
    private Mode2Adapter adapterScence;
    private String deviceid;
    /**
     * Starts empty and is replaced as a whole by the ACA0 reply; both adapter callbacks index into
     * it by the adapter's position, so it has to hold the same rows the adapter shows.
     */
    private List<Model2Been> model2list;
    /**
     * Set in dealLogicAfterInitView and read again by the delete callback, so it is the device
     * type the list was fetched for.
     */
    private String devType;
    private String jumppage;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.model2xml);
    }

    @Override
    public void dealLogicBeforeInitView() {
        model2list = new ArrayList<Model2Been>();
        // The adapter is built here, before initView, because initView attaches the send and
        // delete listener to this instance.
        adapterScence = new Mode2Adapter(this, softApplication.getUserInfo().user_id);
        jumppage = softApplication.getDevicetype_jump();
        adapterScence.setType(jumppage);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.main_title_title)).setText("情景模式");
        findViewById(R.id.main_title_back_linear).setOnClickListener(this);
        scenceListView = (ListView) findViewById(R.id.model2xml_lv);
        scenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no modes loaded there is no row footer to expand, so the tap is ignored.
                if (model2list == null || model2list.size() == 0) {
                    return;
                } else {
                    // item_footer lives inside the tapped row view, so each tap animates only that
                    // row's footer.
                    View vhb = view.findViewById(R.id.item_footer);
                    ViewExpandAnimation ani = new ViewExpandAnimation(vhb);
                    vhb.startAnimation(ani);
                }
            }
        });
        adapterScence.setonSendClickListener(new Mode2Adapter.OnButtonClickListener() {
            /**
             * 发送情景模式命令：AFA0
             */
            @Override
            public void onSendClicked(int position) {
                // The position comes from the adapter and indexes model2list, which getmodeCmd
                // handed to the adapter as its list.
                Model2Been bb = model2list.get(position);
                // The device id is read again from the application object here, the same source
                // that dealLogicAfterInitView stores in deviceid.
                String devID = softApplication.getModelactivity_devID();
                String operGroup = bb.getOperGroup();
                // The run request always goes out with an empty startTime.
                String startTime = "";
                String sender = softApplication.getUserInfo().user_id;
                sendExecuteModelCMD(devID, operGroup, startTime, sender);
            }

            /**
             * 删除情景模式的命令：AHA0
             */
            @Override
            public void onDeletClicked(int position) {
                Model2Been bb = model2list.get(position);
                String operGroup = bb.getOperGroup();
                deletModel(operGroup, devType);
            }
        });
    }

    @Override
    public void dealLogicAfterInitView() {
        // The id and type are read only after the views are built, because the reply handler binds
        // the adapter to scenceListView, which initView sets.
        deviceid = softApplication.getModelactivity_devID();
        devType = softApplication.getDeviceBeen().devType;
        getmodeCmd(deviceid, devType);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.main_title_back_linear://点返回
                this.finish();
                break;
        }
    }

    private void getmodeCmd(String deviceid, String devType) {
        JSONObject jb = new JSONObject();
        jb.put("CMD", "ACA0");
        jb.put("wifiMAC", softApplication.getWifimac());
        jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
        // IMGroup is sent as an empty string in each of the three requests in this activity.
        jb.put("IMGroup", "");
        jb.put("devType", devType);

        RequestEntity request = RequestMaker.getInstance().getMode(jb.toJSONString(),new GetModeParser());
        NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<GetModeResponse>() {// 获取智能模式
                    @Override
                    public void onComplete(GetModeResponse result, String resultString) {
                        try {
                            // RTN and msg are read from the raw reply text, not from the parsed
                            // result. If that text is not JSON, the catch shows an error and
                            // binds the list as it stands.
                            JSONObject jb = JSONObject.parseObject(resultString);
                            String rtn = jb.getString("RTN");
                            if ("ACB0".equals(rtn)) {
                                // Only an ACB0 reply replaces the list. On any other code the
                                // previous list stays, which is the empty list on the first load,
                                // and it is still bound below.
                                model2list = result.model2list;
                            } else {
                                String msg = jb.getString("msg");
                                ToastUtil.showToast(softApplication, "获取数据失败：" + msg);
                            }
                            // The adapter is set on the ListView only here, after the first reply,
                            // so the list shows nothing until the request completes.
                            adapterScence.setModel2list(model2list);
                            scenceListView.setAdapter(adapterScence);
                            adapterScence.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(softApplication, "获取数据失败");
                            // The error path binds the adapter as well, so the ListView gets an
                            // adapter whichever way the reply goes.
                            adapterScence.setModel2list(model2list);
                            scenceListView.setAdapter(adapterScence);
                        }
                    }
                }, getApplicationContext());
    }

    private void sendExecuteModelCMD(String devID, String operGroup, String startTime, String sender) {//发送模式的命令
        JSONObject jb = new JSONObject();
        jb.put("CMD", "AFA0");
        jb.put("wifiMAC", softApplication.getWifimac());
        jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
        jb.put("IMGroup", "");
        jb.put("devID", devID);
        jb.put("operGroup", operGroup);
        jb.put("startTime", startTime);
        // JSONObject is a map, so this second put replaces the sender set three lines above. Both
        // values are the current user's id, because onSendClicked passes user_id.
        jb.put("sender", sender);
        RequestEntity request = RequestMaker.getInstance().getExecuteModel(jb.toJSONString(),new GetExecuteModelParser());
        NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {// 执行智能模式
                    @Override
                    public void onComplete(SubBaseResponse result, String resultString) {
                        try {
                            JSONObject jb = JSONObject.parseObject(resultString);
                            String rtn = jb.getString("RTN");
                            if ("AFB0".equals(rtn)) {
                                ToastUtil.showToast(softApplication, "指令发送成功");
                                // A successful run closes the screen and returns to the previous
                                // one.
                                Model2Activity.this.finish();
                            } else {
                                String msg = jb.getString("msg");
                                ToastUtil.showToast(softApplication, "发送失败：" + msg);
                            }
                        } catch (Exception e) {
                            // An unparsable reply is only logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }, getApplicationContext());
    }

    /**
     * 删除情景模式
     */
    public void deletModel(final String operGroup, String devType) {
        // Unlike the other two replies, this one is checked through the parsed result's RTN field,
        // and a null result is reported as a timeout.
        JSONObject jb = new JSONObject();
        jb.put("CMD", "AHA0");
        jb.put("wifiMAC", softApplication.getWifimac());
        jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
        jb.put("IMGroup", "");
        jb.put("operGroup", operGroup);
        jb.put("devType", devType);

        RequestEntity deletMode = RequestMaker.getInstance().deletMode(jb.toJSONString(),new SubBaseParser());
        NetWorkHelper.getNetWorkDateTemp(deletMode, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
            @Override
            public void onComplete(SubBaseResponse result, String resultString) {
                // Any progress dialog is dismissed first, before the null check, so it closes on
                // every outcome.
                ProgressUtil.dismissProgressDialog();
                if (result == null) {
                    ToastUtil.showToast(getApplicationContext(), "请求超时");
                    return;
                }
                if ("AHB0".equals(result.RTN)) {
                    // operGroup is final so this callback can use it, and the adapter drops the
                    // row whose group matches it.
                    adapterScence.removeItem(operGroup);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "删除失败");
                }
            }
        }, getApplicationContext());
    }
}
