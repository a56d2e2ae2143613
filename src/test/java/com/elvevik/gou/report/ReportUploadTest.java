package com.elvevik.gou.report;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;
import com.elvevik.gou.report.ReportModels.AdClick;
import com.elvevik.gou.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private static int pendingClicks(Application app) {
		Cursor cursor = app.getContentResolver().query(UdcLogColumns.CONTENT_URI, null, "logtype=5", null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void adClickIsUploadedOverTheLegacyClientAndLeavesTheQueue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AdClickReportTask task = new AdClickReportTask(app, new AdClick("2", "7", "http://m.shop.example/spring.html"));

		// The click stays queued while the server cannot be reached.
		server.server().stop();
		task.execute();
		assertEquals(1, pendingClicks(app));

		// Once the server answers {"status":{"code":0},"result":"true"}, the sent click is removed.
		server.server().start(Integer.parseInt(System.getProperty("http.proxyPort")));
		new AdClickReportTask(app, null).execute();
		assertEquals(0, pendingClicks(app));
	}
}
