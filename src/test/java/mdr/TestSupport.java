package mdr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers shared by the Robolectric tests and the app run: wait for the app's background work,
 * follow its intents, and print what a screen shows.
 */
public class TestSupport {

	/** Runs the main looper until cond holds; the app's own threads do their network work meanwhile. */
	public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
		// The timeout is wall time, because the app's network work runs on real threads, not on
		// the looper.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs the tasks posted to the main thread, such as AsyncTask onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked right after each idle, so one that already holds returns
			// without sleeping.
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				// The pause gives background threads time to finish without a busy spin.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity from, long timeoutMs) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so later calls return later
		// intents. The array carries it out of the lambda.
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Builds the activity an intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, as on a real
		// start.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static ListView firstList(View v) {
		// Depth-first, so the first list found in child order wins.
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = firstList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** The text of every shown TextView, list rows included, one line per row or view group. */
	public static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		dump(v, sb);
		// Blank lines are collapsed, so empty groups add nothing.
		return sb.toString().replaceAll("\n+", "\n").trim();
	}

	private static void dump(View v, StringBuilder sb) {
		// A hidden view is skipped along with everything inside it.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			// Every adapter row is built fresh, with no recycled view, so rows that are off screen
			// are printed too.
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				sb.append("\n  ");
				dump(l.getAdapter().getView(i, null, l), sb);
			}
			sb.append('\n');
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// " | " separates the texts within one row.
			sb.append(((TextView) v).getText()).append(" | ");
		}
	}
}
