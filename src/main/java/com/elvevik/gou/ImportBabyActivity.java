package com.elvevik.gou;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FavoriteStore;
import com.elvevik.gou.provider.FenvolinContract.ImportTaobaoColumns;
import com.elvevik.gou.taobao.TaobaoUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The products twin of ImportShopActivity: lists the Taobao favourite products found after a
 * Taobao login (import rows of type=1, value = the product's JSON), lets the user pick some, and
 * adds the picked ones to the favourites.
 */
public class ImportBabyActivity extends BaseActivity implements LoaderCallbacks<Cursor>, OnClickListener {
    private ShopCursorAdapter adapter = null;
    Set<TaobaoUtil.TaobaoDataItem> selectedItems = new HashSet<TaobaoUtil.TaobaoDataItem>();

    /**
     * Every pending row is added, so all products start out selected.
     */
    private void loadSelectedItems() {
        Cursor cursor = getContentResolver().query(ImportTaobaoColumns.CONTENT_URI, new String[]{"item_id", "value"},
                "type=1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TaobaoUtil.TaobaoDataItem item = new TaobaoUtil.TaobaoDataItem();
                item.itemID = cursor.getString(0);
                item.itemValue = cursor.getString(1);
                selectedItems.add(item);
            }
            cursor.close();
        }
    }

    class ShopCursorAdapter extends CursorAdapter {
        final ImportBabyActivity activity = ImportBabyActivity.this;
        private LayoutInflater inflater;

        ShopCursorAdapter(Context context) {
            super(context, null, true);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mlg_import_shop_item, parent, false);
            ShopViewHolder holder = new ShopViewHolder();
            layout.setTag(holder);
            holder.icon = (ImageView) layout.findViewById(R.id.snapIV);
            holder.nameView = (TextView) layout.findViewById(R.id.shopnametv);
            holder.selectView = layout.findViewById(R.id.select);
            holder.parentView = layout.findViewById(R.id.parent);
            return layout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ShopViewHolder holder = (ShopViewHolder) view.getTag();
            String name = "";
            String imageUrl = "";
            try {
                JSONObject json = new JSONObject(cursor.getString(1));
                name = json.optString("name");
                imageUrl = AppUtils.transferImageUrl(json.optString("photoUrl"));
            } catch (Exception e) {
                log.exception("parse baby value error：", e);
            }
            ImageLoader.displayInImageWithPlaceholder("babysnap", imageUrl, holder.icon, R.drawable.mlg_gradient_default_pic);
            holder.nameView.setText(name);

            TaobaoUtil.TaobaoDataItem dataItem = new TaobaoUtil.TaobaoDataItem();
            dataItem.itemID = cursor.getString(0);
            holder.selectView.setSelected(selectedItems.contains(dataItem));
            holder.parentView.setOnClickListener(new ImportBabyClickListener(this, dataItem, holder));
        }

        class ShopViewHolder {
            ImageView icon;
            TextView nameView;
            View selectView;
            View parentView;
        }
    }

    /**
     * Adds the picked products (ids keep their "taobao" prefix), then drops every pending
     * product row. Stops at the first product the store refuses, e.g. when it asks for a login.
     */
    private void importSelectedBabies() {
        if (selectedItems.size() == 0) {
            return;
        }
        int count = 0;
        for (TaobaoUtil.TaobaoDataItem item : selectedItems) {
            try {
                JSONObject json = new JSONObject(item.itemValue);
                FavoriteStore.BabyFavorite baby = new FavoriteStore.BabyFavorite();
                baby.babyId = item.itemID;
                baby.babyUrl = AppUtils.transferImageUrl(json.optString("photoUrl"));
                baby.babyPrice = json.optString("promotion_price", json.optString("oldprice"));
                baby.subAppLabel = json.optString("name");
                if (!FavoriteStore.addBaby(this, baby)) {
                    break;
                }
                count++;
            } catch (Exception e) {
                log.exception("parse taobao baby data error", e);
            }
        }
        if (count > 0) {
            getContentResolver().delete(ImportTaobaoColumns.CONTENT_URI, "type=1", null);
            Toast.makeText(this, "成功导入" + count + "件淘宝宝贝", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected int getMainTabIndex() {
        return 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id comes last so that indexes 0 and 1 stay where bindView reads them.
        return new CursorLoader(this, ImportTaobaoColumns.CONTENT_URI,
                new String[]{"item_id", "value", "_id"}, "type=1", null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onClick(View v) {
        importSelectedBabies();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_import_shoplist);
        loadSelectedItems();
        ListView listView = (ListView) findViewById(R.id.shoplist);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        findViewById(R.id.importbut).setOnClickListener(this);
        adapter = new ShopCursorAdapter(this);
        listView.setAdapter(adapter);
        getSupportLoaderManager().initLoader(0, null, this);
    }
}
