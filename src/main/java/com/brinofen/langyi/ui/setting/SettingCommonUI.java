/*
 * Settings screen with three on/off switches for microphone, auto and clear options, each bound to
 * a stored boolean preference. onCreate reads each value from CCPPreferences, using the setting's
 * default when none is stored, and shows it on the matching CCPSwitchBtn. It then registers a
 * listener that copies each change into the public field and saves it with apply. The public
 * fields mirror the stored values while the screen is open, and documents passed to onUpdateUI are
 * ignored.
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

public class SettingCommonUI extends CASActivity {
	public boolean switch_mic, switch_auto, switch_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_about_system);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		// Each default is cast to Boolean, so every setting's default value must be a non-null
		// Boolean or the unboxing fails.
		switch_mic = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_MIC.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_MIC.getDefaultValue());
		switch_auto = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_AUTO
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_AUTO.getDefaultValue());
		switch_clear = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_CLEAR
				.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_CLEAR.getDefaultValue());

		// Each listener writes the matching field and its preference.
		CCPSwitchBtn switchView_mic = (CCPSwitchBtn) findViewById(R.id.switchview_mic);
		// The starting position is set before the listener is attached, so setting it cannot
		// trigger a write.
		switchView_mic.setSwitch(switch_mic);
		switchView_mic.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_mic = open;
				// apply queues the write without blocking the switch callback; the new value is
				// visible to later reads at once.
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_MIC.getId(), open).apply();
			}
		});

		CCPSwitchBtn switchView_auto = (CCPSwitchBtn) findViewById(R.id.switchview_auto);
		switchView_auto.setSwitch(switch_auto);
		switchView_auto.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_auto = open;
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_AUTO.getId(), open).apply();
			}
		});

		CCPSwitchBtn switchView_clear = (CCPSwitchBtn) findViewById(R.id.switchview_clear);
		switchView_clear.setSwitch(switch_clear);
		switchView_clear.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_clear = open;
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_CLEAR.getId(), open).apply();
			}
		});

	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_commonui;
	}
}
