/*
 * Gathers app-wide constants and static helpers that forward to the application singleton, local
 * storage and in-memory caches. Display names come from stored contact state via
 * UserSipInfoStorage, falling back to ContactsCache. Photos come from the ContactPhotoLoader
 * cache, then stored bytes, then a default avatar. Request URLs are built by joining
 * GlobalConstance.HTTP_ADDRESS with a path from RequestUri, while the nested RequestKey,
 * RequestProperties and ChattingContextMenuId classes hold identifiers that callers use alongside
 * them. Many helpers reach CASApplication.getInstance() or CCPAppManager.getContext(), so they
 * rely on that singleton or context being available when called.
 */
package com.brinofen.langyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.GlobalConstance;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.structure.SoftHashMap;
import com.brinofen.langyi.core.tools.ContactPhotoLoader;
import com.brinofen.langyi.core.tools.RestUrlUtils;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.preference.CCPPreferences;

/**
 * Every member is static, so the class serves as a namespace; its only mutable state is the public
 * static flags IsActive and C_TALK_CALL_BACK and the package-private photoCache map.
 */
public class Global {

    public static final String KEY_IS_ACTIVIE = "isActive";
    public static final String SERVICE_CONTACT_ENTRY = "service_contact_entry";
    public static final String SERVICE_RESEND_MOBILES = "service_resend_mobiles";
    public static final String SERVICE_RESEND_TYPE = "service_resend_type";
	
	public static final String Init_Key = "YOUR_INIT_KEY";
    public static final String CONTACTS_HAS_CUSTOM_PHOTO = "1";
    public static final String PHONE_SEPARATOR = ",";
    public static final String TALKROOM_ID = "@talkroom.com";
    public static final String CONFERENCE_ID = "@conference.com";
    public static final String SYSTEM_SENDER = "1800000000";//系统推送消息
    /**
     * Chinese user-facing text telling the user that the account was activated on another phone
     * and must be activated again to use it on this one.
     */
    public static final String FORCE_LOGOUT_TEXT = "该帐号已在其他手机激活，如需在本机使用，请重新激活！";
	
	/**
	 * These three strings are Chinese user-facing messages for an unavailable connection, a
	 * network exception and a generic network error, each asking the user to retry later.
	 */
	public final static String LOCAL_DISCONNECT_ERROR = "网络连接不可用，请稍后重试";
    public final static String LOCAL_NETWORK_ERROR = "网络异常，请检查你的网络或稍后重试";
    public final static String LOCAL_UNKNOWN_ERROR = "网络错误，请稍后重试!";
    
    public static final String WEB_GATE = "106";

    /**
     * 主页title拨号按钮模式
     */
    public static final String kEY_SELECT_PHONE_MODE = "phone_mode";
    
    public static final String SYSTEM_CONFIG_PREFS = "system_config_prefs";
    
    public static final String ICON_TOUXIANG_PERSION_GRAY = "icon_touxiang_persion_gray";
    
    //服务器地址标志，true=线上，false=测试
    public final static boolean ONLINE_ADDRESS = true;
    public final static boolean TEST_ADDRESS = false;
    
    /**
     * Package-private static map from String to Bitmap, built with 12 as its constructor argument;
     * the photo lookups in this class go through ContactPhotoLoader rather than through this map.
     */
    static SoftHashMap<String, Bitmap> photoCache = new SoftHashMap<>(12);
    
    /**
     * 获取服务器地址
     * @return
     */
    public static String getServerAddress() {
        // Passes false to FileAccessor.getServerAddress; what that flag selects is decided inside
        // FileAccessor.
        return FileAccessor.getServerAddress(false);
    }

    public static String getChannel() {
        return CASApplication.getInstance().getChannel();
    }
    
    public static String getVersion() { return CCPAppManager.getVersion(); }

    public static int getVersionCode(){
        return CCPAppManager.getVersionCode();
    }

