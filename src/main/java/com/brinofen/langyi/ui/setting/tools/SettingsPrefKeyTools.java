/*
 * Holds only string constants that name the settings screen's entries, grouped under the existing
 * headings for functions, profile, backup, active time, phone change, bills, about, dialing and
 * sound; it has no state or behaviour.
 */
package com.brinofen.langyi.ui.setting.tools;

/**
 * 设置界面常量
 */
public class SettingsPrefKeyTools {
    /**
     * Lookups match these values character for character, so editing a value, including the
     * "funtion" prefix, makes the constant name a different entry.
     */
    public static final String FUNTION_CHECK_UPDATE      = "funtion_check_update";
    /**
     * This value differs from SETTING_ABOUT_CCP's "settings_about_ccp", so the two constants name
     * two separate entries, not one.
     */
    public static final String FUNTION_ABOUT_CCP         = "funtion_about_ccp";
    public static final String FUNTION_UPDATE            = "funtion_update";

    /**个人资料关键字**/
    public static final String SETTINGS_NAME             = "settings_name";
    /**
     * SETTINGS_NAME and SETTINGS_USERNAME hold different values, "settings_name" and
     * "settings_username", so they never refer to the same entry.
     */
    public static final String SETTINGS_USERNAME             = "settings_username";
    public static final String SETTINGS_CHANGE_AVATAR    = "settings_change_avatar";
    public static final String SETTINGS_FINDUP_PASSWORD    = "settings_findup_password";
    public static final String SETTINGS_UIN              = "settings_uin";
    public static final String SETTINGS_MOBILE           = "settings_mobile";
    public static final String SETTINGS_SEX              = "settings_sex";
    public static final String SETTINGS_EMAIL_ADDR       = "settings_email_addr";
    public static final String SETTINGS_SIGNATURE        = "settings_signature";
    public static final String SETTINGS_ENTERPRISE       = "settings_enterprise";
    public static final String SETTINGS_ENTERPRISE_NOTIFY       = "settings_enterprise_notify";
    public static final String SETTINGS_RESET            = "settings_reset";
    public static final String SETTINGS_INDEPENDENT_PASSWORD            = "settings_independent_password";
    /**备份**/
    public static final String SETTINGS_BAK_CBOOK        = "settings_bak_cbook";

    
    /***** 设置**/
    /**活跃时间 关键字**/
    public static final String SETTINGS_ACTIVE_TIME      = "settings_active_time";
    /**
     * Every active-time key has its own distinct value, so the full, begin, end and per-hour and
     * per-minute entries never collide.
     */
    public static final String SETTINGS_ACTIVE_TIME_FULL = "settings_active_time_full";
    public static final String SETTINGS_ACTIVE_BEGIN_TIME   = "settings_active_begin_time";
    public static final String SETTINGS_ACTIVE_END_TIME  = "settings_active_end_time";
    /**
     * Begin and end each get two keys, one with an hour suffix and one with a minute suffix, so
     * each bound is split across two entries.
     */
    public static final String SETTINGS_ACTIVE_BEGIN_TIME_HOUR = "settings_active_begin_time_hour";
    public static final String SETTINGS_ACTIVE_BEGIN_TIME_MIN  = "settings_active_begin_time_min";
    public static final String SETTINGS_ACTIVE_END_TIME_HOUR = "settings_active_end_time_hour";
    public static final String SETTINGS_ACTIVE_END_TIME_MIN  = "settings_active_end_time_min";
    
    /**
     * ---------------------账号—修改手机号----------------
     */
    public static final String SETTINGS_modify_phonenumber           = "settings_modify_phonenumber";

    /**我的账单**/
    public static final String BILL_MAIN       = "bill_main";
    /**账单快递**/
    public static final String BILL_LETTER     = "bill_letter";
    /**账单推送**/
    public static final String BILL_DAYS       = "bill_days";

    /**************************设置——关于*************************************/
	public static final String SETTING_ABOUT_CCP = "settings_about_ccp";
	public static final String SETTINGS_ABOUT_DOMAINMAIL = "settings_about_domainmail";
	public static final String SETTINGS_ABOUT_RECHARGE = "settings_about_recharge";
	public static final String SETTINGS_ABOUT_CCP_HEADER = "settings_about_ccp_header";
	
    /**
     * Unlike most constants here, these three dial-mode names are lower case, and each value is
     * the same text as its name.
     */
    public static final String settings_dial_mod_direct = "settings_dial_mod_direct";
    public static final String settings_dial_mod_auto = "settings_dial_mod_auto";
    public static final String settings_dial_mod_backcall = "settings_dial_mod_backcall";
    
    /**
     * Like the dial-mode keys, this constant's name and value are the same text.
     */
    public static final String settings_auto_acceptcall = "settings_auto_acceptcall";
    //**************************设置——声音提醒*************************************//
    public static final String SETTINGS_SOUND = "settings_sound";
    /**
     * The sound, shake, voice-play-mode, new-message and ringtone keys each carry the "settings_"
     * prefix used by most other keys.
     */
    public static final String SETTINGS_SHAKE = "settings_shake";
    public static final String SETTINGS_VOICE_PLAY_MODE = "settings_voice_play_mode";
    public static final String SETTINGS_NEW_MSG_NOTIFICATION = "settings_new_msg_notification";
    public static final String SETTINGS_NOTIFICATION_RINGTONE = "settings_notification_ringtone";
}
