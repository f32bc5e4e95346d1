package com.brinofen.langyi.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinofen.langyi.ui.CCPAppManager;

import java.io.InvalidClassException;

/**
 * The app's default SharedPreferences ("<package>_preferences"), the file the settings screens
 * use too.
 */
public class CCPPreferences {

	public static SharedPreferences getSharedPreferences() {
		return CCPAppManager.getContext().getSharedPreferences(CCPAppManager.getSharePreferenceName(),
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferences().edit();
	}

	/**
	 * Stores value under the key's id. The value must have the type of the key's default (Boolean,
	 * String, Long, Integer); a null value removes the key. commit false writes in the background.
	 */
	public static void savePreference(CCPPreferenceSettings key, Object value, boolean commit)
			throws InvalidClassException {
		Object def = key.getDefaultValue();
		if (value != null && !def.getClass().isInstance(value)) {
			throw new InvalidClassException(value.getClass().getName(), key.getId() + " takes "
					+ def.getClass().getName());
		}
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (value == null) {
			editor.remove(key.getId());
		} else if (value instanceof Boolean) {
			editor.putBoolean(key.getId(), (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key.getId(), (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key.getId(), (Integer) value);
		} else {
			editor.putString(key.getId(), value.toString());
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
