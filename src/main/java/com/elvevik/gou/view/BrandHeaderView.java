/*
 * Builds a brand header from one BrandListRequest.BrandInfo in its constructor, filling the brand
 * image, name and product count from the inflated layout. The minimum discount label appears only
 * when minDiscount is not zero, and the description block is hidden when the description is empty.
 * Nothing is updated after construction.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.BrandListRequest;

public class BrandHeaderView extends LinearLayout{

    public BrandHeaderView(Context context, BrandListRequest.BrandInfo brandInfo) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mlg_brand_header,this);

        // Image, name, count and discount views are looked up inside the floating block, while the
        // description views are found from the header root.
        View rl_float = findViewById(R.id.brand_detail_float);
        ImageView bimg = (ImageView)rl_float.findViewById(R.id.brand_image);
        ImageLoader.displayInImage("constants", brandInfo.imgUrl, bimg);

        TextView brand_name_tv = (TextView)rl_float.findViewById(R.id.brand_name);
        brand_name_tv.setText(brandInfo.brandName);


        TextView count_tv = (TextView)rl_float.findViewById(R.id.brand_baby_count);
        // The product count is placed between fixed prefix and suffix text, e.g. 12 becomes the
        // count phrase with 12 in the middle.
        count_tv.setText("总共"+brandInfo.productNum+"件商品");

        TextView min_discount_tv = (TextView)rl_float.findViewById(R.id.brand_min_discount);
        // A zero discount means none is known, so the label is removed with GONE rather than
        // showing a zero value.
        if (brandInfo.minDiscount!=0){
            min_discount_tv.setVisibility(View.VISIBLE);
            min_discount_tv.setText(brandInfo.minDiscount+"折起");
        } else {
            min_discount_tv.setVisibility(View.GONE);
        }

        View parent_layout = findViewById(R.id.brand_introduce_parent);
        if (TextUtils.isEmpty(brandInfo.description)){
            parent_layout.setVisibility(View.GONE);
        }else {
            parent_layout.setVisibility(View.VISIBLE);
            TextView brand_introduce_tv = (TextView)findViewById(R.id.brand_introduce);
            brand_introduce_tv.setText(brandInfo.description);


        }

    }
}
