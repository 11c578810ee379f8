/* Stand-in for Google's User Messaging Platform (see UserMessagingPlatform). */
package com.google.android.ump;

import android.app.Activity;

/**
 * Declares only the update request, unlike the real interface, which also reports consent status.
 */
public interface ConsentInformation {
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
