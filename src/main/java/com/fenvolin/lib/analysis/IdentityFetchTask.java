package com.fenvolin.lib.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.net.RequestSender;

/**
 * Fetch information of suid from server. <br>
 * 1 cuid is generated on the device;<br>
 * 2 suid is requested from the server.
 * <p>
 *
 */
final class IdentityFetchTask implements Runnable {

    final Context context;
    IdentityFetchTask(Context context){
        this.context = context;
    }

	/**
	 * Invoke the request for device identity information .
	 */
    @Override
    public void run() {
        DeviceIdentity kdentity = IdentityManager.getIdentity(this.context);
        if (kdentity == null || TextUtils.isEmpty((Analytics.debug?kdentity.suidDebug:kdentity.suid))) {
            AnalysisRequest request = new AnalysisRequest(this.context.getApplicationContext(),
                    UrlConfig.Endpoints.GUID_URL);
            RequestSender.executeAsync(request, new SuidResponseHandler(this,kdentity));
        }
    }

}
