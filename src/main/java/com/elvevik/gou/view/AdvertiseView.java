/*
 * Image view for one ad slot. When tapped, it copies the bound AdItem and its placement tag into a
 * PushPayload and asks JumpFactory for an action that handles the click. Taps before setData, or
 * with null data, do nothing.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.jump.BasePushAction.PushPayload;
import com.elvevik.gou.jump.JumpFactory;
import com.elvevik.gou.request.AdRequest.AdItem;

public class AdvertiseView extends ImageView implements View.OnClickListener {

    public static final String POSTION_HD = "gtb_hd";
    public static final String POSITION_INDEX = "gtb_index";
    public static final String POSITON_CL = "gtb_cl";

    private AdItem mData;
    /**
     * Placement tag given at construction; sent as the payload's sourceTag.
     */
    private String mPosition;

    public AdvertiseView(Context context, String position) {
        super(context);
        this.mPosition = position;
        // CENTER_CROP fills the whole view and crops whatever overflows.
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != mData) {
            PushPayload push = new PushPayload();
            push.targetId = mData.url;
            push.extraText = mData.subId;
            push.name = mData.entranceName;
            push.content = mData.description;
            push.type = mData.type;
            push.sourceTag = mPosition;
            BasePushAction action = JumpFactory.createJump(getContext(), push);
            // createJump can return null, in which case the tap is silently dropped.
            if (null != action)
                action.handleClick();
        }
    }

    public void setData(AdItem adItem) {
        this.mData = adItem;
    }
}
