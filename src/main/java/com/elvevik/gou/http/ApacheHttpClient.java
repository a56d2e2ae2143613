/*
 * Holds one lazily built Apache DefaultHttpClient that every caller shares, and runs GET and POST
 * requests through it. executeGet and executePost build the client on first use through
 * initClient. Before each execution they set the shared client's default proxy from the system
 * proxy when the device is off wifi and a proxy host is set, and clear it otherwise. A request is
 * retried, up to ten times, only when a SocketException mentions a connection reset by peer; any
 * other IOException reaches the caller. The nested socket factory makes TLS sockets from its own
 * SSLContext and checks the host name on each layered socket.
 */
package com.elvevik.gou.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ApacheHttpClient {

	/**
	 * Created once by initClient and reused by every request; its params also carry the proxy
	 * route, so a proxy set for one call stays until a later call clears it.
	 */
	private static DefaultHttpClient client;

	private static final Logger LOG = LoggerFactory.getLogger("request");

	public static HttpResponse executeGet(Context context, HttpGet request) throws IOException {
		HttpResponse response = null;
		// Up to ten attempts; the loop breaks on the first response, so a retry happens only after
		// a reset SocketException, and if all ten are reset the method returns null.
		for (int i = 0; i < 10; i++) {
			try {
				if (client == null) {
					initClient();
				}
				// Off wifi with a system proxy host, route through that proxy; in every other case
				// drop any proxy an earlier mobile-network call left on the shared client.
				if (!isWifiConnected(context) && hasProxy()) {
					applyProxy();
					response = client.execute(request);
				} else {
					HttpHost host = (HttpHost) client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
					if (host != null) {
						client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					}
					response = client.execute(request);
				}
				break;
			} catch (SocketException e) {
				String message = e.getMessage();
				// Only a message containing "reset by peer", in any case, is swallowed and
				// retried; a null or empty message, or any other text, is rethrown at once.
				if (!TextUtils.isEmpty(message) && message.toLowerCase().indexOf("reset by peer") != -1) {
					e.printStackTrace();
				} else {
					throw e;
				}

			}
		}
		return response;
	}

	public static HttpResponse executePost(Context context, HttpPost request) throws IOException {
		HttpResponse response = null;
		// Same ten-attempt retry and proxy choice as executeGet, applied to a POST.
		for (int i = 0; i < 10; i++) {
			try {
				if (client == null) {
					initClient();
				}
				if (!isWifiConnected(context) && hasProxy()) {
					applyProxy();
					response = client.execute(request);
				} else {
					HttpHost host = (HttpHost) client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
					if (host != null) {
						client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					}
					response = client.execute(request);
				}
				break;
			} catch (SocketException e) {
				String message = e.getMessage();
				if (!TextUtils.isEmpty(message) && message.toLowerCase().indexOf("reset by peer") != -1) {
					e.printStackTrace();
				} else {
					throw e;
				}

			}
		}
		return response;
	}

	/**
	 * Synchronized on the class, and it checks client again, so when several threads see null
	 * together only the first one builds the client.
	 */
	private synchronized static void initClient() {
		if (client == null) {
			BasicHttpParams httpParams = new BasicHttpParams();
			int READ_WAIT_SECONDS = 40 * 1000;
			
			ConnManagerParams.setTimeout(httpParams, 40 * 1000);//Period (milli-seconds) to wait for a connection to be available
			// The pool allows 10 connections per route and 20 overall, so at most two hosts can
			// use their full share at the same time.
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
			ConnManagerParams.setMaxTotalConnections(httpParams, 20);
			// Replaces the 40000 ms set above, so a request waits at most 2 s for a free pooled
			// connection.
			ConnManagerParams.setTimeout(httpParams, 2000); // 连接池连接限制
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			HttpProtocolParams.setUserAgent(httpParams, "Android client");
			// Reads block at most 40 s, and connection setup below uses the same 40000 ms held in
			// READ_WAIT_SECONDS.
			HttpConnectionParams.setSoTimeout(httpParams, 40 * 1000);
			// Determines the timeout until connection is established			
			HttpConnectionParams.setConnectionTimeout(httpParams, READ_WAIT_SECONDS);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			// If the SSL factory cannot be set up, the error is logged and the client ends up with
			// no https scheme, only http on port 80.
			try {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schemeRegistry.register(new Scheme("https", sf, 443));
			} catch (Exception e) {
				LOG.error("process ssl error");
			}

			// The thread-safe manager lets concurrent calls share the pool within the limits
			// above.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			client = new DefaultHttpClient(ccm, httpParams);
		}
	}

	/**
	 * True only when the active network is wifi; no active network gives false, and any exception
	 * while querying gives true.
	 */
	private static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				int active = activeNetInfo.getType();
				if (active == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			}
		} catch (Exception e) {
			// an unreadable network state counts as wifi, so no proxy is applied
			return true;
		}
		return false;
	}

	private static boolean hasProxy() {
		// A null or empty default proxy host means no proxy.
		return !TextUtils.isEmpty(Proxy.getDefaultHost());
	}

	/**
	 * Reads host and port again and sets them as the default proxy route on the shared client; an
	 * empty host leaves the params unchanged.
	 */
	private static void applyProxy() {
		String hostName = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (!TextUtils.isEmpty(hostName)) {
			HttpHost host = new HttpHost(hostName, port);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
		}
	}

	/**
	 * Overrides both socket-creating methods so they use its own TLS SSLContext rather than the
	 * truststore passed to the superclass.
	 */
	public static class TrustAllSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Null key managers, trust managers and random source make the context use the
			// platform default for each.
			sslContext.init(null, (TrustManager[]) null, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// The layered socket is checked against the requested host with the factory's
			// configured verifier, and verify throws on a mismatch before the socket is returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
	}

}