    public static ClientAuthInfo clientInfo() {
        return CASApplication.getInstance().getClientAuthInfo();
    }

    public static String networkName() {
        return ProtocolUtil.getNetworkName();
    }

    public static String getString(int resid) {
        return CASApplication.getInstance().getString(resid);
    }
    
    /**
     * Reads only the application's bitmap cache by image name, with no storage or default
     * fallback, unlike getPhoto.
     */
    public static Bitmap getCacheBitmap(String imageName){
    	return CASApplication.getInstance().getBitmapByCache(imageName);
    }
    
    /**
     * Uses the logged-in user's id from clientInfo() as the key, so it follows the same cache,
     * storage and default chain as getPhoto; if clientInfo() returns null, this call throws a
     * NullPointerException.
     */
    public static Bitmap getSelfPhoto(){
    	return getPhoto(clientInfo().getUserid());
    }
    
    /**
     * Three-step lookup: the ContactPhotoLoader cache first, then photo bytes stored in
     * UserSipInfoStorage, then the loader's default avatar. Bytes found in storage are decoded and
     * put into the loader cache, so the next call for the same number is answered at the first
     * step. The default avatar is not cached under the number, so a number with no stored photo
     * queries storage on every call.
     */
    public static Bitmap getPhoto(String phoneNumber){
    	Bitmap photoBitmap = ContactPhotoLoader.getInstance().getPhoto(phoneNumber);
    	if(photoBitmap == null){
    		//no stored photo, fall back to the default avatar
    		byte[] by = UserSipInfoStorage.getInstance().queryPhoto(phoneNumber);
    		if(by == null){
    			photoBitmap = ContactPhotoLoader.getInstance().getDefaultAvatar();
    		}else{
    			photoBitmap = ImageUtil.byteToBitmap(by);
    			ContactPhotoLoader.getInstance().putPhoto(phoneNumber, photoBitmap);
    		}
    	}else{
    		photoBitmap = ContactPhotoLoader.getInstance().getPhoto(phoneNumber);
    	}
    	return photoBitmap;
    	
    }
    
    /**
     * Returns null when the contacts cache has not been loaded, that is, when getContacts() is
     * null; otherwise it returns whatever getValueByPhone gives for the number, which may itself
     * be null.
     */
    public static SimpleContact getCacheContact(String phoneNumber){
        return	ContactsCache.getInstance().getContacts() != null ? ContactsCache.getInstance().getContacts().getValueByPhone(phoneNumber) : null;
    }
    
	/**
	 * 通过 SipAccount 获取联系人或群组名称
	 * @param sipAccount
	 * @return
	 */
    public static String getContactDisplayName(String sipAccount){
    	// Accounts that TextUtil.isGroupContact recognizes are named from the group table in
    	// SQLite; every other account goes through the contact-state lookup by SIP account.
    	if(TextUtil.isGroupContact(sipAccount)){
    		return SQLiteManager.getInstance().queryGroupName(sipAccount);
    	}
    	return getDisplayNameBySip(sipAccount);
    }
	
	/**
	 * Looks up stored contact state by mobile number and picks the first non-blank name from it.
	 * Only when that yields null or empty does it fall back to the name held in ContactsCache, so
	 * the result can still be null when neither source has a name.
	 */
	public static String getDisplayName(String mobile){
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(mobile);
		String name=getDisplayName(entry);
		if(TextUtils.isEmpty(name)){
			SimpleContact contact=getCacheContact(mobile);
			if(contact!=null){
				name=contact.getName();
			}
		}
		return name;
	}
	
