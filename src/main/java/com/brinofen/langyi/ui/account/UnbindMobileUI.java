/*
 * First step of changing the bound mobile number. The number field is prefilled with the current
 * user id, the code button requests a verification code for that number, and the next button sends
 * the entered code to verify the old number. Replies come through onUpdateUI. A successful code
 * request shows a toast, and a verification reply with a non-empty description opens
 * BindNewMobileUI and closes this screen.
 */
package com.brinofen.langyi.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPFormMobileInputView;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

public class UnbindMobileUI extends CASActivity implements View.OnClickListener {

	public final static String TAG = LogUtil
			.getLogUtilsTag(UnbindMobileUI.class);
	public CCPProgressDialog mProgressDialog;

	public Button mRegNext;
	private EditText mobilephone_et;
	private EditText validatecode_et;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Any progress dialog still showing is dismissed first, whatever the reply is.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if ("101010".equals(doc.getRequestKey())) {
			// The toast says the verification code was obtained.
			ToastUtil.showMessage("获取验证码成功");
		} else if ("101035".equals(doc.getRequestKey())) {
			// If the response description is empty, the verification reply is ignored and the
			// screen stays open.
			if (!TextUtils.isEmpty(doc.getRespDesc())) {
				ToastUtil.showMessage(doc.getRespDesc());
				startActivity(new Intent(getApplicationContext(),
						BindNewMobileUI.class));
				// Finishing after starting the next screen means going back from BindNewMobileUI
				// does not return here.
				finish();
			}
		}
	}

	private final AuthCodeContentObserver.OnAuthCodeListener onAuthCodeListener = new AuthCodeContentObserver.OnAuthCodeListener() {
		@Override
		public void onAuthCode(final String num) {
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.unbindmobile;
	}

	private final CCPFormMobileInputView.onFormMobileViewInputChangeListener mOnInputChangeListener = new CCPFormMobileInputView.onFormMobileViewInputChangeListener() {
		@Override
		public void onInputChange(CharSequence text) {
		}
	};

	private Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {

		mRegNext = (Button) findViewById(R.id.reg_next);
		mobilephone_et = (EditText) findViewById(R.id.mobilephone_et);
		mobilephone_et.setText(Global.clientInfo().getUserid());
		validatecode_et = (EditText) findViewById(R.id.validatecode_et);
		String mTitle = getString(R.string.unbindemobile_title);
		setActionBarTitle(mTitle);
		// 绑定事件
		mRegNext.setOnClickListener(this);
		findViewById(R.id.getcode_btn).setOnClickListener(this);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other screens are only logged.
		LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode="
				+ resultCode + ", data=" + data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The soft keyboard is shown on every resume, not only on first open.
		showSoftKeyboard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_btn: // 获取验证码
			// The code request goes through doRegister with 0 as the last argument. It uses the
			// number as the field currently reads, which may differ from the prefilled user id if
			// it was edited.
			ContactService.getInstance().doRegister(this,
					mobilephone_et.getText().toString(), 0);
			break;
		case R.id.reg_next: // 下一步
			// An empty code stops here with a "code cannot be empty" toast and sends no request.
			if (TextUtils.isEmpty(validatecode_et.getText())) {
				ToastUtil.showMessage("验证码不能为空");
				return;
			}
			ContactService.getInstance().doVerifyOldNumber(this,
					validatecode_et.getText().toString());
			break;

		default:
			break;
		}
	}
}
