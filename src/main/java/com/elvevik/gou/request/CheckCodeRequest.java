/*
 * Asks the server to send a check code and returns the result's success flag as a Boolean; a
 * missing field or wrong type is logged and returned as false instead of throwing.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;

public class CheckCodeRequest extends BaseRequest {
	public CheckCodeRequest(Context context, Map<String, String> args, Message msg){
		super(context, args, msg);
	}

    @Override
    public Object parseResponse(Object response) {
        boolean success = false;
        try {
            JSONObject resp = (JSONObject) response;
            JSONObject result = resp.getJSONObject("result");
            success = result.getBoolean("success");
        } catch (Exception e) {
            log.error("parse get check code error", e);
        }
        return success;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost+"account/getCheckCode.do";
    }
}
