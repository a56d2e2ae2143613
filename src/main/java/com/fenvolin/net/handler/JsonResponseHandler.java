/*
 * JSON response handling with decoding and error reporting. decode decrypts bodies flagged by the
 * encryStatus header and then gunzips those flagged by gzipType. The onJsonArray and onJsonObject
 * overrides check the parsed payload for a server error and either pass it to the onArrayResult or
 * onObjectResult hooks or wrap it in a RequestException for reportResult. reportResult calls the
 * overridable dispatchError, marks the request with a request_result header, and forwards proxy
 * errors to Monitor.
 */
package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.elvevik.fenvolin.util.SafeUtil;
import com.fenvolin.lib.monitor.ErrorTypes;
import com.fenvolin.lib.monitor.Monitor;
import com.fenvolin.net.NetContext;
import com.fenvolin.net.request.EncryptedRequest;
import com.fenvolin.net.request.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JsonResponseHandler extends JsonResponseHandler2 {

    /**
     * 根据url返回路径,解析失败时返回原url
     *
     * @param url
     * @return
     */
    private String parseResponse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url;
        try {
            URL u = new URL(url);
            path = u.getPath();
        } catch (Exception e) {

        }
        return path;
    }

    private String getHeaderValue(Header[] headers, String key) {
        if (headers != null && !TextUtils.isEmpty(key)) {
            for (int i = 0; i < headers.length; i++) {
                // Names match case-insensitively and the first match wins; null headers or an
                // empty key give null.
                if (headers[i].getName().equalsIgnoreCase(key)) {
                    return headers[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * 是否是压缩过的Gzip
     *
     * @return
     */
    private boolean isGzipped(Header[] headers) {
        String gzipType = getHeaderValue(headers, "gzipType");
        // Only the value "1" counts as gzipped; a missing header means plain content.
        if (!TextUtils.isEmpty(gzipType) && "1".equalsIgnoreCase(gzipType)) {
            return true;
        }
        return false;
    }

    /**
     * 解压
     *
     * @param content
     * @return
     */
    private static byte[] gunzip(byte[] content) {
        byte[] bytes = null;
        if (content == null || content.length == 0) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream is = new ByteArrayInputStream(content);
        try {
            GZIPInputStream gis = new GZIPInputStream(is);
            byte[] tmpBytes = new byte[256];
            // Reads in 256-byte chunks until the stream returns -1.
            for (int n; (n = gis.read(tmpBytes)) >= 0; ) {
                bos.write(tmpBytes, 0, n);
            }

            bytes = bos.toByteArray();
        } catch (IOException e) {
            // On a corrupt or truncated stream the error is logged and null is returned.
            logger.error("uncompress error", e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }


    // 返回处理错误
    public void dispatchError(Request request, Header[] headers, RequestException e) {
        // The default just logs the error; subclasses override it to react to failures.
        if (e != null) {
            logger.error(e.toString());
        }
    }

    /**
     * Empty hook for a successful object payload; subclasses override it.
     */
    public void onObjectResult(Request request, Header[] headers, JSONObject jsonObject) {

    }

    /**
     * Empty hook for a successful array payload.
     */
    public void onArrayResult(Request request, Header[] headers, JSONArray jsonObjs) {

    }

    // 分发Object
    private void dispatchObject(Request request, Header[] headers, JSONObject jsonObject) {
        onObjectResult(request, headers, jsonObject);
    }

    public void dispatchArray(Request request, Header[] headers, JSONArray jsonObjs) {
        onArrayResult(request, headers, jsonObjs);
    }

    /**
     * 是否是加密
     *
     * @return
     */
    private boolean isEncrypted(Header[] headers) {
        String encryStatus = getHeaderValue(headers, "encryStatus");
        if (!TextUtils.isEmpty(encryStatus) && "1".equalsIgnoreCase(encryStatus)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onFailure(Request request, int statusCode, Header[] headers, String rawResponse, Throwable throwable) {
        // Transport failures become a RequestException carrying the HTTP status and cause, and go
        // through reportResult.
        reportResult(request, headers, new RequestException(request, statusCode, throwable));
    }

    @Override
    public final void onJsonArray(Request request, int statusCode, Header[] headers, JSONArray jsonObjs) {
        try {
            logger.debug("request[" + request.getUrl() + "] response\uff1a[" + jsonObjs.toString() + "]");
            // An array whose first object has a code field is an error, e.g.
            // [{"code":401,"message":"denied"}] is reported with 401 and denied. An empty array or
            // a non-object first element throws and lands in the catch.
            JSONObject error = jsonObjs.getJSONObject(0);
            if (error.has("code")) {
                int errorCode = error.optInt("code");
                String errorMsg = error.optString("message");
                reportResult(request, headers, new RequestException(request, errorCode, errorMsg));
            } else {
                dispatchArray(request, headers, jsonObjs);
            }
        } catch (Exception e) {
            // Parse failures and exceptions thrown by the array hook are reported as errors with
            // code 200.
            reportResult(request, headers, new RequestException(request, 200, e));
        }
    }

    @Override
    public final void onJsonObject(Request request, int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            logger.debug("request[" + request.getUrl() + "] response\uff1a[" + jsonObject.toString() + "]");
            JSONObject status = jsonObject.optJSONObject("status");
            // A missing status block is logged but treated as code 0, so the payload is still
            // dispatched as a success.
            if (status == null) {
                logger.error("Format is not correct, there is no status field\uff0curl\uff1a[" + request.getUrl() + "]");
                status = new JSONObject();
                status.put("code", 0);
            }
            // optInt and optString give 0 and an empty string for absent keys, so either field
            // naming works; {"code":0,"status_code":3} sums to 3 and is an error.
            int code = status.optInt("code") + status.optInt("status_code");
            String errdetail = status.optString("description") + status.optString("status_reason");
            if (code != 0) {
                reportResult(request, headers, new RequestException(request, code, errdetail));
            } else {
                dispatchObject(request, headers, jsonObject);
            }
        } catch (Exception e) {
            // As in onJsonArray, exceptions from parsing or from the object hook are reported with
            // code 200.
            reportResult(request, headers, new RequestException(request, 200, e));
        }
    }

    @Override
    public byte[] decode(Request request, Header[] headers, byte[] content) throws Exception {
        // Decryption runs before gunzip, so flagged bodies are expected to be compressed first and
        // then encrypted.
        if (isEncrypted(headers)) {
            String kid = null;
            if (request instanceof EncryptedRequest) {
                kid = ((EncryptedRequest) request).updateCacheKey();
            }
            // An encrypted body needs an EncryptedRequest that yields a non-empty key id; anything
            // else throws.
            if (TextUtils.isEmpty(kid)) {
                throw new RuntimeException("kid must be empty");
            }
            content = SafeUtil.decrypt(NetContext.getContext(), content, kid, false);
        }

        if (isGzipped(headers)) {
            content = gunzip(content);
        }

        return content;
    }

    public final void reportResult(Request request, Header[] headers, RequestException e) {
        dispatchError(request, headers, e);
        // Set whenever an error result is reported, after dispatchError has run.
        request.setHeader("request_result", "1");

        reportProxyError(request, headers, e);
    }

    /**
     * 上报代理错误至监控
     *
     * @param request
     * @param e
     */
    public final void reportProxyError(Request request, Header[] headers, RequestException e) {
        try {
            // Nothing is sent when Monitor is not ready or the URL is an image URL.
            if (!Monitor.isReady() || Monitor.isImageUrl(request.getUrl())) {
                return;
            }

            /*Monitor简单监控*/
            if (e != null && e.isProxyError()) {
                Map<String, String> params = new HashMap<String, String>();
                // Sends a structured ERROR_PROXY report whose status is the absolute error code.
                params.put("status", "" + Math.abs(e.getErrorCode()));
                params.put("error", "" + e.getErrorMessage());
                params.put("url", request.getUrl());

                Monitor.reportError(ErrorTypes.ErrorType.ERROR_PROXY, params);
            }

            /*Monitor简单监控上报错误次数*/
            if (e != null && e.isProxyError()) {
                StringBuffer sb = new StringBuffer();
                // Also sends a text line such as [proxy]-/api/x-timeout(-3) for path /api/x,
                // message timeout and code -3.
                String msg = sb.append("[proxy]-").append(parseResponse(request.getUrl()) + "-").append(e.getErrorMessage() + "(").append(e.getErrorCode() + ")").toString();
                Monitor.reportError(msg);
            }

            logger.debug("Is proxy error[" + e.isProxyError() + "]");
        } catch (Exception ex) {
            // Exceptions raised while reporting are logged and not rethrown.
            logger.error("report proxy error", ex);
        }
    }

}
