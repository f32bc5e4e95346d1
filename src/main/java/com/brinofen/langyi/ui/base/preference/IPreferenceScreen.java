package com.brinofen.langyi.ui.base.preference;

/**
 * The rows of a settings screen, loaded from R.xml resources.
 */
public interface IPreferenceScreen {

	/**
	 * Returns null when no row has this key.
	 */
	Preference getBasePreference(String key);

	void notifyDataSetChanged();

	void removeAll();

	/**
	 * Appends new rows read from the XML resource.
	 */
	void addPreferencesFromResource(int resId);

	boolean removePreference(Preference preference);

	boolean removePreference(String key);
}
