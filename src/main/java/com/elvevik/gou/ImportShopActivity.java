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
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.provider.FenvolinContract.ImportTaobaoColumns;
import com.elvevik.gou.taobao.TaobaoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Lists the pending shop rows (type=0) from ImportTaobaoColumns, lets the user pick some, and
 * copies the picked ones into FavoriteStore.
 */
public class ImportShopActivity extends BaseActivity implements LoaderCallbacks<Cursor>, OnClickListener {
    private ListView shopListView;
    private ShopAdapter shopAdapter = null;
    /**
     * Lookups pass an item that holds only itemID, so a row shows as selected only if
     * TaobaoDataItem equality and hashing ignore itemValue.
     */
    Set<TaobaoUtil.TaobaoDataItem> selectedItems = new HashSet<TaobaoUtil.TaobaoDataItem>();
    
    /**
     * Every pending row is added, so all shops start out selected. A null cursor leaves the set
     * empty.
     */
    private void loadSelectedItems() {
        Cursor cursor = getContentResolver().query(ImportTaobaoColumns.CONTENT_URI, new String[]{"item_id", "value"},
                "type=0", null, null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                TaobaoUtil.TaobaoDataItem item = new TaobaoUtil.TaobaoDataItem();
                item.itemID = cursor.getString(0);
                item.itemValue = cursor.getString(1);                
                selectedItems.add(item);
            }
            cursor.close();
        }
    }
    
    class ShopAdapter extends CursorAdapter {
        final ImportShopActivity activity = ImportShopActivity.this;
        private LayoutInflater inflater;

        public ShopAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.mlg_import_shop_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            layout.setTag(viewHolder);
            viewHolder.icon = (ImageView) layout.findViewById(R.id.snapIV);
            viewHolder.nameView = (TextView) layout.findViewById(R.id.shopnametv);
            viewHolder.selectView = layout.findViewById(R.id.select);
            viewHolder.parentView = layout.findViewById(R.id.parent);
            return layout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // These indexes follow the loader projection: 0 is item_id and 1 is value.
            String itemID = cursor.getString(0);
            String itemValue = cursor.getString(1);
            ViewHolder holder = (ViewHolder) view.getTag();
            
            String name = "";
            String imageUrl = "";
            // If parsing fails, the row is still shown, with an empty name and the placeholder
            // image.
            try {
                JSONObject jsonObj = new JSONObject(itemValue);                
                name = jsonObj.optString("shopName");
                imageUrl = jsonObj.optString("photoUrl");
                imageUrl = AppUtils.transferImageUrl(imageUrl);
            } catch (Exception e) {
                log.exception("parse shop value error：", e);
            }
            
            ImageLoader.displayInImageWithPlaceholder("babysnap", imageUrl, holder.icon, R.drawable.mlg_gradient_default_pic);
            
            holder.nameView.setText(name);
            
            TaobaoUtil.TaobaoDataItem dataItem = new TaobaoUtil.TaobaoDataItem();
            dataItem.itemID = itemID;
            holder.selectView.setSelected(selectedItems.contains(dataItem));
            
            holder.parentView.setOnClickListener(new ImportShopClickListener(this, dataItem, holder));
        }
        
        class ViewHolder {
            public ImageView icon;            
            public TextView nameView;          
            public View selectView;
            public View parentView;

            private ViewHolder() {}
        }
        
    }
    
    /**
     * An empty selection does nothing, and the screen stays open.
     */
    private void importSelectedShops() {       
        if (selectedItems.size() == 0) {
            return;
        }
        // The activity is finished first. The import below still runs, and the store and resolver
        // calls go through the application context.
        finish();
        List<FavoriteStore.ShopFavorite> shops = new ArrayList<FavoriteStore.ShopFavorite>();
        for (TaobaoUtil.TaobaoDataItem item : selectedItems) {
            try {
                JSONObject jsonObj = new JSONObject(item.itemValue);
                FavoriteStore.ShopFavorite shop = new FavoriteStore.ShopFavorite();
                // appName holds the shop ID.
                shop.appName = jsonObj.optString("shopID");
                shop.shopUrl = jsonObj.optString("photoUrl");  
                shop.entranceName = jsonObj.optString("shopName");
                // getInt throws when shopGrade is missing or not a number, so that shop is logged
                // and skipped. The optString fields fall back to empty strings instead.
                shop.shopGrade = jsonObj.getInt("shopGrade");
                shop.shopType = 1;
                shop.shopUrl = AppUtils.transferImageUrl(shop.shopUrl);
                shops.add(shop);
            } catch (Exception e) {
                log.exception("parse taobao shop data error", e);
            }
        }
        if (shops.size() > 0) {
            FavoriteStore.addShops(AppUtils.getAppContext(), shops);
            // This runs only when at least one shop was stored. It deletes every pending row,
            // including the unselected ones.
            AppUtils.getAppContext().getContentResolver().delete(ImportTaobaoColumns.CONTENT_URI, "type=0", null);
            Toast.makeText(this, "成功导入"+shops.size()+"家淘宝店铺", Toast.LENGTH_SHORT).show();
            log.debug("has insert shop size：" + shops.size());
        }
    }

    @Override
    protected int getMainTabIndex() {
        return 0;
    }
    
    //===============LoaderCallbacks==============//

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter needs the _id column. It comes last so that indexes 0 and 1 stay where
        // bindView reads them.
        CursorLoader loader = new CursorLoader(this, ImportTaobaoColumns.CONTENT_URI,
                new String[]{"item_id", "value", "_id"}, "type=0", null, null);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (shopAdapter != null) {
            shopAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (shopAdapter != null) {
            shopAdapter.swapCursor(cursor);
        }
    }

    @Override 
    public void onClick(View v) {
        importSelectedShops();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_import_shoplist);
        // The selection is loaded before the adapter is set, so the first bind already sees it.
        loadSelectedItems();
        shopListView = (ListView) findViewById(R.id.shoplist);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        findViewById(R.id.importbut).setOnClickListener(this);
        
        // The adapter starts without a cursor. The loader supplies one once the query finishes.
        shopAdapter = new ShopAdapter(this, null, true);
        shopListView.setAdapter(shopAdapter);
        getSupportLoaderManager().initLoader(0, null, this);
        LoggerFactory.initialize(this, R.string.umeng_event_import_shop);
    }     
}
