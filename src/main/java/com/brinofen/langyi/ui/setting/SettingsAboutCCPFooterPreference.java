/*
 * A footer preference row whose view carries a privacy-terms button. Tapping the button opens a
 * web view screen through CCPAppManager, passing a title and the agreement URL read from string
 * resources, with sharing turned off. Binding adds nothing visible and leaves the row's content to
 * the base class.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.rtmx.R;

public class SettingsAboutCCPFooterPreference extends Preference {
    public SettingsAboutCCPFooterPreference(Context context) {
        super(context);
    }

    public SettingsAboutCCPFooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsAboutCCPFooterPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The text view looked up here is not changed, so the footer shows whatever its layout
        // defines.
        TextView copyrightDescTv = (TextView) view.findViewById(R.id.copyright_desc_tv);
        view.getResources();
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View rootView = super.onCreateView(parent);
        // The listener is attached once when the view is created, not on every bind; the layout
        // inflated by the base class must contain this button.
        rootView.findViewById(R.id.terms_of_privacy_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", rootView.getResources().getString(R.string.privacy_tip));
                intent.putExtra("rawUrl", rootView.getResources().getString(R.string.url_agreement));
                intent.putExtra("showShare", false);
                // The target screen is named by two strings, a package suffix and a class path,
                // rather than by a class reference.
                CCPAppManager.startActivity(rootView.getContext(), ".webview", ".ui.tools.WebViewUI", intent);

            }
        });
        return rootView;
    }

}
