package com.elvevik.gou;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.SearchCategoriesRequest.ParentCategory;
import com.elvevik.gou.request.SearchCategoriesRequest.SearchCategory;
import com.elvevik.gou.view.AnimationExpandableListAdapter;
import com.elvevik.gou.view.AnimationExpandableListView;

import java.util.ArrayList;

/**
 * The groups of CategorySecondActivity: one per category under the parent, its subcategories as
 * children. A tap on a group opens or closes it with the list view's animation; a tap on a
 * subcategory opens its goods list.
 */
class CategoryAdapter extends AnimationExpandableListAdapter implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private final LayoutInflater inflater;
    private final AnimationExpandableListView listView;
    private final ArrayList<ParentCategory> groups;

    CategoryAdapter(Context context, CategorySecondActivity activity, ArrayList<ParentCategory> categories) {
        super(activity.listView);
        inflater = LayoutInflater.from(context);
        listView = activity.listView;
        groups = categories;
    }

    /** Stops the animations and empties the list before the adapter is dropped. */
    void release() {
        clearAnimation();
        groups.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroupWithAnimation(groupPosition);
        } else {
            listView.expandGroupWithAnimation(groupPosition);
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        SearchCategory item = (SearchCategory) getChild(groupPosition, childPosition);
        // the same extras as CateSecondNewActivity's subcategory cells
        Intent intent = new Intent(parent.getContext(), CategoryBabyTabPager.class);
        intent.putExtra("categoryId", item.id);
        intent.putExtra("keyword", item.name);
        intent.putExtra("search_type", "cat");
        intent.putExtra("category_name", item.name);
        parent.getContext().startActivity(intent);
        return true;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // a category without subcategories has children null
        ArrayList<SearchCategory> children = groups.get(groupPosition).children;
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // inflated with its parent, so the row has the layout params the animation sets
            convertView = inflater.inflate(R.layout.mlg_category_childitem, parent, false);
        }
        SearchCategory item = (SearchCategory) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.cate_text)).setText(item.name);
        ImageView image = (ImageView) convertView.findViewById(R.id.cate_image);
        ImageLoader.displayInImageWithPlaceholder("shopsnap", item.imageUrl, image, R.drawable.mlg_gradient_default_pic);
        return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    protected View getAnimationView(View view) {
        return view;
    }

    @Override
    protected int getChildHeight(int groupPosition, int childPosition) {
        View row = getChildView(groupPosition, childPosition, false, null, listView);
        row.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight();
    }
}
