/*
 * Shows a web view screen with handlers that jump to the favourites or converter screen, closing
 * this one each time. The back key's first press is consumed, so back does not leave the screen.
 */
package mdr.currency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TopApps extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_apps);

        WebView webView = findViewById(R.id.webview);
        // With a plain WebViewClient set, links that are clicked load inside this view rather than
        // in an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    public void goToFavourites(View v) {

        goToActivity(Currency.class);
        // Finishing after the start removes this screen from the back stack.
        finish();
    }

    public void goToConverter(View v) {
        goToActivity(CurrencyConverter.class);
        finish();
    }

    private void goToActivity(Class<?> toActivity) {
        Intent intent = new Intent(this, toActivity);
        // If the target is already in the task, the screens above it are cleared instead of a
        // second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that is not a repeat is reported as handled and does nothing; a held key
        // with repeats falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
