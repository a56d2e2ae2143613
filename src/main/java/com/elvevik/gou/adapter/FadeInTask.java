/*
 * Runnable that hides the progress text and error view of a BabyImageLoadCallback and, when the
 * visible flag is false, fades the item image in.
 */
package com.elvevik.gou.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvevik.gou.R;

class FadeInTask implements Runnable {
    final BabyImageLoadCallback holder;
    final boolean visible;

    FadeInTask(BabyImageLoadCallback holder, boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public void run() {
        holder.textView.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.GONE);
        if (!visible) {
            // An animation already on the image is cancelled and restarted instead of loading a
            // new one, so repeated runs reuse it.
            Animation anim = holder.itemHolder.image.getAnimation();
            if (anim == null) {
                anim = AnimationUtils.loadAnimation(holder.holder.context,
                        R.anim.mlg_image_fade_in);
            } else {
                anim.cancel();
            }
            holder.itemHolder.image.startAnimation(anim);
        }
    }
}
