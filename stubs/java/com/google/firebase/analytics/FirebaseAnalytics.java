package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, a usage-reporting service that needs a Firebase project's keys,
 * which this project does not have. The app only gets the instance; nothing is sent.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
