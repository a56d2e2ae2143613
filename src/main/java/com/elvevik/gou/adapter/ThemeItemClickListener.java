/*
 * Opens the detail screen for the tapped row, passing its list position as the start of the
 * product slice.
 */
package com.elvevik.gou.adapter;

import android.view.View;

class ThemeItemClickListener implements View.OnClickListener
{
	final ThemeColumnAdapter adapter;
	final int position;
	ThemeItemClickListener(ThemeColumnAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		adapter.openDetail(position);
	}

}
