/*
 * Form field that behaves exactly like its parent and also declares a callback type that takes the
 * changed text.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Form field for a mobile number.
 */
public class CCPFormMobileInputView extends CCPFormInputView {

	public interface onFormMobileViewInputChangeListener {
		void onInputChange(CharSequence text);
	}

	public CCPFormMobileInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
