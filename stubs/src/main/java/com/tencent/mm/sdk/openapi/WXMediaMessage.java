// Stand-in for the WeChat share SDK's message: the fields the app fills.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public Object mediaObject;
}
