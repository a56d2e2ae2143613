/*
 * Deferred task that closes TaoBaoBuyActivity when run.
 */
package com.elvevik.gou;

class TaoBaoFinishTask implements Runnable {

    final TaoBaoBuyActivity activity;

    TaoBaoFinishTask(TaoBaoBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
