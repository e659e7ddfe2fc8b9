package mdr.stock.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

/**
 * State and timing of a promotional notice, kept in shared preferences under its own key. The
 * default notice promotes the tablet edition of the stocks app; subclasses show their own.
 *
 * notiType 0 is a new notice, due 15 minutes after it was first seen; 1 is "later", due 4 days
 * after it was last shown; 2 is done (taken or refused) and never due again.
 */
public class StockNotiObject {

	static final String TAG = "StockNotiObject";
	static final String PREF_NAME = "pref_stock_noti_obj";

	public static final int NOTI_TYPE_NEW = 0;
	public static final int NOTI_TYPE_LATER = 1;
	public static final int NOTI_TYPE_DONE = 2;

	/**
	 * 15 minutes: 1000 × 60 × 15 = 900000 ms.
	 */
	static final long NEW_DELAY = 1000L * 60 * 15;
	/**
	 * 4 days: 1000 × 60 × 60 × 24 × 4 = 345600000 ms.
	 */
	static final long LATER_DELAY = 1000L * 60 * 60 * 24 * 4;

	protected Activity ctx;
	protected String prefKey;
	protected int notiType = NOTI_TYPE_NEW;
	protected long lastNotiTime = 0;

	public StockNotiObject(Activity ctx, String prefKey) {
		this.ctx = ctx;
		this.prefKey = prefKey;
		loadState();
		// The first time a notice is seen only starts its clock.
		if (lastNotiTime == 0) {
			notiType = NOTI_TYPE_NEW;
			lastNotiTime = System.currentTimeMillis();
			storeState();
		}
	}

	/**
	 * Shows the notice when it is due. A phone app (isTabApp false) shows the tablet promotion
	 * only on a large screen.
	 */
	public void checkForNotification(boolean isTabApp) {
		if (isNotiTime() && (isTabApp || isLargeScreen())) {
			showStockDialog();
			storeState();
		}
	}

	public boolean isNotiTime() {
		// A new notice is due strictly after 15 minutes, a later one from 4 days on; a done notice
		// is never due.
		long gap = System.currentTimeMillis() - lastNotiTime;
		if (notiType == NOTI_TYPE_NEW) {
			return gap > NEW_DELAY;
		} else if (notiType == NOTI_TYPE_LATER) {
			return gap >= LATER_DELAY;
		}
		return false;
	}

	public void showStockDialog() {
		showPromoDialog(ctx.getString(R.string.noti_stock_tab_app_pkg), ctx.getString(R.string.noti_stock_tab_title),
				ctx.getString(R.string.noti_stock_tab_text), "Yes");
	}

	/**
	 * The promotion dialog: yesLabel opens the store page of pkg, Never ends the notices, Later asks
	 * again after the later delay.
	 */
	protected void showPromoDialog(final String pkg, String title, String text, String yesLabel) {
		// Nothing to promote inside the promoted app itself.
		if (isOwnApp(pkg)) {
			// Only set here; the caller's storeState persists it.
			notiType = NOTI_TYPE_DONE;
			return;
		}

		AlertDialog dlg = new AlertDialog.Builder(ctx).create();
		dlg.setTitle(title);
		dlg.setMessage(text);

		dlg.setButton(AlertDialog.BUTTON_POSITIVE, yesLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				notiType = NOTI_TYPE_DONE;
				storeState();
				Util.goToApp(pkg, ctx);
			}
		});
		dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "Never", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				notiType = NOTI_TYPE_DONE;
				storeState();
			}
		});
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The later state and time are set before the dialog shows, so this only saves
				// them.
				storeState();
			}
		});

		// Counted as shown "later" even when dismissed without a button.
		notiType = NOTI_TYPE_LATER;
		lastNotiTime = System.currentTimeMillis();
		dlg.show();
	}

	public void storeState() {
		if (ctx == null || prefKey == null) return;
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		// Stored as "type|time", for example "1|123456" for a later notice.
		editor.putString(prefKey, notiType + "|" + lastNotiTime);
		editor.commit();
	}

	private void loadState() {
		if (ctx == null || prefKey == null) return;
		String state = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(prefKey, null);
		if (state != null) {
			try {
				// Any unparsable value, whether a missing part or a bad number, resets to new with
				// time 0, so the constructor restarts the clock.
				String[] parts = state.split("\\|");
				notiType = Integer.parseInt(parts[0]);
				lastNotiTime = Long.parseLong(parts[1]);
			} catch (Exception e) {
				Log.e(TAG, "Bad stored state for " + prefKey + ": " + state, e);
				notiType = NOTI_TYPE_NEW;
				lastNotiTime = 0;
			}
		}
	}

	protected boolean isOwnApp(String pkg) {
		return pkg != null && pkg.equals(ctx.getPackageName());
	}

	private boolean isLargeScreen() {
		// The large and xlarge size classes count; small and normal do not.
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Changes memory only; storeState must follow to keep the value.
	 */
	public void setLastNotiTime(long lastNotiTime) {
		this.lastNotiTime = lastNotiTime;
	}

	public void setNotiType(int notiType) {
		this.notiType = notiType;
	}
}
