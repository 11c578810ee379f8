/* Stand-in for Google Mobile Ads (AdMob): why an ad did not load; no ad is ever served. */
package com.google.android.gms.ads;

public class LoadAdError {
    public LoadAdError(String message) {
    }
}
