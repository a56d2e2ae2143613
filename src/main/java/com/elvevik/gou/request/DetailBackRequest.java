/*
 * Sends its parameters to the detailBack endpoint and returns the parsed response object
 * unchanged; no Message is passed to the base class.
 */
package com.elvevik.gou.request;

import android.content.Context;

import java.util.Map;

import com.elvevik.gou.config.ServerUrls;

public class DetailBackRequest extends BaseRequest {

    public DetailBackRequest(Context context, Map<String, String> params) {
        super(context, params);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "detailBack.do";
    }

    @Override
    public Object parseResponse(Object src) {
        return src;
    }
}
