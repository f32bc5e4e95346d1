package com.brinofen.langyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.account.LoginHistoryUI;
import com.brinofen.rtmx.R;

/**
 * Shown when the SDK reports that this account signed in on another device; the SDK is already
 * released by then. The button leads to the login of the remembered number.
 */
public class KillOffUI extends CASActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.kill_off_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.kill_off_title);
		findViewById(R.id.kill_off_btn).setOnClickListener(this);
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	public void onClick(View v) {
		// checkExit clears the active and kick-off flags, so the next LauncherUI after the login
		// does not send the user back to it. The screens of the old session close.
		checkExit();
		Intent intent = new Intent(this, LoginHistoryUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
