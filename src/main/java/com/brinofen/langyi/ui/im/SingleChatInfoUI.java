/*
 * Shows the peer's display name, falling back to the account when the name is empty, and binds two
 * check boxes to the stored UserSetting. It clears the history only after a confirm dialog,
 * through ContactService. The activity is passed as the callback, so the reply returns through
 * onUpdateUI and sets mClearMsg. Both the back key and the action-bar back item go through goBack,
 * so the caller always gets RESULT_OK with the reload flag.
 */
package com.brinofen.langyi.ui.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.im.UserSetting;
import com.brinofen.langyi.sqlite.UserSettingInfoStorage;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.group.GroupInfoUI;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * Settings of a one-to-one chat ("Single_Chat_Talker", the peer's VoIP account), the counterpart of
 * GroupInfoUI: new-message notification and sticky top, kept by UserSettingInfoStorage, and
 * clearing the history. Back returns GroupInfoUI.EXTRA_RELOAD, true once the history was cleared.
 */
public class SingleChatInfoUI extends CASActivity implements CompoundButton.OnCheckedChangeListener {

	private String mTalker;

	private UserSetting mUserSetting;

	private CheckBox mNewMsgNotification;

	private CheckBox mStickyTop;

	/**
	 * Stays false unless the clear reply arrives, so the caller reloads only after an actual
	 * clear.
	 */
	private boolean mClearMsg = false;

	@Override
	protected int getLayoutId() {
		return R.layout.single_chat_info;
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// A reply with request key 201018 is taken as the history having been cleared; replies
		// with other keys change nothing here.
		if ("201018".equals(document.getRequestKey())) {
			mClearMsg = true;
			ToastUtil.showMessage(R.string.single_chat_cleared);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTalker = getIntent().getStringExtra("Single_Chat_Talker");
		setActionBarTitle(R.string.chatting_info);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				goBack();
				return true;
			}
		});
		String name = Global.getContactDisplayName(mTalker);
		((TextView) findViewById(R.id.single_chat_name)).setText(TextUtils.isEmpty(name) ? mTalker : name);

		mUserSetting = UserSettingInfoStorage.getInstance().getUserSetting(mTalker);
		mNewMsgNotification = (CheckBox) findViewById(R.id.single_chat_new_msg);
		mNewMsgNotification.setChecked(mUserSetting.newMsgNotification);
		// The listener is attached after setChecked, so loading the stored values does not fire
		// onCheckedChanged and write the row back.
		mNewMsgNotification.setOnCheckedChangeListener(this);
		mStickyTop = (CheckBox) findViewById(R.id.single_chat_sticky_top);
		mStickyTop.setChecked(mUserSetting.stickyTop);
		mStickyTop.setOnCheckedChangeListener(this);
		findViewById(R.id.single_chat_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CCPAlertBuilder(SingleChatInfoUI.this).setMessage(R.string.single_chat_clear_confirm)
						.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Passing this activity as the callback routes the delete reply to
								// onUpdateUI.
								ContactService.getInstance().deleteIMessageByContactId(SingleChatInfoUI.this, mTalker);
							}
						}).setNegativeButton(R.string.dialog_cancel_button, null).create().show();
			}
		});
	}

	/**
	 * A setting with no stored row yet (username null) is inserted under the talker, as GroupInfoUI
	 * does.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both fields are read from the boxes whatever box changed, so one handler serves both and
		// the row always matches the screen.
		mUserSetting.newMsgNotification = mNewMsgNotification.isChecked();
		mUserSetting.stickyTop = mStickyTop.isChecked();
		if (mUserSetting.username != null) {
			UserSettingInfoStorage.getInstance().updateUserSettingInfo(mUserSetting);
		} else {
			// After the insert, username is no longer null, so later toggles update the row
			// instead of inserting it again.
			mUserSetting.username = mTalker;
			UserSettingInfoStorage.getInstance().insertUserSettingInfo(mUserSetting);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default handling never closes the screen without
		// setting the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		setResult(RESULT_OK, new Intent().putExtra(GroupInfoUI.EXTRA_RELOAD, mClearMsg));
		finish();
	}
}
