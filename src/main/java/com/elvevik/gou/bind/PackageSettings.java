/*
 * Plain holder of default package identity, version strings and an enabled flag, read by AppConfig
 * and ShortcutHelper.
 */
package com.elvevik.gou.bind;

public class PackageSettings {

    public String packageName = "com.elvevik.gou";
    public String partnerPackageName = "com.meitu.meiyancamera";
    public String versionCode = "23";
    public String versionName = "2.4.3";
    public boolean enabled = true;

}
