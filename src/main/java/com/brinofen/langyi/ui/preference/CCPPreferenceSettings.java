/*
 * Enumerates preference entries, each pairing a key string with the default value to use when
 * nothing is stored. Default types differ by entry: Boolean flags, empty Strings, Long zeros
 * written 0l, and Integer zeros for keyboard height and net warn type, so a reader must use the
 * matching type. Callers go from an entry to its key with getId, and from a stored key back to its
 * entry with fromId.
 */
package com.brinofen.langyi.ui.preference;

/**
 * 偏好设置项：键名及默认值
 */
public enum CCPPreferenceSettings {
    SETTINGS_FIRST_USE("com_brinofen_cas_use", Boolean.TRUE),
    // 注册手机号
    SETTINGS_REGIST_MOBILE("com.brinofen.langyi_mobile", ""),

    SETTINGS_REGIST_MOBILENUM("com.brinofen.langyi_mobilenum", ""),

    SETTINGS_REGIST_ISACTIVE("com.brinofen.langyi_isActive", Boolean.FALSE),


    SETTINGS_MAIN_SHORT_CUT("com_brinofen_cas_shortcut", Boolean.FALSE),


    SETTINGS_BACK_CALL("com_brinofen_cas_back_call", Boolean.TRUE),

    SETTING_VOICE_ISCHUNKED("com_brinofen_cas_ischunked", Boolean.TRUE),

    SETTING_HANDSET("com_brinofen_cas_handset", Boolean.FALSE),

    SETTINGS_DIRECT_CALL("com_brinofen_cas_direct_call", Boolean.TRUE),


    SETTINGS_ENABLE_ENTER_KEY("com_brinofen_cas_sendmessage_by_enterkey", Boolean.TRUE),

    SETTINGS_NEWS_NOTICE("com_brinofen_cas_settings_news", Boolean.TRUE),

    SETTINGS_VOICE_NOTICE("com_brinofen_cas_settings_voice", Boolean.TRUE),

    SETTINGS_SHAKE_NOTICE("com_brinofen_cas_settings_shake", Boolean.TRUE),

    SETTINGS_QQ("com_brinofen_cas_settings_qq", Boolean.TRUE),

    SETTINGS_PHONE("com_brinofen_cas_settings_phone", Boolean.TRUE),

    SETTINGS_EMAIL("com_brinofen_cas_settings_email", Boolean.TRUE),


    SETTINGS_MIC("com_brinofen_cas_settings_mic", Boolean.TRUE),

    SETTINGS_AUTO("com_brinofen_cas_settings_auto", Boolean.TRUE),

    SETTINGS_CLEAR("com_brinofen_cas_settings_clear", Boolean.TRUE),

    SETTINGS_KICKOFF("com_brinofen_cas_settings_kickoff", Boolean.FALSE),


    SETTINGS_ENTERPRISE_BOOK_BAKUP("com_brinofen_cas_enterprise_book_lastreqTime", 0l),
    
    SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST("com_brinofen_cas_enterprise_book_lastreqTime_request", 0l),

    SETTINGS_CONTACT_UPDATE("com_brinofen_cas_contact_lastreqTime", 0l),

    SETTINGS_PRIVATE_GROUPS("com_brinofen_cas_private_group_update", 0l),

    SETTINGS_PUBLIC_GROUPS("com_brinofen_cas_public_group_update", 0l),

    SETTINGS_KEYBORD_HEIGHT("com_brinofen_cas_keybord_height", 0),

    SETTING_NET_WARN_TYPE("com_brinofen_cas_net_warn_type", 0),

    SETTING_CHATTING_CONTACTID("com_brinofen_cas_current_chatting_contactid", ""),

    SETTINGS_ENTERPRISE_ADMIN("com_brinofen_cas_enterprise_admin", ""),


    SETTINGS_REFERENCE_GROUP_MEMBERS("com_brinofen_cas_group_members", 0l),

    SETTINGS_CROPIMAGE_OUTPUTPATH("com_brinofen_cas_CropImage_OutputPath", ""),


    SETTINGS_PREVIEW_IMAGE_LIST("com_brinofen_cas_preview_image_list", ""),

    SETTINGS_CONTACT_BACKUP_VALIDATE("com_brinofen_cas_contact_backup_validate", ""),

    SETTINGS_PREVIEW_SELECTED("com_brinofen_cas_preview_selected", Boolean.FALSE),


    SETTINGS_ABSOLUTELY_EXIT("com_brinofen_cas_absolutely_exit", Boolean.FALSE),

    SETTINGS_FULLY_EXIT("com_brinofen_cas_fully_exit", Boolean.FALSE),
    ;


    /**
     * Key string, matched exactly by fromId; keys mix dotted and underscore styles.
     */
    private final String mId;

    /**
     * Typed as Object so one field can hold any of the default types; casting to the wrong one
     * fails, e.g. the 0 of SETTINGS_KEYBORD_HEIGHT is an Integer, not a Long.
     */
    private final Object mDefaultValue;

    private CCPPreferenceSettings(String id, Object defaultValue) {
        mId = id;
        mDefaultValue = defaultValue;
    }

    public String getId() {
        return mId;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }


    /**
     * Linear scan over values() in which the first entry whose key equals id wins. An unknown key
     * gives null, and so does a null id because equals(null) is false, so callers must check the
     * result.
     */
    public static CCPPreferenceSettings fromId(String id) {
        for (CCPPreferenceSettings s : values()) {
            if (s.mId.equals(id)) {
                return s;
            }
        }
        return null;
    }
}
