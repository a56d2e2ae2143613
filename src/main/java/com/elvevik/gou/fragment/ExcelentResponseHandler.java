/*
 * Request callback that adds a returned shop favorite to the fragment's adapter and refreshes the
 * list; a null message leaves the adapter unchanged.
 */
package com.elvevik.gou.fragment;

import com.elvevik.gou.auth.MessageHandler;
import com.elvevik.gou.helper.FavoriteStore;

class ExcelentResponseHandler extends MessageHandler.NoOpCallback {
	final ExcelentFragment fragment;

	ExcelentResponseHandler(ExcelentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int optId, String method, Object message) {
		if (message != null) {
			fragment.adapter.addFavorite(fragment.getActivity(), (FavoriteStore.ShopFavorite) message);
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
