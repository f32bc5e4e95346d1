/*
 * Shows the notification, call-mode and data settings screen and keeps each checkbox in step with
 * the values saved in SharedPreferences. initDefaultSettings rebuilds the whole preference list
 * from XML and re-applies the saved values. It removes the sound, shake, active-time and ringtone
 * entries when new-message notification is off, so several click branches call it again after a
 * toggle. It also caches mIPreferenceScreen and sharedPreferences, which is why onCreate runs it
 * before any click handler reads them. The three dial-mode checkboxes are kept mutually exclusive
 * on screen and in storage. The reset entry asks for confirmation, shows a progress dialog and has
 * ContactService clear all messages; onUpdateUI closes that dialog when a result arrives.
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
import com.brinofen.langyi.utils.CCPVibrateUtil;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

import java.util.LinkedList;

public class SettingsNotificationUI extends CCPPreference {

	/**
	 * Set by each initDefaultSettings call; the dial-mode and auto-accept branches use it
	 * directly, so they depend on onCreate having run first.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Created when the user confirms the reset dialog and closed by dimissDialog once onUpdateUI
	 * receives a result.
	 */
	private CCPProgressDialog mProgressDialog;
	/**
	 * Reassigned on every rebuild; lookups by key return entries of the list as it was last
	 * rebuilt.
	 */
	IPreferenceScreen mIPreferenceScreen;

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_notification;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "" + key
				+ "item has been clicked!");
		// Rebuilding first adds or removes the sound and shake group to match the new stored
		// value; the enable step then reads the checked state from the clicked preference object.
		// It always returns true.
		if ("settings_new_msg_notification".equals(key)) {
			initDefaultSettings();
			return setSoundShakePrefEnabled(((CheckBoxPreference) preference)
					.isChecked());
		} else if ("settings_sound".equals(key)) {
			// Rebuilding makes the ringtone entry appear or disappear to match the new sound
			// setting.
			initDefaultSettings();
			return true;
		} else if ("settings_shake".equals(key)) {
			// Reads the shake flag with a default of false and passes it to CCPVibrateUtil.shake.
			boolean isShake = this.getSharedPreferences().getBoolean(
					preference.getKey(), false);
			CCPVibrateUtil.shake(this, isShake);
			return true;
		} else if ("settings_active_time".equals(key)) {
			startActivity(new Intent(this, SettingsActiveTimeUI.class));
			return true;
		} else if ("settings_notification_ringtone".equals(key)) {
			startActivity(new Intent(this, SettingsRingtoneUI.class));
			return true;
		} else if ("settings_enterprise_notify".equals(key)) {
			// Three option labels in this order; index 0 is passed as the preselected choice.
			LinkedList<CharSequence> names = new LinkedList<CharSequence>();
			names.add(getString(R.string.settings_plugings_disturb_on));
			names.add(getString(R.string.settings_plugings_disturb_on_night));
			names.add(getString(R.string.settings_plugings_disturb_off));
			DialogManager.showDialog(this, getString(R.string.settings_enterprise_notify),
					names, 0, getString(R.string.settings_enterprise_disturb_time_tip),
					new DialogManager.OnSingleClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
						}
					});
		} else if ("settings_dial_mod_auto".equals(key)) {
			// 处理“自动选择呼叫方式”主呼叫⽅方式
			CheckBoxPreference backPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_backcall");
			// Each of the three dial-mode branches unchecks the other two boxes, refreshes the
			// list and writes all three keys in one commit, so exactly one stored flag is true.
			// For example, tapping direct stores backcall=false, auto=false, direct=true.
			CheckBoxPreference directPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_direct");
			backPreference.setChecked(false);
			directPreference.setChecked(false);
			mIPreferenceScreen.notifyDataSetChanged();
			sharedPreferences.edit()
					.putBoolean("settings_dial_mod_backcall", false)
					.putBoolean("settings_dial_mod_direct", false)
					.putBoolean("settings_dial_mod_auto", true).commit();
			return true;
		} else if ("settings_dial_mod_direct".equals(key)) {
			// 处理“直拨”呼叫方式
			CheckBoxPreference autoPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_auto");
			CheckBoxPreference backPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_backcall");
			autoPreference.setChecked(false);
			backPreference.setChecked(false);
			mIPreferenceScreen.notifyDataSetChanged();
			sharedPreferences.edit()
					.putBoolean("settings_dial_mod_backcall", false)
					.putBoolean("settings_dial_mod_auto", false)
					.putBoolean("settings_dial_mod_direct", true).commit();
			return true;
		} else if ("settings_dial_mod_backcall".equals(key)) {
			// 处理“回拨”呼叫方式
			CheckBoxPreference directPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_direct");
			CheckBoxPreference autoPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_auto");
			directPreference.setChecked(false);
			autoPreference.setChecked(false);
			mIPreferenceScreen.notifyDataSetChanged();
			sharedPreferences.edit()
					.putBoolean("settings_dial_mod_auto", false)
					.putBoolean("settings_dial_mod_direct", false)
					.putBoolean("settings_dial_mod_backcall", true).commit();
			return true;
		} else if ("settings_bak_cbook".equals(key)) {
			startActivity(new Intent(this, ContactSync.class));
			return true;
		} else if ("settings_reset".equals(key)) {
			// The empty title and the null second listener mean only the clear button runs
			// onClickListener.
			DialogManager.showDialog(this, "", getString(R.string.settings_reset_warning),
					getString(R.string.app_clear), getString(R.string.app_cancel),
					onClickListener, null);
			return true;
		} else if ("settings_voice_play_mode".equals(key)) {
			// Rebuilds the list and then falls through to return false.
			initDefaultSettings();
		} else if ("settings_auto_acceptcall".equals(key)) {
			CheckBoxPreference autoAcceptCK = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_auto_acceptcall");
			boolean isCheck = sharedPreferences.getBoolean(
					"settings_auto_acceptcall", false);
			autoAcceptCK.setChecked(isCheck);
			sharedPreferences.edit().putBoolean("settings_auto_acceptcall", isCheck)
					.commit();
		}
		// Reached by the enterprise-notify, voice-mode and auto-accept branches and by any unknown
		// key.
		return false;
	}

	/**
	 * Opens the progress dialog before starting the clear; the result comes back through
	 * onUpdateUI, which closes it.
	 */
	private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mProgressDialog = DialogManager.showProgressDialog(SettingsNotificationUI.this,
					getString(R.string.app_waiting), false, null);
			ContactService.getInstance().clearAllIMessage(SettingsNotificationUI.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_notification);
		initDefaultSettings();
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
	}

	/**
	 * removeAll before re-adding from the resource undoes earlier removals, so every call starts
	 * from the full XML list and then prunes it again.
	 */
	private void initDefaultSettings() {
		mIPreferenceScreen = getIPreferenceScreen();
		sharedPreferences = getSharedPreferences();
		mIPreferenceScreen.removeAll();
		mIPreferenceScreen.addPreferencesFromResource(getPreferencesFromResourceId());
		// 自动接听
		CheckBoxPreference cbx = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("settings_auto_acceptcall");
		final boolean isAutoAcceptCall = sharedPreferences.getBoolean(
				"settings_auto_acceptcall", false);
		cbx.setChecked(isAutoAcceptCall);
		// 当前以什么模式播放音乐
		CheckBoxPreference voiceModeCK = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("settings_voice_play_mode");
		voiceModeCK.setChecked(sharedPreferences.getBoolean("settings_voice_play_mode",
				false));
		// 新消息通知处理
		final CheckBoxPreference isAcceptNewMessageCboxPrf = (CheckBoxPreference) mIPreferenceScreen
				.getBasePreference("settings_new_msg_notification");
		// A missing key defaults to true and is written back as an explicit true. When the stored
		// value is false the checkbox is left as the XML defines it.
		if (sharedPreferences.getBoolean(isAcceptNewMessageCboxPrf.getKey(), true)) {
			sharedPreferences.edit().putBoolean(isAcceptNewMessageCboxPrf.getKey(), true)
					.commit();
			isAcceptNewMessageCboxPrf.setChecked(true);
		}
		// 呼叫方式处理
		if (sharedPreferences.getBoolean("settings_dial_mod_backcall", true)) {
			CheckBoxPreference backcallPrf = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_backcall");
			backcallPrf.setChecked(true);
		} else if (sharedPreferences.getBoolean("settings_dial_mod_auto", false)) {
			CheckBoxPreference autoPrf = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_auto");
			autoPrf.setChecked(true);
		} else if (sharedPreferences.getBoolean("settings_dial_mod_direct", false)) {
			CheckBoxPreference directPreference = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_dial_mod_direct");
			directPreference.setChecked(true);
		}
		// Sound and shake stay enabled only while the notification checkbox is checked.
		setSoundShakePrefEnabled(isAcceptNewMessageCboxPrf.isChecked());
		if (isAcceptNewMessageCboxPrf.isChecked()) {
			// 有新消息的标题栏栏提示音
			final CheckBoxPreference soundCboxPref = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_sound");
			// Sound defaults to true when absent. When it is off, the ringtone entry is removed so
			// no ringtone summary is shown.
			if (sharedPreferences.getBoolean(soundCboxPref.getKey(), true)) {
				sharedPreferences.edit().putBoolean(soundCboxPref.getKey(), true).commit();
				soundCboxPref.setChecked(true);
				settingMessageRingtone();
			} else
				mIPreferenceScreen.removePreference("settings_notification_ringtone");
			// 有新消息的标题栏栏震动
			final CheckBoxPreference shakeCboxPref = (CheckBoxPreference) mIPreferenceScreen
					.getBasePreference("settings_shake");
			if (sharedPreferences.getBoolean(shakeCboxPref.getKey(), true)) {
				sharedPreferences.edit().putBoolean(shakeCboxPref.getKey(), true)
						.commit();
				shakeCboxPref.setChecked(true);
			}
		} else {
			// With notifications off the four dependent entries are removed.
			// settingMessageRingtone and setSoundShakePrefEnabled null-check their lookups to cope
			// with missing entries.
			mIPreferenceScreen.removePreference("settings_sound");
			mIPreferenceScreen.removePreference("settings_shake");
			mIPreferenceScreen.removePreference("settings_active_time");
			mIPreferenceScreen.removePreference("settings_notification_ringtone");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the ringtone summary each time the screen returns, such as after
		// SettingsRingtoneUI closes.
		settingMessageRingtone();
	}

	private void settingMessageRingtone() {
		Preference ringtonePref = mIPreferenceScreen
				.getBasePreference("settings_notification_ringtone");
		if (ringtonePref != null) {
			// Falls back to the system-ringtone label when no ringtone name has been saved.
			ringtonePref.setSummary(getSharedPreferences().getString(
					"settings.ringtone.name",
					getString(R.string.settings_notification_ringtone_sys)));
		}
		mIPreferenceScreen.notifyDataSetChanged();
	}

	private boolean setSoundShakePrefEnabled(boolean enabled) {
		Preference soundPref = mIPreferenceScreen.getBasePreference("settings_sound");
		Preference shakePref = mIPreferenceScreen.getBasePreference("settings_shake");

		if (soundPref != null)
			soundPref.setEnabled(enabled);
		if (shakePref != null)
			shakePref.setEnabled(enabled);
		// Always true, so the notification branch of onPreferenceClick reports the click as
		// handled.
		return true;
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// The dialog is closed for every result, whatever its request key.
		dimissDialog();
		// Only this request key sends the broadcast, and it does so before control passes to
		// super.
		if ("201027".equals(document.getRequestKey())) {
			sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE"));
		}
		super.onUpdateUI(document);
	}

	private void dimissDialog() {
		// Dismissing only a dialog that is showing makes repeated results harmless.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
