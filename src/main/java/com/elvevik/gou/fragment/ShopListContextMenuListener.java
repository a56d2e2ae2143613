package com.elvevik.gou.fragment;

import android.view.ContextMenu;
import android.view.View;

/**
 * Context-menu listener that switches the shop list fragment into edit mode when a context menu is
 * requested. No menu items are added here.
 */
class ShopListContextMenuListener implements View.OnCreateContextMenuListener {
    final ShopListTabFragment fragment;

    ShopListContextMenuListener(ShopListTabFragment shoplisttabfragment) {
        fragment = shoplisttabfragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        fragment.setEditMode(true);
    }
}
