/*
 * Builds the request sent to the analysis server. buildUrl supplies the device identity fields as
 * parameters. encodeData encrypts the body through SafeUtil, passing the string from
 * updateCacheKey as its last argument, so that string and the encryption stay tied together.
 */
package com.fenvolin.lib.analysis;

import android.content.Context;

import com.elvevik.fenvolin.util.SafeUtil;
import com.fenvolin.net.request.EncryptedRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *	adjust all request parameters which will be send to server .	
 */
class AnalysisRequest extends EncryptedRequest {

    private Context appContext;

    public AnalysisRequest(Context context, String url) {
        super(context, url);
        this.appContext = context.getApplicationContext();
    }

    /**
     * @return analysis version 
     */
    @Override
    public String updateCacheKey() {
        return "3.0.1";
    }

    @Override
    public String encodeData(byte[] result) {
        return SafeUtil.encrypt(this.appContext, result, this.updateCacheKey());
    }
    
    /**
     * adjust all request parameters which will be send to server .
     * 
     */
    @Override
    protected Map<String, String> buildUrl() {
        Map<String,String> params = new HashMap<String,String>();
        DeviceIdentity identity = IdentityManager.getIdentity(this.appContext);
        if(identity != null){
            // In debug mode the debug suid is sent under the same suid key. When no identity is
            // available, the map is returned empty.
            params.put("suid", Analytics.debug?identity.suidDebug:identity.suid);
            params.put("cuid", identity.cuid);
            params.put("imei", identity.imei);
            params.put("mac", identity.mac);
        }
        return params;
    }
}
