package mdr;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as a user opens it: a launcher activity (-Dlaunch=..., default the
 * currency start screen), then the screen it hands over to, and prints what that screen shows.
 * Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch=mdr.stocks.StockList]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				System.getProperty("launch", "mdr.currency.v2.Init"));
		Activity screen = TestSupport.launch(start).get();
		final Activity first = screen;
		try {
			// Waits up to 10 s for the launcher to start another screen. The AssertionError on
			// timeout means it started none, and the launcher itself is printed.
			Intent next = TestSupport.nextStarted(first, 10000);
			System.out.println(start.getComponent().getClassName() + " opened " + next.getComponent().getClassName());
			screen = TestSupport.launch(next).get();
		} catch (AssertionError stays) {
			// a screen that opens no other one is the one the user sees
		}
		final Activity shown = screen;
		try {
			// Waits up to 30 s for a list with at least one row. A screen without one is idled
			// once more and printed as it stands.
			TestSupport.idleUntil(() -> {
				ListView list = TestSupport.firstList(shown.getWindow().getDecorView());
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}, 30000);
		} catch (AssertionError noList) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertNotNull(shown);
		System.out.println(shown.getClass().getName() + " shows:");
		System.out.println(TestSupport.dump(shown.getWindow().getDecorView()));
	}
}
