/*
 * Click handler for one platform row that forwards its fixed row index to
 * FilterDialog.togglePlatform.
 */
package com.elvevik.gou.dialog;

import android.view.View;

class PlatformClickListener implements View.OnClickListener {

    final FilterDialog dialog;
    final int index;

    PlatformClickListener(FilterDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        this.dialog.togglePlatform(index);
    }
}
