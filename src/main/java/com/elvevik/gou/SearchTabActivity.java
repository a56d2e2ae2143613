/*
 * Search entry screen with a keyword box above two pager tabs: goods at index 0 and shops at index
 * 1. Each text change relabels the action button and, when the network is available, posts the
 * text through SearchHandler to the current tab's applyKeyword. Submitting a non-empty keyword
 * closes this screen and opens the goods or shop result activity for the current tab. With an
 * empty box, the same button only closes the screen. A result returned to onActivityResult can
 * also open goods results.
 */
package com.elvevik.gou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.fragment.SearchFragment;
import com.elvevik.gou.fragment.TabPagerAdapter.TabInfo;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchTabActivity extends PagerTabActivity implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private EditText keywordEdit;
    private Button searchButton;
    private View clearButton;
    /**
     * The value is 1 while the box is empty, so submitting only closes the screen, and 0 once it
     * holds text. afterTextChanged keeps it current.
     */
    private int searchMode = 1;

    private Handler keywordHandler = new SearchHandler(this);

    /**
     * The activity is held weakly, so a queued keyword message does not keep a finished activity
     * alive; such messages are then dropped.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<SearchTabActivity> activityRef;

        public SearchHandler(SearchTabActivity activity) {
            this.activityRef = new WeakReference<SearchTabActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null)
                activityRef.get().updateTabIcons(msg.obj.toString());
        }
    }

    /**
     * finish only schedules closing, so the views and current tab used below are still available.
     * The keyword is sent both as "keyword" and as "category_name", which SearchShopResultActivity
     * reads as its query.
     */
    private void startSearch(String keyword, int position) {
        finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
        Intent intent = new Intent(this, CategoryBabyTabPager.class);
        intent.putExtra("search_type", "goods");
        if (getCurrentTab() == 1) {
            intent = new Intent(this, SearchShopResultActivity.class);
            intent.putExtra("search_type", "shop");
        }
        intent.putExtra("keyword", keyword);
        intent.putExtra("category_name", keyword);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        LoggerFactory.initialize(this, getCurrentTab() == 1 ? R.string.umeng_event_search_shop : R.string.umeng_event_search_baby);
    }

    private void updateTabIcons(String keyword) {
        // The current fragment must extend SearchBaseFragment, or this cast throws
        // ClassCastException.
        Fragment f = getCurrentFragment();
        if (f != null) {
            ((SearchBaseFragment) f).applyKeyword(keyword);
        }
    }

    /**
     * For example, "  red   shoe " becomes "red shoe"; only runs of space characters are
     * collapsed.
     */
    private String normalizeKeyword(String src) {
        return src.trim().replaceAll("( )+", " ");
    }

    private void submitSearch() {
        if (searchMode == 1) {
            finish();
        } else {
            Editable keyword = keywordEdit.getEditableText();
            // Input of only spaces counts as empty and gets the prompt toast.
            if (keyword != null
                    && !TextUtils.isEmpty(keyword.toString().trim())) {
                startSearch(normalizeKeyword(keyword.toString()), -1);
            } else {
                Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void clearKeyword() {
        keywordEdit.setText("");
    }

    @Override
    protected void onPageSelected2(int position) {
        super.onPageSelected2(position);
        keywordEdit.setHint(position == 0 ? "请输入商品名称" : "请输入店铺名称");
    }

    /**
     * setText also fires afterTextChanged, so the current tab receives the keyword too. The
     * keyword is searched as given, without normalizeKeyword.
     */
    public void setKeyword(String keyword, int position, boolean startSearch) {
        keywordEdit.setText(keyword);
        Editable e = keywordEdit.getText();
        Selection.setSelection(e, e.length());
        if (startSearch) {
            startSearch(keyword, position);
        }
    }

    @Override
    public void afterTextChanged(Editable e) {
        searchButton.setText(TextUtils.isEmpty(e.toString()) ? "取消" : "搜索");
        searchMode = TextUtils.isEmpty(e.toString()) ? 1 : 0;
        clearButton
                .setVisibility(TextUtils.isEmpty(e.toString()) ? View.INVISIBLE
                        : View.VISIBLE);
        // obtainMessage() uses what 0, so removing 0 first means only the latest text is delivered
        // when several changes queue up.
        if (AppUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            keywordHandler.removeMessages(0);
            Message replyMessage = keywordHandler.obtainMessage();// 如果没有网络就不进行网络请求
            replyMessage.obj = e.toString();
            replyMessage.sendToTarget();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public boolean canBack(MotionEvent event) {
        // 顶部100像素内的触摸不触发返回
        return super.canBack(event) && event.getY() > 100;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlg_search_activity_pager;
    }

    /**
     * Only the goods tab receives the incoming keyword; the shop tab starts without one.
     */
    @Override
	protected List<TabInfo> createTabs() {
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		Bundle args = new Bundle();
		args.putString("search_type", "goods");
		args.putString("keyword", getIntent().getStringExtra("keyword"));
		TabInfo tab = new TabInfo();
		tab.title = "宝贝";
		tab.args = args;
		tab.fragmentClass = SearchFragment.class;
		tabs.add(tab);

		Bundle args2 = new Bundle();
		args2.putString("search_type", "shop");
		tab = new TabInfo();
		tab.title = "店铺";
		tab.args = args2;
		tab.fragmentClass = SearchFragment.class;
		tabs.add(tab);
		return tabs;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen finishes whatever the result code; only RESULT_OK leads on to goods results
        // for the returned "keyword".
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, CategoryBabyTabPager.class);
            intent.putExtra("search_type", "goods");
            intent.putExtra("keyword", data.getStringExtra("keyword"));
            intent.putExtra("category_name", data.getStringExtra("keyword"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            LoggerFactory.initialize(this, R.string.umeng_event_scan_enter);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search) {
            submitSearch();
        } else if (id == R.id.search_x) {
            clearKeyword();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywordEdit = (EditText) findViewById(R.id.seach_keyword);
        searchButton = (Button) findViewById(R.id.search);
        clearButton = findViewById(R.id.search_x);
        clearButton.setOnClickListener(this);

        searchButton.setOnClickListener(this);
        keywordEdit.addTextChangedListener(this);
        keywordEdit.setOnEditorActionListener(this);
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            keywordEdit.setText(keyword);
        }
    }

    /**
     * Any editor action submits and is reported as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        submitSearch();
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Tab fragments implement this so the activity can push the live keyword into whichever one is
     * showing.
     */
    public static abstract class SearchBaseFragment extends BaseFragment {
        public abstract void applyKeyword(String keyword);
    }

}
