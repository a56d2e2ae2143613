package com.elvevik.gou;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.fragment.WebviewFragment;
import com.elvevik.gou.helper.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows order pages as web views: a fixed first tab and an optional second one.
 */
public class LogisticsPagerTabActivity extends PagerTabActivity {
    @Override
    public int getLayoutId() {
        return R.layout.mlg_logistics_activity_pager;
    }

    @Override
    protected List<TabInfo> createTabs() {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        Bundle args = new Bundle();        
        String url = getIntent().getStringExtra("url"); 
        // The first tab is always added, even when the "url" extra is missing.
        args.putString("url", url);
        TabInfo item1 = new TabInfo();
        item1.title = "淘宝订单";
        item1.args = args;
        item1.fragmentClass = WebviewFragment.class;
        tabs.add(item1);
        // Any exception while reading the account or the config leaves only the first tab.
        try {
            String fenvolinId = AccountHelper.getFenvolinUserId(this);
            JSONObject json = AppConfig.getAppConfigObject(this, "myOrder"); 
            String configUrl = json.optString("url");
            // The second tab needs both a non-empty "myOrder" URL in the config and a non-empty
            // user ID.
            if (!TextUtils.isEmpty(configUrl) && !TextUtils.isEmpty(fenvolinId)) {
                TabInfo item2 = new TabInfo();
                Bundle args2 = new Bundle();
                args2.putString("url", configUrl);
                args2.putBoolean("isSpecial", true);
                item2.title = "快捷订单";
                item2.args = args2;
                item2.fragmentClass = WebviewFragment.class;
                tabs.add(item2);
            }                
        } catch (Exception e) {        
        }
        return tabs;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	findViewById(R.id.back).setOnClickListener(backClickListener);
    }
}
