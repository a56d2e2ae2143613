/*
 * Opens the fragment's suit picture in the image viewer when clicked, with a scale-in animation.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.ImageViewActivity;
import com.elvevik.gou.R;

class SuitImgClickListener implements View.OnClickListener {
    final SuitImgFragement fragment;

    SuitImgClickListener(SuitImgFragement suitimgfragement) {
        fragment = suitimgfragement;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), ImageViewActivity.class);
        // The viewer reads the picture address from the "url" extra, so suitItem must be set
        // before any click.
        intent.putExtra("url", fragment.suitItem.picUrl);
        fragment.startActivity(intent);
        // The enter animation is set right after a(intent); an exit animation of 0 means none.
        fragment.getActivity().overridePendingTransition(R.anim.mlg_scale_in, 0);
    }
}
