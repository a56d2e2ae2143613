/*
 * Removes the service's overlay once the animation this listener watches ends. Start and repeat
 * events need no action.
 */
package com.elvevik.gou;

import android.view.animation.Animation;

class GuessFindAnimationListener implements Animation.AnimationListener {

    final GuessFindService service;

    GuessFindAnimationListener(GuessFindService service) {
        super();
        this.service = service;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        service.removeOverlay();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
