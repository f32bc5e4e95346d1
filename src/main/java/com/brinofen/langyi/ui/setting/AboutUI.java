/*
 * Shows a static about screen from the setting_about layout, titled from menu_item_about, with the
 * soft keyboard hidden on creation. The back item only finishes the activity, and onUpdateUI
 * ignores every document, so no response changes the screen.
 */
package com.brinofen.langyi.ui.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.rtmx.R;

public class AboutUI extends CASActivity {
	private EditText mEditText;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		hideSoftKeyboard();
	}

	private void initActionBar() {
		setActionBarTitle(R.string.menu_item_about);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_about;
	}
}
