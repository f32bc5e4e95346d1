/*
 * Rebuilds its rows from the stored room list on each refresh: it drops all child views, then adds
 * one row per stored room and tags it with that room so the click handler knows what to join. The
 * receiver is registered while the view is attached and unregistered on detach. Attaching also
 * refreshes at once, so the rows are current whenever the view is shown.
 */
package com.brinofen.langyi.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

/**
 * Header rows of the contacts list: one per active talk room (type 1) or voice room the user was
 * invited to; a tap joins it. The rows follow RLVoiceHelper's INTENT_RECIVE_INTER_PHONE and
 * INTENT_OVER_INTER_PHONE broadcasts. With no room the view is empty.
 */
public class ChatroomContactEntranceView extends LinearLayout implements View.OnClickListener {

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public ChatroomContactEntranceView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter("com.brinofen.langyi.intent.CASIntent.INTENT_RECIVE_INTER_PHONE");
		filter.addAction("com.brinofen.langyi.intent.CASIntent.INTENT_OVER_INTER_PHONE");
		getContext().registerReceiver(mReceiver, filter);
		refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(mReceiver);
		super.onDetachedFromWindow();
	}

	private void refresh() {
		removeAllViews();
		for (Interphone room : DeptEmploSQlManager.getInstance().queryCapabilities()) {
			// The label prefers the display name of the room's contact. With no contact id, or no
			// name found, it falls back to the room number.
			String name = TextUtils.isEmpty(room.getContactId()) ? null : Global.getContactDisplayName(room.getContactId());
			if (TextUtils.isEmpty(name)) {
				name = room.getConfNo();
			}
			BizContactEntranceView.addEntrance(this, getContext().getString(
					room.getType() == 1 ? R.string.entrance_talkroom : R.string.entrance_chatroom, name), this)
					.setTag(room);
		}
	}

	@Override
	public void onClick(View v) {
		Interphone room = (Interphone) v.getTag();
		// Type 1 is joined as a talk room; any other type is joined as a voice room, with the
		// contact id passed along.
		if (room.getType() == 1) {
			CCPAppManager.doJoinTalkRoom(getContext(), room.getConfNo());
		} else {
			CCPAppManager.doJoinChatroomAction(getContext(), room.getConfNo(), room.getContactId());
		}
	}
}
