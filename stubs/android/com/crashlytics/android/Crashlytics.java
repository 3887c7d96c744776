/*
 * Stand-in for the Crashlytics crash-reporting service, which is not served here. It holds the
 * one member the app calls and writes the reported exception to the Android log instead of
 * sending it to the service.
 */
package com.crashlytics.android;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        android.util.Log.e(TAG, "Reported exception", throwable);
    }
}
