/*
 * Reads app settings from Firebase Remote Config, mostly ad switches and ad unit ids. initiallize
 * loads in-app defaults from an XML resource and starts a fetch-and-activate. It then blocks its
 * caller for up to ten seconds until that fetch reports completion, so it has to run off the main
 * thread. The getters afterwards read whatever values are active on the shared
 * FirebaseRemoteConfig singleton, which are the defaults until a fetch has been activated.
 */
package mdr.commons.cofig;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import mdr.utilhelper.R;

public class RemoteConfigUtil {

    public static final String TAG = "RemoteConfig";
    static final boolean IS_DEV_MODE = false;

    /**
     * Always returns true, whether the fetch succeeded, failed or timed out, so callers learn
     * nothing about the outcome from the result. Both listeners are bound to the activity, so they
     * run on the main thread and are removed if the activity stops first; fetchDone then stays
     * false and only the ten second limit ends the wait.
     */
    public static boolean initiallize(Activity activity) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Runs once setDefaultsAsync finishes and logs the values then in effect,
                        // whether or not that task succeeded.
                        Log.d(TAG,"remoteconfig: is_ad default = "+ mFirebaseRemoteConfig.getBoolean("is_ad"));
                        Log.d(TAG,"remoteconfig: is_int_ad default = "+ mFirebaseRemoteConfig.getBoolean("is_int_ad"));
                    }

                });

        // An atomic flag, because the anonymous listener can only capture effectively final
        // locals, and it sets the flag on another thread than the wait loop below.
        final AtomicBoolean fetchDone = new AtomicBoolean(false);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                        } else {
                            Log.d(TAG, "Config params failed: ");
                        }
                        fetchDone.set(true);
                    }
                });

        // These reads happen before the fetch has completed, so they show the defaults or values
        // activated on an earlier run, not the ones being fetched now.
        Log.d(TAG,"remoteconfig: all vals just after fetchand activate");
        Log.d(TAG,"is_ad - " + mFirebaseRemoteConfig.getBoolean("is_ad"));
        Log.d(TAG,"is_int_ad - " + mFirebaseRemoteConfig.getBoolean("is_int_ad"));
        Log.d(TAG,"banner_id - " + mFirebaseRemoteConfig.getString("banner_id"));
        Log.d(TAG,"detail_id - " + mFirebaseRemoteConfig.getString("detail_id"));
        Log.d(TAG,"interstitial_id - " + mFirebaseRemoteConfig.getString("interstitial_id"));
        Log.d(TAG,"chart_id - " + mFirebaseRemoteConfig.getString("chart_id"));
        Log.d(TAG,"full_detail_id - " + mFirebaseRemoteConfig.getString("full_detail_id"));
        Log.d(TAG,"fb_id - " + mFirebaseRemoteConfig.getString("fb_id"));
        long startIntialTime = System.currentTimeMillis();
        // Wait up to 10 seconds for fetch and activate to finish
        while (System.currentTimeMillis()-startIntialTime < 10000L
                && !fetchDone.get()){

        }
        Log.d(TAG,"remote fetch activate process complete so returning back in - time -"
                +(System.currentTimeMillis()-startIntialTime));
        return true;
    }

    /**
     * Each getter reads the singleton afresh at call time, so its result changes once a later
     * activation lands.
     */
    public static boolean isAd() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_ad");
    }

    public static boolean isIntAd() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_int_ad");
    }

    public static String getBannerId() {
        return FirebaseRemoteConfig.getInstance().getString("banner_id");
    }

    public static String getInterstitialId() {
        return FirebaseRemoteConfig.getInstance().getString("interstitial_id");
    }

    public static String getDetailId() {
        return FirebaseRemoteConfig.getInstance().getString("detail_id");
    }

    public static String getChartId() {
        return FirebaseRemoteConfig.getInstance().getString("chart_id");
    }

    public static String getFullDetailId() {
        return FirebaseRemoteConfig.getInstance().getString("full_detail_id");
    }
    /**
     * Unlike the other getters, this one catches any exception from the lookup and returns the
     * fixed fallback "G" instead.
     */
    public static String getWMDataSource(){
        try {
            return FirebaseRemoteConfig.getInstance().getString("wm_d_source");
        } catch (Exception e) {
            Log.d(TAG, "getWMDataSource: Exception ",e);
            return "G";
        }
    }

    public static String getFBId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_id");
    }
}
