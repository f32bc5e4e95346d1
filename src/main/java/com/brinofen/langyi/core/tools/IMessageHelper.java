/*
 * Turns incoming instant messages into stored message records, then announces them or starts
 * downloading their media. It handles three kinds of message: cooperation messages that may carry
 * a file, attachment messages and text messages. Each handler drops messages sent by the current
 * VoIP account or lacking a receiver, works out the conversation's contact id, and inserts an
 * IMessageDetail through SQLiteManager. It stops there if the insert returns no ids. Text messages
 * and file-less cooperation messages then broadcast INTENT_IM_RECIVE and either notify or vibrate.
 * Messages with a file URL instead register their media path with CASApplication and pass a
 * DownloadInfo to the helper's device, using a file that getFilePath has reserved.
 */
package com.brinofen.langyi.core.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.IMessageDetailFactory;
import com.brinofen.langyi.model.im.UserSetting;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSettingInfoStorage;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.plugin.chat.EnterpriseHelper;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.CCPNotificationManager;
import com.brinofen.langyi.utils.CCPVibrateUtil;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.UserData;
import com.brinofen.phone.core.voice.model.DownloadInfo;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMCooperMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rtmx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 类描述：统一即时消息处理
 */
public class IMessageHelper {

	/**
	 * Created lazily by getInstance; every handler below is static, so the instance carries no
	 * state they use.
	 */
	public static IMessageHelper mInstance;
	
	public static IMessageHelper getInstance() {
		if(mInstance == null) {
			mInstance = new IMessageHelper();
		}
		return mInstance;
	}
	
	/**
	 * Stores a received cooperation message and then, depending on whether it has a file URL,
	 * either announces it or queues the file download.
	 */
	public static void handleIMCooperMsg(RLVoiceHelper helper, IMCooperMsg message) {
		if(checkContactId(message.getSender())) {
			
			return;
		}
		String receiver = message.getReceiver();
		String sender = message.getSender();
		if(TextUtils.isEmpty(receiver)) {
			return;
		}
		
		// When no enterprise admin is stored yet, the first sender of a cooperation message
		// becomes the admin. acquireContactId and handleIMTextMsg compare against that stored
		// value later.
		if(TextUtils.isEmpty(GenerateUtils.getEnterpriseAdmin())) {
			GenerateUtils.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN, sender);
		}
		
		// A random UUID is assigned when the message has no id, so the stored record and the
		// broadcast's msg_id extra always carry one.
		if(TextUtils.isEmpty(message.getMsgId())) {
			message.setMsgId(UUID.randomUUID().toString());
		}
		
		String contactId = acquireContactId(receiver, sender);
		String msgContent = message.getMessage();

		String extension = message.getExt();
		// The extension is derived from the file URL when the message has none. It is written back
		// so that the type checks below see it.
		if(TextUtils.isEmpty(extension) && !TextUtils.isEmpty(message.getFileUrl())) {
			extension = VoiceUtil.getExtensionName(message.getFileUrl());
			message.setExt(extension);
		}
		
		int messageType = -1;
		String mediaPath = null;
		// "amr" gives type 3 in the voice directory, an image extension gives type 4 in the image
		// directory, and anything else, including no extension, gives type 2 in the file
		// directory.
		if("amr".equals(message.getExt())) {
			messageType = 3;
			mediaPath = getFilePath(FileAccessor.IMESSAGE_VOICE, message.getFileUrl(), extension);
		}else if(!TextUtils.isEmpty(message.getExt()) &&  FileOperation.isImage(message.getExt())){
			messageType = 4;
			mediaPath = getFilePath(FileAccessor.IMESSAGE_IMAGE, message.getFileUrl(), extension);
		}else {
			messageType = 2;
			mediaPath = getFilePath(FileAccessor.IMESSAGE_FILE, message.getFileUrl(), extension);
		}
		String user_data = message.getUserData();
		
		String contactUser = UserData.getInstance().getResultByKey(user_data, "contact_user");
		IMessageDetail iMessage = IMessageDetailFactory.newReceiveIMInstance(message.getMsgId(), messageType, null, contactId,
				contactUser, msgContent, DateUtil.getTimeMills(message.getDateCreated()), message.getUserData(), message.getFileUrl(), mediaPath, message.getExt(), 0);
		
