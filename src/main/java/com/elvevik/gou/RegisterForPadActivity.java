/*
 * Lets the user set a password, optionally after confirming their phone with an SMS verification
 * code. onCreate reads the intent extras, hides the code row when "shouldEnterVeritify" is false,
 * and otherwise requests a code at once. Both network calls carry a message from the inherited
 * handler: id 101 for the code and 100 for the submit. The base class routes each outcome back to
 * onRequestSucceeded or onRequestFailed by that id. A successful code send starts a countdown
 * through countdownHandler, which onDestroy stops.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.dialog.LoadingDialog;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.request.CheckCodeRequest;
import com.elvevik.gou.request.RegisterRequest;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.Map;

public class RegisterForPadActivity extends BaseActivity implements
		View.OnClickListener {
	private View vertifyParent;
	private EditText vertifyEditText;
	private EditText passwordEditText;
	private EditText repasswordEditText;
	private Button okButton;
	private TextView tipTextView;
	TextView resendTextView;
	private LoadingDialog loadingDialog;
	/**
	 * When false, no code is required or sent, and no phone number goes with the submit.
	 */
	private boolean needVerify = true;
	/**
	 * Reset to 60 each time a code is sent successfully.
	 */
	int countdown = 60;
	private int registerType = -1;

	Handler countdownHandler = new CountdownHandler(this);

	/**
	 * Codes 0 and 20024 both count as success: the saved user info is marked passUpdated and the
	 * screen closes. 20028 reports an invalid code, 20036 a phone already bound to another
	 * account, and any other code a generic failure alert, which leaves the screen open for
	 * another try.
	 */
	private void handleRegisterResult(RegisterRequest.RegisterResult result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (result.bizCode == 0 || result.bizCode == 20024) {
			AccountHelper.UserInfo userinfo = AccountHelper.getUserInfo(this);
			userinfo.passUpdated = true;
			AccountHelper.saveUserInfo(this, userinfo);
			finish();
		} else if (result.bizCode == 20028) {
			showAlert("验证码无效");
		} else if (result.bizCode == 20036) {
			showAlert("该手机号已经与其他口袋帐号绑定，请更换手机号后再试");
		} else {
			showAlert("操作失败，请稍候重试");
		}
	}

	private void showAlert(String alert) {
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
		builder.setTitle("提示");
		builder.setAlertImage(R.drawable.mlg_alert);
		builder.setMessage(alert);
		builder.build().show();
	}

	/**
	 * On success the resend button is disabled and the countdown restarts from 60 with message 0;
	 * on failure the same path as a failed code request runs.
	 */
	private void onVerifyCodeSent(boolean success) {
		if (success) {
			tipTextView.setText("验证码已经发送");
			resendTextView.setVisibility(View.VISIBLE);
			countdown = 60;
			countdownHandler.sendEmptyMessage(0);
			resendButton.setEnabled(false);
		} else {
			onVerifyCodeFailed();
		}
	}

	/**
	 * Type 1 titles the screen as phone registration and type 2 as phone binding; any other value
	 * keeps the layout's title.
	 */
	private void setTitleByType() {
		String title = null;
		switch (registerType) {
		case 1:
			title = "手机注册";
			break;

		case 2:
			title = "手机绑定";
			break;
		}

		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
	}

	/**
	 * The phone comes from the "mobilenum" extra, else from the saved user info; if both are empty
	 * the request goes out without a phoneNumber parameter. The resend hint stays hidden until the
	 * send succeeds.
	 */
	private void requestVerifyCode() {
		Message message = handler.obtainMessage(101);
		Map<String, String> params = new HashMap<String, String>();
		String phoneNumber = getIntent().getStringExtra("mobilenum");
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = AccountHelper.getUserInfo(this).phone;
		}
		if (!TextUtils.isEmpty(phoneNumber)) {
			params.put("phoneNumber", phoneNumber);
		}
		new CheckCodeRequest(this, params, message).execute();
		tipTextView.setText("正在发送验证码……");
		resendTextView.setVisibility(View.GONE);
	}

	View resendButton;

	/**
	 * Checks in order: a code when needVerify is set, then that both password fields are
	 * non-empty, then that they are equal. The first failure shows a toast and sends nothing; for
	 * example "abc123" and "abc124" stop at the equality check.
	 */
	private void submitRegister() {
		Editable vertifyCodeEditable = vertifyEditText.getText();
		if (needVerify && TextUtils.isEmpty(vertifyCodeEditable)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Editable passwordEditable = passwordEditText.getText();
		Editable repasswordEditable = repasswordEditText.getText();
		if (TextUtils.isEmpty(passwordEditable)
				|| TextUtils.isEmpty(repasswordEditable)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String passwordStr = passwordEditable.toString();
		String repasswordStr = repasswordEditable.toString();
		if (!passwordStr.equals(repasswordStr)) {
			Toast.makeText(this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		Message message = this.handler.obtainMessage(100);

		Map<String, String> params = new HashMap<String, String>();
		params.put("passwd", passwordEditable.toString());
		// Code and phone are only added when verification is on, using the same phone fallback as
		// requestVerifyCode.
		if (needVerify) {
			params.put("code", vertifyCodeEditable.toString());
			String phoneNumber = getIntent().getStringExtra("mobilenum");
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = AccountHelper.getUserInfo(this).phone;
			}
			if (!TextUtils.isEmpty(phoneNumber)) {
				params.put("phoneNumber", phoneNumber);
			}
		}

		new RegisterRequest(this, params, message).execute();
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.showWithMessage("正在提交，请稍候");
		}
	}

	private void onRegisterFailed() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Toast.makeText(this, "操作失败，请稍候重试", Toast.LENGTH_SHORT).show();
	}

	private void onVerifyCodeFailed() {
		tipTextView.setText("验证码发送失败");
		resendTextView.setVisibility(View.GONE);
	}

	@Override
	protected void onRequestFailed(int messageId, RequestException e) {
		switch (messageId) {
		case 100:
			onRegisterFailed();
			break;
		case 101:
			onVerifyCodeFailed();
			break;
		}
	}

	/**
	 * The response is cast according to the id: a RegisterResult for 100, a Boolean for 101.
	 */
	@Override
	protected void onRequestSucceeded(int messageId, Object responseData) {
		switch (messageId) {
		case 100:
			handleRegisterResult((RegisterRequest.RegisterResult) responseData);
			break;
		case 101:
			onVerifyCodeSent((Boolean) responseData);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			submitRegister();
		} else if (v == resendButton) {
			requestVerifyCode();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_register_for_pad);
		vertifyParent = findViewById(R.id.vertifyparent);
		vertifyEditText = (EditText) findViewById(R.id.vertifyet);
		passwordEditText = (EditText) findViewById(R.id.passwordet);
		repasswordEditText = (EditText) findViewById(R.id.repasswordet);
		okButton = (Button) findViewById(R.id.okbut);
		resendButton = findViewById(R.id.resendbut);
		tipTextView = (TextView) findViewById(R.id.tiptv);
		resendTextView = (TextView) findViewById(R.id.resendtv);
		findViewById(R.id.back).setOnClickListener(backClickListener);
		okButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		// Both password fields are capped at 20 characters.
		passwordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		repasswordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		needVerify = getIntent().getBooleanExtra("shouldEnterVeritify", true);
		vertifyParent.setVisibility(needVerify ? View.VISIBLE : View.GONE);
		if (needVerify) {
			requestVerifyCode();
		}

		// Type defaults to 1 when the extra is absent.
		registerType = getIntent().getIntExtra("type", 1);
		setTitleByType();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown messages are removed so they do not reach a handler after the activity
		// is gone.
		countdownHandler.removeMessages(0);
		countdownHandler = null;
	}
}
