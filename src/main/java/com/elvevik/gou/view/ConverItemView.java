/*
 * Shows one category tile in a three-column grid: a name, an image loaded asynchronously and a
 * mask sized to the column width. updateConverData binds an item, trims its name, picks the image
 * URL (possibly replaced through the "category" config) and wires click and long-click onto the
 * press overlay. A click marks the item's refer path, hands it to JumpFactory and logs the channel
 * click. A long click goes to an optional listener, and a failed image load is reported through
 * LoadImgListener.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.jump.JumpFactory;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.ConverRequest;
import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONObject;

public class ConverItemView  extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final int COLUMN_NUM = 3;
    LoadImgListener mLoadImgListener;
    /**
     * Replaced in the constructor by the column width; used as the mask height in
     * updateConverData.
     */
    private int defaultSize = 90;
    private onConverItemLongClickListener mConverItemLongClickListener;
    private ConverRequest.ConverItem mConver;
    private TextView mConverNameView;
    private ImageView mConverImgView;
    private View mConverMaskView;
    private LayoutInflater mInflater;

    public ConverItemView(Context context) {
        this(context,null);
    }

    public ConverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.mlg_cover_item,this);
        mConverImgView = (ImageView)findViewById(R.id.converimg);
        mConverNameView = (TextView)findViewById(R.id.convername);
        mConverMaskView = findViewById(R.id.convermask);
        int padding = getResources().getDimensionPixelOffset(R.dimen.mlg_conver_padding);
       setPadding(padding, padding,padding, padding);
        int screenWidth = AppUtils.getScreenWidth(context);
        int space = context.getResources().getDimensionPixelSize(R.dimen.mlg_image_margin);
        // Three equal columns with a margin before, between and after them, e.g. a 1080 px screen
        // with 15 px margins gives (1080 - 4*15) / 3 = 340.
        defaultSize = (screenWidth - (COLUMN_NUM+1)*space)/COLUMN_NUM;

    }

    /**
     * Stored as the ImageView tag so an async result can tell whether the view was rebound to
     * another request in the meantime.
     */
    static class ImageTag{
        public String url;
        public boolean loaded;

        private ImageTag() {}
    }


    private void loadImage(final ImageView iv, String url){
        ImageTag tag = (ImageTag)iv.getTag();
        if(tag != null && tag.loaded && url != null && url.equals(tag.url)) {}

        // The placeholder is shown at once, so a view reused for a new item never keeps the
        // previous item's bitmap while loading.
        iv.setImageResource(R.drawable.mlg_gradient_default_pic);
        iv.setBackgroundDrawable(null);
        tag = new ImageTag();
        tag.url = url;
        tag.loaded = false;
        iv.setTag(tag);
        final ImageTag requestTag = tag;

        ImageLoader.loadAsyncWithCallback(getContext(), "constants", url, new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bmp) {
                // Comparison is by identity: a later loadImage call installs a new tag, so a slow
                // result for an earlier URL is dropped instead of overwriting the newer image.
                if(iv.getTag() != requestTag){
                    return;
                }
                if(bmp != null){
                    iv.setImageBitmap(bmp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else {
                    if(mLoadImgListener != null){
                        mLoadImgListener.onLoadFail();
                    }
                }
            }
        });
    }

    public ConverRequest.ConverItem getConverItem() {
        return mConver;
    }

    @Override
    public void onClick(View view) {
        // The refer path is written onto the shared item before the jump is built, so JumpFactory
        // sees it.
        mConver.referPath = "listCommodityKind_v3.do";
        BasePushAction action = JumpFactory.createJumpFromRequest(getContext(),mConver);
        if(null!=action){
            action.handleClickWithId(1);
        }
        LoggerFactory.initialize(getContext(), R.string.umeng_event_channel_click,mConver.name);
    }

    @Override
    public boolean onLongClick(View view) {
        if(mConverItemLongClickListener!=null){
            mConverItemLongClickListener.onConverItemLongClick(mConver, this);
            return true;
        }
        return false;
    }

    public void setLoadImgListener(LoadImgListener loadImgListener){
        mLoadImgListener = loadImgListener;
    }

    public void setonConverItemLongClickListener(onConverItemLongClickListener listener){
        mConverItemLongClickListener = listener;
    }

    public static interface ConverItemListener{
        public void onClick(ConverItemView converItem);
    }

    public static interface onConverItemLongClickListener{
        public void onConverItemLongClick(ConverRequest.ConverItem converItem,View converItemView);
    }

    public static interface LoadImgListener{
        public void onLoadFail();
    }

    /**
     * Looks up a per-key image override. Example: if the "category" config holds enable true and
     * an entry for this item's key, that entry is used. An empty config, enable false, a missing
     * key or a parse exception all end with the item's own imageUrl.
     */
    public String transCustomerUrl(ConverRequest.ConverItem converItem){
        String customerUrl = converItem.imageUrl;
        try {
            String configValue = AppUtils.getConfigValue(AppUtils.getAppContext(), "category");
            if (!TextUtils.isEmpty(configValue)) {
                JSONObject mJson = new JSONObject(configValue);
                if (mJson.optBoolean("enable")) {
                    customerUrl = mJson.optString(converItem.key);
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(customerUrl)) {
            customerUrl = converItem.imageUrl;
        }
        return customerUrl;
    }

    public void updateConverData(ConverRequest.ConverItem converItem){
        mConver = converItem;
        if (!TextUtils.isEmpty(mConver.name)) {
            // Only the text before the first '|' is shown, e.g. "Shoes|men" shows "Shoes"; a name
            // without '|' is shown whole.
            int index = mConver.name.indexOf('|');
            if (index < 0) {
                mConverNameView.setText(mConver.name);
            } else {
                mConverNameView.setText(mConver.name.substring(0, index));
            }
        }
        // Listeners sit on the press overlay instead of the whole item, so taps on the padding do
        // nothing.
        findViewById(R.id.pressimg).setOnClickListener(this);
        findViewById(R.id.pressimg).setOnLongClickListener(this);
        loadImage(mConverImgView, transCustomerUrl(mConver));
        // The mask is made as tall as the column width computed in the constructor, giving a
        // square image area.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mConverMaskView.getLayoutParams();
        params.height = defaultSize;
        mConverMaskView.setLayoutParams(params);
    }
}
