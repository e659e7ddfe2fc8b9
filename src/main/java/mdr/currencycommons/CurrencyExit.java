/*
 * Exit screen whose public click handlers each finish the activity after their action. The "isPro"
 * extra read at creation decides which package clickRate opens.
 */
package mdr.currencycommons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CurrencyExit extends Activity {
    
    private boolean isPro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the free-build default of false.
            isPro = intent.getBooleanExtra("isPro", false);
        }
    }

    public void clickExit(View v) {
        finish();
    }

    public void clickUpgrade(View v) {
        Util.goToApp(Util.PKG_CURR_PRO, this);
        finish();
    }

    public void clickRate(View v) {
        // The free build opens PKG_CURR, the pro build PKG_CURR_PRO.
        if(!isPro) {
            Util.goToApp(Util.PKG_CURR, this);
        } else {
            Util.goToApp(Util.PKG_CURR_PRO, this);
        }
        finish();
    }
    
    public void clickWeb(View v) {
        Util.goToUri(this, "http://appblog.example");
        finish();
    }
    
    /**
     * Only finishes; no other action is taken.
     */
    public void clickTopApps(View v) {
        finish();
    }
}
