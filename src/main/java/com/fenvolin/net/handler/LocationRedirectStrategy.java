/*
 * Redirect policy allowing at most five redirects. parseRedirect returns a new BaseRequest for the
 * first Location header when its value is non-empty, and null otherwise. It also copies the first
 * Set-Cookie value onto the new request as a Cookie header.
 */
package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.fenvolin.net.request.BaseRequest;
import com.fenvolin.net.request.Request;

import org.apache.http.HttpResponse;

public class LocationRedirectStrategy implements RedirectStrategy {
    private final static int MAX_REDIRECT_TIMES = 5;

    @Override
    public int getMaxRedirectCount() {
        return MAX_REDIRECT_TIMES;
    }

    @Override
    public Request parseRedirect(HttpResponse httpResponse) {
        BaseRequest request = null;
        if (httpResponse.containsHeader("Location")) {
            String newUrl = httpResponse.getFirstHeader("Location").getValue();
            if (!TextUtils.isEmpty(newUrl)) {
                request = new BaseRequest(null, newUrl);
                if (httpResponse.containsHeader("Set-Cookie")) {
                    // Only the first Set-Cookie value is copied, verbatim with any attributes.
                    request.addExtraHeader("Cookie", httpResponse.getFirstHeader("Set-Cookie").getValue());
                }
            }
        }
        return request;
    }
}
