/*
 * Holds app-wide values: the server address, read from shared preferences under "app_ip" with the
 * bundled url string resource as the default, plus brand and phone strings from resources and
 * fixed code strings. All of these are set in static initialisers, so the first use of the class
 * reads preferences and resources through the application instance.
 */
package com.brinofen.langyi.core;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.rtmx.R;

/**
 * name:GlobalConstance
 * fuction:全局常量
 */
public class GlobalConstance {

    /**
     * SharedPreferences获取网络地址
     */
    public static String HTTP_ADDRESS = CCPPreferences.getSharedPreferences().getString("app_ip", CASApplication.getInstance().getResources().getString(R.string.url));

    /**
     * Copies the value HTTP_ADDRESS has at class load; HTTP_ADDRESS is not final, and assigning it
     * later does not change this copy.
     */
    public static final String BACK_UP_ADDRESS = HTTP_ADDRESS;

    public static final String LOGOUT = "0000";

    public static final String UNKNOWN = "111001";

    public static final String BRANDID = CASApplication.getInstance().getResources().getString(R.string.brand);
    public static final String GLOBAL_HUIBO_PHONE = CASApplication.getInstance().getResources().getString(R.string.global_huibo_phone);

    /*
     * 卡绑定
     */
    public static final String ALREADY_USED = "112203";

    public static final String COOL_CARED = "112202";

    public static final String WRONG_CARD = "112201";

    public static final String UN_THIS_CARD = "112204";

    public static final String UNKNOWN_ERROR = "112200";

}
