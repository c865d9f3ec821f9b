/* Stands in for the business server's view of one HTTP request: method, path, the values of
 * the path's {name} parts, query parameters, headers and body. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class HttpCall {
	public final String method;
	public final String path;
	/** values of the {name} parts of the registered path pattern */
	public final Map<String, String> pathParams;
	public final Map<String, String> query;
	public final Headers headers;
	public final byte[] body;

	public HttpCall(String method, String path, Map<String, String> pathParams, Map<String, String> query,
			Headers headers, byte[] body) {
		this.method = method;
		this.path = path;
		this.pathParams = pathParams == null ? Collections.<String, String>emptyMap() : pathParams;
		this.query = query == null ? Collections.<String, String>emptyMap() : query;
		this.headers = headers == null ? new Headers() : headers;
		this.body = body == null ? new byte[0] : body;
	}

	public String header(String name) {
		return headers.getFirst(name);
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object, or null when it is empty or not an object. */
	public JSONObject json() {
		try {
			Object parsed = JSON.parse(bodyText());
			return parsed instanceof JSONObject ? (JSONObject) parsed : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
