/*
 * Runnable that looks up one baby id in the local baby collection and, when that row's
 * sub_app_name is missing or empty, runs a BabyDetailRequest for the id so its details are
 * fetched. It reads through the app's ContentResolver and closes the cursor itself.
 */
package com.elvevik.gou.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.BabyDetailRequest;

import java.util.HashMap;
import java.util.Map;

final class BabyNameLoader implements Runnable {

    final String babyId;

    BabyNameLoader(String babyId) {
        this.babyId = babyId;
    }

    @Override
    public void run() {
        Context context = AppUtils.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                FenvolinContract.BabyCollectionColumns.CONTENT_URI,
                new String[] { "sub_app_name" },
                "baby_id='" + babyId
                        + "'", null, null);
        if (cursor != null) {
            // Only the first matching row is checked; when no row matches, no request is made.
            if (cursor.moveToNext()) {
                // An empty name column is what triggers the detail request; a row with a filled
                // name is left alone.
                if (TextUtils.isEmpty(cursor.getString(0))) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", babyId);
                    BabyDetailRequest request = new BabyDetailRequest(context,
                            params);
                    request.execute();
                }
            }
            cursor.close();
        }
    }
}
