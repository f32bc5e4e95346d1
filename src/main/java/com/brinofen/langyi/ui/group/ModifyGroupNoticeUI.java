/*
 * Loads the group's stored notice into one text field capped at 29 characters, with the cursor at
 * its end. Save trims the text and returns it with RESULT_OK, while back only hides the keyboard
 * and closes. Nothing is written to storage here; the caller gets only the result Intent.
 */
package com.brinofen.langyi.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.EditText;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.rtmx.R;

/**
 * Edits the notice of the group "group_id". Save returns the text as
 * "com.brinofen.langyi_declared"; back returns no data, so GroupInfoUI changes nothing.
 */
public class ModifyGroupNoticeUI extends CASActivity {

	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.group_notice_modify);
		mContent = (EditText) findViewById(R.id.content);
		// Under 30 characters, as when the group is created.
		mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(29) });
		// If no stored group matches the id, or its notice is null, the field stays empty.
		IMGroup group = SQLiteManager.getInstance().queryGroupByGroupid(getIntent().getStringExtra("group_id"));
		if (group != null && group.getDeclared() != null) {
			mContent.setText(group.getDeclared());
			// The cursor goes after the last character, so typing adds to the end of the old
			// notice.
			mContent.setSelection(mContent.length());
		}
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.app_save), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				Intent data = new Intent();
				// Trimmed, so a notice of only spaces comes back as an empty string and is not
				// refused here.
				data.putExtra("com.brinofen.langyi_declared", mContent.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		// The signature edit layout is reused, so it must hold the R.id.content EditText that
		// onCreate looks up.
		return R.layout.ccp_edit_signature;
	}
}
