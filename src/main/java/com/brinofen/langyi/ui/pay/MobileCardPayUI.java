/*
 * Form for paying a package with a phone recharge card. The user enters a card number and a
 * password, both on a numeric keyboard, and the send button stays disabled until both have
 * non-blank text. Sending calls doChargeYeeBao with the "cardtype" and "packageId" extras of the
 * launching intent. The 101039 reply either shows a success dialog that closes the screen or a
 * retry dialog that resends whatever the fields then hold.
 */
package com.brinofen.langyi.ui.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.rtmx.R;

public class MobileCardPayUI extends CASActivity{
	
	/**
	 * Input whose trimmed text is sent as the card password.
	 */
	private CCPFormInputView ccpInputView;

	private CCPFormInputView et_charge_card;
	private Button button;
	
	
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key= document.getRequestKey();
		if(key!=null && key.equals("101039")){
			// Only response code 000000 counts as accepted; any other code offers a retry.
			if(document.getRespCode().equals("000000")){
				DialogManager.showDialog(this, "充值提交成功", "请过2分钟后进入查询余额界面查询结果", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobileCardPayUI.this.finish();
						
					}
				});
			}else{
				showRetryDiaglog();
			}
			
		}
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mobilecard_pay_ui;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("手机充值卡充值");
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
		button = (Button) findViewById(R.id.next_btn);
		et_charge_card = (CCPFormInputView) findViewById(R.id.et_charge_card);
		ccpInputView = (CCPFormInputView) findViewById(R.id.et_charge_kami);
		// Each CCPFormInputView holds an inner EditText with the same edittext id, so the lookup
		// is scoped to each container to set the numeric keyboard on the right field.
		EditText et1 = (EditText) et_charge_card.findViewById(R.id.edittext);
		et1.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		EditText et = (EditText) ccpInputView.findViewById(R.id.edittext);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Starts disabled because both fields are empty; the shared watcher turns it on.
		button.setEnabled(false);
		ccpInputView.addTextChangedListener(textWatcher);
		et_charge_card.addTextChangedListener(textWatcher);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleCharge();
			}
		});
	}
	
	protected void handleCharge() {
		// Values are trimmed before sending, which matches the blank check that enables the
		// button.
		String card = et_charge_card.getText().toString().trim();
		String psw = ccpInputView.getText().toString().trim();
		ContactService.getInstance().doChargeYeeBao(MobileCardPayUI.this,getIntent().getStringExtra("cardtype"),
				getIntent().getStringExtra("packageId"),card, psw);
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
	 * Runs after any edit to either field, e.g. card "123" with password "  " keeps the button
	 * disabled because the trimmed password is empty.
	 */
	public void handlerAfterTextChanged() {
		String text = ccpInputView.getText().toString().trim();
		String text2 = et_charge_card.getText().toString().trim();
		if (text.length() > 0&&text2.length()>0) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}
	
	private void showRetryDiaglog() {
		CCPAlertBuilder mCCPAlertBuilder = new CCPAlertBuilder(this);
		// Confirm resends through handleCharge, so the retry uses the current field contents;
		// cancel only dismisses.
		mCCPAlertBuilder.setMessage("充值失败,是否重试").setPositiveButton(
				R.string.dialog_ok_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleCharge();
					}
				}).setNegativeButton(R.string.dialog_cancel_button, null);
		mCCPAlertBuilder.create().show();

	}
	
}
