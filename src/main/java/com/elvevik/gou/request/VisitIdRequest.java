/*
 * Obtains a visitor id for guest use: the server's userID is saved as the guest token only when
 * none is stored yet. A parse failure or a failed request falls back to
 * AccountHelper.generateGuestId. ReportManager is notified after every parsed response, even when
 * the id was not saved.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.report.ReportManager;
import com.fenvolin.net.handler.RequestException;

public class VisitIdRequest extends BaseRequest {

    public VisitIdRequest(Context context){
        super(context);
    }
    @Override
    public Object parseResponse(Object response) {
        JSONObject resp = (JSONObject) response;
        try {
            JSONObject result = resp.getJSONObject("result");
            String visitId = result.getString("userID");
            if (TextUtils.isEmpty(AccountHelper.getGuestToken(context))){
                AccountHelper.saveGuestToken(context, visitId);
            }
        } catch (Exception e) {
            log.error("parse sms temp error", e);
            AccountHelper.generateGuestId(context);
        }
        ReportManager.onAccountChanged(context);
        return resp;
    }

    @Override
    public void onFailure(RequestException exception) {
        // The base failure handling runs first, then a local guest id is generated in place of the
        // server one.
        super.onFailure(exception);
        AccountHelper.generateGuestId(context);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost+"getNewVisitID.do";
    }

}
