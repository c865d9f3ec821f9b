/* Stands in for the business server's action upload (CMD AGA0, the app's CMD_UPLOSD_ACTION): when
 * home goes to the background the core service sends what the user did, "actionList" with entries
 * "<1 page start, 0 page stop, 3 tap><code>:<time>", with "sender", "IMEI" and "startTime". The
 * entries are kept under the sender, in the order they came; the answer is AGB0, or AGB2 when the
 * sender or the list is missing. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionModule implements StandInModule {

	/** The actions uploaded, by sender (state.part(ActionModule.Actions.class)). */
	public static class Actions {
		public final Map<String, List<String>> bySender = new HashMap<String, List<String>>();
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("AGA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String sender = command.getString("sender");
				JSONArray list = command.getJSONArray("actionList");
				if (sender == null || sender.isEmpty() || list == null) {
					return StandInServer.answer("AGB2", "a sender and an action list are needed");
				}
				List<String> kept = state.part(Actions.class).bySender.computeIfAbsent(sender, s -> new ArrayList<String>());
				for (Object action : list) {
					kept.add(String.valueOf(action));
				}
				return StandInServer.answer("AGB0", "ok");
			}
		});
	}
}
