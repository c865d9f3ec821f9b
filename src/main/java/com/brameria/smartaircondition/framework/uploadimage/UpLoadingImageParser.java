/*
 * Parses the answer to a file upload into an UpLoadingImageResponse: first the common fields
 * through resultBaseParser, then head_url and returnUrl read from the top level of the same JSON
 * object.
 */
package com.brameria.smartaircondition.framework.uploadimage;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.util.StringUtil;

/**
 * 上传文件接口返回：共同的字段，以及文件的地址head_url和returnUrl
 */
public class UpLoadingImageParser extends BaseParser<UpLoadingImageResponse> {

	@Override
	public UpLoadingImageResponse parse(String paramString) {
		UpLoadingImageResponse result = new UpLoadingImageResponse();
		// Null or empty text returns a response with no fields set.
		if (StringUtil.isNullOrEmpty(paramString)) {
			return result;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(paramString);
			resultBaseParser(result, jsonObject);
			result.head_url = jsonObject.getString("head_url");
			result.returnUrl = jsonObject.getString("returnUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
