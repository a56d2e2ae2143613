package com.elvevik.gou.http;

import android.content.Context;

public interface HttpExecutor {
    /**
     * @param context ApplicationContext或当前界面的Context
     * @param request 想要执行的请求
     */
    public HttpResponse2 execute(final Context context, final HttpRequest request);
    public void cancel();
}
