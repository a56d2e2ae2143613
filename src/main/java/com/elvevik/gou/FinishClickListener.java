/*
 * Click handler that finishes the activity it was built with, closing that screen.
 */
package com.elvevik.gou;

import android.view.View;

/**
 * 关闭按钮点击事件
 */
class FinishClickListener implements View.OnClickListener {

    final BaseActivity activity;

    FinishClickListener(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
