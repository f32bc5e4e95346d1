package com.brinofen.langyi.ui.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TimePicker;

import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.CheckBoxPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.rtmx.R;

import java.util.Locale;

/**
 * The hours in which new messages are notified, read by Global.getNewMessageNotifyFlags: all day
 * ("settings_active_time_full"), or from the begin to the end time, each kept as the row key plus
 * "_hour" and "_min" (8:00 to 23:00 until set).
 */
public class SettingsActiveTimeUI extends CCPPreference {

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_active_time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_active_time_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		initDefaultSettings();
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen, Preference preference) {
		final String key = preference.getKey();
		if ("settings_active_time_full".equals(key)) {
			// The checkbox has already stored its new value.
			initDefaultSettings();
			return true;
		} else if ("settings_active_begin_time".equals(key) || "settings_active_end_time".equals(key)) {
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					getSharedPreferences().edit().putInt(key + "_hour", hourOfDay)
							.putInt(key + "_min", minute).commit();
					initDefaultSettings();
				}
			}, getHour(key), getMinute(key), true).show();
			return true;
		}
		return false;
	}

	/**
	 * Shows both times; they can be changed only while notifying all day is off.
	 */
	private void initDefaultSettings() {
		IPreferenceScreen screen = getIPreferenceScreen();
		boolean full = ((CheckBoxPreference) screen.getBasePreference("settings_active_time_full")).isChecked();
		for (String key : new String[] { "settings_active_begin_time", "settings_active_end_time" }) {
			Preference pref = screen.getBasePreference(key);
			pref.setSummary(String.format(Locale.US, "%02d:%02d", getHour(key), getMinute(key)));
			pref.setEnabled(!full);
		}
		screen.notifyDataSetChanged();
	}

	private int getHour(String key) {
		return getSharedPreferences().getInt(key + "_hour", "settings_active_begin_time".equals(key) ? 8 : 23);
	}

	private int getMinute(String key) {
		return getSharedPreferences().getInt(key + "_min", 0);
	}
}
