/*
 * Preference subclass with no behaviour of its own. Each constructor chains down to the
 * three-argument form, which passes everything to the base Preference, so it acts exactly like
 * that base class.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Context;
import android.util.AttributeSet;

import com.brinofen.langyi.ui.base.preference.Preference;

public class SelfVuserPreference extends Preference {
    public SelfVuserPreference(Context context) {
        this(context, null);
    }

    public SelfVuserPreference(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SelfVuserPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
