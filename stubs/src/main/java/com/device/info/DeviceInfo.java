// Stand-in for the device-info tracking SDK: no-ops so the app's calls run.
package com.device.info;

import android.content.Context;

public class DeviceInfo {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
