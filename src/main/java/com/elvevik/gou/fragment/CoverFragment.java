/*
 * Shows cover entries read from a content provider as a list whose rows each hold three square
 * ConverItemView cells. onCreate sizes the cells from the screen width, and onViewCreated queries
 * the provider with a filter on opentype and group_type, wraps the cursor in CoverAdapter, and
 * asks PushScheduler for fresh data when the table looks short. CoverAdapter maps list row n to
 * cursor rows 3n to 3n+2 and fills up to three cells per row. Image load failures reported by the
 * cells set a flag that onResume uses to re-bind the rows. onDestroyView closes the cursor through
 * changeCursor(null) and stops the header animation.
 */
package com.elvevik.gou.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.view.ConverItemView;
import com.elvevik.gou.view.ThemeView;
import com.fenvolin.net.handler.RequestException;

import java.util.List;

public class CoverFragment extends BaseFragment implements View.OnClickListener, ConverItemView.LoadImgListener{
	private ListView listView; 
	ImageView guangImage;
	private CoverAdapter adapter;
	
	/**
	 * Set by onLoadFail and cleared in onResume once the rows have been re-bound.
	 */
	private boolean loadFailed=false;
	/**
	 * Cell side in pixels; 90 is used only until onCreate() computes it from the screen width.
	 */
	private int itemWidth=90;
	
