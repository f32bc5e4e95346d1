package com.brinofen.langyi.ui.base.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.rtmx.R;

/**
 * Two-state row. It starts from the value stored under its key (else android:defaultValue); a
 * click flips it and stores the new value under its key.
 */
public class CheckBoxPreference extends Preference {

	private boolean mChecked;

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.ccp_view_pref_checkbox);
		if (getKey() != null) {
			mChecked = CCPPreferences.getSharedPreferences().getBoolean(getKey(), mChecked);
		}
	}

	/**
	 * Runs inside the base constructor, before this class's fields are set up.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		mChecked = a.getBoolean(index, false);
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected void onClick() {
		setChecked(!mChecked);
		if (getKey() != null) {
			CCPPreferences.getSharedPreferences().edit().putBoolean(getKey(), mChecked).commit();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View box = view.findViewById(android.R.id.checkbox);
		if (box instanceof Checkable) {
			((Checkable) box).setChecked(mChecked);
		}
	}
}
