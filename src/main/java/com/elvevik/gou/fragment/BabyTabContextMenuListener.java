/*
 * Uses context-menu creation only as a trigger: it switches the fragment into edit mode and adds
 * no menu items of its own.
 */
package com.elvevik.gou.fragment;

import android.view.ContextMenu;
import android.view.View;

class BabyTabContextMenuListener implements View.OnCreateContextMenuListener {
	final BabyTabFragment fragment;

	BabyTabContextMenuListener(BabyTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
									ContextMenu.ContextMenuInfo contextMenuInfo) {
		fragment.setEditMode(true);
	}
}
