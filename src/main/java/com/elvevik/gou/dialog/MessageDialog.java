/*
 * Message dialog whose content comes from a MessageDialogBuilder: build creates the dialog and
 * stores the builder, onCreate inflates the layout and finds its views, and show applies the
 * builder's values. The builder must be set before show, which reads it without a null check, and
 * the view fields exist only after onCreate, which super.show runs on first display. Button
 * listeners from the builder run after the dialog has been dismissed.
 */
package com.elvevik.gou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;

public class MessageDialog extends Dialog {

    private ViewGroup defaultContainer;
    private TextView titleView;
    private View titleParent;
    private Button okButton;
    private Button cancelButton;
    private TextView messageView;
    private ImageView alertImage;
    private ViewGroup container;
    private View loadingView;

    private MessageDialogBuilder builder;

    public MessageDialog(Context context) {
        super(context, R.style.mlg_FenvolinDlg);
    }

    private void setAlertImage(int alertImageRes) {
        this.alertImage.setImageResource(alertImageRes);
    }

    /**
     * Hides the default title and message area and places the builder's view in the custom
     * container instead.
     */
    private void setCustomView(View builderView) {
        defaultContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        container.addView(builderView);
    }

    private void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Replaces the dismiss-only handler from onCreate; the dialog is dismissed first, then the
     * caller's listener runs if it is not null.
     */
    private void setOkButton(String okText, final View.OnClickListener okListener) {
        okButton.setText(okText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        okButton.setVisibility(View.VISIBLE);
    }

    private void setTitle(String title) {
        titleParent.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void setCancelButton(String cancelText, final View.OnClickListener cancelListener) {
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setBuilder(MessageDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Both buttons get dismiss-only handlers here, until show installs the builder's.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_alert);
        container = (ViewGroup) findViewById(R.id.container);
        defaultContainer = (ViewGroup) findViewById(R.id.defaultcontainer);
        titleParent = (ViewGroup) findViewById(R.id.titleparent);
        alertImage = (ImageView) findViewById(R.id.alertimg);
        messageView = (TextView) findViewById(R.id.message);
        titleView = (TextView) findViewById(R.id.title);
        okButton = (Button) findViewById(R.id.okbut);
        cancelButton = (Button) findViewById(R.id.cancelbut);
        loadingView = findViewById(R.id.loadingimg);
        okButton.setOnClickListener(new DismissOkListener(this));
        cancelButton.setOnClickListener(new DismissCancelListener(this));
    }

    @Override
    public void show() {
        // super.show must come first so onCreate has filled the view fields used below.
        super.show();
        if (builder.customView != null) {
            setCustomView(builder.customView);
        }
        if (builder.alertImageRes > 0) {
            setAlertImage(builder.alertImageRes);
        }
        // builder.title is written to the title view, and builder.message to the message view,
        // through these private setters.
        if (!TextUtils.isEmpty(builder.title)) {
            setTitle(builder.title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            setMessage(builder.message);
        }
        if (!TextUtils.isEmpty(builder.okText)) {
            setOkButton(builder.okText, builder.okListener);
        }
        if (!TextUtils.isEmpty(builder.cancelText)) {
            setCancelButton(builder.cancelText, builder.cancelListener);
        }
        // With neither ok nor cancel text, the whole button bar is removed.
        if (TextUtils.isEmpty(builder.okText) && TextUtils.isEmpty(builder.cancelText)) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        // Applied after setOkButton, so loading hides the ok button even when ok text was given,
        // and starts the rotating spinner.
        if (builder.showLoading) {
            okButton.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.mlg_rotate);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(anim);
        }
        setCancelable(builder.cancelable);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 90% of the default display width, truncated: 972 px on a 1080 px display.
        p.width = (int) (d.getWidth() * 0.9);
        getWindow().setAttributes(p);
    }

    /**
     * Collects dialog values through chained setters; nothing is applied until show. cancelable
     * defaults to true, and an alertImageRes of 0 or less leaves the layout's image untouched.
     */
    public static class MessageDialogBuilder {

        private Context context;
        private String title;
        private String okText;
        private String cancelText;
        private boolean showLoading;
        private View.OnClickListener okListener;
        private View.OnClickListener cancelListener;
        private String message;
        private boolean cancelable = true;
        private int alertImageRes;
        private View customView;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setAlertImage(int alertImageRes) {
            this.alertImageRes = alertImageRes;
            return this;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setOkButton(String okText, View.OnClickListener okListener) {
            this.okText = okText;
            this.okListener = okListener;
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The dialog keeps a reference to this builder, so values set after build but before show
         * still take effect.
         */
        public MessageDialog build() {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setBuilder(this);
            return dialog;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setCancelButton(String cancelText, View.OnClickListener cancelListener) {
            this.cancelText = cancelText;
            this.cancelListener = cancelListener;
            return this;
        }

    }

}
