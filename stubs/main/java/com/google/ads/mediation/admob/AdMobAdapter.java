// Stand-in for the ad SDK that never fills: requests always fail with "No fill".
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
