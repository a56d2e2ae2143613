/*
 * Holds app-wide configuration: static identity and version fields copied from a default
 * PackageSettings instance, plus helpers that read the running package's version code, its
 * manifest channel metadata and the package name to update. Each helper falls back to a fixed
 * value when the package manager lookup throws or yields nothing. isDebugMode returns false, so
 * getVersionCode and getUpdatePackageName take their non-debug branches.
 */
package com.elvevik.gou.bind;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elvevik.gou.R;
import com.elvevik.gou.helper.AppUtils;

import org.json.JSONObject;

public class AppConfig {

    /**
     * The final fields below are read from this instance once, when the class initializes;
     * assigning another PackageSettings to config later leaves them unchanged.
     */
    public static PackageSettings config = new PackageSettings();
    public static final String packageName = config.packageName;
    public static final String partnerPackageName = config.partnerPackageName;
    public static final String partnerTag = "bind." + partnerPackageName;
    public static final String versionCode = config.versionCode;
    public static final String versionName = config.versionName;

    public static final String[] partnerPackages = {
            "com.meitu.meiyancamera", "com.meitu.facefactory", "com.mt.mtxx.mtxx", "com.mt.mttt"
    };

    public static String getAppName(Context paramContext) {
        return paramContext.getResources().getString(R.string.mlg_app_name);
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns the installed versionCode of the app's own package as text; if the lookup throws for
     * any reason, the static versionCode string is returned instead.
     */
    public static String getVersionCode(Context paramContext) {
        if (!isDebugMode())
            try {
                PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(AppUtils.getAppContext().getPackageName(), 0);
                return localPackageInfo.versionCode + "";
            } catch (Exception localException) {
            }
        return versionCode;
    }

    public static boolean isPartnerInstalled() {
        return isDebugMode() && ShortcutHelper.isPackageInstalled(packageName);
    }

    /**
     * Reads the TD_CHANNEL_ID meta-data entry of the app; a missing metaData bundle throws inside
     * the try and is swallowed, so both that case and an empty value return the fixed default
     * channel.
     */
    public static String getChannelId() {
        String channel = null;
        try {
            ApplicationInfo applicationInfo = AppUtils.getAppContext().getPackageManager()
                    .getApplicationInfo(AppUtils.getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData.getString("TD_CHANNEL_ID");
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(channel) ? "1000e" : channel;
    }

    /**
     * Outside debug mode this is simply the context's own package name. In debug mode the config
     * value updateinfo is parsed as JSON and its packagename field used; empty, unparsable or
     * field-less input falls back to AppConfig.packageName.
     */
    public static String getUpdatePackageName(Context context) {
        String pkg;
        if (!AppConfig.isDebugMode()) {
            pkg = context.getPackageName();
        } else {
            try {
                String updateInfo = AppUtils.getConfigValue(context, "updateinfo");
                if (!TextUtils.isEmpty(updateInfo)) {
                    pkg = new JSONObject(updateInfo).optString("packagename");
                    if (!TextUtils.isEmpty(pkg))
                        return pkg;
                }
                pkg = AppConfig.packageName;
            } catch (Exception e) {
                pkg = AppConfig.packageName;
            }
        }
        return pkg;
    }
}
