/*
 * Adds the learned-mode list, as Model2Been entries, to BaseResponse; toString prints only that
 * list.
 */
package com.brameria.smartaircondition.chat.bean;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

import java.util.List;

/** 获取已学习模式的返回集合 */
public class GetModeResponse extends BaseResponse {

	public List<Model2Been> model2list;

	@Override
	public String toString() {
		return "GetModeResponse [model2list=" + model2list + "]";
	}
}
