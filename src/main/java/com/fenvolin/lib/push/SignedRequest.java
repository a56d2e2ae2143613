/*
 * Request to the push upload service whose body is encoded by the encrypt helper.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.elvevik.fenvolin.util.SafeUtil;
import com.fenvolin.net.request.EncryptedRequest;

class SignedRequest extends EncryptedRequest {

    private Context context;

    public SignedRequest(Context context, String api) {
        super(context, api);
        this.context = context.getApplicationContext();
    }

    @Override
    public String updateCacheKey() {
        // This fixed string is also passed to the encrypt helper in encodeData.
        return "3.0.1";
    }

    @Override
    public String encodeData(byte[] data) {
        // Stores the application context from the constructor, so the request holds no activity.
        return SafeUtil.encrypt(context, data, updateCacheKey());
    }


}
