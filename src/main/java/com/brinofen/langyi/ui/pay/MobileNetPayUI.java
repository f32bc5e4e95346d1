/*
 * Data flow recharge screen. It shows the user id as the phone number, takes one code and sends it
 * with that id through doReChargeFlow. The 301005 reply is read as a ChargeResultInfo. Code 000000
 * shows a dialog that closes the screen, and any other code toasts the server's description.
 */
package com.brinofen.langyi.ui.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.pay.ChargeResultInfo;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

public class MobileNetPayUI extends CASActivity{
	private Button next_btn;
	private CCPFormInputView et_charge_kami;
	
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key= document.getRequestKey();
		if(key!=null && key.equals("301005")){
			
			// The cast assumes every 301005 reply is a ChargeResultInfo; any other Document type
			// under this key throws ClassCastException.
			ChargeResultInfo mChargeResultInfo = (ChargeResultInfo) document;
			if("000000".equals(mChargeResultInfo.getRespCode())){
				DialogManager.showDialog(this, "充值成功", getResources().getString(R.string.netpay_notice), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobileNetPayUI.this.finish();
					}
				});
			}else{
				// The failure text comes straight from the response's description field.
				ToastUtil.showMessage(mChargeResultInfo.getRespDesc());
			}
			
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mobilenet_pay_ui;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("流量充值");
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				backDismiss();
				return true;
			}
		});
		initViews();
	}


	private void initViews() {
		next_btn = (Button) findViewById(R.id.next_btn);
		// Disabled until the watcher sees non-blank text.
		next_btn.setEnabled(false);
		TextView tv_charge_phonenum = (TextView) findViewById(R.id.tv_charge_phonenum);
		// The same user id is displayed here and sent with the request.
		tv_charge_phonenum.setText(Global.clientInfo().getUserid());
		et_charge_kami = (CCPFormInputView) findViewById(R.id.et_charge_kami);
		et_charge_kami.addTextChangedListener(textWatcher);
		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check uses the untrimmed text, while the button state uses trimmed text.
				// The code is sent trimmed.
				if (!TextUtils.isEmpty(et_charge_kami.getText())) {
					
					ContactService.getInstance().doReChargeFlow(
							MobileNetPayUI.this, Global.clientInfo()
									.getUserid(), et_charge_kami.getText().toString().trim());
				}
			}
		});

	}
	
	
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			handlerAfterTextChanged();
		}
	};

	/**
	 * Enables the button only when the trimmed text is non-empty, so "   " keeps it disabled.
	 */
	public void handlerAfterTextChanged() {
		String text = et_charge_kami.getText().toString().trim();
		if (text.length() <= 0) {
			next_btn.setEnabled(false);
		} else {
			next_btn.setEnabled(true);
		}
	}
}
