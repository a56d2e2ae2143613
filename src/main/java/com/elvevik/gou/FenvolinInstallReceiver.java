package com.elvevik.gou;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * On receipt, dismisses notification 0 and opens the system installer for the fenvolin.apk bundled
 * in assets.
 */
public class FenvolinInstallReceiver extends BroadcastReceiver {
    private void installApk(Context context) {
        InputStream inStream = null;
        try {
            // The installer is given a file URI, so the APK is first copied out of assets onto
            // external storage.
            inStream = context.getAssets().open("fenvolin.apk");
            byte[] fenvolinBytes = readAll(inStream);
            String sdcard = getApkDirectory();
            // With no mounted external storage, nothing is written and no installer opens.
            if (!TextUtils.isEmpty(sdcard)) {
                writeFile(sdcard, "fenvolin.apk", fenvolinBytes, false);
                File apkFile = new File(sdcard, "fenvolin.apk");
                if (apkFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A receiver's context is not an activity, and starting an activity from it
                    // without this flag throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    // Any failure in the steps above is swallowed, and the receiver then does
                    // nothing visible.
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {            
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e2) {
                }
            }
        }
        
    }
    
    /**
     * Reads to the end of the stream in 2 KB chunks. Returns null for a null stream or a read
     * error.
     */
    public byte[] readAll(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        byte[] buffer = null;       
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[2048];
            int  len = -1;
            while((len=inputStream.read(tmp)) != -1) {
                outStream.write(tmp, 0, len);
            }
            buffer = outStream.toByteArray();           
        } catch (Exception e) {           
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e2) {
                }
            }
        }        
        return buffer;
    }
    
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private String getApkDirectory() {
        String sdcard = null;
        if (isSdCardMounted()) {
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcard;
    }
    
    private static void ensureDirectory(String directory) {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * Creates the directory if needed and overwrites any existing file. Returns true only when
     * both the write and the flush succeed.
     */
    private static boolean writeFile(String directory, String name, byte[] data, boolean needHashCode) {
        FileOutputStream fos = null;
        boolean ret = false;
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(name)) {
            return false;
        }
        ensureDirectory(directory);
        try {
            File file = new File(directory, name);            
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                }
            }
        }
        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notification 0 before the installer opens.
        manager.cancel(0);
        installApk(context);
    }

}
