/* Stands in for the business server's family query (CMD A0A0): the families of a user with
 * their devices and members, in the form the app's FamilyInfoParser reads. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class FamilyModule implements StandInModule {

	@Override
	public void register(StandInServer server) {
		server.onCommand("A0A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String userID = command.getString("userID");
				if (userID == null || userID.isEmpty()) {
					return StandInServer.answer("A0B2", "userID is missing");
				}
				JSONArray familyInfo = new JSONArray();
				for (State.Family family : state.familiesOf(userID)) {
					familyInfo.add(state.familyJson(family));
				}
				JSONObject answer = StandInServer.answer("A0B0", "ok");
				answer.put("familyInfo", familyInfo);
				return answer;
			}
		});
	}
}
