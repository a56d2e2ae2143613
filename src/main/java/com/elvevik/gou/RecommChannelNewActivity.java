/*
 * Loads the channel categories when the screen opens, and again when the user retries from the
 * loading view, then shows them in an AddChannelTabsFragment placed in the settings content
 * container. The request is tagged with requestCode through a handler message. Its success
 * callback hands the list to the fragment and swaps the loading view for the container, while its
 * failure callback does the reverse and shows an error. canBack depends on that fragment, which it
 * finds by its tag.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.elvevik.gou.fragment.AddChannelTabsFragment;
import com.elvevik.gou.request.ChannelCategory;
import com.elvevik.gou.request.ChannelCategoryRequest;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.fenvolin.net.handler.RequestException;

import java.util.ArrayList;

public class RecommChannelNewActivity extends BaseActivity implements
        RefreshListener {
    protected LoadingInfoView loadingView;

    /**
     * Shows the loading view and queues the channel category request. The reply comes back through
     * onRequestSucceeded or onRequestFailed under requestCode.
     */
    private void loadChannels() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        Message m = handler.obtainMessage(requestCode);
        startRequest(new ChannelCategoryRequest(this, null, m));
    }

    /**
     * Both request callbacks compare the incoming code to this value and ignore replies carrying
     * any other code.
     */
    private final int requestCode = 100;

    @Override
    protected void onRequestFailed(int requestCode, RequestException error) {
        if (requestCode == this.requestCode) {
            loadingView.showError(true);
            loadingView.setVisibility(View.VISIBLE);
            findViewById(R.id.settings_content_container).setVisibility(
                    View.GONE);
        }
    }

    @Override
    protected void onRequestSucceeded(int requestCode, Object result) {
        super.onRequestSucceeded(requestCode, result);
        if (requestCode == this.requestCode) {
            // The reply is cast to a list of ChannelCategory and passed whole to the fragment as a
            // Serializable under "data", which ArrayList allows.
            ArrayList<ChannelCategory> items = (ArrayList<ChannelCategory>) result;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment f = new AddChannelTabsFragment();
            Bundle b = new Bundle();
            b.putSerializable("data", items);
            f.setArguments(b);
            // canBack looks the fragment up by this tag, so the two strings must stay the same.
            ft.add(R.id.settings_content_container, f, "fragment_add_tag");
            // The reply can arrive after the activity has saved its state, where a plain commit()
            // would throw IllegalStateException.
            ft.commitAllowingStateLoss();
            loadingView.setVisibility(View.GONE);
            findViewById(R.id.settings_content_container).setVisibility(
                    View.VISIBLE);
        }

    }

    @Override
    public boolean canBack(MotionEvent event) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("fragment_add_tag");
        // Before a successful load the fragment does not exist, so the result is false; once it
        // exists the result is true only while its current index is 0.
        if (f != null) {
            return ((AddChannelTabsFragment) f).getCurrentIndex() == 0;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcat_activity_settings_layout);
        findViewById(R.id.backB).setOnClickListener(backClickListener);
        loadingView = (LoadingInfoView) findViewById(R.id.loading_view);
        // The refresh listener is set before the first load, so a failed load can be retried
        // through onRefresh.
        loadingView.setRefreshListener(this);
        loadChannels();
    }

    @Override
    public void onRefresh() {
        loadChannels();
    }

}
