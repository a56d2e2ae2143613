/*
 * Shows a theme as a list of large pictures. onCreate reads a HistoryItem from the "data" argument
 * and triggers PushScheduler's config update and sync request. onViewCreated parses a theme group
 * from the item's imageUrl field and fills the list with an optional description header and a
 * ThemeAdapter. Each row loads its picture through ImageLoader with an ImageLoadCallback, whose
 * main-thread tasks drive the row's progress text and error image. Clicking the count opens a
 * purchase dialog through the adapter, and clicking the picture opens ImageViewActivity.
 */
package com.elvevik.gou.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.ImageViewActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.dialog.BabyBuyDialog;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.recommend.feed.ThemeCollection;
import com.elvevik.gou.view.LoadingInfoView;

import java.util.List;

public class ThemeFragment extends BaseFragment {

    /**
     * List adapter over a theme's items; a null list yields zero rows, so getItem and getView are
     * not reached for it.
     */
    class ThemeAdapter extends BaseAdapter {
        /** Owning fragment, used by the picture click listener to open images. */
        final ThemeFragment fragment = ThemeFragment.this;

        private List<ThemeCollection.ThemeItem> items;

        private LayoutInflater inflater;

        public ThemeAdapter(List<ThemeCollection.ThemeItem> items) {
            this.items = items;
            // The inflater comes from the fragment's activity, so the adapter must be built while
            // the fragment is attached.
            inflater = LayoutInflater.from(getActivity());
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

        final void showGoodsDialog(List<ProductItem> products) {
            new BabyBuyDialog(getActivity(), products).show();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored as the view's tag; only a new view is
            // inflated and has its children looked up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mlg_rec_theme_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.picture = (ImageView) convertView.findViewById(R.id.picture);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.babyCount = (TextView) convertView.findViewById(R.id.babycount);
                holder.progressText = (TextView) convertView.findViewById(R.id.progresstv);
                holder.errorImage = convertView.findViewById(R.id.errorimg);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ThemeCollection.ThemeItem item = items.get(position);

            // The stored URL is rewritten by AppUtils, and that one rewritten string is used to
            // load, tag and open the picture.
            final String imageUrl = AppUtils.addLargeImageView(item.imageUrl);

            final TextView textView = holder.progressText;
            final View errorView = holder.errorImage;
            // Resets recycled state before loading: text hidden at 0% and error hidden. The text
            // view is tagged with the new URL, so progress from an earlier load on this row fails
            // the tag check.
            textView.setVisibility(View.GONE);
            textView.setText("0%");
            textView.setTag(imageUrl);
            errorView.setVisibility(View.GONE);
            ImageLoader.displayInImageWithListener("picwall", imageUrl, holder.picture,
                    R.drawable.mlg_gradient_default_pic, new ImageLoadCallback(this, textView,
                            imageUrl, errorView));

            // A ratio of 0 keeps the layout size. Otherwise width is the screen width and height
            // is width times ratio, so 1080 wide at ratio 0.75 gives 810.
            if (item.imageRatio != 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.picture.getLayoutParams();
                int width = AppUtils.getScreenWidth(getActivity());
                params.width = width;
                params.height = (int) (width * item.imageRatio);
                holder.picture.setLayoutParams(params);
            }

            holder.content.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE
                    : View.VISIBLE);
            holder.content.setText(item.content);
            // The count shows only when the item has products; it is read straight from products,
            // which must be non-null.
            holder.babyCount.setVisibility(item.products.size() > 0 ? View.VISIBLE : View.GONE);
            holder.babyCount.setText("" + item.products.size());

            // Listeners are replaced on every bind so a recycled row acts on its current item and
            // URL.
            holder.babyCount.setOnClickListener(new BabyCountClickListener(this, item));
            holder.picture.setOnClickListener(new PictureClickListener(this, imageUrl));
            return convertView;
        }

        private class ViewHolder {
            public ImageView picture;

            public TextView content;

            public TextView babyCount;

            public TextView progressText;

            public View errorImage;
        }
    }

    /**
     * Passes the "picwall" cache name also used by the row loader, and sets a scale-in enter
     * animation with no exit animation.
     */
    void openImage(String url) {
        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cacheType", "picwall");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.mlg_scale_in, 0);
    }

    private HistoryItem data;
    private ListView listView;
    private LoadingInfoView errorView;

    /**
     * Runs only while attached. The header is added only for a non-empty description, and before
     * setAdapter as older ListView versions require. Showing the list hides the error view.
     */
    private void showThemeHeader(ThemeCollection.ThemeGroup theme) {
        if (getActivity() != null) {
            ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.mlg_rec_theme_header, null);
            if (!TextUtils.isEmpty(theme.description)) {
                TextView content = (TextView) header.findViewById(R.id.description);
                content.setText(theme.description);
                listView.addHeaderView(header);
            }

            ThemeAdapter adapter = new ThemeAdapter(theme.items);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_rec_theme_fragment, container, false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (getActivity() instanceof BabyDetailActivity) {
            ((BabyDetailActivity) getActivity()).updateTitle((HistoryItem) getArguments().getSerializable("data"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (HistoryItem) getArguments().getSerializable("data");
        // Each creation of this fragment triggers these two scheduler calls.
        PushScheduler.updateOnlineConfig();
        PushScheduler.runSyncRequest();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (data != null) {
            listView = (ListView) view.findViewById(R.id.listview);
            errorView = (LoadingInfoView) view.findViewById(R.id.errorview);

            // If the theme fails to parse, the views stay as laid out, but the click event is
            // still logged.
            ThemeCollection.ThemeGroup theme = ThemeCollection.ThemeGroup.fromJson(data.imageUrl);
            if (theme != null) {
                showThemeHeader(theme);
            }
            LoggerFactory.initialize(getActivity(), R.string.umeng_event_theme_click);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter so the list drops its rows when the view is destroyed.
        listView.setAdapter(null);
        errorView = null;
    }
}
