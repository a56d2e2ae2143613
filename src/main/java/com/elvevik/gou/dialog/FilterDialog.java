/*
 * Full-screen search filter dialog that builds selectable rows for shop platforms and categories
 * from a FilterParams object, plus min and max price fields. Rows are found again by their
 * index-based ids, and each row click updates both the view's selected state and the matching flag
 * inside FilterParams, so the caller's object is edited in place. The complete button writes and
 * normalizes the prices, hands the object to the FilterCallback and dismisses; the left view
 * dismisses without calling back.
 */
package com.elvevik.gou.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.filter.FilterParams;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.MallHelper;

import java.text.DecimalFormat;
import java.util.List;

public class FilterDialog extends BackGestureDialog implements TextWatcher, View.OnClickListener {

    private FilterCallback callback;
    private FilterParams filter;
    private LayoutInflater inflater;

    /**
     * The dialog is sized to the screen width and to the screen height minus the status-bar
     * dimension; rows are bound right away, so filter must already be filled.
     */
    public FilterDialog(Context context, FilterParams filter) {
        super(context, R.style.mlg_Transparent_Dialog);
        this.filter = filter;
        this.inflater = LayoutInflater.from(context);
        final ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mlg_searchresult_filter, null);
        int width = AppUtils.getScreenWidth(context);
        int height = AppUtils.getScreenHeight(context) - context.getResources().getDimensionPixelSize(R.dimen.mlg_statusbar_height);
        setContentView(contentView, new ViewGroup.LayoutParams(width, height));
        getWindow().setWindowAnimations(R.style.mlg_activity_anima);
        findViewById(R.id.leftview).setOnClickListener(this);
        findViewById(R.id.completebut).setOnClickListener(this);
        bindFilterData(filter);
    }

    /**
     * Toggles a platform row, treating the shop type whose value equals MallHelper.allMalls as
     * exclusive. Trace with rows [all on, A off, B off]: clicking A clears all and turns A on;
     * clicking B then adds B, giving [off, on, on]; clicking the unselected all row selects it
     * alone and clears A and B. Clicking all while it is selected just turns it off. Without an
     * all row, clicks toggle freely.
     */
    void togglePlatform(int proposedPlatform) {
        View platformView = findViewById(1000 + proposedPlatform);
        if (platformView != null) {
            FilterParams.ShopType clicked = filter.shopTypes.get(proposedPlatform);
            int selectedPlatform = findSelectedPlatform();
            if (selectedPlatform != -1) {
                if (selectedPlatform == proposedPlatform && !platformView.isSelected()) {
                    for (int i = 0; i < filter.shopTypes.size(); i++) {
                        final View view = findViewById(1000 + i);
                        if (view != null) {
                            view.setSelected((proposedPlatform == i));
                            filter.shopTypes.get(i).checked = (proposedPlatform == i);
                        }
                    }
                    return;
                }
                if (selectedPlatform != proposedPlatform && !clicked.checked) {
                    View selectedView = findViewById(1000 + selectedPlatform);
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        filter.shopTypes.get(selectedPlatform).checked = false;
                    }
                }
            }
            platformView.setSelected(!platformView.isSelected());
            clicked.checked = platformView.isSelected();
        }
    }

    /**
     * Each section appears only with two or more entries, with a divider between rows but not
     * after the last. The count label is filled and then hidden; both price fields share this
     * TextWatcher.
     */
    private void bindFilterData(FilterParams filter) {
        // platform rows use view ids from 1000, category rows from 2000
        List<FilterParams.ShopType> platforms = filter.shopTypes;
        if (platforms != null && platforms.size() > 1) {
            findViewById(R.id.platformparent).setVisibility(View.VISIBLE);
            ViewGroup platformParent = (ViewGroup) findViewById(R.id.platformcontentparent);
            for (int i = 0; i < platforms.size(); i++) {
                ViewGroup view = (ViewGroup) inflater.inflate(R.layout.mlg_platform_filter, null);
                view.setId(1000 + i);
                platformParent.addView(view);
                if (i < platforms.size() - 1) {
                    platformParent.addView(createDivider(),
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                }
                TextView platformName = (TextView) view.findViewById(R.id.platformName);
                platformName.setText(platforms.get(i).value);
                TextView numbertv = (TextView) view.findViewById(R.id.numbertv);
                numbertv.setText("(约" + platforms.get(i).sortOrder + ")件");
                numbertv.setVisibility(View.GONE);
                view.setSelected(platforms.get(i).checked);
                view.setOnClickListener(new PlatformClickListener(this, i));
            }
        }
        List<FilterParams.TaobaoCategory> categories = filter.taobaoCategories;
        if (categories != null && categories.size() > 1) {
            findViewById(R.id.categoryparent).setVisibility(View.VISIBLE);
            ViewGroup categoryParent = (ViewGroup) findViewById(R.id.categorycontentparent);
            for (int i = 0; i < categories.size(); i++) {
                ViewGroup view = (ViewGroup) inflater.inflate(R.layout.mlg_category_filter, null);
                view.setId(2000 + i);
                categoryParent.addView(view);
                if (i < categories.size() - 1) {
                    categoryParent.addView(createDivider(),
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                }
                TextView categoryName = (TextView) view.findViewById(R.id.categoryName);
                categoryName.setText(categories.get(i).name);
                view.setSelected(categories.get(i).selected);
                view.setOnClickListener(new CategoryClickListener(this, i));
            }
        }
        EditText mintv = (EditText) findViewById(R.id.minPriceTV);
        mintv.addTextChangedListener(this);
        EditText maxtv = (EditText) findViewById(R.id.maxPriceTV);
        maxtv.addTextChangedListener(this);
        findViewById(R.id.focus).requestFocus();
    }

    /**
     * Returns the index of the shop type whose value equals MallHelper.allMalls, not of a checked
     * row; -1 when no such entry exists.
     */
    private int findSelectedPlatform() {
        for (int i = 0; i < filter.shopTypes.size(); i++) {
            if (filter.shopTypes.get(i).value.equals(MallHelper.allMalls)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Categories are single-choice: a click selects the clicked row and clears every other. For
     * example, with three categories and row 0 selected, clicking row 2 leaves only row 2
     * selected, and clicking row 0 again keeps it selected. Only when exactly one category exists
     * and its row is selected does a click turn it off.
     */
    final void toggleCategory(int incomingCategory) {
        View categoryView = findViewById(2000 + incomingCategory);
        if (categoryView != null) {
            if (categoryView.isSelected() && filter.taobaoCategories.size() == 1) {
                categoryView.setSelected(!categoryView.isSelected());
                filter.taobaoCategories.get(incomingCategory).selected = categoryView.isSelected();
            } else {
                for (int i = 0; i < filter.taobaoCategories.size(); i++) {
                    final View view = findViewById(2000 + i);
                    if (view != null) {
                        view.setSelected((incomingCategory == i));
                        filter.taobaoCategories.get(i).selected = (incomingCategory == i);
                    }
                }
            }
        }
    }

    private View createDivider() {
        ImageView divider = new ImageView(getContext());
        divider.setBackgroundResource(R.drawable.mlg_menu_splite);
        return divider;
    }

    /**
     * Creates the price range on first use and copies the text of both price fields into it. When
     * both are non-empty they are parsed, ordered so min is the smaller, and rounded to whole
     * numbers.
     */
    private void submitFilter() {
        if (filter.priceRange == null) {
            filter.priceRange = new FilterParams.PriceRange();
        }
        Editable min = ((EditText) findViewById(R.id.minPriceTV)).getEditableText();
        if (min != null) {
            filter.priceRange.minPrice = min.toString();
        }
        Editable max = ((EditText) findViewById(R.id.maxPriceTV)).getEditableText();
        if (min != null) {
            filter.priceRange.maxPrice = max.toString();
        }

        if (!TextUtils.isEmpty(filter.priceRange.minPrice) && !TextUtils.isEmpty(filter.priceRange.maxPrice)) {
            // Text that is not a number, such as "." alone, throws NumberFormatException; the
            // prices are then kept as typed.
            try {
                double minInput = Double.parseDouble(filter.priceRange.minPrice);
                double maxInput = Double.parseDouble(filter.priceRange.maxPrice);
                // Pattern # drops the fraction with half-even rounding: min 25.5 and max 10 become
                // min 10 and max 26, while 24.5 would become 24.
                DecimalFormat decimalFormat = new DecimalFormat("#");
                filter.priceRange.minPrice = decimalFormat.format(Math.min(minInput, maxInput));
                filter.priceRange.maxPrice = decimalFormat.format(Math.max(minInput, maxInput));
            } catch (NumberFormatException e) {
                // Leave the prices as typed.
            }
        }

        if (callback != null) {
            callback.onApply(filter);
        }
        dismiss();
        // The keyboard is hidden after dismiss, using the window token of the placeholder focus
        // view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.focus).getWindowToken(), 0);
    }

    public void setOnFilterListener(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps at most two digits after the first point, checked only when the point is not the first
     * character. Each call removes one character at point+3, and that edit runs this watcher
     * again, so a longer tail is trimmed one character at a time. For example, 12.345 (point at 2)
     * loses index 5 and becomes 12.34.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int pointidx = text.indexOf(".");
        String digitstring = "";
        if (pointidx > 0) {
            digitstring = text.substring(pointidx + 1, text.length());
            if (digitstring.length() > 2) {
                s.delete(pointidx + 3, pointidx + 4);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftview) {
            dismiss();
        } else if (v.getId() == R.id.completebut) {
            submitFilter();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Receives the same FilterParams instance given to the constructor, already edited in place.
     */
    public interface FilterCallback {
        public void onApply(FilterParams filter);
    }
}
