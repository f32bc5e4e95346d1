/*
 * Notification settings screen with switches for news, voice and shake reminders, each mirrored in
 * a public field and a stored boolean preference. onCreate reads all three values, falling back to
 * each setting's default, and puts them on the matching CCPSwitchBtn. It then attaches one
 * listener per switch that writes the new state to the field and to the preference through apply.
 * Nothing else changes these values here, and onUpdateUI ignores every document.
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

public class SettingNewsRemindUI extends CASActivity {

	public boolean switch_news, switch_voice, switch_shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_news_notice);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		// The cast requires each notice setting's default to be a non-null Boolean, or unboxing
		// fails.
		switch_news = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_NEWS_NOTICE.getId(),(Boolean) CCPPreferenceSettings.SETTINGS_NEWS_NOTICE.getDefaultValue());
		switch_voice = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_VOICE_NOTICE.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_VOICE_NOTICE.getDefaultValue());
		switch_shake = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_SHAKE_NOTICE.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_SHAKE_NOTICE.getDefaultValue());

		// Each listener writes the matching field and its preference: news, voice and shake set
		// switch_news, switch_voice and switch_shake.
		CCPSwitchBtn switchView_news = (CCPSwitchBtn) findViewById(R.id.switchview_news);
		// The switch is set before its listener is registered, so loading the stored value does
		// not save it again.
		switchView_news.setSwitch(switch_news);
		switchView_news.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_news = open;
				// apply saves without waiting for the disk write; reading the preference
				// afterwards already returns the new value.
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_NEWS_NOTICE.getId(), open).apply();
			}
		});

		CCPSwitchBtn switchView_voice = (CCPSwitchBtn) findViewById(R.id.switchview_voice);
		switchView_voice.setSwitch(switch_voice);
		switchView_voice.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_voice = open;
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_VOICE_NOTICE.getId(), open).apply();
			}
		});

		CCPSwitchBtn switchView_shake = (CCPSwitchBtn) findViewById(R.id.switchview_shake);
		switchView_shake.setSwitch(switch_shake);
		switchView_shake.setOnSwitchChangeListener(new CCPSwitchBtn.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				switch_shake = open;
				CCPPreferences.getSharedPreferencesEditor().putBoolean(CCPPreferenceSettings.SETTINGS_SHAKE_NOTICE.getId(), open).apply();
			}
		});

	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_news_remindui;
	}

}
