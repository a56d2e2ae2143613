/*
 * Sends a basic account-info update to account/updateBasicInfo.do and hands back the raw response
 * unparsed.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.elvevik.gou.config.ServerUrls;

import java.util.Map;

public class UpdateBasicInfoRequest extends BaseRequest {
    public UpdateBasicInfoRequest(Context context, Map<String, String> params,
            Message msg) {
        super(context, params, msg);
    }

    @Override
    public Object parseResponse(Object response) {
        // The response is returned as received, so callers interpret its shape themselves.
        return response;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "account/updateBasicInfo.do";
    }

}
