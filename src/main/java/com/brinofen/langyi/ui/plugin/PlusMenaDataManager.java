/*
 * Lazily creates one shared instance and reports whether the new-version marker should show. It
 * reads the version_update flag from system config preferences, which is false when unset.
 */
package com.brinofen.langyi.ui.plugin;

import android.util.SparseIntArray;

import com.brinofen.langyi.ui.preference.SystemConfigPrefs;

public class PlusMenaDataManager {
	private SparseIntArray mSparseIntArray = new SparseIntArray();

	public static PlusMenaDataManager mInstance;
	
	public static PlusMenaDataManager getInstance() {
		if(mInstance == null) {
			mInstance = new PlusMenaDataManager();
		}
		return mInstance;
	}
	
	public boolean versionUpdate() {
		return SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false);
	}
	
	public boolean showNewTips() {
		return versionUpdate();
	}
	
	
}
