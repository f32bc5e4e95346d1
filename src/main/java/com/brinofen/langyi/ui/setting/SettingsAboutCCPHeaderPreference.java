/*
 * A header preference row that shows the app name followed by a version string. The owning screen
 * must call setVersion before the row is bound; the about screen does this right after loading its
 * preferences.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.rtmx.R;

public class SettingsAboutCCPHeaderPreference extends Preference{
    private CharSequence mAppVersion;
    public SettingsAboutCCPHeaderPreference(Context context) {
        super(context);
    }

    public SettingsAboutCCPHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsAboutCCPHeaderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView aboutVersion = (TextView) view.findViewById(R.id.about_version_code);
        String appName = view.getResources().getString(R.string.app_name);
        // Throws if mAppVersion was never set or was set to null; with app name "A" and version
        // "1.0" the text reads "A 1.0".
        aboutVersion.setText(String.format("%s %s", appName, mAppVersion.toString()));
    }

    public void setVersion(CharSequence version) {
        mAppVersion = version;
    }
}