	/**
	 * Priority order is display name, then real name, then phone-book name, and a field counts
	 * only if it is non-empty and not all whitespace. For example, a displayName of "  " with a
	 * realName of "x" returns "x". The chosen value is returned untrimmed, and null is returned
	 * for a null entry or when all three fields are blank.
	 */
	public static String getDisplayName(ContactState.Entry entry){
		if(entry!=null){
			if(!TextUtils.isEmpty(entry.getDisplayName())&&!TextUtils.isEmpty(entry.getDisplayName().trim())){
				return entry.getDisplayName();
			}else if (!TextUtils.isEmpty(entry.getRealName())&& !TextUtils.isEmpty(entry.getRealName().trim())) {
				return entry.getRealName();
			}else if (!TextUtils.isEmpty(entry.getPhoneBookName())&& !TextUtils.isEmpty(entry.getPhoneBookName().trim())) {
				return entry.getPhoneBookName();
			}
		}
		return null;
	}
	
	/**
	 * Uses the same fallback as getDisplayName(String), but the stored entry is found by SIP
	 * account and the cache fallback is keyed on that entry's mobile. When no entry exists for the
	 * account, the result is null and the cache is never consulted.
	 */
	public static String getDisplayNameBySip(String sipaccount){
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(sipaccount);
		String name=getDisplayName(entry);
		if(TextUtils.isEmpty(name)){
			if(entry!=null){
			    SimpleContact contact=getCacheContact(entry.getMobile());
			    if(contact!=null){
				 name=contact.getName();
			    }
			}
		}

		return name;
	}
    
    /**
     * 判断当前是否是特殊渠道时，true 是，false 否
     * @return
     */
    public static boolean filterChannel(){
        // Compares the channel against one fixed channel id; a null channel returns false instead
        // of throwing.
        return getChannel() != null && getChannel().equals("003001001");
    } 
    
    /**
     * Public mutable static flag that is not volatile; every caller in the process shares one
     * value.
     */
    public static boolean IsActive  = false;
    
    /**
     * 判断是否需要重新登录 true 是，false 否
     * @return
     */
    public static boolean forceLogout(){
        // Reads the flag from the CASApplication instance; setforceLogout below passes its
        // argument to that instance's setter.
        return CASApplication.getInstance().forceLogout();
    }
    
    public static void setforceLogout(boolean isforceLogout){
        CASApplication.getInstance().setforceLogout(isforceLogout);
    }

    
    /**
     * Builds a semicolon-separated header value: OS name, OS version, two client version fields,
     * vendor-device, device number and the current time in milliseconds, ending with a trailing
     * semicolon. Its shape is Android;<osVersion>;<v>;<v>;<vendor>-<device>;<deviceNo>;<millis>;
     * and, because of the timestamp, calls made in different milliseconds produce different
     * strings.
     */
    public static String getUser_Agent(){
    	String os = "Android";
    	String osVersion = CASApplication.getInstance().getOSVersion();
    	// Both client version fields are fixed strings here rather than values read from
    	// getVersion().
    	String versionClient = "3.6.3.4";
    	String versionClientSer = "3.6.3.4";
    	String vendorModel=CASApplication.getInstance().getVendor()+"-"+CASApplication.getInstance().getDevice();
    	String User_Agent = os + ";" + osVersion + ";" + versionClient + ";" + versionClientSer + ";"+vendorModel;
    		// The device field comes from getDevicNO, which falls back to a single space, so this
    		// field is never an empty string.
    		User_Agent =User_Agent+";"+getDevicNO()+";"+System.currentTimeMillis()+";";
    	
        // The complete string, device number included, is written to the debug log on every call.
        LogUtil.d(LogUtil.getLogUtilsTag(Global.class),"User_Agent : "+User_Agent);
        
        return User_Agent;
    }
    
