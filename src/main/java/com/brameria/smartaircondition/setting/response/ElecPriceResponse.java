package com.brameria.smartaircondition.setting.response;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.setting.bean.ElecPrice;

import java.util.List;

/**
 * Answer to the A9A0 power price query: the suggested prices of each city asked for.
 */
public class ElecPriceResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	/** Filled only on A9B0; otherwise null. */
	public List<ElecPrice> powerPrice;
}
