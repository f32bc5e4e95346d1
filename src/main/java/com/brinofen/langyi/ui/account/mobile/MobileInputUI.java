package com.brinofen.langyi.ui.account.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.AuthCode;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * Finding a password back, step one: the mobile number. The service sends a code to a registered
 * number and MobileVerifyUI goes on from there; this screen closes once that one reports success.
 */
public class MobileInputUI extends CASActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_VERIFY = 0x1b;
	private EditText mMobileEt;
	private String mMobile;

	@Override
	protected int getLayoutId() {
		return R.layout.login_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Purpose 2 comes from the "by account" item, 1 (also the default) from "by mobile".
		setActionBarTitle(getIntent().getIntExtra("mobile_input_purpose", 1) == 2 ? R.string.reg_forgetpwd_ccp
				: R.string.reg_forgetpwd_bymobile);
		mMobileEt = (EditText) findViewById(R.id.login_mobile_et);
		Button next = (Button) findViewById(R.id.login_btn);
		next.setEnabled(true);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mMobile = mMobileEt.getText().toString().trim();
		if (TextUtils.isEmpty(mMobile)) {
			ToastUtil.showMessage(R.string.input_filter);
		} else if (!CheckUtil.checkMDN(mMobile)) {
			ToastUtil.showMessage(R.string.regbymobile_reg_mobile_format_err_msg);
		} else {
			hideSoftKeyboard();
			ContactService.getInstance().doRegister(this, mMobile, 0);
		}
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		if ("101010".equals(doc.getRequestKey())) {
			// Type 1 marks a registered number, the only kind with a password to set again.
			if (((AuthCode) doc).getType() == 1) {
				Intent intent = new Intent(this, MobileVerifyUI.class);
				intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), mMobile);
				startActivityForResult(intent, REQUEST_CODE_VERIFY);
			} else {
				ToastUtil.showMessage(R.string.mobile_input_not_regist);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_VERIFY && resultCode == RESULT_OK) {
			finish();
		}
	}
}
