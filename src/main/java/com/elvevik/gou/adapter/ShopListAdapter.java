/*
 * Binds GroupShopItem entries into shop rows. Each row has a main image, up to three snapshot
 * images, a seller grade or platform logo, an optional date header and a favorite toggle. The mode
 * given at construction picks the extras: mode 1 shows a two-digit index in place of the shop
 * image, and mode 3 adds a date header when a row's update day differs from the row above.
 * Favorite state lives in favoriteKeys, a set of app names. loadFavorites fills it from the
 * content provider, and addFavorite and removeFavorite, which FavoriteToggleListener calls on
 * clicks, keep it in step.
 */
package com.elvevik.gou.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.helper.MallHelper;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract.ConcernColumns;
import com.elvevik.gou.request.GroupShopListRequest.GroupShopItem;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The item list passed to the constructor is shared with the caller, and replaceItems and clearAll
 * change it in place.
 */
public class ShopListAdapter extends BaseAdapter {

    // 当前模式
    private int mode = 0;
    /**
     * Package-visible so FavoriteToggleListener can pass it to addFavorite.
     */
    Context	context;

    /**
     * Passed on to FavoriteStore.addShop when a favorite is saved.
     */
    private Handler handler;

    // 数据模型
    private List<GroupShopItem> items;
    // 显示编号
    private boolean showIndex = false;

    // 收藏列表
    private Set<String> favoriteKeys = new HashSet<String>();
    // 剪切的图片尺寸
    private int imageSize = 90;

    /**
     * Cached in the row's tag, and FavoriteToggleListener reaches attentionIcon and animationView
     * through it.
     */
    static class ShopViewHolder {
        public ImageView shopImage;
        public ImageView[] snapImages;
        public ImageView attentionIcon;
        public ViewGroup snapRoot;
        public ViewGroup dateParent;
        public TextView dateText;
        public View titleParent;
        public ViewGroup gradeView;
        public TextView shopName;
        public ImageView animationView;
        public ImageView platformLogo;
    }

    private LayoutInflater inflater;

    public ShopListAdapter(Context context, List<GroupShopItem> items, Handler handler) {
        // Defaults to mode 0, which shows neither an index nor date headers.
        this(context, items, 0, handler);
    }

    /**
     * mode: 0 系列列表页 mode: 1 编辑推荐 mode: 3最新列表
     * 
     * @param context
     * @param items
     */
    public ShopListAdapter(Context context, List<GroupShopItem> items, int mode, Handler handler) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.handler = handler;
        // Only mode 1 shows the index, and getView checks mode 3 for date headers.
        this.showIndex = this.mode == 1;
        inflater = LayoutInflater.from(this.context);


        // Favorites are read before any row is bound, so the first getView already marks favorited
        // shops.
        loadFavorites(context);

        Resources res = this.context.getResources();

