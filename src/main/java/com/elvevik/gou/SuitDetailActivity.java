/*
 * Shows one SuitDetailFragment page for each ProductSummary in the "products" intent extra, with
 * the tab strip hidden. Each time a page is selected, a Message goes to the Messenger in the
 * "handler" extra. Its what is 101 near the end of the pager and 100 otherwise, obj is
 * suitDataHandler so the receiver can answer, and arg1 is the page's position in the caller's
 * list. showTabs(List) appends pages built the same way as the first ones.
 */
package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvevik.gou.fragment.SuitDetailFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.filter.ProductWrapper.ProductSummary;

import java.util.ArrayList;
import java.util.List;

public class SuitDetailActivity extends PagerTabActivity implements
        OnClickListener {
    private Handler suitDataHandler = new SuitTabsHandler(this);

    /**
     * Each item is cast to ProductSummary and becomes a SuitDetailFragment tab, titled with the
     * item's title and given the item under "data".
     */
    private List buildTabs(List items) {
        List tabs = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            ProductSummary info = (ProductSummary) items.get(i);
            Bundle args = new Bundle();
            args.putSerializable("data", info);
            TabInfo tab = new TabInfo();
            tab.fragmentClass = SuitDetailFragment.class;
            tab.title = info.title;
            tab.args = args;
            tabs.add(tab);
        }
        return tabs;
    }

    void showTabs(List datas) {
        List tabs = buildTabs(datas);
        // buildTabs never returns null, so only an empty list is skipped here.
        if (tabs != null && tabs.size() > 0) {
            tabAdapter.addTabs(tabs);
        }
    }

    @Override
    protected void onPageSelected2(int position) {
        super.onPageSelected2(position);
        // near the last pages the list screen is asked to load more suits
        int what = position > tabAdapter.getCount() - 5 ? 101 : 100;
        Messenger handler = (Messenger) getIntent().getParcelableExtra(
                "handler");
        if (handler != null) {
            try {
                int lastPos = getIntent().getIntExtra("lastPosition", 0);
                Message m = new Message();
                m.what = what;
                m.obj = suitDataHandler;
                // lastPosition is where the first page sat in the caller's list (default 0), so a
                // list opened at 7 and now showing page 3 sends 10.
                m.arg1 = position + lastPos;
                handler.send(m);
            } catch (Exception e) {
                log2.error("send load more message error");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dcat_activity_suiteitem;
    }

    @Override
    protected List createTabs() {
        Intent intent = getIntent();
        ArrayList<ProductSummary> items = (ArrayList<ProductSummary>) intent
                .getSerializableExtra("products");
        if (items != null && items.size() != 0) {
            return buildTabs(items);
        }
        // Returns null when the extra is missing or holds no items.
        return null;
    }

    @Override
    protected boolean showTabs() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backB:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backB).setOnClickListener(this);
        // The tab strip is hidden and showTabs returns false.
        tabWidget.setVisibility(View.GONE);
    }
}
