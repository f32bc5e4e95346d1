/*
 * Shows the system settings: contact backup, a reset that clears all instant messages, and two
 * checkboxes for voice play mode and auto-accepting calls. Both checkboxes are loaded from shared
 * preferences in onCreate and read again when tapped. A reset asks for confirmation, then shows a
 * progress dialog and calls ContactService to clear the messages. The dialog is closed in
 * onUpdateUI or onError, and a reply keyed 201027 is followed by an app broadcast.
 */
package com.brinofen.langyi.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.CheckBoxPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.plugin.bakup.ui.ContactSync;
import com.brinofen.rtmx.R;

public class SettingsAboutSystemUI extends CCPPreference {

    private IPreferenceScreen iPreferenceScreen ;
    /**
     * Null until a reset is confirmed; after that it keeps the last progress dialog shown.
     */
    private CCPProgressDialog mProgressDialog;

    @Override
    protected int getPreferencesFromResourceId() {
        return R.xml.settings_pref_system;
    }

    @Override
    protected void onUpdateUI(Document document) throws Exception {
        // Closed before the request key is checked, so the dialog also goes away for replies to
        // other requests.
        dimissDialog();
        if ("201027".equals(document.getRequestKey())) {
            // Sends a broadcast with this action, so receivers registered for it can refresh after
            // the messages are cleared.
            sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE"));
        }
        super.onUpdateUI(document);
    }

    private void dimissDialog() {
        // The null check covers replies that arrive before any reset was confirmed; isShowing
        // skips a dialog that is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onError(String requestKey, Exception e) {
        dimissDialog();
        super.onError(requestKey, e);
    }

    @Override
    protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,Preference preference) {
        // Backup and reset report true; the two checkbox taps leave it false, after re-syncing
        // their state.
        boolean result = false;
        String key = preference.getKey();
        if ("settings_bak_cbook".equals(key)) {
            startActivity(new Intent(this, ContactSync.class));
            result = true;
        } else if ("settings_reset".equals(key)) {
            DialogManager.showDialog(this, "", getString(R.string.settings_reset_warning),
                    getString(R.string.app_clear), getString(R.string.app_cancel), onClickListener, null);
            result = true;
        }else if ("settings_voice_play_mode".equals(key)){
            // Sets the checkbox from the stored value under the same key as the preference.
            initDefaultSettings();
        }else if ("settings_auto_acceptcall".equals(key)){
            SharedPreferences settings=getSharedPreferences();
            iPreferenceScreen = getIPreferenceScreen();
            // The key must map to a CheckBoxPreference in settings_pref_system, or the cast fails.
            CheckBoxPreference autoAcceptCk = (CheckBoxPreference) iPreferenceScreen.getBasePreference("settings_auto_acceptcall");
            settings.getBoolean("settings_auto_acceptcall", false);
            autoAcceptCk.setChecked(settings.getBoolean("settings_auto_acceptcall", false));
        }
        return result;
    }

    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stored in the field before the request starts, so dimissDialog can close it when the
            // reply or error comes back.
            mProgressDialog = DialogManager.showProgressDialog(SettingsAboutSystemUI.this, getString(R.string.app_waiting), false, null);
            ContactService.getInstance().clearAllIMessage(SettingsAboutSystemUI.this);
        }
    };


    private void initAutoAcceptSetting(){
        SharedPreferences settings = getSharedPreferences();
        iPreferenceScreen = getIPreferenceScreen();
        CheckBoxPreference autoAcceptCk = (CheckBoxPreference) iPreferenceScreen.getBasePreference("settings_auto_acceptcall");
        settings.getBoolean("settings_auto_acceptcall", false);
        autoAcceptCk.setChecked(settings.getBoolean("settings_auto_acceptcall", false));
    }

    private void initDefaultSettings(){
        SharedPreferences settings = getSharedPreferences();
        iPreferenceScreen = getIPreferenceScreen();
        CheckBoxPreference  voiceModeCK = (CheckBoxPreference) iPreferenceScreen.getBasePreference("settings_voice_play_mode");
        settings.getBoolean("settings_voice_play_mode", false);//第二个参数代表  如果没有此键时候默认值
        voiceModeCK.setChecked(settings.getBoolean("settings_voice_play_mode", false));
    }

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
        // Both checkboxes start from their stored values, which default to false when the key is
        // absent.
        initDefaultSettings();
        initAutoAcceptSetting();
    }

}
