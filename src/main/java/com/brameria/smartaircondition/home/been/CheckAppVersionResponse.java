/*
 * Carries an app-version check reply with a download url, a version string and an update note.
 */
package com.brameria.smartaircondition.home.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

public class CheckAppVersionResponse extends BaseResponse {

	private static final long serialVersionUID = -2597011795383936448L;
	
	public String url;
	/**
	 * 版本号
	 */
	public String version;
	/**
	 * 版本更新日志
	 */
	public String note;

	/**
	 * The note text is left out of this string.
	 */
	@Override
	public String toString() {
		return "CheckAppVersionResponse [url=" + url + ", version=" + version
				+ "]";
	}
	
	
}
