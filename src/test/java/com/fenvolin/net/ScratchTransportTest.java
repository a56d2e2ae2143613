package com.fenvolin.net;

import static org.junit.Assert.*;

import android.app.Application;

import com.elvevik.fenvolin.util.SafeUtil;
import com.elvevik.gou.server.StandInServerRule;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.net.request.EncryptedRequest;
import com.fenvolin.net.request.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchTransportTest {
	@Rule public StandInServerRule server = new StandInServerRule();

	Object send(String url, String k, String v) throws Exception {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		EncryptedRequest r = new EncryptedRequest(RuntimeEnvironment.getApplication(), url) {
			public String updateCacheKey() { return "1.0.0"; }
			public String encodeData(byte[] b) { return SafeUtil.encrypt(null, b, "1.0.0"); }
		};
		Map<String, String> p = new HashMap<String, String>();
		p.put(k, v);
		r.addQueryParams(p);
		RequestSender.execute(r, new JsonResponseHandler() {
			public void onObjectResult(Request request, Header[] headers, JSONObject o) { got.set(o); done.countDown(); }
			public void dispatchError(Request request, Header[] headers, RequestException e) { got.set(e.getErrorCode() + " " + e.getErrorMessage()); done.countDown(); }
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return got.get();
	}

	@Test
	public void net() throws Exception {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo ni = cm.getActiveNetworkInfo(); System.out.println("NET type=" + ni.getType() + " avail=" + ni.isAvailable() + " conn=" + ni.isConnected() + " " + ni + " proxy " + android.net.Proxy.getDefaultHost() + ":" + android.net.Proxy.getDefaultPort());
	}

	@Test
	public void themes() throws Exception {
		System.out.println("GOT1 " + send("http://api.m.shop.example/listThemeItem.do", "theme_id", "t9"));
		System.out.println("GOT2 " + send("http://api.m.shop.example/listThemeItem.do", "theme_id", "t1"));
		System.out.println("GOT3 " + send("http://api.m.shop.example/queryRecommendItems.do?", "domainName", "women"));
		System.out.println("GOT4 " + send("http://api2.m.shop.example/ad/", "adType", "3"));
		System.out.println("GOT5 " + send("http://api.m.shop.example/getItemInfo_v2.do", "id", "tmall2001"));
		System.out.println("GOT6 " + send("http://api.m.shop.example/nothing.do", "id", "tmall2001"));
	}
}
