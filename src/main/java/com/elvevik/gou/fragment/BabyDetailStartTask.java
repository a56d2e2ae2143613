/*
 * Runnable that, when run, reports the request id of the fragment's current baby item to
 * PushScheduler.
 */
package com.elvevik.gou.fragment;

import com.elvevik.gou.daemon.PushScheduler;

class BabyDetailStartTask implements Runnable {
    final BabyDetailFragment fragment;

    BabyDetailStartTask(
            BabyDetailFragment babydetailfragment) {
        fragment = babydetailfragment;
    }

    @Override
    public void run() {
        PushScheduler.reportRequestId(fragment.babyItem.requestId);
    }
}
