package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvevik.gou.fragment.KDSuitDetailFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.request.ClothesPairRequest.ClothesPair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable detail pages, one per ClothesPair from the "products" extra. More pages are appended
 * when the caller answers a load-more message.
 */
public class KDSuitDetailActivity extends PagerTabActivity implements OnClickListener {   
    /**
     * Never returns null. An empty input gives an empty list, which appendTabs ignores.
     */
    private List<TabInfo> buildTabItems(List<ClothesPair> clothesPairs) {        
        List<TabInfo> tabItems = new ArrayList<TabInfo>();
        for (int i = 0; i < clothesPairs.size(); i++) {
            ClothesPair clothesPair = clothesPairs.get(i);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", clothesPair);
            TabInfo tab = new TabInfo();
            tab.fragmentClass = KDSuitDetailFragment.class;
            tab.title = clothesPair.title;
            tab.args = bundle;
            tabItems.add(tab);
        }
        return tabItems;
    } 
    
    private void appendTabs(List<ClothesPair> clothesPairs) {
        List<TabInfo> tabItems = buildTabItems(clothesPairs);
        if (tabItems != null && tabItems.size() > 0) {
            tabAdapter.addTabs(tabItems);
        }
    }
  
    @SuppressWarnings("unchecked")
    @Override
    protected List<TabInfo> createTabs() {        
        List<ClothesPair> clothesPairs = (ArrayList<ClothesPair>) getIntent().getSerializableExtra("products");
        if (clothesPairs == null || clothesPairs.size() == 0) {
            return null;
        }         
        return buildTabItems(clothesPairs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlg_suite_detail_new;
    }
    
    @Override
    protected boolean showTabs() {
        return false;
    }
    
    @Override
    public void onClick(View arg0) {        
        if (arg0.getId() == R.id.back) {
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.back).setOnClickListener(this);
        // showTabs is false and the tab strip is hidden, so pages change only by swiping.
        tabWidget.setVisibility(View.GONE);
    }    
    
    @Override
    protected void onPageSelected2(int position) {
        super.onPageSelected2(position);
        // another message type once the last few pages are reached
        int type = 100;
        // 101 marks the last four pages: with 10 pages, positions 6 to 9 send 101 and 0 to 5 send
        // 100.
        if (position > tabAdapter.getCount() - 5) {
            type = 101;
        }     
        Messenger callback = getIntent().getParcelableExtra("handler");        
        if (callback != null) {
            try {
                int lastPosition = getIntent().getIntExtra("lastPosition", 0);
                Message message = new Message();
                message.what = type;
                // The caller can send a list of ClothesPair back to handler6 to append pages.
                message.obj = handler6;
                // This is the position in the caller's full list: lastPosition 20 and position 3
                // give 23.
                message.arg1 = position + lastPosition;
                callback.send(message);
            } catch (Exception e) {
                log2.error("send load more message error");
            }
        }
    }
    
    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class DetailHandler extends Handler {
        private WeakReference<KDSuitDetailActivity> activityRef = null;
        
        public DetailHandler(KDSuitDetailActivity activity) {
            activityRef = new WeakReference<KDSuitDetailActivity>(activity);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            if (msg.obj != null) {
                // obj must be a List of ClothesPair.
                activityRef.get().appendTabs((List<ClothesPair>) msg.obj);
            }
        };    
    };   
    
    private Handler handler6 = new DetailHandler(this);    
}
