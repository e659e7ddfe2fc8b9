/*
 * Hosts the tabbed currency screen: the main_f container starts with CurrencyFragment, and
 * changeTab swaps between it and CCFragment, recolouring the header tabs. onCreate builds an ad
 * controller from remote config values, falling back to string resources, and each lifecycle
 * callback forwards to that controller. The back key and CCFragment's exit button both go through
 * handleBack, which asks for confirmation before finishing.
 */
package mdr.currency.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mdr.commons.MoreAppsFragment;
import mdr.commons.ad.AdControllerNew;
import mdr.commons.cofig.RemoteConfigUtil;
import mdr.commons.eea.EEAUtil;
import mdr.currency.R;
import mdr.stock.commons.Util;

public class CurrencyActivity extends FragmentActivity  {
	private static final String LOG_TAG = "CurrencyActivity_Interstitial";
	/**
	 * The position in this array is the tab number kept in selected, and changeTab maps that
	 * number to a fragment class and tag.
	 */
	static final int[] tabs={R.id.head_fav,R.id.head_ccMain};
	LinearLayout layout; 
	private int selected=0;
	Fragment currentFragment;
	/**
	 * Static, and reset from a boolean resource on every onCreate.
	 */
	public static boolean isGoogPlay=true; 
	private AdControllerNew ad;
	private boolean adLoaded=false;
	private boolean bcupAdTried=false;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setContentView(R.layout.v2_currency);
        
        isGoogPlay=getResources().getBoolean(R.bool.is_goog_play);
        
        layout=findViewById(R.id.ad);
        
        Log.d("RemoteConfig-Inside", "is_ad - "+RemoteConfigUtil.isAd());
        Log.d("RemoteConfig-Inside", "is_int_ad - "+RemoteConfigUtil.isIntAd());
        Log.d("RemoteConfig-Inside", "banner_id - "+RemoteConfigUtil.getBannerId());
        Log.d("RemoteConfig-Inside", "interstitial_id - "+RemoteConfigUtil.getInterstitialId());
        Log.d("RemoteConfig-Inside", "fb_id - "+RemoteConfigUtil.getFBId());
        
        //Baseline banner
        String bannerId=RemoteConfigUtil.getBannerId();
		String interstitialId=RemoteConfigUtil.getInterstitialId();
		// Ads load only when the ad layout exists and remote config allows them; a blank remote
		// banner or interstitial id falls back to its string resource.
		if(layout!=null && RemoteConfigUtil.isAd()){
			if(Util.isNullOrEmpty(bannerId))bannerId=getString(R.string.adid_currlist);
			if(Util.isNullOrEmpty(interstitialId))interstitialId=getString(R.string.adid_currinterstitial);
				
			ad=new AdControllerNew(CurrencyActivity.this,bannerId,interstitialId, layout, true);
			ad.loadAd();
		}
								
