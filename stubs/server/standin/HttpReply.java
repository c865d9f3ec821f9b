/* Stands in for the business server's HTTP answer: status, content type and body. */
package standin;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

public class HttpReply {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public HttpReply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body == null ? new byte[0] : body;
	}

	public static HttpReply json(Object value) {
		return new HttpReply(200, "application/json; charset=UTF-8",
				JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
	}

	public static HttpReply text(int status, String text) {
		return new HttpReply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
