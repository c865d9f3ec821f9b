/*
 * Response for an image upload, carrying head_url and returnUrl on top of BaseResponse; toString
 * prints only head_url.
 */
package com.galdarix.uhome.ukong.framework.uploadimage;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;

/**
 * @descripiton 上传图片的response
 */
public class UpLoadingImageResponse extends BaseResponse{

	private static final long serialVersionUID = 1747569043717239435L;
	public String head_url;
	public String returnUrl;	
	@Override
	public String toString() {
		return "UpLoadingImageResponse [head_url=" + head_url + "]";
	}
	
}
