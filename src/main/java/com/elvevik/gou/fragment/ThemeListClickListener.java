/*
 * Opens the detail screen for one theme when its list row is clicked, passing the theme's id and
 * name as intent extras and starting the activity from the adapter's context.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.view.View;

import com.elvevik.gou.ThemeDetailActivity;
import com.elvevik.gou.request.ThemeListRequest;

class ThemeListClickListener implements View.OnClickListener {
	final ThemeListFragment.ThemeAdapter adapter;
	/**
	 * Captured when the listener is built, so a click opens the theme that the row held at that
	 * time.
	 */
	final ThemeListRequest.Theme theme;

	ThemeListClickListener(ThemeListFragment.ThemeAdapter adapter, ThemeListRequest.Theme theme) {
		this.adapter = adapter;
		this.theme = theme;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, ThemeDetailActivity.class);
		// The keys "temeID" and "themeTitle" must match those ThemeDetailActivity reads, spelling
		// included.
		intent.putExtra("temeID", theme.themeId);
		intent.putExtra("themeTitle", theme.name);
		adapter.context.startActivity(intent);
	}
}
