package com.elvevik.gou.config;

public class ServerUrls {
	public static String apiHost = "http://api.m.shop.example/";
	public static String apiHost2 = "http://api2.m.shop.example/";
	public static String loginHost = "http://login.shop.example/";
	public static String appKey = "YOUR_APP_KEY";
}
