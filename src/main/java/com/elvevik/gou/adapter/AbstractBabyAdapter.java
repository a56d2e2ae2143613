/*
 * Base adapter for ThemeItem lists that opens the product detail screen on a slice of its items.
 * openDetail builds the slice through buildProducts, which reads getItems(), so a subclass that
 * overrides getItems decides which list is copied. The slice, the start index and a Messenger
 * wrapping the constructor's handler go to BabyDetailActivity as extras.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.ThemeItemRequest.ThemeItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBabyAdapter extends BaseListAdapter<ThemeItem>{
    private Handler handler;

    public AbstractBabyAdapter(Context context, Handler handler){
        super(context);
        this.handler = handler;
    }
	public int getViewType()
	{
         return 2;
	}
    private List<ProductItem> buildProducts(int startPosition)
    {
    	List<ProductItem> products = new ArrayList<ProductItem>();
        List<ThemeItem> columnItems = getItems();
        // Copies every item from startPosition to the end; for 5 items and startPosition 2 the
        // list holds items 2, 3 and 4.
        for( int i = startPosition; i < columnItems.size(); i++ )
        {
            ProductItem item = new ProductItem();
            item.productId = columnItems.get( i ).productId;
            item.photoUrl = columnItems.get( i ).imageUrl;
            item.requestId = columnItems.get( i ).reqId;
            products.add( item );
        }
        return products;
    }
	public void openDetail(int startPosition) {
      
        Intent intent = new Intent(context, BabyDetailActivity.class);
        ArrayList<ProductItem> products = (ArrayList<ProductItem>)buildProducts(startPosition);
        intent.putExtra("products", products);
        Messenger messenger = new Messenger(handler);
        intent.putExtra("lastPosition", startPosition);
        intent.putExtra("handler", messenger);
        context.startActivity(intent);
	}

}
