/*
 * Shows the update description from the forceupdate config value, and starts an update check
 * through UmengUpdateAgent when the update button is tapped.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.helper.AppUtils;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

/**
 * 更新说明
 * 
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private void showUpdateDescription() {
        try {
            // The config value is parsed as JSON. A missing or empty description leaves the
            // layout's own text, and any lookup or parse error is swallowed.
            String configValue = AppUtils.getConfigValue(this, "forceupdate");
            JSONObject object = new JSONObject(configValue);
            String description = object.optString("description");
            if (!TextUtils.isEmpty(description)) {
                ((TextView) findViewById(R.id.descriptionTV)).setText(description);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        // Allows the update over any network, not only Wi-Fi, before the check starts.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_update);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        findViewById(R.id.update).setOnClickListener(this);
        showUpdateDescription();
    }
}
