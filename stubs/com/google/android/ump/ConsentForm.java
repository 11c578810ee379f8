/* Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): no form is shown. */
package com.google.android.ump;

public interface ConsentForm {
}
