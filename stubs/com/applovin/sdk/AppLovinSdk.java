// Stand-in for the AppLovin ad SDK, which is not rebuilt: initialising it does nothing.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
