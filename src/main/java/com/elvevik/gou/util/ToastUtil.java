package com.elvevik.gou.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** A short toast of a string resource. */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
