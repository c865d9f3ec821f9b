/* Stands in for the business server's app version check (CMD A5A0): the newest release known
 * for the vendor the app names (State.releases), in the form the app's CheckAppVersionParser
 * reads; the app compares the version code with its own. */
package standin;

import com.alibaba.fastjson.JSONObject;

public class AppVersionModule implements StandInModule {

	@Override
	public void register(StandInServer server) {
		server.onCommand("A5A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Release release = state.releases.get(command.getString("vendor"));
				if (release == null) {
					return StandInServer.answer("A5B2", "no release for this vendor");
				}
				JSONObject answer = StandInServer.answer("A5B0", "ok");
				answer.put("version", String.valueOf(release.versionCode));
				answer.put("url", release.url);
				answer.put("note", release.note);
				return answer;
			}
		});
	}
}
