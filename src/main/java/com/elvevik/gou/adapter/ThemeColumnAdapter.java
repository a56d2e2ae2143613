/*
 * Lists ThemeItem entries one per row, each with a photo that shows load progress or an error, a
 * cleaned title and a tap that opens the detail screen. Its own items list backs getItems, so the
 * base class's openDetail copies products from it. Image URLs are rewritten through
 * AppUtils.resizeImageUrl when items arrive, and each row's ImageLoadProgressCallback relies on
 * the progress text's tag matching the row's current item.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.request.ThemeItemRequest;
import com.elvevik.gou.request.ThemeItemRequest.ThemeItem;

import java.util.List;

public class ThemeColumnAdapter extends AbstractBabyAdapter{
	private List<ThemeItem> items;
	private LayoutInflater inflater = null;
	public ThemeColumnAdapter(Context context,List<ThemeItem> items, Handler handler)
	{
		super(context, handler);
		this.items = items;
		normalizeTitles(items);
        inflater = LayoutInflater.from(context);        
	}

	private void clearChildViews(ViewGroup root, List<ThemeItemRequest.ThemeTag> tags)
	{
		root.removeAllViews();
	}
	/**
	 * Rewrites each item's imageUrl in place via AppUtils.resizeImageUrl with argument 1; a null
	 * list is left alone.
	 */
	private void normalizeTitles(List<ThemeItemRequest.ThemeItem> items)
	{
		if(items == null) return;
		for(int i = 0; i < items.size(); i++)
		{
			items.get(i).imageUrl = AppUtils.resizeImageUrl(items.get(i).imageUrl, 1);
		}
	}
	@Override
	public void clear()
	{
		this.items.clear();	
		notifyDataSetChanged();
	}
	@Override
	public void setItems(List<ThemeItemRequest.ThemeItem> items){
		normalizeTitles(items);
		if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }	
   }

	@Override
	public List<ThemeItemRequest.ThemeItem> getItems(){
		return items;
	}
	@Override
	public int getViewType()
	{
         return 1;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    private static class ThemeColumnViewHolder
    {
    	public ViewGroup item;
    	public ImageView snapImage;
    	public TextView description;
    	public ViewGroup tagView;
    	public TextView progressText;
    	public View errorImage;    	
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeColumnViewHolder holder = new ThemeColumnViewHolder();

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.mlg_theme_one_column, null);
			holder.item = (ViewGroup) convertView.findViewById(R.id.item);
			holder.snapImage = (ImageView)convertView.findViewById(R.id.snapimg);
			holder.description = (TextView)convertView.findViewById(R.id.description);
			holder.tagView = (ViewGroup)convertView.findViewById(R.id.tagview);
			holder.progressText = (TextView)convertView.findViewById(R.id.progresstv); 
			holder.errorImage = (View)convertView.findViewById(R.id.errorimg);
			convertView.setTag( holder );
		}else{
			holder = (ThemeColumnViewHolder)convertView.getTag();
		}

		ThemeItem item = items.get(position);

		// the tag lets the load callback ignore views recycled for another image
		final TextView progressText = holder.progressText;
		holder.progressText.setTag(item.imageUrl);
		// Progress starts hidden at 0% and the error view hidden, so a recycled row drops the
		// previous load's state until the new callbacks fire.
		holder.progressText.setVisibility(View.GONE);
		holder.progressText.setText("0%");
		final View errorView = holder.errorImage;
		errorView.setVisibility(View.GONE);
		// A new ImageLoadProgressCallback per bind ties the loader's events to this row's views
		// and item.
		ImageLoader.displayInImageWithListener("babydetail", item.imageUrl, holder.snapImage, 
				R.drawable.mlg_gradient_default_pic,
				new ImageLoadProgressCallback(this, progressText, item, errorView));
		
		String title = item.title;
		// Falls back to the description when the title is empty or null.
		if(TextUtils.isEmpty(title)) 
		{
			title  = item.description;
		}
		
		if(!TextUtils.isEmpty(title))
		{
			// The bracketed forms are removed before the bare phrase; removing the bare phrase
			// first would leave the empty brackets behind.
			title = title.replaceAll("【口袋特惠】", "").replaceAll("<口袋特惠>", "").replaceAll("口袋特惠", "");
		}
		
		holder.description.setText(title);
		final List<ThemeItemRequest.ThemeTag> tags = item.tags;
		clearChildViews(holder.tagView, tags);
		// The listener keeps the row position, which openDetail uses as the start of the product
		// slice.
		holder.item.setOnClickListener(new ThemeItemClickListener(this, position));
		return convertView;
	}
}
