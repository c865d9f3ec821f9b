package com.galdarix.uhome.ukong.login.parser;

import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.parser.BaseParser;

public class UhomeLoginParse extends BaseParser<SubBaseResponse> {
    @Override
    public SubBaseResponse parse(String paramString) {
        SubBaseResponse response = new SubBaseResponse();

        return response;
    }

}
