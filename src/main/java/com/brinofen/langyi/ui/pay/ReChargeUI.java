/*
 * Top-up screen for the app's own recharge cards. It displays the phone number from
 * CASApplication, takes one numeric code and sends it through doReCharge. Each 301001 reply is
 * read as a ChargeResultInfo and shown as a success dialog that lists the two balances and the
 * remaining days. Confirming the dialog closes the screen.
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
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.pay.ChargeResultInfo;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.rtmx.R;

public class ReChargeUI extends CASActivity{
	
	private TextView tvPhone;

	private CCPFormInputView ccpInputView;
	private Button button;
	
	
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key= document.getRequestKey();
		// No response code is checked here; any reply under this key leads to the success dialog.
		if(key!=null && key.equals("301001")){
			ChargeResultInfo  mChargeResultInfo = (ChargeResultInfo)document;
			String notice = getFullString(mChargeResultInfo.getBalance(), mChargeResultInfo.getGiftBalance(), mChargeResultInfo.getLeftday());
			DialogManager.showDialog(this, "充值成功", notice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.charge_ui;
	}

	/**
	 * Joins the three values with fixed labels, e.g. ("10", "5", "30") gives
	 * 主账号余额10元,副账户余额5元,剩余天数30; a null value shows up as the text null.
	 */
	private String getFullString(String mainAcccount, String subAccount,
			String leftday) {
		return "主账号余额" + mainAcccount + "元," + "副账户余额" + subAccount + "元,"
				+ "剩余天数" + leftday;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.recharge));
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
		tvPhone = (TextView) findViewById(R.id.tv_charge_phonenum);
		button = (Button) findViewById(R.id.next_btn);
		ccpInputView = (CCPFormInputView) findViewById(R.id.et_charge_kami);
		// The numeric input type is set on the inner EditText of the form view, found by its
		// edittext id.
		EditText et = (EditText) ccpInputView.findViewById(R.id.edittext);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		tvPhone.setText(CASApplication.getPhoneNum());
		button.setEnabled(false);
		ccpInputView.addTextChangedListener(textWatcher);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleCharge();
			}
		});
	}
	
	/**
	 * Sends the trimmed code; the button is enabled only while that trimmed text is non-empty.
	 */
	protected void handleCharge() {
		String text = ccpInputView.getText().toString().trim();
		ContactService.getInstance().doReCharge(ReChargeUI.this, text);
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

	public void handlerAfterTextChanged() {
		String text = ccpInputView.getText().toString().trim();

		if (text.length() <= 0) {
			button.setEnabled(false);
		} else {
			button.setEnabled(true);
		}
	}
}
