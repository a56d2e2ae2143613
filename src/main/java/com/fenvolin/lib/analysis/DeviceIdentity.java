package com.fenvolin.lib.analysis;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * POJO of device identity information .
    <br>
 */
public class DeviceIdentity {

    // 用户标识
    public String suid;

    // 开发测试用用户标识
    public String suidDebug;

    // 设备标识
    public String cuid;

    // 终端设备IMEI，用于唯一标识设备
    public String imei;

    // mac地址
    public String mac;

    /**
     * Restore a identity from json string.
     * @param data
     *            the identity information.
     * @return A object of the identity information.
     */
  public static DeviceIdentity fromJson(String data) {
      if(TextUtils.isEmpty(data)){
          return null;
      }
      DeviceIdentity identity = new DeviceIdentity();
      try {
          JSONObject json = new JSONObject(data);
          identity.cuid = json.optString("cuid");
          identity.suid = json.optString("suid");
          identity.suidDebug = json.optString("suid_debug");
          identity.imei = json.optString("imei");
          identity.mac = json.optString("mac");
      } catch (Exception e) {
      }
      return identity;
  }

  /**
   * @return <code>true</code> if key entity , identify of user and device,exists; otherwise, <code>false</code> .
   */
  public boolean isValid(){
      boolean _rc = true;
      _rc = (Analytics.debug?!TextUtils.isEmpty(suidDebug):!TextUtils.isEmpty(suid));
      _rc = _rc && !TextUtils.isEmpty(cuid) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(mac);
      return _rc;
  }
  
  /**
   * serialize the entity to json string.
   * @return the identity information.
   */
  public String toJson(){
      String _str = "";
      try {
          JSONObject json = new JSONObject();
          json.put("cuid", cuid);
          json.put("suid", suid);
          json.put("suid_debug", suidDebug);
          json.put("imei", imei);
          json.put("mac", mac);
          _str = json.toString();
      } catch (Exception e) {
      }
      return _str;
  }
}
