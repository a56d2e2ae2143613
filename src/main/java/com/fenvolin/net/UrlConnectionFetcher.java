/*
 * Sends a Request over HttpURLConnection and wraps the result as an Apache HttpResponse, so
 * callers handle it the same way as the HttpClient path; RequestSender picks it on SDK level 9 and
 * above. execute opens and configures the connection, adds headers, sets the method and writes any
 * POST body. It then builds the response from the status, the body stream and the headers, and
 * cancel disconnects the last connection.
 */
package com.fenvolin.net;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.request.Request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * android2.3以上使用urlconnection发送网络请求
 * 
 */
class UrlConnectionFetcher implements Fetcher {
    /**
     * Set by each execute and cleared by cancel, so one instance tracks only its latest request.
     */
    private HttpURLConnection connection;
    private Logger logger = Logger.getLogger("net");

    private HttpURLConnection openConnection(URL url) throws IOException {
        Context context = NetContext.getContext();
        // On WAP networks the connection goes through the carrier HTTP proxy reported by
        // NetworkUtils; otherwise it connects directly.
        if (NetworkUtils.isWapNetwork(context)) {
            String proxyHost;
            int proxyPort;
            proxyHost = NetworkUtils.getProxyHost(context);
            proxyPort = NetworkUtils.getProxyPort(context);

            InetSocketAddress soddr = new InetSocketAddress(proxyHost, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, soddr);

            return (HttpURLConnection) url.openConnection(proxy);
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }

    private HttpURLConnection configureConnection(URL url, Request request) throws IOException {
        HttpURLConnection connection;
        connection = openConnection(url);

        int timeoutMs = request.getTimeout();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // Connect and read use the same timeout, and caching is off so each call reaches the
        // server.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        
        SSLSocketFactory sf = createSslSocketFactory();
		// setDefaultSSLSocketFactory changes the process-wide default for HttpsURLConnection
		// instances created afterwards, not only this one. The factory comes from an SSLContext
		// initialised with null managers, which selects the platform's default keys and trust
		// store.
		if ("https".equals(url.getProtocol()) && sf != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sf);
		}

        return connection;
    }

    private static HttpEntity toEntity(HttpURLConnection connection) throws Exception {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // HttpURLConnection throws IOException from getInputStream for error statuses such as
            // 404, so the error stream supplies the body instead.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        // getContentLength returns -1 when the server sends no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

    private static void setMethod(HttpURLConnection connection, Request request) throws Exception {

        switch (request.getMode()) {
            case 0: // GET
                connection.setRequestMethod("GET");
                break;
            case 1: // POST
                connection.setRequestMethod("POST");
                // The body is written here, after the method is set. Writing opens the output
                // stream and commits the request, so every header has to be added before this
                // call.
                writeBody(connection, request);
                break;
            default:
                throw new IllegalStateException("Unknown method type[" + request.getMode() + "]");
        }
    }
    
	private SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory result = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sc.init(null, null, new SecureRandom());
			result = sc.getSocketFactory();
		} catch (Exception e) {
			logger.error("can't create SSLSocketFactory", e);
		}
		return result;
	}

    private static void writeBody(HttpURLConnection connection, Request request) throws Exception {
        HttpEntity entity = request.getBody();
        if (entity != null) {
            connection.setDoOutput(true);
            // addRequestProperty adds rather than replaces, so a Content-Type already in the
            // request headers is sent alongside this one.
            connection.addRequestProperty("Content-Type", request.getContentType());
            // DataOutputStream is needed to write post body content
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            entity.writeTo(outputStream);
            outputStream.close();
        }
    }

    /**
     * Performs an HTTP request with the given parameters.
     * 
     * @param request
     *            the request to perform.
     * @return the HTTP response.
     */
    @Override
    @SuppressWarnings("deprecation")
    public HttpResponse execute(Request request) throws Exception {
        URL url = new URL(request.getUrl());
        if (request.getBody() != null) {
            // Stored on the request before its headers are copied below, so request_length goes
            // out with the other headers.
            request.setHeader("request_length", "" + request.getBody().getContentLength());
        }
        connection = configureConnection(url, request);

        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                connection.addRequestProperty(headerName, headers.get(headerName));
            }
        }
        // Headers are applied before setMethod because request properties can no longer be set
        // once the body stream has opened the connection.
        setMethod(connection, request);

        if (connection.getResponseCode() == -1) {
            // -1 is returned by getResponseCode() if the response code could
            // not be retrieved.
            // Signal to the caller that something was wrong with the connection.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        // The protocol version is always reported as HTTP/1.1, whatever the server actually used.
        StatusLine responseStatus = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
                connection.getResponseCode(), connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toEntity(connection));
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The entry with a null key holds the status line and is skipped. For repeated headers
            // only the first value is kept, so of two Set-Cookie values only one reaches the
            // response.
            if (header.getKey() != null) {
                Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                response.addHeader(h);
            }
        }
        return response;
    }

    @Override
    public void cancel() {
        if (connection != null) {
            // Disconnecting releases the connection, and clearing the field makes a second cancel
            // do nothing.
            connection.disconnect();
            connection = null;
        }
    }
}
