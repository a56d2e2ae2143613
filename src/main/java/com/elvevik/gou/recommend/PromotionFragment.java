/*
 * Shows a promotion as a list. onCreate reads a HistoryItem from the "data" argument.
 * onViewCreated parses a feed entry from that item's imageUrl field and, if parsing succeeds,
 * fills the list with an optional description header and a two-column product adapter, then logs a
 * theme click event. When the fragment becomes visible, it passes the same item to a hosting
 * BabyDetailActivity to update the title. listView and errorView are looked up only when data is
 * present.
 */
package com.elvevik.gou.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.adapter.TwoColumnAdapter;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.recommend.feed.RecommendFeed;
import com.elvevik.gou.view.LoadingInfoView;

public class PromotionFragment extends BaseFragment {

    private HistoryItem data;
    private ListView listView;
    private LoadingInfoView errorView;

    /**
     * Runs only while attached to an activity. The header is added only when the entry has text,
     * and before setAdapter, which older ListView versions require. Showing the list also hides
     * the error view.
     */
    private void showPromotion(RecommendFeed.FeedEntry entry) {
        if (getActivity() != null) {
            ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.mlg_rec_promotion_header, null);
            if (!TextUtils.isEmpty(entry.content)) {
                TextView content = (TextView) header.findViewById(R.id.description);
                content.setText(entry.content);
                listView.addHeaderView(header);
            }

            TwoColumnAdapter adapter = new TwoColumnAdapter(getActivity(), entry.products);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_rec_promotion_fragment, container, false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (getActivity() instanceof BabyDetailActivity) {
            ((BabyDetailActivity) getActivity()).updateTitle((HistoryItem) getArguments().getSerializable("data"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (HistoryItem) getArguments().getSerializable("data");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (data != null) {
            listView = (ListView) view.findViewById(R.id.listview);
            errorView = (LoadingInfoView) view.findViewById(R.id.errorview);

            RecommendFeed.FeedEntry entry = RecommendFeed.FeedEntry.fromJson(data.imageUrl);
            if (entry != null) {
                showPromotion(entry);
            }
            LoggerFactory.initialize(getActivity(), R.string.umeng_event_theme_click);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the list stops referencing it once the view is gone.
        listView.setAdapter(null);
        errorView = null;
    }
}
