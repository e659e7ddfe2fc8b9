package mdr;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mdr.currency.v2.Init;

/**
 * Starts the app in its host, as a user opens it: the launcher activity, then the screen it hands
 * over to, and prints what that screen shows. Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Intent next = TestSupport.nextStarted(init, 30000);
		System.out.println("Init opened " + next.getComponent().getClassName());
		Activity screen = TestSupport.launch(next).get();
		ListView list = TestSupport.firstList(screen.getWindow().getDecorView());
		if (list != null) TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
		assertNotNull(screen);
		System.out.println(TestSupport.dump(screen.getWindow().getDecorView()));
	}
}
