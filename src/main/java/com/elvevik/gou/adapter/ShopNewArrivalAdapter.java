/*
 * Lists shop updates, one row each, in two layouts chosen by status: an item-update layout with
 * counts of new and promotion items and up to three product photos, or a notice layout with the
 * notice content. prependItems puts fresh updates in front and drops duplicates, and each row's
 * tap opens the shop's detail screen through ShopItemClickListener. formatTime turns an update
 * time into a relative or dated label for the item-update layout.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.ShopUpdatesRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ShopNewArrivalAdapter extends BaseAdapter{
	private List<ShopUpdatesRequest.ShopUpdate> items;
	private LayoutInflater inflater;
	/**
	 * Package-private so ShopItemClickListener can start activities with it.
	 */
	Context context;
	public ShopNewArrivalAdapter(Context context,List<ShopUpdatesRequest.ShopUpdate> items)
	{
		this.context = context;
	    this.items = items;
	    inflater = LayoutInflater.from(context);
	}
	/**
	 * Chooses a label by comparing calendar fields in the device's default time zone: the same day
	 * gets the first fixed prefix plus the hour, the day before in the same year gets the second
	 * prefix plus the hour, and anything else goes through the month, day and hour pattern. An
	 * update at 14:30 on the current day yields the first prefix, 14 and the hour suffix.
	 */
	private static String formatTime(long time)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		GregorianCalendar current = new GregorianCalendar();
		current.setTimeInMillis(System.currentTimeMillis());
		String formattime;
		boolean sameYear = calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR);
		if(sameYear && calendar.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)){
			formattime = "今天" + calendar.get(Calendar.HOUR_OF_DAY) + "点";
		}else if(sameYear && calendar.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR) - 1){
			formattime = "昨天" + calendar.get(Calendar.HOUR_OF_DAY) + "点";
		}else{
        	SimpleDateFormat format =   new SimpleDateFormat("MM月dd日HH时");
        	formattime = format.format(new Date(time));
		}
    	return formattime;
	}
	public List<ShopUpdatesRequest.ShopUpdate> getItems(){
		return items;
	}
	/**
	 * New updates go in front, then a pass keeps only the first occurrence of each update as
	 * judged by equals, so a fresh copy wins over an older one further down; with old [a, b] and
	 * new [b, c] the list becomes [b, c, a].
	 */
	public void prependItems(List<ShopUpdatesRequest.ShopUpdate> list){
		items.addAll(0, list);
		List<ShopUpdatesRequest.ShopUpdate> items2 = new ArrayList<ShopUpdatesRequest.ShopUpdate>();
		for(int i = 0; i < items.size(); i++)
		{
			ShopUpdatesRequest.ShopUpdate item = items.get(i);
			if(!items2.contains(item))
				items2.add(item);
		}
		// Clearing and refilling keeps the caller's list object, which getItems hands out.
		items.clear();
		items.addAll(items2);
		notifyDataSetChanged();
	}
    public void clear()
    {
    	items.clear();
    	notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    /**
     * Views of one row, looked up once at inflation and reused through the view tag.
     */
    private class ShopNewArrivalViewHolder{
    	public ViewGroup imgRoot;
    	public ViewGroup shopNewParent;
    	public ViewGroup noticeView;
    	public ViewGroup itemParent;
    	public TextView noticeContent;
    	public ViewGroup newParent;
    	public TextView noticeTime;
    	public ImageView[] shopImages;
    	public TextView shopName;
    	public TextView refreshTime;
    	public ImageView shopSnap;
    	public TextView[] infoViews;
    	public TextView[] countViews;
    	public TextView[] unitViews;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ShopNewArrivalViewHolder holder;
		ShopUpdatesRequest.ShopUpdate item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mlg_shop_newarrive_item, null);
			holder = new ShopNewArrivalViewHolder();
			holder.shopImages = new ImageView[3];
			holder.infoViews = new TextView[2];
			holder.countViews = new TextView[2];
			holder.unitViews = new TextView[2];
			holder.shopName = (TextView)convertView.findViewById(R.id.shopName);
			holder.refreshTime = (TextView)convertView.findViewById(R.id.refresh_time);
			holder.shopNewParent = (ViewGroup)convertView.findViewById(R.id.shopnewparent);
			holder.noticeTime = (TextView)convertView.findViewById(R.id.noticetime);
			holder.infoViews[0] = (TextView)convertView.findViewById(R.id.info1);
			holder.infoViews[1] = (TextView)convertView.findViewById(R.id.info2);
			holder.countViews[0] = (TextView)convertView.findViewById(R.id.count1);
			holder.countViews[1] = (TextView)convertView.findViewById(R.id.count2);
			holder.unitViews[0] = (TextView)convertView.findViewById(R.id.unit1);
			holder.unitViews[1] = (TextView)convertView.findViewById(R.id.unit2);
			holder.noticeContent = (TextView)convertView.findViewById(R.id.notice_content);
			holder.noticeView = (ViewGroup)convertView.findViewById(R.id.noticeview);
			holder.newParent = (ViewGroup)convertView.findViewById(R.id.shopnewparent);
			holder.imgRoot = (ViewGroup)convertView.findViewById(R.id.img);
			holder.shopImages[0] = (ImageView)convertView.findViewById(R.id.shopimg1);
			holder.shopImages[1] = (ImageView)convertView.findViewById(R.id.shopimg2);
			holder.shopImages[2] = (ImageView)convertView.findViewById(R.id.shopimg3);
			holder.itemParent = (ViewGroup)convertView.findViewById(R.id.shopitemparent);
			holder.shopSnap = (ImageView)convertView.findViewById(R.id.shopsnap);
			convertView.setTag(holder);
		} else {
			holder = (ShopNewArrivalViewHolder) convertView.getTag();	
		}

		// statuses 0 and 1 are item updates, anything else shows the notice layout
		boolean notice = item.status != 0 && item.status != 1;
		// The notice layout hides the image and item blocks and shows the notice block; item
		// updates get the reverse.
		holder.imgRoot.setVisibility(notice ? View.GONE : View.VISIBLE);
		holder.noticeView.setVisibility(notice ? View.VISIBLE : View.GONE);
		holder.newParent.setVisibility(notice ? View.GONE : View.VISIBLE);
		// A fresh listener on each bind, so a recycled row opens the update it now shows.
		holder.itemParent.setOnClickListener(new ShopItemClickListener(this, item));
		String shopName = item.entranceName;
		holder.shopName.setText(shopName);
		ImageLoader.displayInImageWithPlaceholder("shopsnap",item.imgUrl, holder.shopSnap, R.drawable.mlg_gradient_default_pic);
		// Resets the optional views to hidden on every bind, since a recycled row may still show
		// photos, a notice time or a second count from its last item.
		for(int i = 0; i < 3; i++)
		{
			holder.shopImages[i].setVisibility(View.INVISIBLE);
		}
		holder.noticeTime.setVisibility(View.GONE);
		holder.shopNewParent.setVisibility(View.GONE);
		holder.infoViews[1].setVisibility(View.GONE);
		holder.countViews[1].setVisibility(View.GONE);	
		holder.unitViews[1].setVisibility(View.GONE);		
		// Only status 2 fills the notice time, shown as the formatted notice timeStamp followed by
		// a fixed suffix.
		if(item.status == 2)
		{
			SimpleDateFormat formater = new SimpleDateFormat("MM月dd日 ");
			String noticetime = formater.format(item.notice.timeStamp);
			noticetime += "店铺公告";
			holder.noticeTime.setText(noticetime);
			holder.noticeContent.setText(item.notice.content);
			holder.noticeTime.setVisibility(View.VISIBLE);
		}else
		{
			holder.refreshTime.setText(formatTime(item.updateTime));
			// Both counts positive: the first slot shows new items, the second slot and its unit
			// show promotion items.
			if(item.newNum > 0 && item.promotionNum > 0){
				holder.infoViews[0].setText("上新宝贝");
				holder.countViews[0].setText(item.newNum + "");
				holder.infoViews[1].setText("，促销宝贝");
				holder.countViews[1].setText(item.promotionNum + "");	
				holder.infoViews[1].setVisibility(View.VISIBLE);
				holder.countViews[1].setVisibility(View.VISIBLE);
				holder.unitViews[1].setVisibility(View.VISIBLE);	
			}else
			{
				// Only one slot is used; when newNum is not positive it shows promotionNum,
				// whatever its value.
				if(item.newNum > 0){
					holder.infoViews[0].setText("上新宝贝");
					holder.countViews[0].setText(item.newNum + "");					
				}else
				{
					holder.infoViews[0].setText("促销宝贝");
					holder.countViews[0].setText(item.promotionNum + "");
				}
			}
			List<ProductItem> products = null;
			// Photos come from newItems when it is non-empty, otherwise from promotionItems, which
			// may be null.
			if(item.newItems != null && item.newItems.size() != 0)
				products = item.newItems;
			else
				products = item.promotionItems;
			if(products != null)
				for(int i = 0; i < Math.min(products.size(), 3); i++)
				{
					ImageLoader.displayInImageWithPlaceholder("picwall", products.get(i).photoUrl, holder.shopImages[i], R.drawable.mlg_gradient_default_pic);
					holder.shopImages[i].setVisibility(View.VISIBLE);
				}
			holder.shopNewParent.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
