// Stand-in for the Umeng update SDK: no-ops, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }
}
