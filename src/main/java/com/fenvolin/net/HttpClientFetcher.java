/*
 * Sends a Request through a freshly created AndroidHttpClient and returns its HttpResponse;
 * RequestSender picks this fetcher below SDK level 9. execute builds a GET or POST from the
 * request's mode, copies its headers and sets both timeouts. The client's user agent comes from
 * the app package, and on WAP networks it routes through the carrier proxy.
 */
package com.fenvolin.net;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.request.Request;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * android2.3以下使用httpclient来发送网络请求
 * 
 */
class HttpClientFetcher implements Fetcher {
    private HttpUriRequest request;
    private Logger logger = Logger.getLogger("net");

    private static void setBody(HttpEntityEnclosingRequestBase entityPost, Request request) {
        HttpEntity entity = request.getBody();
        if (entity != null) {
            entityPost.setEntity(entity);
        }
    }

    private static void applyHeaders(HttpUriRequest request, Map<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.setHeader(key, headers.get(key));
            }
        }
    }

    private HttpClient createClient() {
        // Fallback user agent, kept when there is no context or the package lookup throws.
        // Otherwise it becomes the package name, a slash, and the installed versionName.
        String userAgent = "com.fenvolin.default/1";
        Context context = NetContext.getContext();
        if (context != null) {
            String packageName = null;
            try {
                packageName = context.getPackageName();
                userAgent = packageName + "/"
                        + context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (Exception e) {
                logger.error("create user agent error", e);
            }
        }

        HttpClient mClient = AndroidHttpClient.newInstance(userAgent);

        // If it's CMWAP setting proxy
        if (NetworkUtils.isWapNetwork(context)) {
            String proxyHost;
            int proxyPort;
            proxyHost = NetworkUtils.getProxyHost(context);
            proxyPort = NetworkUtils.getProxyPort(context);
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            // This key is the parameter name HttpClient reads for its default proxy route, so
            // every request on this client goes through the proxy host and port.
            mClient.getParams().setParameter("http.route.default-proxy", proxy);
        }

        return mClient;
    }

    private static HttpUriRequest createRequest(Request request) {
        HttpUriRequest hcr = null;
        switch (request.getMode()) {
            case 0: // GET
                hcr = new HttpGet(request.getUrl());
                break;
            case 1: // POST
                HttpPost entityPost = new HttpPost(request.getUrl());
                hcr = entityPost;
                // Content-Type is set before applyHeaders runs, so a Content-Type entry in the
                // request headers replaces it through setHeader.
                entityPost.addHeader("Content-Type", request.getContentType());
                setBody(entityPost, request);
                break;
            default:
                // Mode 0 is GET and mode 1 is POST; any other mode fails here, before a client is
                // created.
                throw new IllegalStateException("Unknown request method.");
        }
        return hcr;
    }

    /**
     * Performs an HTTP request with the given parameters.
     * 
     * @param request
     *            the request to perform.
     * @return the HTTP response.
     */
    @Override
    public HttpResponse execute(Request request) throws Exception {
        if (request.getBody() != null) {
            // Added to the request's own header map before that map is copied, so the body length
            // is sent as a request_length header.
            request.setHeader("request_length", "" + request.getBody().getContentLength());
        }
        this.request = createRequest(request);

        applyHeaders(this.request, request.getHeaders());
        HttpParams httpParams = this.request.getParams();
        // The same timeout in milliseconds bounds both connecting and waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParams, request.getTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, request.getTimeout());
        return createClient().execute(this.request);
    }

    @Override
    public void cancel() {
    }

}
