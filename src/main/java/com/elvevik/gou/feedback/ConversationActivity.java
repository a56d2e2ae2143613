/*
 * Feedback chat screen over the feedback agent's default conversation. A list with a banner header
 * shows the replies through MessageAdapter. The conversation is synced when the screen opens and
 * after each reply the user sends, and onSendUserReply redraws the list. A buy-help button reads a
 * URL from the "buy_help" online config parameter (a JSON object with a "url" field), is shown
 * with a slide-in only when that URL exists, and opens it in WebViewActivity.
 */
package com.elvevik.gou.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elvevik.gou.BaseActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.WebViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements Conversation.SyncListener,
        OnClickListener {
    private EditText replyInput;
    private ListView messageList;
    private FeedbackAgent feedbackAgent;
    private Conversation conversation;
    private MessageAdapter messageAdapter;

    /**
     * Needs messageList to be found first, as onCreate does; any exception during setup closes the
     * screen.
     */
    private void initConversation() {
        try {
            feedbackAgent = new FeedbackAgent(this);
            conversation = feedbackAgent.getDefaultConversation();
            messageAdapter = new MessageAdapter(this, conversation);
            messageList.setAdapter(messageAdapter);
            syncConversation();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void openContact() {
        Intent intent = new Intent();
        intent.setClass(this, ContactActivity.class);
        startActivity(intent);
    }

    private void sendReply() {
        String reply = replyInput.getEditableText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and shows the
        // toast instead of being sent.
        if (!TextUtils.isEmpty(reply)) {
            // The input is cleared before the reply is added and synced, so the text is not left
            // in the box after sending.
            replyInput.getEditableText().clear();
            conversation.addUserReply(reply);
            syncConversation();
        } else {
            Toast.makeText(this, "发送信息不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void syncConversation() {
        conversation.sync(this);
    }

    private void openBuyHelp() {
        String url = getBuyHelpUrl();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "购买帮助");
            startActivity(intent);
        }
    }

    /**
     * Any failure, such as a missing parameter, invalid JSON or no "url" key, is swallowed and
     * leaves the result null.
     */
    private String getBuyHelpUrl() {
        String url = null;
        try {
            String config = MobclickAgent.getConfigParams(this, "buy_help");
            JSONObject obj = new JSONObject(config);
            url = obj.getString("url");
        } catch (Exception e) {

        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids fall through and are ignored.
        switch (v.getId()) {
            case R.id.buy_help:
                openBuyHelp();
                break;
            case R.id.send:
                sendReply();
                break;
            case R.id.feedback_back:
                finish();
                break;
            case R.id.contact:
                openContact();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcat_activity_feedback_conversation);
        replyInput = (EditText) findViewById(R.id.reply);
        messageList = (ListView) findViewById(R.id.messages);

        View banner = LayoutInflater.from(this).inflate(R.layout.dcat_view_feedback_banner, null);
        // The header is added before initConversation sets the adapter; older Android versions of
        // ListView reject headers added after setAdapter.
        messageList.addHeaderView(banner);

        initConversation();

        findViewById(R.id.feedback_focus).requestFocus();
        findViewById(R.id.buy_help).setOnClickListener(this);

        // openBuyHelp reads the config again on each click, so the page opened uses the value
        // current at that moment.
        if (!TextUtils.isEmpty(getBuyHelpUrl())) {
            View buyHelp = findViewById(R.id.buy_help);
            buyHelp.setVisibility(View.VISIBLE);
            buyHelp.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        }
    }

    @Override
    public void onReceiveDevReply(List<Reply> replyList) {
    }

    @Override
    public void onSendUserReply(List<Reply> replyList) {
        messageAdapter.notifyDataSetChanged();
    }

}
