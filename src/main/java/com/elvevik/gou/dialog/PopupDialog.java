/*
 * Static helper that shows a content view in a dialog pinned to the bottom of the screen and as
 * wide as the screen, and returns it. A touch outside the content cancels it.
 */
package com.elvevik.gou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elvevik.gou.R;
import com.elvevik.gou.helper.AppUtils;

public class PopupDialog extends Dialog {

    protected PopupDialog() {
        super(null);
    }
    
    public static Dialog showPopup(Context context, View contentView) {
        // Returns null when there is no context or the Activity is finishing. Any other context
        // must be an Activity, because of the cast.
        if (context == null || ((Activity) context).isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.mlg_popdialog);
        contentView.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = -AppUtils.getScreenHeight(context);
        params.gravity = Gravity.BOTTOM;
        // The edited attributes are applied to the window before the content is set and the dialog
        // is shown.
        dialog.onWindowAttributesChanged(params);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
