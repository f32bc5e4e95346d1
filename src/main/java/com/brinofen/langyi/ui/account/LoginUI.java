/*
 * Login screen that takes an account and password, sends a verify request, and acts on the
 * server's reply. The login button is enabled only while both fields have text. A button click
 * sends the request through ContactService. The result comes back later through onUpdateUI or
 * onError. A successful reply saves activation and mobile number preferences, rebuilds the SQLite
 * manager for the authenticated client, opens LauncherUI and finishes this screen.
 */
package com.brinofen.langyi.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.ui.plugin.CCPListMenuFactory;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

import java.io.InvalidClassException;

/**
 * 提供登录界面，用户从这里输入用户名和密码，登录到服务器上。
 * 登陆成功后保存登陆信息，初始化数据库，并跳转到主界面。
 */
public class LoginUI extends CASActivity {

    /**
     * 用户名输入框
     */
    private EditText mAccountEdt;
    /**
     * 密码输入框
     */
    private EditText mPasswordEdt;

    /**
     * 用户名输入框
     */
    private CCPFormInputView mAccountInputView;
    /**
     * 密码输入框
     */
    private CCPFormInputView mPasswordInputView;
    /**
     * 登录按钮
     */
    private Button mLodinBtn;
    
    /**
     * Set from the launching intent's "login_type" extra in onCreate, defaulting to 0 when the
     * extra is absent.
     */
    private int mLoginType = 0;
    
    /**
     * 手机号码
     */
    private String mMobileNumber;
    
	/**
	 * 服务回调处理
	 * 
	 * @param document
	 *            服务返回的数据
	 */
    @Override
	protected void onUpdateUI(Document document) throws Exception {
    	// Only the reply tagged with request key "101011" is handled here; any other document
    	// falls through and nothing happens.
    	if( document.getRequestKey() == "101011") {
			ClientAuthInfo clientAuth = (ClientAuthInfo) document;
			Log4Util.e("登陆成功--------------");
			// When the server sends no user id, the mobile number captured at the login click
			// becomes the user id, so later storage still has a key.
			if(TextUtils.isEmpty(clientAuth.getUserid())){
				clientAuth.setUserid(mMobileNumber);
			}
			
			// A process-wide flag; its value is both saved to preferences and passed to LauncherUI
			// as an intent extra.
			Global.IsActive = true;
			
			try {
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive, true);  // 保存激活状态信息
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, mMobileNumber, true);  		 // 注冊登录號碼
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM, mMobileNumber, true);  		 // 注冊登录號碼
				///初始化数据库,保存登陆信息到数据库
				
				SQLiteManager.getInstance().destroy();
				
				// The old SQLiteManager is destroyed first. The auth info is then set on the
				// application before initSQLiteManager, and saveTableAfterAuth writes it into the
				// newly created manager.
				CASApplication.getInstance().setClientAuthInfo(clientAuth);
				CASApplication.getInstance().initSQLiteManager();
				SQLiteManager.getInstance().saveTableAfterAuth(clientAuth);
				
				// The password field is read again at reply time and stored only after
				// GenerateUtils.cryptosPass transforms it.
				String cryPass = GenerateUtils.cryptosPass(mPasswordEdt.getText().toString());
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE, cryPass, true);
			} catch (InvalidClassException e) {
				// 保存失败时忽略，继续进入主界面
			}
			
			// Runs whether or not the preference and database block above threw
			// InvalidClassException.
			CCPAppManager.handleActiveAction(LoginUI.this, clientAuth);
				
			Intent i = new Intent(LoginUI.this, LauncherUI.class);
			i.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), Global.IsActive);
			startActivity(i);
			
			// Reports success to a caller that started this screen for a result, then removes the
			// login screen from the back stack.
			setResult(RESULT_OK);		
			finish();
    	}
			
		}

	/**
	 * 异常处理
	 * 
	 * @param requestKey 请求Key
	 * @param e 请求过程中出现的异常
	 */
	@Override
	public void onError(String requestKey, Exception e) {
		super.onError(requestKey, e);
		// Dismisses the connection progress so the screen can be used again; the base class
		// handles the error itself first.
		closeConnectionProgress();
	}

    /**
     * 登录按钮是否使能的检测
     */
    protected void handleRegEnable(){
        // Raw lengths are checked without trimming, so a single space in each field enables the
        // button, although the click handler then sends trimmed, possibly empty, values.
        if(mAccountEdt.getText().length() > 0 && mPasswordEdt.getText().length() > 0){
        	mLodinBtn.setEnabled(true);
        }else{
        	mLodinBtn.setEnabled(false);
        }
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.login;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.login_title));
		mLoginType = getIntent().getIntExtra("login_type", 0);
        // Views must be bound before the back listener or any handler touches the edit fields.
        initView();
    	setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				goBack();
				return true;
			}
		});
	}

	private void initView() {

		mAccountInputView = (CCPFormInputView)findViewById(R.id.login_account_auto);
		mPasswordInputView = (CCPFormInputView)findViewById(R.id.login_password_et);
		mAccountEdt = mAccountInputView.getFormInputEditView();
		mPasswordEdt = mPasswordInputView.getFormInputEditView();
		mAccountEdt.requestFocus();
		mLodinBtn = (Button)findViewById(R.id.login_btn);
		// Starts disabled; the shared text watcher re-evaluates this after every edit to either
		// field.
		mLodinBtn.setEnabled(false);
		
		findViewById(R.id.login_foget_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showForgotPassword();
			}});
		
		mAccountEdt.addTextChangedListener(mInputViewTextWatcher);
		mPasswordEdt.addTextChangedListener(mInputViewTextWatcher);
		// 拦截软键盘的下一步和完成动作
		mPasswordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consuming NEXT and DONE makes those keyboard actions do nothing on the password
				// field, so login starts only from the button.
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_DONE:
					return true;
				default:
					break;
				}
				return false;
			}
		});
		// 拦截回车键按下事件
		mPasswordEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is consumed; the matching key-up and all other keys
				// pass on to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});
		mLodinBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				String clientPass = mPasswordEdt.getText().toString().trim();
				mMobileNumber = mAccountEdt.getText().toString().trim();
				// Sends the request asynchronously. mMobileNumber is kept in a field because
				// onUpdateUI needs it when the reply arrives.
				ContactService.getInstance().doRegisterVerify(LoginUI.this,mMobileNumber,null,clientPass,1);
			}});
	}
	
	protected void showForgotPassword(){
		
		CCPListMenuFactory.showListMenu(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = false;
			// The hardware back key takes the same path as the action bar back item: hide the
			// keyboard and finish without a result.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				goBack();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			return flag; 
	}
	
	private void goBack() {
		hideSoftKeyboard();
		finish();
	}
	
    private final TextWatcher mInputViewTextWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Fires for both fields, since the one watcher instance is attached to each.
					handleRegEnable();
				}
		};

}
