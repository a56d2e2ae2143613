/*
 * Bridges JSON responses to typed results. Both array and object results go through the subclass's
 * parseResponse. A non-null value goes to onSuccess and anything else to onFailure, and transport
 * errors are forwarded to onFailure as well.
 */
package com.elvevik.gou.request;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.net.request.Request;

public abstract class ParsedResponseHandler extends JsonResponseHandler {
	protected abstract Object parseResponse(Object response) throws Exception;

	protected abstract void onSuccess(Header[] headers, Object responseObject);

	protected abstract void onFailure(Header[] headers, RequestException error);

	/**
	 * Marked final, so subclasses customise only the parsing and the two callbacks.
	 */
	@Override
	public final void dispatchError(Request req, Header[] headers, RequestException e) {
		notifyFailure(headers, e);
	}

	@Override
	public final void onArrayResult(Request req, Header[] headers, JSONArray responseArray) {
		try {
			Object response = parseResponse(responseArray);
			// A null parse result is reported as a failure with status 200, and its message embeds
			// the raw response.
			if (response != null) {
				onSuccess(headers, response);
			} else {
				notifyFailure(headers, new RequestException(req, 200, new RuntimeException("Request was successful, but parse the response data returned empty，data[" + responseArray.toString() + "]")));
			}
		} catch (Exception e) {
			notifyFailure(headers, new RequestException(req, 200, e));
		}
	}

	@Override
	public final void onObjectResult(Request req, Header[] headers, JSONObject response) {
		try {
			Object result = parseResponse(response);
			if (result != null) {
				onSuccess(headers, result);
			} else {
				notifyFailure(headers, new RequestException(req, 200, new RuntimeException("Request was successful, but parse the response data returned empty，data[" + response.toString() + "]")));
			}
		} catch (Exception e) {
			notifyFailure(headers, new RequestException(req, 200, e));
		}
	}

	private void notifyFailure(Header[] headers, RequestException e) {
		onFailure(headers, e);
	}
}
