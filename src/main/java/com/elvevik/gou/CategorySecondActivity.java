/*
 * Shows the child categories of the parent id passed in the launching intent as an expandable
 * list. readIntentExtras reads the parent id, the subcategory to open first and the title.
 * loadCategories then hides the list, shows the loading view and sends a SearchCategoriesRequest
 * tagged with categoryRequestCode. Replies with that code reach onRequestSucceeded, which builds a
 * CategoryAdapter that also handles group and child clicks, or onRequestFailed, whose refresh
 * button calls loadCategories again. onNewIntent releases the old adapter and reloads, so one
 * instance can be reused for another parent.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.request.SearchCategoriesRequest;
import com.elvevik.gou.request.SearchCategoriesRequest.ParentCategory;
import com.elvevik.gou.view.AnimationExpandableListView;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategorySecondActivity extends BaseActivity implements RefreshListener {
    /**
     * Tags the category request's message; both request callbacks ignore replies carrying any
     * other code.
     */
    private final int categoryRequestCode = 1001;
    
    /**
     * Sent as the parent_id request parameter; it is null when the intent has no "parentid" extra.
     */
    String parentId = null;
    /**
     * Id of the group to expand once loading finishes, compared with each ParentCategory.id.
     */
    private String subCategory = null;
    
    AnimationExpandableListView listView;
    protected LoadingInfoView loadingView;
    
    CategoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_second);
        
        readIntentExtras(getIntent());    
        
        loadingView = (LoadingInfoView) findViewById(R.id.loading);
        listView = (AnimationExpandableListView) findViewById(R.id.category_list);
        loadingView.setRefreshListener(this);
        
        findViewById(R.id.title_back).setOnClickListener(backClickListener);

        loadCategories();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
        // The adapter is null until the first successful load, so it is released only when one
        // exists.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        loadCategories();
    }

    private void readIntentExtras(Intent intent) {
        parentId = intent.getStringExtra("parentid");
        subCategory = intent.getStringExtra("subcategory");
        
        TextView titleView = (TextView) findViewById(R.id.title_text);
        String cateName = intent.getStringExtra("category_name");
        // A missing or empty name leaves whatever title is already shown, which on a new intent is
        // the previous category's title.
        if (!TextUtils.isEmpty(cateName)) {
            titleView.setText(cateName);
        }
    }


    private void loadCategories() {
        loadingView.setVisibility(View.VISIBLE);
        // The list stays hidden until the reply arrives, so groups from a previous parent are not
        // shown during a reload.
        listView.setVisibility(View.GONE);
        
        loadingView.showLoading();
        
        Message msg = handler.obtainMessage(categoryRequestCode);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("parent_id", parentId);
        startRequest(new SearchCategoriesRequest(this, params, msg));
    }

    @Override
    protected void onRequestSucceeded(int what, Object response) {
        if (what == categoryRequestCode) {
            // Raw list whose elements are cast to ParentCategory in findSelectedIndex.
            ArrayList categories = (ArrayList) response;
            adapter = new CategoryAdapter(this, this, categories);
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(adapter);
            listView.setOnChildClickListener(adapter);
            
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Skipped on an empty result, since there is no group to expand.
            if (categories.size() > 0) {
                listView.expandGroup(findSelectedIndex(categories));
            }
        }
    }
    
    /**
     * Returns the position of the category whose id equals subCategory, else 0. Example: with ids
     * [a, b, c] and subCategory "b" it returns 1; with an empty subCategory or no match it returns
     * 0, the first group.
     */
    private int findSelectedIndex(ArrayList categories) {
        if (categories != null && categories.size() > 0 
                && !TextUtils.isEmpty(subCategory)) {
            for (int i = 0; i < categories.size(); i++) {
                ParentCategory item = (ParentCategory) categories.get(i);
                if (item.id.equals(subCategory)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onRequestFailed(int what, RequestException error) {
        if (what == categoryRequestCode) {
            // The list stays hidden from loadCategories, so only the error state is visible.
            loadingView.showError(true);
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRefresh() {
        loadCategories();
    }
    
    
    /**
     * Tries to expand the first group once per group.
     *
     * @return the loop index at which expanding the first group succeeded,
     *         or 0 if it never did.
     */
    final int expandGroups() {
        int i;
        for (i = 0; i < adapter.getGroupCount(); i++) {
            if (listView.expandGroup(0)) {
                return i;
            }
        }
        return 0;
    }


}
