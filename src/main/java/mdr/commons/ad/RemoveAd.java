/*
 * Screen for buying the remove-ads product. On opening it reads ownership from the billing
 * service; purchase then starts the purchase, and onPurchaseFinished shows the outcome. showState
 * keeps the status text and the button in step, so the button is enabled only while the product is
 * not owned.
 */
package mdr.commons.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mdr.utilhelper.R;
import stubs.billing.BillingService;

/**
 * Offers the one purchase, remove ads, through the billing service. StaticData.isAdFree reads
 * the same purchase state.
 */
public class RemoveAd extends Activity implements BillingService.PurchaseListener {

	public static final String PRODUCT_REMOVE_AD = "remove_ad";

	private TextView statusTxt;
	private Button buyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_ad);
		setTitle(R.string.remove_ad_title);

		statusTxt = findViewById(R.id.removeAdStatus);
		buyBtn = findViewById(R.id.removeAdBuy);
		showState(BillingService.isOwned(PRODUCT_REMOVE_AD));
	}

	public void purchase(View v) {
		// The button is disabled first, so a second tap cannot start another purchase while one is
		// running.
		buyBtn.setEnabled(false);
		BillingService.purchase(this, PRODUCT_REMOVE_AD, this);
	}

	@Override
	public void onPurchaseFinished(String productId, boolean purchased) {
		// The result may arrive after the screen is closing, and then its views are left alone.
		if (isFinishing()) {
			return;
		}
		showState(purchased);
		if (!purchased) {
			// showState(false) has just set the offer text; this replaces it with the not-made
			// message.
			statusTxt.setText(R.string.remove_ad_not_made);
		}
	}

	public void close(View v) {
		finish();
	}

	private void showState(boolean purchased) {
		statusTxt.setText(purchased ? R.string.remove_ad_owned : R.string.remove_ad_offer);
		buyBtn.setEnabled(!purchased);
	}
}
