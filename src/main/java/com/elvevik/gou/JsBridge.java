package com.elvevik.gou;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.taobao.TaobaoUtil;

/** Called by the page of GetTaobaoWebviewActiviy through window.handler. */
class JsBridge {

    JsBridge(GetTaobaoWebviewActiviy activity) {
    }

    /** Keeps the Taobao nickname of a page where the user is logged in. */
    @JavascriptInterface
    public void transferData(String url, String html) {
        String nick = TaobaoUtil.getTaobaoNicknameWhenLogin(html);
        if (!TextUtils.isEmpty(nick)) {
            AccountHelper.saveTaobaoNick(nick);
            BaseActivity.log.debug("obtain taobao nickname：[" + nick + "]");
        }
    }
}