		// The second argument is 1 for every received message here. A null or empty id list means
		// nothing was stored, so no broadcast, notification or download follows.
		List<Long> id = SQLiteManager.getInstance().insertIMessage(iMessage, 1);
		if(id == null || id.isEmpty()) {
			return;
		}
		// Because the id list was already checked above, this branch is taken exactly when the
		// message has no file URL.
		if(TextUtils.isEmpty(message.getFileUrl()) || id == null || id.isEmpty()) {
			long session_id = 0;
			// session_id starts at 0 and is replaced by the session looked up by contact id only
			// when the record has no thread id yet. The broadcast below carries whichever value
			// results.
			if(iMessage.getThreadId() <= 0) {
				session_id = SQLiteManager.getInstance().querySessionIdByContactId(iMessage.getContactId());
				iMessage.setThreadId(session_id);
			}
			
			Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE");
			intent.putExtra("thread_id", session_id);
			intent.putExtra("recipients", contactId);
			intent.putExtra("msg_id", message.getMsgId());
			CCPAppManager.getContext().sendBroadcast(intent);
			// Notification is skipped when this contact's chat is the one currently open or its
			// notifications are switched off; the phone only vibrates then.
			if(checkNeedNotification(contactId)) {
				if (Global.getNewMessageNotifyFlags()) {
					CCPNotificationManager.getInstance().forceCancelNotification(); // 强制取消状态栏的来电消息
					CCPNotificationManager.getInstance().forceCancelNotification();
					CCPNotificationManager.getInstance().showCustomNewMessageNotification(CCPAppManager.getContext(),
							contactId, session_id, UserData.getInstance().getResultByKey(iMessage.getUserData(), "user_mobile"),
							msgContent, CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise), 1);
				}
			}else {
				CCPVibrateUtil.getInstance().doVibrate();
			}
		}else if(!TextUtils.isEmpty(message.getFileUrl()) && id != null && !id.isEmpty()) {
			// The record is registered under its media path before the download starts, so both
			// the path and the message are known when the file arrives.
			CASApplication.getInstance().putMediaData(mediaPath, iMessage);
			ArrayList<DownloadInfo> arrayList = new ArrayList<DownloadInfo>();
			arrayList.add(new DownloadInfo(message.getFileUrl(), mediaPath, message.isChunked()));
			helper.getDevice().downloadAttached(arrayList);
		}
	}
	
	
	/**
	 * Returns false when contactId equals the id stored as the current chatting contact; otherwise
	 * it returns the contact's newMsgNotification setting. contactId must not be null.
	 */
	public static boolean checkNeedNotification(String contactId) {
		SharedPreferences p = CCPPreferences.getSharedPreferences();
		String chatting = p.getString(CCPPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(), 
				(String) CCPPreferenceSettings.SETTING_CHATTING_CONTACTID.getDefaultValue());
		if(contactId.equals(chatting)) {
			return false;
		}
		UserSetting userSetting = UserSettingInfoStorage.getInstance().getUserSetting(contactId);
		return userSetting.newMsgNotification;
	}
	
	/**
	 * Stores a received attachment message and, when it has a file URL, queues the download.
	 * Unlike the other handlers, it sends no broadcast and shows no notification.
	 */
	public static void handleIMAttachedMsg(RLVoiceHelper helper, IMAttachedMsg message) {
		if(checkContactId(message.getSender())) {
			return;
		}
		String receiver = message.getReceiver();
		String sender = message.getSender();
		if(TextUtils.isEmpty(receiver)) {
			return;
		}
		String contactId = acquireContactId(receiver, sender);
		String user_data = message.getUserData();
		// The attachment's name comes from the user data key com.brinofen.langyi.file_name. Its
		// extension drives both the message's ext and the media path.
		String attach_name = UserData.getInstance().getResultByKey(user_data, "com.brinofen.langyi.file_name");
		String extension = VoiceUtil.getExtensionName(attach_name);

		filterExtensionName(message, extension);
		// With null as the first argument, the content is the attachment name when that name is
		// non-empty, and null otherwise.
		String msgContent = filterAttachMessageContent(null, attach_name);
		int messageType = -1;
		String mediaPath = null;
		if("amr".equals(message.getExt())) {
			messageType = 3;
			mediaPath = getFilePath(FileAccessor.IMESSAGE_VOICE, message.getFileUrl(), extension);
		}else if(!TextUtils.isEmpty(message.getExt()) && ".jpg".contains(message.getExt()) || !TextUtils.isEmpty(extension) && ".jpg".endsWith(extension)){
			messageType = 4;
			mediaPath = getFilePath(FileAccessor.IMESSAGE_IMAGE, message.getFileUrl(), extension);
		}else {
			messageType = 2;
			mediaPath = getFilePath(FileAccessor.IMESSAGE_FILE, message.getFileUrl(), extension);
		}
		
		String contactUser = UserData.getInstance().getResultByKey(user_data, "contact_user");
		IMessageDetail iMessage = IMessageDetailFactory.newReceiveIMInstance(message.getMsgId(), messageType, null, contactId,
				contactUser, msgContent, DateUtil.getTimeMills(message.getDateCreated()), message.getUserData(),message.getFileUrl(), mediaPath, 
				message.getExt(), 0);
		
		List<Long> id = SQLiteManager.getInstance().insertIMessage(iMessage, 1);
		if(id == null || id.isEmpty()) {
			return;
		}
		if(!TextUtils.isEmpty(message.getFileUrl()) && id != null && !id.isEmpty()) {
			CASApplication.getInstance().putMediaData(mediaPath, iMessage);
			ArrayList<DownloadInfo> arrayList = new ArrayList<DownloadInfo>();
			arrayList.add(new DownloadInfo(message.getFileUrl(), mediaPath, message.isChunked()));
			helper.getDevice().downloadAttached(arrayList);
		}
	}
	
	/**
	 * Stores a received text message, broadcasts it and then notifies or vibrates. Sender, content
	 * and receiver must all be non-empty.
	 */
	public static void handleIMTextMsg(RLVoiceHelper ccpHelper, IMTextMsg message) {
		Context context = CCPAppManager.getContext();
        String Msgsender = message.getSender();
        String msgContent = message.getMessage();
        String Msgreceiver = message.getReceiver();
        
        String contactId = null;
        if(TextUtils.isEmpty(Msgsender) || TextUtils.isEmpty(msgContent) || TextUtils.isEmpty(Msgreceiver)) {
            return;
        }
        if (Global.clientInfo().getVoipAccount().equals(Msgsender)) {
            return;
        }

        // The contact is the other party: the sender when this account is the receiver, otherwise
        // the receiver. For example, a message from A to a group stores the group as the contact.
        if (Global.clientInfo().getVoipAccount().equals(Msgreceiver)) {
            contactId = Msgsender;
        } else {
            contactId = Msgreceiver;
        }

        // A message from the stored admin, or one whose user data marks it as enterprise-system,
        // re-saves the contact as admin and updates the enterprise user agent from its user data.
        if (GenerateUtils.getEnterpriseAdmin().equals(contactId) 
        		|| GenerateUtils.isEnterpriseSystem(message.getUserData())) {
            GenerateUtils.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN, contactId);
            EnterpriseHelper.getInstance().updateEnterpriseUserAgent(context, message.getUserData());
        }
        
        // Returns 10 for an intercom message with type 1 and a conference number, and 1 otherwise.
        // For types 0 and 1 it also stores the intercom record first.
        int iMsgType = checkConferenceType(message, context, contactId);

        String contactUser = UserData.getInstance().getResultByKey(message.getUserData(), "contact_user");
        IMessageDetail iMessage = IMessageDetailFactory.newReceiveIMTextInstance(message.getMsgId(), null, contactId,
        		contactUser, msgContent, DateUtil.getTimeMills(message.getDateCreated()), message.getUserData());
        iMessage.setMessageType(iMsgType);
        List<Long> id = SQLiteManager.getInstance().insertIMessage(iMessage, 1);
        if(id == null || id.isEmpty()) {
        	return;
        }
        
        // The session is looked up only when the new record has no thread id, in the same way as
        // in handleIMCooperMsg.
        long session_id = 0;
        if(iMessage.getThreadId() <= 0) {
			session_id = SQLiteManager.getInstance().querySessionIdByContactId(iMessage.getContactId());
			iMessage.setThreadId(session_id);
		}
        
        Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE");
		intent.putExtra("thread_id", session_id);
		intent.putExtra("recipients", contactId);
		intent.putExtra("msg_id", message.getMsgId());
		context.sendBroadcast(intent);
        
		if(checkNeedNotification(contactId)) {
			// The title falls back to the raw contact id. The enterprise name is used for admin or
			// system messages. For groups, the user_mobile sender's display name or mobile is
			// used, and otherwise the contact's display name when there is one.
			String name = contactId;
			if(GenerateUtils.getEnterpriseAdmin().equals(contactId) 
					|| GenerateUtils.isEnterpriseSystem(message.getUserData())) {
				name = CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise);
			}else if(TextUtil.isGroupContact(contactId)) {
				String contact = UserData.getInstance().getResultByKey(message.getUserData(), "user_mobile");
				if(!TextUtils.isEmpty(contact) ) {
					if(!TextUtils.isEmpty(Global.getDisplayName(contact))) {
						name = Global.getDisplayName(contact);
					}else {
						name = contact;
					}
				}
			}else {
				if(!TextUtils.isEmpty(Global.getContactDisplayName(contactId))) {
					name = Global.getContactDisplayName(contactId);
				}
			}
			if (Global.getNewMessageNotifyFlags()) {
				CCPNotificationManager.getInstance().forceCancelNotification(); // 强制取消状态栏的来电消息
				CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, contactId, session_id,
						UserData.getInstance().getResultByKey(message.getUserData(), "user_mobile"),
						msgContent, name, 1);
			}
		}else {
			CCPVibrateUtil.getInstance().doVibrate();
		}
	}

	/**
	 * 区分群聊消息类型：类型为0或1且带会议号时保存对讲信息并发送广播
	 * @return 类型为1且带会议号时返回10，否则返回1
	 */
	private static int checkConferenceType(IMTextMsg message, Context context, String contactId) {
		int iMsgType = 1;
		String type = UserData.getInstance().getResultByKey(message.getUserData(), "com.brinofen.langyi.message_type");
		boolean containKey = UserData.getInstance().containsKey(message.getUserData(), "com.ccp.phone.interphone.confNo");
		if(!TextUtils.isEmpty(type) && containKey == true) {
			if(type.equals(String.valueOf(0)) 
					|| type.equals(String.valueOf(1))) {
				String conferenceNo = UserData.getInstance().getResultByKey(message.getUserData(), "com.ccp.phone.interphone.confNo");
				// Integer.valueOf cannot fail here, because type is "0" or "1" on this path.
				Interphone interphone = IMessageDetailFactory.newInterphone(conferenceNo, Integer.valueOf(type), contactId);
				DeptEmploSQlManager.getInstance().insertCapability(interphone);
				context.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_RECIVE_INTER_PHONE"));
			}
		}
		if(String.valueOf(1).equals(type) && containKey == true) {
			iMsgType = 10;
		}
		return iMsgType;
	}

	/**
	 * Creates the directories and an empty file for a download and returns its absolute path, or
	 * null if the file cannot be created.
	 */
	public static String getFilePath(String dir, String url, String extension) {
		File fullPath = null;
		String mediaPath = null;
		try {
			// The name is the MD5 of the URL plus the current time in milliseconds. Two downloads
			// of the same URL therefore get different files.
			String fileName = FileAccessor.getFileNameMD5((url + System.currentTimeMillis()).getBytes());
			// The second-level directory is derived from the hashed name, which spreads files
			// across subdirectories of dir.
			String generateFile = dir + File.separator + FileAccessor.getSecondLevelDirectory(fileName);
			File file = new File(generateFile);
			if(!file.exists()) {
				file.mkdirs();
			}
			// Only voice and file paths get "." plus the extension appended, for example name.amr;
			// image paths keep the bare hash name.
			if(dir != FileAccessor.IMESSAGE_IMAGE) {
				fileName += "." + extension;
			}
			fullPath = new File(file, fileName);
			if(!fullPath.exists()) {
				fullPath.createNewFile();
			}
			mediaPath = fullPath.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mediaPath;
	}
	
	/**
	 * True only when the sender is non-empty and equals this client's own VoIP account. The
	 * handlers use this to drop echoes of the account's own messages.
	 */
	public static boolean checkContactId(String sender) {
		
	       return !TextUtils.isEmpty(sender) && sender.equals(Global.clientInfo().getVoipAccount());
	    }
	
	private static String filterFileName(IMCooperMsg message) {
		return filterFileName(message.getFileUrl());
	}
	
	private static String filterFileName(String fileUrl) {
		if(!TextUtils.isEmpty(fileUrl)) {
			int index = fileUrl.indexOf("fileName=");
			fileUrl = fileUrl.substring(index + 9, fileUrl.length());
		}
		return fileUrl;
	}

	private static String filterAttachMessageContent(String msgCourse, String fileName) {
		if(!TextUtils.isEmpty(fileName) && TextUtils.isEmpty(msgCourse)) {
			return fileName;
		}
		return msgCourse;
	}
	
	/**
	 * Applies the same extension rule as the IMAttachedMsg overload, for cooperation messages.
	 */
	private static void filterExtensionName(IMCooperMsg message, String extension) {
		if(!TextUtils.isEmpty(extension) && (message.getExt() == null || !extension.contains(message.getExt()))) {
			message.setExt(extension);
		}
	}
	
	/**
	 * The message extension is replaced unless the new one contains it, e.g. a current "jp" is
	 * kept against "jpg"; a missing one is always replaced.
	 */
	private static void filterExtensionName(IMAttachedMsg message, String extension) {
		if(!TextUtils.isEmpty(extension) && (message.getExt() == null || !extension.contains(message.getExt()))) {
			message.setExt(extension);
		}
	}
	
	/**
	 * Picks the sender when this account is the receiver or the sender is the stored enterprise
	 * admin, and the receiver otherwise. For example, an admin broadcast to a group is filed under
	 * the admin.
	 */
	private static String acquireContactId(String receiver, String sender) {
		String contactId = null;
		if(Global.clientInfo().getVoipAccount().equals(receiver)) {
			contactId = sender;
		} else if (GenerateUtils.getEnterpriseAdmin().equals(sender)) { 
			contactId = sender;
		} else {
			contactId = receiver;
		}
		return contactId;
	}
	
}
