/*
 * Deferred check, posted one second after a URL override, that runs the app's push task with the
 * application context whenever TaobaoUtil says the URL should execute JS.
 */
package com.elvevik.gou;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.taobao.TaobaoUtil;

class TaoBaoJumpCheckTask implements Runnable {

    final TaoBaoWebViewClient parent;

    final String url;

    TaoBaoJumpCheckTask(TaoBaoWebViewClient parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void run() {
        if (TaobaoUtil.shouldExecuteJS(this.url)) {
            AppUtils.runPushTask(AppUtils.getAppContext());
        }
    }
}
