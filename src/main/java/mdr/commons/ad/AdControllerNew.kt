/*
 * Manages one banner ad and one interstitial ad for a hosting activity through the Mobile Ads SDK.
 * loadAd attaches an AdView to the container and waits for the first layout pass before requesting
 * a banner sized to the container's width. Each banner load or failure then asks for a single
 * interstitial, which showInterstitialInside displays only while the app is visible and two time
 * gates have passed. The host must forward its lifecycle to pause, resume, start, stop and
 * destroy, since these update the shared timestamps, the background flag and the banner.
 */
package mdr.commons.ad

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import mdr.commons.cofig.RemoteConfigUtil

/**
 * Extends AdListener so that this instance can itself receive the banner's load callbacks, but
 * loadAd registers it only when an interstitial id is given.
 */
class AdControllerNew(
    val context: Activity,
    val ad_id_banner: String,
    val ad_id_interstitial: String?,
    val adContainerView: ViewGroup,
    val initialLoad: Boolean = false,
) :
    AdListener() {
    /**
     * Created only by loadAd when the app is not ad-free, so every later use outside the banner
     * path first checks isInitialized.
     */
    private lateinit var adView: AdView
    /**
     * Stays 0 until an interstitial is actually shown, so the first interval check in
     * showInterstitialInside compares against the epoch and always passes.
     */
    private var latestShownTime: Long = 0
    private var activityStartTime: Long = 0
    /**
     * Set by start and stop, and combined with the process lifecycle state in isAppRunning.
     */
    private var isBackGround = false
    /**
     * The global layout listener is never removed and fires on every layout pass, so this flag
     * limits the banner request to the first pass.
     */
    private var initialLayoutComplete = false
    private var interstitial: InterstitialAd? = null
    /**
     * True from the moment a request starts until that request fails, or until a shown ad is
     * dismissed or fails to show, which blocks duplicate interstitial requests.
     */
    private var isInterstitialLoaded: Boolean = false
    private var pausedAt: Long = 0

    /**
     * The request configuration and the app volume are process-wide SDK settings, and they are
     * applied again each time a controller is constructed.
     */
    init {
        if (initialLoad)
            MobileAds.initialize(context)
        val testDeviceIds =
            listOf(
                "AB7C2B6DE1A5927140546BCC3D9786CB",
                "AA2B67940D7D6D9367DA2BE3DF15541B",
                "CD3FECD52085D6739061D9387FA2FA29",
                "33BE2250B43518CCDA7DE426D04EE231",
                "E7B0ABC3676170B911AF07B9D8FFCBCA",
                "9B224BEB04CF2E5558EEB08C04652318",
                "B3EEABB8EE11C2BE770B684D95219ECB",
            )
        val configuration =
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        // Volume uses the SDK's 0 to 1 scale, so video ads play at one fifth of full volume.
        MobileAds.setAppVolume(0.2f)
        activityStartTime = System.currentTimeMillis()
    }

    /**
     * Returns an anchored adaptive banner size from a width in dp. For example, an unmeasured
     * container on a 1080 px wide window at density 2.75 gives 1080 / 2.75 = 392 dp after
     * truncation.
     */
    private fun getAdSize(): AdSize {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        val outMetrics: DisplayMetrics
        val widthPixels: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For Android 11: undeprecated new APIs to get display metrics
            widthPixels = context.windowManager.currentWindowMetrics.bounds.width()
        } else {
            // Before Android 11: using the deprecated display metrics
            outMetrics = DisplayMetrics()
            @Suppress("DEPRECATION") context.windowManager.defaultDisplay.getMetrics(outMetrics)
            widthPixels = outMetrics.widthPixels
        }
        // The width is 0 when the container has not been laid out, and then the window width is
        // used instead.
        val adWidthPixels = adContainerView.width.toFloat()
        val density = context.resources.displayMetrics.density
        val adWidth =
            ((if (adWidthPixels == 0f) widthPixels.toFloat() else adWidthPixels) / density).toInt()
        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * Load banner and full screen ad.
     */
    fun loadAd() {
        try {
            if (!StaticData.isAdFree(context)) {
                adView = AdView(context)
                adContainerView.addView(adView)
                if (ad_id_interstitial != null)
                    adView.adListener = this
                // By the time this runs the container has been measured, so getAdSize can use the
                // container's real width.
                adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
                    if (!initialLayoutComplete) {
                        initialLayoutComplete = true
                        loadBanner()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading banner", e)
        }
    }

    private fun loadBanner() {
        // Create an ad request.
        // Start loading the ad in the background.
        adView.adUnitId = ad_id_banner
        adView.adSize = getAdSize()
        val extras = Bundle()
        if (StaticData.isEEA()) {
            Log.d("EEA", "EEA so only non personalize")
            // The npa extra set to "1" asks the AdMob adapter for non-personalized ads only.
            extras.putString("npa", "1")
        }
        val adRequestBuilder =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .addKeyword("Finance")
        adView.loadAd(adRequestBuilder.build())
    }

    /**
     * The interstitial request follows the banner in both the success case and the failure case,
     * so a banner error does not prevent an interstitial from loading.
     */
    override fun onAdLoaded() {
        Log.d(TAG, "banner - onAdLoaded")
        if (!isInterstitialLoaded && ad_id_interstitial != null)
            loadInterstitial()
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        Log.d(TAG, "banner - onAdFailedToLoad - Error - $e")
        if (!isInterstitialLoaded && ad_id_interstitial != null)
            loadInterstitial()
    }

    /**
     * Loads only when the remote config flag is on, the app is visible, no request is loading or
     * loaded, the package name does not end in "pro", the app is not ad-free and the id is not
     * blank.
     */
    private fun loadInterstitial() {
        try {
            if (RemoteConfigUtil.isIntAd() && isAppRunning()) {
                if (!isInterstitialLoaded && context != null && !context.packageName.endsWith("pro")
                    && !StaticData.isAdFree(context)
                ) {
                    if (ad_id_interstitial != null && !ad_id_interstitial.isBlank()) {
                        // Set before the asynchronous load begins, so another banner callback that
                        // arrives during the request does not start a second one.
                        isInterstitialLoaded = true
                        val extras = Bundle()
                        if (StaticData.isEEA()) {
                            Log.d("EEA", "EEA so only non personalize interstitial")
                            extras.putString("npa", "1")
                        }
                        val adRequestBuilder =
                            AdRequest.Builder().addNetworkExtrasBundle(
                                AdMobAdapter::class.java,
                                extras
                            ).addKeyword("Finance")
                        InterstitialAd.load(
                            context,
                            ad_id_interstitial,
                            adRequestBuilder.build(),
                            object : InterstitialAdLoadCallback() {
                                override fun onAdLoaded(iAd: InterstitialAd) {
                                    Log.d(TAG, "onAdLoaded: interstitial")
                                    // The interstitial is kept here until it is dismissed or until
                                    // destroy clears it.
                                    interstitial = iAd
                                    isInterstitialLoaded = true
                                }

                                override fun onAdFailedToLoad(e: LoadAdError) {
                                    Log.d(
                                        TAG, "onAdFailedToLoad: interstitial error - $e"
                                    )
                                    // Clearing the flag lets the next banner callback try again.
                                    isInterstitialLoaded = false
                                }
                            })
                    }
                }
            }
        } catch (e: Exception) {
            isInterstitialLoaded = false
            Log.e(TAG, "Error loading Interstitial", e)
        }
    }

    fun showInterstitial(isExit: Boolean) {
        // Intentionally blank
    }

    /**
     * Shows the interstitial only when the app is visible, more than 74,000 ms have passed since
     * start or a long resume, and more than 30 minutes have passed since the last show. For
     * example, at 60,000 ms after start nothing is shown.
     */
    fun showInterstitialInside() {
        val now = System.currentTimeMillis()
        val startDelay = now - activityStartTime
        val diffDelay = now - latestShownTime
        Log.d(TAG, "startDelay-$startDelay|diffDelay-$diffDelay")
        if (isAppRunning() && startDelay > INITIAL_DELAY_MS && diffDelay > INTERVAL_DELAY_MS) {
            if (interstitial != null) {
                interstitial?.let {
                    // The callback is attached before show, so the state updates below apply to
                    // this display.
                    it.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "onAdClicked: interstitial")
                            }

                            override fun onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(TAG, "onAdDismissedFullScreenContent: interstitial")
                                // Resetting both the flag and the reference lets the next banner
                                // callback load a fresh interstitial.
                                isInterstitialLoaded = false
                                interstitial = null
                            }

                            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                                // Called when ad fails to show.
                                Log.d(TAG, "onAdFailedToShowFullScreenContent: interstitial error - $e")
                                // Only the flag is cleared and the reference is kept, so a later
                                // loadInterstitial can replace it.
                                isInterstitialLoaded = false
                            }

                            override fun onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "onAdImpression: interstitial")
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "onAdShowedFullScreenContent: interstitial")
                                // The timestamp is taken when the ad actually appears rather than
                                // when show is called, so a failed show does not start the 30
                                // minute interval.
                                latestShownTime = System.currentTimeMillis()
                            }
                        }
                }
                interstitial?.show(context)
            }
        }
    }

    /**
     * Called when leaving the hosting activity.
     */
    fun pause() {
        Log.d(TAG, "pause")
        // resume reads this value to decide whether the start delay should be restarted.
        pausedAt = System.currentTimeMillis()
        // loadAd creates adView only when the app is not ad-free. The same applies in resume and
        // destroy.
        if (::adView.isInitialized) adView.pause()
    }

    /**
     * Called when returning to the hosting activity; restarts the initial delay after a long absence.
     */
    fun resume() {
        Log.d(TAG, "resume")
        // 15 * 60 * 1000 = 900,000 ms, which is 15 minutes. pausedAt is 0 until pause runs, so a
        // resume without a prior pause always restarts the start delay.
        if ((System.currentTimeMillis() - pausedAt) > (15 * 60 * 1000))
            activityStartTime = System.currentTimeMillis()
        if (::adView.isInitialized) adView.resume()
    }

    /**
     * Marks the host as being in the foreground.
     */
    fun start() {
        isBackGround = false
        Log.d(TAG, "start, isBackGround? : $isBackGround")
    }

    /**
     * Marks the host as being in the background.
     */
    fun stop() {
        isBackGround = true
        Log.d(TAG, "stop, isBackGround? : $isBackGround")
    }

    /**
     * Releases the banner and drops the loaded interstitial.
     */
    fun destroy() {
        Log.d(TAG, "destroy")
        if (::adView.isInitialized) adView.destroy()
        interstitial = null
    }

    /**
     * Requires both the process lifecycle to be at least STARTED and this controller not to be
     * stopped.
     */
    private fun isAppRunning(): Boolean {
        val stateForeGround = try {
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving state : ${e.localizedMessage}", e)
            // If the lifecycle state cannot be read, the process is treated as foreground, and
            // isBackGround alone decides the result.
            true
        }
        val isVisible =
            stateForeGround && !isBackGround
        Log.d(
            TAG,
            "isBackGround: $isBackGround|stateForeGround : $stateForeGround|So isAppRunning? : $isVisible"
        )
        return isVisible
    }

    companion object {
        const val TAG = "Interstitial_ad"
        /**
         * 1000 × 74 = 74,000 ms, or 1 minute 14 seconds after start before any interstitial can
         * show.
         */
        const val INITIAL_DELAY_MS = 1000L * (60 + 14)
        /**
         * 1000 × 1800 = 1,800,000 ms, which is 30 minutes between interstitial displays.
         */
        const val INTERVAL_DELAY_MS = 1000L * (60 * 30)
        const val EXIT_DELAY_MS = 1000L * (60 * 2)
    }
}
