package com.brinofen.langyi.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.brinofen.langyi.ui.preference.CCPPreferences;

/**
 * Picks the new-message ringtone with the system's ringtone picker. The chosen sound is kept under
 * "settings_notification_ringtone" (its uri, which the notification plays) and
 * "settings.ringtone.name" (its title, which SettingsNotificationUI shows); choosing the default
 * sound removes both.
 */
public class SettingsRingtoneUI extends Activity {

	public static final String RINGTONE_URI = "settings_notification_ringtone";
	public static final String RINGTONE_NAME = "settings.ringtone.name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen made again under the open picker waits for its result.
		if (savedInstanceState == null) {
			String uri = CCPPreferences.getSharedPreferences().getString(RINGTONE_URI, null);
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
					.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
					.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
					.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
							uri == null ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(uri));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			Ringtone ringtone = uri == null || RingtoneManager.isDefault(uri) ? null : RingtoneManager.getRingtone(this, uri);
			SharedPreferences.Editor editor = CCPPreferences.getSharedPreferencesEditor();
			if (ringtone == null) {
				editor.remove(RINGTONE_URI).remove(RINGTONE_NAME);
			} else {
				editor.putString(RINGTONE_URI, uri.toString()).putString(RINGTONE_NAME, ringtone.getTitle(this));
			}
			editor.commit();
		}
		finish();
	}
}
