/*
 * Shows one centred, padded line of text saying more apps are coming soon, built in code as the
 * activity's whole content with no layout resource.
 */
package mdr.commons;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Placeholder page for more apps.
 */
public class MoreApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt = new TextView(this);
		txt.setText("More apps are coming soon.");
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(20, 20, 20, 20);
		setContentView(txt);
	}
}
