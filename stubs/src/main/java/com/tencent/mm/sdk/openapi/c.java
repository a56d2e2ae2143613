// Stand-in for the WeChat share SDK's message holder (shrunk name c) with its send request a_2.
package com.tencent.mm.sdk.openapi;

public class c {

    /** The send request: a = transaction, b = message, c = scene (0 chat, 1 timeline). */
    public static class a_2 {
        public String a;
        public WXMediaMessage b;
        public int c;
    }
}
