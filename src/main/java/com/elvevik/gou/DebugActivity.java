/*
 * Debug settings screen built from a preference XML. It lets the user switch between stored data
 * and update server hosts, toggle logging and its output target, and send a crash log. Switching
 * servers copies a pair of host strings into the data_server and update_server preference keys.
 * refreshServerSummaries then reads them back, shows them as summaries and copies any non-empty
 * value into the static ServerUrls.apiHost and apiHost2 fields. Direct edits of the two text
 * fields take the same route through applyDataServer and applyUpdateServer. onCreate must look up
 * the four preference fields before any listener or refresh uses them.
 */
package com.elvevik.gou;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class DebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	private static final Logger logger = LoggerFactory.getLogger("debug");
	/**
	 * Console and file output checkboxes are kept mutually exclusive in onPreferenceChange, so
	 * each needs a reference to flip the other.
	 */
	private CheckBoxPreference consolePref;
	private CheckBoxPreference filePref;
	private EditTextPreference dataServerPref;
	private EditTextPreference updateServerPref;

	private void commitErrorLog() {
		FileStorage.sendCrashLog(this);
	}
	
	/**
	 * Runs from the change listener before the new value is stored, so the summary comes from the
	 * incoming value rather than from preferences; an empty value updates the summary but leaves
	 * the current ServerUrls.apiHost in place.
	 */
	private void applyDataServer(String server) {
		dataServerPref.setSummary(server);
		if(!TextUtils.isEmpty(server)) {
			ServerUrls.apiHost = server;
		}
	}
	private void switchToFormalServer() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Formal hosts come from data_server_config and update_server_config when set, else from
		// the string resources; they overwrite the active keys, which refreshServerSummaries then
		// reads.
		String dataServer = preferences.getString("data_server_config", getString(R.string.mlg_data_server));
		String updateServer = preferences.getString("update_server_config", getString(R.string.mlg_update_server));
		editor.putString("data_server", dataServer);
		editor.putString("update_server", updateServer);
		editor.commit();
		refreshServerSummaries();
		String toastText = "已切换到正式服务器配置";
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}

	private void applyUpdateServer(String server) {
		updateServerPref.setSummary(server);
		if(!TextUtils.isEmpty(server)) {
			ServerUrls.apiHost2 = server;
		}
	}
	
	private void switchToTestServer() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Same steps as switchToFormalServer, but with the test keys and the test string resources
		// as fallbacks.
		String dataServer = preferences.getString("test_data_server_config", getString(R.string.mlg_test_data_server));
		String updateServer = preferences.getString("test_update_server_config", getString(R.string.mlg_test_update_server));
		editor.putString("data_server", dataServer);
		editor.putString("update_server", updateServer);
		editor.commit();
		refreshServerSummaries();
		String toastText = "已切换到测试服务器配置";
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes nothing: it only re-reads whatever data_server and update_server currently hold and
	 * reapplies them.
	 */
	private void switchToDefaultServer() {
		refreshServerSummaries();
		String toastText = "已切换到安装时服务器配置";
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * An unset key reads as an empty string; that blanks the summary but keeps the existing
	 * ServerUrls value, so the hosts ServerUrls started with stay in use.
	 */
	private void refreshServerSummaries() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String dataServer = preferences.getString("data_server", "");
		String updateServer = preferences.getString("update_server", "");
		dataServerPref.setSummary(dataServer);
		updateServerPref.setSummary(updateServer);
		if(!TextUtils.isEmpty(dataServer)) {
			ServerUrls.apiHost = dataServer;
		}
		if(!TextUtils.isEmpty(updateServer)) {
			ServerUrls.apiHost2 = updateServer;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must run before any content is added, so it comes ahead of
    	// super.onCreate and addPreferencesFromResource.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTitle(R.string.mlg_app_name);
		addPreferencesFromResource(R.xml.mlg_debug_preferences);
		// These casts require mlg_debug_preferences to declare each key with exactly these
		// preference types.
		consolePref = (CheckBoxPreference)findPreference("logable_console");
		filePref = (CheckBoxPreference)findPreference("logable_file");
		dataServerPref = (EditTextPreference)findPreference("data_server");
		updateServerPref = (EditTextPreference)findPreference("update_server");

		findPreference("switch_formal_server").setOnPreferenceClickListener(this);
		findPreference("switch_test_server").setOnPreferenceClickListener(this);
		findPreference("switch_default_server").setOnPreferenceClickListener(this);
		findPreference("commit_errorlog").setOnPreferenceClickListener(this);
		
		findPreference("data_server").setOnPreferenceChangeListener(this);
		findPreference("update_server").setOnPreferenceChangeListener(this);
		findPreference("logable").setOnPreferenceChangeListener(this);
		consolePref.setOnPreferenceChangeListener(this);
		filePref.setOnPreferenceChangeListener(this);
		// Brings ServerUrls in line with the stored hosts as soon as the screen opens.
		refreshServerSummaries();
		logger.debug("enter to debug model");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is a String for the text fields and a Boolean for the checkboxes, so toString
		// plus parseBoolean covers both; returning true lets every change be saved.
		String key = preference.getKey();
		if("data_server".equals(key)) {
			applyDataServer(newValue.toString());
		} else if("update_server".equals(key)) {
			applyUpdateServer(newValue.toString());
		} else if("logable".equals(key)) {
			LoggerFactory.enabled = Boolean.parseBoolean(newValue.toString());
		} else if("logable_console".equals(key)) {
			boolean newVal = Boolean.parseBoolean(newValue.toString());
			// Checking console unchecks file and the reverse; setChecked does not call the change
			// listener, so the two boxes do not bounce. Level 0 goes with console output and 1
			// with file output, e.g. checking logable_file sets level 1.
			filePref.setChecked(!newVal);
			if(newVal) {
				LoggerFactory.setLevel(0);
			} else {
				LoggerFactory.setLevel(1);
			}
		} else if("logable_file".equals(key)) {
			boolean newVal = Boolean.parseBoolean(newValue.toString());
			consolePref.setChecked(!newVal);
			if(newVal) {
				LoggerFactory.setLevel(1);
			} else {
				LoggerFactory.setLevel(0);
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if("switch_formal_server".equals(key)) {
			switchToFormalServer();
		} else if("switch_test_server".equals(key)) {
			switchToTestServer();
		} else if("switch_default_server".equals(key)) {
			switchToDefaultServer();
		} else if("commit_errorlog".equals(key)) {
			commitErrorLog();
		}
		// Returning false leaves the default click handling in place after the action runs.
		return false;
	}
}
