package com.brinofen.langyi.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.widget.CCPSwitchBtn;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.rtmx.R;

/**
 * Account screen with three switches whose state is held in the public fields.
 */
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

		// The default must be a Boolean. A null default throws NullPointerException on unboxing,
		// and any other type throws ClassCastException.
		switch_qq = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_QQ
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_QQ.getDefaultValue());
		switch_phone = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_PHONE
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_PHONE.getDefaultValue());
		switch_email = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_EMAIL
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_EMAIL.getDefaultValue());

		// switchView_news holds the qq switch, despite its name. Its listener only writes
		// switch_qq.
		CCPSwitchBtn switchView_news = (CCPSwitchBtn) findViewById(R.id.switchview_qq);
		switchView_news.setSwitch(true);
		switchView_news.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_qq = open;
			}
		});

		// switchView_voice holds the phone switch and only writes switch_phone.
		CCPSwitchBtn switchView_voice = (CCPSwitchBtn) findViewById(R.id.switchview_phone);
		switchView_voice.setSwitch(true);
		switchView_voice.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_phone = open;
			}
		});

		// switchView_shake holds the email switch and only writes switch_email.
		CCPSwitchBtn switchView_shake = (CCPSwitchBtn) findViewById(R.id.switchview_email);
		switchView_shake.setSwitch(true);
		switchView_shake.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_email = open;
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