		// 1st time
		if (findViewById(R.id.main_f) != null) { 
            // After a restore the fragment manager already holds the fragment, so adding it again
            // would stack a second copy; currentFragment, the selected tab and its colour follow that
            // fragment.
            if (savedInstanceState != null) {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_f);
                if (currentFragment instanceof CCFragment) {
                    selected = 1;
                    ((TextView) findViewById(R.id.head_fav)).setTextColor(getResources().getColor(R.color.nonseltab_text));
                    ((TextView) findViewById(R.id.head_ccMain)).setTextColor(getResources().getColor(R.color.seltab_text));
                }
                return;
            }
            // On a fresh start the first fragment is added without a tag and is not stored in
            // currentFragment, so the first changeTab has nothing to detach and its replace
            // removes this fragment from main_f.
            CurrencyFragment firstFragment = new CurrencyFragment();
            firstFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_f, firstFragment).commit();
		}  
        
    }
            
      
      /**
       * back buttn handling
       */
      @Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		 // A repeat count of zero means a held back key opens the dialog only once.
  		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
  			 handleBack();
  			 return true;
  		 }
  		 return super.onKeyDown(keyCode, event);
  	}
      
      /**
       * Shows a dialog that can't be cancelled from outside: Leave finishes the activity, and
       * Cancel only closes the dialog.
       */
      public void handleBack(){
    	  AlertDialog.Builder builder =new  AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage("Are you sure want to leave current screen?");
			builder.setNeutralButton("Leave", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface arg0, final int arg1) {
				CurrencyActivity.this.finish();
			}
		});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					arg0.cancel();
				}
			});
			builder.show();
      }
            
      
      public void changeTab(View v){
    	  final int id=v.getId();
    	  // Tapping the tab that is already selected does nothing, not even the interstitial.
    	  if(id==tabs[selected])return;
    	  showInterstitialInside();
    	  for(int i=0;i<tabs.length;i++){
    		  final TextView tv=findViewById(tabs[i]);
    		  if(tv!=null){if(tabs[i]==id){
    			  selected=i;
    			  tv.setTextColor(getResources().getColor(R.color.seltab_text));
    		  }
    		  else tv.setTextColor(getResources().getColor(R.color.nonseltab_text));
    		  }
    	  }
    	  final FragmentManager fm =getSupportFragmentManager();
    	  final FragmentTransaction ft=fm.beginTransaction();
    	  // Detaching keeps the fragment in the manager under its tag, so a later switch back
    	  // reattaches the same instance instead of creating a new one.
    	  if(currentFragment!=null && !currentFragment.isDetached())ft.detach(currentFragment);
    	  Class<?> fragmentClass=null;
    	  String frTag=null;
			    	  
    	  if(selected==0){fragmentClass=CurrencyFragment.class;frTag="currency_f";}//main
    	  else if(selected==1){fragmentClass=CCFragment.class;frTag="cc_f";}//cc
    	  else if(selected==2){fragmentClass=MoreAppsFragment.class;frTag="more_f";}//more
    	  currentFragment =fm.findFragmentByTag(frTag);
    	  if (currentFragment== null) {
    		  // A fragment created here gets the intent extras as arguments and is registered
    		  // under the tag that later lookups use.
    		  currentFragment = Fragment.instantiate(this, fragmentClass.getName(), getIntent().getExtras());
	    	  ft.replace(R.id.main_f, currentFragment, frTag);
    		  
    	  }else ft.attach(currentFragment);
    	  ft.commit();
    	  
      }



	   /**
	    * With no ad controller, a finish request is still carried out directly.
	    */
	   public void showInterstitial(boolean finish){
			if(ad!=null)ad.showInterstitial(finish);
			else{
				if(finish)finish();
			}
	 }
	   
	    public void clickWeb(View v){
	    	mdr.currencycommons.Util.showWebDialog(this);
	    }

	    public void clickUpdate(View v){
	    	mdr.currencycommons.Util.showUpgradeDialog(this,1);
	    }
	    public void consent(View v){
	    	EEAUtil.triggerEEAConsent(this, true, null);
	    }

	    @Override
	       protected void onDestroy() {
	    	// The ad controller is released before super.onDestroy, and the same order is used for
	    	// pause and stop; resume and start call super first.
	    	if(ad!=null)ad.destroy();
	    	   super.onDestroy();
	       }
	    /** Called when leaving the activity */
	    @Override
	       protected void onPause() {
	    	if(ad!=null)ad.pause();
	    	super.onPause();
	    }
	       
	    /** Called when returning to the activity */
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	if(ad!=null)ad.resume();
	    }

		@Override
		public void onStart() {
			super.onStart();
			if(ad!=null)ad.start();
		}

		@Override
		public void onStop() {
			if(ad!=null)ad.stop();
			super.onStop();
		}

		void showInterstitialInside(){
			if(ad!=null)ad.showInterstitialInside();
		}
}
