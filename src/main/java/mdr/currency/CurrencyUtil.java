package mdr.currency;

import android.app.Activity;

/**
 * Back key handling of the classic screens.
 */
public class CurrencyUtil {

	/**
	 * Asks before leaving: Leave finishes the activity, Cancel only closes the dialog.
	 */
	public static void handleBack(final Activity activity) {
		// Uses the shared stock helper, so both apps ask the same way.
		mdr.stock.commons.Util.handleBack(activity);
	}
}
