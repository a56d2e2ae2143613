/*
 * Shows a paged staggered grid of products for a guess id and name taken from the intent, fetched
 * with GuessRequest in pages of 50. Code 101 means reload from the first item and 100 means next
 * page; they travel as the request message's what and the success and failure callbacks branch on
 * the same codes. Tapping an item opens BabyDetailActivity with the items from that position
 * onward plus a Messenger to ClusterHandler. Through it the detail screen asks for more items or
 * reports the position to restore in onResume.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.adapter.PhotoWallAdapter;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.GuessRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.photowall.StaggeredGridView;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyClusterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, StaggeredGridView.OnLoadMoreListener,
		StaggeredGridView.OnRefreshListener, LoadingInfoView.RefreshListener {
	/**
	 * Offset of the next page; reset to 0 on reload and advanced from each result's position.
	 */
	private int start = 0;
	private String guessId;
	private String guessName;
	private String refer;
	private LoadingInfoView loadingView;
	private PhotoWallAdapter adapter;
	/**
	 * -1 means no scroll is pending; set from detail screen messages.
	 */
	private int scrollPosition = -1;
	private StaggeredGridView gridView;


	private void requestPage(int msg) {
		fetchProducts(msg, null);
	}

	private void readIntent(Intent intent) {
		guessId = intent.getStringExtra("guessid");
		guessName = intent.getStringExtra("guessname");
		TextView title = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(guessName)) {
			title.setText(guessName);
		}		
	}

	// what: 101 reloads from the first item, 100 loads the next page
	private void fetchProducts(int what, Object tag) {
		// The full-screen spinner appears only for a reload or an empty grid, so next-page loads
		// keep the grid visible.
		if(adapter.getCount() == 0 || what == 101) {
			showLoading();
		}
		if (what == 101) {
			start = 0;
		}

		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("limit", "50");
		// E.g. after a first page whose position is 50, the next request sends start=50 with
		// limit=50.
		extraParams.put("start", "" + start);
		extraParams.put("name", guessName);
		extraParams.put("id", guessId);
		if (!TextUtils.isEmpty(refer)) {
			extraParams.put("refer", refer);
		}
		android.os.Message msg = handler.obtainMessage(what);
		// The tag rides along in the request message's obj.
		msg.obj = tag;
		startRequest(new GuessRequest(this, extraParams, msg));
	}

	private void showEmpty() {
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showNoData();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	@Override
	protected void onRequestFailed(int rc, RequestException e) {
		if (rc == 101) {
			gridView.stopRefresh();
		} else if (rc == 100) {
			gridView.stopLoadMore();
		}
		if (adapter == null || adapter.getCount() == 0) {
			gridView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showError(true);
		} else {
			if(e.getErrorCode() == 1002 || e.getErrorCode() == 1001) {
				Toast.makeText(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onRequestSucceeded(int rc, Object result) {
		GuessRequest.GuessResult ret = (GuessRequest.GuessResult) result;
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		if (rc == 101 && (ret.items == null || ret.items.size() == 0)) {
			showEmpty();
		} else {
			if (rc == 101) {
				gridView.stopRefresh();
				gridView.scrollTo(0,0);
			} else if (rc == 100) {
				gridView.stopLoadMore();
				if(ret.items == null || ret.items.size() == 0) {
					// An empty next page means the end was reached, so further load-more is
					// switched off.
					gridView.setPullLoadEnable(false);
				}
			}
			if (adapter != null && rc == 101) {
				adapter.clearItems();
			}
			adapter.addItems(ret.items);
			// max keeps a smaller returned position from moving the offset back, e.g. start 50 and
			// position 100 give 100, while position 40 keeps 50.
			start = Math.max(ret.position, start);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mlg_baby_cluster);
		
		gridView = (StaggeredGridView)findViewById(R.id.photoview);
		loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
		
		// Pull-to-refresh is off; onRefresh still serves the loading view's retry.
		gridView.setPullRefreshEnable(false);
		adapter = new PhotoWallAdapter(this, new ArrayList<ProductItem>());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(this);
		gridView.setOnLoadMoreListener(this);
		loadingView.setRefreshListener(this);
		
		this.findViewById(R.id.back).setOnClickListener(backClickListener);
		this.readIntent(getIntent());
		this.requestPage(101);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.clearItems();
		gridView.setAdapter(null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent intent = new Intent(this, BabyDetailActivity.class);

		ArrayList<ProductItem> items = new ArrayList<ProductItem>();
		List<ProductItem> ret = this.adapter.getItems();
		for(int i=position;i<ret.size();i++) {
			items.add(ret.get(i));
		}
		intent.putExtra("products", items);
		Messenger messenger = new Messenger(handler2);
		intent.putExtra("lastPosition", position);
		intent.putExtra("handler", messenger);
		startActivity(intent);
	}
	
	/**
	 * Holds the activity weakly. what 101 asks for the next page (fetched as 100, carrying msg.obj
	 * as tag); what 100 records the grid position in arg1.
	 */
	private static class ClusterHandler extends Handler {
		private WeakReference<BabyClusterActivity> activity;

		public ClusterHandler(BabyClusterActivity activity) {
			this.activity = new WeakReference<BabyClusterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity.get() != null) {
				if (msg.what == 101) {
					activity.get().fetchProducts(100, msg.obj);
				} else if (msg.what == 100) {
					activity.get().scrollPosition = msg.arg1;
				}
			}
		}
	}
	
	private Handler handler2 = new ClusterHandler(this);

	@Override
	public void onLoadMore() {
		this.requestPage(100);
	}

	@Override
	public void onRefresh() {
		this.requestPage(101);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Position 0 needs no scroll; resetting to -1 makes the restore happen once.
		if(scrollPosition > 0) {
			gridView.scrollToPosition(scrollPosition);
			scrollPosition = -1;
		}
	}

}
