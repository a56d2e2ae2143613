/*
 * Lists the subcategories under the parent category id from the intent, grouped by parent. One
 * request fetches the groups. Each group row holds a grid whose own adapter shows the child
 * categories with images, and tapping a child opens the category product pager for it. The loading
 * view covers the list while loading or after an error, and its retry reloads. A new intent to the
 * running activity replaces the title and parent id and loads again.
 */
package com.elvevik.gou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.SearchCategoriesRequest;
import com.elvevik.gou.request.SearchCategoriesRequest.ParentCategory;
import com.elvevik.gou.request.SearchCategoriesRequest.SearchCategory;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.MyGridView;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级级分类的详细列表
 *
 */
public class CateSecondNewActivity extends BaseActivity implements View.OnClickListener, LoadingInfoView.RefreshListener{
   
    private LoadingInfoView loadingView;
    private ListView listView;
    private CategoryGroupAdapter adapter;
    /**
     * Marks this activity's category request in the callbacks; results with other ids are ignored.
     */
    private final int categoryRequestWhat = 1001;
    private String parentId = null;
   
    /**
     * Must run after setContentView because it looks up the title view. The existing title is kept
     * when no name is passed.
     */
    private void readIntent(Intent intent) {
        parentId = intent.getStringExtra("parentid");
        TextView titleView = (TextView) findViewById(R.id.categorytitle);
        String catName = intent.getStringExtra("category_name");
        if(!TextUtils.isEmpty(catName)) {
            titleView.setText(catName);
        }
    }
   
    private void loadCategories() {
        // Hides the list and shows the spinner until a callback swaps them back.
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.showLoading();
        // 实例化SearchCategoriesRequest
        Message msg = handler.obtainMessage(categoryRequestWhat);
        Map<String, String> map = new HashMap<String, String>();
        map.put("parent_id", parentId);
        SearchCategoriesRequest request = new SearchCategoriesRequest(this, map, msg);
        startRequest(request);
    }
   
    @Override
    protected void onRequestFailed(int messageid, RequestException er) {
        if (messageid == categoryRequestWhat) {
            listView.setVisibility(View.GONE);
            loadingView.showError(true);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRequestSucceeded(int messageid, Object response) {
        if (messageid == categoryRequestWhat) {
            // The response for this id is a list of parent categories. The new adapter replaces
            // any earlier one.
            ArrayList<ParentCategory> categories = (ArrayList<ParentCategory>) response;
            adapter = new CategoryGroupAdapter(categories);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed to this listener opens search; only the search button is registered.
        startActivity(new Intent(this, SearchTabActivity.class));
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_category_second_layout);
        // The loading view and list are looked up before loadCategories, which uses both, so it
        // runs last.
        readIntent(getIntent());
        loadingView = (LoadingInfoView) findViewById(R.id.nowallitem);
        listView = (ListView) findViewById(R.id.listview);
        loadingView.setRefreshListener(this);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        findViewById(R.id.search).setOnClickListener(this);
        loadCategories();
    }
   
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        if(adapter != null) {
            // Empties the old groups and notifies the list before the reload installs a new
            // adapter.
            adapter.clearGroups();
            adapter = null;
        }
        loadCategories();
    }
   
    /**
     * Adapter for one group's child grid. It is also the grid's click listener, so a tapped
     * position indexes the same items list.
     */
    private class CategoryChildAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
       
        private ArrayList<SearchCategory> items = null;
        private LayoutInflater inflater = null;
       
        public CategoryChildAdapter(Context context, ArrayList<SearchCategory> data) {
            items = data;
            inflater = LayoutInflater.from(context);
        }
       
        @Override
        public int getCount() {
            // Null data yields zero cells.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items == null ? null : items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View convertView = arg1;
            // Reuses a recycled cell when one is given. Text and image are always reset, so stale
            // content does not remain.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.mlg_category_childitem,null);
            }
           
            SearchCategory item = items.get(arg0);
            ((TextView)convertView.findViewById(R.id.cate_text)).setText(item.name);
            ImageView thumbImg = ((ImageView)convertView.findViewById(R.id.cate_image));
            // The placeholder drawable shows until the image arrives.
            ImageLoader.displayInImageWithPlaceholder("shopsnap", item.imageUrl, thumbImg, R.drawable.mlg_gradient_default_pic);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchCategory item = items.get(position);
           
            // Opens the product pager as a category search: the child's id goes as categoryId, and
            // its name as keyword and category_name, with search_type "cat".
            Intent intent = new Intent(CateSecondNewActivity.this, CategoryBabyTabPager.class);
            intent.putExtra("categoryId", item.id);
            intent.putExtra("keyword", item.name);
            intent.putExtra("search_type", "cat");
            intent.putExtra("category_name", item.name);
            startActivity(intent);
        }
       
    }
   
    private class CategoryGroupAdapter extends BaseAdapter {
       
        private List<ParentCategory> groups;
       
        public CategoryGroupAdapter(List<ParentCategory> categories) {
            groups = categories;
        }
       
        /**
         * Clears the list object given to the constructor, which is the list from the response.
         */
        public void clearGroups() {
            if(groups != null) {
                groups.clear();
                notifyDataSetChanged();
            }
        }
       
        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }
        @Override
        public Object getItem(int arg0) {
            return groups.get(arg0);
        }
       
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View convertView = arg1;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.mlg_expendchildview, null);
            }
            ((TextView)convertView.findViewById(R.id.categoryNameTV)).setText(groups.get(arg0).name);
            MyGridView childGrid = (MyGridView) convertView.findViewById(R.id.expend_child_grid);
            // A new child adapter is built on every getView, so a recycled row always shows the
            // current group's children and sends taps to them.
            CategoryChildAdapter childAdapter = new CategoryChildAdapter(CateSecondNewActivity.this, groups.get(arg0).children);
            childGrid.setAdapter(childAdapter);
            childGrid.setOnItemClickListener(childAdapter);
            return convertView;
        }
       
       
    }

    @Override
    public void onRefresh() {
        // Retry from the error view reloads with the current parent id.
        loadCategories();
    }

}
