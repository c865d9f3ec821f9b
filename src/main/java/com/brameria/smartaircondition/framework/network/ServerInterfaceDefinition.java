package com.brameria.smartaircondition.framework.network;

/**
 * The business server's interfaces: each one's path, relative to AppInfo.serverAddress
 * ("http://host:port/"), and its HTTP method. A path may hold a "{name}" part that the caller
 * replaces before sending.
 */
public enum ServerInterfaceDefinition {

	// 设备执行结果查询（GET，参数sdid）
	OPT_COMMON_GET("sdps", RequestMethod.GET),
	// 用户消息查询（GET，参数suid）
	OPT_USER_GET("sups", RequestMethod.GET),
	// 业务指令（POST，info为指令JSON）
	OPT_COMMON_POST("pyapp", RequestMethod.POST),
	// 账号接口（POST，JSON请求体，头部带appId/appKey/appVersion/clientId/accessToken）
	OPT_UHOME_LOGIN("account/login", RequestMethod.POST),
	OPT_UHOME_REGIST("account/register", RequestMethod.POST),
	OPT_UHOME_CODE("account/validatecode", RequestMethod.POST),
	OPT_UHOME_CHECK("account/validate/{uvcs}", RequestMethod.POST),
	OPT_UHOME_RESET_PWD_REQUEST("account/resetpwd/request", RequestMethod.POST),
	OPT_UHOME_RESET_PWD("account/{loginName}/resetpwd", RequestMethod.POST),
	// 文件上传（multipart）
	OPT_UPLOAD_HEADIMG("upload/headimg", RequestMethod.POST),
	OPT_UPLOAD_LOG("upload/log", RequestMethod.POST);

	private final String opt;
	private final RequestMethod requestMethod;

	private ServerInterfaceDefinition(String opt, RequestMethod requestMethod) {
		this.opt = opt;
		this.requestMethod = requestMethod;
	}

	public String getOpt() {
		return opt;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public enum RequestMethod {
		GET, POST
	}
}
