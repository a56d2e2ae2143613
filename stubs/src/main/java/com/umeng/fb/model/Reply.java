// Stand-in for the Umeng feedback SDK's reply: one message of a conversation.
package com.umeng.fb.model;

public class Reply {

    private final String content;

    Reply(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
