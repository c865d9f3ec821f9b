/*
 * Runs on the IntentService worker thread when the service is started. It sends an A0A0
 * family-info request carrying the Wi-Fi MAC and the current user id. On a usable reply it stores
 * the family list in the application object and sends the local broadcast
 * "com.action.query.family". Nothing is sent while the device has no network. A null parsed reply
 * retries the request until retry_time runs out, while a reply whose RTN is A0B2 neither retries
 * nor broadcasts.
 */
package com.brameria.smartaircondition.backgroundservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.parser.FamilyInfoParser;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;

import java.util.List;

/**
 * 后台查询家庭信息，成功后发送本地广播
 */
public class QueryFamilyIntentService extends IntentService {

	/**
	 * Counts down across retries for the life of this service instance: starting at 3, failures
	 * take it to 2 and then 1, each of which allows another attempt, and at 0 it stops, so there
	 * are at most three requests.
	 */
	public int retry_time=3;

	public QueryFamilyIntentService() {
		super("QueryFamilyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		queryFamily();
	}
	
	public SoftApplication getSoftApplication() {
		return  (SoftApplication) getApplication();
	}

	private void queryFamily() {
		if (NetUtil.isNetDeviceAvailable(getSoftApplication())) {// 网络正常
			JSONObject jb = new JSONObject();
			jb.put("CMD", "A0A0");
			jb.put("wifiMAC",getSoftApplication().getWifimac());
			jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
			jb.put("IMGroup", "");
			jb.put("userID", getSoftApplication().getUserInfo().user_id);

			// FamilyInfoParser turns the raw reply into the FamilyInfoResponse that the listener
			// below receives.
			RequestEntity request = RequestMaker.getInstance().queryFamily(jb.toJSONString(), new FamilyInfoParser());

			NetWorkHelper.getNetWorkDateTemp(request,
					new HttpRequestAsyncTask.OnCompleteListener<FamilyInfoResponse>() {

						@Override
						public void onComplete(FamilyInfoResponse result,
								String resultString) {
							try {

								if (result != null) {
									if (!"A0B2".equals(result.RTN)) {
										LogUtil.log("intent service#获取家庭信息成功");
										List<FamilyInfo> familyInfos = result.familyInfos;
										getSoftApplication().setFamilyInfo(familyInfos);

										Intent arg0 = new Intent(
												"com.action.query.family");
										LocalBroadcastManager manager = LocalBroadcastManager
												.getInstance(QueryFamilyIntentService.this);
										manager.sendBroadcast(arg0);
									}
								}  else {
									// The retry starts from inside the completion callback, and
									// queryFamily checks the network again before sending.
									retry_time--;
									if (retry_time > 0) {
										queryFamily();
									}
								} 
							} catch (Exception e) {
								// Any exception from handling the reply is only printed, so a
								// failure there leaves the stored family info unchanged and sends
								// no broadcast.
								e.printStackTrace();
							}
						}
					}, getApplicationContext());
		}
	}
}
