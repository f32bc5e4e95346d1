/*
 * Holds string constants shared across the app: intent action names, extra keys and fixed values
 * for dial mode and dial source. Nothing is computed here. A sender and a receiver match only when
 * both use the identical string, so these constants are the single place those strings come from.
 */
package com.brinofen.langyi.utils;

/**
 * All members are compile-time String constants, which Java inlines into every class that reads
 * them. After a value changes, every user must be recompiled, or it keeps the old text.
 */
public class CASIntent {
    /**
     * Receivers filter on the full value, never on the constant's name, so a filter must use this
     * field rather than a string rebuilt from the name.
     */
    public static final String ACTION_ACCOUNT_LOGOUT = "com.brinofen.langyi.intent.CASIntent.ACTION_ACCOUNT_LOGOUT";
    public static final String ACTION_ACCOUT_INIT_CONTACTS = "com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS";
    /**
     * This value, like those at 388, 402 and 403, uses a different prefix from most actions here.
     * Any filter or sender must use exactly this text.
     */
    public static final String ACTION_ALARM_AT_TIME = "com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_AT_TIME";
    public static final String ACTION_ALARM_TRRIGER = "com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER";
    public static final String ACTION_CALL_LOG_INIT = "com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT";
    public static final String ACTION_COMMON_DIAL_CALL = "com.brinofen.langyi.intent.CASIntent.ACTION_COMMON_DIAL_CALL";
    public static final String ACTION_ENTERPRISE_BOOK = "com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_BOOK";
    public static final String ACTION_ENTERPRISE_INIT = "com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_INIT";
    public static final String ACTION_EXPERT_CONMUI = "com.brinofen.langyi.intent.CASIntent.ACTION_EXPERT_CONMUI";
    public static final String ACTION_EXPERT_DETAIL_VIEW = "com.brinofen.langyi.intent.CASIntent.ACTION_EXPERT_DETAIL_VIEW";
    public static final String ACTION_EXPERT_LIST_VIEW = "com.brinofen.langyi.intent.CASIntent.ACTION_EXPERT_LIST_VIEW";
    public static final String ACTION_EXPERT_MAIN = "com.brinofen.langyi.intent.CASIntent.ACTION_EXPERT_MAIN";
    public static final String ACTION_EXPERT_ORDER = "com.brinofen.langyi.intent.CASIntent.ACTION_EXPERT_ORDER";
    public static final String ACTION_FORCE_DEACTIVE = "com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE";
    public static final String ACTION_GROUP_MEMBER_QUIT = "com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_QUIT_GROUP_SELF";
    /**
     * Same text as the platform's connectivity-change broadcast action, so registering for it
     * receives the system broadcast, not an app-defined one.
     */
    public static final String ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_NULL_CONTACTS_NUMBER = "com.brinofen.langyi.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER";
    public static final String ACTION_SERVICE_DESTORY = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY";
    public static final String ACTION_USER_ACTIVED = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER";
    public static final String ACTION_VIDEO_INCALL = "com.brinofen.langyi.intent.CASIntent.ACTION_VIDEO_INCALL";
    public static final String ACTION_VIDEO_INTCALL = "com.brinofen.langyi.intent.CASIntent.ACTION_VIDEO_INTCALL";
    public static final String ACTION_VIDEO_OUTCALL = "com.brinofen.langyi.intent.CASIntent.ACTION_VIDEO_OUTCALL";
    public static final String ACTION_VOIP_INCALL = "com.brinofen.langyi.intent.CASIntent.ACTION_VOIP_INCALL";
    public static final String ACTION_VOIP_OUTCALL = "com.brinofen.langyi.intent.CASIntent.ACTION_VOIP_OUTCALL";
    /**
     * Extra keys such as this one and MESSAGE_ID are short, unprefixed names. Intent extras are
     * looked up by exact key, so putting and reading code must both use the constant.
     */
    public static final String GROUP_ID = "group_id";
    public static final String INTENT_CALLBACK_FAILED = "com.brinofen.langyi.intent.CASIntent.INTENT_CALLBACK_FAILED";
    public static final String INTENT_CHAT_ROOM_DISMISS = "com.brinofen.langyi.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS";
    public static final String INTENT_CHAT_ROOM_INVITE = "com.brinofen.langyi.intent.CASIntent.INTENT_CHAT_ROOM_INVITE";
    public static final String INTENT_CONNECT_CCP = "com.brinofen.langyi.intent.CASIntent.INTENT_CONNECT_CCP";
    public static final String INTENT_DELETE_GROUP_MESSAGE = "com.brinofen.langyi.intent.CASIntent.INTENT_DELETE_GROUP_MESSAGE";
    public static final String INTENT_DISCONNECT_CCP = "com.brinofen.langyi.intent.CASIntent.INTENT_DISCONNECT_CCP";
    public static final String INTENT_DISMISS_GROUP = "com.brinofen.langyi.intent.CASIntent.INTENT_DISMISS_GROUP";
    public static final String INTENT_ENTERPRISE_INVITE = "com.brinofen.langyi.intent.CASIntent.INTENT_ENTERPRISE_INVITE";
    public static final String INTENT_IM_RECIVE = "com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE";
    public static final String INTENT_INIT_PRIVATE_GROUP_LIST = "com.brinofen.langyi.intent.CASIntent.INTENT_INIT_PRIVATE_GROUP_LIST";
    public static final String INTENT_INVALIDPROXY = "com.brinofen.langyi.intent.CASIntent.INTENT_INVALIDPROXY";
    public static final String INTENT_JOIN_GROUP_SUCCESS = "com.brinofen.langyi.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS";
    public static final String INTENT_KICKEDOFF = "com.brinofen.langyi.intent.CASIntent.INTENT_KICKEDOFF";
    public static final String INTENT_OVER_INTER_PHONE = "com.brinofen.langyi.intent.CASIntent.INTENT_OVER_INTER_PHONE";
    public static final String INTENT_P2P_ENABLED = "com.brinofen.langyi.intent.CASIntent.INTENT_P2P_ENABLED";
    public static final String INTENT_RECEIVE_SYSTEM_MESSAGE = "com.brinofen.langyi.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE";
    public static final String INTENT_RECIVE_CHAT_ROOM = "com.brinofen.langyi.intent.CASIntent.INTENT_RECIVE_CHAT_ROOM";
    public static final String INTENT_RECIVE_INTER_PHONE = "com.brinofen.langyi.intent.CASIntent.INTENT_RECIVE_INTER_PHONE";
    public static final String INTENT_REMOVE_FROM_GROUP = "com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP";
    public static final String INTENT_VIDEO_CONFERENCE_DISMISS = "com.brinofen.langyi.intent.CASIntent.INTENT_VIDEO_CONFERENCE_DISMISS";
    public static final String INTENT_VOICE_PALY_COMPLETE = "com.brinofen.langyi.intent.CASIntent.INTENT_VOICE_PALY_COMPLETE";
    /**
     * The value's final token differs from the constant name, so only the value matters for
     * matching.
     */
    public static final String INTENT_CHATTING_CALL = "com.brinofen.langyi.intent.CASIntent.INTETN_CHATTING_CALL";
    public static final String INTENT_KICKOFF = "com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_KICKOFF";
    /**
     * The KEY_ constants are bundle keys, not actions. Put and get calls must agree on both the
     * key and the stored type.
     */
    public static final String KEY_LOCAL_PHONE_NUMBER = "local_phone";
    public static final String KEY_NET_DIAL_MODE = "dial_mode";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_RAW_CONTACT_ID = "rawContactId";
    public static final String KEY_SIP_ACCOUNT = "sip_account";
    public static final String KEY_VOIP_CHATTING = "voip_chatting";
    public static final String MESSAGE_ID = "msg_id";
    /**
     * The four VALUE_DIAL_MODE_ strings are distinct, so a receiver can tell them apart with
     * equals.
     */
    public static final String VALUE_DIAL_MODE_BACK = "back_talk";
    public static final String VALUE_DIAL_MODE_DIRECT = "direct_talk";
    public static final String VALUE_DIAL_MODE_FREE = "voip_talk";
    public static final String VALUE_DIAL_MODE_VEDIO = "vedio_talk";
    /**
     * Like 445, a fixed marker value compared by exact string, including its letter case.
     */
    public static final String VALUE_DIAL_SOURCE_PHONE = "srcPhone";
    public static final String VALUE_DIAL_VOIP_INPUT = "VoIPInput";
}
