package mdr.currency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Back key handling of the classic screens.
 */
public class CurrencyUtil {

	/**
	 * Asks before leaving: Leave finishes the activity, Cancel only closes the dialog.
	 */
	public static void handleBack(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage("Are you sure want to leave current screen?");
		builder.setNeutralButton("Leave", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				activity.finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
