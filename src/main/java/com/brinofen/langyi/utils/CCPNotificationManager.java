/*
 * Posts the status-bar notification for new messages. Both public show methods build the target
 * Intent and hand it to notify, which wraps it in a PendingIntent, picks the sound and vibration
 * from the preferences, and posts under the one id NOTIFY_ID_MESSAGE. Each new notification
 * therefore replaces the last, and forceCancelNotification removes whichever one is shown. The
 * instance is made lazily and keeps no state of its own.
 */
package com.brinofen.langyi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.im.SystemMsgActivity;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.SettingsRingtoneUI;
import com.brinofen.rtmx.R;

import java.io.File;

/**
 * name:CCPNotificationManager
 * fuction:新消息状态栏通知。聊天消息打开 LauncherUI（它按 contactId 等附加数据进入聊天），
 * 群组通知（类型 6）打开系统消息界面
 */
public class CCPNotificationManager {

	/**
	 * This single id is shared by every message notification.
	 */
	public static final int NOTIFY_ID_MESSAGE = 0x0C0001;

	/** Type of a group system notice. */
	public static final int TYPE_SYSTEM_NOTICE = 6;

	private static CCPNotificationManager instance;

	public static synchronized CCPNotificationManager getInstance() {
		if (instance == null) {
			instance = new CCPNotificationManager();
		}
		return instance;
	}

	public void forceCancelNotification() {
		getManager(CCPAppManager.getContext()).cancel(NOTIFY_ID_MESSAGE);
	}

	/**
	 * A chat message from contactId; voice, image and file messages show their kind instead of the
	 * body.
	 */
	public void showCustomNewMessageNotification(Context context, String contactId, long threadId, String mobile,
			String content, String displayName, int msgType) {
		// Types 3, 4 and 2 replace the body with a voice, image or file label; any other type
		// keeps content as given.
		if (msgType == 3) {
			content = context.getString(R.string.notification_msg_voice);
		} else if (msgType == 4) {
			content = context.getString(R.string.notification_msg_image);
		} else if (msgType == 2) {
			content = context.getString(R.string.notification_msg_file);
		}
		Intent intent = new Intent(context, LauncherUI.class);
		intent.putExtra("contactId", contactId);
		intent.putExtra("threadId", threadId);
		intent.putExtra("Main_FromUserName", displayName);
		intent.putExtra("phoneNum", mobile);
		// An empty display name falls back to the contact id as the title.
		notify(context, TextUtils.isEmpty(displayName) ? contactId : displayName, content, intent);
	}

	/** A notice with its own title; type 6 (group notice) opens the system messages. */
	public void showCustomNewMessageNotification(Context context, String content, String title, int type) {
		// Any type other than 6 opens LauncherUI without chat extras.
		Intent intent = new Intent(context, type == TYPE_SYSTEM_NOTICE ? SystemMsgActivity.class : LauncherUI.class);
		notify(context, title, content, intent);
	}

	/**
	 * Sound and vibration follow the settings "settings_sound" and "settings_shake"; the ringtone
	 * chosen in SettingsRingtoneUI, else a custom sound file, is used when there is one.
	 */
	private void notify(Context context, String title, String content, Intent intent) {
		// NEW_TASK is needed because context may not be an activity. SINGLE_TOP hands the intent
		// to a target already on top instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
		// whose extras are replaced by the newest, matching the single notification id.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon).setTicker(content).setContentTitle(title)
				.setContentText(content).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pending);
		// Lights are always on. Sound and vibration are added only when their settings allow, and
		// both are on until set.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (CCPPreferences.getSharedPreferences().getBoolean("settings_sound", true)) {
			String ringtone = CCPPreferences.getSharedPreferences().getString(SettingsRingtoneUI.RINGTONE_URI, null);
			// A chosen ringtone comes first, then the custom sound file. Only when neither exists
			// does the system default sound apply.
			if (ringtone != null) {
				builder.setSound(Uri.parse(ringtone));
			} else if (FileAccessor.isAudioExist(context)) {
				builder.setSound(Uri.fromFile(new File(FileAccessor.getOGGFilePath())));
			} else {
				defaults |= Notification.DEFAULT_SOUND;
			}
		}
		if (CCPPreferences.getSharedPreferences().getBoolean("settings_shake", true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		getManager(context).notify(NOTIFY_ID_MESSAGE, builder.build());
	}

	private NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
