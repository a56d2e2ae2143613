/*
 * Lets the user edit a contact string that is kept in the feedback agent's user info under the
 * "plain" key of its contact map. The stored value is loaded into the input when the screen opens.
 * The submit button writes it back and closes the screen, and the back button closes it without
 * saving.
 */
package com.elvevik.gou.feedback;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvevik.gou.BaseActivity;
import com.elvevik.gou.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends BaseActivity implements OnClickListener {
    private FeedbackAgent feedbackAgent;

    private ImageView backButton;
    private Button submitButton;

    private EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcat_activity_feedback_contact);
        initViews();

        loadContact();
    }

    private void initViews() {
        feedbackAgent = new FeedbackAgent(this);
        backButton = (ImageView) findViewById(R.id.feedback_back);
        submitButton = (Button) findViewById(R.id.submit);
        contactInput = (EditText) findViewById(R.id.contact_input);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void saveContact() {
        try {
            UserInfo info = feedbackAgent.getUserInfo();
            // A missing user info or contact map is created here, so the first save works; other
            // contact entries already in the map are kept, and only "plain" is replaced.
            if (info == null) {
                info = new UserInfo();
            }
            Map<String, String> contact = info.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            contact.put("plain", contactInput.getEditableText().toString());
            info.setContact(contact);
            feedbackAgent.setUserInfo(info);
        } catch (Exception e) {
            // A failure is only printed, and onClick still finishes the activity afterwards.
            e.printStackTrace();
        }
    }

    private void loadContact() {
        try {
            UserInfo info = feedbackAgent.getUserInfo();
            // When no user info or contact map exists yet, the NullPointerException is caught and
            // the input stays empty.
            String content = info.getContact().get("plain");
            contactInput.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the views stored in initViews.
        if (v == backButton) {
            finish();
        } else if (v == submitButton) {
            saveContact();
            finish();
        }
    }
}
