/*
 * Lets the user pick and reorder up to five subscribed channels in a draggable grid. loadChannels
 * merges the channel catalogue with the saved order table, or with the default subscriptions when
 * nothing is saved yet. buildChannelViews turns that list into grid cells, each tagged with its
 * ChannelItem. Taps and rearranges change those tags and the grid order, and saveChannels rewrites
 * the order table from them. The orderChanged flag then makes onDestroy send a local broadcast
 * that asks the main screen to refresh.
 */
package com.elvevik.gou;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.view.photowall.DraggableGridView;
import com.elvevik.gou.view.photowall.OnRearrangeListener;
import com.fenvolin.lib.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRearrangeListener {
    /**
     * Holds one child view per ChannelItem. Child order is the order the selection is saved in,
     * and each child's tag is its ChannelItem.
     */
    DraggableGridView photoGrid;

    /**
     * Set by saveChannels so onDestroy broadcasts a refresh only when the order table was written
     * during this visit.
     */
    private boolean orderChanged = false;

    /**
     * Reads the JSON held under the "category" config entry and returns its value for key only
     * when its "enable" flag is true. Empty config, a disabled flag, a parse error or an empty or
     * missing value all return defValue, so with {"enable":false} every key falls back to the
     * database image URL.
     */
    private String getConfigValue(String key, String defValue) {
		String category = null;
		try {
			category = AppUtils.getConfigValue(
					AppUtils.getAppContext(), "category");
			if (!TextUtils.isEmpty(category)) {
				JSONObject catJSON = new JSONObject(category);
				if (catJSON.optBoolean("enable")) {
					// optString returns an empty string for a missing key, which the check below
					// turns into defValue.
					category = catJSON.optString(key);
				} else {
					category = defValue;
				}
			} else {
				category = defValue;
			}
		} catch (Exception e) {
			category = defValue;
		}
		if (TextUtils.isEmpty(category)) {
			category = defValue;
		}
		return category;
	}

    /**
     * Needs photoGrid to be assigned first. The tag set on each cell is what getSelectedChannels
     * and onItemClick read back.
     */
    private void buildChannelViews() {
        List<ChannelItem> list = loadChannels();
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i = 0; i< list.size(); i++) {
            ChannelItem itemInfo = list.get(i);
            ViewGroup item = (ViewGroup)inflater.inflate(R.layout.mlg_add_channel_item, null);
            ImageView pic = (ImageView)item.findViewById(R.id.item_pic);
            ImageLoader.displayInImageWithPlaceholder("constants", list.get(i).imageUrl, pic, R.drawable.mlg_gradient_default_pic);
            TextView name = (TextView) item.findViewById(R.id.item_name);
            name.setText(list.get(i).name);
            ImageView itemAdd = (ImageView)item.findViewById(R.id.item_add);
            itemAdd.setSelected(itemInfo.selected);
            // Full alpha (255) marks a subscribed channel and 100 marks an unsubscribed one.
            // onItemClick applies the same two values when toggling.
            pic.setAlpha(itemInfo.selected ? 255 : 100);
            itemAdd.setAlpha(itemInfo.selected ? 255 : 100);
            item.setTag(itemInfo);

            View wrapper = item.findViewById(R.id.item1);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) wrapper.getLayoutParams();//取控件当前的布局参数
            // Makes each cell a square one third of the screen width, so a 1080 px wide screen
            // gives 360 by 360 px cells.
            params.width = AppUtils.getScreenWidth(this) / 3;
            params.height = AppUtils.getScreenWidth(this) / 3;
            wrapper.setLayoutParams(params);

            photoGrid.addView(item);
        }
    }

	/**
	 * The "should_show_tip" preference defaults to true, so the tip shows on the first call and
	 * the stored false skips it on every later call.
	 */
	final void showTipOnce() {
		if (PreferenceStore.getBoolean("should_show_tip", true)) {
			showTip();
			PreferenceStore.putBoolean("should_show_tip", false);
		}
	}

	private void showTip() {
		View tipsView = findViewById(R.id.tipview);
		tipsView.setVisibility(View.VISIBLE);
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.mlg_fade_in);
		tipsView.startAnimation(alphaAnim);
		// Posts an OrderClickBinder for the tip view to run 1000 ms after the fade-in starts.
		tipsView.postDelayed(new OrderClickBinder(this, tipsView), 1000);
	}

    /**
     * Replaces the whole order table in one batch: first a delete of every row, then one insert
     * per selected channel. The insert position in grid order becomes item_index, which
     * loadChannels sorts by.
     */
    final void saveChannels() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(
                FenvolinContract.OrderTableColumns.CONTENT_URI).build());
        List<ChannelItem> list = getSelectedChannels();
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("item_id", list.get(i).itemId);
            values.put("item_name", list.get(i).name);
            values.put("opentype", list.get(i).openType);
            values.put("item_url", list.get(i).imageUrl);
            // Example: with selected cells A, C and D in grid order, the stored indexes are 0, 1
            // and 2. Unselected cells leave no gap.
            values.put("item_index", i);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(FenvolinContract.OrderTableColumns.CONTENT_URI);
            builder.withValues(values);
            ops.add(builder.build());
        }
        try {
            getContentResolver().applyBatch(FenvolinContract.AUTHORITY, ops);
        } catch (Exception e) {
            AppLog.error("update order list error", e);
        }
        // Set even when the batch failed and only logged, so onDestroy still asks the main screen
        // to refresh.
        orderChanged = true;
    }

    /**
     * Equality and hash use only itemId. That lets a saved-order row or a default channel find and
     * replace the matching catalogue entry through contains, indexOf and remove.
     */
    static class ChannelItem {
       public String itemId;
       public String name;
       public String imageUrl;
       public int openType;
       public boolean selected;

       private ChannelItem() {
       }

       @Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ChannelItem)) {
			return false;
		}
		return itemId.equals(((ChannelItem) o).itemId);
	}

		@Override
	public int hashCode() {
		return itemId.hashCode();
	}
    }

    /**
     * Walks the grid children in their current child order and keeps the tags whose selected flag
     * is set. An empty grid gives an empty list.
     */
    private List<ChannelItem> getSelectedChannels() {
        List<ChannelItem> list = new ArrayList<ChannelItem>();
        for (int i = 0; i < photoGrid.getChildCount(); i++) {
            View item = photoGrid.getChildAt(i);
            if (((ChannelItem)item.getTag()).selected) {
                list.add((ChannelItem) item.getTag());
            }
        }
        return list;
    }

    /**
     * Builds the display list in three steps. First come catalogue rows for the listed open types,
     * sorted by opentype and all unselected, with a fixed shop-news entry appended. Then come
     * saved order rows, sorted by item_index and moved to the front as selected. If no order is
     * saved, the default channels go to the front instead.
     */
    private List<ChannelItem> loadChannels() {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		ContentResolver resolver = AppUtils.getAppContext()
				.getContentResolver();
		Cursor cursor = resolver.query(
				FenvolinContract.ConverColumns.CONTENT_URI, new String[] { "id",
						"name", "opentype", "imgurl" },
				"opentype in(0,6,1,3,21,2)", null,
				"opentype");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChannelItem item = new ChannelItem();
				item.itemId = cursor.getString(0);
				item.name = cursor.getString(1);
				item.openType = cursor.getInt(2);
				item.imageUrl = getConfigValue(item.itemId, cursor.getString(3));
				item.selected = false;
				list.add(item);
			}
			cursor.close();
			// Added only when the catalogue query returned a cursor. Its image comes from config
			// alone, with a null default.
			ChannelItem shop = new ChannelItem();
			shop.itemId = "shoparrival";
			shop.name = "店铺动态";
			shop.openType = 21;
			shop.imageUrl = getConfigValue(shop.itemId, null);
			shop.selected = false;
			list.add(shop);
		}
        List<ChannelItem> selectList = new ArrayList<ChannelItem>();
		cursor = resolver
				.query(FenvolinContract.OrderTableColumns.CONTENT_URI,
						new String[] { "item_id", "item_name", "opentype",
								"item_url", "item_index" },
						"opentype in(0,6,1,3,21,2)",
						null, "item_index");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChannelItem item = new ChannelItem();
				item.itemId = cursor.getString(0);
				item.name = cursor.getString(1);
				item.openType = cursor.getInt(2);
				item.imageUrl = getConfigValue(item.itemId, cursor.getString(3));
				item.selected = true;
                // A saved channel replaces its catalogue twin, so each itemId appears once. The
                // saved copy carries selected = true and the saved name.
                if (list.contains(item)) {
                    list.remove(item);
                }
                selectList.add(item);
			}
            if (selectList.size() > 0) {
                // Saved rows keep their item_index order at the head of the list, ahead of the
                // remaining unselected catalogue entries.
                list.addAll(0, selectList);
            }
			// No saved order yet: subscribe the default channels
			if (cursor.getCount() == 0) {
				List<ConverRequest.ConverItem> sublist = AppUtils.getOrderChannels();
				// Walks the defaults backwards and inserts each at index 0, so they keep their
				// original order. For defaults [A, B, C], the inserts give [C], then [B, C], then
				// [A, B, C] ahead of the rest.
				for (int i = sublist.size() - 1; i >= 0; i--) {
					ChannelItem item = new ChannelItem();
					item.itemId = sublist.get(i).id;
					item.name = sublist.get(i).name;
					item.openType = sublist.get(i).openType;
					item.imageUrl = getConfigValue(item.itemId,
							sublist.get(i).imageUrl);
					item.selected = true;
					if (list.contains(item)) {
						// Reuses the catalogue entry's image, which has already been through
						// getConfigValue, before dropping that duplicate.
						item.imageUrl = list.get(list.indexOf(item)).imageUrl;
						list.remove(item);
					}
					list.add(0, item);
				}
			}
			cursor.close();
		}
		return list;
	}

    /**
     * Returns false so gesture-back handling is off on this screen.
     */
    @Override
	public boolean isGestureBackEnabled() {
		return false;
	}

    /**
     * Handles the help button: hides the tip view when it is showing, otherwise shows it again
     * with the fade-in.
     */
    public void onClick(View v) {
		View tipsView = findViewById(R.id.tipview);
		if (tipsView.isShown()) {
			tipsView.setVisibility(View.GONE);
		} else {
			showTip();
		}
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_order);

        photoGrid = (DraggableGridView) findViewById(R.id.photoview);
        photoGrid.setOnItemClickListener(this);
        photoGrid.setOnRearrangeListener(this);
        // The grid must be found and given its listeners before buildChannelViews adds the cells.
        buildChannelViews();
        // Runs an OrderRefreshTask 1500 ms after the grid is created.
        photoGrid.postDelayed(new OrderRefreshTask(this), 1500);
        findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.help).setOnClickListener(this);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (orderChanged) {
			Intent orderIntent = new Intent();
			orderIntent.setAction("com.action.refresh.main");
			orderIntent.addCategory(Intent.CATEGORY_DEFAULT);
			ElveVikApplication.getLocalBroadcastManager().sendBroadcast(orderIntent);
		}
	}

    /**
     * The position i is used as the grid child index. The tapped cell's tag is toggled in place
     * and the whole selection is saved right away.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        View item = photoGrid.getChildAt(i);
        ChannelItem info = (ChannelItem)item.getTag();
        List<ChannelItem> selectedList = getSelectedChannels();
        // Refuses to unselect the last subscribed channel, so at least one stays selected.
        if (selectedList != null && selectedList.size() == 1 && info.selected) {
            Toast.makeText(this, "至少要保留一个频道哟~^o^~", Toast.LENGTH_SHORT).show();
            return;
        }

        // Refuses a new subscription when five are already selected. Unselecting one of the five
        // still goes through.
        if (selectedList != null && selectedList.size() == 5 && !info.selected) {
            Toast.makeText(this, "只支持五个频道订阅哦>_<|||", Toast.LENGTH_SHORT).show();
            return;
        }

        info.selected = !info.selected;

        ImageView pic = (ImageView)item.findViewById(R.id.item_pic);
        ImageView itemAdd = (ImageView)item.findViewById(R.id.item_add);
        itemAdd.setSelected(info.selected);
        pic.setAlpha(info.selected ? 255 : 100);
        itemAdd.setAlpha(info.selected ? 255 : 100);
        // Rewrites the order table and sets orderChanged, so leaving the screen triggers the
        // refresh broadcast.
        saveChannels();

        Toast.makeText(this, info.selected ? "已订阅" : "已取消订阅", Toast.LENGTH_SHORT).show();
    }

    /**
     * Defers an OrderItemCheckTask for the drop position to the grid's message queue, so it runs
     * after the current rearrange callback returns.
     */
    @Override
    public void onRearrange(int fromIndex, int toIndex) {
        photoGrid.post(new OrderItemCheckTask(this, toIndex));
    }

}
