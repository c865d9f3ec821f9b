/*
 * Response for an image upload, adding two URL fields to the base response; toString prints
 * head_url but not returnUrl.
 */
package com.brameria.smartaircondition.framework.uploadimage;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * 上传图片接口返回
 * 
 * 
 */
public class UpLoadingImageResponse extends BaseResponse {

	private static final long serialVersionUID = 1747569043717239435L;
	// 返回的URL
	public String head_url;
	public String returnUrl;

	@Override
	public String toString() {
		return "UpLoadingImageResponse [head_url=" + head_url + "]";
	}

}
