package com.brinofen.langyi.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row whose summary holds a short text such as a group name.
 */
public class SignaturePreference extends Preference {

	public SignaturePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
