/* Stands in for the business server's chat wordings (话术): the ways a device words its answers
 * in the device chat. CMD A9A0 with "get":"sayWords" gives the wordings offered ("sayWords":
 * {seq: name}) and the sender's current one ("wordSeq"); CMD F8A0 with "set":{"mainFamilyID",
 * "wordSeq"} chooses one for the sender and that family. The device play words a device's answer
 * with phrase(state, devID, sender, text). */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatWordingModule implements StandInModule {

	/** the wording of a user or family that chose none */
	public static final String DEFAULT_SEQ = "1";

	/** One wording: its name and what it puts before and after a plain answer. */
	public static class Wording {
		public final String name;
		public final String before;
		public final String after;

		public Wording(String name, String before, String after) {
			this.name = name;
			this.before = before;
			this.after = after;
		}
	}

	/** The wordings offered and who chose which (state.part(ChatWordingModule.Wordings.class)). */
	public static class Wordings {
		/** seq -> wording, in the order offered */
		public final Map<String, Wording> offered = new LinkedHashMap<String, Wording>();
		/** user id -> seq */
		public final Map<String, String> byUser = new HashMap<String, String>();
		/** family id -> seq */
		public final Map<String, String> byFamily = new HashMap<String, String>();

		public Wordings() {
			offered.put("1", new Wording("标准", "", ""));
			offered.put("2", new Wording("亲切", "主人，", "哦~"));
			offered.put("3", new Wording("幽默", "报告！", "，请指示！"));
			// the lively and the concise wordings that the guide's last page offers
			offered.put("7", new Wording("活泼", "遵命！", "~"));
			offered.put("0", new Wording("简洁", "", ""));
		}

		/** The seq the user chose, else DEFAULT_SEQ. */
		public String seqOfUser(String userID) {
			String seq = userID == null ? null : byUser.get(userID);
			return seq != null ? seq : DEFAULT_SEQ;
		}
	}

	/**
	 * The device's plain answer text worded as the device's family chose (else as the sender
	 * chose, else the default wording).
	 */
	public static String phrase(State state, String devID, String sender, String text) {
		Wordings wordings = state.part(Wordings.class);
		State.Family family = devID == null ? null : state.familyOfDevice(devID);
		String seq = family == null ? null : wordings.byFamily.get(family.familyID);
		if (seq == null) {
			seq = wordings.seqOfUser(sender);
		}
		Wording wording = wordings.offered.get(seq);
		return wording == null || text == null ? text : wording.before + text + wording.after;
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A9A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (!"sayWords".equals(command.getString("get"))) {
					return null;
				}
				Wordings wordings = state.part(Wordings.class);
				JSONObject sayWords = new JSONObject(true);
				for (Map.Entry<String, Wording> entry : wordings.offered.entrySet()) {
					sayWords.put(entry.getKey(), entry.getValue().name);
				}
				JSONObject answer = StandInServer.answer("A9B0", "ok");
				answer.put("sayWords", sayWords);
				answer.put("wordSeq", wordings.seqOfUser(command.getString("sender")));
				return answer;
			}
		});
		server.onCommand("F8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				JSONObject set = command.getJSONObject("set");
				if (set == null || !set.containsKey("wordSeq")) {
					return null;
				}
				Wordings wordings = state.part(Wordings.class);
				String seq = set.getString("wordSeq");
				String sender = command.getString("sender");
				if (seq == null || !wordings.offered.containsKey(seq) || sender == null || sender.isEmpty()) {
					return StandInServer.answer("F8B2", "no such wording");
				}
				wordings.byUser.put(sender, seq);
				String familyID = set.getString("mainFamilyID");
				if (familyID != null && state.families.containsKey(familyID)) {
					wordings.byFamily.put(familyID, seq);
				}
				return StandInServer.answer("F8B0", "ok");
			}
		});
	}
}
