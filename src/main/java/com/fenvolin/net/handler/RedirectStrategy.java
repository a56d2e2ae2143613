package com.fenvolin.net.handler;

import com.fenvolin.net.request.Request;

import org.apache.http.HttpResponse;

/**
 * Http请求重定向策略
 */
public interface RedirectStrategy {

    /**
     * @return 请求重定向的最大次数
     */
    int getMaxRedirectCount();

    /**
     * 解析需要重定向的请求
     */
    Request parseRedirect(HttpResponse httpResponse);

}
