/*
 * Lists the stored group notices through a cursor adapter. refresh swaps in a fresh cursor and
 * marks all notices read; it runs on create, on either registered broadcast, and after each
 * answer. answer saves the notice in the fields, shows progress and sends the request. The reply,
 * with key 201024 or 201025, reaches onUpdateUI, which uses those saved fields to update
 * membership and delete the notice. Only one answer is tracked: a second tap before the reply
 * overwrites the saved fields.
 */
package com.brinofen.langyi.ui.im;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * The group notices GroupMessageHelper stores (401-407), newest first. A join request (401) and an
 * invitation (403) can be accepted or rejected; an answered notice is removed. Showing the notices
 * marks them read.
 */
public class SystemMsgActivity extends CASActivity {

	private NoticeAdapter mAdapter;

	/** The notice being answered: its id, type and group, and the answer. */
	private long mNoticeId;
	private int mNoticeType;
	private String mGroupId;
	private boolean mAccept;

	@Override
	protected int getLayoutId() {
		return R.layout.system_msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.system_msg_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		ListView list = (ListView) findViewById(R.id.system_msg_list);
		list.setEmptyView(findViewById(R.id.system_msg_empty));
		mAdapter = new NoticeAdapter(this);
		list.setAdapter(mAdapter);
		// A new notice or a removal from a group refreshes the list while the screen is open,
		// through onReceiveBroadcast.
		registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE",
				"com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP" });
		refresh();
	}

	private void refresh() {
		// CursorAdapter.changeCursor closes the previous cursor, so repeated refreshes do not leak
		// cursors.
		mAdapter.changeCursor(DeptEmploSQlManager.getInstance().queryNoticeMessages());
		// Runs on every refresh, so notices arriving while the screen is open are marked read too.
		DeptEmploSQlManager.getInstance().setNoticeMessagesRead();
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if ("com.brinofen.langyi.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE".equals(intent.getAction())
				|| "com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP".equals(intent.getAction())) {
			refresh();
		}
	}

	/**
	 * Confirm 0 accepts, 1 rejects: a join request names the proposer, an invitation only the group.
	 */
	private void answer(long id, int type, String groupId, String who, boolean accept) {
		mNoticeId = id;
		mNoticeType = type;
		mGroupId = groupId;
		mAccept = accept;
		showConnectionProgress(0, null);
		// Every type other than 401 is answered as an invitation; only 401 and 403 rows show the
		// buttons, so in practice that is 403.
		if (type == 401) {
			ContactService.getInstance().doVerifyJoinGroup(this, groupId, who, accept ? 0 : 1);
		} else {
			ContactService.getInstance().doAnswerInviteGroup(this, groupId, accept ? 0 : 1);
		}
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// Both keys are handled alike, using the fields saved by answer rather than data from the
		// document.
		if ("201024".equals(document.getRequestKey()) || "201025".equals(document.getRequestKey())) {
			// An accepted invitation makes the user a member.
			if (mAccept && mNoticeType == 403) {
				SQLiteManager.getInstance().updateGroupJoined(mGroupId, 1);
			}
			// Deleted before refresh so the answered notice is absent from the new cursor.
			DeptEmploSQlManager.getInstance().deleteNoticeMessage(mNoticeId);
			ToastUtil.showMessage(mAccept ? R.string.system_msg_accepted : R.string.system_msg_rejected);
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null closes the last cursor when the screen goes away.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * Reads the columns _id, type, groupid, who, verifymsg and date; CursorAdapter itself needs
	 * the _id column.
	 */
	private class NoticeAdapter extends CursorAdapter {

		NoticeAdapter(Context context) {
			// Starts with no cursor and flags 0, so there is no automatic requery and rows come
			// only from refresh.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.system_msg_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final long id = cursor.getLong(cursor.getColumnIndex("_id"));
			final int type = cursor.getInt(cursor.getColumnIndex("type"));
			final String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
			final String who = cursor.getString(cursor.getColumnIndex("who"));
			// Looked up on each bind; when the name is empty the raw group id is shown instead.
			String group = SQLiteManager.getInstance().queryGroupName(groupId);
			((TextView) view.findViewById(R.id.system_msg_group)).setText(TextUtils.isEmpty(group) ? groupId : group);
			((TextView) view.findViewById(R.id.system_msg_text)).setText(cursor.getString(cursor.getColumnIndex("verifymsg")));
			((TextView) view.findViewById(R.id.system_msg_date)).setText(
					DateUtil.getDateString(cursor.getLong(cursor.getColumnIndex("date")), 1));
			// Rows of other types hide the buttons; their listeners are still set but cannot be
			// reached.
			view.findViewById(R.id.system_msg_actions).setVisibility(type == 401 || type == 403 ? View.VISIBLE : View.GONE);
			// Views are recycled, so each bind sets new listeners that capture this row's values
			// and replace those of the row the view showed before.
			view.findViewById(R.id.system_msg_accept).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(id, type, groupId, who, true);
				}
			});
			view.findViewById(R.id.system_msg_reject).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(id, type, groupId, who, false);
				}
			});
		}
	}
}
