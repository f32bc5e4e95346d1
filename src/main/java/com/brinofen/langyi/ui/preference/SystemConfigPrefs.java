/*
 * Gives static access to one private SharedPreferences file, named by PREFS_CONFIG and opened
 * through the context CCPAppManager returns, and names keys for update data stored there. Each
 * getSystemConfigPrefsEdit call returns a new Editor, whose writes land only once that editor is
 * committed or applied.
 */
package com.brinofen.langyi.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinofen.langyi.ui.CCPAppManager;

public class SystemConfigPrefs {
	
	private static final String PREFS_CONFIG = "system_config_prefs";
	
	public static final String APK_UPDATER_PATH = "apk_updater_path";
	
	public static final String NEW_VERSION_LENGTH = "new_version_length";
	
	public static final String UPDATER_SUMBYTE = "updater_sumByte";
	
	public static final String APK_NEW_VERSION = "new_version";
	
	public static final String RECOMENDED_UPDATE_IGNORE = "recomended_update_ignore";	
	
	public static final String VERSION_UPDATE = "version_update";
	
	public static SharedPreferences.Editor getSystemConfigPrefsEdit() {
	    return getSystemConfigPrefs().edit();
	}
	
	public static SharedPreferences getSystemConfigPrefs() {
	    return CCPAppManager.getContext().getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE);
	}

}
