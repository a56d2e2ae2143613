// Stand-in for the Flurry analytics SDK (repackaged): no-ops so the app's calls run.
package com.elvevik.fenvolin.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
