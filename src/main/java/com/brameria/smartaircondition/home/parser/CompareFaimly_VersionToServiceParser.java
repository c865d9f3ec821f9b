/*
 * Declares a response parser over SubBaseResponse whose parse ignores its input string.
 */
package com.brameria.smartaircondition.home.parser;

import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class CompareFaimly_VersionToServiceParser extends
		BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String uc) {
		// Callers always get null here, never a response object.
		return null;
	}
}
