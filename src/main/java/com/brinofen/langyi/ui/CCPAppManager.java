/*
 * Static hub for app-wide helpers, mostly building explicit or system intents that open screens,
 * dialogs, the SMS and contacts apps, or commands for HSCoreService. setContext stores the
 * application context and replaces the default package name; getVersion, getVersionCode and the
 * class-name-based startActivity overloads read that state afterwards, so it should be set first.
 * Service commands that resend mobiles or check the version are skipped unless Global reports a
 * client and IsActive is true. Logout destroys the voice SDK, clears and persists the active flag,
 * optionally broadcasts a forced deactivation, then stops HSCoreService. prefValues is a static
 * map through which callers hand values to each other.
 */
package com.brinofen.langyi.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.im.ImageMsgInfoEntry;
import com.brinofen.langyi.service.HSCoreService;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.account.mobile.MobileInputUI;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.langyi.ui.base.im.ChatFooterPanel;
import com.brinofen.langyi.ui.chatroom.ChatroomUI;
import com.brinofen.langyi.ui.contact.ContactDetailActivity;
import com.brinofen.langyi.ui.enterprise.EnterpriseActivity;
import com.brinofen.langyi.ui.enterprise.EnterpriseContactDetailActivity;
import com.brinofen.langyi.ui.group.ApplyWithGroupPermission;
import com.brinofen.langyi.ui.group.CreateGroupActivity;
import com.brinofen.langyi.ui.group.GroupActivity;
import com.brinofen.langyi.ui.group.GroupInfoUI;
import com.brinofen.langyi.ui.im.ChattingUI;
import com.brinofen.langyi.ui.im.FileBrowserActivity;
import com.brinofen.langyi.ui.im.ImageGalleryUI;
import com.brinofen.langyi.ui.im.SingleChatInfoUI;
import com.brinofen.langyi.ui.im.SystemMsgActivity;
import com.brinofen.langyi.ui.im.utils.MimeTypesTools;
import com.brinofen.langyi.ui.pay.MobileCardPayUI;
import com.brinofen.langyi.ui.pay.MobileNetPayUI;
import com.brinofen.langyi.ui.pay.ReChargeUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.BalanceUI;
import com.brinofen.langyi.ui.setting.BillInfoUI;
import com.brinofen.langyi.ui.setting.ReChargeHistoryUI;
import com.brinofen.langyi.ui.setting.SendFeedBackUI;
import com.brinofen.langyi.ui.setting.SettingUI;
import com.brinofen.langyi.ui.setting.SettingsPersonalInfoUI;
import com.brinofen.langyi.ui.talkroom.TalkRoomUI;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * 主界面管理实例类
 *
 */
public class CCPAppManager {
    /**
     * 映射关系
     */
	public static HashMap<String, Object> prefValues = new HashMap<String, Object>();

	public static final String PREFIX = "com_brinofen_cas_";

	public static final String USER_DATA = "Speedtong";

	/**
	 * Application context kept after setContext; it stays null until then, and getVersion and
	 * getVersionCode fall back to their defaults while it is null.
	 */
	private static Context mContext = null;

	private static ChatFooterPanel mChatFooterPanel;
	
	/**
	 * Default package name, replaced by the real one in setContext; class names built by the
	 * startActivity overloads and the shortcut's launcher component are derived from it.
	 */
	public static String pkgName = "com.brinofen.langyi";

	/**
	 * Extra intent flag added to the HSCoreService commands for resending mobiles and checking the
	 * version, but not to the photo or enterprise commands.
	 */
	public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 0x10000000;
	
	private static boolean isResendMobiles = false;
	/**
	 * Defaults to true until setClientOnline changes it; nothing in this class reads it except
	 * isClientOnline.
	 */
	private static boolean isClentOnline = true;
	
	public static String getPackageName() {
		return pkgName;
	}
	
	public static String getSharePreferenceName() {
		// With the default package this gives "com.brinofen.langyi_preferences", the name Android
		// uses for an app's default shared preferences.
		return pkgName + "_preferences";
	}

	public static Context getContext() {
		return mContext;
	}

	public static boolean isClientOnline() {
		return isClentOnline;
	}

	public static void setClientOnline(boolean onLine) {
		isClentOnline = onLine;
	}
	
	/**
	 * Call once with a non-null context, since getPackageName is called on it right away; this
	 * also rewrites pkgName for every later class-name resolution.
	 */
	public static void setContext(Context mContext) {
		CCPAppManager.mContext = mContext;
		pkgName = mContext.getPackageName();
		LogUtil.d(LogUtil.getLogUtilsTag(CCPAppManager.class),
				"setup application context for package: " + pkgName);
	}

