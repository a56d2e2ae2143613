package com.fenvolin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.net.error.NetException;
import com.fenvolin.net.error.ParseException;
import com.fenvolin.net.request.Request;

/**
 * 当网络请求解析错误后的重试策略
 * 
 */
public class DefaultRetryPolicy implements ResponseHandler {
    /** The current timeout in milliseconds. */
    private int timeout;

    /** The current retry count. */
    private int retryCount;

    /** The maximum number of retries. */
    private final int maxRetries;

    /**
     * Constructs a new retry policy using the default timeout for socket
     * connects and retries.
     */
    public DefaultRetryPolicy() {
        // 15,000 ms and zero retries, so the first parse error is already rethrown.
        this(15000, 0);
    }

    /**
     * Constructs a new retry policy.
     * 
     * @param timeout
     *            The time in milliseconds to wait for the socket connection to
     *            open
     */
    public DefaultRetryPolicy(int timeout) {
        this(timeout, 0);
    }

    /**
     * Constructs a new retry policy.
     * 
     * @param timeout
     *            The time in milliseconds to wait for the socket connection to
     *            open
     * @param maxRetries
     *            The maximum number of retries to attempt
     */
    public DefaultRetryPolicy(int timeout, int maxRetries) {
        this.timeout = timeout;
        this.maxRetries = maxRetries;
    }

    private int getRetryCount() {
        return retryCount;
    }

    private static boolean isNetworkAvailable() {
        // Treated as available when no app context is set, so retries are not blocked then.
        boolean isNetEnabled = true;
        Context applicationContext = NetContext.getContext();
        if (applicationContext != null) {
            ConnectivityManager cm = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni = cm.getActiveNetworkInfo();
            isNetEnabled = (ni != null)
                    && (ni.isAvailable() || ni.isConnected());
        }
        return isNetEnabled;
    }

    @Override
    public void onRequestStart(Request request) {
        // Nothing
    }

    /**
     * Allows a retry only for parse errors, rethrows any other error.
     * 
     * @throws NetException
     *             If the error is not a parse error, the maximum number of
     *             retries has been reached or the network is unavailable.
     */
    @Override
    public void onRequestError(Request request, NetException error)
            throws NetException {
        boolean isParseError = error instanceof ParseException;
        // Only ParseException may be retried; every other error goes straight back to the caller.
        if (!isParseError) {
            throw error;
        }

        // The count rises before the check. With maxRetries 2, the third parse error is rethrown.
        // Each allowed retry doubles the timeout: 15,000, then 30,000, then 60,000 ms.
        retryCount++;
        timeout *= 2;
        if (getRetryCount() > maxRetries || !isNetworkAvailable()) {
            // Returning without throwing tells the caller it may retry.
            throw error;
        }
    }

}
