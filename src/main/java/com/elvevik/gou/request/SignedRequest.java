/*
 * EncryptedRequest subclass whose encodeData passes the request bytes, the app context and the
 * string from updateCacheKey to SafeUtil.a.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.text.TextUtils;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.fenvolin.util.SafeUtil;
import com.fenvolin.net.request.EncryptedRequest;

public class SignedRequest extends EncryptedRequest {

    private String version;

    public SignedRequest(Context context, String overrideHost) {
        super(context, overrideHost);
    }

    @Override
    public String updateCacheKey() {
        // Returns the stored version string, or "1.0.0" when it is null or empty.
        return TextUtils.isEmpty(version)?"1.0.0":version;
    }

    @Override
    public String encodeData(byte[] requestData) {
        return SafeUtil.a(AppUtils.getAppContext(), requestData, updateCacheKey());
    }

    /**
     * Stores its argument as the version string that updateCacheKey returns.
     */
    public void setOverrideUrl(String host) {
        version = host;
    }
}
