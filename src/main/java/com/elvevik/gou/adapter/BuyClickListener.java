/*
 * Click handler for a big promotion row's buy button; it keeps the row's position and opens the
 * detail screen from it.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final BigPromotionAdapter adapter;
    final int position;

    BuyClickListener(BigPromotionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BigPromotionAdapter.openDetailAt(adapter, position);
    }
}
