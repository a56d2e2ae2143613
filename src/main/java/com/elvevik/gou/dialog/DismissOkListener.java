/*
 * Dismiss-only handler set on the ok button in onCreate; show replaces it when ok text is set.
 */
package com.elvevik.gou.dialog;

import android.view.View;

class DismissOkListener implements View.OnClickListener {

    final MessageDialog dialog;

    DismissOkListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
