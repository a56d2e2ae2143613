/*
 * Shows the about screen from its layout and wires the back control to the shared back listener.
 */
package com.elvevik.gou;

import android.os.Bundle;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.mlg_about);
		this.findViewById(R.id.back).setOnClickListener(backClickListener);
	}

}
