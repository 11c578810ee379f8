/* Stand-in for Google's User Messaging Platform: no consent form is needed, every update succeeds. */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        // Succeeds before the call returns; the library first asks a server.
        return (activity, parameters, success, failure) -> success.onConsentInfoUpdateSuccess();
    }
}
