/*
 * Shows a menu of three account shortcuts (cart, purchase history, shipping) and opens the chosen
 * one as a web page in WebViewActivity with a matching title. The back button and the back gesture
 * both clear MainActivity's slide back stack.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvevik.gou.MainActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.WebViewActivity;

public class TaobaoShorCutFragment extends GestureFragment implements OnClickListener {

	@Override
	public int getLayoutResId() {
		return R.layout.mlg_taobao_shortcut_fragment;
	}

	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState){
		 super.onViewCreated(view, savedInstanceState);
		 
		 view.findViewById(R.id.gouwuche).setOnClickListener(this);
		 view.findViewById(R.id.orderhistory).setOnClickListener(this);
		 view.findViewById(R.id.wuliu).setOnClickListener(this);
		 view.findViewById(R.id.back).setOnClickListener(this);
	 }

	@Override
	public boolean isGestureEnabled() {
		return true;
	}

	@Override
	public void onGestureBack() {
		goBack();
	}
	 
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Maps each button to a page ID: cart is 1, purchase history is 0 and shipping is 2.
		if(viewId == R.id.gouwuche) {
			openPage(1);
		}
		else if(viewId == R.id.orderhistory) {
			openPage(0);
		}
		else if(viewId == R.id.wuliu) {
			openPage(2);
		}
		else if(viewId == R.id.back) {
			goBack();
		}
	}
	
	/**
	 * Casts the host activity, so this fragment must be hosted by MainActivity.
	 */
	private void goBack() {
		((MainActivity)getActivity()).clearSlideBackStack();
	}
	
	/**
	 * IDs 0 to 2 pick a title and URL. Any other ID leaves both null, and the activity is still
	 * started with null extras.
	 */
	private void openPage(int nPageID) {
		String sTitle = null;
		String sUrl = null;
		switch (nPageID) {
		case 0:
			sTitle = "购买历史";
			sUrl = "http://tm.m.taobao.com/order_list.htm?statusId="+4;
			break;
		case 1:
			sTitle = "购物车";
			sUrl = "http://d.m.taobao.com/my_bag.htm";
			break;
		case 2:
			sTitle = "物流";
			sUrl = "http://tm.m.taobao.com/order_list.htm?statusId="+5;
			break;
		}
		
		Intent intent = new Intent(getActivity(),WebViewActivity.class);
		intent.putExtra("url", sUrl);
		intent.putExtra("title", sTitle);
		startActivity(intent);
	}
}
