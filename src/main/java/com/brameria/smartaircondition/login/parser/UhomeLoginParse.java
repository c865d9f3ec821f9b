/*
 * Parser that ignores its input string and hands back a new SubBaseResponse.
 */
package com.brameria.smartaircondition.login.parser;

import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

public class UhomeLoginParse extends BaseParser<SubBaseResponse> {
    @Override
    public SubBaseResponse parse(String paramString) {
        SubBaseResponse response = new SubBaseResponse();

        // Returned with no fields set from paramString, whatever it holds, even null.
        return response;
    }

}
