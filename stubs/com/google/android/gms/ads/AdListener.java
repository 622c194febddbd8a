// Stand-in for Google Mobile Ads' AdListener: the callback an InterstitialAd stand-in calls when its load answers.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
