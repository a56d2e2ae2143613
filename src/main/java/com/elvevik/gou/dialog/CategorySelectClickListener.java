/*
 * Click listener for one category row; it stores the owning dialog and the row index and passes
 * each click to selectCategory.
 */
package com.elvevik.gou.dialog;

import android.view.View;

class CategorySelectClickListener implements View.OnClickListener {
    final CategoryFilterDialog owner;
    final int index;
    
    CategorySelectClickListener(CategoryFilterDialog dialog, int index) {
        this.owner = dialog;
        this.index = index;
    }
    
    @Override
    public void onClick(View v) {
        owner.selectCategory(index);
    }
}
