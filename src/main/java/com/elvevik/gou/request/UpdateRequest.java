/*
 * Checks for an app update: parseResponse re-serializes the JSON response, parses it into
 * UpdateInfo, broadcasts it locally, and starts a patch library download when one is offered and
 * not yet on disk. UpdateInfo.toString writes the same keys parseUpdateInfo reads, so its text can
 * be parsed back. Errors are logged and the raw response is returned.
 */
package com.elvevik.gou.request;

import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PatchInstaller;

public class UpdateRequest extends BaseRequest {
    /**
     * Serializable so the whole object can travel as the newVersionData Intent extra.
     */
    public static class UpdateInfo implements Serializable {
        public long sizeof;
        public String url;
        public String description;
        public int updateType;
        public String versionName;
        public String urlType;
        public long sizeofIncrement;
        public String urlIncrement;
        public String fileMd5;
        public long sizeofLibpatch;
        public String urlLibpatch;

        @Override
        public String toString(){
            // Yields an empty string if building the JSON fails, which parseUpdateInfo turns into
            // null.
            String str = "";
            try{
                JSONObject json = new JSONObject();
                json.put("description",   description);
                json.put("url",  url);
                json.put("version_name",  versionName);
                json.put("sizeof",  sizeof);
                json.put("updateType",  updateType);
                json.put("urlType",  urlType);
                json.put("url_increment",  urlIncrement);
                json.put("sizeof_increment",  sizeofIncrement);
                json.put("url_libpatch", urlLibpatch);
                json.put("sizeof_libpatch", sizeofLibpatch);
                json.put("filemd5",  fileMd5);
                str = json.toString();
            }catch (Exception ex){
            }

            return str;
        }
    }

    protected UpdateRequest(){
        super(null);
    }

    /**
     * Null or empty input returns null. The first six keys are read before info is created, so a
     * failure there returns null; a failure from sizeof_increment onward returns info with the
     * remaining fields at their defaults.
     */
    public static UpdateInfo parseUpdateInfo(String data){
        UpdateInfo info = null;
        if (!TextUtils.isEmpty(data)){
            try{
                JSONObject json = new JSONObject(data);
                long sizeof = json.getLong("sizeof");
                String url = json.getString("url");
                String dec = json.getString("description");
                int updateType = json.getInt("updateType");
                String versionName = json.getString("version_name");
                String urlType = json.getString("urlType");
                info = new UpdateInfo();
                info.sizeof = sizeof;
                info.url = url;
                info.description = dec;
                info.updateType = updateType;
                info.versionName = versionName;
                info.urlType = urlType;
                info.sizeofIncrement  = json.getLong("sizeof_increment");
                info.urlIncrement = json.getString("url_increment");
                info.urlLibpatch = json.getString("url_libpatch");
                info.sizeofLibpatch = json.getLong("sizeof_libpatch");
                info.fileMd5 = json.getString("filemd5");
            }catch (Exception ex){
                log.error("parse update info error", ex);
            }
        }
        return info;
    }

    @Override
    public Object parseResponse(Object response){
        try{
            String str = ((JSONObject)response).toString();
            UpdateInfo info = parseUpdateInfo(str);
            // Sent through the local broadcast manager from AppUtils, so only receivers registered
            // there for this action get it.
            if (info != null) {
                Intent intent = new Intent();
                intent.putExtra("newVersionData", info);
                intent.setAction("com.android.elvevik.updateversion");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                AppUtils.getLocalBroadcastManager().sendBroadcast(intent);
            }

            if (info != null && info.updateType != 0 && info.sizeof <= 0 && info.sizeofIncrement > 0) {
            }

            // Downloads only when the server gives a positive patch size and a url and
            // koudaipatch.so is not yet in the app's files directory, so an existing file is not
            // fetched again.
            if (info != null &&
                    info.sizeofLibpatch > 0 &&
                    !TextUtils.isEmpty(info.urlLibpatch) &&
                    !(new File(context.getFilesDir(), "koudaipatch.so")).exists()){
                PatchInstaller.downloadPatch(context, info.urlLibpatch);
            }
        }catch(Exception ex){
            log.error("check update error", ex);
        }
        return response;
    }

    @Override
    protected String getUrl(){
        // Uses apiHost2, unlike the other requests here, which use apiHost.
        return ServerUrls.apiHost2 + "update/";
    }
}
