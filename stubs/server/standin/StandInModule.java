/* Stands in for part of the app's business server: a group of commands or interfaces that the
 * stand-in server (StandInServer) loads. Every class of package standin that implements this
 * interface and has a public no-argument constructor is found and registered at start. */
package standin;

public interface StandInModule {

	/** Registers the module's command and path handlers on the server. */
	void register(StandInServer server);
}
