/*
 * Lists themes from ThemeListRequest; each row shows a cover image, title, description and up to
 * four product snapshots. Cached items under "theme_list" arrive in showData. When there are none,
 * loadThemes sends a request whose reply comes back as request code 100 and is appended by
 * showThemes. LoadingInfoView and the ListView trade visibility to show the loading, error, empty
 * or filled state, and the view's refresh callback sends the request again.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.ThemeListRequest;
import com.elvevik.gou.request.ThemeListRequest.Theme;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题页面
 *
 */
public class ThemeListFragment extends CacheFragment<Theme> implements RefreshListener {

    private ListView listView;
    private LoadingInfoView loadingView;
    private ThemeAdapter adapter;

    private static final Logger themeLogger = LoggerFactory.getLogger("ThemeListActivity");

    /**
     * Adapts Theme to the untyped serialize and deserialize hooks of CachedDataLoader by casting
     * and delegating to parseItem and serializeItem.
     */
    private class ThemeListLoader extends CachedDataLoader {

		public ThemeListLoader(Context ctx, boolean limitSize) {
			super(ctx, limitSize);
		}
		
		protected Theme parseItem(String data) {
			return null;
		}

		protected String serializeItem(Theme item) {
			return null;
		}

		@Override
		protected String serialize(Object item) {
			return serializeItem((Theme)item);
		}

		@Override
		protected Object deserialize(String data) {
			return parseItem(data);
		}

	}
    
	@Override
	protected String getCacheKey() {
		return "theme_list";
	}
	
	@Override
	protected CachedDataLoader<Theme> createCache() {
		// The true flag is passed to the loader's limitSize parameter.
		return new ThemeListLoader(getActivity(),true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_theme_fragment, container, false);
    }

	/**
	 * Any failure hides the list and shows the error state, even when rows are already loaded.
	 */
	@Override
    protected void onRequestFailed(int requestCode, RequestException exception) {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    	loadingView.showError(true);
        themeLogger.error("load theme list error");
	}

    @Override
    protected void onRequestSucceeded(int requestCode, Object data) {
        switch (requestCode) {
        // Code 100 is the what value that loadThemes puts on its request message; any other code
        // is ignored.
        case 100:
            showThemes((ArrayList<Theme>) data);
            break;
        default:
            break;
        }
    }

    private void loadThemes() {
        showLoading();
        // The message is obtained from the inherited handler with what 100 and passed to the
        // request, which delivers it back to onRequestSucceeded or onRequestFailed.
        Message msg = handler.obtainMessage(100);
        Map<String, String> params = new HashMap<String, String>();
        // No parameters are sent; the params map is empty.
        new ThemeListRequest(getActivity(), params, msg).execute();
    }

    private void showLoading() {
        // The spinner replaces the list only while nothing is shown, so a refresh over existing
        // rows keeps them visible.
        if (adapter == null || adapter.getCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingView.showLoading();
        }
    }

    private void showThemes(List<Theme> themes) {
        // A non-empty result is appended to the rows already present. An empty or null result
        // hides the list and shows the no-data message.
        if (themes != null && themes.size() != 0) {
            adapter.addItems(themes);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            loadingView.showNoData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.themelistview);
        loadingView = (LoadingInfoView) view.findViewById(R.id.loadinginfoview);
        // Starts with an empty mutable list, which addItems later grows in place.
        adapter = new ThemeAdapter(getActivity(), new ArrayList<Theme>());
        listView.setAdapter(adapter);
        loadingView.setRefreshListener(this);
    }

    class ThemeAdapter extends BaseAdapter {

        private List<Theme> items;
        private LayoutInflater inflater;
        Context context;

        public ThemeAdapter(Context context, List<Theme> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        /**
         * Appends to the adapter's own list and refreshes only when the new list is non-empty.
         */
        public void addItems(List<Theme> items) {
            if (items != null && items.size() > 0) {
            	this.items.addAll(items);
            	this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
            // A fresh holder is replaced by the recycled view's tag when convertView is reused;
            // new views store their holder with setTag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mlg_theme_item, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.photoimg);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.container = (View) convertView.findViewById(R.id.parentview);
                holder.snapshots = new ImageView[4];
                holder.snapshots[0] = (ImageView) convertView.findViewById(R.id.snapimg1);
                holder.snapshots[1] = (ImageView) convertView.findViewById(R.id.snapimg2);
                holder.snapshots[2] = (ImageView) convertView.findViewById(R.id.snapimg3);
                holder.snapshots[3] = (ImageView) convertView.findViewById(R.id.snapimg4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Theme item = items.get(position);
            ImageLoader.displayInImageWithPlaceholder(
                    "babysnap",
                    item.imageUrl,
                    holder.photo,
                    R.drawable.mlg_gradient_default_pic);
            String title = TextUtils.isEmpty(item.name) ? "" : item.name;
            holder.title.setText(title);
            String content = TextUtils.isEmpty(item.description) ? "" : item.description;
            holder.content.setText(content);
            String[] snapshots = item.productImages;
            int snapMax = 0;
            if (snapshots != null) {
                // Loads at most four snapshots, the number of slots. Example: 6 URLs give 4 loads;
                // 2 URLs give 2 loads.
                snapMax = Math.min(snapshots.length, holder.snapshots.length);
                for (int i = 0; i < snapMax; i++) {
                    ImageLoader.displayInImageWithPlaceholder(
                            "babysnap",
                            snapshots[i],
                            holder.snapshots[i],
                            R.drawable.mlg_gradient_default_pic);
                }
            }
            // Resets each unused slot to the placeholder and clears its tag, so a recycled row
            // does not keep images from a previous item. With 2 snapshots, slots 2 and 3 are
            // reset.
            for (int i = snapMax; i < holder.snapshots.length; i++) {
                holder.snapshots[i].setImageResource(R.drawable.mlg_gradient_default_pic);
                holder.snapshots[i].setTag(null);
            }
            // A new click listener is bound each time the row is shown, so the click always refers
            // to the current item.
            holder.container.setOnClickListener(new ThemeListClickListener(this, item));
            return convertView;
        }

    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView[] snapshots;
        ImageView photo;
        TextView title;
        TextView content;
        View container;
    }
    
	@Override
	public void showData(List<Theme> set) {
        // A non-empty cache is shown directly without a network request; otherwise a request is
        // sent.
        if (set != null && set.size() > 0) {
            showThemes(set);
        } else loadThemes();
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter when the view is torn down.
        listView.setAdapter(null);
    }

	@Override
	public void onRefresh() {
		loadThemes();
	}
}
