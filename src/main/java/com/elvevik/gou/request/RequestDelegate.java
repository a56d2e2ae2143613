/*
 * Adapts a BaseRequest to the ParsedResponseHandler callbacks: parsing, success and failure are
 * each forwarded to the wrapped request.
 */
package com.elvevik.gou.request;

import org.apache.http.Header;

import com.fenvolin.net.handler.RequestException;

class RequestDelegate extends ParsedResponseHandler {
    final BaseRequest request;
    
    RequestDelegate(BaseRequest request) {
        super();
        this.request = request;
    }

    @Override
    protected Object parseResponse(Object response) throws Exception {
        return request.parseResponse(response);
    }

    @Override
    protected void onFailure(Header[] headers, RequestException error) {
        request.onFailure(error);
    }

    @Override
    protected void onSuccess(Header[] headers, Object response) {
        request.onSuccess(headers, response);
    }
    
}
