/*
 * Account settings screen with three switches named qq, phone and email, each tied to a stored
 * boolean preference. onCreate loads each value, falling back to the setting's default, and shows
 * it on its CCPSwitchBtn. It then attaches a listener that updates the public field and saves the
 * new value with apply. The fields therefore always hold the latest switch state while the screen
 * lives, and onUpdateUI ignores every document.
 */
package com.brinofen.langyi.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.widget.CCPSwitchBtn;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.rtmx.R;

public class SettingMyAccount extends CASActivity {

	public boolean switch_qq, switch_phone, switch_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(R.string.setting_myaccount);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		// The default value is unboxed from Boolean, so each of these settings needs a non-null
		// Boolean default.
		switch_qq = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_QQ
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_QQ.getDefaultValue());
		switch_phone = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_PHONE
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_PHONE.getDefaultValue());
		switch_email = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_EMAIL
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_EMAIL.getDefaultValue());

		// Each listener writes the matching field and its preference.
		CCPSwitchBtn switchView_qq = (CCPSwitchBtn) findViewById(R.id.switchview_qq);
		// The state is shown before any listener exists, so this initial call writes nothing back.
		switchView_qq.setSwitch(switch_qq);
		switchView_qq.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_qq = open;
				// Saved asynchronously with apply; the field and the preference change together on
				// every toggle.
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_QQ.getId(), open).apply();
			}
		});

		CCPSwitchBtn switchView_phone = (CCPSwitchBtn) findViewById(R.id.switchview_phone);
		switchView_phone.setSwitch(switch_phone);
		switchView_phone.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_phone = open;
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_PHONE.getId(), open).apply();
			}
		});

		CCPSwitchBtn switchView_email = (CCPSwitchBtn) findViewById(R.id.switchview_email);
		switchView_email.setSwitch(switch_email);
		switchView_email.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_email = open;
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_EMAIL.getId(), open).apply();
			}
		});

	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_myaccount;
	}

}
