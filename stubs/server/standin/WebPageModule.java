/* Stands in for the web pages that system messages and health reports link to: GET /page/{name}
 * answers the HTML page published under that name in the Pages part (404 for an unknown name);
 * Pages.url gives the address the app is told. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebPageModule implements StandInModule {

	/** The published pages, by name. */
	public static class Pages {
		private final Map<String, String> pages = new HashMap<String, String>();

		/** Publishes a page with that title and body text; returns its address on the server. */
		public synchronized String publish(StandInServer server, String name, String title, String text) {
			pages.put(name, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><p>"
					+ text + "</p></body></html>\n");
			return server.getBaseUrl() + "page/" + name;
		}

		synchronized String get(String name) {
			return pages.get(name);
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onPath("GET", "/page/{name}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				String page = state.part(Pages.class).get(call.pathParams.get("name"));
				if (page == null) {
					return HttpReply.text(404, "no page " + call.pathParams.get("name"));
				}
				return new HttpReply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
	}
}
