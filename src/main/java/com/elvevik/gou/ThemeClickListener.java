/*
 * Opens ThemeDetailActivity for the clicked theme, passing its id under "temeID" and its name
 * under "themeTitle".
 */
package com.elvevik.gou;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.request.ThemeListRequest;

class ThemeClickListener implements View.OnClickListener {

    final ThemeListActivity.ThemeAdapter holder;
    final ThemeListRequest.Theme theme;

    ThemeClickListener(ThemeListActivity.ThemeAdapter holder, ThemeListRequest.Theme theme) {
        super();
        this.holder = holder;
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.context, ThemeDetailActivity.class);
        // The detail activity has to read exactly the key "temeID" for the id to arrive.
        intent.putExtra("temeID", theme.themeId);
        intent.putExtra("themeTitle", theme.name);
        holder.context.startActivity(intent);
    }
}
