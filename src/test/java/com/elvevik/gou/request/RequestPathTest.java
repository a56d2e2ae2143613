package com.elvevik.gou.request;

import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvevik.gou.server.StandInServerRule;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	/** Receives a request's Message the way the screens do, on the main looper. */
	static class Receiver extends MessageHandler {
		Object result;
		RequestException error;

		@Override
		protected void onSuccess(int requestId, Object result) {
			this.result = result;
		}

		@Override
		protected void onFailure(int requestId, RequestException error) {
			this.error = error;
		}

		void await() throws Exception {
			assertTrue(waitFor(() -> result != null || error != null));
		}
	}

	@Test
	public void themeListArrivesParsedInTheMessage() throws Exception {
		Receiver receiver = new Receiver();
		new ThemeListRequest(RuntimeEnvironment.getApplication(), null, receiver.obtainMessage(7)).execute();
		receiver.await();

		List<ThemeListRequest.Theme> themes = (List<ThemeListRequest.Theme>) receiver.result;
		assertEquals(2, themes.size());
		assertEquals("春日出游", themes.get(0).name);
		assertEquals(4, themes.get(0).productImages.length);
		assertTrue(themes.get(0).productImages[0].startsWith("http://"));
	}

	@Test
	public void nonZeroStatusArrivesAsRequestExceptionWithThatCode() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("theme_id", "no-such-theme");
		Receiver receiver = new Receiver();
		new ThemeItemRequest(RuntimeEnvironment.getApplication(), params, receiver.obtainMessage(8)).execute();
		receiver.await();

		assertTrue(receiver.error.isProxyError());
		assertEquals(404, receiver.error.getErrorCode());
	}
}
