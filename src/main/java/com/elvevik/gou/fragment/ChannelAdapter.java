package com.elvevik.gou.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.provider.FenvolinContract.ConverColumns;
import com.elvevik.gou.request.ConverRequest.ConverItem;

import java.util.List;

/**
 * The channel tiles of AddChannelFragment's grid: picture, name and a mark that is on for a
 * subscribed channel, each tile a column wide. The mark adds its channel to the channel store, or
 * deletes it from there when it is subscribed.
 */
class ChannelAdapter extends BaseAdapter {

    private final AddChannelFragment fragment;
    private final List<ConverItem> items;

    ChannelAdapter(AddChannelFragment fragment, List<ConverItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    List<ConverItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.mlg_add_channel_item, parent, false);
        }
        final ConverItem item = items.get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.item_pic);
        ImageLoader.displayInImageWithPlaceholder("constants", item.imgUrl, pic, R.drawable.mlg_gradient_default_pic);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.name);
        convertView.findViewById(R.id.item_add).setSelected(item.subscribed == 1);
        convertView.findViewById(R.id.item_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentResolver r = fragment.getActivity().getContentResolver();
                if (item.subscribed == 1) {
                    r.delete(ConverColumns.CONTENT_URI, "id=?", new String[] { item.id });
                } else {
                    ContentValues values = new ContentValues();
                    values.put("id", item.id);
                    values.put("name", item.name);
                    values.put("imgurl", item.imgUrl);
                    values.put("group_type", ConverItem.GROUP_TYPE_ONE);
                    values.put("editable", item.editable);
                    values.put("favor", 1);
                    values.put("isnew", item.isNew);
                    values.put("entry_param", item.entryParam);
                    values.put("opentype", item.openType);
                    r.insert(ConverColumns.CONTENT_URI, values);
                }
                fragment.markSubscribed();
            }
        });
        View tile = convertView.findViewById(R.id.item1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tile.getLayoutParams();
        params.width = fragment.columnWidth;
        params.height = fragment.columnWidth;
        tile.setLayoutParams(params);
        return convertView;
    }
}
