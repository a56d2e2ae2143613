/*
 * Shows daily top items two per row, with a date header where a group starts, and opens the
 * product detail screen when a photo is tapped. regroup rewrites the shared items list so that
 * every run of equal groupName values has an even length, padding an odd run with one item that
 * has no photoUrl; getView, getCount, openDetail and getItemPosition all rely on that layout. The
 * constructor regroups the caller's list in place, and addItems strips the padding, prepends new
 * items and regroups again.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.DailyTopRequest;
import com.elvevik.gou.request.DailyTopRequest.DailyTopItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Package-private so RecommendClickListener can read it; it is the list object the caller
     * passed in, and regroup and addItems change it in place rather than replacing it.
     */
    List<DailyTopItem> items;
    private LayoutInflater inflater = null;
    private Handler handler;
    /**
     * Side length in pixels of each square photo cell; 210 holds only until the constructor
     * replaces it.
     */
    private int itemWidth = 210;
    public RecommendAdapter( Context context, List<DailyTopItem> items, Handler handler )
    {
        this.items = items;
        this.context = context;
        this.handler = handler;
        regroup();
        inflater = LayoutInflater.from( this.context );
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Half the screen width after both side margins, e.g. a 1080 pixel screen with a 20 pixel
        // margin gives (1080 - 40) / 2 = 520.
        itemWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.mlg_hot_item_left) * 2) / 2;
    }

    /**
     * The detail screen gets the products from startPosition onward, padding items left out, so
     * lastPosition carries the offset among the products; getItemPosition maps one back.
     */
    final void openDetail( DailyTopItem item, int startPosition )
    {

        Intent intent = new Intent( context, BabyDetailActivity.class );
        ArrayList<ProductItem> productItems = new ArrayList<ProductItem>();
        List<ProductItem> allProductItems = toProductList();
        int productPosition = startPosition;
        // Each padding item before startPosition shifts the product index down by one; with items
        // A, A, A, pad, B, B a tap on index 4 gives productPosition 3.
        for ( int i = 0; i < startPosition; i++ )
            if ( TextUtils.isEmpty( items.get( i ).photoUrl ) )
                productPosition--;
        // Copies the products from productPosition to the end, so the example above sends the two
        // B products and lastPosition 3.
        for ( int i = productPosition; i < allProductItems.size(); i++ )
            productItems.add( allProductItems.get( i ) );
        intent.putExtra( "products", productItems );
        Messenger messenger = new Messenger( handler );
        intent.putExtra( "lastPosition", productPosition );
        intent.putExtra( "handler", messenger );
        context.startActivity( intent );
    }
    // pads a group with an empty item so that each row holds items of one group only
    private List<DailyTopItem> buildRows( List<DailyTopItem> items )
    {
        List<DailyTopItem> results = new ArrayList<DailyTopItem>();
        results.addAll( items );
        // items.size() % 2 is 0 or 1, so a group gets at most one padding item, and an empty group
        // adds none and never reads items.get(0).
        for ( int i = 0; i < items.size() % 2; i++ )
        {
            DailyTopItem item = new DailyTopItem();
            item.groupName = items.get( 0 ).groupName;
            results.add( item );
        }
        return results;
    }
    /**
     * Splits items into runs of consecutive equal groupName values and passes each run through
     * buildRows; equal names that are not adjacent form separate runs.
     */
    private void regroup()
    {
        List<DailyTopItem> items2 = new ArrayList<DailyTopItem>();
        List<DailyTopItem> group = new ArrayList<DailyTopItem>();
        for ( int i = 0; i < items.size(); i++ )
        {
            // The current item joins the open run when it is the last one or the next item has the
            // same groupName, otherwise it closes the run, e.g. A, A, B closes A, A at index 1;
            // equals is called on every groupName but the last, so those must be non-null.
            if ( i == items.size() - 1
                    || items.get( i ).groupName.equals( items.get( i + 1 ).groupName ) )
            {
                group.add( items.get( i ) );
            }
            else
            {
                group.add( items.get( i ) );
                items2.addAll( buildRows( group ) );
                group = new ArrayList<DailyTopItem>();
            }
        }
        // Flushes the last run, which the loop never closes itself; for an empty list this adds
        // nothing.
        items2.addAll( buildRows( group ) );
        // Clearing and refilling keeps the same list object, so the caller's reference and
        // RecommendClickListener see the regrouped order.
        items.clear();
        items.addAll( items2 );
    }
    public int getViewType()
    {
        return 2;
    }
	/**
	 * New items go in front and everything is regrouped. Padding items from an earlier regroup
	 * are dropped first.
	 */
	public void addItems(List<DailyTopRequest.DailyTopItem> newItems)
	{
		if (newItems == null || newItems.size() <= 0)
			return;
		// Walks backwards so removing a padding item does not shift the indexes still to be
		// checked.
		for (int i = items.size() - 1; i >= 0; i--)
			if (TextUtils.isEmpty(items.get(i).photoUrl))
				items.remove(i);
		items.addAll(0, newItems);
		this.regroup();
		this.notifyDataSetChanged();
	}
    public void clear()
    {
    	items.clear();
    	notifyDataSetChanged();
    }
    public List<DailyTopItem> getItems()
    {
        return items;
    }
    /**
     * The index in items of the product at productPosition of toProductList, padding items
     * counted.
     */
    public int getItemPosition( int productPosition )
    {
        // With items A, A, A, pad, B, B and productPosition 3, the pad at index 3 raises position
        // to 4, the loop bound grows with it, and index 4 is checked and left, so 4 is returned.
        int position = productPosition;
        for ( int i = 0; i <= position && i < items.size(); i++ )
            if ( TextUtils.isEmpty( items.get( i ).photoUrl ) )
                position++;
        return position;
    }
    /**
     * Padding items hold no product and are left out.
     */
    public List<ProductItem> toProductList()
    {
        List<ProductItem> products = new ArrayList<ProductItem>();
        for( int i = 0; i < items.size(); i++ )
        {
            if ( TextUtils.isEmpty( items.get( i ).photoUrl ) )
                continue;
            ProductItem item = new ProductItem();
            item.photoUrl = items.get( i ).photoUrl;
            item.productId = items.get( i ).productId;
            item.requestId = items.get( i ).reqId;
            products.add( item );
        }
        return products;
    }
    @Override
    public int getCount()
    {
    	if(items == null || items.size() == 0) return 0;
    	// One row per two items, rounded up: 5 items give 2 + 1 = 3 rows.
    	return items.size() / 2 + (items.size() % 2 == 0 ? 0 :  1);
    }

    @Override
    public Object getItem( int position )
    {
        return items == null ? null : items.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    /**
     * Holds the views of one row: two cells, each with its own photo, icon, counts and index, plus
     * the date header and its top margin as inflated.
     */
    private static class RecommendViewHolder
    {
    	public ViewGroup[] rows;
        public ImageView[] icons;
        public ImageView[] photos;
        public ViewGroup[] photoRoots;
        public TextView[] favCounts;
        public TextView[] indexes;
        public ViewGroup dateItem;
        public TextView dateText;
        public int dateTopMargin;
    }
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        RecommendViewHolder holder = new RecommendViewHolder();
        if ( convertView == null )
        {
            convertView = inflater.inflate( R.layout.mlg_recommend, null );
            holder.dateItem = (ViewGroup) convertView.findViewById( R.id.dateitem );
            holder.dateText = (TextView) convertView.findViewById( R.id.datatv );
        	holder.rows = new ViewGroup[2];
        	holder.rows[0] = (ViewGroup)convertView.findViewById(R.id.item1);
        	holder.rows[1] = (ViewGroup)convertView.findViewById(R.id.item2);
            holder.icons = new ImageView[2];
            holder.icons[0] = (ImageView) holder.rows[0].findViewById( R.id.babyicon );
            holder.icons[1] = (ImageView) holder.rows[1].findViewById( R.id.babyicon );
            holder.photos = new ImageView[2];
            holder.photos[0] = (ImageView) holder.rows[0].findViewById( R.id.pressphoto );
            holder.photos[1] = (ImageView) holder.rows[1].findViewById( R.id.pressphoto );
            holder.photoRoots = new ViewGroup[2];
            holder.photoRoots[0] = (ViewGroup) holder.rows[0].findViewById( R.id.photoroot );
            holder.photoRoots[1] = (ViewGroup) holder.rows[1].findViewById( R.id.photoroot );
            holder.favCounts = new TextView[2];
            holder.favCounts[0] = (TextView) holder.rows[0].findViewById( R.id.favcount );
            holder.favCounts[1] = (TextView) holder.rows[1].findViewById( R.id.favcount );
            holder.indexes = new TextView[2];
            holder.indexes[0] = (TextView) holder.rows[0].findViewById( R.id.index );
            holder.indexes[1] = (TextView) holder.rows[1].findViewById( R.id.index );
            // Read right after inflation, before getView changes it, so later rows can restore the
            // layout's own header margin.
            holder.dateTopMargin = ((LinearLayout.LayoutParams) holder.dateItem.getLayoutParams()).topMargin;
            convertView.setTag( holder );
        }
        else
            holder = (RecommendViewHolder) convertView.getTag();
        // Row position 2 covers items 4 and 5; the end is cut to items.size() for a short last
        // row.
        int startPosition = position * 2;
        int endPosition = Math.min( startPosition + 2, this.items.size() );
        for(int i = 0; i <2; i++)
        {
            // Both cells start hidden so a recycled row shows nothing stale, and both photos get a
            // listener for their item index.
            holder.rows[i].setVisibility(View.INVISIBLE);
            holder.photos[i].setOnClickListener(new RecommendClickListener(this, startPosition, i));        	
        }
        for (int i = startPosition, j = 0; i < endPosition; i++, j++)
        {
        	DailyTopItem item = this.items.get(i);
            // A padding item ends the row, leaving its cell and any cell after it hidden.
            if(TextUtils.isEmpty(item.photoUrl)) {
                holder.rows[j].setVisibility(View.INVISIBLE);
                break;
            }
            holder.rows[j].setVisibility(View.VISIBLE);
            ImageView icon = holder.icons[j];
            ImageLoader.displayInImageWithPlaceholder("babysnap", item.photoUrl, icon,  R.drawable.mlg_gradient_default_pic);
            holder.favCounts[j].setText(item.favoriteCount + "");
            holder.indexes[j].setText(item.index + "");
            ViewGroup photoRoot = holder.photoRoots[j];
            LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) photoRoot.getLayoutParams();
            // Forces a square itemWidth by itemWidth cell with weight 0 so the layout weight does
            // not stretch it.
            rootParams.height = itemWidth;
            rootParams.width = itemWidth;
            rootParams.weight = 0f;
            photoRoot.setLayoutParams(rootParams);
        }
        // Because every group has an even length, each group starts on a row boundary, so
        // comparing the row's first item with the item before it finds every group start.
        DailyTopRequest.DailyTopItem item = this.items.get( startPosition );
        holder.dateItem.setVisibility( View.GONE );
        // the date header is shown on the first row and where a new group starts
        if ( position == 0
                || ( startPosition < items.size() && !item.groupName.equals( items.get( startPosition - 1 ).groupName ) ) )
        {
            holder.dateItem.setVisibility( View.VISIBLE );
            if ( position == 0 )
            {
                // The first row takes its top margin from the mlg_hot_margin_top dimension
                // instead.
                LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) holder.dateItem.getLayoutParams();
                rowParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.mlg_hot_margin_top);
                holder.dateItem.setLayoutParams(rowParams);
            }
            else
            {
                // Restores the inflated margin, since a recycled view may still carry the first
                // row's margin.
                LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) holder.dateItem.getLayoutParams();
                rowParams.topMargin = holder.dateTopMargin;
                holder.dateItem.setLayoutParams(rowParams);
            }
            holder.dateText.setText( item.date );
        } else
            holder.dateText.setText( item.date );
        return convertView;
    }
}