        // The snapshot row loses three image margins, two item margins, one snapshot margin and 20
        // px before dividing by three. For example, width 720 with margins of 8, 16 and 10 gives
        // (720 - 24 - 32 - 10 - 20) / 3 = 211 px.
        imageSize = (int) ((AppUtils.getScreenWidth(context))
                - (3 * res.getDimensionPixelSize(R.dimen.mlg_image_margin))
                - (2 * res.getDimensionPixelSize(R.dimen.mlg_item_margin)) 
                - res.getDimensionPixelSize(R.dimen.mlg_babysnap_margin) - 20 
                ) / 3;
    }

    /**
     * 5 becomes "05" and 12 stays "12". Values of 100 or more keep all their digits.
     */
    private String padTwoDigits(int digit) {
        String idx = digit + "";
        if (digit < 10) {
            idx = "0" + idx;
        }
        return idx;
    }

    /**
     * Formats month and day, each zero-padded, with the month and day characters after them, and
     * builds a new formatter on each call.
     */
    private String formatDate(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Date(timeStamp));
    }

    /**
     * A running frame animation is stopped first, so each start begins again from the first frame.
     * The drawable must be an AnimationDrawable. Afterwards an event string resource goes to
     * LoggerFactory.initialize.
     */
    void playFavoriteAnimation(ImageView animView) {
        AnimationDrawable anim = (AnimationDrawable) animView.getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
        LoggerFactory.initialize(context, R.string.umeng_event_shopdetail_favorite);
    }

    /**
     * Both day of year and year must match in the default time zone, so the same date in different
     * years counts as different days.
     */
    private boolean isSameDay(long stamp1, long stamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(stamp1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(stamp2);
        return (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
                && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    /**
     * Copies the fields a favorite needs into a ShopFavorite. The result of FavoriteStore.addShop
     * tells addFavorite whether to record the key.
     */
    private boolean saveItem(GroupShopItem item) {
        FavoriteStore.ShopFavorite itemFav = new FavoriteStore.ShopFavorite();
        itemFav.appName = item.appName;
        itemFav.shopUrl = item.imgUrl;
        itemFav.description = item.description;
        itemFav.entranceName = item.entranceName;
        itemFav.score = item.score;
        itemFav.shopType = item.shopType;
        itemFav.shopGrade = item.shopGrade;
        itemFav.platformLog = item.thirdPlatformLogo;

        return FavoriteStore.addShop(context, itemFav, handler, 0);
    }

    boolean isFavorited(String appName) {
        return favoriteKeys.contains(appName);
    }

    /**
     * Removes the shop from storage and from the in-memory set, so isFavorited gives the new state
     * at the next bind.
     */
    final void removeFavorite(String appName) {
        FavoriteStore.removeShop(appName);
        favoriteKeys.remove(appName);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public List<GroupShopItem> getItems() {
        return items;
    }

    /**
     * Both ends are inclusive and must be valid positions. Each item adds its main image key and
     * then one key per snapshot URL, so items with two and zero snapshots at positions 0 and 1
     * give four keys for (0, 1).
     */
    public List<String> getImageUrls(int start, int end) {
        List<String> imgUrls = new ArrayList<String>();
        for (int i = start; i <= end; ++i) {
            GroupShopItem item = items.get(i);
            String url = CacheUtil.makeKey(context, item.imgUrl);
            imgUrls.add(url);
            if (item.snapImgUrls != null) {
                for (int j = 0; j < item.snapImgUrls.size(); ++j) {
                    url = CacheUtil.makeKey(context, item.snapImgUrls.get(j));
                    imgUrls.add(url);
                }
            }
        }
        return imgUrls;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void loadFavorites(Context context) {
        // The set is cleared first so favorites removed elsewhere drop out, and a null cursor
        // leaves it empty.
        favoriteKeys.clear();

        Cursor cursor = context.getContentResolver().query(
                ConcernColumns.CONTENT_URI, new String[] {
                        "app_name"
                }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                favoriteKeys.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    /**
     * Turns a stored favorite back into a GroupShopItem and reuses the item overload. That
     * overload saves it through FavoriteStore again and records the app name on success.
     */
    public void addFavorite(Context context, FavoriteStore.ShopFavorite favorite) {
        GroupShopItem item = new GroupShopItem();
        item.appName = favorite.appName;
        item.description = favorite.description;
        item.entranceName = favorite.entranceName;
        item.imgUrl = favorite.shopUrl;
        item.score = favorite.score;
        item.shopType = favorite.shopType;
        item.shopGrade = favorite.shopGrade;
        item.thirdPlatformLogo = favorite.platformLog;

        addFavorite(context, item);
    }

    public void replaceItems(List<GroupShopItem> items) {
        // A null or empty list is ignored and the current rows stay. Otherwise the contents are
        // copied into the existing list.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加到收藏列表。
     */
    public boolean addFavorite(Context context, GroupShopItem item) {
        boolean doSave = saveItem(item);
        if (doSave) {
            favoriteKeys.add(item.appName);
        }

        return doSave;
    }

    public void clearAll() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Reloads favorites from the provider so the icons match changes made outside this adapter.
     */
    public void refresh() {
        loadFavorites(context);
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ShopViewHolder holder = null;
        if (convertView == null) {

            convertView = this.inflater.inflate(
                    R.layout.mlg_excellentshop_newer_item, null);

            holder = new ShopViewHolder();
            holder.shopImage = (ImageView) convertView
                    .findViewById(R.id.shopimg);
            holder.shopName = (TextView) convertView
                    .findViewById(R.id.shopname);
            holder.attentionIcon = (ImageView) convertView
                    .findViewById(R.id.attentionimg);
            holder.snapRoot = (ViewGroup) convertView
                    .findViewById(R.id.snaproot);
            // Sized by the container's child count, and the loop below assumes at least three
            // children.
            holder.snapImages = new ImageView[holder.snapRoot.getChildCount()];
            holder.dateParent = (ViewGroup) convertView
                    .findViewById(R.id.dateparent);
            holder.dateText = (TextView) convertView.findViewById(R.id.datatv);
            holder.titleParent = (View) convertView
                    .findViewById(R.id.titleparent);
            holder.gradeView = (ViewGroup) convertView
                    .findViewById(R.id.shopGradeView);
            holder.platformLogo = (ImageView) convertView.findViewById(R.id.platformLogo);
            holder.animationView = (ImageView) convertView
                    .findViewById(R.id.animation);

            int[] ids = {
                    R.id.imageView1, R.id.imageView2, R.id.imageView3
            };

            for (int i = 0; i < ids.length; ++i) {
                holder.snapImages[i] = (ImageView) holder.snapRoot
                        .findViewById(ids[i]);

                ViewGroup.LayoutParams params = holder.snapImages[i].getLayoutParams();
                params.height = imageSize;
                params.width = imageSize;

                holder.snapImages[i].setLayoutParams(params);
            }

            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        // Hidden by default, because a recycled row may still show the header from its earlier
        // position.
        holder.dateParent.setVisibility(View.GONE);
        GroupShopItem item = this.items.get(position);
        // Compares with the row above, so in mode 3 only the first row of each day shows the date,
        // and position 0 always does.
        if ((this.mode == 3) && ((position == 0)
                || !isSameDay(item.lastUpdateTime,
                        this.items.get(position - 1).lastUpdateTime))) {
            holder.dateParent.setVisibility(View.VISIBLE);
            holder.dateText.setText(formatDate(item.lastUpdateTime));
        }

        holder.shopName.setText(item.entranceName);

        // Both are hidden first. A shopType 1 shop with a positive grade then has its grade filled
        // by MallHelper, and any other shop has its platform logo loaded and shown.
        holder.gradeView.setVisibility(View.GONE);
        holder.platformLogo.setVisibility(View.GONE);
        if (item.shopType == 1 && item.shopGrade > 0) {
            MallHelper.showSellerLevel(item.shopType, item.shopGrade, holder.gradeView);
        } else {
            ImageLoader.displayInImageWithListener("babysnap", item.thirdPlatformLogo, holder.platformLogo,
                    R.drawable.mlg_gradient_default_pic, new DensityTransform(this));
            holder.platformLogo.setVisibility(View.VISIBLE);
        }

        // 初始化编辑推荐
        TextView shopindex = (TextView) convertView.findViewById(R.id.shopindex);
        // The index view is looked up on every bind rather than cached in the holder, and position
        // 0 shows "01".
        shopindex.setText(padTwoDigits(position + 1));
        convertView.findViewById(R.id.shopindexview).setVisibility(
                this.showIndex ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the shop image's space in index mode, so the row layout does not shift.
        convertView.findViewById(R.id.shopimgview).setVisibility(
                this.showIndex ? View.INVISIBLE : View.VISIBLE);

        if (isFavorited(item.appName)) {
            holder.attentionIcon.setSelected(true);
        } else {
            holder.attentionIcon.setSelected(false);
        }

        // A new listener on each bind ties the click to the current item, because the holder and
        // icon are reused across positions.
        holder.attentionIcon.setOnClickListener(new FavoriteToggleListener(this, item, holder));

        ImageLoader.displayInImageWithPlaceholder("babysnap", item.imgUrl,
                holder.shopImage, R.drawable.mlg_gradient_default_pic);

        List<String> imageUrls = item.snapImgUrls;
        if (imageUrls != null) {
            for (int i = 0; i < Math.min(imageUrls.size(), 3); ++i) {
                ImageView im = holder.snapImages[i];
                ImageLoader.displayInImageWithPlaceholder("babysnap",
                        imageUrls.get(i), im, R.drawable.mlg_gradient_default_pic);
            }
        }
        // Clears the snapshot slots this item has no URL for, so a recycled row shows no earlier
        // shop's snapshots, and null URLs clear all three.
        for (int i = imageUrls == null ? 0 : Math.min(imageUrls.size(), 3); i < 3; ++i) {
            holder.snapImages[i].setImageDrawable(null);
            holder.snapImages[i].setTag(null);
        }

        return convertView;
    }

}
