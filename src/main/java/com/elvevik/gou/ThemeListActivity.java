/*
 * Loads a single list of themes in one request, sending the source intent extra as the fr
 * parameter when present, and shows them in a ListView. While the request runs, or after it fails,
 * a LoadingInfoView takes the list's place, and its refresh listener reruns the same request. Each
 * row shows a theme's image, name, description and up to four product thumbnails, and a click
 * hands the theme to ThemeClickListener.
 */
package com.elvevik.gou;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.ThemeListRequest;
import com.elvevik.gou.request.ThemeListRequest.Theme;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeListActivity extends BaseActivity implements LoadingInfoView.RefreshListener {
    private static final Logger logger = LoggerFactory.getLogger("ThemeListActivity");
    private ListView listView;
    private ThemeAdapter adapter;
    private LoadingInfoView loadingView;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ThemeViewHolder {
        public View parentView;
        public ImageView photoView;
        public TextView titleView;
        public TextView contentView;
        public ImageView[] snapViews;
    }

    /**
     * Reads the list it was given directly; getCount treats a null list as empty.
     */
    class ThemeAdapter extends BaseAdapter {
        Context context;
        private List<Theme> themes;
        private LayoutInflater inflater;

        public ThemeAdapter(Context context, List<Theme> themes) {
            this.context = context;
            this.themes = themes;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return themes == null ? 0 : themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the holder from its tag; a new row inflates the layout and fills a
         * fresh holder with the four thumbnail slots.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeViewHolder holder = new ThemeViewHolder();

            if (null == convertView) {
                convertView = inflater.inflate(R.layout.mlg_theme_item, null);
                holder.photoView = (ImageView) convertView
                        .findViewById(R.id.photoimg);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.content);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.parentView = convertView.findViewById(R.id.parentview);
                holder.snapViews = new ImageView[4];
                holder.snapViews[0] = (ImageView) convertView
                        .findViewById(R.id.snapimg1);
                holder.snapViews[1] = (ImageView) convertView
                        .findViewById(R.id.snapimg2);
                holder.snapViews[2] = (ImageView) convertView
                        .findViewById(R.id.snapimg3);
                holder.snapViews[3] = (ImageView) convertView
                        .findViewById(R.id.snapimg4);
                convertView.setTag(holder);
            } else {
                holder = (ThemeViewHolder) convertView
                        .getTag();
            }
            Theme theme = themes.get(position);
            ImageLoader.displayInImageWithPlaceholder("themeimg",theme.imageUrl,holder.photoView,R.drawable.mlg_gradient_default_pic);

            String title = TextUtils.isEmpty(theme.name) ? "" : theme.name;
            holder.titleView.setText(title);
            String content = TextUtils.isEmpty(theme.description) ? ""
                    : theme.description;
            holder.contentView.setText(content);
            String[] productImageUrl = theme.productImages;
            // Counts at most four thumbnails: 6 product images show the first 4, and a null array
            // shows none.
            int count = productImageUrl == null ? 0 : Math.min(productImageUrl.length, holder.snapViews.length);
            for (int i = 0; i < holder.snapViews.length; i++) {
                // With 2 product images, slots 0 and 1 load images and slots 2 and 3 get their tag
                // cleared and the placeholder, so a recycled row keeps no thumbnails from its
                // earlier theme.
                if (i < count) {
                    ImageLoader.displayInImageWithPlaceholder("themeimg",productImageUrl[i],holder.snapViews[i],R.drawable.mlg_gradient_default_pic);
                } else {
                    holder.snapViews[i].setTag(null);
                    holder.snapViews[i].setImageResource(R.drawable.mlg_gradient_default_pic);
                }
            }

            // A new listener is bound on every call so the click always carries the theme now at
            // this position.
            holder.parentView.setOnClickListener(new ThemeClickListener(this, theme));
            return convertView;
        }

    }

    /**
     * A null or empty list shows the no-data state; otherwise the adapter is created on first use
     * and the list replaces the loading view.
     */
    private void showThemes(List<Theme> themes) {
        if (themes == null || 0 == themes.size()) {
            listView.setVisibility(View.GONE);
            loadingView.showNoData();
        } else {
            if (null == adapter) {
                adapter = new ThemeAdapter(this, themes);
                listView.setAdapter(adapter);
            }
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request is tagged with message type 100, the only type onRequestSucceeded handles; fr is
     * added only for a non-empty source extra.
     */
    private void loadThemes() {
        showLoadingIfEmpty();
        Message msg = handler.obtainMessage(100);
        Map<String, String> param = new HashMap<String, String>();
        String source = getIntent().getStringExtra("source");
        if(!TextUtils.isEmpty(source))
        {
            param.put("fr", source);
        }
        startRequest(new ThemeListRequest(this, param, msg));
    }

    private void showLoadingIfEmpty() {
        if (adapter == null || adapter.getCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingView.showLoading();
        }
    }

    /**
     * Any failure, whatever its type, swaps in the error view even if themes are already listed.
     */
    @Override
    protected void onRequestFailed(int type, RequestException error) {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showError(true);
        logger.error("load theme list error");
    }

    @Override
    protected void onRequestSucceeded(int type, Object result) {
        switch (type) {
        case 100:
            // Type 100 results are cast to a theme list; other types are ignored.
            List<Theme> themes = (ArrayList<Theme>) result;
            showThemes(themes);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mlg_theme_list);

        listView = (ListView) findViewById(R.id.themelistview);
        loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        loadingView.setRefreshListener(this);
        loadThemes();
    }

    @Override
    public void onRefresh() {
        loadThemes();
    }
}
