/*
 * Static entry point for reporting. Each report method wraps its input in a ReportTask subclass
 * and queues it on one shared single-thread executor, so uploads and syncs run one at a time, in
 * submission order, off the caller's thread. recordAction writes action rows directly on the
 * calling thread and queues an upload only once enough rows have piled up. onAccountChanged
 * reassigns stored rows to the current user and queues a sync, whose completion can be signalled
 * through a Message.
 */
package com.elvevik.gou.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.provider.FenvolinContract.UdcLogColumns;
import com.elvevik.gou.report.ReportModels.ActionLog;
import com.elvevik.gou.report.ReportModels.AdClick;
import com.elvevik.gou.report.ReportModels.ProductReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ReportManager {

	/**
	 * Waiting tasks are kept in an unbounded queue, so no queued sync or upload is dropped.
	 * Core and max size are both 1, so the keep-alive never ends the thread.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, 
			new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	/**
	 * Every upload task goes through here; the executor calls run, which runs doReport.
	 */
	private static void submit(ReportTask task) {
		executor.execute(task);
	}
	
	public static void uploadActionLogs(Context context) {
		submit(new ActionReportTask(context));
	}
	
	/**
	 * Uses the same executor, so the sync waits behind queued uploads.
	 */
	public static void startSync(Context context, Message msg) {
		executor.execute(new ReportSyncTask(context, msg));
	}
	
	/**
	 * Runs on the calling thread, doing one insert and one query on the content provider. The row
	 * is tagged with the current user at insert time, not with log.accountToken.
	 */
	public static void recordAction(Context context, ActionLog log) {
		ContentValues values = new ContentValues();
		values.put("account_token", AccountHelper.getCurrentUserId(context));
		values.put("logkey", log.logKey);
		values.put("content", log.toString());
		values.put("logtype", 4);
		values.put("date", System.currentTimeMillis());
		context.getContentResolver().insert(UdcLogColumns.CONTENT_URI, values);
		
		// Counts type-4 rows of all accounts; 11 or more queue an upload. Every further action
		// while that many remain queues another upload.
		Cursor cur = context.getContentResolver().query(UdcLogColumns.CONTENT_URI, 
				new String[] { "_id" }, "logtype=4", null, null);
		
		if (cur != null) {
			if (cur.getCount() > 10) {
				uploadActionLogs(context);
			}
			
			cur.close();
		}
	}
	
	public static void reportAdClick(Context context, AdClick adClick) {
		submit(new AdClickReportTask(context, adClick));
	}
	
	/**
	 * Wrapping a single product in a list lets the same task class handle one product or many.
	 */
	public static void reportProduct(Context context, ProductReport product) {
		List<ProductReport> products = new ArrayList<ProductReport>();
		products.add(product);
		submit(new AddBabyReportTask(context, products));
	}
	
	public static void reportProducts(Context context, List<ProductReport> products) {
		submit(new AddBabyReportTask(context, products));
	}
	
	public static void deleteBabyProduct(Context context, String productId) {
		List<String> products = new ArrayList<String>();
		// Delegates to the list form, so single and batch removals share one task.
		products.add(productId);
		deleteBabyProducts(context, products);
	}
	
	public static void deleteBabyProducts(Context context, List<String> productIds) {
		submit(new DelBabyReportTask(context, productIds));
	}
	
	public static void addShop(Context context, String shopId) {
		List<String> shops = new ArrayList<String>();
		shops.add(shopId);
		submit(new AddShopReportTask(context, shops));
	}
	
	public static void addShops(Context context, List<String> shopIds) {
		submit(new AddShopReportTask(context, shopIds));
	}
	
	public static void deleteShop(Context context, String shopId) {
		List<String> shops = new ArrayList<String>();
		shops.add(shopId);
		deleteShops(context, shops);
	}
	
	public static void deleteShops(Context context, List<String> shopIds) {
		submit(new DelShopReportTask(context, shopIds));
	}
	
	/**
	 * With no current user nothing is reassigned, but the sync still runs.
	 */
	public static void onAccountChanged(Context context) {
		String accountToken = AccountHelper.getCurrentUserId(context);
		
		if (!TextUtils.isEmpty(accountToken)) {
			ContentValues values = new ContentValues();
			values.put("account_token", accountToken);
			
			// A null selection updates every row of every type, so rows stored under an earlier
			// account or with no account all move to the current one.
			context.getContentResolver().update(UdcLogColumns.CONTENT_URI,
					values, null, null);
		}
		
		sync(context);
	}
	
	/**
	 * Passing no message means nothing is notified when this sync ends.
	 */
	public static void sync(Context context) {
		startSync(context, null);
	}
	
	public static boolean hasPendingReports(Context context) {
		// These are the four types ReportSyncTask uploads; action (4) and ad click (5) rows are
		// not counted.
		String sql = "logtype in(0,2,1,3)";
		
		Cursor cur = context.getContentResolver().query(UdcLogColumns.CONTENT_URI, 
				new String[] { "account_token" }, sql, null, null);
		
		// A null cursor is treated as nothing pending.
		if (cur != null) {
			int count = cur.getCount();
			cur.close();
			return count > 0;
		}
		
		return false;
	}
}
