package com.elvevik.gou.recommend;

import android.media.MediaPlayer;

/**
 * The suit's voice clip ended: the play button comes back.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final SuitFragment fragment;

    CompletionListener(SuitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        fragment.stopPlayback();
    }
}
