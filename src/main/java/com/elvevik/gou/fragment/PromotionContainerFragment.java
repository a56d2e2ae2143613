/*
 * Requests one batch of preference items as soon as the view exists and shows the loading view
 * meanwhile. The reply arrives as a message built from the inherited handler with code
 * REQUEST_PROMOTION and is dispatched to onRequestSucceeded or onRequestFailed. On success the
 * result is handed to a new PromotionTabPagerFragment placed in the content container. On failure
 * the error state is shown, and the loading view's refresh callback reruns the same request. Both
 * views are looked up in onViewCreated, which must run before any state switch or request.
 */
package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.R;
import com.elvevik.gou.request.QueryPreferenceItemsRequest;
import com.elvevik.gou.request.QueryPreferenceItemsRequest.PreferenceResult;
import com.elvevik.gou.view.LoadingInfoView;
import com.elvevik.gou.view.LoadingInfoView.RefreshListener;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.Map;

/**
 * main fragment的容器
 */
public class PromotionContainerFragment extends BaseFragment implements RefreshListener {

	/** 广告数据请求 */
	private static final int REQUEST_PROMOTION = 100;

	/** 加载提示 */
	private LoadingInfoView loadingView;

	/**
	 * Holds the child pager; it is hidden whenever the loading view is showing.
	 */
	private ViewGroup contentContainer;

	@Override
	protected void onRequestSucceeded(int requestCode, Object data) {
		super.onRequestSucceeded(requestCode, data);

		// The data is cast to PreferenceResult and passed on as the Serializable "data" argument,
		// so any other result type fails here.
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (PreferenceResult) data);
		PromotionTabPagerFragment fragment = new PromotionTabPagerFragment();
		fragment.setArguments(bundle);
		// Using replace on the child manager means a later success after a retry swaps out the
		// previous pager instead of stacking a second one.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.main_fragment_container, fragment);
		transaction.commit();
		contentContainer.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onRequestFailed(int requestCode, RequestException error) {
		super.onRequestFailed(requestCode, error);
		showErrorState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_fragment_container, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both views must be assigned before loadData, because showLoadingState touches them right
		// away.
		contentContainer = (ViewGroup) view.findViewById(R.id.main_fragment_container);
		loadingView = (LoadingInfoView) view.findViewById(R.id.loading_view);
		loadingView.setRefreshListener(this);
		loadData();
	}

	private void loadData() {
		showLoadingState();
		// The time window runs from 0 to Long.MAX_VALUE, so no time bound is applied, and each
		// load asks for at most 24 items.
		Map params = new HashMap();
		params.put("limit", "24");
		params.put("imgtype", "1");
		params.put("minTimeStamp", "0");
		params.put("domainName", "preference");
		params.put("maxTimeStamp", "9223372036854775807");
		params.put("sortType", "0");
		Message message = handler.obtainMessage(REQUEST_PROMOTION);
		new QueryPreferenceItemsRequest(getActivity(), params, message).execute();
	}

	private void showLoadingState() {
		contentContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

	private void showErrorState() {
		contentContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(true);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

}
