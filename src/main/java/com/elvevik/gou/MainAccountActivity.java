package com.elvevik.gou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.elvevik.gou.fragment.MainAccountSetFragment;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class MainAccountActivity extends BaseActivity implements OnClickListener {
	private View backButton = null;
	
	/**
	 * Reports to the caller's Messenger, if there is one, with an AuthResult carrying the original
	 * "data" extra. "what" falls back to -1 without a messageType extra. The activity closes even
	 * when sending fails or no Messenger was passed.
	 */
	void sendResult(String type, int resultCode) {
		Messenger callback = getIntent().getParcelableExtra("handler");
        if (callback != null) {
        	com.elvevik.gou.AuthorityActivity.AuthResult result = new com.elvevik.gou.AuthorityActivity.AuthResult();
        	result.resultCode = resultCode;
        	result.loginType = type;
        	result.data = getIntent().getSerializableExtra("data");
        	
            Message message = new Message();
            message.what = getIntent().getIntExtra("messageType", -1);
            message.obj = result;
            try {
                callback.send(message);
            } catch (Exception e) {
            	shareLogger.exception("set main account callback error", e);
            }            
        }
        super.finish();
	}
	
	/**
	 * Back only finishes. No result is sent to the caller.
	 */
	private void closeActivity() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looked up by the tag used in onCreate, so the fragment gets the results of requests it
		// started.
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("mainaccount_set");
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		this.closeActivity();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mlg_main_accountset);
		
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		Bundle args = new Bundle();
		// Lets the fragment report back through callbackHandler, which is created when the
		// activity is constructed and so already exists here.
		args.putParcelable("handler", new Messenger(callbackHandler));
		MainAccountSetFragment fragment = new MainAccountSetFragment();
		fragment.setArguments(args);
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.mainaccount_fragment, fragment, "mainaccount_set");
		ft.commit();
	}
	
	static final Logger shareLogger = LoggerFactory.getLogger("share");
	Handler callbackHandler = new MainAccountCallback(this);
}
