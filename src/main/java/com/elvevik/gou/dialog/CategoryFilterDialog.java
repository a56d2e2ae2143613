/*
 * Full-screen dialog that lists the categories from a FilterParams as selectable rows and reports
 * the chosen one. Each row gets the view id 2000 plus its index, and selectCategory later looks
 * rows up by that id. Choosing a row updates the row views and the selected flags on the category
 * objects, then calls confirm, which notifies the OnFilterListener and dismisses the dialog. The
 * listener receives the same FilterParams object, now changed in place.
 */
package com.elvevik.gou.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.filter.FilterParams;

import java.util.List;

public class CategoryFilterDialog extends BackGestureDialog implements
        View.OnClickListener {
    public interface OnFilterListener {
        void onFilter(FilterParams category);
    }

    /**
     * This is the caller's object, not a copy: selection changes are written straight into its
     * taobaoCategories entries.
     */
    private FilterParams category;
    private OnFilterListener listener;
    private LayoutInflater inflater;

    public CategoryFilterDialog(Context context, FilterParams category) {
        super(context, R.style.mlg_Transparent_Dialog);
        this.category = category;
        inflater = LayoutInflater.from(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup content = (ViewGroup) inflater.inflate(
                R.layout.mlg_shop_filter, null);
        int screenWidth = com.elvevik.gou.helper.AppUtils.getScreenWidth(context);
        int screenHeight = com.elvevik.gou.helper.AppUtils.getScreenHeight(context)
                - context.getResources().getDimensionPixelSize(
                        R.dimen.mlg_statusbar_height);
        setContentView(content, new ViewGroup.LayoutParams(screenWidth, screenHeight));
        Window window = getWindow();
        window.setWindowAnimations(R.style.mlg_activity_anima);
        // This lookup works because setContentView has just attached the content, which holds
        // leftview.
        View backgroundView = findViewById(R.id.leftview);
        backgroundView.setOnClickListener(this);
        populateCategories(category);
    }

    /**
     * Package-private so CategorySelectClickListener can call it. If the row is missing or already
     * selected, the method returns without dismissing or notifying. For example, choosing index 1
     * of three rows selects the view with id 2001, clears 2000 and 2002, sets selected on category
     * 1 and clears it on the others.
     */
    void selectCategory(int position) {
        View selectView = findViewById(position + 2000);
        if (selectView == null || selectView.isSelected()) {
            return;
        }
        for (int i = 0; i < category.taobaoCategories.size(); i++) {
            View categoryView = findViewById(i + 2000);
            if (categoryView != null) {
                categoryView.setSelected(position == i);
                category.taobaoCategories.get(i).selected = (position == i);
            }
        }
        confirm();
    }

    private void populateCategories(FilterParams filterParams) {
        List<FilterParams.TaobaoCategory> categories = filterParams.taobaoCategories;
        ViewGroup categoryParent;
        // With no categories or only one there is nothing to choose, so no rows are added.
        if (categories == null || categories.size() <= 1) {
            return;
        }
        categoryParent = (ViewGroup) findViewById(R.id.categorycontentparent);
        for (int i = 0; i < categories.size(); i++) {
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.mlg_category_filter,
                    null);
            // Fixed ids from 2000 upward let selectCategory find rows without keeping references.
            // They work only while no other view in the layout uses those ids.
            itemView.setId(i+2000);
            categoryParent.addView(itemView);
            // Dividers go only between rows: n rows get n - 1 dividers.
            if (i < categories.size() - 1) {
                categoryParent.addView(createDivider(), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            TextView name = (TextView) itemView.findViewById(R.id.categoryName);
            name.setText(categories.get(i).name);
            itemView.setSelected(categories.get(i).selected);
            itemView.setOnClickListener(new CategorySelectClickListener(this, i));
        }
    }

    private View createDivider() {
        ImageView divider = new ImageView(getContext());
        divider.setBackgroundResource(R.drawable.mlg_menu_splite);
        return divider;
    }

    private void confirm() {
        // The listener is optional; without one a selection only updates the data and closes the
        // dialog.
        if (listener != null) {
            listener.onFilter(category);
        }
        dismiss();
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftview:
            dismiss();
            break;
        }
    }

}
