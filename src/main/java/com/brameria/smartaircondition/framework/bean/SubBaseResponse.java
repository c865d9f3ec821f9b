package com.brameria.smartaircondition.framework.bean;

/**
 * Answer that carries nothing beyond the common fields (RTN and msg).
 */
public class SubBaseResponse extends BaseResponse {

	private static final long serialVersionUID = -1546790420395880174L;

}
