package com.fenvolin.lib.analysis;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

import java.io.File;
import java.util.UUID;

/**
 * Storage device id information. <br>
 * 1 maintain if device information has been obtained from url. such like cuid is generated only once, suid depends on obtain from server.<br>
 * 2 store information into persistent way which means the information will be restored after restart APP.<br>
 * 3 the infomation will be sent to the distributed tasks in the request before they send data to endpoints.<br>
 * 4 Guards one thread modify information at one time, and adjust all instances use the information .
 * <p>
 * 
 */
class IdentityManager {

    private static final Logger LOG = LoggerRegistry.getLogger("analysis");

    // 本地文件保存 entity
    private static String FILE_SUFFIX = ".info";
    // local object for guard one thread modify information at one time
    private static Object lock = new Object();
    // device identity cache value
    private static DeviceIdentity cached;

    /**
     * Obtain a single instance of identity information.
     * 
     * @param context
     *            The context of the caller.
     * @return A single instance of the identity information.
     */
    public static synchronized DeviceIdentity getIdentity(Context context) {

        DeviceIdentity identity = IdentityManager.cached;
        if (identity != null) {
            return identity;
        }
        identity = loadOrCreate(context);
        if (identity != null && identity.isValid()) {
            IdentityManager.cached = identity;
        }
        return identity;
    }

    /**
     * Create unique id while identity generate at the first time.
     * 
     * @return the md5 of a random UUID, or zeros on failure.
     */
    private static String generateUuid() {
        String uuid = "00000000000000000000000000000000";
        try {
            uuid = Md5Util.md5(UUID.randomUUID().toString());
        } catch (Exception e) {
        }
        return uuid;
    }

    /**
     * Maintain the identity information and request if not get suid . 
     * @param context the application context .
     */
    public static void checkIdentity(Context context) {
        DeviceIdentity identity = IdentityManager.getIdentity(context);
        if (!identity.isValid()
                && TextUtils.isEmpty(Analytics.debug ? identity.suidDebug : identity.suid)) {
            IdentityManager.requestIdentity(context);
        }
    }

    /**
     * Save the identity information into system setting ,shared preference ,sdcard and so on.
     * @param context the application context .
     * @param identity
     *            the identity information which will be stored.
     */
    synchronized static void saveIdentity(Context context, DeviceIdentity identity) {
        if (identity != null) {
            String json = identity.toJson();
            if (!TextUtils.isEmpty(json)) {
                if (EnvUtil.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                    Settings.System.putString(context.getContentResolver(), "key_kdentity", json);
                } else {
                    throw new RuntimeException("Could not get permission of "
                            + "android.permission.WRITE_SETTINGS");
                }
                PreferenceUtils.putString(context, "key_kdentity", json);
                EnvUtil.writeFile(getIdentityFile(context), json, false);
                LOG.debug("save kd entity："+"["+json+"]");
            }
        }
    }

    /**
     * Save the identity information into system setting ,shared preference ,sdcard and so on if the identity is not empty.
     * @param context the application context .
     */
    public static void saveIfValid(Context context) {

        DeviceIdentity identity = IdentityManager.getIdentity(context);
        if (identity != null && identity.isValid()) {
            IdentityManager.saveIdentity(context, identity);
        }
    }

    /**
     * @param context the application context .
     * @return If can not restore information from persistent ,it will generate the basic information .
     */
    private static DeviceIdentity loadOrCreate(Context context) {

        String kdid = IdentityManager.readStoredIdentity(context);
        DeviceIdentity kdentity = null;
        if (!TextUtils.isEmpty(kdid)) {
            kdentity = DeviceIdentity.fromJson(kdid);
        }
        if (kdentity == null) {
            kdentity = new DeviceIdentity();
        }
        if (!kdentity.isValid()) {
            // config changed ,write the information into persistent file.
            boolean isChange = false;
            if (TextUtils.isEmpty(kdentity.cuid)) {
                kdentity.cuid = generateUuid();
                isChange = true;
            }
            if (TextUtils.isEmpty(kdentity.mac)) {
                kdentity.mac = EnvUtil.getMacAddress3(context);
                isChange = true;
            }
            if (TextUtils.isEmpty(kdentity.imei)) {
                kdentity.imei = EnvUtil.getDeviceId3(context);
                isChange = true;
            }
            if (isChange) {
                IdentityManager.saveIdentity(context, kdentity);
            }
        }
        return kdentity;
    }

    /**
     * Restore information in sequence of system setting, preference, sdcard.
     * @param context the application context .
     * @return if empty ,can not restore from all of the path.
     */
    private static String readStoredIdentity(Context context) {
        synchronized (IdentityManager.lock) {
            String infoSourceFrom = "unknown";
            String kdid = "";
            if (EnvUtil.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                kdid = Settings.System.getString(context.getContentResolver(), "key_kdentity");

            } else {
                throw new RuntimeException("Could not get permission of "
                        + "android.permission.WRITE_SETTINGS");
            }
            if (!TextUtils.isEmpty(kdid))
                infoSourceFrom = "Setting.system";
            if (TextUtils.isEmpty(kdid)) {
                kdid = PreferenceUtils.getString2(context, "key_kdentity");
                if (!TextUtils.isEmpty(kdid))
                    infoSourceFrom = "disk";
            }
            if (TextUtils.isEmpty(kdid)) {
                kdid = EnvUtil.readFile(getIdentityFile(context));
                if (!TextUtils.isEmpty(kdid))
                    infoSourceFrom = "SDCard";
            }
            LOG.debug("obtain kd entity from：" + "[" + infoSourceFrom + "]" + "-["
                    + kdid + "]");
            return kdid;
        }
    }

    /**
     * Fetch information of suid from server.<br>
     * Note: only requests when at least 15 seconds have passed since the last request.
     * @param context the application context .
     */
    private static void requestIdentity(Context context) {
        long lastRequestTime = PreferenceUtils.getLong2(context, "lastRequestTime");
        if (System.currentTimeMillis() - lastRequestTime >= 15 * 1000) {
            TaskExecutor.execute(new IdentityFetchTask(context));
            PreferenceUtils.putLong(context, "lastRequestTime", System.currentTimeMillis());
        }
    }
    
    /**
     * Location id information in sdcard .
     * 
     * @param context
     *            the application context .
     * @return the path of the identity information .
     */
    private static String getIdentityFile(Context context) {
        String sdCardPath = EnvUtil.getSdCardPath(context);
        String identityFile = null;
        if (!TextUtils.isEmpty(sdCardPath)) {
        	identityFile = sdCardPath + File.separator + FILE_SUFFIX;
        }
        return identityFile;
    }
}
