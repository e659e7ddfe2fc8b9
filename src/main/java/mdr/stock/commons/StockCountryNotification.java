package mdr.stock.commons;

import android.app.Activity;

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
		String cntryName = getCountryName();
		showPromoDialog(ctx.getString(R.string.noti_stock_app_pkg), ctx.getString(R.string.noti_stock_cntry_title, cntryName),
				ctx.getString(R.string.noti_stock_cntry_text, cntryName), "Get it");
	}

	/**
	 * Display name of the country code, such as "India" for IN; the code itself when the platform
	 * has no name for it.
	 */
	private String getCountryName() {
		if (country == null || country.trim().length() == 0) {
			return ctx.getString(R.string.noti_stock_cntry_default);
		}
		// An empty language gives a locale holding only the country. The code is trimmed for the
		// lookup but returned untrimmed as the fallback.
		String name = new Locale("", country.trim()).getDisplayCountry();
		return (name == null || name.length() == 0) ? country : name;
	}
}
