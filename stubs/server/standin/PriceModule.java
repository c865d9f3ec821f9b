/* Stands in for the business server's electricity prices: the tariff steps it suggests for a
 * city (CMD A9A0 with "get":"powerPrice" and the cities asked for, as ElecPriceParser reads
 * them) and each user's own city and price (CMD AZA0: "city", and "price" in cents, which
 * the app sends as the price in yuan times 100). A city without steps of its own gets those
 * of "默认电价". */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PriceModule implements StandInModule {

	/** the city name the app asks for when no device has a city */
	public static final String DEFAULT_CITY = "默认电价";

	/** The server's tariffs and the users' own prices (state.part(PriceModule.Prices.class)). */
	public static class Prices {
		/** city -> tariff steps in cents per kWh, step 1 first */
		public final Map<String, List<Integer>> tariffs = new HashMap<String, List<Integer>>();
		/** user id -> city -> the user's price in cents */
		public final Map<String, Map<String, Float>> chosen = new HashMap<String, Map<String, Float>>();

		public Prices() {
			tariffs.put(DEFAULT_CITY, new ArrayList<Integer>(Arrays.asList(52, 57, 82)));
		}

		/** The user's price for the city in cents, or null when the user set none. */
		public Float priceOf(String userID, String city) {
			Map<String, Float> prices = chosen.get(userID);
			return prices == null ? null : prices.get(city);
		}

		List<Integer> stepsOf(String city) {
			List<Integer> steps = tariffs.get(city);
			return steps != null ? steps : tariffs.get(DEFAULT_CITY);
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onCommand("A9A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (!"powerPrice".equals(command.getString("get"))) {
					return null;
				}
				JSONArray cities = command.getJSONArray("city");
				if (cities == null || cities.isEmpty()) {
					return StandInServer.answer("A9B2", "no city asked for");
				}
				Prices prices = state.part(Prices.class);
				JSONArray powerPrice = new JSONArray();
				for (Object city : cities) {
					List<Integer> steps = prices.stepsOf(String.valueOf(city));
					JSONArray distribute = new JSONArray();
					for (int i = 0; steps != null && i < steps.size(); i++) {
						JSONObject step = new JSONObject(true);
						step.put("order", i + 1);
						step.put("price", String.valueOf(steps.get(i)));
						distribute.add(step);
					}
					JSONObject item = new JSONObject(true);
					item.put("city", city);
					item.put("distribute", distribute);
					powerPrice.add(item);
				}
				JSONObject answer = StandInServer.answer("A9B0", "ok");
				answer.put("powerPrice", powerPrice);
				return answer;
			}
		});
		server.onCommand("AZA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String userID = command.getString("sender");
				String city = command.getString("city");
				Float price;
				try {
					price = command.getFloat("price");
				} catch (RuntimeException e) {
					price = null;
				}
				if (userID == null || userID.isEmpty() || city == null || city.isEmpty() || price == null
						|| price < 0) {
					return StandInServer.answer("AZB2", "sender, city and price are needed");
				}
				Prices prices = state.part(Prices.class);
				Map<String, Float> mine = prices.chosen.get(userID);
				if (mine == null) {
					mine = new LinkedHashMap<String, Float>();
					prices.chosen.put(userID, mine);
				}
				mine.put(city, price);
				return StandInServer.answer("AZB0", "ok");
			}
		});
	}
}
