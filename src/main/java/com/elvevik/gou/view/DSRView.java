/*
 * Shows one shop service rating row: the name followed by the score, and a change rate parsed from
 * text such as "-1.5%". A negative rate switches to the down icon and colour and shows the value
 * without its sign; a zero rate shows the level text and icon. Positive rates keep the raw text
 * and the layout's own icon and colour.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.request.ShopDetailRequest;

public class DSRView extends LinearLayout{

    public DSRView(Context context, ShopDetailRequest.ShopServiceRating mShopDSRInfo) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mlg_dsr_view,this);

        TextView tv_type = (TextView)findViewById(R.id.dsrScore);
        ImageView rate_img = (ImageView)findViewById(R.id.rateflag_icon);
        TextView rate_text = (TextView)findViewById(R.id.rate);

        tv_type.setText(mShopDSRInfo.name + mShopDSRInfo.score);
        rate_text.setText(mShopDSRInfo.rate);

        float dsrValue = strConvertToFloat(mShopDSRInfo.rate);
        if(dsrValue<0.f){
            rate_img.setImageResource(R.drawable.mlg_down);
            rate_text.setTextColor(getResources().getColor(R.color.mlg_dsr_down));
            // Example: "-2.3%" parses to -2.3, and multiplying by -1 shows "2.3%" next to the down
            // icon.
            rate_text.setText(dsrValue*-1.0f + "%");
        }else if(dsrValue==0.f){
            rate_text.setText("持平");
            rate_img.setImageResource(R.drawable.mlg_balance);
        }
    }

    private float strConvertToFloat(String rateStr){
        String tempStr = new String(rateStr);
        // The percent sign is removed before parsing, so "1.5%" becomes 1.5.
        tempStr = tempStr.replaceAll("%","");
        return Float.parseFloat(tempStr);
    }

    public void setContextTextSize(int size){

        TextView tv_type = (TextView)findViewById(R.id.dsrScore);
        tv_type.setTextSize(size);
    }
}
