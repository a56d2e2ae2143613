/*
 * Runs a password login screen that also offers third-party login rows, built on BaseFragment's
 * request callbacks. submitLogin sends a LoginRequest tagged 101. Its reply comes back through
 * onRequestSucceeded or onRequestFailed, which route it to onLoginResponse or onLoginError; these
 * close the loading dialog and show the outcome. Each success path ends in notifyLoginResult,
 * which reports to a Messenger in the fragment arguments and syncs account data: a password login,
 * an already bound platform, or a login finished in another activity. loadingDialog is the shared
 * state, and it exists only while a password login is pending.
 */
package com.elvevik.gou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.AuthorityActivity;
import com.elvevik.gou.InputMobileNumberActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.WebViewActivity;
import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.dialog.LoadingDialog;
import com.elvevik.gou.dialog.MessageDialog;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.LoginRequest;
import com.fenvolin.net.handler.RequestException;

import java.util.HashMap;
import java.util.Map;

public class MainAccountSetFragment extends BaseFragment implements View.OnClickListener {
	
	private static final Logger logger = LoggerFactory.getLogger("share");
	
	private LinearLayout taobaoLayout = null;
	private LinearLayout sinaLayout = null;
	private LinearLayout qqLayout = null;
	
    private Button registerButton;
    private View loginButton;
    private View forgetPasswordView;
    View clearButton;
    private ViewGroup parentContainer;
    
    private TextView usernameField;
    private TextView passwordField;
    
    private Context context;
    
