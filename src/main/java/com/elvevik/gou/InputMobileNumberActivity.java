package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects a mobile number and hands it to the screen chosen by the "type" extra.
 */
public class InputMobileNumberActivity extends BaseActivity implements OnClickListener {
    private EditText mobileInput;
    private Button okButton;
    /**
     * 0 is forgot password, 1 is register and 2 is bind. Any other value keeps the forgot-password
     * title.
     */
    private int type = 0;
    
    /**
     * Requires exactly 11 digits starting with 1. The anchors make find() a whole-string match, so
     * "12345678901" passes, while "1234567890" (10 digits) and "22345678901" fail.
     */
    public static boolean isValidMobile(String input) {
        Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
        Matcher m = p.matcher(input);
        return m.find();
    }
    
    private void updateTitle() {
        String title = "忘记密码";
        switch (type) {
        case 1:
            title = "请输入注册手机号";
            break;
        case 2:
            title = "请输入绑定手机号";
            break;            
        }
        ((TextView)findViewById(R.id.title)).setText(title);
    }
    
    private void submitMobile() {
        Editable mobile = mobileInput.getText();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isValidMobile(mobile.toString())) {
            Toast.makeText(this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The screen finishes before the next one starts. A type other than 0, 1 or 2 leaves
        // intent null, so this screen closes and nothing opens.
        this.finish();
        Intent intent = null;
        switch (type) {
        case 0:
            // 找回密码
            intent = new Intent(this, SetPasswordActivity.class);
            break;
        case 1:
            // 手机注册
            intent = new Intent(this, RegisterForPadActivity.class);
            intent.putExtra("type", 1);
            break;
        case 2:
            // 绑定手机号
            intent = new Intent(this, RegisterForPadActivity.class);
            intent.putExtra("type", 2);
        }
        if (intent != null) {
            intent.putExtra("shouldEnterVeritify", true);
            intent.putExtra("mobilenum", mobile.toString());
            // The caller's Messenger is passed along so the next screen can reply to it.
            Messenger messenger = getIntent().getParcelableExtra("handler");
            if (messenger != null) {
                intent.putExtra("handler", messenger);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            submitMobile();
        }
    }    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_forgetpassword);
        mobileInput = (EditText) findViewById(R.id.mobile);
        okButton = (Button) findViewById(R.id.okbut);
        findViewById(R.id.back).setOnClickListener(backClickListener);
        okButton.setOnClickListener(this);
        type = this.getIntent().getIntExtra("type", 0);
        updateTitle();        
    }        
}