	/**
	 * Returns the versionName from PackageManager, or "0.0.0" when no context is set or the
	 * package lookup fails.
	 */
	public static String getVersion() {
		String version = "0.0.0";
		if (mContext != null) {
			try {
				PackageInfo packageInfo = mContext.getPackageManager()
						.getPackageInfo(getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	
	/**
	 * Returns the versionCode, or 1 when no context is set or the package lookup fails.
	 */
	public static int getVersionCode() {
		int code = 1;
		if (mContext != null) {
			try {
				PackageInfo packageInfo = mContext.getPackageManager()
						.getPackageInfo(getPackageName(), 0);
				code = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * The context argument is not used; the stored panel is returned as is.
	 */
	public static ChatFooterPanel getChatFooterPanel(final Context context) {
		return mChatFooterPanel;
	}
	
	/**
	 * Prompts at most while the stored shortcut flag is false; confirming the dialog calls
	 * handleShortCut, while cancelling does nothing.
	 */
	public static void createShortCut(final Context context) {
		boolean isStart = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT.getDefaultValue());
		if (!isStart ) {
			DialogManager.showDialog(context,
					R.string.app_tip,
					R.string.main_create_shortcut,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							handleShortCut(context);
						}

					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			// The flag is saved as soon as the dialog is shown, whatever button is later pressed,
			// so later calls skip the prompt; a failed save is ignored and the prompt may
			// reappear.
			try {
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT, Boolean.TRUE,
						true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Stores a value for another caller to pick up with getPref; an existing value under the same
	 * key is replaced.
	 */
	public static void putPref(String key, Object p) {
		prefValues.put(key, p);
	}

	/**
	 * Reading consumes the entry: the value is removed, so a second call with the same key returns
	 * null.
	 */
	public static Object getPref(String key) {
		return prefValues.remove(key);
	}

	public static void removePref(String key) {
		prefValues.remove(key);
	}

	/**
	 * Builds a launcher INSTALL_SHORTCUT broadcast carrying a name, an icon and the intent to fire
	 * when the shortcut is tapped.
	 */
	static void handleShortCut(final Context context) {
		// Adding shortcut for LauncherUI
		// on Home screen
		Intent shortCutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut if one with the same name already exists.
		shortCutIntent.putExtra("duplicate", false);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The component's package comes from the context, while its class name comes from pkgName
		// plus ".ui.LauncherUI"; both match only after setContext has run.
		intent.setComponent(new ComponentName(context.getPackageName(),
				pkgName + ".ui.LauncherUI"));

		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context,
						R.drawable.launcher));

		// The launcher handles the broadcast asynchronously; no result comes back to this method.
		context.sendBroadcast(shortCutIntent);
	}

	public static void sendBroadcast(Context context, String action) {
		Intent i = new Intent(action);
		context.sendBroadcast(i);
	}

	/**
	 * Only a non-null auth info triggers the activation broadcast; null is ignored.
	 */
	public static final void handleActiveAction(Context context, ClientAuthInfo info) {
		if (null != info) {
			sendAppActivedIntent(context);
		}

	}
	
	public static final void sendAppActivedIntent(Context context) {
        LogUtil.d("App Actived Intent broadcast.");
        sendBroadcast(context, "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER");
    }

	/**
	 * 开启核心Service去同步注册手机
	 * 
	 * @param context
	 */
	public static void startHSCoreService(Context context) {
		// Returns without starting anything when no client info exists or the account is not
		// active, so the mobile resend never runs logged out.
		if (null == Global.clientInfo() || !Global.IsActive) {
			// 没有登录的时候不调用同步手机号码接口
			return;
		}

		Intent service = new Intent(context, HSCoreService.class);
		service.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
		service.setAction("resend_mobiles");
		// Resend type 0 is the value sent by both mobile-resend helpers here.
		service.putExtra("service_resend_type", 0);
		context.startService(service);

	}
	
	public static void checkClientVersion(Context context) {
		// 检查版本更新
		if (null == Global.clientInfo() || !Global.IsActive) {
			// 没有登录的时候不检查版本
			return;
		}
		
		Intent service = new Intent(context, HSCoreService.class);
		service.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
		service.setAction("check_version");
		context.startService(service);
	}

	/***
	 * 开启核心Service去下载好友头像
	 * 
	 * @param context
	 * @param enrty
	 */
	public static void startHSCoreServiceDownloadPhoto(Context context,ArrayList<ContactState.Entry> enrty)
	{
		// Unlike the resend and version commands, this one is not gated on login state and carries
		// no extra flag.
		Intent service = new Intent(context, HSCoreService.class);
		service.setAction("get_photos");
		// The list travels as a Serializable extra, so each entry must be serializable.
		service.putExtra("service_contact_entry", enrty);
		context.startService(service);
	}
	
	/**
	 * 开启核心Service去同步注册手机
	 * 
	 * @param context
	 */
	public static void startHSCoreServiceUpdateMobile(Context context) {
		// Sends the same gated "resend_mobiles" request, with type 0, as startHSCoreService.
		if (null == Global.clientInfo() || !Global.IsActive) {
			// 没有登录的时候不调用同步手机号码接口
			return;
		}

		Intent service = new Intent(context, HSCoreService.class);
		service.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
		service.setAction("resend_mobiles");
		service.putExtra("service_resend_type", 0);
		context.startService(service);

	}

	/***
	 * 启动系统短信界面回调
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void startSystemMessage(Context context, String phoneNumber) {
		startSystemMessage(context, phoneNumber, null);
	}

	/***
	 * 启动系统短信界面回调
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param smsBody
	 */
	public static void startSystemMessage(Context context, String phoneNumber,
			String smsBody) {
		// The number is appended to "smsto:" without checks, so the caller supplies a dialable
		// number; the body extra is added only when non-empty.
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
		if (!TextUtils.isEmpty(smsBody)) {
			mIntent.putExtra("sms_body", smsBody);
		}
		context.startActivity(mIntent);
	}

	/**
	 * Releases the voice device, then the helper, then clears the application's reference; all
	 * three share one try, so an exception at any step skips the rest and is only printed.
	 */
	public static final void destroySDK() {

		try {
			RLVoiceHelper.getInstance().getDevice().release();
			RLVoiceHelper.getInstance().release();
			CASApplication.getInstance().setRlVoiceHelper(null);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 注销回调
	 * @param context
	 */
	public static void doLoginOutAction(Context context)
	{
		// Logs out fully before killing the process, so the saved inactive flag, the broadcast and
		// the service stop are issued first; nothing after killProcess runs.
		doSwitchLogout(context);
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/***
	 * 注销并切换SDK状态
	 * @param context
	 */
	public static void doSwitchLogout(Context context)
	{
		// The SDK is torn down before the active flag is cleared, then the flag is persisted so a
		// restart also sees the logged-out state.
		destroySDK();
		Global.IsActive = false;
		try {
			// If the save throws InvalidClassException it is only printed; the in-memory flag is
			// still false and the remaining steps still run.
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive,
					true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}

		// The second argument restricts delivery to receivers holding that permission.
		context.sendBroadcast(new Intent(
				"com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE"),
				"com.brinofen.langyi.permission.CCP_MESSAGE");
		
		// Stopping HSCoreService last means any command it was handling is cut off after the
		// deactivation broadcast.
		context.stopService(new Intent(context, HSCoreService.class));

		LogUtil.e("CASTelephone," + CCPAppManager.class.getSimpleName(), "dkkill thread: "
				+ Thread.currentThread().getName() + " proc: "
				+ android.os.Process.myPid());
	}
	
	
	/***
	 * 切换SDK状态
	 * @param context
	 */
	public static void doSwitchLogoutWithoutBroadcast(Context context)
	{
		// Same teardown as doSwitchLogout except that no deactivation broadcast is sent, so other
		// components are not told.
		destroySDK();
		Global.IsActive = false;
		try {
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive,
					true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		
		context.stopService(new Intent(context, HSCoreService.class));

		LogUtil.e("CASTelephone," + CCPAppManager.class.getSimpleName(), "dkkill thread: "
				+ Thread.currentThread().getName() + " proc: "
				+ android.os.Process.myPid());
	}

	/**
	 * A new CCPNetPhoneUtils is created on every call; no instance is cached.
	 */
	public static CCPNetPhoneUtils getNetPhoneManager(final Context context) {
		return new CCPNetPhoneUtils(context);
	}

	public static void startEditContacts(Context context, long rawContactId) {
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(
				ContactsContract.Contacts.CONTENT_URI,
				String.valueOf(rawContactId)));
		context.startActivity(intent);
	}

	/***
	 * 启动IM聊天窗口
	 * 
	 * @param context
	 * @param threadId
	 * @param receiver
	 * @param userMobile
	 * @param contactUser
	 */
	public static void startIMessageActivity(Context context, long threadId,
			String receiver, String userMobile,String contactUser) {
		// Opens ChattingUI with a thread id, unlike doStartChatAction, which passes no thread id.
		Intent intent = new Intent(context, com.brinofen.langyi.ui.im.ChattingUI.class);
		intent.putExtra("thread_id", threadId);
		intent.putExtra("recipients", receiver);
		intent.putExtra("user_mobile", userMobile);
		intent.putExtra("contact_user", contactUser);
		context.startActivity(intent);
	}

	/***
	 * 拨打网络电话警告
	 * 
	 * @param context
	 * @param args
	 */
	public static void showVoIPWifiWarnning(final Context context, final String... args) {
		// args must hold at least three values; they are only read when the positive button is
		// pressed and are passed in order to startVoIPCallAction.
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(R.string.voip_not_wifi_warnning_message)
				.setPositiveButton(R.string.app_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								CCPNetPhoneUtils.startVoIPCallAction(context, args[0],
										args[1], args[2]);
							}
						})
				.setNegativeButton(R.string.dialog_cancel_button, null);

		CCPAlertDialog dlg = builder.create();
		dlg.show();
	}

	/***
	 * 网络不可用
	 * 
	 * @param context
	 */
	public static void showNetworkNotAvailable(Context context) {
		// Shows a one-button alert; the OK button has no listener and just closes the dialog.
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(com.brinofen.rtmx.R.string.load_failed_network)
				.setPositiveButton(R.string.dialog_ok_button, null);

		CCPAlertDialog dlg = builder.create();
		dlg.show();
	}

	/***
	 * 加入聊天室
	 * 
	 * @param context
	 * @param confNo
	 */
	public static void doJoinChatroomAction(Context context, String confNo) {
		// Joining passes no talker, members or password, auto-close true and request code -1, so
		// the room is opened with startActivity.
		doChatroomAction(context, confNo, null, null, null, true, null, null,
				-1);
	}

	/***
	 * 加入聊天室回调
	 * 
	 * @param context
	 * @param confNo
	 * @param talker
	 */
	public static void doJoinChatroomAction(Context context, String confNo,
			String talker) {
		doChatroomAction(context, confNo, talker, null, null, true, null, null,
				-1);
	}

	/***
	 * 创建聊天室回调
	 * 
	 * @param context
	 * @param members
	 */
	public static void doCreateDefaultChatroomAction(Context context, String members) {
		doCreateChatroomAction(context, members, null, true);
	}

	/***
	 * 创建聊天室回调
	 * 
	 * @param context
	 * @param members
	 * @param contactId
	 * @param contact
	 * @param requestCode
	 */
	public static void doCreateChatroomFromChatting(Context context, String members,
			String contactId, String contact, int requestCode) {
		// Global.clientInfo() must be non-null here, since its VoIP account is used as the
		// creator.
		doChatroomAction(context, null, Global.clientInfo()
				.getVoipAccount(), members, null, true, contactId, contact,
				requestCode);
	}

	/***
	 * 创建聊天室回调
	 * 
	 * @param context
	 * @param members
	 * @param confPwd
	 * @param clearConfresult
	 */
	public static void doCreateChatroomAction(Context context, String members,
			String confPwd, boolean clearConfresult) {
		// Creates a room with the current user's VoIP account as creator; confPwd may be null and
		// is then left out of the intent.
		doChatroomAction(context, null, Global.clientInfo()
				.getVoipAccount(), members, confPwd, clearConfresult, null, null, -1);
	}

	/**
	 * Central builder for ChatroomUI: optional fields are added only when non-empty, while
	 * creator, display name and auto-close are always set.
	 */
	public static void doChatroomAction(Context context, String confNo,
			String talker, String members, String confPwd, boolean clearConfresult,
			String contactId, String contact, int requestCode) {
		Intent intent = new Intent(context, ChatroomUI.class);
		if (!TextUtils.isEmpty(confNo)) {
			intent.putExtra("com.ccp.phone.interphone.confNo", confNo);
		}
		intent.putExtra("chatroom_creator", talker);
		// The creator's contact name is looked up by SIP account for the current user id and
		// formatted into the room name resource, so Global.clientInfo() must be non-null.
		String talkerName = SQLiteManager.getInstance()
				.queryContactNameBySip(talker, Global.clientInfo().getUserid());
		intent.putExtra("chatroom_name",
				context.getString(R.string.chatroom_room_name, talkerName));
		if (!TextUtils.isEmpty(confPwd)) {
			intent.putExtra("chatroom_pwd", confPwd);
		}
		intent.putExtra("is_auto_close",
		                clearConfresult);
		if (!TextUtils.isEmpty(members)) {
			intent.putExtra("com.ccp.phone.chatroom.members", members);
		}
		if (!TextUtils.isEmpty(contactId)) {
			intent.putExtra("talkroom_from", contactId);
		}
		if (!TextUtils.isEmpty(contact)) {
			intent.putExtra("contact_user", contact);
		}
		// A result is requested only when the context is a CASActivity and requestCode is not -1;
		// every other case falls back to a plain start.
		if (context instanceof CASActivity && requestCode != -1) {
			CASActivity activity = (CASActivity) context;
			activity.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}

	}

	/***
	 * 加入群聊
	 * 
	 * @param context
	 * @param confNo
	 */
	public static void doJoinTalkRoom(Context context, String confNo) {
		doTalkRoomAction(context, confNo, null, null, null, -1);
	}

	/***
	 * 创建群聊
	 * 
	 * @param context
	 * @param members
	 */
	public static void doCreateTalkRoom(Context context, String members) {
		doTalkRoomAction(context, null, members, null, null, -1);
	}

	/***
	 * 创建群聊，来自聊天窗口
	 * 
	 * @param context
	 * @param members
	 * @param contactId
	 * @param contact
	 * @param requestCode
	 */
	public static void doCreateTalkRoomFromChattingUI(Context context,
			String members, String contactId, String contact, int requestCode) {
		doTalkRoomAction(context, null, members, contactId, contact, requestCode);
	}

	/**
	 * Builds the TalkRoomUI intent; unlike the chatroom path, members go under "talkroom_members"
	 * and no creator or name is set.
	 */
	public static void doTalkRoomAction(Context context, String confNo,
			String members, String contactId, String contact, int requestCode) {
		Intent intent = new Intent(context, TalkRoomUI.class);
		if (!TextUtils.isEmpty(confNo)) {
			intent.putExtra("com.ccp.phone.interphone.confNo", confNo);
		}
		if (!TextUtils.isEmpty(members)) {
			intent.putExtra("talkroom_members", members);
		}
		if (!TextUtils.isEmpty(contactId)) {
			intent.putExtra("talkroom_from", contactId);
		}
		if (!TextUtils.isEmpty(contact)) {
			intent.putExtra("contact_user", contact);
		}
		// Same rule as the chatroom path: -1 or a non-CASActivity context means no result is
		// delivered.
		if (context instanceof CASActivity && requestCode != -1) {
			CASActivity activity = (CASActivity) context;
			activity.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	/***
	 * ActionBar回调
	 * @param context
	 * @param index
	 */
	public static void doActionBarIntent(Activity context, int index) {
		// index is a string resource id from the action bar menu; for example popu_new_conference
		// opens CapabilityMembers with type 2 and popu_new_intephone with type 1, while unknown
		// ids do nothing.
		switch (index) {
		case R.string.popu_group_list:// 群聊
			doGroupChatAction(context, 1);
			break;
		case R.string.popu_add_contacts:// 添加联系人
			doInsertContactAction(context);
			break;
		case R.string.popu_new_conference:// 语音会议
			doCapabilityAction(context, 2);
			break;
		case R.string.popu_new_intephone:// 一呼百应
			doCapabilityAction(context, 1);
			break;
		default:
			break;
		}
	}

	/***
	 * 群聊回调
	 * @param context
	 * @param capabilityType
	 */
	public static void doCapabilityAction(Context context, int capabilityType) {
		// capabilityType is passed through unchanged as "capability_type" for CapabilityMembers to
		// read.
		Intent i = new Intent(context, CapabilityMembers.class);
		i.putExtra("capability_type", capabilityType);
		context.startActivity(i);
	}

	/***
	 * 群聊回调
	 * @param context
	 * @param capabilityType
	 * @param showAnim
	 */
	public static void doCapabilityAction(Activity context,
			int capabilityType, boolean showAnim) {
		Intent i = new Intent(context, CapabilityMembers.class);
		i.putExtra("capability_type", capabilityType);
		// The animation resource ids are passed as extras for the started screen to use when it
		// animates itself.
		if (showAnim) {
			i.putExtra("CCPActivity.OverrideEnterAnimation",
					R.anim.fast_faded_in);
			i.putExtra("CCPActivity.OverrideExitAnimation",
					R.anim.push_down_out);
		}
		context.startActivity(i);
		if (showAnim) {
			// overridePendingTransition must follow startActivity directly to apply to this
			// transition.
			context.overridePendingTransition(R.anim.push_up_in,
					R.anim.fast_faded_out);
		}

	}

	/***
	 * 群聊回调
	 * @param context
	 * @param indexPublic
	 */
	public static void doGroupChatAction(Context context, int indexPublic) {
		// indexPublic is forwarded as the group index extra; the action bar path passes 1.
		Intent i = new Intent(context, GroupActivity.class);
		i.putExtra("com.brinofen.langyi.GROUP_INDEX", indexPublic);
		context.startActivity(i);
	}

	public static void doStartNewGroup(Context context) {
		Intent i = new Intent(context, CreateGroupActivity.class);
		context.startActivity(i);
	}

	/**
	 * Same launch as doStartNewGroup plus animation extras and a custom transition applied right
	 * after starting.
	 */
	public static void doStartNewGroupAnim(CASActivity context) {
		Intent i = new Intent(context, CreateGroupActivity.class);
		i.putExtra("CCPActivity.OverrideEnterAnimation",
				R.anim.fast_faded_in);
		i.putExtra("CCPActivity.OverrideExitAnimation",
				R.anim.push_down_out);
		context.startActivity(i);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fast_faded_out);

	}

	public static void doStartNewGroupForResult(Activity context,
			int requestCode) {
		Intent i = new Intent(context, CreateGroupActivity.class);
		i.putExtra("CCPActivity.OverrideEnterAnimation",
				R.anim.fast_faded_in);
		i.putExtra("CCPActivity.OverrideExitAnimation",
				R.anim.push_down_out);
		// The result comes back to the caller's onActivityResult with this requestCode.
		context.startActivityForResult(i, requestCode);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fast_faded_out);
	}

	/**
	 * hasjoin tells GroupInfoUI whether the user already belongs to the group.
	 */
	public static void doViewForGroupDetail(Context context, String id,
			String gName, boolean hasjoin) {
		Intent i = new Intent(context,
				GroupInfoUI.class);
		i.putExtra("group_id", id);
		i.putExtra("group_name", gName);
		i.putExtra("group_joined", hasjoin);
		context.startActivity(i);
	}

	public static void doViewForGroupDetail(Context context, String id,
			String gName) {
		// Defaults the joined flag to true.
		doViewForGroupDetail(context, id, gName, true);
	}

	public static void doViewGroupDetailForResult(Activity context,
			String id, String gName, int requestCode) {
		// This always marks the group as joined.
		Intent i = new Intent(context, GroupInfoUI.class);
		i.putExtra("group_id", id);
		i.putExtra("group_name", gName);
		i.putExtra("group_joined", true);
		context.startActivityForResult(i, requestCode);
	}

	public static void doViewEnterpriseContactDetail(Context context, long rid) {
		Intent i = new Intent(context, EnterpriseContactDetailActivity.class);
		// The raw contact id goes under "rawContactId", the same key doViewContactAction uses for
		// ContactDetailActivity.
		i.putExtra("rawContactId", rid);
		context.startActivity(i);
	}

	/**
	 * level selects which depth of the enterprise tree EnterpriseActivity shows; doViewEnterprise
	 * sends no level.
	 */
	public static void doViewSubEnterprse(Context context, int level) {
		Intent i = new Intent(context, EnterpriseActivity.class);
		i.putExtra("level", level);
		context.startActivity(i);
	}

	public static void doViewEnterprise(Context context) {
		Intent i = new Intent(context, EnterpriseActivity.class);
		context.startActivity(i);
	}

	public static void doViewContactAction(Context context, long rid) {
		Intent i = new Intent(context, ContactDetailActivity.class);
		i.putExtra("rawContactId", rid);
		context.startActivity(i);
	}

	/***
	 * 添加联系人回调
	 * 
	 * @param context
	 */
	public static void doInsertContactAction(Context context) {
		doInsertContactAction(context, null);
	}

	/***
	 * 添加联系人回调
	 * 
	 * @param context
	 * @param contact
	 */
	public static void doInsertContactAction(Context context, String contact) {
		// Opens the system insert-contact screen; the type set last is the one the intent carries.
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.setType("vnd.android.cursor.dir/person");
		addContactIntent.setType("vnd.android.cursor.dir/contact");
		addContactIntent.setType("vnd.android.cursor.dir/raw_contact");

		// A non-empty number is prefilled as the new contact's phone; null or empty opens a blank
		// form.
		if (!TextUtils.isEmpty(contact)) {
			addContactIntent.putExtra(
					android.provider.ContactsContract.Intents.Insert.PHONE,
					contact);
		}

		context.startActivity(addContactIntent);
	}

	/***
	 * 群组回调
	 * 
	 * @param context
	 * @param groupId
	 * @param permission
	 * @param requestCode
	 */
	public static void ApplyWithGroupPermissionForResult(
			GroupInfoUI context, String groupId, int permission,
			int requestCode) {
		// Starts the apply screen for the group, and the result returns to GroupInfoUI under
		// requestCode.
		Intent intent = new Intent(context,
				ApplyWithGroupPermission.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_permission", permission);

		context.startActivityForResult(intent, requestCode);
	}

	/***
	 * 启动核心service进行企业通讯录的初始化
	 * 
	 * @param context
	 */
	public static void startEnterpriseInit(Context context) {
		Intent service = new Intent(context, HSCoreService.class);
		// Asks HSCoreService to initialise the enterprise address book; unlike the resend command,
		// this is not gated on login state.
		service.setAction("com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
		context.startService(service);
	}

	/***
	 * 文件选择
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void doStartFileSelectAction(CASActivity context,
			int requestCode) {
		// Opens the file browser for a result, with the same animation extras and transition as
		// the new-group screens.
		Intent i = new Intent(context, FileBrowserActivity.class);
		i.putExtra("CCPActivity.OverrideEnterAnimation",
				R.anim.fast_faded_in);
		i.putExtra("CCPActivity.OverrideExitAnimation",
				R.anim.push_down_out);
		context.startActivityForResult(i, requestCode);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fast_faded_out);
	}

	/***
	 * 启动intent进行预览选择的文件
	 * @param context
	 * @param filePath
	 */
	public static void doViewFilePrevieIntent(Context context, String filePath) {
		try {
			Intent intent = new Intent();
			// The new-task flag lets this run from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The MIME type is derived from the path so the system can pick a viewer; failures
			// such as no matching app are caught and only logged.
			String type = MimeTypesTools.getMimeType(context, filePath);
			File file = new File(filePath);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LogUtil.getLogUtilsTag(CCPAppManager.class),
					"do view file error " + e.getLocalizedMessage());
		}
	}

	/***
	 * 获取验证正对回调
	 * 
	 * @param context
	 * @param editAccountNumber
	 * @param requestCodeRegist
	 */
	public static void doRegistCodeForResult(CASActivity context,
			String editAccountNumber, int requestCodeRegist) {
		Intent intent = new Intent(context,
				RegisterCASActivity.class);
		// The mobile number is passed under the preference key's id so the register screen can
		// read it with the same key.
		intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				editAccountNumber);
		context.startActivityForResult(intent, requestCodeRegist);
	}

	/***
	 * 点击单聊进入聊天界面回调
	 * 
	 * @param context
	 * @param contactId
	 * @param mobile
	 * @param contactName
	 */
	public static void doStartChatAction(Context context, String contactId,
			String mobile, String contactName) {
		// No thread id is sent, unlike startIMessageActivity.
		Intent intent = new Intent(context, ChattingUI.class);
		intent.putExtra("recipients", contactId);
		intent.putExtra("user_mobile", mobile);
		intent.putExtra("contact_user", contactName);
		context.startActivity(intent);
	}

	/***
	 * 点击系统通知进入回调
	 * 
	 * @param context
	 */
	public static void doSystemNoticeAction(Context context) {
		Intent i = new Intent(context, SystemMsgActivity.class);
		context.startActivity(i);
	}

	/***
	 * 判断service是否还在运行
	 * 
	 * @param context
	 * @param className
	 * @return service是否在运行
	 */
	public static boolean checkServiceRunning(Context context, String className) {
		// Scans every running service the system reports, with Integer.MAX_VALUE as the limit, and
		// compares class names exactly, so className must be fully qualified.
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> iterator = serviceList.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo mRunningServiceInfo = iterator.next();
			if (null != mRunningServiceInfo
					&& null != mRunningServiceInfo.service) {
				// The first exact match returns true right away; entries with a null service
				// component are skipped.
				if (mRunningServiceInfo.service.getClassName().toString()
						.equals(className)) {
					LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class),
							"service " + className + " is running");
					return true;
				}
			}
		}
		LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "service "
				+ className + " is not running");
		// Reached when the list is empty or nothing matched; both log messages use the LauncherUI
		// tag.
		return false;
	}

	/***
	 * 从聊天窗口进入图片大图预览回调
	 * 
	 * @param cotnext
	 * @param value
	 */
	public static void startChattingImageViewAction(Context cotnext,
			ImageMsgInfoEntry value) {
		Intent intent = new Intent(cotnext, ImageGalleryUI.class);
		// The whole image message entry is sent as an extra, so it must be Parcelable or
		// Serializable.
		intent.putExtra("ccp@chatting_message", value);
		cotnext.startActivity(intent);
	}

	public static void doPersionViewAction(Context cotnext) {
		Intent intent = new Intent(cotnext, SettingsPersonalInfoUI.class);
		cotnext.startActivity(intent);
	}
	
	public static void doFeedbackView(Context cotnext) {
		Intent intent = new Intent(cotnext, SendFeedBackUI.class);
		cotnext.startActivity(intent);
	}
	
	public static void doViewSettingUI(Context cotnext) {
		Intent intent = new Intent(cotnext, SettingUI.class);
		cotnext.startActivity(intent);
	}

	public static void startActivity(final Context context, String subPkgName,
			String className, Intent intent, int requestCode) {
		// A null intent is replaced with an empty one, so callers can omit extras.
		if (intent == null) {
			intent = new Intent();
		}

		// A className starting with "." is resolved under this package's ui subpackage. Example:
		// pkgName "com.brinofen.langyi", subPkgName ".chat" and className ".Foo" give
		// "com.brinofen.langyi.ui.chat.Foo". Any other className is taken as a full class name.
		String subClassName = getPackageName() + ".ui" + subPkgName;
		String intentClassName = className.startsWith(".")?subClassName + className:className;
		intent.setClassName(pkgName, intentClassName);

		// Only an Activity can start this launch; with any other context nothing is started and
		// the call has no effect.
		if (context instanceof Activity) {
			((Activity)context).startActivityForResult(intent, requestCode);
		} 
	}
	
	public static void startActivity(Context context, String subPkgName,
			String className, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		// Same resolution as above but under ".ui.plugin". For example, subPkgName ".voip" and
		// className ".CallUI" give "com.brinofen.langyi.ui.plugin.voip.CallUI".
		String subClassName = getPackageName() + ".ui.plugin" + subPkgName;
		String intentClassName = className.startsWith(".")?subClassName + className:className;
		intent.setClassName(pkgName, intentClassName);

		if (context instanceof Activity) {
			((Activity) context).startActivity(intent);
		} else {
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public static void doViewSettingsPersonalInfoUI(Context context) {
		Intent intent = new Intent(context, SettingsPersonalInfoUI.class);
		context.startActivity(intent);
	} 

	/**
	 * Plain explicit launch with no extras or flags, so packageContext should be an Activity.
	 */
	public static void startActivity(Context packageContext, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(packageContext, cls);
		packageContext.startActivity(intent);
	}

	public static void doViewSingleChatInfo(ChattingUI context, String talker,
			int requestCode) {
		Intent intent = new Intent(context, SingleChatInfoUI.class);
		// The talker id goes under "Single_Chat_Talker", and the result returns to the chat screen
		// under requestCode.
		intent.putExtra("Single_Chat_Talker", talker);
		context.startActivityForResult(intent, requestCode);
	}

	public static void doViewBillInfo(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BillInfoUI.class);
		context.startActivity(intent);
	}
	
	public static void doViewBalanceUI(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BalanceUI.class);
		context.startActivity(intent);
	}
	
	public static void doViewReChargeUI(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ReChargeUI.class);
		context.startActivity(intent);
	}
	
	public static void doViewMobileCardPayUI(Context context, String cardType, String packageId) {
		Intent intent = new Intent();
		intent.setClass(context, MobileCardPayUI.class);
		// cardType and packageId are passed unchanged for MobileCardPayUI to read under "cardtype"
		// and "packageId".
		intent.putExtra("cardtype", cardType);
		intent.putExtra("packageId", packageId);
		context.startActivity(intent);
	}
	
	public static void doViewMobileNetPayUI(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MobileNetPayUI.class);
		context.startActivity(intent);
	}
	
	public static void doViewReChargeHistoryUI(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ReChargeHistoryUI.class);
		context.startActivity(intent);
	}
	
	public static void doViewFindPwdUI(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MobileInputUI.class);
		context.startActivity(intent);
	}
}
