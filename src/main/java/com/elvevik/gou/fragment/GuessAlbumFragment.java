/*
 * Loads up to 50 cluster styles from the first page of a ClusterStyleRequest and lists them as
 * albums, each row a title with up to three images. Results are appended to the adapter. The
 * loading view switches between loading, error and no-data states, with the list hidden in each.
 * Tapping an album opens a shop list for cluster type shop or an item cluster screen for item, and
 * the loading view's refresh runs the same load again.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.BabyClusterActivity;
import com.elvevik.gou.GuessShopListActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.ClusterStyleRequest;
import com.elvevik.gou.request.ClusterStyleRequest.ClusterStyle;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 以专辑形式显示的fragment
 */
public class GuessAlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

    private AlbumAdapter adapter = null;
    private ListView listView;

    protected LoadingInfoView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_album_fragment, container, false);
    }

    private void loadAlbums() {
        showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        // Only the first page is requested, with a limit of 50, both passed as strings.
        params.put("page", "1");
        params.put("limit", "50");
        Message msg = handler.obtainMessage(100);
        new ClusterStyleRequest(getActivity(), params, msg).execute();
    }

    @Override
    protected void onRequestFailed(int reqId, RequestException exception) {
        // Any failure, whatever its reqId, hides the list and shows the error state, even when
        // albums from an earlier load are held.
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showError(true);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showEmptyState() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showNoData();
    }

    @Override
    protected void onRequestSucceeded(int reqId, Object result) {
        List<ClusterStyle> albums = (ArrayList<ClusterStyle>) result;
        // No-data is shown only when nothing is held and nothing arrived. An empty result after
        // earlier albums keeps the list shown as it was.
        if (adapter.getCount() == 0 && (albums == null || albums.size() == 0)) {
            showEmptyState();
        } else {
            // Appends rather than replaces, so a refresh adds the returned albums after those
            // already listed.
            adapter.appendAlbums(albums);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new AlbumAdapter(getActivity(), new ArrayList<ClusterStyle>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingView.setRefreshListener(this);
        loadAlbums();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        // Cluster types other than shop and item are ignored. Each target gets the id and name
        // under its own extra keys.
        ClusterStyle style = (ClusterStyle) adapter.getItem(position);
        if ("shop".equals(style.clusterType)) {//open shop list
            Intent intent = new Intent(getActivity(), GuessShopListActivity.class);
            intent.putExtra("id", style.id);
            intent.putExtra("name", style.name);
            this.startActivity(intent);
        } else if ("item".equals(style.clusterType)) {//open baby list
            Intent intent = new Intent(getActivity(), BabyClusterActivity.class);
            intent.putExtra("guessid", style.id);
            intent.putExtra("guessname", style.name);
            this.startActivity(intent);
        }
    }

    public class AlbumAdapter extends BaseAdapter {
        private List<ClusterStyle> albums;
        private LayoutInflater inflater;
        private int itemSize = 90;

        public AlbumAdapter(Context context, List<ClusterStyle> albums) {
            this.albums = albums;
            this.inflater = LayoutInflater.from(context);
            // Three images share the width left after four image margins and two item margins. For
            // example, 1080 pixels with margins of 8 and 16 gives (1080 - 32 - 32) / 3 = 338, with
            // the remainder dropped by integer division.
            itemSize = (AppUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.mlg_image_margin) * 4 - context.getResources().getDimensionPixelSize(R.dimen.mlg_item_margin) * 2) / 3;
        }

        public void appendAlbums(List<ClusterStyle> albums) {
            // Null or empty input changes nothing and sends no notification.
            if (albums != null && albums.size() > 0) {
                this.albums.addAll(albums);
                this.notifyDataSetChanged();
            }
        }

        public int getCount() {
            return this.albums == null ? 0 : this.albums.size();
        }

        public Object getItem(int position) {
            return this.albums.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumItemHolder item = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mlg_baby_detail_xgtj, null);
                item = new AlbumItemHolder();
                item.title = (TextView) convertView.findViewById(R.id.xgtj_name);
                item.images[0] = (ImageView) convertView.findViewById(R.id.xgtj_iv1);
                item.images[1] = (ImageView) convertView.findViewById(R.id.xgtj_iv2);
                item.images[2] = (ImageView) convertView.findViewById(R.id.xgtj_iv3);
                convertView.setTag(item);
            } else {
                item = (AlbumItemHolder) convertView.getTag();
            }
            // All three images are hidden first, so a recycled row shows none of the previous
            // album's pictures beyond this album's count.
            for (int i = 0; i < item.images.length; i++) {
                item.images[i].setVisibility(View.INVISIBLE);
            }
            ClusterStyle style = albums.get(position);
            item.title.setText(style.name);
            // Shows at most three images: an album with 2 background images fills slots 0 and 1,
            // and slot 2 stays hidden.
            for (int i = 0; i < Math.min(style.backgroundImgs.size(), item.images.length); i++) {
                ImageLoader.displayInImageWithPlaceholder("babydetail", style.backgroundImgs.get(i), item.images[i], R.drawable.mlg_gradient_default_pic);
                item.images[i].setVisibility(View.VISIBLE);
                // The cast needs each image's parent to be a LinearLayout. The square size is set
                // here on each bind.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.images[i].getLayoutParams();
                params.height = itemSize;
                params.width = itemSize;
                item.images[i].setLayoutParams(params);
            }
            return convertView;
        }

        private class AlbumItemHolder {
            public TextView title;
            /**
             * Each holder allocates its own three slots, filled once when the row is inflated.
             */
            public ImageView[] images = new ImageView[3];
        }
    }

    /** 刷新开始 */

    @Override
    public void onRefresh() {
        // Reloads page 1, and the results are appended to what the adapter already holds.
        loadAlbums();
    }
}
