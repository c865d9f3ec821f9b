/*
 * Response type that adds only its own serialization version id to BaseResponse.
 */
package com.galdarix.uhome.ukong.framework.uploadimage;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;

public class PublishResponse extends BaseResponse{

	private static final long serialVersionUID = -7280159653638982409L;
	

}
