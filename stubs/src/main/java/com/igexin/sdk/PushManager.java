// Stand-in for the Getui push SDK: no-ops; tests send the push broadcasts themselves.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }
}
