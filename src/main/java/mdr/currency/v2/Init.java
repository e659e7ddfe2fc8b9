/*
 * Splash activity that reads the name of the next activity from a string resource, then prepares
 * app-wide data before moving on. When online, InitTask sets up StaticData, EEA settings and
 * remote config off the main thread, then starts EEA consent with the target class. When offline,
 * an error dialog's Retry runs loadData again.
 */
package mdr.currency.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import mdr.commons.cofig.RemoteConfigUtil;
import mdr.commons.eea.EEAUtil;
import mdr.currencycommons.R;
import mdr.util.HTTPUtil;
import mdr.util.Util;

public class Init extends Activity {
	Class cls;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.init);
    	
    	try {
			// If the class can't be found, cls stays null and onPostExecute skips the consent
			// step.
			cls=Class.forName(getString(R.string.activity_class_post_init));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
    	loadData();
    	
    }
	
	private void loadData(){
		if(HTTPUtil.isOnline(this)){
			new InitTask().execute();
		}else{
			AlertDialog alert= mdr.util.Util.getErrorDialog(getString(R.string.dialog_conn_error), this);
			alert.setButton(DialogInterface.BUTTON_POSITIVE,"Retry", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
				
					loadData();
					}
			});
			alert.show();
		}
	
	}
	
	private class InitTask extends AsyncTask<String, Void, Void> {
		     
		     @Override
		     protected Void doInBackground(String... params) {
		    	 StaticData.initialize(Init.this);
		    	 EEAUtil.configureEEA(Init.this);
		    	 RemoteConfigUtil.initiallize(Init.this);
		    	 return null;
		     }
		     @Override
		      protected void onPostExecute(Void result) {
				 // Runs on the UI thread after all three setup calls have returned.
				 if(cls!=null) EEAUtil.triggerEEAConsent(Init.this,false,cls);
		    }
	 }
}
