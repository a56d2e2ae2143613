package com.fenvolin.net.handler;

import com.fenvolin.net.TaskCallback;
import com.fenvolin.net.error.NetException;
import com.fenvolin.net.request.Request;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * Callbacks for reading a response. readResponse should stop once the callback reports cancelled;
 * implementations here take contentType as the expected body length, 0 or less when unknown.
 */
public interface ResponseHandler {

    /**
     * call onStart()
     */
    public void onStart();

    /**
     * call onProgress(int)
     */
    public void onProgress(int precent);

    /**
     * call onError(NetException)
     */
    public void onError(NetException nex);

    /**
     * call onSuccess
     */
    public void onSuccess(Request request, int statusCode, Header[] headers, byte[] body);

    /**
     * call onFailure
     */
    public void onFailure(Request request, int statusCode, Header[] headers, byte[] body, Throwable error);

    /***
     * 读取相应
     *
     * @param request
     * @param headers
     * @param cnx
     * @param contentType
     * @param callback
     * @return
     * @throws Exception
     */
    public byte[] readResponse(Request request, Header[] headers, InputStream cnx, int contentType, TaskCallback callback) throws Exception;

    /**
     * call onCancel()
     */
    public void onCancel();

    /**
     * call onFinish()
     */
    public void onFinish();

    /**
     * 由ResponeHandler处理重定向
     * @return
     */
    public RedirectStrategy getRedirectStrategy();
}