    /**
     * Tag on each row view holding its three cells; getView sets it and bindView reads it.
     */
    private class ItemsHolder{
		public ConverItemView[] items;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_cover_fragment, container, false);
    }
    
    /**
     * Left empty, like onRequestSucceeded below: the rows here come from the provider cursor.
     */
    @Override
	protected void onRequestFailed(int what, RequestException e) {
	}
    
    @Override
	protected void onRequestSucceeded(int what, Object result) {
	}
    
    /**
     * Queries only the _id column to count rows; an empty table triggers
     * PushScheduler.runConverRequest(), while a null cursor is skipped without a request.
     */
    private void checkCursorData() {
    	ContentResolver r = AppUtils.getAppContext().getContentResolver();
		Cursor cursor = r.query(FenvolinContract.ConverColumns.CONTENT_URI, new String[] { "_id" }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				PushScheduler.runConverRequest();
			}
			cursor.close();
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Four margins come off the screen width, two outer ones and two between the three cells,
    	// and the rest is split three ways: a 1080 px screen with 15 px margins gives (1080 - 60)
    	// / 3 = 340 px.
    	int screenWidth = (AppUtils.getScreenWidth(getActivity()) - getActivity().getResources().getDimensionPixelSize(
				R.dimen.mlg_image_margin) * 4)
				/ 3;
    	itemWidth = screenWidth;
    }
    
    @Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		guangImage = (ImageView) v.findViewById(R.id.guang);
		listView = (ListView) v.findViewById(R.id.listview);
		listView.setFocusable(false);
		//显示主题
		HistoryItem theme = AppUtils.getCurrentTheme();
		// The theme header is added only when AppUtils reports a current theme.
		if( theme != null ){
			ThemeView themeView = new ThemeView(getActivity(),theme);
			listView.addHeaderView(themeView);
		}
		int[] groupTypes = { ConverRequest.ConverItem.GROUP_TYPE_ONE, ConverRequest.ConverItem.GROUP_TYPE_TWO };
		int[] excludes = { 6, 20 };
		
		String excludeTypes = "";
		// Joins the excluded opentype values with commas, and the substring below cuts the
		// trailing comma, so { 6, 20 } becomes "6,20" and the clause reads opentype not in(6,20)
		// and group_type in(...).
		for (int i = 0; i < excludes.length; ++i) {
			excludeTypes += excludes[i] + ",";
		}
		String where = "opentype not in("
				+ excludeTypes.substring(0, excludeTypes.length() - 1) + ")";
		where = where + " and group_type"
				+ " in(" + groupTypes[0] + "," + groupTypes[1] + ")";
		// bindView reads the first four columns by index, so id, name, imgurl and opentype must
		// keep these positions; editable and entry_param are looked up by name.
		String[] columns = { "id", "name",
				"imgurl", "opentype",
				"_id", "editable",
				"entry_param", "group_type" };
		ContentResolver r = getActivity().getContentResolver();
		// Rows are sorted by the editable column, and the adapter is built with autoRequery true,
		// so content changes re-query this cursor.
		Cursor c = r.query(FenvolinContract.ConverColumns.CONTENT_URI, columns, where, null, "editable");
		adapter = new CoverAdapter(getActivity(), c, true);
		listView.setAdapter(adapter);
		
		//数据库中的条目不多于频道列表时重新请求
		List<ConverRequest.ConverItem> tempData = AppUtils.getChannels();
		// Asks for new data whenever the filtered rows number no more than the channel list from
		// AppUtils.getChannels().
		if(c.getCount() <= tempData.size()){
			PushScheduler.postConverRequest();
		}
		
		v.findViewById(R.id.search).setOnClickListener(this);
		v.findViewById(R.id.back).setOnClickListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(adapter != null){
			// changeCursor closes the previous cursor, which releases the query made in
			// onViewCreated.
			adapter.changeCursor(null);
		}
		if(guangImage != null){
			AnimationDrawable mAnimation = (AnimationDrawable)guangImage.getDrawable();
			if(mAnimation.isRunning()){
				mAnimation.stop();
			}
		}
		listView = null;
		guangImage = null;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			((MainActivity) getActivity()).toggleSlidingMenu();
		}else if(v.getId() == R.id.search){
			openSearch();
		}
	}
	
	private void scheduleReload(){
		handler.postDelayed(new CoverAnimationTask(this), 2000);
	}
	
	private void openSearch(){
		Intent i = new Intent(getActivity(), SearchTabActivity.class);
		startActivity(i);
	}
	
    /**
     * Packs three cursor rows into each list row: getView positions the cursor, and bindView then
     * consumes up to three rows from there.
     */
    private class CoverAdapter extends CursorAdapter{
    	private LayoutInflater inflater;
    	
		public CoverAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Registers the fragment as load listener for each cell; the holder tag and cell sizes
			// are added in getView, so bindView only works on views made through getView.
			View itemView = inflater.inflate(R.layout.mlg_conver_fragment_item, parent, false);
			ConverItemView[] items = { (ConverItemView) itemView.findViewById(R.id.item1),
					(ConverItemView) itemView.findViewById(R.id.item2),
					(ConverItemView) itemView.findViewById(R.id.item3) };
			for (int i = 0; i < items.length; ++i) {
				items[i].setLoadImgListener(CoverFragment.this);
			}
			return itemView;
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			ConverItemView[] items = ((ItemsHolder)convertView.getTag()).items;
			// All cells are hidden first, so on a short last row the unused cells stay invisible
			// but still take up their space.
			for (int i = 0; i < items.length; ++i) {
				items[i].setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < items.length; ++i) {
				ConverRequest.ConverItem request = new ConverRequest.ConverItem();
				request.id = cursor.getString(0);
				request.targetId = request.id;
				request.name = cursor.getString(1);
				request.imgUrl = cursor.getString(2);
				request.openType = cursor.getInt(3);
				request.type = request.openType;
				request.editable = cursor.getInt(cursor.getColumnIndexOrThrow("editable"));
				request.entryParam = cursor.getString(cursor.getColumnIndexOrThrow("entry_param"));
				request.extraJson = request.entryParam;
				items[i].updateConverData(request);
				items[i].setVisibility(View.VISIBLE);
				// The cursor moves on after each cell, and once it runs past the end the remaining
				// cells stay hidden.
				if (!cursor.moveToNext()) {
					break;
				}
			}
		}
		
		@Override
		public int getCount() {
			int origCount = super.getCount();
			// Rounds up to whole rows: 7 cursor rows give 7/3 = 2 plus 1 for the remainder, so 3
			// list rows; 6 give 2 and 0 gives 0.
			return origCount <= 0 ? 0 : (origCount / 3) + (origCount % 3 != 0 ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(mContext, mCursor, parent);
				ConverItemView[] items = { (ConverItemView) convertView.findViewById(R.id.item1),
						(ConverItemView) convertView.findViewById(R.id.item2),
						(ConverItemView) convertView.findViewById(R.id.item3) };
				// Every cell is a square itemWidth pixels wide, as computed in onCreate.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
				items[0].setLayoutParams(params);
				items[1].setLayoutParams(params);
				items[2].setLayoutParams(params);
				ItemsHolder holder = new ItemsHolder();
				holder.items = items;
				convertView.setTag(holder);
			}
			// List row n starts at cursor row 3n: row 2 starts at cursor row 6, and with 7 rows
			// that binds one cell and leaves two hidden.
			if (mCursor != null && mCursor.getCount() > position * 3) {
				mCursor.moveToPosition(position * 3);
			}
			bindView(convertView, mContext, mCursor);
			return convertView;
		}
	}

	@Override
	public void onLoadFail() {
		// Recorded here and handled in onResume(), which re-binds the rows so failed cells get their data
		// again.
		loadFailed = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The empty-table check runs on every resume, not only when the view is created.
		checkCursorData();
		if(loadFailed){
			adapter.notifyDataSetChanged();
			loadFailed = false;
		}
		// Posts CoverAnimationTask with a 2000 ms delay on every resume.
		scheduleReload();
		((MainActivity)getActivity()).getSlidingMenu().setTouchMode(1);
	}
}
