/*
 * Builds requests whose parameters travel as one encoded payload, POST by default. getQueryParams
 * wraps the common device parameters and the caller's parameters as "header" and "body" of a JSON
 * object. The JSON text goes through optional gzip and the subclass's encodeData into "edata",
 * alongside an MD5 "crc" of the plain JSON, and then extra parameters and default flags are merged
 * in. BaseRequest.getBody calls the overridden getQueryParams, so this map is what gets
 * form-encoded and sent. Subclasses supply encodeData and the "kid" value.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.net.NetContext;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class EncryptedRequest extends BaseRequest {

    private Map<String, String> extraParams;
    private boolean encrypt = true;
    private boolean gzip = false;

    /**
     * Ensures the assembled payload is logged only on this instance's first getQueryParams call.
     */
    private boolean logPending = true;

    public EncryptedRequest(Context context, String url) {
        // mode 1: POST
        this(context, 1, url);
    }

    public EncryptedRequest(Context context, int mode, String url) {
        super(context, mode, url);
    }

    /**
     * Supplies the "kid" parameter and the value in the log line; it does not override
     * BaseRequest's private method of the same name.
     */
    public abstract String updateCacheKey();

    public abstract String encodeData(byte[] param);

    protected Map<String, String> filterParams(Map<String, String> queryParams) {
        return queryParams;
    }

    /**
     * Null stays null. Otherwise the text's bytes (platform default charset) are gzipped when
     * isGzip is true and passed to encodeData when isEncrypt is true. When isEncrypt is false the
     * text is returned as given.
     */
    private String setOverrideUrl(String overrideUrl) throws Exception {
        if (overrideUrl == null) {
            return null;
        } else {
            byte[] data = overrideUrl.getBytes();
            if (isGzip()) {
                data = CodecUtil.gzip(data);
            }
            if (isEncrypt()) {
                overrideUrl = encodeData(data);
            }
            return overrideUrl;
        }
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Not an override of BaseRequest's private buildUrl. Subclasses override it to add entries
     * that take precedence over the common parameters in the JSON header.
     */
    protected Map<String, String> buildUrl() {
        return new HashMap<String, String>();
    }

    public void addExtraParams(Map<String, String> params) {
        if (extraParams == null) {
            extraParams = new IdentityHashMap<String, String>();
        }

        if (params == null || params.size() == 0) {
            return;
        }
        extraParams.putAll(params);
    }

    private Map<String, String> getCommonParams(Context context) {
        return mergeParams(buildUrl(), CommonParams.getCommonParams(context));
    }

    /**
     * The later putAll wins, so params override commonParams on equal keys.
     */
    private Map<String, String> mergeParams(Map<String, String> params, Map<String, String> commonParams) {
        Map<String, String> mergeParams = new HashMap<String, String>();

        if (commonParams != null && commonParams.size() > 0) {
            mergeParams.putAll(commonParams);
        }

        if (params != null && params.size() > 0) {
            mergeParams.putAll(params);
        }
        return mergeParams;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isGzip() {
        return gzip;
    }

    /**
     * Adds the fixed headers on every call. Once addExtraHeader has created the stored map, these
     * entries are written into that same map.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        if(headers == null){
            headers = new HashMap<String, String>();
        }
        headers.put("Accept","*/*");
        headers.put("Accept-Encoding","elvevik-zip");
        headers.put("Content-Encoding","elvevik-zip");
        headers.put("Accept-Language","en-us");

        headers.put("encryType",isEncrypt()?"1":"0");
        headers.put("gzipType",isGzip()?"1":"0");
        return headers;
    }

    public Map<String, String> getQueryParams() {

        Map<String, String> params = new HashMap<String, String>();
        try {
            // body
            JSONObject data = new JSONObject();
            data.put("header", JsonUtils.toJsonObject(getCommonParams(NetContext.getContext())));
            // The caller's parameters come from BaseRequest's map through filterParams, which by
            // default returns it unchanged.
            data.put("body", JsonUtils.toJsonObject(filterParams(super.getQueryParams())));
            params.put("edata", setOverrideUrl(data.toString()));
            // The crc is computed over the plain JSON, before gzip or encoding.
            params.put("crc", CodecUtil.md5(data.toString()));

            // log
            if (logPending) {
                log.debug("request[" + getUrl() + "] post data:[" + data.toString() + "] kid:[" + updateCacheKey() + "]");
                logPending = false;
            }
        } catch (Exception e) {
            // On any failure the map simply lacks edata and crc; the remaining entries are still
            // added.
            log.error("An exception occurred when assembling the request parameters", e);
        }

        Map<String, String> commonParams = getExtraParams();
        if (commonParams != null && commonParams.size() > 0) {
            // Extras are merged after edata and crc, so an extra with either key replaces it. The
            // defaults below are added only for keys still absent.
            params.putAll(commonParams);
        }

        String apiVersion = SystemInfo.getApiVersion(NetContext.getContext());
        if (!params.containsKey("apiv") && !TextUtils.isEmpty(apiVersion)) {
            params.put("apiv", apiVersion);
        }

        if (!params.containsKey("platform")) {
            params.put("platform", "android");
        }

        if (!params.containsKey("kid")) {
            params.put("kid", updateCacheKey());
        }

        if(!params.containsKey("encryType")){
            params.put("encryType",isEncrypt()?"1":"0");
        }

        if(!params.containsKey("gzipType")){
            params.put("gzipType",isGzip()?"1":"0");
        }

        return params;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}
