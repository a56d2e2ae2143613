/*
 * Click handler bound to one suggestion keyword and tab id. A click passes both to
 * SearchTabActivity.setKeyword with true, where the close listener passes false.
 */
package com.elvevik.gou.fragment;

import android.text.TextUtils;
import android.view.View;

import com.elvevik.gou.SearchTabActivity;

class SearchTabOpenClickListener implements View.OnClickListener {
    final String keyword;
    final int tabId;
    final SearchFragment.SuggestAdapter adapter;

    SearchTabOpenClickListener(SearchFragment.SuggestAdapter suggestadapter, String s, int i) {
        adapter = suggestadapter;
        keyword = s;
        tabId = i;
    }

    @Override
    public void onClick(View view) {
        // A null or empty keyword makes the click do nothing.
        if (!TextUtils.isEmpty(keyword)) {
            ((SearchTabActivity)adapter.fragment.getActivity()).setKeyword(keyword, tabId, true);
        }
    }
}
