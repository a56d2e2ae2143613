// Stand-in for the Umeng feedback SDK's conversation: keeps the user's replies in memory; no developer replies come.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<Reply> replyList);

        void onSendUserReply(List<Reply> replyList);
    }

    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> unsent = new ArrayList<Reply>();

    /** The replies so far, oldest first (a live list). */
    public List<Reply> getReplyList() {
        return replies;
    }

    public synchronized void addUserReply(String content) {
        Reply reply = new Reply(content);
        replies.add(reply);
        unsent.add(reply);
    }

    /**
     * "Sends" the replies added since the last sync, reporting them to the listener, then reports
     * that no developer reply arrived. Runs on the calling thread.
     */
    public void sync(SyncListener listener) {
        List<Reply> sent;
        synchronized (this) {
            sent = new ArrayList<Reply>(unsent);
            unsent.clear();
        }
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(new ArrayList<Reply>());
    }
}
