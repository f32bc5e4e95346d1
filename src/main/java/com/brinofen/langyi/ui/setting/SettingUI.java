/*
 * Shows the top-level settings screen from a preference resource, sends taps on its entries to
 * sub-screens, and handles leaving the account. The logout entry opens a custom dialog with two
 * actions. Logout sends a request through ContactService and then waits for onUpdateUI, where a
 * reply keyed 201026 destroys the database, overwrites the stored mobile number and kills the
 * process. Exit saves a fully-exit flag, destroys the SDK and brings the launcher back. The about
 * entry shows a "new" badge whenever the system config flag version_update is set.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.IconPreference;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.preference.SystemConfigPrefs;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

import java.io.InvalidClassException;

public class SettingUI extends CCPPreference {
    private IPreferenceScreen mIPreferenceScreen;
    /**
     * Replaced each time displayLogoutDialog runs; both click listeners dismiss it, so they depend
     * on the dialog having been created before their buttons can be tapped.
     */
    private CCPAlertDialog mLogoutDialog;
    private final View.OnClickListener mLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLogoutDialog.dismiss();
            doSwitchLogout();
        }
    };

    private final View.OnClickListener mExitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLogoutDialog.dismiss();
            try {
                // savePreference can throw InvalidClassException, caught below; when it does, the
                // SDK is not destroyed and this screen stays open.
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FULLY_EXIT, true, true);
                CCPAppManager.destroySDK();
                Intent intent = new Intent(SettingUI.this, LauncherUI.class);
                // CLEAR_TOP removes the activities above an existing LauncherUI in the task, so
                // the launcher comes to the front with the Intro_Switch extra set.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Intro_Switch", true);
                getActionBarActivityContext().startActivity(intent);
                finish();
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.app_set);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });
        initCCPUpdate();
    }

    private void initCCPUpdate() {
        mIPreferenceScreen = getIPreferenceScreen();
        // The key settings_about_ccp must exist in settings_pref and be an IconPreference, or the
        // cast or the calls below fail.
        IconPreference aboutCCP = (IconPreference) mIPreferenceScreen.getBasePreference("settings_about_ccp");
        // Defaults to false when the flag was never stored, so the badge stays hidden until
        // something records an available update.
        boolean versionUpdate = SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false);

        if (versionUpdate) {
            aboutCCP.setNewVisibility(View.VISIBLE);
            aboutCCP.setNewlyText(getString(R.string.app_new), R.drawable.new_tips_bg);
        } else {
            aboutCCP.setNewVisibility(View.GONE);
            // Clears the badge text and passes -1 in place of a background drawable id.
            aboutCCP.setNewlyText("", -1);
        }
    }

    @Override
    protected int getPreferencesFromResourceId() {
        return R.xml.settings_pref;
    }

    @Override
    protected void onUpdateUI(Document document) throws Exception {
        super.onUpdateUI(document);
        // The progress shown by doSwitchLogout is closed for every reply, whatever its request
        // key.
        closeConnectionProgress();

        if ("201026".equals(document.getRequestKey())) {
            SQLiteManager.getInstance().destroy();
            CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM, "0000", true);
            // The database and the placeholder mobile number are written before the process is
            // killed, so both changes happen before it ends.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            CASApplication.isLogout = true;
        }
    }

    @Override
    protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), key + " item has been clicked!");
        // Account info and unknown keys report false; every other handled key falls through to the
        // final return true.
        if ("settings_account_info".equals(key)) {
            CCPAppManager.startActivity(this, SettingsAccountInfoUI.class);
            return false;
        } else if ("settings_notification_preference".equals(key)) {
            startActivity(new Intent(this, SettingsNotificationUI.class));
        } else if ("settings_about_ccp".equals(key)) {
            startActivity(new Intent(this, SettingsAboutCCPUI.class));
        } else if ("settings_about_system".equals(key)) {
            startActivity(new Intent(this, SettingsAboutSystemUI.class));
        } else if ("settings_logout".equals(key)) {
            displayLogoutDialog();
        } else {
            return false;
        }
        return true;
    }

    private void displayLogoutDialog() {
        CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
        // Inflated without a parent, so the dialog's custom view takes its layout from the
        // builder.
        View logoutView = View.inflate(this, R.layout.logout_menu_view, null);
        logoutView.findViewById(R.id.menu_logout).setOnClickListener(mLogoutClickListener);
        logoutView.findViewById(R.id.menu_exit).setOnClickListener(mExitClickListener);
        alertBuilder.setCustomView(logoutView);
        mLogoutDialog = alertBuilder.create();
        mLogoutDialog.show();
    }

    private void doSwitchLogout() {
        // The progress stays visible until onUpdateUI closes it when the logout reply arrives.
        showConnectionProgress(0, getString(R.string.settings_logout));
        ContactService.getInstance().doLogoutRequest(this);
    }


}
