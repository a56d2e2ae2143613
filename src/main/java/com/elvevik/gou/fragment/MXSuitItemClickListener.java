/*
 * Binds a suit item and its container view to a click, so tapping calls the fragment's
 * toggleItemSelection with both; the clicked view itself is not passed on.
 */
package com.elvevik.gou.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.request.SuitRequest;

class MXSuitItemClickListener implements View.OnClickListener {
    final MXSuitDetailFragment fragment;
    final ViewGroup container;
    final SuitRequest.SuitItem product;

    MXSuitItemClickListener(MXSuitDetailFragment mXSuitDetailFragment, ViewGroup viewGroup, SuitRequest.SuitItem item) {
        this.fragment = mXSuitDetailFragment;
        this.container = viewGroup;
        this.product = item;
    }

    public void onClick(View view) {
        this.fragment.toggleItemSelection(this.container, this.product);
    }
}
