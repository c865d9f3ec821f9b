/*
 * Response body for the publish call, carrying only what the base response class holds.
 */
package com.brameria.smartaircondition.framework.uploadimage;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/**
 * publish 接口返回
 * 
 * 
 */
public class PublishResponse extends BaseResponse {

	private static final long serialVersionUID = -7280159653638982409L;
}
