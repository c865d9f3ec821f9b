/*
 * A BaseResponse subclass with one public string, file_path, which stays null until a caller
 * assigns it.
 */
package com.brameria.smartaircondition.chat.uploadvoice;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

public class UpLoadingResponse extends BaseResponse {

	public String file_path;

	private static final long serialVersionUID = 1747569043717239435L;

}