    /**
     * Non-null only while a password login is in flight. submitLogin creates it only when it is
     * null, so repeated taps never stack dialogs, and the result paths dismiss it and clear it.
     */
    private LoadingDialog loadingDialog = null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mlg_main_account, container, false);
	}

	/**
	 * what 101 is the tag submitLogin puts on its request message. The dialog is closed for any
	 * failing request before the error is shown.
	 */
	@Override
	protected void onRequestFailed(int what, RequestException exception) {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		switch (what) {
		case 101:// login request
			onLoginError(exception);
			break;
		}
	}
	
	@Override
	protected void onRequestSucceeded(int what, Object result) {
		switch (what) {
		case 101:// login request
			// Only non-null results reach onLoginResponse, which treats them as a
			// LoginRequest.LoginResult.
			if(result != null) {
				onLoginResponse((LoginRequest.LoginResult)result);
			}
			break;
		}
	}
	
	/**
	 * Wrapped in a Messenger and handed to AccountHelper.startAuthority for third-party logins
	 * that are not yet bound.
	 */
	private Handler loginHandler = new LogCallback(this);
	
	/**
	 * Wrapped in a Messenger and passed to InputMobileNumberActivity under the "handler" extra by
	 * openForgetPassword.
	 */
	private Handler phoneHandler = new AccountSetHandler(this);

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once here; loginWithThirdParty and openUserProtocol use it later instead of
        // calling getActivity again.
        context = getActivity();
        // Keeps the soft keyboard hidden when the screen opens, until a field is focused.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        taobaoLayout = (LinearLayout)view.findViewById(R.id.taobao_account_layout);
        sinaLayout = (LinearLayout)view.findViewById(R.id.sina_account_layout);
        qqLayout = (LinearLayout)view.findViewById(R.id.qq_account_layout);
        parentContainer = (ViewGroup)view.findViewById(R.id.parent_container);
        usernameField = (EditText)view.findViewById(R.id.username);
        passwordField = (EditText)view.findViewById(R.id.password);
        registerButton = (Button)view.findViewById(R.id.registerbut);
        loginButton = view.findViewById(R.id.loginbut);
        forgetPasswordView = view.findViewById(R.id.forgetpassword);
        clearButton = view.findViewById(R.id.clearbut);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        
        taobaoLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        
        // Caps typed or pasted password text at 20 characters.
        passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordField.addTextChangedListener(new PasswordWatcher(this));
        
        // The first platform row and its spacer are shown only when the config value is exactly
        // "true". A missing value or any other text hides both.
        boolean isTaobaoEnabled = "true".equals(AppUtils.getConfigValue(getActivity(), "taobaologin"));
        view.findViewById(R.id.taobao_account_layout).setVisibility(isTaobaoEnabled ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.taobao_account_space).setVisibility(isTaobaoEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The container is only set once the view was created, hence the null check.
		if(parentContainer != null) {
			parentContainer.removeAllViews();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes a login dialog that is still showing so it does not stay on screen after the view
		// is gone.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.taobao_account_layout) {// 淘宝登录
			loginWithThirdParty("taobao");
		} else if (id == R.id.sina_account_layout) {// 新浪登录
			loginWithThirdParty("sina");
		} else if (id == R.id.qq_account_layout) {// 腾讯登录
			loginWithThirdParty("qq");
		} else if (id == R.id.registerbut) {
			openRegister();
		} else if (id == R.id.loginbut) {
			submitLogin();
		} else if (id == R.id.forgetpassword) {
			openForgetPassword();
		} else if (id == R.id.clearbut) {
			// Empties only the password; the username is kept.
			passwordField.setText("");
		} else if (id == R.id.servicebut) {
			openUserProtocol();
		}
	}
	
	private void openRegister() {
		// Registration goes through AccountHelper's phone login flow.
		AccountHelper.startPhoneLogin(getActivity());
	}
	
	private void submitLogin() {
		CharSequence username = usernameField.getText();
		CharSequence password = passwordField.getText();
		// TextUtils.isEmpty is true for null or zero length, so text made only of spaces passes
		// this check and is sent.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), "帐号和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The username is sent under the key "phoneNumber".
		params.put("phoneNumber", username.toString());
		params.put("passwd", password.toString());
		// onRequestSucceeded and onRequestFailed match on tag 101 to route the reply back to this
		// screen.
		Message msg = handler.obtainMessage(101);
		new LoginRequest(getActivity(), params, msg).execute();
		
		// The dialog is shown after the request has started. If one is already showing, no second
		// dialog is made.
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.showWithMessage("正在登录……");
		}
	}
	
	/**
	 * The three dialog builders below differ only in their message. Each has one OK button with no
	 * listener and can be cancelled.
	 */
	private void showUserNotExistDialog() {
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
		builder.setTitle("提示");
		builder.setAlertImage(R.drawable.mlg_alert);
		builder.setMessage("用户名不存在，请重新输入或快捷注册登录 ");
		builder.setOkButton("确定", null);
		builder.setCancelable(true);
		builder.build().show();
	}
	
	private void showPasswordWrongDialog() {
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
		builder.setTitle("提示");
		builder.setAlertImage(R.drawable.mlg_alert);
		builder.setMessage("帐号或密码不正确，请重新输入或快捷注册登录 ");
		builder.setOkButton("确定", null);
		builder.setCancelable(true);
		builder.build().show();
	}
	
	private void showLoginFailedDialog() {
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
		builder.setTitle("提示");
		builder.setAlertImage(R.drawable.mlg_alert);
		builder.setMessage("登录失败，请稍候重试");
		builder.setCancelable(true);
		builder.setOkButton("确定", null);
		builder.build().show();
	}
	
	private void openForgetPassword() {
		Intent intent = new Intent(getActivity(), InputMobileNumberActivity.class);
		intent.putExtra("handler", new Messenger(phoneHandler));
		startActivity(intent);
	}
	
	private void openUserProtocol() {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", "http://static.mall.example/m/protocol/protocol-phone.html");
		intent.putExtra("title", "用户服务协议");
		startActivity(intent);
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountHelper.UserInfo info = AccountHelper.getUserInfo(getActivity());
        // Runs for any request code or result code. Success is reported only when the stored user
        // info has a non-empty userId, using code 4 and type "default" exactly as a password login
        // does.
        if(info != null && !TextUtils.isEmpty(info.userId)) {
            notifyLoginResult(4, "default", 0);
        }
    }

    /**
     * loginMothodCode becomes Message.what and uses the getPlatformType numbers; retCode 0 means
     * success. Nothing is sent unless the Bundle holds a Messenger under "handler". A failed send,
     * such as a RemoteException when the receiver is gone, is only logged. On code 0 the channel
     * request is posted and all data synced, even if no callback was delivered.
     */
    void notifyLoginResult(int loginMothodCode, String type, int retCode) {
        Bundle bundle = getArguments();
        Messenger handler = null;
        if(bundle != null && (handler = bundle.getParcelable("handler")) != null) {
            try {
                AuthorityActivity.AuthResult result = new AuthorityActivity.AuthResult();
                result.resultCode = retCode;
                result.loginType = type;
                Message msg = new Message();
                msg.obj = result;
                msg.what = loginMothodCode;
                handler.send(msg);
            } catch (Exception e) {
                logger.exception("login callback error", e);
            }
        }
        if(retCode == 0) {
            AccountHelper.syncAfterLogin(getActivity());
        }
    }
	
	private void onLoginResponse(LoginRequest.LoginResult result) {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // bizCode 0 reports success with code 4. Codes 1 and 2 get their own dialogs, 1002 gets a
        // network toast, and 3, 4 or any other value gets the generic failure dialog.
        if(result.bizCode == 0) {
            notifyLoginResult(4, "default", 0);
            return;
        }else {
            switch (result.bizCode) {
            case 1:
                showUserNotExistDialog();
                break;
            case 2:
                showPasswordWrongDialog();
                break;
            case 3:
                showLoginFailedDialog();
                break;
            case 4:
                showLoginFailedDialog();
                break;
            case 1002:
                Toast.makeText(getActivity(), "登录失败，网络异常，请检查网络后再试", Toast.LENGTH_SHORT).show();
                break;
            default:
                showLoginFailedDialog();
            }
        }
	}
	
	private void onLoginError(RequestException e) {
		// Error codes 1001 and 1002 get a network toast instead of a dialog. The dialog cleanup
		// below repeats what onRequestFailed already did, so it does nothing when reached from
		// there.
		switch (e.getErrorCode()) {
		case 1001:
		case 1002:
			Toast.makeText(getActivity(), "无法连接到网络，请检查后再试", Toast.LENGTH_SHORT).show();
			break;
			default:
				showLoginFailedDialog();
		}
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void loginWithThirdParty(String type) {
		// Without a network, nothing starts and only a toast is shown.
		if(!HttpUtils2.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.mlg_lognonet, Toast.LENGTH_SHORT).show();
			return;
		}
		// A platform that is already bound reports success at once with its code and skips
		// authorization.
		if(AccountHelper.isPlatformBound(context, type)) {
			notifyLoginResult(getPlatformType(type), type, 0);
			return;
		}
		// The authorization flow answers into loginHandler through this Messenger; loginType is
		// the 1 to 3 code from getPlatformType.
		Messenger handler = new Messenger(loginHandler);
		int loginType = getPlatformType(type);
		AccountHelper.startAuthority(context, type, handler, loginType);
	}
	
	/**
	 * Maps the three row type strings to 1, 2 and 3, and "default" to 4, which is the code
	 * password login reports. Any other string gives 0, and so does null, because each comparison
	 * calls equals on the literal.
	 */
	private int getPlatformType(String type) {
		int typeValue = 0;
		if("taobao".equals(type)) {
	    	typeValue = 1;
	    }else if ("sina".equals(type)) {
	    	typeValue = 2;
	    }else if("qq".equals(type)) {
	    	typeValue = 3;
	    }else if("default".equals(type)) {
	    	typeValue = 4;
	    }
		return typeValue;
	}

}
