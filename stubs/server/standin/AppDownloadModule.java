/* Stands in for the server that hands out the app's installation files: GET /download/<name>
 * serves the file published under that name, which a release's url (State.Release, the A5A0
 * answer) points at; 404 when there is none. */
package standin;

import java.util.HashMap;
import java.util.Map;

public class AppDownloadModule implements StandInModule {

	/** The files offered for download (state.part(AppDownloadModule.Downloads.class)). */
	public static class Downloads {
		/** name -> content */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	/**
	 * Publishes a release of the vendor: its file, served at baseUrl + "download/" + name, becomes
	 * the newest release that the version check (A5A0) offers.
	 */
	public static State.Release publish(State state, String baseUrl, String vendor, int versionCode, String note,
			String name, byte[] content) {
		synchronized (state) {
			state.part(Downloads.class).files.put(name, content);
			State.Release release = new State.Release();
			release.versionCode = versionCode;
			release.url = baseUrl + "download/" + name;
			release.note = note;
			state.releases.put(vendor, release);
			return release;
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onPath("GET", "/download/{name}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				byte[] content = state.part(Downloads.class).files.get(call.pathParams.get("name"));
				if (content == null) {
					return HttpReply.text(404, "no such file");
				}
				return new HttpReply(200, "application/vnd.android.package-archive", content);
			}
		});
	}
}
