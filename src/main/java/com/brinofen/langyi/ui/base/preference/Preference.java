package com.brinofen.langyi.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One row of a settings screen. Key, title, summary, layout, icon and enabled come from the XML
 * attributes through the framework preference; the row view is made by getView.
 */
public class Preference extends android.preference.Preference {

	/**
	 * Told of the value a row is about to take; returning true lets the row keep it.
	 */
	public interface OnPreferenceChangeListener {
		boolean onPreferenceChange(Preference preference, Object newValue);
	}

	protected OnPreferenceChangeListener mChangeListener;

	public Preference(Context context) {
		super(context);
	}

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPreferenceChangeListener(OnPreferenceChangeListener l) {
		mChangeListener = l;
	}

	/**
	 * Called by CCPPreference when the row is clicked, before the screen's onPreferenceClick.
	 */
	@Override
	protected void onClick() {
	}
}
