/*
 * Forwards a tab click to the buy activity's handleTaobaoInstall, using the tab name fixed when
 * the listener was built.
 */
package com.elvevik.gou;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final TaoBaoBuyActivity activity;
    final String tabName;

    TabClickListener(TaoBaoBuyActivity activity, String tabName) {
        super();
        this.activity = activity;
        this.tabName = tabName;
    }

    @Override
    public void onClick(View button) {
        activity.handleTaobaoInstall(tabName);
    }

}
