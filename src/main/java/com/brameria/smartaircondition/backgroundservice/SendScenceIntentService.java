/*
 * Turns a start request with a "scene" extra into a one-shot location fix, then an A8A0 upload of
 * longitude, latitude, city, district and that scene, tagged with the Wi-Fi MAC and user id.
 * onHandleIntent only records the scene and starts a new GaodeLocationUtil with this service as
 * its listener. The upload begins later, from locationFinish, which stops and clears the location
 * helper before sending.
 */
package com.brameria.smartaircondition.backgroundservice;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.home.parser.SendAdrToServiceParser;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.LogUtil;

/**
 * 此服务用于定位后将位置和应用状态发送给服务端
 */
public class SendScenceIntentService extends IntentService implements
		GaodeLocationUtil.LocationListener {

	private GaodeLocationUtil gaodeLocationUtil;
	/**
	 * Set by every onHandleIntent and read only when a fix arrives, so a later start replaces the
	 * scene sent for a fix that is still pending.
	 */
	private String scene;
	String uid = "";

	public SendScenceIntentService() {
		super("SendScenceIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		scene = intent.getStringExtra("scene");
		// Stops a helper left from an earlier start first, because reassigning the field would
		// otherwise drop the only reference to a helper that is still running.
		if (gaodeLocationUtil != null) {
			gaodeLocationUtil.stop();
		}
		gaodeLocationUtil = new GaodeLocationUtil();
		gaodeLocationUtil.gaodeinit(getApplicationContext());
		gaodeLocationUtil.registLocationListener(this);
	}

	private void sendaddtoservice(String lng, String lat, String city,
			String area, String scene) {
		SoftApplication softApplication = (SoftApplication) getApplicationContext();
		try {
			// If reading the user id throws, the method returns and no upload is sent for this
			// fix.
			uid = softApplication.getUserInfo().user_id;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A8A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", uid);
		jb.put("IMGroup", "");
		jb.put("lng", lng);
		jb.put("lat", lat);
		jb.put("city", city);
		jb.put("area", area);
		jb.put("scene", scene);
		LogUtil.log("服务 ： 发送应用状态");
		RequestEntity request = RequestMaker.getInstance().getSendAdrToService(
				jb.toJSONString(), new SendAdrToServiceParser());

		NetWorkHelper.getNetWorkDateTemp(request,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result,
							String resultString) {
						try {
							// The raw reply string is parsed again as JSON; any exception raised
							// while parsing or reading RTN is caught and printed.
							JSONObject jo = JSONObject
									.parseObject(resultString);
							String RTN = jo.getString("RTN");
							if ("A8B0".equals(RTN)) {
								
							} else {

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getApplicationContext());
	}

	@Override
	public void locationFinish(AMapLocation amapLocation) {
		String latitude = String.valueOf(amapLocation.getLatitude());
		String longitude = String.valueOf(amapLocation.getLongitude());
		String cityname = amapLocation.getCity();
		String area = amapLocation.getDistrict();
		if (gaodeLocationUtil != null) {
			gaodeLocationUtil.stop();
			gaodeLocationUtil = null;
		}
		// Longitude is passed first, matching the lng parameter, and then latitude.
		sendaddtoservice(longitude, latitude, cityname, area, scene);
	}
}
