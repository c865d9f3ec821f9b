/* Stands in for one of the business server's HTTP interfaces addressed by path (the account
 * interfaces, uploads): it takes the whole request and returns the whole answer. */
package standin;

public interface PathHandler {

	/** Runs while holding the state's lock. */
	HttpReply handle(HttpCall call, State state);
}
