package com.elvevik.gou.loader;

/**
 * Callbacks of AudioLoader, on the main thread: start, then success with the local file or
 * failure, then end.
 */
public interface AudioListener {
    void onLoadStart();

    void onLoadSuccess(String key, String filePath);

    void onLoadFailed(String key);

    void onLoadEnd();
}
