/*
 * Process-wide static slot for the provider of parameters shared by network requests; getProvider
 * returns null until setProvider is called.
 */
package com.fenvolin.net;

import java.util.Map;

/**
 * 持有网络请求公共参数的提供者
 * 
 */
public class CommonParamsHolder {
	private static ParamsProvider provider = null;
	
	public interface ParamsProvider {
		Map<String, String> getParams();
	}
	
	public static ParamsProvider getProvider() {
		return provider;
	}
	
	public static void setProvider(ParamsProvider p) {
		provider = p;
	}
}
