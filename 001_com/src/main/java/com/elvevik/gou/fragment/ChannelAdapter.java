package com.elvevik.gou.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.ConverRequest.ConverItem;

import java.util.List;

/**
 * The channel tiles of AddChannelFragment's grid: picture, name and a mark that is on for a
 * subscribed channel, each tile a column wide.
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
        ConverItem item = items.get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.item_pic);
        ImageLoader.displayInImageWithPlaceholder("constants", item.imgUrl, pic, R.drawable.mlg_gradient_default_pic);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.name);
        convertView.findViewById(R.id.item_add).setSelected(item.subscribed == 1);
        View tile = convertView.findViewById(R.id.item1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tile.getLayoutParams();
        params.width = fragment.columnWidth;
        params.height = fragment.columnWidth;
        tile.setLayoutParams(params);
        return convertView;
    }
}
