/*
 * Holds the parts of one server request, fixed at construction and exposed only through getters.
 * The three-argument constructor delegates with null headers, so getHeaders returns null unless
 * the four-argument form was used. No argument is checked for null here.
 */
package com.brameria.smartaircondition.framework.network;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;

import java.util.Map;

/**
 * One request to the business server: which interface, its parameters, the parser of the
 * answer and, for the account interfaces, the HTTP headers (null for the others).
 */
public class RequestEntity {

	private ServerInterfaceDefinition serverInterfaceDefinition;
	private Map<String, String> paramsMap;
	/**
	 * The wildcard bound accepts a parser for any BaseResponse subclass, so one entity type serves
	 * every interface.
	 */
	private BaseParser<? extends BaseResponse> jsonParser;
	/**
	 * Null when the entity was built with the three-argument constructor.
	 */
	private Map<String, String> headers;

	public RequestEntity(ServerInterfaceDefinition serverInterfaceDefinition,
			Map<String, String> paramsMap, BaseParser<? extends BaseResponse> jsonParser) {
		this(serverInterfaceDefinition, paramsMap, jsonParser, null);
	}

	public RequestEntity(ServerInterfaceDefinition serverInterfaceDefinition,
			Map<String, String> paramsMap, BaseParser<? extends BaseResponse> jsonParser,
			Map<String, String> headers) {
		this.serverInterfaceDefinition = serverInterfaceDefinition;
		this.paramsMap = paramsMap;
		this.jsonParser = jsonParser;
		this.headers = headers;
	}

	public ServerInterfaceDefinition getServerInterfaceDefinition() {
		return serverInterfaceDefinition;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	public BaseParser<? extends BaseResponse> getJsonParser() {
		return jsonParser;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
