// Stand-in for Firebase Crashlytics, written for this project; nothing is reported anywhere.
package com.google.firebase.crashlytics;

/**
 * Crash reporter that drops what it is given.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Unlike Crashlytics, which keeps this as a non-fatal report, nothing is stored.
     */
    public void recordException(Throwable throwable) {
    }
}
