package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.filter.ProductItem;
import com.elvevik.gou.request.ClothesPairRequest.ClothesPair;

import java.util.ArrayList;
import java.util.List;

/**
 * One outfit (ClothesPair under "data") as a page of KDSuitDetailActivity: its photo, which opens
 * full screen, and up to five of its products, each opening its detail page.
 */
public class KDSuitDetailFragment extends BaseFragment {

    private static final int[] ITEM_SLOTS = {R.id.itemimg1, R.id.itemimg2, R.id.itemimg3, R.id.itemimg4, R.id.itemimg5};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mlg_suit_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ClothesPair pair = (ClothesPair) getArguments().getSerializable("data");
        if (pair == null) {
            return;
        }
        view.findViewById(R.id.errorview).setVisibility(View.GONE);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.contentcontainer);
        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.mlg_suit_img_fragment, content, true);
        ImageView photo = (ImageView) photoView.findViewById(R.id.babyimgiv);
        TextView progressText = (TextView) photoView.findViewById(R.id.progresstv);
        TextView description = (TextView) photoView.findViewById(R.id.description);
        description.setText(pair.title);
        description.setVisibility(TextUtils.isEmpty(pair.title) ? View.GONE : View.VISIBLE);
        String url = TextUtils.isEmpty(pair.originalImgUrl) ? pair.imgUrl : pair.originalImgUrl;
        progressText.setText("0%");
        ImageLoader.displayInImageWithListener("babydetail", url, photo, 0, new ImageLoadCallback(this, progressText));
        photo.setOnClickListener(new ImageClickListener(this, url));

        List<ProductItem> items = pair.items;
        for (int i = 0; items != null && i < Math.min(ITEM_SLOTS.length, items.size()); i++) {
            ViewGroup slot = (ViewGroup) view.findViewById(ITEM_SLOTS[i]);
            slot.setVisibility(View.VISIBLE);
            ImageLoader.displayInImage("babysnap", items.get(i).photoUrl, (ImageView) slot.findViewById(R.id.itemimg));
            slot.setOnClickListener(new SuitItemClickListener(this, slot, items.get(i)));
        }
    }

    void openProductDetail(ViewGroup container, ProductItem product) {
        ArrayList<ProductItem> products = new ArrayList<ProductItem>();
        products.add(product);
        Intent intent = new Intent(getActivity(), BabyDetailActivity.class);
        intent.putExtra("products", products);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }
}
