/*
 * Dismiss-only handler set on the cancel button in onCreate; show replaces it when cancel text is
 * set.
 */
package com.elvevik.gou.dialog;

import android.view.View;

class DismissCancelListener implements View.OnClickListener {

    final MessageDialog dialog;

    DismissCancelListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
