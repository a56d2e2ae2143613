/*
 * Click listener that starts installing the plugin through the fragment's installPlugin method.
 */
package com.elvevik.gou.fragment;

import android.view.View;

class TaoBaoBuyClickListener implements View.OnClickListener {
	final TaoBaoBuyFragment fragment;

	TaoBaoBuyClickListener(TaoBaoBuyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.installPlugin();
	}
}
