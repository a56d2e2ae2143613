package com.elvevik.gou.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvevik.gou.R;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * The rows of the feedback conversation: one per reply, in the order they were added.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final Conversation conversation;

    public MessageAdapter(Context context, Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
        return conversation.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return conversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dcat_item_feedback_reply, parent, false);
        }
        ((TextView) convertView).setText(((Reply) getItem(position)).getContent());
        return convertView;
    }
}
