/*
 * Transparent progress dialog with a spinning image and an optional message. The views are looked
 * up in onCreate, and the spin animation restarts every time the window's focus changes.
 */
package com.elvevik.gou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;

public class LoadingDialog extends Dialog {

    private ImageView loadingImage;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.mlg_Transparent_Dialog);
    }

    public void showWithMessage(String message) {
        // show must come first: onCreate, which looks up messageView, runs during the first show,
        // so before that the field is still null.
        super.show();
        // A null or empty message clears the text and hides the view, so the spinner shows on its
        // own.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_process);

        loadingImage = (ImageView) findViewById(R.id.loadingimg);
        messageView = (TextView) findViewById(R.id.messagetv);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on both gaining and losing focus, so the rotation restarts each time.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.mlg_rotate);
        loadingImage.startAnimation(rotate);
    }
}
