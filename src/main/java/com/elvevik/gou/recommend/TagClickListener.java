package com.elvevik.gou.recommend;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final SuitFragment fragment;
    final String tag;

    TagClickListener(SuitFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        fragment.searchTag(tag);
    }
}
