package com.fenvolin.net;

import com.fenvolin.net.request.Request;

/**
 * A queued network task; the pools sort tasks by the priority and id of their request.
 */
interface Task extends Runnable {

    Request getRequest();

    boolean isCancelled();
}
