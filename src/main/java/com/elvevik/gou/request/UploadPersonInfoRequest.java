/*
 * Uploads profile data to uploadPersonInfo. With no file map it takes the normal BaseRequest
 * execute path; with files it posts the params and files on a new thread through
 * HttpUtils.postTextWithFiles and reports through onSuccess or onFailure. mode picks how the reply
 * is parsed: 0 reads an icon URL and stores it in the saved user info, 1 only checks isSuccess and
 * returns the raw response, and any other value gives null.
 */
package com.elvevik.gou.request;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.config.ServerUrls;
import com.elvevik.gou.http.HttpUtils;
import com.fenvolin.net.handler.RequestException;

/**
 * 上传个人信息
 */
public class UploadPersonInfoRequest extends BaseRequest {
    /**
     * The three-argument constructor leaves this at 0, the icon-upload parsing.
     */
    private int mode = 0;

    /** Posted with the params as files (HttpUtils.postTextWithFiles); null sends the params alone. */
    private Map<String, byte[]> files;

    public UploadPersonInfoRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    public UploadPersonInfoRequest(Context context, Map<String, String> strParams, Map<String, byte[]> byteParams, Message message, int mode) {
        this(context, strParams, message);
        this.mode = mode;
        this.files = byteParams;
    }

    @Override
    public void execute() {
        if (files == null) {
            super.execute();
            return;
        }
        // Runs on a new thread, so onSuccess and onFailure are called from that worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = parseResponse(new JSONObject(HttpUtils.postTextWithFiles(context, getUrl(), params, files, null)));
                } catch (Exception e) {
                    log.error("upload person info error", e);
                }
                // A parse that returns null, such as isSuccess false, and a thrown exception both
                // end as a RequestException with code 200 and a fixed message.
                if (result != null) {
                    onSuccess(null, result);
                } else {
                    onFailure(new RequestException(null, 200, "upload person info failed"));
                }
            }
        }).start();
    }

    @Override
    protected String getUrl() {
        return ServerUrls.apiHost + "uploadPersonInfo.do?";
    }

    @Override
    public Object parseResponse(Object response) {
        if (mode == 0) {
            UploadResult result = new UploadResult();
            try {
                JSONObject data = (JSONObject) response;
                JSONObject itemsJson = data.getJSONObject("result");
                // persion_icon is the key as the server spells it. It is read before isSuccess, so
                // a missing key makes the result null even on success.
                result.personIcon = itemsJson.getString("persion_icon");
                if (itemsJson.getBoolean("isSuccess")) {
                    // The icon is saved only when isSuccess is true, and this happens during
                    // parsing.
                    saveIcon(result.personIcon);
                } else {
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        } else if (mode == 1) {
            boolean success = false;
            try {
                JSONObject data = (JSONObject) response;
                JSONObject itemsJson = data.getJSONObject("result");
                success = itemsJson.getBoolean("isSuccess");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the original response object on success, not a parsed type.
            return success ? response : null;
        }
        return null;
    }

    private void saveIcon(String url) {
        // Reads, changes and writes back the stored user info, changing only headUrl, then starts
        // an async image load for the new URL.
        AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(context);
        userInfo.headUrl = url;
        AccountHelper.saveUserInfo(context, userInfo);
        ImageLoader.loadAsync(context, "constants", url, null);
    }

    public static class UploadResult {
        public String personIcon = null;
    }
}
