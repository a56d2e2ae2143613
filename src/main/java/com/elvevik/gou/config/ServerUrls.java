package com.elvevik.gou.config;

public class ServerUrls {
	public static String apiHost = "http://api.m.shop.example/";
	public static String apiHost2 = "http://api2.m.shop.example/";
	public static String loginHost = "http://login.shop.example/";
	public static String appKey = "YOUR_APP_KEY";
	// AES key (32 hex characters) of posted edata and web pages; stands in for the deployment's key
	public static String aesKey = "a4b2e4595a903ce3075fd24a525809b1";
}
