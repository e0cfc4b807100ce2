// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not served here).
// The app only asks for the instance, which turns crash reporting on; this one reports nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }
}
