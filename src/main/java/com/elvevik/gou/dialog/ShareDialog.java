/*
 * Shows a grid of share targets, each with an icon and a label, and reports the type of the one
 * tapped. Each constructor rebuilds the target list, with one set in debug mode and another
 * otherwise, and leaves out any types the caller disables. Each tile carries its type as its tag,
 * and a click passes that type to the OnShareListener and dismisses the dialog.
 */
package com.elvevik.gou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.bind.AppConfig;

import java.util.HashSet;
import java.util.Set;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared by all instances and replaced by every constructor before it is read, so this
     * starting value is never shown.
     */
    private static ShareItem[] shareItems = {
            new ShareItem(3, R.drawable.mlg_share_type_weixin, "分享给好友"),
            new ShareItem(4, R.drawable.mlg_share_type_friend_group, "分享到朋友圈"),
            new ShareItem(1, R.drawable.mlg_share_type_sina, "微博"),
            new ShareItem(5, R.drawable.mlg_share_type_save, "保存图片") };
    private OnShareListener listener;

    public static interface OnShareListener {
        void onShare(int shareType);
    }

    public ShareDialog(Context context, OnShareListener listener) {
        this(context, null, listener);
    }

    public ShareDialog(Context context, int[] disabledTypes,
            OnShareListener listener) {
        super(context, R.style.mlg_ShareDialogStyle);
        if (AppConfig.isDebugMode()) {
            // In debug mode there are three targets (types 1, 2, 5); otherwise four (types 3, 4,
            // 1, 5). The array order is the order of the tiles.
            shareItems = new ShareItem[] {
                    new ShareItem(1,
                            R.drawable.mlg_share_type_sina, "微博"),
                    new ShareItem(2,
                            R.drawable.mlg_share_type_qzone, "QQ空间"),
                    new ShareItem(5,
                            R.drawable.mlg_share_type_save, "保存图片") };
        } else {
            shareItems = new ShareItem[] {
                    new ShareItem(3,
                            R.drawable.mlg_share_type_weixin, "分享给好友"),
                    new ShareItem(4,
                            R.drawable.mlg_share_type_friend_group, "分享到朋友圈"),
                    new ShareItem(1,
                            R.drawable.mlg_share_type_sina, "微博"),
                    new ShareItem(5,
                            R.drawable.mlg_share_type_save, "保存图片") };
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.listener = listener;
        setContentView(R.layout.mlg_share_dialog);
        ViewGroup content = (ViewGroup) findViewById(R.id.gridLayout);
        // A null disabledTypes leaves the set null, so every target is shown. For example, passing
        // {5} outside debug mode gives tiles for types 3, 4 and 1.
        Set<Integer> disableTypesSet = null;
        if (disabledTypes != null) {
            disableTypesSet = new HashSet<Integer>(disabledTypes.length);
            for (int type : disabledTypes) {
                disableTypesSet.add(type);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for (ShareItem item : shareItems) {
            if (disableTypesSet == null || !disableTypesSet.contains(item.type)) {
                View itemView = inflater.inflate(R.layout.mlg_share_item, null);
                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                icon.setImageResource(item.iconRes);
                TextView name = (TextView) itemView.findViewById(R.id.name);
                name.setText(item.label);
                // The type is stored as a boxed Integer; onClick unboxes it from the tag to learn
                // which tile was tapped.
                itemView.setTag(item.type);
                itemView.setOnClickListener(this);
                content.addView(itemView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int type = (Integer) v.getTag();
        // The listener may be null; the dialog still dismisses on any tile click.
        if (listener != null) {
            listener.onShare(type);
        }
        dismiss();
    }

    /**
     * Holds a share type code, an icon drawable id and a display label for one tile.
     */
    private static class ShareItem {
        private int type;
        private int iconRes;
        private String label;

        public ShareItem(int type, int iconRes, String label) {
            super();
            this.type = type;
            this.iconRes = iconRes;
            this.label = label;
        }

    }

}
