/*
 * Click listener that ignores every click, so a view can hold a listener without reacting.
 */
package com.elvevik.gou.helper;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // do nothing
    }

}
