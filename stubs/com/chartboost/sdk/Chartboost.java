// Stand-in for the Chartboost ad SDK, which is not rebuilt: no ad is ever shown.
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Answers whether a showing ad took the back key: never, as no ad shows. */
    public static boolean onBackPressed() {
        return false;
    }
}
