/*
 * Collects a name and a notice for a new group, then sends a create request through ContactService
 * with permission and type 0. A TextWatcher on both fields enables the action-bar create item only
 * while both are non-empty. checkValidityParams rejects text of 30 or more characters, and
 * doCreateGroupAction fills the prepared IMGroup and shows progress. When a response with request
 * key 2010211 arrives, the returned id is stored on the group, the group is saved as joined, the
 * current user is inserted as its member, and ChattingUI opens for the group. The GROUP_*
 * constants are also compared against by ApplyWithGroupPermission.
 */
package com.brinofen.langyi.ui.group;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPClearEditText;
import com.brinofen.langyi.ui.im.ChattingUI;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

public class CreateGroupActivity extends CASActivity implements
        android.view.View.OnClickListener, TextView.OnEditorActionListener,
        View.OnKeyListener {

	private Button mCreateGroup;
	private CCPClearEditText mGroupTitle;
	private CCPClearEditText mGroupNotices;
	private IMGroup group;
	
	private static final int DEFAULT_PERMISSION = 0;

	private static final int DEFAULT_TYPE = 0;
	
	/**
	 * 公开群
	 */
	public static final int GROUP_PUBLIC = 0;
	/**
	 * 需要认证
	 */
	public static final int GROUP_AUTHENTICATION = 1;
	/**
	 * 私有
	 */
	public static final int GROUP_PRIVATE = 2;
	
	@Override
	protected void onUpdateUI(Document _Doc) throws Exception {

		String apiName = _Doc.getRequestKey();

		if("2010211".equals(apiName)){
			String groupId = (String) _Doc.getObject();
			// onDestroy sets group to null, so it is rebuilt here with the default permission,
			// owner and type before the returned id is applied.
			if(group == null)
			{
				initGroups();
			}
			group.setGroupId(groupId);
			group.setCreatedDate(System.currentTimeMillis());
			// The count is 1 because the creator is the only member, and setGroupMembers inserts
			// exactly that member.
			group.setCount(1);
			group.setJoined(1);
			//插入群的信息
			SQLiteManager.getInstance().insertIMGroupInfo(group);
			//更新群的状态是已加入状态
			SQLiteManager.getInstance().updateGroupJoined(groupId , 1);
			//插入群成员信息
			setGroupMembers(groupId);
			
			closeConnectionProgress();
			Intent intent = new Intent(this, ChattingUI.class);		
			// The cast selects the long overload of putExtra, so a reader expecting a long gets 0
			// rather than an int extra.
			intent.putExtra("thread_id", (long) 0);
			intent.putExtra("recipients", group.getGroupId());
			intent.putExtra("contact_user", group.getName());
			startActivity(intent);
			finish();		
		}
		
	}
	
	private void setGroupMembers(String groupId){
		IMMember member = new IMMember();
		// The member record is built from the stored SIP contact entry of the signed-in account,
		// with its display name and mobile number.
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(Global.clientInfo().getVoipAccount());
		member.setVoipAccount(entry.getSipaccount());
		member.setDisplayName(Global.getDisplayNameBySip(entry.getSipaccount()));
		member.setTel(entry.getMobile());
		member.setBelong(groupId);
		
		SQLiteManager.getInstance().insertIMGroupMember(member);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarTitle(R.string.app_title_create_new_group);

		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});

		setActionMenuItem(0, getString(R.string.app_button_create), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				checkValidityParams();
				return true;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);

		initResourceRefs();
		initGroups();
		// Both fields start empty, so the create item starts disabled until textWatcher sees text
		// in both.
		setAllActionBarMenuItemEnabled(false);
	}

	private void initResourceRefs() {
		mGroupTitle = (CCPClearEditText) findViewById(R.id.group_name);
		mGroupNotices = (CCPClearEditText) findViewById(R.id.group_notice);
		mCreateGroup = (Button) findViewById(R.id.create);
		// The layout's create button is hidden, and the action-bar item is the visible trigger.
		// Both lead to checkValidityParams.
		mCreateGroup.setVisibility(View.GONE);
		mGroupNotices.setTypeface(Typeface.DEFAULT);
		mGroupNotices.setOnEditorActionListener(this);
		mGroupNotices.setOnKeyListener(this);
		mGroupNotices.addTextChangedListener(textWatcher);
		mGroupTitle.addTextChangedListener(textWatcher);

		mCreateGroup.setOnClickListener(this);
	}

	private boolean checkNoticeEmpty() {
		return (mGroupNotices != null && mGroupNotices.getText().toString()
				.length() > 0);

	}

	private boolean checkNameEmpty() {
		return (mGroupTitle != null && mGroupTitle.getText().toString()
				.length() > 0);
	}

	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (checkNoticeEmpty() && checkNameEmpty()) {
				setAllActionBarMenuItemEnabled(true);
			} else {
				setAllActionBarMenuItemEnabled(false);
			}
		}
	};

	private void initGroups()
	{
		group = new IMGroup();
		group.setPermission(DEFAULT_PERMISSION);
		group.setOwner(Global.clientInfo().getVoipAccount());
		group.setType(DEFAULT_TYPE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		group = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_group;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns false so the editor's default action handling still runs after the keyboard is
		// hidden.
		hideSoftKeyboard();
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ((id == R.id.create)) {
			hideSoftKeyboard();
			checkValidityParams();
		}
	}

	private void checkValidityParams() {
		String name = mGroupTitle.getText().toString();
		String declared = mGroupNotices.getText().toString();
		// The limit is exclusive: a 29-character name passes, but a 30-character name or notice
		// shows the notice toast and sends nothing.
		if (name.length() >= 30 || declared.length() >= 30) {
			ToastUtil.showMessage(R.string.create_group_notice);
		} else
			{
			doCreateGroupAction(name, declared);
			}

	}

	public void doCreateGroupAction(String name, String declared) {
		
		if(TextUtils.isEmpty(name))
		{
			ToastUtil.showMessage(R.string.toast_group_name_empty);
		}
		else
		{
			// An empty notice is replaced with the default notice string before the request is
			// sent.
			if(TextUtils.isEmpty(declared)){
				declared  = getString(R.string.group_notice_default);//群公告不能为空
			}
			
			group.setName(name);
			group.setDeclared(declared);
			
			// This progress is closed by closeConnectionProgress once the 2010211 response is
			// handled.
			showConnectionProgress(0, getString(R.string.app_title_create_new_group));
			ContactService.getInstance().doCreateGroup(this, name,
					DEFAULT_PERMISSION, declared, DEFAULT_TYPE);
		}		
	}
}
