/*
 * Shows a full-screen dialog with a two-column product grid and opens a detail screen for the
 * tapped product. The constructor inflates the layout, binds the grid to a BabyAdapter over the
 * given list, and sizes the content to the screen minus the status bar. The adapter's getView
 * reads the itemHeight field and calls withThumbnailParams for each image URL. Tapping the
 * background view dismisses the dialog, and tapping a product starts BabyDetailActivity with that
 * single product.
 */
package com.elvevik.gou.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class BabyBuyDialog extends BackGestureDialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private BabyAdapter adapter;
    /**
     * Replaced in the constructor, before any row is bound, by half of (screen width minus 100dp).
     * The starting 200 is never seen by getView.
     */
    private int itemHeight = 200;
    private Context context;

    /**
     * The context must be an Activity, because onItemClick casts it to one to override the
     * transition.
     */
    public BabyBuyDialog(Context context, List<ProductItem> items) {
        super(context, R.style.mlg_Transparent_Dialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.mlg_buy_baby,
                null);
        GridView gridView = (GridView) content.findViewById(R.id.gridview);
        adapter = new BabyAdapter(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // The status bar height is subtracted so the dialog fills only the area below the status
        // bar.
        int screenWidth = AppUtils.getScreenWidth(context);
        int screenHeight = AppUtils.getScreenHeight(context)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.mlg_statusbar_height);
        setContentView(content, new ViewGroup.LayoutParams(screenWidth, screenHeight));
        // The view with id leftview acts as a tap-outside area; its click reaches onClick, which
        // dismisses the dialog.
        View backgroundView = content.findViewById(R.id.leftview);
        backgroundView.setOnClickListener(this);

        Window window = getWindow();
        window.setWindowAnimations(R.style.mlg_activity_anima);
        // For example, if the screen is 1080px wide and dpToPx returns 300 for 100dp, each image
        // row is (1080 - 300) / 2 = 390px tall.
        itemHeight = (AppUtils.getScreenWidth(context) - AppUtils.DpUtils
                .dpToPx(context, 100.0F)) / 2;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class BabyAdapter extends BaseAdapter {
        private List<ProductItem> items;
        private LayoutInflater inflater;

        public BabyAdapter(List<ProductItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the grid shows no cells.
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
            ViewHolder holder;
            if (convertView == null) {
                // Only new views are inflated and given a ViewHolder tag; recycled views reuse
                // their tagged holder, which saves repeated findViewById calls.
                convertView = inflater.inflate(R.layout.mlg_buy_baby_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.babyimg);
                holder.name = (TextView) convertView.findViewById(R.id.babyname);
                holder.price = (TextView) convertView
                        .findViewById(R.id.babyprice);
                holder.soldOut = (TextView) convertView
                        .findViewById(R.id.babysouldout);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProductItem item = items.get(position);
            ImageLoader.displayInImageWithPlaceholder("picwall", withThumbnailParams(item.photoUrl), holder.image,
                    R.drawable.mlg_gradient_default_pic);
            holder.name.setText(item.name);
            holder.price.setText(item.getDisplayPrice());
            holder.soldOut.setText("月销量：" + item.soldout);
            // The cast requires the image's parent in mlg_buy_baby_item to be a LinearLayout. The
            // height is reset on every bind, so recycled views also get itemHeight.
            LinearLayout.LayoutParams ip = (LinearLayout.LayoutParams) holder.image
                    .getLayoutParams();
            ip.height = itemHeight;
            holder.image.setLayoutParams(ip);
            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView name;
            public TextView price;
            public TextView soldOut;
        }
    }

    /**
     * Adds resize and quality parameters only for URLs on the image.picstore.example host that do
     * not already carry format/jpg or imageView/ parameters; any other URL is returned unchanged.
     */
    private String withThumbnailParams(String url) {
        if (url.indexOf("image.picstore.example") < 0
                || url.indexOf("format/jpg") > 0
                || url.indexOf("imageView/") > 0) {
            return url;
        }
        // The size is one third of the screen width, capped at 240. A 1080px screen gives min(360,
        // 240) = 240, and a 600px screen gives 200.
        int size = Math.min(
                AppUtils.getScreenWidth(AppUtils.getAppContext()) / 3, 240);
        return url + "?imageView/2/w/" + size + "/q/90/format/jpg";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductItem item = (ProductItem) adapter.getItem(position);
        Intent intent = new Intent(context, BabyDetailActivity.class);
        // The detail activity reads a list under the "products" key, so even one product is
        // wrapped in an ArrayList.
        ArrayList<ProductItem> dataList = new ArrayList<ProductItem>();
        dataList.add(item);
        intent.putExtra("products", dataList);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
        LoggerFactory.initialize(context, R.string.umeng_event_babydetail_buy);
    }

}
