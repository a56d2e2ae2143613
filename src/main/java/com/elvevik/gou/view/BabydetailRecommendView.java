/*
 * List of recommended item clusters whose ListView height is set to the sum of its rows, so every
 * row is laid out without the list scrolling by itself. Tapping a row opens BabyClusterActivity
 * with that cluster's id and name. onDestoryView clears the adapter and drops the list.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvevik.gou.BabyClusterActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.BabyDetailAdapter;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.ClusterRequest.ItemCluster;

import java.util.List;

/**
 * 
 * description: 推荐组（聚类信息）view
 */
public class BabydetailRecommendView extends LinearLayout implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private BabyDetailAdapter mAdapater;
    /**
     * Static and shared by all instances: measured once from the first row and reused afterwards,
     * so rows are assumed to be of equal height.
     */
    public static int ITEM_HEIGHT = 0;

    public BabydetailRecommendView(Context context, List<ItemCluster> cluster) {
        super(context);
        ViewGroup root = (ViewGroup) inflate(context, R.layout.mlg_babydetail_recommend, this);
        mListView = (ListView) root.findViewById(R.id.listview);
        mAdapater = new BabyDetailAdapter(getContext(), cluster);
        // Runs before setAdapter because it asks the adapter for a row directly rather than
        // through the list.
        setListViewHeightBasedOnChildren();
        mListView.setAdapter(mAdapater);
        mListView.setOnItemClickListener(this);
    }

    private void setListViewHeightBasedOnChildren() {
        if (mAdapater == null || mAdapater.getCount() == 0)
            return;
        if (ITEM_HEIGHT == 0) {
            View listItem = mAdapater.getView(0, null, mListView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, yielding the row's natural
            // height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            ITEM_HEIGHT = listItem.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // For example, rows 120px high with 4 clusters give a list height of 480px.
        params.height = (ITEM_HEIGHT) * mAdapater.getCount();
        mListView.setLayoutParams(params);
    }

    public void onDestoryView() {
        // After this the list field is null, so call it only once, when the view is discarded.
        mAdapater.clearItems();
        mListView.setAdapter(null);
        mListView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
        ItemCluster item = (ItemCluster) mAdapater.getItem(position);
        Intent intent = new Intent(getContext(), BabyClusterActivity.class);
        intent.putExtra("guessid", item.id);
        intent.putExtra("guessname", item.name);
        // These flags bring back an existing BabyClusterActivity in the task instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
        // Runs after the activity start with the reference-click event resource.
        LoggerFactory.initialize(getContext(), R.string.umeng_event_reference_click);
    }
}
