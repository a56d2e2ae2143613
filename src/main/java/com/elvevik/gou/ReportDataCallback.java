/*
 * Request callback for ReportTaobaoDataService whose success and failure handlers both have empty
 * bodies, so report responses produce no action whatever their code.
 */
package com.elvevik.gou;

import com.elvevik.gou.request.MessageHandler;
import com.fenvolin.net.handler.RequestException;

class ReportDataCallback extends MessageHandler {

    final ReportTaobaoDataService service;

    ReportDataCallback(ReportTaobaoDataService service) {
        this.service = service;
    }

    @Override
    protected void onFailure(int code, RequestException exception) {
    }

    @Override
    protected void onSuccess(int code, Object o) {
    }
}
