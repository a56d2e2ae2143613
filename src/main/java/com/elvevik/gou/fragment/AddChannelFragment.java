/*
 * Shows a grid of channel items taken from the "data" argument. markSubscribed sets each item's
 * subscribed flag from the ids stored in the ConverColumns provider. In onPause it registers a
 * ChannelObserver, built with this fragment and a Handler, on that provider URI. onDestroyView
 * unregisters the observer. The grid's column width is derived from the screen width when the view
 * is created.
 */
package com.elvevik.gou.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvevik.gou.R;
import com.elvevik.gou.provider.FenvolinContract.ConverColumns;
import com.elvevik.gou.request.ConverRequest.ConverItem;
import com.elvevik.gou.helper.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddChannelFragment extends BaseFragment {
    private GridView gridView;
    private ChannelAdapter channelAdapter;
    private ChannelObserver dataObserver;

    /**
     * Sets each item's subscribed flag to 1 when its id is in the channel provider, otherwise 0,
     * then redraws. Does nothing before the adapter exists or while getActivity() is null.
     */
    final void markSubscribed() {
        if (channelAdapter != null && getActivity() != null) {
            Set<String> idSet = new HashSet<String>();
            // Only the "id" column is read. A null cursor leaves the set empty, so every item is
            // marked 0.
            Cursor cursor = getActivity().getContentResolver().query(ConverColumns.CONTENT_URI,
                    new String[] {
                        "id"
                    }, null, null, null);
            if (cursor != null) {
                while ((cursor.moveToNext())) {
                    String id = cursor.getString(0);
                    idSet.add(id);
                }
                // The cursor is closed once all ids have been copied into the set, so the checks
                // below do not hold it open.
                cursor.close();
            }
            List<ConverItem> channelCats = channelAdapter.getItems();
            for (int i = 0; i < channelCats.size(); i++) {
                String chanId = channelCats.get(i).id;
                channelCats.get(i).subscribed = idSet.contains(chanId) ? 1 : 0;
            }
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stays 120 until onViewCreated computes it from the screen.
     */
    int columnWidth = 120;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dcat_view_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gridview);
        // The argument is assumed to be a list of ConverItem; the adapter gets that list directly.
        List<ConverItem> tags = (List<ConverItem>) getArguments().getSerializable("data");
        channelAdapter = new ChannelAdapter(this, tags);
        gridView.setAdapter(channelAdapter);
        // Three columns share the screen width minus four paddings; for example, a 1080px screen
        // with 12px padding gives (1080 - 48) / 3 = 344, with integer division dropping any
        // remainder.
        columnWidth = (AppUtils.getScreenWidth(getActivity())
                - getResources().getDimensionPixelSize(R.dimen.dcat_tag_grid_padding) * 4) / 3;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if onPause() created an observer.
        if (dataObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(dataObserver);
            dataObserver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check makes registration happen once, so repeated pauses do not add more
        // observers.
        if (dataObserver == null) {
            dataObserver = new ChannelObserver(this, new Handler());
            // Passing true also reports changes to URIs below CONTENT_URI.
            getActivity().getContentResolver().registerContentObserver(ConverColumns.CONTENT_URI, true, dataObserver);
        }
    }
}
