/*
 * Plain mutable holder for server addresses, application credentials and identifiers, app version
 * and device details, with public fields and no checks.
 */
package com.brameria.smartaircondition.framework.config;

public class AppInfo {
	// 服务器基本信息
	public String serverAddress;
	/**
	 * The network task joins only serverAddress with the interface path; it adds neither this port
	 * nor server_file.
	 */
	public String server_port;
	public String server_file;
	// 查空儿服务器地址
	public String chakongserverAddress;
	// IM服务器的默认地址和端口
	public String imAddress;
	public String im_port;
	// 应用的基本信息
	public String api_user;
	public String api_pwd;
	public String sourceId;
	public String ver;
	public String appKey;
	public String crc;
	public String vendor;
	public String os;
	public String uid;
	// 应用版本号
	public int appVersionCode;
	// 终端手机的基本信息
	public String imei;
	public String imsi;
	// 终端手机OS的版本号
	public String osVersion;

}
