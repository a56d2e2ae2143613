package com.elvevik.gou.fragment;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Marks the picker's channels again whenever the stored channel list changes.
 */
class ChannelObserver extends ContentObserver {

    private final AddChannelFragment fragment;

    ChannelObserver(AddChannelFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        fragment.markSubscribed();
    }
}
