/*
 * Password-setting screen used during mobile registration. SetPwdUI runs the validation and the
 * server request, and this class supplies the two input fields, the error dialogs and the result
 * handling. A hint extra can replace the password hint text. The "set_password" flag hides the
 * account row and hands the chosen password back to the caller instead of sending it to the
 * server.
 */
package com.brinofen.langyi.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.ui.account.mobile.MobileVerifyUI;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.plugin.ErrorMessage;
import com.brinofen.rtmx.R;

public class RegByMobileSetPwdUI extends SetPwdUI {

	/**
	 * Intent extra key for an optional hint; a null or empty value leaves the layout's own hint
	 * text in place.
	 */
	public final static String EXTRA_SETINTENT_HINT = "setintent_hint";

	private TextView mUsernameTv;
	private TextView mPassHintTv;
	private TextView mAccountWordingTv;
	/**
	 * True when started with the "set_password" extra; read in initView and again in
	 * handleUpdatePasswordBefore.
	 */
	private boolean mSetPwd;
	private String mHint;

	@Override
	protected int getLayoutId() {
		return R.layout.regbymobilesetpwd_reg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHint = getIntent().getStringExtra(EXTRA_SETINTENT_HINT);
		mSetPwd = getIntent().getBooleanExtra("set_password", false);
		initView();
	}

	private View mAccountContainer;

	private void initView() {
		setActionBarTitle(R.string.regbymobile_reg_setpwd_title);
		mUsernameTv = (TextView) findViewById(R.id.username_tv);
		mAccountContainer = findViewById(R.id.account_container);
		mPassHintTv = (TextView) findViewById(R.id.regbymobilerag_pass_hint);
		mAccountWordingTv = (TextView) findViewById(R.id.account_wording);
		if (mHint != null && mHint.length() > 0) {
			mPassHintTv.setText(mHint);
		}
		if (mSetPwd) {
			mAccountContainer.setVisibility(View.GONE);
		} else {
			// Outside set-password mode the account row shows the current user id from the global
			// client info.
			String userId = Global.clientInfo().getUserid();
			mUsernameTv.setText(userId);
		}

		TextView passWording = (TextView) this
				.findViewById(R.id.password_wording);
		TextView confirmPassWording = (TextView) this
				.findViewById(R.id.confirm_wording);

		// All three labels get the width of the widest measured text so the input fields line up.
		// For example, widths 48.5, 60.2 and 72.9 give 72.9, which is truncated to 72 px for each
		// label.
		float accountWord = mAccountWordingTv.getPaint().measureText(
				mAccountWordingTv.getText().toString());
		float passWord = passWording.getPaint().measureText(
				passWording.getText().toString());
		float confirmwordLength = confirmPassWording.getPaint().measureText(
				confirmPassWording.getText().toString());
		float max = Math.max(Math.max(accountWord, passWord), confirmwordLength);
		mAccountWordingTv.setWidth((int) max);
		passWording.setWidth((int) max);
		confirmPassWording.setWidth((int) max);
	}

	@Override
	protected String getPassword() {
		String pass = ((EditText) findViewById(R.id.regbymobilereg_pass_et))
				.getText().toString();
		return pass;
	}

	@Override
	protected String getConfirmPass() {
		String confirmPwd = ((EditText) findViewById(R.id.regbymobilereg_pass_again_et))
				.getText().toString();
		return confirmPwd;
	}

	@Override
	protected void handleCheckPassword(int actionType) {
		switch (actionType) {
		case 1:
			DialogManager.showDialog(this,
					R.string.regbymobile_reg_setpwd_alert_title,
					R.string.regbymobile_reg_setpwd_alert_diff);
			break;
		case 2:
			DialogManager.showDialog(this,
					R.string.regbymobile_reg_setpwd_alert_title,
					R.string.regbymobile_reg_setpwd_alert_more_byte);
			break;
		case 3:
			DialogManager.showDialog(this, R.string.app_err_reg_title,
					R.string.verify_password_all_num_tip);
			break;
		case 4:
			DialogManager.showDialog(this, R.string.app_err_reg_title,
					R.string.verify_password_tip);
			break;

		default:
			break;
		}
	}

	@Override
	protected boolean handleUpdatePasswordBefore(String password) {
		// In set-password mode the password is returned as the "kintent_password" extra with
		// RESULT_OK, and the screen closes. Returning true makes the base class skip the server
		// update.
		if (mSetPwd && password != null) {
			Intent intent = new Intent(this, MobileVerifyUI.class);
			intent.putExtra("kintent_password", password);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.handleUpdatePasswordBefore(password);
	}

	@Override
	protected boolean handleUpdatePasswordResult(String curRequestKey,
			int resultCode, String respDsc) {
		// SetPwdUI calls this with 0 on success, or with the server code or -1 on error. Success
		// closes the screen and returns true. Any other code shows a toast with the code and its
		// message, returns false and leaves the screen open.
		boolean result = true;
		if (resultCode == 0) {
			finish();
		} else {
			ToastUtil.showMessage(getString(R.string.fmt_set_err, resultCode,
					ErrorMessage.getErrorMessage(resultCode)));
			result = false;
		}
		return result;
	}

}
