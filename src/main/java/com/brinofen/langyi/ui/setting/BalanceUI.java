/*
 * Shows the account balance as a preference screen built from settings_balance_info. onCreate
 * looks up three rows by key and then asks ContactService for the balance, with this activity as
 * the target; a document with request key 301000 reaching onUpdateUI fills those rows' summaries
 * with balance, gift balance and days left. Clicking the bill_info or recharge_history row opens
 * the matching screen through CCPAppManager.
 */
package com.brinofen.langyi.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.BalanceInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.rtmx.R;

public class BalanceUI extends CCPPreference {

	private IPreferenceScreen mIPreferenceScreen;

	private Preference mobilePref;
	private Preference letter;
	private Preference leftday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(this.getString(R.string.balance));
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				backDismiss();
				return true;
			}
		});
		// Rows must be resolved before the request goes out, because onUpdateUI writes into
		// mobilePref, letter and leftday without null checks.
		initViews();
		ContactService.getInstance().doSearchBalance(this);
	}

	private void setAccountInfo() {
		mobilePref = mIPreferenceScreen
				.getBasePreference("bill_main");
		letter = mIPreferenceScreen
				.getBasePreference("bill_letter");		
		leftday = mIPreferenceScreen
				.getBasePreference("bill_days");
		
	}

	@Override
	protected void onResume() {		
		super.onResume();

	}

	private void initViews() {
		mIPreferenceScreen = getIPreferenceScreen();
		setAccountInfo();

	}

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_balance_info;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
			Preference preference) {
		if ("bill_info".equals(preference.getKey())) {
			CCPAppManager.doViewBillInfo(this);
		} else if ("recharge_history".equals(preference.getKey())) {
			CCPAppManager.doViewReChargeHistoryUI(this);
		}
		return false;
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key = document.getRequestKey();
		// A null key or any other key is ignored; the cast relies on a 301000 document being a
		// BalanceInfo.
		if (key != null && key.equals("301000")) {
			BalanceInfo balanceInfo = (BalanceInfo) document;
			mobilePref.setSummary(balanceInfo.getBalance());
			letter.setSummary(balanceInfo.getGiftBalance());
			leftday.setSummary(balanceInfo.getLeftdays());
			// Redraws the list so the new summaries appear.
			mIPreferenceScreen.notifyDataSetChanged();
		}
	}

}
