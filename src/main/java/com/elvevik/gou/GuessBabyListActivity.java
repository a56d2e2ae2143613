/*
 * Paged list of guess results for the id and name passed in the intent. loadPage sends what=100
 * for a fresh load, which resets the paging cursor, and 101 for the next page. The request
 * callbacks use that code to decide whether to clear or append, which IOSListView indicator to
 * stop and how to report failures. maxIndex holds the largest item position seen so far and is
 * sent as the start of the next page.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.adapter.GuessListAdapter;
import com.elvevik.gou.request.GuessListRequest;
import com.elvevik.gou.request.GuessListRequest.GuessItem;
import com.elvevik.gou.view.IOSListView;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GuessBabyListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        IOSListView.IOSListViewListener {
	
	private IOSListView listView;
	private LoadingInfoView loadingView;
	private GuessListAdapter adapter = null;
	
	private int maxIndex = 0;
		
	private String guessId;
	private String guessName;
	
	/**
	 * type doubles as the Message code and returns as requestType; e.g. loadPage(101) after items
	 * with positions 4 and 7 sends start=7, limit=5.
	 */
	private void loadPage(int type) {
		if (type == 100) {
			maxIndex = 0;
			showLoading();
		}
		Message msg = handler.obtainMessage(type);
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", "" + maxIndex);
		params.put("limit", "5");
		params.put("id", guessId);
		params.put("name", guessName);
		params.put("per_num", "3");
		GuessListRequest request = 
			new GuessListRequest(this, params, msg);
		startRequest(request);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	@Override
	protected void onRequestFailed(int requestType, RequestException ex) {
		// The error view replaces the list after any first-page failure, or after a next-page
		// failure while the list is empty; a failed next page over existing items leaves them
		// visible.
		if (requestType != 101 || adapter.getCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loadingView.showError();
		}
		if (requestType == 100)
			listView.stopRefresh();
		else if (requestType == 101)
			listView.stopLoadMore();
		// Error codes 1001 and 1002 also get a toast, but only when items are already on screen.
		if ((ex.getErrorCode() == 1002 ||
			ex.getErrorCode() == 1001) && 
			adapter.getCount() > 0)
			Toast.makeText(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceeded(int requestType, Object obj) {
		if (requestType == 100)
			listView.stopRefresh();
		else if (requestType == 101)
			listView.stopLoadMore();
		ArrayList<GuessItem> al = (ArrayList<GuessItem>) obj;
		// An empty result over an empty list shows the no-data state; an empty next page over
		// existing items marks the end of the list instead.
		if (al.size() == 0 && adapter.getCount() == 0) {
			loadingView.showNoData();
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			if (requestType == 101 && al.size() == 0) {
				listView.setNoMoreData();
			
            }
			// A first-page load clears before appending, so a reload replaces the old items.
			if (requestType == 100)
				adapter.clearItems();
			adapter.appendItems(al);
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The cursor is the largest position in the page, not a count: positions 3, 5, 4 leave
			// maxIndex at 5 unless it was already larger.
			for (int i = 0; i < al.size(); i++)
				if (maxIndex < al.get(i).position)	
					maxIndex = al.get(i).position;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guessId = getIntent().getStringExtra("guessid");
		guessName = getIntent().getStringExtra("guessname");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mlg_guess_list_layout);

		listView = (IOSListView)findViewById(R.id.guesslist);
		loadingView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
		// Pull-to-refresh is turned off here; the first page loads once at the end of onCreate.
		listView.setPullRefreshEnable(false);
		TextView title = (TextView)findViewById(R.id.guesslisttitle);
		String showTitle = getIntent().getStringExtra("title");
		// The title extra wins; the guess name is used when it is empty, and the layout's own text
		// stays when both are.
		if (TextUtils.isEmpty(showTitle))
			showTitle = guessName;
		if (!TextUtils.isEmpty(showTitle)) {
			title.setText(showTitle);
		}
		listView.setOnItemClickListener(this);
		listView.setIOSListViewListener(this);
		findViewById(R.id.detailback).setOnClickListener(backClickListener);
		// The adapter exists before the first request, so the callbacks can always call getCount
		// on it.
		adapter = new GuessListAdapter(this, new ArrayList<>());
		listView.setAdapter(adapter);
		loadPage(100);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BabyClusterActivity.class);
		// The code treats list positions as one ahead of adapter indexes, e.g. position 1 opens
		// item 0.
		GuessItem item = (GuessItem)adapter.getItem(position - 1);
		intent.putExtra("guessid", item.id);
		intent.putExtra("guessname", item.name);
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		loadPage(101);
		
	}

	@Override
	public void onRefresh() {
		loadPage(100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.refresh();
	}
}
