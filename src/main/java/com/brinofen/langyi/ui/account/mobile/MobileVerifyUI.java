package com.brinofen.langyi.ui.account.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.account.AuthCodeContentObserver;
import com.brinofen.langyi.ui.account.LoginHistoryUI;
import com.brinofen.langyi.ui.account.LoginUI;
import com.brinofen.langyi.ui.account.RegByMobileSetPwdUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * Finding a password back, step two: the SMS code sent to the number from MobileInputUI, then the
 * new password from RegByMobileSetPwdUI, sent together with the code. On success the user logs in
 * again with the new password.
 */
public class MobileVerifyUI extends CASActivity implements View.OnClickListener,
		AuthCodeContentObserver.OnAuthCodeListener {

	private static final int REQUEST_CODE_SET_PWD = 0x1c;
	private String mMobile;
	private EditText mCodeEt;
	private Button mResendBtn;
	private AuthCodeContentObserver mAuthCodeObserver;

	/**
	 * 60 s between two code requests, counted down on the resend button.
	 */
	private final CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			mResendBtn.setText(getString(R.string.regist_auth_code_sms_ing, (int) (millisUntilFinished / 1000)));
		}

		@Override
		public void onFinish() {
			mResendBtn.setText(R.string.regist_auth_code_sms);
			mResendBtn.setEnabled(true);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.mobile_verify_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.mobile_verify_title);
		mMobile = getIntent().getStringExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId());
		((TextView) findViewById(R.id.mobile_verify_tip)).setText(getString(R.string.mobile_verify_tip, mMobile));
		mCodeEt = (EditText) findViewById(R.id.mobile_verify_code);
		mResendBtn = (Button) findViewById(R.id.mobile_verify_resend);
		mResendBtn.setOnClickListener(this);
		findViewById(R.id.mobile_verify_next).setOnClickListener(this);
		// MobileInputUI has just asked for a code.
		mResendBtn.setEnabled(false);
		mTimer.start();
		mAuthCodeObserver = new AuthCodeContentObserver(this, new Handler(), this);
		mAuthCodeObserver.registerAuthCodeContentObserver();
	}

	@Override
	public void onAuthCode(String code) {
		// null when the newest matching SMS holds no code.
		if (code != null) {
			mCodeEt.setText(code);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mobile_verify_resend) {
			mResendBtn.setEnabled(false);
			mTimer.start();
			ContactService.getInstance().doRegister(this, mMobile, 0);
		} else if (TextUtils.isEmpty(mCodeEt.getText().toString().trim())) {
			ToastUtil.showMessage(R.string.verify_seccode_tip);
		} else {
			hideSoftKeyboard();
			Intent intent = new Intent(this, RegByMobileSetPwdUI.class);
			intent.putExtra("set_password", true);
			startActivityForResult(intent, REQUEST_CODE_SET_PWD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SET_PWD && resultCode == RESULT_OK && data != null) {
			// Any type but 1 sends the code as the proof instead of the old password.
			showConnectionProgress(0, getString(R.string.reg_processing));
			ContactService.getInstance().doUpdatePwd(this, mMobile, mCodeEt.getText().toString().trim(),
					data.getStringExtra("kintent_password"), 0);
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		if ("201036".equals(doc.getRequestKey())) {
			closeConnectionProgress();
			ToastUtil.showMessage(R.string.mobile_verify_pwd_reset);
			// The remembered number logs in again on LoginHistoryUI, any other on LoginUI.
			String stored = CCPPreferences.getSharedPreferences().getString(
					CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), "");
			Intent intent = new Intent(this, mMobile.equals(stored) ? LoginHistoryUI.class : LoginUI.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onError(String requestKey, Exception error) {
		closeConnectionProgress();
		super.onError(requestKey, error);
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel();
		mAuthCodeObserver.unregisterAuthCodeContentObserver();
		super.onDestroy();
	}
}
