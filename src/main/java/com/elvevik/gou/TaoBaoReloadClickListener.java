/*
 * Click listener that responds to any click by asking TaoBaoBuyActivity to install its chat
 * plugin.
 */
package com.elvevik.gou;

import android.view.View;

class TaoBaoReloadClickListener implements View.OnClickListener {

    final TaoBaoBuyActivity activity;

    TaoBaoReloadClickListener(TaoBaoBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.installChatPlugin();
    }
}
