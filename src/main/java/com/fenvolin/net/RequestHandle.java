package com.fenvolin.net;

/**
 * Handle of a submitted request, returned by RequestSender.
 */
public class RequestHandle {

    private final RequestTask task;

    RequestHandle(RequestTask task) {
        this.task = task;
    }
}
