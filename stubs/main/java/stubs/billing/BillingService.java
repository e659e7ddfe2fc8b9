// Stand-in for a store billing service, with no store behind it: it answers unpaid. A purchase
// request always ends not purchased, so through the app nothing is ever owned; only a test's own
// call to setOwned marks a product owned (or not owned again).
package stubs.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean purchased);
	}

	private static final Set<String> owned = new HashSet<String>();

	public static synchronized boolean isOwned(String productId) {
		return owned.contains(productId);
	}

	/**
	 * Answers on the main thread, as a store would after its purchase screen: not purchased.
	 */
	public static void purchase(Activity activity, final String productId, final PurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(productId, false);
			}
		});
	}

	/** For tests only. */
	public static synchronized void setOwned(String productId, boolean isOwned) {
		if (isOwned) {
			owned.add(productId);
		} else {
			owned.remove(productId);
		}
	}
}