    public static final String VENDOR_XIAOMI = "Xiaomi";
    
    
    public static final String VENDOR_MOTO = "Motorola";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    
    /**
     * Prefers the telephony device id, then the Wi-Fi MAC address, and returns a single space when
     * both are null or empty, so callers always receive a non-empty value. Each source that is
     * consulted is queried twice, once for the emptiness check and once for the value.
     */
    public static String getDevicNO() {

		String devicNo="";
		if (!TextUtils.isEmpty(getDeviceId())) {
			devicNo=getDeviceId();
		} else if (!TextUtils.isEmpty(getMacAddress())) {
			devicNo=getMacAddress();
		}else{
			devicNo=" ";
		}
		return devicNo;

	}
    /**
     * Returns null when the TelephonyManager service is unavailable. TelephonyManager.getDeviceId
     * needs the READ_PHONE_STATE permission and can throw SecurityException when that permission
     * is missing.
     */
    public static String getDeviceId() {
		String deviceId = null;
		Context context =CCPAppManager.getContext();
		TelephonyManager tMan = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMan != null) {
			deviceId = tMan.getDeviceId();
		}
		return deviceId;
	}
    /**
     * Reads the MAC address of the current Wi-Fi connection. It returns null when the WifiManager,
     * the connection info or its MAC address is null, and reading it requires the
     * ACCESS_WIFI_STATE permission.
     */
    public static String getMacAddress() {
		String address = null;
		Context context = CCPAppManager.getContext();
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiMan != null) {
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			if (wifiInf != null && wifiInf.getMacAddress() != null) {
				address = wifiInf.getMacAddress();
			}

		}
		return address;
	}
    
    /**
     * 获取是否需要进行消息通知 true 是 false 否
     * @return
     */
    public static boolean getNewMessageNotifyFlags(){
        // Notifications default to on. When they are on and the all-day preference (default true)
        // is set, the result is true. When the all-day preference is false,
        // DateUtil.getActiveTimeFlag decides using a window read from preferences, which defaults
        // to 8:00 through 23:00. When notifications are off, false is returned without reading the
        // window.
        boolean new_message_notification = 
                CCPPreferences.getSharedPreferences().getBoolean("settings_new_msg_notification", true);
        
        if(new_message_notification){    
            boolean active_time_full = 
                    CCPPreferences.getSharedPreferences().getBoolean("settings_active_time_full", true);
            // Inside this branch new_message_notification is already true, so only
            // active_time_full decides which side runs.
            if(!new_message_notification || !active_time_full){
                int activeBeginTimeHour = 
                        CCPPreferences.getSharedPreferences().getInt("settings_active_begin_time_hour", 8);
                int activeBeginTimeMin = 
                        CCPPreferences.getSharedPreferences().getInt("settings_active_begin_time_min", 0);
                int activeEndTimeHour = 
                        CCPPreferences.getSharedPreferences().getInt("settings_active_end_time_hour", 23);
                int activeEndTimeMin = 
                        CCPPreferences.getSharedPreferences().getInt("settings_active_end_time_min", 0);
                // With the defaults this calls getActiveTimeFlag(8, 0, 23, 0), and its returned
                // flag becomes the method's result.
                new_message_notification = DateUtil.getActiveTimeFlag(activeBeginTimeHour, 
                        activeBeginTimeMin, activeEndTimeHour, activeEndTimeMin);
            }else{
                new_message_notification = true;
            }
        }
        return new_message_notification;
    }
    
    /**
     * Menu ids 1 through 4 are distinct, so a context-menu click handler can switch on them.
     */
    public static class ChattingContextMenuId{
        public static final int MENUID_COPY = 1;
        public static final int MENUID_RESEND = 2;
        public static final int MENUID_DELETE = 3;
        public static final int MENUID_MORE= 4;
    }
    
    /**
     * Dial-mode values 1 through 5 are distinct, so a single int can carry the chosen mode.
     */
    public static final int MODE_SINGLE_DIRECT_DIAL = 1;
	public static final int MODE_DIRECT_BACK_DIAL = 2;
	public static final int MODE_FREE_DIRECT_DIAL = 3;
	public static final int MODE_FREE_DIRECT_BACK_DIAL = 4;
	public static final int MODE_SINGLE_COMMON_DIAL = 5;
	
    /**
     * Public mutable static flag that is not volatile; its value is shared by every caller in the
     * process.
     */
    public static boolean C_TALK_CALL_BACK = false;
    
    /**
     * 请求标识
     */
    public static class RequestKey {
       
        // 商城充值协议
        public static final String KEY_SEARCH_BALANCE = "301000";// 查询账户余额
        public static final String KEY_CHARGE="301001";//充值接口 
        public static final String KEY_SEARCH_CHARGE="301002";//充值记录查询 
        public static final String KEY_SEARCH_BILL="301003";//充值卡查询 
        public static final String KEY_GetReChargeable="301004";//专属优惠充值记录查询 
        public static final String KEY_CHARGE_FLOW="301005";//专属优惠充值 
        
        public static final String KEY_VERIFY_JOIN_GROUP = "201024";

    	public static final String KEY_ZIP_IMAGE = "201024";
        public static final String KEY_CREATE_GROUP= "2010211";
        public static final String KEY_LOAD_GROUPS= "201012";
        public static final String KEY_LOAD_ENTERPRISE_CONTACTS_ALL = "201022";
        public static final String KEY_LOAD_ENTERPRISE_CONTACTS_BY_ID = "201025";
        public static final String KEY_LOAD_ENTERPRISE_GROUPS= "201021";
        public static final String KEY_DISMISS_GROUPS= "201017";
        public static final String KEY_QUIT_GROUPS= "201016";
        public static final String KEY_QUERY_PRIVATE_GROUPS_NET= "201015";
        public static final String KEY_QUERY_GROUP_MEMBERS_NET= "201014";
        public static final String KEY_QUERY_GROUP_DETAIL_NET= "201013";
        public static final String KEY_QUERY_PUBLIC_GROUPS= "201010";
        public static final String KEY_MODIFY_GROUP_DECLARE= "201019";
        public static final String KEY_INVITE_JOIN_GROUP= "201020";
        public static final String KEY_DELETE_GROUP_MESSAGE= "201018";
        public static final String KEY_ANSWER_INVITE_GROUP= "201025";
        public static final String KEY_SAY_HI_WITH_PERMISSON = "201023";
        public static final String KEY_LOGOUT= "201026";
        public static final String KEY_CLEAR_IMESSAGE= "201027";
        public static final String KEY_COMPRESSE_IMAGE= "201028";
        public static final String KEY_GET_COMSTATUS = "201029";
        public static final String KEY_UPLOAD_CONTACTS_WITH_ALL = "201030";
        public static final String KEY_UPLOAD_CONTACTS_WITH_ALL_PREPARE = "201031";
        
        public static final String KEY_DOWNLOAD_CONTACTS_WITH_ALL = "201032";
        public static final String KEY_VALIDATE_CONTACTSYNC = "201033";
        public static final String KEY_DELETE_CHOICE_MESSAGE = "201034";
        public static final String KEY_FEEDBACK = "201035";
        public static final String KEY_UPDATEPWD = "201036";
        public static final String KEY_VERIFICATION_PHONE = "201037";
        public static final String KEY_DELETE_GROUP_MEMBER= "201038";

        public static final String KEY_ENTERPRISE_LIST_ACTION = "101017";
    	public static final String KEY_ACCOUNT_LOGOUT= "101013";
        public static final String KEY_CLIENT_REG= "101010";
        public static final String KEY_CLIENT_REG_AUTH= "101011";
    	public static final String KEY_LOAD_CALL_LOG = "101018";
    
    	public static final String KEY_UPDATE_CLIENT_VERSION = "101012";
    	public static final String KEY_USERVOIP_NET = "101016";
    	public static final String KEY_UPDATE_VERSION = "101014";
    	public static final String KEY_ACCOUNT_NET = "101015";
    	public static final String KEY_QUERY_CALL_LOG_ALL= "101019";
    	public static final String KEY_INI_EMOJI= "101020";
    	public static final String KEY_DELETE_IMESSAGE_THREAD= "101021";
    	public static final String KEY_LOAD_IMESSAGE_THREAD= "101022";
    	public static final String KEY_LOAD_IM_SESSION= "101023";
    	public static final String KEY_LOAD_CAPABILITY_CONTACTS= "101024";
    	public static final String KEY_QUERY_CONTACTS= "101025";
    	public static final String KEY_QUERY_X_CONTACTS= "101026";
    	public static final String KEY_QUERY_CONTACTS_BY_DIAL= "101027";
    	public static final String KEY_QUERY_SINGLE_CONTACT= "101028";
    	public static final String KEY_LOAD_LOCAL_CONTACTS= "101029";
    	public static final String KEY_LOAD_COMPLETE_LOCAL_CONTACTS= "101030";
    	public static final String KEY_REQUEST_ENTERPRISE_BOOK= "101031";
    	public static final String KEY_IM_THREAD_TEXT_READ = "101032";
    	public static final String KEY_ALL_THREAD_UNREAD = "101033";
    	public static final String KEY_LOAD_NEW_IMESSAGE_THREAD= "101034";
    	public static final String KEY_CLIENT_CallBack= "101042";//拨打电话回拨
        public static final String KEY_CLIENT_bindnewNumber = "101036";
        public static final String KEY_CLIENT_VerifyOldNumber = "101035";
        public static final String KEY_CLIENT_GetNewIP = "101041";
    	public static final String KEY_CLIENT_ChargeUpompGetOrder = "101037";
    	public static final String KEY_CLIENT_ChargeAliGetOrder="101038";
    	public static final String KEY_CLIENT_ChargeYeeBao="101039";
    	public static final String KEY_CLIENT_GetAdvert = "101040";//广告
        
	}
    
	/**
	 * Http请求参数
	 *
	 */
	public static class RequestProperties {
		/**
		 * String names for HTTP request parameters; PARAMS_KEY_MESSAGES is prefixed with the app
		 * package name, unlike the plain keys that follow it.
		 */
		public static final String PARAMS_KEY_MESSAGES = "com.brinofen.langyi.msgs";
		public static final String REQUEST_DATE = "date";
		public static final String JOINED = "joined";
		public static final String MESSAGE_RECEIVE_TIME = "receive_time";
		public static final String COMPRESS_IMAGE_PATH = "compress_image_path";
		public static final String VALIDATE_CONTACTSYNC = "validate_contactsync";
		public static final String FORMAT_TIMESTAMP = "formatTimestamp";
	}
    

	/**
	 * Http 请求uri
	 *
	 */
    public static class RequestUri {
        
        /**
         * Path fragments that getRequestUrl appends to GlobalConstance.HTTP_ADDRESS; each one
         * starts with a slash because getRequestUrl concatenates without inserting a separator.
         */
        public static final String URI_CHARGE="/Charge";
        public static final String URI_SEARCH_BALANCE="/SearchBalance";
        public static final String URI_SEARCH_CHARGE="/SearchCharge";
        public static final String URI_SEARCH_BILL="/SearchBill";
        public static final String URI_GetReChargeable="/GetReChargeable";
        public static final String URI_CHARGE_FLOW="/ChargeFlow";
        
        
        public static final String URI_QUERY_PUBLIC_GROUPS="/Group/GetPublicGroups";
        public static final String URI_QUERY_GROUP_INFO="/Group/QueryGroupDetail";
        public static final String URI_JOIN_GROUP="/Group/JoinGroup";
        public static final String URI_DISMISS_GROUPS="/Group/DeleteGroup";
        public static final String URI_MODIFY_GROUP="/Group/ModifyGroup";
        public static final String URI_QUIT_GROUPS="/Group/LogoutGroup";
        public static final String URI_CREATE_GROUP="/Group/CreateGroup";
        public static final String URI_INVITE_JOIN_GROUP="/Group/InviteJoinGroup";
        public static final String URI_QUERY_GROUP_MEMBERS="/Member/QueryMember";
        public static final String URI_QUERY_PRIVAT_GROUPS="/Member/QueryGroup";
        public static final String URI_VERIFY_JOIN_GROUP="/Member/AskJoin";
        public static final String URI_ANSWER_INVITE_GROUP="/Member/InviteGroup";
        public static final String URI_ENTERPRISE_LIST_ACTION = "/ConfirmInvit";
        public static final String URI_ENTERPRISE_BOOK_ACTION = "/DownloadCOMAddBook";
        public static final String KEY_DEL_MEMBER_OF_GROUP="/Group/DeleteGroupMember";
        public static final String URI_UPDATE_CLIENT_VERSION = "/GetVersion";
        public static final String URI_DOWNLOAD_NEWVERSION = "/download/client.apk";
        public static final String URI_FEEDBACK = "/FeedBack";
        public static final String URI_UPDATEPWD = "/UpdatePwd";
    	public static final String URI_GET_COMSTATUS = "/GetComStatus";
    	public static final String URI_GET_NEWEST_VERSION = "/GetNewestVersion";
        public static final String URI_DOWNLOAD_CONTACTS = "/DownloadContacts";
        public static final String URI_BACKUP_CONTACTS = "/BackupContacts";
        public static final String URI_UPLOAD_USERINFO = "/SetUserInfo";
        public static final String URI_CLIENT_AUTH = "/ClientAuth";
        public static final String URI_CLIENT_AUTH_CODE = "/GetAuthSMS";
        public static final String URI_ACCOUNT_LOGOUT = "/UnReg";
        public static final String URI_GET_VOIP_ACCOUNT="/GetVoipAccount";
        public static final String URI_GET_VOIP_USER_INFO="/GetVOIPUserInfo";
        public static final String URI_CLIENT_bindnewNumber = "/BindNewNumber";
        public static final String URI_CLIENT_VerifyOldNumber = "/VerifyOldNumber";
        public static final String URI_CLIENT_GetNewIP = "/GetNewIP";
        public static final String URI_CLIENT_ChargeUpompGetOrder = "/ChargeUpompGetOrder";
        public static final String URI_CLIENT_ChargeAliGetOrder="/ChargeAliGetOrder"; 
        public static final String URI_CLIENT_ChargeYeeBao="/ChargeYeeBao"; 
        public static final String URI_CLIENT_GetAdvert = "/GetAdvert";//广告
        public static final String URI_CLIENT_CallBack ="/CallBack";//拨打电话回拨
	}
	
    
    /**
     * 拼接请求地址
     * i.e. HTTP_ADDRESS + URI
     * @param URI
     * @return
     */
    public static String getRequestUrl(String URI) {
        // Delegates with a null userid, so no trailing path segment is added.
        return getRequestUrl(URI, null);
    }
    
    /**
     * 拼接请求地址
     * i.e. HTTP_ADDRESS + URI + "/" + userid
     * @param URI
     * @return
     */
    public static String getRequestUrl(String URI , String userid) {
        // Plain concatenation with no separator or encoding: a base of "<base>" plus "/FeedBack"
        // gives "<base>/FeedBack", and a userid of "42" turns it into "<base>/FeedBack/42". An
        // empty userid is not null, so it still appends a lone slash.
        String requestUrl = GlobalConstance.HTTP_ADDRESS + URI;
        if(userid != null){
            requestUrl += ("/" + userid);
        }
        
        return requestUrl;
    }
    
    
    /**
     * Builds REST URLs through RestUrlUtils.getRestDefaultUrl instead of HTTP_ADDRESS, passing the
     * URI and the formatted timestamp straight through.
     */
    public static String getRestRequestUrl(String URI , String formatTimestamp){
        return RestUrlUtils.getRestDefaultUrl(URI, formatTimestamp);
    }
}
