/*
 * Entry activity opened with a "package" extra naming the app a shortcut stands for. An empty
 * extra finishes at once. If that package is not installed, AppConfig.packageName leads to
 * SplashActivity, and any other name leads to a repair dialog. If it is installed, a
 * shortcut-invalid toast is shown and an exit broadcast goes to the other activities.
 * upgradeClient either installs an already downloaded APK or starts downloading one.
 */
package com.elvevik.gou.bind;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvevik.gou.BaseActivity;
import com.elvevik.gou.SplashActivity;
import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.cache.CacheUtil;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.DownloadHelper;
import com.elvevik.gou.helper.DownloadTask;

import java.io.File;

public class LauncherActivity extends BaseActivity {

    /**
     * Repair needs external storage, so without a mounted card the activity shows a toast and
     * finishes instead of asking.
     */
    private void showRepairDialog() {
        if (!isStorageMounted()) {
            Toast.makeText(this, "存储卡不可用，请检查后重试", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("哎哟，美丽购启动遇到问题，是否修复？");
            builder.setNegativeButton("取消", new ExitClickListener(this));
            builder.setPositiveButton("修复", new ConfirmExitClickListener(this));
            builder.create().show();
        }
    }

    /**
     * An empty download URL does nothing. When DownloadTask reports the APK as downloaded, the
     * file is looked up as md5(url) + ".apk" in DownloadHelper.downloadDir; if that file is
     * missing, nothing is installed and no download starts.
     */
    final void upgradeClient() {
        // 自动升级
        String url = AppUtils.getApkDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            if (DownloadTask.hasDownloadedApk(url)) {
                File downloadFile = new File(DownloadHelper.downloadDir, CacheUtil.md5(url) + ".apk");
                if (downloadFile.exists()) {
                    DownloadTask.installApk(downloadFile);
                }
            } else {
                DownloadHelper.startDownload(this,  url, "正在升级美丽购客户端...");
            }
        }
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or shared states return false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected boolean isLastActivityInTask() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package");
        if (TextUtils.isEmpty(packageName)) {
            finish();
        } else {
            // The branch depends on whether the named package is present: a missing companion gets
            // repair, a missing main package gets the splash screen, and a present one means this
            // shortcut is stale.
            if (!ShortcutHelper.isPackageInstalled(packageName)) {
                if (!AppConfig.packageName.equals(packageName)) {
                    // 显示修复界面
                    showRepairDialog();
                } else {
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                }
            } else {
                ShortcutHelper.showShortcutInvalidToast(this);
                // 退出其它activity
                ElveVikApplication.sendExitBroadcast();
            }
        }
    }
}
