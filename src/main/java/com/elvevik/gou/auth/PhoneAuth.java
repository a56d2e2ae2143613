/*
 * Phone-number account with no login URL and an empty share title. Its id "default" matches
 * getPlatform's key, and its display name is prefixed with a "your phone number" label.
 */
package com.elvevik.gou.auth;

import android.content.Context;

public class PhoneAuth extends AuthPlatform {

    public PhoneAuth(Context context) {
        super(context);
    }

    @Override
    public String getLoginUrl() {
        return null;
    }

    @Override
    public String getAuthorizeTitle() {
        return "手机帐号";
    }

    @Override
    public String getShareTitle() {
        return "";
    }

    @Override
    public String getPlatformId() {
        return "default";
    }

    @Override
    public String getDisplayName() {
        return "您的手机号：" + super.getDisplayName();
    }
}
