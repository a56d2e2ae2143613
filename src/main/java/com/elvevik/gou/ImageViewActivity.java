package com.elvevik.gou;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elvevik.gou.cache.ImageLoader;

/**
 * One image ("url") on the whole screen; a tap closes it. "cacheType" names the image cache the
 * opener already loaded it into, "babydetail" when not given.
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_image_view);
        ImageView picture = (ImageView) findViewById(R.id.picture);
        String cacheType = getIntent().getStringExtra("cacheType");
        if (TextUtils.isEmpty(cacheType)) {
            cacheType = "babydetail";
        }
        ImageLoader.displayInImageWithPlaceholder(cacheType, getIntent().getStringExtra("url"), picture, R.drawable.mlg_picwall_default);
        picture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.mlg_scale_out);
    }
}
