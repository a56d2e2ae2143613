package com.fenvolin.lib.analysis;

/**
 * Configuration class for the URL of distributed tasks. 
 * <p>
 *
 */
class UrlConfig {
    /**
     * URL configuration for the apis.
     */
    public static final class Endpoints {
       
        /**
         * Indicate which host is be used for http request.
         */
        public static final String GUID_URL = Analytics.debug ? "http://203.0.113.10:8200/device/guid"
                : "http://stats-server.example/device/guid";
        /**
         * Indicate which host is be used for http request.
         */
        public static final String UPLOAD_URL = Analytics.debug ? "http://203.0.113.10:8200/device/upload"
                : "http://stats-server.example/device/upload";
    }

}
