package com.brinofen.langyi.ui.setting;

import android.os.Bundle;

import com.brinofen.langyi.model.ContactState;
import com.brinofen.rtmx.R;

/**
 * Edits the nickname the way EditSignatureUI edits the signature: the same limit, and RESULT_OK
 * once the display name is stored, so SettingsPersonalInfoUI uploads it.
 */
public class SettingsModifyNameUI extends EditSignatureUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_modify_name);
	}

	@Override
	protected String getEditText(ContactState.Entry entry) {
		return entry == null ? null : entry.getDisplayName();
	}

	@Override
	protected String getColumnName() {
		return "DISPLAYNAME";
	}
}
