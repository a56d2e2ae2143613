/*
 * Keeps static back-off state that decides when the next log upload may start, based on the count
 * of failures since the last success.
 */
package com.fenvolin.lib.analysis;

class ReportInterval {
	private static int success_interval = 10 * 1000; // 10秒
	private static int failure_interval = 20 * 1000; // 20秒，每次累加20秒
	private static int rand_max_interval = 60 * 1000; // 1分钟
	
	private static int max_faiure_count = 10;
	
	private static int failureCount;
	private static long lastReportTime;
	
	public static void onReportFailure() {
		failureCount ++;
		lastReportTime = System.currentTimeMillis(); 
	}

	public static void onReportSuccess() {
		failureCount = 0;
		lastReportTime = System.currentTimeMillis(); 
	}

	public static boolean isReportDue() {
		return System.currentTimeMillis() - lastReportTime > getReportDelay();
	}
	
	private static long getReportDelay() {
		// At 10 failures no elapsed time exceeds Long.MAX_VALUE, so isReportDue stays false until
		// onReportSuccess resets the count.
		if(failureCount == max_faiure_count) {
			return Long.MAX_VALUE;
		} else if(failureCount == 0){
			return success_interval;
		} else {
			// With 2 failures this is a random 0 to 59,999 ms plus 40,000 ms, so 40 to about 100
			// seconds.
			return (int) (Math.random() * rand_max_interval) + failureCount * failure_interval;
		}
	}
}
