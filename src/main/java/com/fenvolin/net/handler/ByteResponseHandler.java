package com.fenvolin.net.handler;

import java.io.UnsupportedEncodingException;

import com.fenvolin.net.request.Request;

import org.apache.http.Header;

/**
 * Decodes the response bytes into a string with the configured charset and hands it to
 * {@link #onSuccess(Request, int, Header[], String)} or
 * {@link #onFailure(Request, int, Header[], String, Throwable)}.
 */
public abstract class ByteResponseHandler extends ByteArrayResponseHandler {

    private String charset;

    /**
     * Defaults to UTF-8.
     */
    public ByteResponseHandler() {
        this("UTF-8");
    }

    public ByteResponseHandler(String charset) {
        this.charset = charset;
    }

    /**
     * Fired when a request returns successfully, override to handle in your own code
     *
     * @param headers  the headers of the HTTP response
     * @param response the body of the HTTP response from the server
     */
    public abstract void onSuccess(Request request, int statusCode, Header[] headers, String response);

    /**
     * Fired when a request fails, override to handle in your own code
     *
     * @param headers  the headers of the HTTP response
     * @param response the body of the HTTP response from the server
     * @param error    the underlying cause of the failure
     */
    public void onFailure(Request request, int statusCode, Header[] headers, String response, Throwable error) {
    }

    /**
     * Bytes that are null, or that cannot be decoded in the charset, reach the string callback as
     * null.
     */
    @Override
    public final void onSuccess(Request request, int statusCode, Header[] headers, byte[] successResponseBytes) {
        onSuccess(request, statusCode, headers, decodeBytes(successResponseBytes, charset));
    }

    @Override
    public final void onFailure(Request request, int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable error) {
        // Marks the request with the custom header request_result=1 before delegating, so request
        // must not be null. The mark is read back through getHeader, not getHeaders.
        request.setHeader("request_result", "1");
        onFailure(request, statusCode, headers, decodeBytes(errorResponseBytes, charset), error);
    }

    private String decodeBytes(byte[] bytes, String charset) {
        try {
            return bytes != null ? new String(bytes, charset) : null;
        } catch (UnsupportedEncodingException ex) {
            logger.error("Encoding response into string failed");
            return null;
        }
    }
}
