/*
 * Shows the server config preference screen from mlg_debug_config_preferences without a title bar;
 * its change listener accepts every value as is, and onCreate registers it on no preference.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

public class DebugServerConfigActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTitle(R.string.mlg_app_name);
		addPreferencesFromResource(R.xml.mlg_debug_config_preferences);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
