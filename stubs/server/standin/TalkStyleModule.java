/* Stands in for the business server's choice of how a family's devices talk (CMD F8A0 with
 * "set": {"mainFamilyID", "wordSeq"}), as the guide's last page and the settings send it: keeps
 * the wordSeq of the family (mainFamilyID, or the sender's first family when the app has none)
 * in TalkStyles, where a module that reads it finds it. Answers F8B0; F8B2 when the family is
 * not one of the sender's. Other F8A0 variants are left to other modules. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkStyleModule implements StandInModule {

	/** The talk style (wordSeq) of each family, by family id. */
	public static class TalkStyles {
		public final Map<String, String> byFamily = new HashMap<String, String>();
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("F8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				JSONObject set = command.getJSONObject("set");
				if (set == null || !set.containsKey("wordSeq")) {
					return null;
				}
				String sender = command.getString("sender");
				String familyID = set.getString("mainFamilyID");
				State.Family family = null;
				List<State.Family> families = state.familiesOf(sender);
				for (State.Family f : families) {
					if (f.familyID.equals(familyID)) {
						family = f;
					}
				}
				if (family == null && (familyID == null || familyID.isEmpty()) && !families.isEmpty()) {
					family = families.get(0);
				}
				if (family == null) {
					return StandInServer.answer("F8B2", "no such family of the sender");
				}
				state.part(TalkStyles.class).byFamily.put(family.familyID, set.getString("wordSeq"));
				JSONObject answer = StandInServer.answer("F8B0", "ok");
				answer.put("wordSeq", set.getString("wordSeq"));
				return answer;
			}
		});
	}
}
