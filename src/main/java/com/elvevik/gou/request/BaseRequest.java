/*
 * Base for network requests: a subclass supplies the URL and parseResponse, while execute builds a
 * SignedRequest from that URL, the version and the query parameters and passes it to RequestSender
 * with a RequestDelegate callback. Outcomes go to an optional Android Message, with arg1 set to 1
 * and the content on success, or to 2 and the RequestException on failure. When no Message was
 * given, results are not posted anywhere.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.RequestSender;
import com.fenvolin.net.handler.JsonResponseHandler2;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.net.request.Request;

import java.util.Map;

import org.apache.http.Header;

public abstract class BaseRequest{
	
	/**
	 * Target for the result; null means onSuccess and onFailure post nothing.
	 */
	private Message message;
	protected Map<String, String> params;
	private Map<String, String> extraParams;
    protected Context context;
	
    /**
     * All constructors chain to the three-argument one, so params and message default to null.
     */
    public BaseRequest(Context context, Map<String, String> params) {
        this(context, params, null);
	}
	
    public BaseRequest(Context context, Map<String, String> params, Message message) {
        this.context = context;
		this.params = params;
		this.message = message;
	}
	
	public BaseRequest(Context context){
        this(context, null, null);
    }
    
    public BaseRequest(Context context, Message message) {
        this(context, null, message);
    }
	
	protected abstract String getUrl();
	
	/**
	 * Its value is passed to setEncrypt when the task is built; subclasses may override it.
	 */
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * Passed to setOverrideUrl on every task this request builds.
	 */
	protected String getVersion() {
		return "1.0.0";
	}

	public void execute() {
		RequestSender.execute(buildTask(), callback);
	}

	/**
	 * A new task is built on each execute call; null or empty parameter maps are not added at all.
	 */
	private Request buildTask() {
	    SignedRequest task = new SignedRequest(context, getUrl());
		task.setEncrypt(isEnabled());
		task.setOverrideUrl(getVersion());
		if(params != null && params.size() > 0) {
			task.addQueryParams(params);
		}
		if(extraParams != null && extraParams.size() > 0) {
			task.addExtraParams(extraParams);
		}
		return task;
	}

	/**
	 * The tag goes into arg1 and the payload into obj before the Message is sent to its target.
	 */
	private void postResult(int tag, Object result) {
		// 消息发送
		if (message != null) {
			message.arg1 = tag;
			message.obj = result;
			message.sendToTarget();
		}
	}

	/**
	 * Created during construction with this object, so one delegate serves every execute call of
	 * this request.
	 */
	private JsonResponseHandler2 callback = new RequestDelegate(this);

	/**
	 * Tag 1 marks success for the receiving handler.
	 */
	public void onSuccess(Header[] headers, Object content) {
		postResult(1, content);
	}

	/**
	 * Tag 2 marks failure, with the exception as the payload.
	 */
	public void onFailure(RequestException requestException) {
		postResult(2, requestException);
	}

	/**
	 * 解析请求结果
	 * 
	 * @param result
	 * @return
	 * @throws Exception
	 */
	protected abstract Object parseResponse(Object result) throws Exception;

    protected static final Logger log = Logger.getLogger("net");

}
