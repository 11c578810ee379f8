/* Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): never raised here. */
package com.google.android.ump;

public class FormError {
}
