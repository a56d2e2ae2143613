package com.elvevik.gou.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.request.SuitRequest;

/**
 * Shows one suit image from the Serializable under "data", with its description and a load
 * progress text.
 */
public class SuitImgFragement extends BaseFragment {
	SuitRequest.SuitInfo suitItem;

	private void bindViews(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.babyimgiv);
		TextView progressText = (TextView) view.findViewById(R.id.progresstv);
		TextView desTextView = (TextView) view.findViewById(R.id.description);
		if (TextUtils.isEmpty(suitItem.description)) {
			desTextView.setVisibility(View.GONE);
		} else {
			desTextView.setVisibility(View.VISIBLE);
			desTextView.setText(suitItem.description);
		}
		// Progress starts at 0% and the callback given to the loader updates it.
		progressText.setText("0%");
		ImageLoader.displayInImageWithListener("babydetail", suitItem.picUrl, imageView, 0, new SuitImgProgressCallback(this, progressText));
		imageView.setOnClickListener(new SuitImgClickListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_suit_img_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without "data" the views stay unbound.
		suitItem = (SuitRequest.SuitInfo) getArguments().getSerializable("data");
		if (suitItem != null) {
			bindViews(view);
		}
	}
}
