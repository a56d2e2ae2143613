package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvevik.gou.filter.ProductItem;

import java.util.ArrayList;

public class SchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String uri = intent.getDataString();
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }
        
        // The product id is the text from index 11 up to the first dot, prefixed with "taobao". A
        // URI without a dot, or with one before index 11, opens nothing.
        int i = uri.indexOf(".");
        if (i >= 11) {
            String babyProductId = "taobao"
                    + uri.substring(11, i);
            Intent go = new Intent(this, BabyDetailActivity.class);
            ArrayList<ProductItem> list = new ArrayList<ProductItem>();
            ProductItem item = new ProductItem();
            item.productId = babyProductId;
            list.add(item);
            go.putExtra("products", list);
            startActivity(go);
        }

        // Finishes in every case, so this screen only forwards.
        finish();
    }

}
