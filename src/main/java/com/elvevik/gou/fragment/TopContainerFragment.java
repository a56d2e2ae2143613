/*
 * Shows a loading panel, requests the daily top categories, and then hosts a TopPagerTabFragment
 * in the content area. loadData switches to the loading state and starts a DailyTopRequest with a
 * message of code 100 from the inherited handler. The outcome arrives through onRequestSucceeded
 * or onRequestFailed. On success the data goes to a new child pager fragment; on failure an error
 * is shown, and its refresh action calls loadData again. The nav button toggles the MainActivity
 * sliding menu.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.request.DailyTopRequest;
import com.elvevik.gou.request.DailyTopRequest.DailyTopData;
import com.elvevik.gou.view.LoadingInfoView;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.Map;

public class TopContainerFragment extends BaseFragment implements View.OnClickListener, LoadingInfoView.RefreshListener
{
    /**
     * Holds the child pager. showLoading, showError and the success path each make either this or
     * loadingInfoView visible and hide the other.
     */
    private ViewGroup contentView;

    private LoadingInfoView loadingInfoView;

    @Override
    protected void onRequestFailed(int what, RequestException err)
    {
        super.onRequestFailed(what, err);
        // The error state offers refresh, which comes back through onRefresh and reloads.
        showError();
    }

    @Override
    protected void onRequestSucceeded(int what, Object obj)
    {
        super.onRequestSucceeded(what, obj);

        // The only request this fragment starts is the one in loadData, so the result is cast to
        // DailyTopData without a check.
        DailyTopData data = (DailyTopData)obj;

        Bundle args = new Bundle();
        // The pager reads this back under the same key "data" in getCategories.
        args.putSerializable("data", data);
        Fragment fragment = new TopPagerTabFragment();
        fragment.setArguments(args);

        android.support.v4.app.FragmentTransaction trans = getChildFragmentManager().beginTransaction();

        trans.add(R.id.top_page_content, fragment);
        trans.commit();

        contentView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View root, Bundle state)
    {
        contentView = (ViewGroup)root.findViewById(R.id.top_page_content);
        loadingInfoView = (LoadingInfoView)root.findViewById(2131034190);
        loadingInfoView.setRefreshListener(this);
        root.findViewById(R.id.nav_open).setOnClickListener(this);

        // Called only after both views are bound, because showLoading uses them.
        loadData();
    }

    @Override
    public void onClick(View v)
    {
        ((MainActivity)getActivity()).toggleSlidingMenu();
    }

    @Override
    public void onRefresh()
    {
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData()
    {
        showLoading();

        Map<String, String> args = new HashMap<String, String>();
        // The date range runs from 0 to the largest long, both sent as decimal strings.
        // "Combine_Default" is also the id TopPagerTabFragment uses for its fallback tab.
        args.put("startDate", "0");
        args.put("endDate", "" + Long.MAX_VALUE);
        args.put("domainName", "Combine_Default");
        Message msg = handler.obtainMessage(100);
        new DailyTopRequest(getActivity(), args, msg).execute();
    }

    /**
     * 显示加载状态
     */
    private void showLoading()
    {
        contentView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    /**
     * 显示错误
     */
    private void showError()
    {
        contentView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.top_page_layout, container, false);
    }
}
