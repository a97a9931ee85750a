/*
 * Stand-in for the Avocarrot ad SDK's interstitial, which no package registry serves.
 * It loads and shows no ads: an ad is never ready.
 */
package com.avocarrot.androidsdk;

import android.app.Activity;

public class AvocarrotInterstitial {
    public AvocarrotInterstitial(Activity activity, String apiKey, String placementKey) {
    }

    public boolean isReady() {
        return false;
    }

    public void loadAd() {
    }

    public void showAd() {
    }
}
