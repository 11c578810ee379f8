/* Stand-in for Google Mobile Ads (AdMob): why an ad did not load; no ad is ever served. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
