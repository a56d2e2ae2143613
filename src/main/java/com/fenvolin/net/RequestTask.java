package com.fenvolin.net;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.error.ClientException;
import com.fenvolin.net.error.ConnectionException;
import com.fenvolin.net.error.NetException;
import com.fenvolin.net.error.ParseException;
import com.fenvolin.net.handler.RedirectStrategy;
import com.fenvolin.net.handler.ResponseHandler;
import com.fenvolin.net.request.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Sends one request, follows redirects, reads the body through the handler and reports the
 * result to it and to the handlers of equal requests merged into this task.
 */
class RequestTask implements Task {

    private static Logger logger = Logger.getLogger("net");

    private final Request request;
    private final ResponseHandler handler;
    private final List<RequestTask> merged = new ArrayList<RequestTask>();
    private boolean finished;

    public RequestTask(Request request, ResponseHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    /**
     * Nothing cancels a task once it is submitted.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * True once this task has delivered its result: an equal request then runs by itself instead
     * of being merged into it.
     */
    public synchronized boolean canMerge() {
        return finished;
    }

    /**
     * The merged task gets this task's result; if this one has finished meanwhile, it runs itself.
     */
    public void mergeWith(RequestTask task) {
        synchronized (this) {
            if (!finished) {
                merged.add(task);
                return;
            }
        }
        task.start();
    }

    /**
     * Runs the task outside the dispatcher.
     */
    public void start() {
        ThreadPools.ioExecutor.execute(this);
    }

    @Override
    public void run() {
        handler.onStart();
        Request current = request;
        int statusCode = 0;
        Header[] headers = null;
        byte[] body = null;
        Throwable error = null;
        Fetcher fetcher = null;
        try {
            request.getResponseHandler().onRequestStart(request);
            // Without a context the network state is unknown and the request is tried.
            if (NetContext.getContext() != null && !NetworkUtils.isNetworkAvailable(NetContext.getContext())) {
                throw new ClientException("network is not available");
            }
            int redirects = 0;
            while (true) {
                HttpResponse response;
                try {
                    fetcher = RequestSender.createTransport();
                    response = fetcher.execute(current);
                } catch (Exception e) {
                    error = new NetException(e);
                    request.getResponseHandler().onRequestError(request, (NetException) error);
                    continue;
                }
                statusCode = response.getStatusLine().getStatusCode();
                headers = response.getAllHeaders();
                RedirectStrategy redirect = handler.getRedirectStrategy();
                if (statusCode >= 300 && statusCode < 400 && redirect != null
                        && redirects < redirect.getMaxRedirectCount()) {
                    Request next = redirect.parseRedirect(response);
                    if (next != null) {
                        redirects++;
                        current = next;
                        fetcher.cancel();
                        continue;
                    }
                }
                HttpEntity entity = response.getEntity();
                InputStream in = entity == null ? null : entity.getContent();
                try {
                    body = handler.readResponse(request, headers, in,
                            entity == null ? 0 : (int) entity.getContentLength(), new TaskCallback(this));
                } catch (Exception e) {
                    // An unreadable error page leaves the HTTP status as the error.
                    if (statusCode >= 200 && statusCode < 300) {
                        error = new ParseException(e);
                        request.getResponseHandler().onRequestError(request, (NetException) error);
                        continue;
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    fetcher.cancel();
                }
                error = null;
                if (statusCode >= 500) {
                    error = new ConnectionException(new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase()));
                } else if (statusCode < 200 || statusCode >= 300) {
                    error = new NetException(new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase()));
                }
                break;
            }
        } catch (NetException e) {
            error = e;
        } catch (Exception e) {
            error = new NetException(e);
        }
        List<RequestTask> tasks = new ArrayList<RequestTask>();
        synchronized (this) {
            finished = true;
            tasks.add(this);
            tasks.addAll(merged);
        }
        TaskDispatcher.removeTask(this);
        for (RequestTask task : tasks) {
            task.deliver(statusCode, headers, body, error);
        }
    }

    private void deliver(int statusCode, Header[] headers, byte[] body, Throwable error) {
        try {
            if (error == null) {
                handler.onSuccess(request, statusCode, headers, body);
            } else {
                if (error instanceof NetException) {
                    handler.onError((NetException) error);
                }
                handler.onFailure(request, statusCode, headers, body, error);
            }
        } catch (Exception e) {
            logger.error("deliver result of [" + request.getUrl() + "] error", e);
        } finally {
            handler.onFinish();
        }
    }
}
