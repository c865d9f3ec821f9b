package com.galdarix.uhome.ukong.home.parser;

import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

public class CompareFaimly_VersionToServiceParser extends
		BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String uc) {
		// Always returns null, so callers never get a response from this parser.
		return null;
	}
}
