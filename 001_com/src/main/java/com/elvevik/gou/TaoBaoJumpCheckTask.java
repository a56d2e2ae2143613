package com.elvevik.gou;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.TaobaoBridge;

class TaoBaoJumpCheckTask implements Runnable {

    final TaoBaoWebViewClient parent;

    final String url;

    TaoBaoJumpCheckTask(TaoBaoWebViewClient parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void run() {
        if (TaobaoBridge.shouldExecuteJs(this.url)) {
            AppUtils.runPushTask(AppUtils.getAppContext());
        }
    }
}
