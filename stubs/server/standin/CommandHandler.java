/* Stands in for one command of the business server's "info" interface: it takes the command
 * JSON (with its CMD) and returns the answer JSON (with its RTN). */
package standin;

import com.alibaba.fastjson.JSONObject;

public interface CommandHandler {

	/** Runs while holding the state's lock; null when the command is not one this handler takes. */
	JSONObject handle(JSONObject command, State state);
}
