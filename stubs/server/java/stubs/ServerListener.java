/*
 * Stand-in for the outside finance services: starts FinanceServer once when the test run starts
 * (surefire registers this class through its "listener" property).
 */
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		FinanceServer.start();
	}
}
