/*
 * Start-up screen that first checks connectivity. Online, it runs Remote Config setup and EEA
 * configuration on a background task, then hands off to EEA consent with the activity class named
 * in a string resource. Offline, it shows a connection error dialog whose Retry button repeats the
 * online check.
 */
package mdr.commons.eea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import mdr.commons.cofig.RemoteConfigUtil;
import mdr.util.HTTPUtil;
import mdr.util.Util;
import mdr.utilhelper.R;

public class EEAInit extends Activity {

    Class cls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_init);
        try {
            // If the named class does not exist, cls stays null and onPostExecute never triggers
            // consent, so this screen stays up.
            cls = Class.forName(getString(R.string.activity_class_post_eea_init));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        loadData();
    }

    private void loadData() {
        if (HTTPUtil.isOnline(this)){
            new InitTask().execute();
        } else {
           AlertDialog dialog = Util.getErrorDialog(getString(R.string.dialog_conn_error),this);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    loadData();
                }
            });
           dialog.show();
        }
    }

    private class InitTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Remote Config setup is skipped for the mdr.currencypro package; it blocks for up to
            // ten seconds, which is why it runs here on the background thread.
            if (!getPackageName().equalsIgnoreCase("mdr.currencypro")){
                RemoteConfigUtil.initiallize(EEAInit.this);
            }
            EEAUtil.configureEEA(EEAInit.this);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
           if (cls != null){
               EEAUtil.triggerEEAConsent(EEAInit.this,false,cls);
           }
        }
    }
}
