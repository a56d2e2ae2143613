/*
 * Row showing one product rating: a shortened label from the attribute name and the attribute id
 * as the score text, switched to the down color when the attribute value parses as a negative
 * number.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.filter.ProductInfo.ProductAttribute;

/**
 * 
 * description: 宝贝评价信息Item view
 */
public class BabyDSRView extends LinearLayout {
    public BabyDSRView(Context context, ProductAttribute attributes) {
        super(context);
        inflate(context, R.layout.mlg_baby_dsr_view, this);
        TextView name = (TextView) findViewById(R.id.dsrname);
        TextView score = (TextView) findViewById(R.id.dsrScore);
        name.setText(processName(attributes.name));
        // The displayed text comes from id while the color comes from value; for example a value
        // of "-1.5%" parses to -1.5 and turns the score the down color.
        score.setText(attributes.id);
        float num = strConvertToFloat(attributes.value);
        if (num < 0)
            score.setTextColor(getResources().getColor(R.color.mlg_dsr_down));
    }

    private float strConvertToFloat(String str) {
        // Every percent sign is stripped before parsing; a null or non-numeric value throws and
        // aborts construction.
        return Float.parseFloat(new String(str).replaceAll("%", ""));
    }

    private String processName(String name) {
        // Three known rating names map to two-character labels, such as "描述相符" to "描述"; any other
        // name is shown unchanged.
        if ("描述相符".equals(name))
            name = "描述";
        else if ("服务态度".equals(name))
            name = "服务";
        else if ("发货速度".equals(name))
            name = "物流";
        return name;
    }

    public void setContextTextSize(int sp) {
        TextView score = (TextView) findViewById(R.id.dsrScore);
        score.setTextSize(sp);
    }
}
