/*
 * Pages through product detail fragments, one tab per item, with the tab strip hidden. Tabs come
 * from the "products" extra, whose ProductItems become kind-0 HistoryItems, or from "mul_products"
 * when that yields none; FragmentFactory picks a fragment class per kind. On every page change it
 * messages the list screen's Messenger from the "handler" extra with the absolute position, asking
 * for more near the end. DetailHandler receives ProductItem lists back and appends them as tabs.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.fragment.BabyDetailFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.recommend.FragmentFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BabyDetailActivity extends PagerTabActivity implements
		View.OnClickListener {
	
	private void onActionClicked(View view) {
		Fragment fragment = this.getCurrentFragment();
		if(fragment !=null && fragment instanceof BabyDetailFragment) {
			((BabyDetailFragment)fragment).onShareButtonClicked(view);
		}
	}
	
	/**
	 * The created instance is used only for its class in buildTabs.
	 */
	private Fragment createFragment(HistoryItem item) {
		return FragmentFactory.createFragment(item.kind);
	}
	
	/**
	 * Reuses HistoryItem fields: summary holds the photo URL, weight the image ratio, and imageUrl
	 * the product's JSON; kind 0 marks a product detail.
	 */
	private List<HistoryItem> toDetailItems(List<ProductItem> items) {
		List<HistoryItem> tabItems = new ArrayList<HistoryItem>();
		for (int i = 0; i < items.size(); i++) {
			HistoryItem item = new HistoryItem();
			item.itemId = items.get(i).productId;
			item.summary = items.get(i).photoUrl;
			item.weight = items.get(i).imgRatio;
			item.title = items.get(i).name;
			item.imageUrl = items.get(i).toJson();
			item.kind = 0;
			tabItems.add(item);
		}
		return tabItems;
	}

	private void updateTabIcons(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		LayoutParams layoutParam = (LayoutParams) titleView.getLayoutParams();
		// Title takes 70% of the screen width, centred.
		layoutParam.width = (int) (AppUtils.getScreenWidth(this) * 0.7);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(layoutParam);
		titleView.setText(title);
	}

	/**
	 * Returns null for a null or empty list. Items whose kind yields no fragment are skipped, so
	 * there can be fewer tabs than items; each tab's arguments carry its item under "data".
	 */
	private List<TabInfo> buildTabs(List<HistoryItem> tabs) {
		if (tabs == null || tabs.size() == 0) {
			return null;
		}
		List<TabInfo> tabInfos = new ArrayList<TabInfo>();

		for (int i = 0; i < tabs.size(); i++) {
			HistoryItem item = tabs.get(i);

			Bundle bundle = new Bundle();
			bundle.putSerializable("data", item);

			Fragment fragment = createFragment(item);
			if (fragment != null) {
				TabInfo tabInfo = new TabInfo();
				tabInfo.fragmentClass = fragment.getClass();
				tabInfo.title = item.title;
				tabInfo.args = bundle;
				tabInfos.add(tabInfo);
			}
		}

		return tabInfos;
	}

	@Override
	protected List<TabInfo> createTabs() {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		// 直接单个从product里面传过来
		ArrayList<ProductItem> tabItems = (ArrayList<ProductItem>) getIntent()
				.getSerializableExtra("products");
		if (tabItems != null) {
			items.addAll(toDetailItems(tabItems));
		}
		// When neither extra has items, items becomes null here and buildTabs returns null.
		if (items.size() == 0) {
			ArrayList<HistoryItem> data = (ArrayList<HistoryItem>) getIntent().getSerializableExtra("mul_products");
			items = data;
		}
		
		return buildTabs(items);
	}

	/**
	 * Kind 0 shows the fixed detail title and the share action; other kinds hide the action and
	 * use the item title, or "美丽购" when it is empty.
	 */
	public void updateTitle(HistoryItem item) {
		if (item.kind == 0) {
			updateTabIcons("商品详情");
			this.findViewById(R.id.action).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.action).setVisibility(View.GONE);
			updateTabIcons(TextUtils.isEmpty(item.title)? "美丽购" : item.title);
		}
	}
	
	private void appendTabs(List<ProductItem> data) {
		List<HistoryItem> items = toDetailItems(data);
		List<TabInfo> rets = this.buildTabs(items);
		// An empty or unusable batch leaves the tab adapter unchanged.
		if(rets != null && rets.size() > 0) {
			tabAdapter.addTabs(rets);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			closeActivity();
		} else if (v.getId() == R.id.action) {
			this.onActionClicked(v);
		}
	}
	
	private void closeActivity() {
		this.finish();
	}
	
	/**
	 * Holds the activity weakly; msg.obj must be a List of ProductItem.
	 */
	private static class DetailHandler extends Handler {
        private WeakReference<BabyDetailActivity> activity;

        public DetailHandler(BabyDetailActivity activity) {
                this.activity = new WeakReference<BabyDetailActivity>(activity);
        }

        @Override
         public void handleMessage(Message msg) {
        	 if(activity.get() != null && msg.obj != null) {
        		 List<ProductItem> data = (List<ProductItem>) msg.obj;
        		 activity.get().appendTabs(data);
        	 }
           }
	 }
	
	private Handler handler3 = new DetailHandler(this);
	
	@Override
	protected void onPageSelected2(int position) {
		super.onPageSelected2(position);
		// near the last loaded tabs ask the list for more items (101), otherwise only report the position (100)
		int msg = position > (tabAdapter.getCount() -5) ? 101 : 100;
		Messenger messenger = getIntent().getParcelableExtra("handler");
		if (messenger != null) {
			try {
				int lastPosition = getIntent().getIntExtra("lastPosition", 0);
				Message remsg = new Message();
				remsg.what = msg;
				// arg1 is the absolute grid position, e.g. tab 3 opened from item 10 gives 13; obj
				// gives the list screen a Messenger to reply with more items.
				remsg.arg1 = position + lastPosition;
				remsg.obj = new Messenger(handler3);
				messenger.send(remsg);
			} catch (Exception e) {
				// A failed send is only logged; paging goes on.
				log2.error("send load more message error");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.action).setOnClickListener(this);
		// Tabs are still built but their strip is never shown; pages change only by swiping.
		tabWidget.setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId() {
		return R.layout.mlg_baby_detail_new;
	}

	@Override
	protected boolean showTabs(){
		return false;
	}

}
