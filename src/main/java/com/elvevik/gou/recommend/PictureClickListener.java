/*
 * Click listener for a theme row picture that opens the row's image URL full screen through the
 * owning fragment.
 */
package com.elvevik.gou.recommend;

import android.view.View;

class PictureClickListener implements View.OnClickListener {
    final ThemeFragment.ThemeAdapter adapter;
    final String url;

    PictureClickListener(ThemeFragment.ThemeAdapter context, String url) {
        adapter = context;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.openImage(url);
    }
}
