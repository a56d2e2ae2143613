/*
 * Runnable that restarts the frame animation on the shop-group fragment's loading image; a null
 * image is skipped.
 */
package com.elvevik.gou.fragment;

import android.graphics.drawable.AnimationDrawable;

class MainShopGroupAnimTask implements Runnable {
    final MainShopGroupFragment fragment;

    MainShopGroupAnimTask(MainShopGroupFragment mainshopgroupfragment) {
        fragment = mainshopgroupfragment;
    }

    @Override
    public void run() {
        if (fragment.loadingImage != null) {
            AnimationDrawable anim = (AnimationDrawable)fragment.loadingImage.getDrawable();
            // start() ignores a running animation, so it is stopped first to force a restart from
            // frame one.
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();
        }
    }
}
