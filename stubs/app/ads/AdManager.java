/*
 * Stand-in for the interstitial ad manager of the ad SDK, which cannot be had here: there is no ad
 * network, so it configures nothing and shows no ad.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class AdManager {

    public AdManager(String adUnitId, String tag) {
    }

    public static void configure(Context context, boolean testMode, List<String> testDevices) {
    }

    public void show(Activity activity) {
    }
}
