/*
 * Lets a user set a new password, optionally after an SMS verification code, depending on the
 * "shouldEnterVeritify" extra (default true). Two requests share the activity handler: code 101
 * asks for a verification code and code 100 submits the password. onRequestSucceeded and
 * onRequestFailed route each one by that code. A sent code resets countdown to 60 and starts
 * countdownHandler with resend disabled, and onDestroy clears that handler. On success the saved
 * account is marked as updated, an optional Messenger from the caller is notified, and the screen
 * closes.
 */
package com.elvevik.gou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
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
import com.elvevik.gou.request.ModifyPasswordRequest;
import com.elvevik.gou.request.ModifyPasswordRequest.ModifyPasswordResult;
import com.fenvolin.net.handler.RequestException;
import com.fenvolin.lib.log.AppLog;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText repasswordEdit;
	private Button okButton;
	private TextView tipView;
	private View verifyParent;
	/**
	 * When false, the code field is hidden and submitPassword sends neither a code nor a phone
	 * number.
	 */
	private boolean needVerifyCode = true;

	private LoadingDialog loadingDialog;

	/**
	 * The dialog is dismissed on both branches. bizCode 20028 gets the invalid-code message, and
	 * any other failure gets the generic retry message.
	 */
	private void onResetResult(ModifyPasswordResult result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (result.success) {
			AccountHelper.UserInfo userInfo = AccountHelper.getUserInfo(this);
			userInfo.passUpdated = true;
			AccountHelper.saveUserInfo(this, userInfo);
			Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
			// A caller may pass a Messenger as the "handler" extra to learn of success; it
			// receives an empty Message. A failed send is only logged, so the screen still closes.
			try{
				Messenger messenger = (Messenger) getIntent().getParcelableExtra("handler");
				if(messenger!=null){
					Message msg = new Message();
					messenger.send(msg);
				}
			}catch (Exception e) {
				AppLog.error("send message error");
			}
			finish();
		} else {
			String message = "操作失败，请稍候重试";
			if (result.bizCode == 20028) {
				message = "验证码无效";
			}
			showAlert(message);
		}
	}

	private void showAlert(String msg) {
		MessageDialog.MessageDialogBuilder b = new MessageDialog.MessageDialogBuilder(this);
		b.setTitle("提示");
		b.setAlertImage(R.drawable.mlg_alert);
		b.setMessage(msg);
		b.build().show();
	}

	private void handleVerifyCodeResult(boolean result) {
		if (result) {
			tipView.setText("验证码已经发送");
			resendView.setVisibility(View.VISIBLE);
			// countdown is reset before the first message so each sent code starts again from 60.
			countdown = 60;
			countdownHandler.sendEmptyMessage(0);
			resendButton.setEnabled(false);
		} else {
			onVerifyCodeFailed();
		}
	}

	private void requestVerifyCode() {
		Message msg = handler.obtainMessage(101);
		Map<String, String> requestParams = new HashMap<String, String>();
		// The number comes from the "mobilenum" extra, falling back to the saved user's phone, and
		// is omitted if both are empty.
		String mobile = getIntent().getStringExtra("mobilenum");
		if (TextUtils.isEmpty(mobile)) {
			mobile = AccountHelper.getUserInfo(this).phone;
		}
		if (!TextUtils.isEmpty(mobile)) {
			requestParams.put("phoneNumber", mobile);
		}
		CheckCodeRequest request = new CheckCodeRequest(this, requestParams, msg);
		request.execute();
		tipView.setText("正在发送验证码……");
		resendView.setVisibility(View.GONE);
	}

	private void submitPassword() {
		/* 校验验证码 */
		Editable code = codeEdit.getText();
		// Checks run in order: the code (only when needed), both passwords non-empty, then equal.
		// The first to fail shows its toast and nothing is sent.
		if ((!needVerifyCode) || !TextUtils.isEmpty(code)) {
			/* 校验密码 */
			Editable password = passwordEdit.getText();
			Editable repassword = repasswordEdit.getText();
			if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(repassword)) {
				if (!password.toString().equals(repassword.toString())) {
					Toast.makeText(this, "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					Message msg = handler.obtainMessage(100);
					Map<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("passwd", password.toString());
					if (needVerifyCode) {
						requestParams.put("code", code.toString());
						String mobile = getIntent().getStringExtra("mobilenum");
						if (TextUtils.isEmpty(mobile)) {
							mobile = AccountHelper.getUserInfo(this).phone;
						}
						if (!TextUtils.isEmpty(mobile)) {
							requestParams.put("phoneNumber", mobile);
						}
					}
					ModifyPasswordRequest request = new ModifyPasswordRequest(this,
							requestParams, msg);
					request.execute();
					// The dialog is created and shown only while the field is null.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(this);
						loadingDialog.showWithMessage("正在提交，请稍候");
					}

				}
			} else {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void onResetFailed() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Toast.makeText(this, "密码设置失败，请稍候重试", Toast.LENGTH_SHORT).show();
	}

	private void onVerifyCodeFailed() {
		tipView.setText("验证码发送失败");
		resendView.setVisibility(View.GONE);
	}

	int countdown = 60;
	Handler countdownHandler = new SetPasswordCountdownHandler(this);

	@Override
	protected void onRequestFailed(int requestType, RequestException ex) {
		switch (requestType) {
		case 100:
			onResetFailed();
			break;
		case 101:
			onVerifyCodeFailed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSucceeded(int what, Object data) {
		switch (what) {
		case 100:
			onResetResult((ModifyPasswordResult) data);
			break;
		case 101:
			handleVerifyCodeResult(((Boolean) data).booleanValue());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the views stored in onCreate.
		if (v == okButton) {
			submitPassword();
		} else if (v == resendButton) {
			requestVerifyCode();
		}
	}

	TextView resendView;
	View resendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlg_setpassword);
		verifyParent = findViewById(R.id.vertifyparent);
		codeEdit = (EditText) findViewById(R.id.vertifyet);
		passwordEdit = (EditText) findViewById(R.id.passwordet);
		repasswordEdit = (EditText) findViewById(R.id.repasswordet);
		okButton = (Button) findViewById(R.id.okbut);
		resendButton = findViewById(R.id.resendbut);
		tipView = (TextView) findViewById(R.id.tiptv);
		resendView = (TextView) findViewById(R.id.resendtv);
		findViewById(R.id.back).setOnClickListener(this.backClickListener);
		okButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		// Both password fields accept at most 20 characters.
		passwordEdit.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(20)
		});
		repasswordEdit.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(20)
		});
		// Without the extra, verification is required and a code is requested as soon as the
		// screen opens.
		needVerifyCode = getIntent().getBooleanExtra("shouldEnterVeritify", true);
		verifyParent.setVisibility(needVerifyCode ? View.VISIBLE : View.GONE);
		if (needVerifyCode)
			requestVerifyCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown messages are removed so none run after the activity is gone.
		countdownHandler.removeMessages(0);
		countdownHandler = null;
	}
}
