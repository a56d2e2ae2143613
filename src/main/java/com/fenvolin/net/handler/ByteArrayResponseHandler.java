/*
 * Default response handler that reads a body stream into memory. readResponse copies the stream
 * through a pooled buffer and reports progress while the task is not cancelled. It then records
 * the body size on the request and passes the bytes through the decode hook, which subclasses
 * override, timing it. The lifecycle callbacks are empty and redirects follow
 * LocationRedirectStrategy.
 */
package com.fenvolin.net.handler;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.TaskCallback;
import com.fenvolin.net.error.NetException;
import com.fenvolin.net.request.Request;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class ByteArrayResponseHandler implements ResponseHandler{
    
    public static Logger logger = Logger.getLogger("net");
    
    protected static int bufferSize = 4*1024;

    private RedirectStrategy redirectStrategy;

    public ByteArrayResponseHandler () {
        this.redirectStrategy = new LocationRedirectStrategy();
    }

    @Override
    public byte[] readResponse(Request request, Header[] headers, InputStream is, int contentType, TaskCallback task) throws Exception {

        int totalSize = 0;

        byte[] responseBody = null;
        // Each call gets its own 4 KiB pool, so the 1024-byte buffer below is newly allocated and
        // only recycled within this call.
        ByteArrayPool pool = new ByteArrayPool(bufferSize);
        PooledByteArrayOutputStream baos = new PooledByteArrayOutputStream(pool, contentType);
        byte[] tmp = null;
        try {
            if (is == null) {
                throw new IOException(
                        "obtain nothing\uff0csomething is wrong");
            }
            tmp = pool.acquire(1024);
            int l;

            // Stops at end of stream or once the task is cancelled; cancellation is only checked
            // after a read completes.
            while (((l = is.read(tmp)) != -1) && !task.isCancelled()) {
                baos.write(tmp, 0, l);
                totalSize += l;

                if (!task.isCancelled()) {
                    // contentType is used as the expected total length: 512 of 2048 bytes gives
                    // 25, and a non-positive value reports 100.
                    int progress = contentType <= 0 ? 100 : (totalSize * 100) / contentType;
                    /*设置进度*/
                    onProgress(progress);
                }
            }
            // A cancelled read returns null instead of a partial body.
            if (task.isCancelled()) {
                return responseBody;
            }
            responseBody = baos.toByteArray();
            // 记录返回包的大小
            if (responseBody != null) {
                request.setHeader("response_length", "" + responseBody.length);
            }
            /*转码*/
            long t = System.currentTimeMillis();
            // The decode time in milliseconds is stored on the request as dealwith_time.
            byte[] decodeResponse = decode(request, headers, responseBody);
            t = System.currentTimeMillis() - t;
            request.setHeader("dealwith_time", "" + t);
            return decodeResponse;

        } catch (OutOfMemoryError e) {
            // Running out of memory while buffering is surfaced as an IOException after requesting
            // a garbage collection.
            System.gc();
            throw new IOException(
                    "HTTP entity too large to be buffered in memory");
        } finally {
            pool.release(tmp);
            baos.close();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int precent) {

    }

    @Override
    public void onError(NetException cause) {

    }

    @Override
    public void onSuccess(final Request request, final int statusCode,
                                  final Header[] headers, final byte[] content) {

    }

    @Override
    public void onFailure(final Request request, final int statusCode,
                          final Header[] headers, final byte[] content, final Throwable error) {

    }

    public byte[] decode(Request request, Header[] headers, byte[] content) throws Exception {
        return content;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public RedirectStrategy getRedirectStrategy() {
        return redirectStrategy;
    }

}
