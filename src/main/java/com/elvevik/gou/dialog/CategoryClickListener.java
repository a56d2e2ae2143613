/*
 * Click handler for one category row that forwards its fixed row index to
 * FilterDialog.toggleCategory.
 */
package com.elvevik.gou.dialog;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {

    final FilterDialog dialog;
    final int index;

    CategoryClickListener(FilterDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        this.dialog.toggleCategory(index);
    }
}
