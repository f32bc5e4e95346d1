/*
 * Activity that shows the help_ui layout and nothing else; it ignores every document passed to
 * onUpdateUI.
 */
package com.brinofen.langyi.ui.setting;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.rtmx.R;

public class HelpUI extends CASActivity {

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_ui;
    }
}
