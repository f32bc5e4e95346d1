/*
 * The screen inflates its rows from an XML preference resource. onResume rewrites the account
 * row's summary from the client info, and onPreferenceClick maps three row keys to the screens
 * they open. Any other key is reported as not handled.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.account.RegByMobileSetPwdUI;
import com.brinofen.langyi.ui.account.UnbindMobileUI;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.setting.tools.SettingsPrefKeyTools;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

/**
 * Account screen: the account with its personal info, the bound mobile number and the password.
 */
public class SettingsAccountInfoUI extends CCPPreference {

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_account_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_account_info_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a newly bound number shows.
		getIPreferenceScreen().getBasePreference(SettingsPrefKeyTools.SETTINGS_UIN).setSummary(Global.clientInfo().getUserid());
		// Redraws the rows so that the summary just set becomes visible.
		getIPreferenceScreen().notifyDataSetChanged();
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen screen, Preference preference) {
		String key = preference.getKey();
		if (SettingsPrefKeyTools.SETTINGS_UIN.equals(key)) {
			// The account row opens the personal info screen through CCPAppManager.
			CCPAppManager.doViewSettingsPersonalInfoUI(this);
		} else if (SettingsPrefKeyTools.SETTINGS_modify_phonenumber.equals(key)) {
			// The mobile number row opens the unbind screen, where the bound number is changed.
			startActivity(new Intent(this, UnbindMobileUI.class));
		} else if (SettingsPrefKeyTools.SETTINGS_INDEPENDENT_PASSWORD.equals(key)) {
			// Without the set_password extra the screen changes the password with the old one.
			startActivity(new Intent(this, RegByMobileSetPwdUI.class));
		} else {
			// Keys other than these three are reported as not handled.
			return false;
		}
		// Reached only for the three handled keys.
		return true;
	}
}
