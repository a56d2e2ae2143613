/*
 * Adds and removes a home-screen shortcut for the app through the launcher install and uninstall
 * broadcasts, and checks for an existing shortcut by querying the favorites table of the default
 * launcher's content provider. Launcher providers are found by resolving MAIN/HOME activities and
 * then scanning the providers of every installed package for ones owned by those launcher
 * packages; findLauncherProvider narrows this to the default home app. A preference flag records
 * that a shortcut was already requested, so addShortcutIfNeeded does not repeat the broadcast.
 * Adding and removing both carry the intent built by createLauncherIntent.
 */
package com.elvevik.gou.bind;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvevik.gou.R;
import com.elvevik.gou.SplashActivity;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortcutHelper {

    private static Logger logger = LoggerFactory.getDefaultLogger();

    /**
     * Resolves the default HOME activity; null comes back when nothing resolves or when the match
     * belongs to the system android package rather than to a launcher app.
     */
    private static String getHomePackageName() {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        ResolveInfo localResolveInfo = AppUtils.getAppContext().getPackageManager().resolveActivity(localIntent, 0);
        if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null) && (!"android".equals(localResolveInfo.activityInfo.packageName)))
            return localResolveInfo.activityInfo.packageName;
        return null;
    }

    /**
     * Sends the uninstall broadcast keyed by the app name and the same launcher intent used when
     * adding, then additionally deletes rows titled with the app name from every detected launcher
     * provider.
     */
    public static void removeShortcut(Context paramContext) {
        Intent localIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        localIntent.putExtra("android.intent.extra.shortcut.NAME", paramContext.getResources().getString(R.string.mlg_app_name));
        localIntent.putExtra("android.intent.extra.shortcut.INTENT", createLauncherIntent(paramContext));
        paramContext.sendBroadcast(localIntent);
        deleteShortcutFromAllProviders(paramContext);
    }

    /**
     * Broadcasts an install request with the launcher icon scaled to 48dp square; the duplicate
     * extra set to false asks the launcher not to add a second copy.
     */
    private static void addShortcut(Context context, Intent intent) {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppConfig.getAppName(context));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        Bitmap iconBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.mlg_ic_launcher)).getBitmap();
        int size = AppUtils.DpUtils.dpToPx(context, 48.0f);
        Bitmap icon = Bitmap.createScaledBitmap(iconBitmap, size, size, true);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcutIntent.putExtra("duplicate", false);
        context.sendBroadcast(shortcutIntent);

        // Must choose the same key as shouldAddShortcut, so debug and non-debug builds keep
        // separate flags; clearing it makes later non-forced checks return false.
        String prefKey = AppConfig.isDebugMode() ? "should_add_shortcut_key_bind" : "should_add_shortcut_key";
        PreferenceStore.putBoolean(prefKey, false);
    }

    /**
     * Deletes rows of this provider's favorites table whose title equals the app name; an empty
     * authority skips the provider, and any failure is only logged, never thrown.
     */
    private static void deleteShortcutFromProvider(Context context, ProviderInfo providerInfo) {
        try {
            if (TextUtils.isEmpty(providerInfo.authority)) {
                return;
            }
            Uri localUri = Uri.parse("content://" + providerInfo.authority + "/" + "favorites" + "?" + "notify" + "=true");
            ContentResolver localContentResolver = context.getContentResolver();
            int i = localContentResolver.delete(localUri, "title='" + AppConfig.getAppName(context) + "'", null);
            boolean bool = false;
            if (i > 0)
                bool = true;
            logger.debug("delete shortcut " + (bool ? "success" : "error") + "，provider：" + "[" + providerInfo.authority + "]");
        } catch (Exception localException) {
            logger.error("delete shortcut error，provider：" + "[" + providerInfo.authority + "]");
        }
    }

    /**
     * Returns false when the stored flag says a shortcut was already requested, unless forceCheck
     * is set. Otherwise it searches the default launcher's favorites for a row titled with the app
     * name: a match gives false, while a missing provider or any exception gives true. Without
     * forceCheck, a provider failing isNotMiuiProvider returns false before any query.
     */
    private static boolean shouldAddShortcut(Context paramContext, boolean forceCheck) {
        boolean shouldAdd = true;
        String prefKey = AppConfig.isDebugMode() ? "should_add_shortcut_key_bind" : "should_add_shortcut_key";
        if (forceCheck || PreferenceStore.getBoolean(prefKey, true)) {
            try {
                ProviderInfo pinfo = findLauncherProvider(paramContext);
                if (pinfo == null || TextUtils.isEmpty(pinfo.authority))
                    return true;

                if (!forceCheck) {
                    if (!isNotMiuiProvider(pinfo)) {
                        shouldAdd = false;
                        return shouldAdd;
                    }
                }

                Uri localUri = Uri.parse("content://" + pinfo.authority + "/" + "favorites" + "?" + "notify" + "=true");
                ContentResolver localContentResolver = paramContext.getContentResolver();
                String[] arrayOfString = new String[1];
                arrayOfString[0] = "title";
                Cursor localCursor = localContentResolver.query(localUri, arrayOfString, "title='" + paramContext.getResources().getString(R.string.mlg_app_name) + "'", null, null);
                // A match needs at least one row in the cursor; the cursor is closed whether or
                // not a row was found.
                shouldAdd = true;
                if (localCursor != null) {
                    if (localCursor.moveToNext()) {
                        if (localCursor.getCount() > 0) {
                            shouldAdd = false;
                        }
                    }
                    localCursor.close();
                }
            } catch (Exception localException) {
                shouldAdd = true;
            }
        } else {
            shouldAdd = false;
        }
        return shouldAdd;
    }

    /**
     * True when the provider has no package name, or its package name does not contain the checked
     * substring.
     */
    private static boolean isNotMiuiProvider(ProviderInfo provider) {
        return provider.packageName == null || provider.packageName.indexOf("com.miui") == -1;
    }

    /**
     * Installed means getPackageInfo returned without throwing NameNotFoundException; other
     * exceptions are not caught here.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppUtils.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return packageInfo != null;
    }

    private static List<ResolveInfo> queryHomeActivities(Context appContext, Intent intent) {
        return appContext.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
    }

    public static void addShortcutIfNeeded(Context context) {
        // isDebugMode is false, so forceCheck is false and both the stored flag and the provider
        // package check apply.
        if (shouldAddShortcut(context, AppConfig.isDebugMode())) {
            addShortcut(context, createLauncherIntent(context));
        }
    }

    public static void showShortcutInvalidToast(Context context) {
        Toast.makeText(context, "该快捷方式已经失效，请手动删除", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same favorites query as shouldAddShortcut but with the opposite meaning: a matching row
     * gives true. With no default launcher provider it returns true, and on any exception it
     * returns the enabled default of a fresh PackageSettings.
     */
    public static boolean hasShortcut(Context paramContext) {
        boolean result = false;
        try {
            ProviderInfo pinfo = findLauncherProvider(paramContext);
            if (pinfo == null || TextUtils.isEmpty(pinfo.authority))
                return true;
            Uri localUri = Uri.parse("content://" + pinfo.authority + "/" + "favorites" + "?" + "notify" + "=true");
            ContentResolver localContentResolver = paramContext.getContentResolver();
            String[] arrayOfString = new String[1];
            arrayOfString[0] = "title";
            Cursor localCursor = localContentResolver.query(localUri, arrayOfString, "title='" + paramContext.getResources().getString(R.string.mlg_app_name) + "'", null, null);
            result = false;
            if (localCursor != null) {
                if (localCursor.moveToNext()) {
                    if (localCursor.getCount() > 0) {
                        result = true;
                    }
                }
                localCursor.close();
            }
        } catch (Exception localException) {
            result = new PackageSettings().enabled;
        }
        return result;
    }

    /**
     * Targets SplashActivity, or LauncherActivity in debug mode, with the package name and channel
     * id as extras; add and remove both use this builder so the uninstall request carries the same
     * intent as the installed shortcut.
     */
    private static Intent createLauncherIntent(Context context) {
        Intent localIntent = new Intent(context, AppConfig.isDebugMode() ? LauncherActivity.class : SplashActivity.class);
        localIntent.putExtra("package", AppConfig.packageName);
        localIntent.putExtra("channel", AppConfig.getChannelId());
        localIntent.addCategory("android.intent.category.LAUNCHER");
        localIntent.setAction("android.intent.action.MAIN");
        return localIntent;
    }

    /**
     * Returns the first detected launcher provider whose package equals the default home package;
     * null when there is no default home app, no providers, or no match.
     */
    private static ProviderInfo findLauncherProvider(Context paramContext) {
        String str = getHomePackageName();
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<ProviderInfo> providerInfoList = getLauncherProviders(paramContext);
        if (providerInfoList == null || providerInfoList.size() == 0)
            return null;

        for (int i = 0; i < providerInfoList.size(); i++) {
            if (str.equals(providerInfoList.get(i).packageName)) {
                return providerInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * Collects the package names of all activities answering MAIN/HOME, then returns every
     * provider declared by an installed package in that set. For example, with two launchers each
     * exposing one provider, both are returned, and findLauncherProvider later keeps only the
     * default one. Null means no home activity or no installed package was found; an empty list
     * means none declares a provider.
     */
    private static List<ProviderInfo> getLauncherProviders(Context paramContext) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> resolveInfoList = queryHomeActivities(paramContext, intent);
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            return null;
        }
        // A set, so a launcher package with several HOME activities is still matched once.
        Set<String> launchers = new HashSet<String>();
        for (int j = 0; j < resolveInfoList.size(); j++) {
            ResolveInfo resolveInfo = resolveInfoList.get(j);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null || TextUtils.isEmpty(activityInfo.packageName))
                continue;
            launchers.add(activityInfo.packageName);
        }
        PackageManager packageManager = paramContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packageInfoList == null || packageInfoList.size() == 0) {
            return null;
        }
        List<ProviderInfo> detectedProviders = new ArrayList<ProviderInfo>();
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo packageInfo = packageInfoList.get(i);
            // Filled only because GET_PROVIDERS was requested; packages declaring no provider are
            // skipped.
            ProviderInfo[] providerInfos = packageInfo.providers;
            if (providerInfos == null || providerInfos.length <= 0)
                continue;
            for (ProviderInfo providerInfo : providerInfos) {
                if (launchers.contains(providerInfo.packageName)) {
                    detectedProviders.add(providerInfo);
                }
            }
        }
        return detectedProviders;
    }

    /**
     * Unlike the query paths, removal goes through every launcher provider, not only the default
     * launcher's.
     */
    private static void deleteShortcutFromAllProviders(Context paramContext) {
        List<ProviderInfo> providerInfoList = getLauncherProviders(paramContext);
        if (providerInfoList == null || providerInfoList.size() == 0)
            return;

        for (int i = 0; i < providerInfoList.size(); i++) {
            deleteShortcutFromProvider(paramContext, providerInfoList.get(i));
        }
    }
}
