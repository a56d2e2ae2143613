/*
 * Shows a grid of product categories, taken from CategoryRequest.buildTask() when that returns a
 * non-empty list and otherwise fetched by running a CategoryRequest tagged with message code
 * loadWhat. Both routes end in onRequestSucceeded, which builds a CategoryAdapter and makes it
 * both the grid's adapter and its item click listener. The loading view covers the grid while a
 * request runs, and its refresh callback re-enters loadCategories just as onViewCreated does. The
 * back and search buttons toggle the main activity's sliding menu or open search. onDestroyView
 * empties the adapter, stops the header animation and drops the view references.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.BrandsActivity;
import com.elvevik.gou.CateSecondNewActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.CategoryRequest;
import com.elvevik.gou.request.CategoryRequest.Category;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends GestureFragment implements View.OnClickListener, LoadingInfoView.RefreshListener{
	private GridView categoryGrid = null;
	private CategoryAdapter adapter = null;
	private LoadingInfoView loadingView;
	ImageView guangImage;
	
	/**
	 * Message code for the category request; the cached branch of loadCategories passes the same
	 * value to onRequestSucceeded so both routes look alike.
	 */
	private final int loadWhat=1000;
	
	/**
	 * Needs onViewCreated to have set loadingView and categoryGrid first, since the network branch
	 * changes both before the request starts.
	 */
	private void loadCategories(){
		List<Category> categories = CategoryRequest.buildTask();
		if(categories != null && categories.size() > 0 ){
			onRequestSucceeded(loadWhat,categories);
		}else{
			loadingView.setVisibility(View.VISIBLE);
			categoryGrid.setVisibility(View.GONE);
			loadingView.showLoading();
			Message msg = handler.obtainMessage(loadWhat);
			CategoryRequest task = new CategoryRequest(getActivity(),msg);
			task.execute();
		}
	}
	
	private void goBack(){
		((MainActivity) getActivity()).toggleSlidingMenu();
	}
	
	private void scheduleRefresh(){
		// Posts CategoryAnimationTask with a 2000 ms delay; onResume calls this, so a new task is
		// posted on every resume.
		handler.postDelayed(new CategoryAnimationTask(this), 2000);
	}
	
	private void openSearch(){
		Intent i = new Intent(getActivity(), SearchTabActivity.class);
		startActivity(i);
	}
 
	@Override
	public int getLayoutResId() {
		return R.layout.mlg_category_layout;
	}

	@Override
	protected void onRequestFailed(int what, RequestException e) {
		// Only the loading view changes here; its error state lets the user retry, which goes
		// through onRefresh back to loadCategories.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSucceeded(int what, Object result) {
		// Both callers must hand over an ArrayList of Category, or this cast fails.
		ArrayList<Category> categories = (ArrayList<Category>)result;
		loadingView.setVisibility(View.GONE);
		categoryGrid.setVisibility(View.VISIBLE);
		// A new adapter is built on every success, and its constructor adds the brand entry to the
		// list passed in.
		adapter = new CategoryAdapter(getActivity(), categories);
		categoryGrid.setAdapter(adapter);
		categoryGrid.setOnItemClickListener(adapter);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		guangImage = (ImageView) v.findViewById(R.id.guang);
		categoryGrid = (GridView) v.findViewById(R.id.listview);
		loadingView = (LoadingInfoView) v.findViewById(R.id.errorview);
		loadingView.setRefreshListener(this);
		v.findViewById(R.id.search).setOnClickListener(this);
		v.findViewById(R.id.back).setOnClickListener(this);
		loadCategories();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// adapter stays null until a load has succeeded.
		if(adapter != null){
			adapter.clearItems();
		}
		categoryGrid.setAdapter(null);
		if(guangImage != null){
			AnimationDrawable mAnimation = (AnimationDrawable)guangImage.getDrawable();
			if(mAnimation.isRunning()){
				mAnimation.stop();
			}
		}
		// References are dropped so the fragment no longer holds the destroyed view hierarchy.
		categoryGrid = null;
		loadingView = null;
		guangImage = null;
	}

	/**
	 * Holds the categories shown in the grid and opens the matching screen when a cell is tapped.
	 */
	public class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private ArrayList<Category> items = null;
		private LayoutInflater inflater = null;
		
		public CategoryAdapter(Context context, ArrayList<Category> totalItems){
			Category officialCate = new CategoryRequest.Category();
			officialCate.itemTagName="品牌";
			officialCate.id="brand";
			// Inserted at index 0 of the caller's list rather than a copy, so the brand cell
			// always comes first.
			totalItems.add(0, officialCate);
			items =  new ArrayList<Category>();
			// Rounds the count down to a multiple of three so only full rows of three are kept: 7
			// categories plus the brand entry make 8, and (8/3)*3 = 6 items are shown.
			int maxCount = (totalItems.size()/3)*3;
			for(int i=0; i<Math.min(maxCount, totalItems.size());i++)
				items.add(totalItems.get(i));
			inflater = LayoutInflater.from(context);
		}
		
		public void clearItems(){
			items.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null ){
				convertView = inflater.inflate(
		                R.layout.mlg_catebrowse_item, null); //get a view from layout file
			}
			Category item = items.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.catephoto);
			TextView cateName = (TextView) convertView.findViewById(R.id.cateName);
			cateName.setText(item.itemTagName);
			// Items without an image URL, such as the inserted brand entry, get the local brand
			// drawable instead of a download.
			if(TextUtils.isEmpty(item.imgUrl)){
				photo.setImageResource(R.drawable.mlg_brand);
			}else{
				ImageLoader.displayInImageWithPlaceholder("constants", item.imgUrl, photo, R.drawable.mlg_gradient_default_pic);
			}
			View leftSpace = convertView.findViewById(R.id.leftspace);
			View rightSpace = convertView.findViewById(R.id.rightspace);
			// Spacers pad the outer edges of each run of three positions: position 3 shows only
			// the left spacer, position 5 only the right one, and position 4 neither.
			leftSpace.setVisibility(position % 3 == 0 ? View.VISIBLE : View.GONE);
			rightSpace.setVisibility(position % 3 == 2 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id "brand" set in the constructor marks the inserted entry; it opens
			// BrandsActivity with a fixed channel_id extra.
			if(items.get(position).id.equals("brand")){
				Intent i = new Intent(getActivity(),BrandsActivity.class);
				i.putExtra("channel_id", "17787603672251301519");
				startActivity(i);
			}else{
				// Every other category opens the second-level screen with its own id as parentid
				// and its name.
				Intent oldCateIntent = new Intent(getActivity(), CateSecondNewActivity.class);
				oldCateIntent.putExtra("parentid", items.get(position).id);
				oldCateIntent.putExtra("category_name", items.get(position).itemTagName);
				startActivity(oldCateIntent);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back){
			goBack();
		}else if(id == R.id.search){
			openSearch();
		}
	}

	@Override
	public void onRefresh() {
		loadCategories();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		scheduleRefresh();
		((MainActivity)getActivity()).getSlidingMenu().setTouchMode(1);
	}

}
