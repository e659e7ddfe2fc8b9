package mdr.stock.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Locale;

/**
 * Promotes the stocks app with a notice naming the user's country. Same state and timing as
 * StockNotiObject, on any screen size.
 */
public class StockCountryNotification extends StockNotiObject {

	private String country;

	public StockCountryNotification(Activity ctx, String prefKey, String country) {
		super(ctx, prefKey);
		this.country = country;
	}

	@Override
	public void checkForNotification(boolean isTabApp) {
		if (isNotiTime()) {
			showStockDialog();
			storeState();
		}
	}

	@Override
	public void showStockDialog() {
		final String pkg = ctx.getString(R.string.noti_stock_app_pkg);
		if (isOwnApp(pkg)) {
			notiType = NOTI_TYPE_DONE;
			return;
		}

		String cntryName = getCountryName();
		AlertDialog dlg = new AlertDialog.Builder(ctx).create();
		dlg.setTitle(ctx.getString(R.string.noti_stock_cntry_title, cntryName));
		dlg.setMessage(ctx.getString(R.string.noti_stock_cntry_text, cntryName));

		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Get it", new DialogInterface.OnClickListener() {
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
				storeState();
			}
		});

		notiType = NOTI_TYPE_LATER;
		lastNotiTime = System.currentTimeMillis();
		dlg.show();
	}

	/**
	 * Display name of the country code, such as "India" for IN; the code itself when the platform
	 * has no name for it.
	 */
	private String getCountryName() {
		if (country == null || country.trim().length() == 0) {
			return ctx.getString(R.string.noti_stock_cntry_default);
		}
		String name = new Locale("", country.trim()).getDisplayCountry();
		return (name == null || name.length() == 0) ? country : name;
	}
}
