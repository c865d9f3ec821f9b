/*
 * A plain started service that does the same locate-then-upload work as SendScenceIntentService,
 * but keeps the fix in fields and takes the user id from SharedPrefHelper. Each onStartCommand
 * replaces the location helper and records the scene extra. locationFinish stores the fix, stops
 * the helper, and runs the A8A0 upload on a single-use background thread.
 */
package com.brameria.smartaircondition.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.parser.SendAdrToServiceParser;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestService extends Service implements GaodeLocationUtil.LocationListener {

	private GaodeLocationUtil gaodeLocationUtil;
	private String latitude;
	private String longitude;
	private String cityname;
	private String area;
	private String scene;
	String uid = "";

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.log("TestService onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.log("TestService onStartCommand");
		if (gaodeLocationUtil != null) {
			gaodeLocationUtil.stop();
		}
		gaodeLocationUtil = new GaodeLocationUtil();
		gaodeLocationUtil.gaodeinit(getApplicationContext());
		gaodeLocationUtil.registLocationListener(this);
		// The system passes a null intent when it restarts a killed sticky service; scene then
		// keeps its previous value.
		if (intent != null) {
			scene = intent.getStringExtra("scene");
		}
		// For apps targeting API 5 or later, the Service default here is START_STICKY, which is
		// why a null intent is handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.log("TestService onDestroy");
		super.onDestroy();
	}

	@Override
	public void locationFinish(AMapLocation amapLocation) {
		// The fix goes into fields because the Runnable below reads them later on another thread.
		latitude = String.valueOf(amapLocation.getLatitude());
		longitude = String.valueOf(amapLocation.getLongitude());
		cityname = amapLocation.getCity();
		area = amapLocation.getDistrict();
		if (gaodeLocationUtil != null) {
			gaodeLocationUtil.stop();
			gaodeLocationUtil = null;
		}
		// A new single-thread executor is made for each fix to move the upload off the callback
		// thread. Calling shutdown right after execute still lets the queued task run, and then
		// releases the thread.
		ExecutorService executorService = Executors
				.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				sendaddtoservice(longitude, latitude, cityname, area, scene);
			}
		});
		executorService.shutdown();
	}
	
	private void sendaddtoservice(String lng, String lat, String city,
			String area, String scene) {
		SoftApplication softApplication = (SoftApplication) getApplicationContext();
		uid = SharedPrefHelper.getInstance().getUserId();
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
							// Any exception while parsing the reply or reading RTN, including one
							// from an empty body, is caught and printed.
							JSONObject jo = JSONObject.parseObject(resultString);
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
}
