/*
 * Runnable that restarts the frame animation on the menu fragment's favorite icon; a null icon is
 * skipped.
 */
package com.elvevik.gou.fragment;

import android.graphics.drawable.AnimationDrawable;

class MenuAnimTask implements Runnable {
    final MenuFragment fragment;

    MenuAnimTask(MenuFragment menufragment) {
        fragment = menufragment;
    }

    @Override
    public void run() {
        if (fragment.favoriteIcon != null) {
            AnimationDrawable anim = (AnimationDrawable)fragment.favoriteIcon.getDrawable();
            // start() alone would not restart a running animation, so it is stopped first.
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();
        }
    }
}
