/*
 * Builds the about screen. It loads a preference resource, fills the header with the trimmed app
 * version, and keeps either the check-for-update row or the update-available row, depending on the
 * stored version_update flag. Taps open a whats-new page, run an update check with a progress
 * dialog, or launch the updater, instructions or feedback screens. As the CheckVersionUpdate
 * callback, onUpdateVersoin rebuilds the whole screen, so a finished check changes which update
 * row is shown.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.IconPreference;
import com.brinofen.langyi.ui.base.preference.IconSummaryPreference;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.plugin.updater.AppUpdaterUI;
import com.brinofen.langyi.ui.plugin.updater.CheckVersionUpdate;
import com.brinofen.langyi.ui.plugin.updater.Updater;
import com.brinofen.langyi.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.langyi.ui.preference.SystemConfigPrefs;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

public class SettingsAboutCCPUI extends CCPPreference implements CheckVersionUpdate{
	private IPreferenceScreen mPreferenceScreen;
	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_about_ccp;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,	Preference preference) {
		// Stays true for every recognised key, including the whats-new entry when nothing is
		// started.
		boolean result = true;
		String key = preference.getKey();
		if("funtion_about_ccp".equals(key)) {
			// A need_wizard string of "0" makes the whats-new entry do nothing, while the tap
			// still reports as handled.
			if(!"0".equals(getResources().getString(R.string.need_wizard))){
                Intent intent = new Intent(SettingsAboutCCPUI.this,WhatsNewUI.class);
                intent.putExtra("new_user",false);
                startActivity(intent);
			}
		}else if("funtion_check_update".equals(key)) {
			Updater updaterDialog = Updater.showWithProgress(SettingsAboutCCPUI.this, null);
			// The callback is registered before beginUpdate starts, so onUpdateVersoin can rebuild
			// the rows when the check completes.
			updaterDialog.setCallBack(this);
			updaterDialog.beginUpdate(1);
		}else if("funtion_update".equals(key)) {
			// Started from the application context, not from an activity, which is why
			// FLAG_ACTIVITY_NEW_TASK is added; the same applies to the two branches below.
			CCPAppManager.getContext().startActivity(new Intent(CCPAppManager.getContext(), AppUpdaterUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if("settings_instructions".equals(key)) {
			CCPAppManager.getContext().startActivity(new Intent(CCPAppManager.getContext(),MoneyUI.class ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if("settings_feedback".equals(key)) {
			CCPAppManager.getContext().startActivity(new Intent(CCPAppManager.getContext(),HelpUI.class ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else {
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_what_new);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		setDefaultSettings();
	}
	
	private void setDefaultSettings() {
		mPreferenceScreen = getIPreferenceScreen();
		// Clearing and reloading lets the method run again from onUpdateVersoin without
		// duplicating rows or bringing back rows removed on an earlier pass.
		mPreferenceScreen.removeAll();
		mPreferenceScreen.addPreferencesFromResource(getPreferencesFromResourceId());
		
		SettingsAboutCCPHeaderPreference versionPref = (SettingsAboutCCPHeaderPreference) mPreferenceScreen.getBasePreference("settings_about_ccp_header");
		String fullVersion = Global.getVersion();
		// Cuts the version at the first "_r", so "2.1.0_r15" becomes "2.1.0"; a version without
		// "_r" is used unchanged.
		if(!TextUtils.isEmpty(fullVersion)
				&& fullVersion.indexOf("_r") != -1) {
			fullVersion = fullVersion.substring(0, fullVersion.indexOf("_r"));
		}
		versionPref.setVersion(fullVersion);
		
		boolean update = SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false);
		IconSummaryPreference iconSummaryPreference = (IconSummaryPreference)mPreferenceScreen.getBasePreference("funtion_update");
		IconPreference checkUpdate = (IconPreference)mPreferenceScreen.getBasePreference("funtion_check_update");
		// Exactly one of the two update rows survives. With an update available, the check row
		// goes and the update row shows the badge and the client version as its right-hand
		// summary.
		if(update) {
			mPreferenceScreen.removePreference(checkUpdate);
			iconSummaryPreference.setNewlyVisible();
			iconSummaryPreference.setNewly(getString(R.string.app_new),R.drawable.new_tips_bg);
			iconSummaryPreference.setSummary(Global.clientInfo().getClientVersion());
			iconSummaryPreference.setRightSummaryVisible();
		}else {
			mPreferenceScreen.removePreference(iconSummaryPreference);
		}
		// Needed so the list redraws after the rows are removed and changed.
		mPreferenceScreen.notifyDataSetChanged();
	}

	@Override
	public void onUpdateVersoin() {
		setDefaultSettings();
	}
}
