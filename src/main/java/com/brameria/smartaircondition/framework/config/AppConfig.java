package com.brameria.smartaircondition.framework.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's defaults from assets/AppConfig.json (keys are AppInfo's field names)
 * and builds the business server's base URL from the saved settings.
 */
public class AppConfig {

	/**
	 * @return the defaults of the config file, with serverAddress set to "http://host:port/";
	 *         an empty AppInfo when the file cannot be read
	 */
	public static AppInfo getAppConfigInfo(Context context) {
		AppInfo appInfo = null;
		try {
			String json = readAsset(context, Constants.APP_CONFIG_FILE_NAME);
			appInfo = JSON.parseObject(json, AppInfo.class);
		} catch (Exception e) {
			LogUtil.log("read " + Constants.APP_CONFIG_FILE_NAME + " failed: " + e);
		}
		if (appInfo == null) {
			appInfo = new AppInfo();
		}
		appInfo.serverAddress = getServerAddress(appInfo);
		return appInfo;
	}

	/**
	 * Base URL of the business server: the saved address and port, each falling back to the
	 * config file's chakongserverAddress and server_port.
	 */
	public static String getServerAddress(AppInfo appInfo) {
		SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
		String host = sharedp.getServerAddress();
		if (StringUtil.isNullOrEmpty(host)) {
			host = appInfo.chakongserverAddress;
		}
		String port = sharedp.getServerAddressPort();
		if (StringUtil.isNullOrEmpty(port)) {
			port = appInfo.server_port;
		}
		return "http://" + host + (StringUtil.isNullOrEmpty(port) ? "" : ":" + port) + "/";
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			return CommonUtil.readAll(in);
		} finally {
			in.close();
		}
	}
}
