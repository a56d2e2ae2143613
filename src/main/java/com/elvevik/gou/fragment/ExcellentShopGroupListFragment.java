/*
 * Shows shop groups fetched by a ShopGroupListRequest as a list whose rows each hold three groups,
 * and opens a group's screen by its type. onViewCreated sets up the views and starts the load. The
 * request carries a message from the inherited handler with code 100, and its outcome comes back
 * through onRequestSucceeded or onRequestFailed under that code. Each state method shows one of
 * the LoadingInfoView and the ListView and hides the other, and the loading view's refresh
 * callback repeats the same load. Code 102 results are stored as a recent-browse time in
 * PreferenceStore.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.ExcelentPagerActivity;
import com.elvevik.gou.GroupShopListActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.ShopGroupListRequest;
import com.elvevik.gou.request.ShopGroupListRequest.ShopGroup;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.List;

public class ExcellentShopGroupListFragment extends BaseFragment implements
        LoadingInfoView.RefreshListener {

    private ShopGroupAdapter adapter;
    private ListView listView;

    protected LoadingInfoView loadingView;

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_excellentshop_group, container, false);
    }

    /**
     * Switches to the loading state before sending, so the list stays hidden until a result
     * arrives. It reads listView and loadingView, so it may only run once onViewCreated has set
     * them.
     */
    private void loadShopGroups() {
        showLoadingState();
        Message m = handler.obtainMessage(100);
        new ShopGroupListRequest(getActivity(), m).execute();
    }

    private void reloadShopGroups() {
        loadShopGroups();
    }

    @Override
    protected void onRequestFailed(int reqId, RequestException exception) {
        switch (reqId) {
            case 100:
                showErrorState(exception);
                break;
            default:
                break;
        }
    }

    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showErrorState(RequestException exception) {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showError(true);
    }

    private void showShopGroups(List<ShopGroup> shopGroups) {
        // A null or empty result shows the no-data state and leaves the adapter untouched, so
        // groups from an earlier load stay in it, hidden.
        if (shopGroups == null || shopGroups.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingView.showNoData();
            return;
        }

        // The adapter keeps this list object itself, so its clear() later empties this same list.
        adapter.setShopGroups(shopGroups);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRequestSucceeded(int reqId, Object result) {
        switch (reqId) {
            case 100:
                // Unchecked cast: the code 100 result must be an ArrayList of ShopGroup, or a
                // ClassCastException is thrown here.
                ArrayList<ShopGroup> shopGroups = (ArrayList<ShopGroup>) result;
                showShopGroups(shopGroups);
                break;
            case 102:
                // The code 102 result is read through its text form, so it must be a decimal long,
                // or parseLong throws NumberFormatException.
                long lastRecentView = Long.parseLong(result.toString());
                saveRecentBrowse(lastRecentView);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the given time under last_recent_browse, replacing any stored value. The earlier
     * value read below does not change what is written.
     */
    private void saveRecentBrowse(long lastRecentView) {
        long lastTime = PreferenceStore.getLong("last_recent_browse", 0);
        if (lastTime == 0) {

        }
        PreferenceStore.putLong("last_recent_browse", lastRecentView);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter's getView inflates every row with this inflater, so it must be set before
        // the list first binds.
        inflater = LayoutInflater.from(getActivity());
        listView = (ListView) view.findViewById(R.id.goodShopGrid);

        adapter = new ShopGroupAdapter(new ArrayList<ShopGroup>());
        listView.setAdapter(adapter);
        loadingView = (LoadingInfoView) view.findViewById(R.id.errorview);
        loadingView.setRefreshListener(this);

        // request data
        loadShopGroups();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing notifies the list while it is still attached. listView and loadingView are then
        // nulled, so the state methods above, which use them, must not run after this.
        if (adapter != null) {
            adapter.clear();
        }
        listView.setAdapter(null);
        listView = null;
        loadingView = null;
    }

    @Override
    public void onRefresh() {
        reloadShopGroups();
    }

    class ShopGroupAdapter extends BaseAdapter {
        final ExcellentShopGroupListFragment fragment = ExcellentShopGroupListFragment.this;
        List<ShopGroup> shopGroups;
        private int itemSize = 120;

        public ShopGroupAdapter(List<ShopGroup> shopGroups) {
            this.shopGroups = shopGroups;

            // One third of the screen width left after four item margins. For example, a
            // 1080-pixel screen with 12-pixel margins gives (1080 - 48) / 3 = 344.
            itemSize = (AppUtils.getScreenWidth(AppUtils.getAppContext()) - getResources().getDimensionPixelSize(R.dimen.mlg_excellent_item_margin) * 4) / 3;
        }

        public void clear() {
            this.shopGroups.clear();
            this.notifyDataSetChanged();
        }

        public void setShopGroups(List<ShopGroup> shopGroups) {
            this.shopGroups = shopGroups;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (this.shopGroups == null)
                return 0;

            // Rounds up so a partly filled last row is still counted. 7 groups give 7 / 3 = 2,
            // plus 1 for the remainder, so 3 rows; 6 groups give exactly 2.
            int count = this.shopGroups.size() / 3;

            if (this.shopGroups.size() % 3 != 0) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the whole list for any position, not the groups of that row.
            return shopGroups;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GroupItemHolder holder;
            // A fresh row gathers its three slots' views into a holder stored as its tag. Each
            // slot starts at itemSize wide by itemSize plus the text margin high; recycled rows
            // reuse the holder.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.mlg_shopgroup_item, null);
                holder = new GroupItemHolder();
                holder.images = new ImageView[3];
                holder.names = new TextView[3];
                holder.shortNames = new TextView[3];
                holder.containers = new ViewGroup[3];
                holder.names[0] = (TextView) convertView.findViewById(R.id.shopgroupname1);
                holder.names[1] = (TextView) convertView.findViewById(R.id.shopgroupname2);
                holder.names[2] = (TextView) convertView.findViewById(R.id.shopgroupname3);

                holder.shortNames[0] = (TextView) convertView.findViewById(R.id.s_shopgroupname1);
                holder.shortNames[1] = (TextView) convertView.findViewById(R.id.s_shopgroupname2);
                holder.shortNames[2] = (TextView) convertView.findViewById(R.id.s_shopgroupname3);

                holder.images[0] = (ImageView) convertView.findViewById(R.id.shopgroupimg1);
                holder.images[1] = (ImageView) convertView.findViewById(R.id.shopgroupimg2);
                holder.images[2] = (ImageView) convertView.findViewById(R.id.shopgroupimg3);

                holder.containers[0] = (ViewGroup) convertView.findViewById(R.id.item1);
                holder.containers[1] = (ViewGroup) convertView.findViewById(R.id.item2);
                holder.containers[2] = (ViewGroup) convertView.findViewById(R.id.item3);
                for (int i = 0; i < holder.containers.length; i++) {

                    ViewGroup.LayoutParams params = holder.containers[i].getLayoutParams();
                    params.height = itemSize + getResources().getDimensionPixelSize(R.dimen.mlg_excellent_item_text_margin);
                    params.width = itemSize;
                    holder.containers[i].setLayoutParams(params);
                }
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }
            // A row position maps to groups start through end - 1. With 7 groups, row 2 has start
            // 6 and end min(9, 7) = 7, so only slot 0 is filled.
            int start = position * 3;
            int end = Math.min(start + 3, this.shopGroups.size());

            int j = 0;
            for (int i = 0; i < 3; i++) {
                // Slots past the end of the list are INVISIBLE rather than GONE, so they keep
                // their space and the filled slots keep their columns. A new listener is set on
                // every bind because a recycled row now stands for different groups.
                holder.containers[i].setVisibility(start + i < this.shopGroups.size() ? View.VISIBLE : View.INVISIBLE);
                holder.containers[i].setOnClickListener(new ExcellentShopGroupClickListener(this, start, i));
            }
            for (int i = start; i < end; i++, j++) {
                ShopGroup group = this.shopGroups.get(i);
                String name = group.groupName;
                if (name == null) name = "";
                holder.names[j].setText(name);
                holder.shortNames[j].setText(name);


                ImageLoader.displayInImageWithPlaceholder("babysnap", group.imgUrl, holder.images[j], R.drawable.mlg_gradient_default_pic);
                // Size is set again on every bind because a recycled slot may carry the height of
                // another type. Type 0 gets itemSize plus the text margin; any other type stays
                // square.
                ViewGroup.LayoutParams params = holder.containers[j].getLayoutParams();
                params.height = itemSize;
                params.width = itemSize;
                if (group.groupType == 0) {
                    params.height += getResources().getDimensionPixelSize(R.dimen.mlg_excellent_item_text_margin);
                }
                holder.containers[j].setLayoutParams(params);

                // Type 0 shows the names view and pads its image by the image padding dimension.
                // Other types show the shortNames view and no padding.
                holder.names[j].setVisibility(group.groupType == 0 ? View.VISIBLE : View.GONE);
                holder.shortNames[j].setVisibility(group.groupType == 0 ? View.GONE : View.VISIBLE);
                int padding = group.groupType == 0 ? getResources().getDimensionPixelSize(R.dimen.mlg_excellent_item_image_padding) : 0;
                holder.images[j].setPadding(padding, padding, padding, padding);

            }
            return convertView;
        }
    }

    private class GroupItemHolder {
        public ViewGroup[] containers;
        public TextView[] shortNames;
        public TextView[] names;
        public ImageView[] images;
    }

    /**
     * Types 0 to 3 pick the target screen, and types 1 to 3 also pass their type as showmodel. Any
     * other type returns without starting anything. The id, name and type extras are added for
     * every screen that starts.
     */
    void openShopGroup(ShopGroup group) {

        Intent i = null;
        switch (group.groupType) {
            case 0:
                i = new Intent(getActivity(), ExcelentPagerActivity.class);
                break;
            case 1:
                i = new Intent(getActivity(), GroupShopListActivity.class);
                i.putExtra("showmodel", 1);
                break;
            case 2:
                i = new Intent(getActivity(), GroupShopListActivity.class);
                i.putExtra("showmodel", 2);
                break;
            case 3:
                i = new Intent(getActivity(), GroupShopListActivity.class);
                i.putExtra("showmodel", 3);
                break;
            default:
                return;
        }
        i.putExtra("shopgroupid", group.groupId);
        i.putExtra("shopgroupname", group.groupName);
        i.putExtra("shopgrouptype", group.groupType);
        startActivity(i);
    }
}
