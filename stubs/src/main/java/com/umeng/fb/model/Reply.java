// Stand-in for the Umeng feedback SDK's reply: one message of a conversation (no caller reads it yet).
package com.umeng.fb.model;

public class Reply {

    private final String content;

    Reply(String content) {
        this.content = content;
    }
}
