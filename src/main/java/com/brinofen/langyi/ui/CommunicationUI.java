/*
 * The conversation list is loaded asynchronously: each reload asks ContactService for the
 * sessions, and they arrive in onUpdateUI under "101023", replacing mConversations. The unread
 * count of the notice header is read at the same time from DeptEmploSQlManager. A reload runs on
 * every resume, on either registered broadcast and on a "101021" result. The notice row is a list
 * header, so every list position is shifted by the header count before it indexes mConversations.
 */
package com.brinofen.langyi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.im.IMConversation;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.ui.tools.ListViewTools;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

import java.util.ArrayList;

/**
 * The launcher's conversation tab: the system-notice row, then the chats (sticky ones first, then
 * the newest) with their unread counts. A row opens its chat, a long press deletes it.
 */
public class CommunicationUI extends TabFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/** True while the tab is shown: RLVoiceHelper then asks it to refresh for new group notices. */
	public static boolean isTopVisiable = false;

	private ListView mListView;
	private View mNoticeView;
	/**
	 * Replaced, not merged, by each "101023" result; the adapter reads this field on every call,
	 * so it always sees the newest list.
	 */
	private ArrayList<IMConversation> mConversations = new ArrayList<IMConversation>();
	private final ConversationAdapter mAdapter = new ConversationAdapter();

	@Override
	protected int getLayoutId() {
		return R.layout.communication_ui;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (ListView) findViewById(R.id.communication_list);
		// Inflated against the list so it gets list layout params, but not attached here:
		// addHeaderView attaches it.
		mNoticeView = LayoutInflater.from(getActivity()).inflate(R.layout.communication_item, mListView, false);
		((TextView) mNoticeView.findViewById(R.id.communication_name)).setText(R.string.system_msg_title);
		((TextView) mNoticeView.findViewById(R.id.communication_snippet)).setText(R.string.communication_notice_summary);
		// Added before setAdapter, which older Android versions require for header views.
		mListView.addHeaderView(mNoticeView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Either broadcast ends in handleReceiver, which reloads the list and the notice count.
		registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE",
				"com.brinofen.shuaxingoutong" });
	}

	@Override
	public void onResume() {
		super.onResume();
		isTopVisiable = true;
		// Reloading on each resume refreshes the unread counts after the user returns from a chat.
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		isTopVisiable = false;
	}

	private void reload() {
		ContactService.getInstance().loadIMessageSessions(this);
		int unread = DeptEmploSQlManager.getInstance().queryNoticeMessageUnreadNum();
		setUnread((TextView) mNoticeView.findViewById(R.id.communication_unread), unread);
	}

	private static void setUnread(TextView view, int count) {
		// Zero or a negative count hides the badge; the text is still set so a reused view never
		// shows an old number.
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		view.setText(String.valueOf(count));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onUpdateUI(Document document) throws Exception {
		if ("101023".equals(document.getRequestKey())) {
			// The unchecked cast trusts that this key always carries IMConversation items.
			mConversations = (ArrayList<IMConversation>) document.getDataList();
			mAdapter.notifyDataSetChanged();
		} else if ("101021".equals(document.getRequestKey())) {
			reload();
			// The launcher's tab count follows.
			if (getActivity() instanceof LauncherUI) {
				((LauncherUI) getActivity()).updateLauncherUITabViewUnreadTips();
			}
		}
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		// Every broadcast this fragment gets triggers a reload, whatever its action.
		super.handleReceiver(context, intent);
		reload();
	}

	/** The stored name of the chat, else the name its messages gave, else its id. */
	private static String getName(IMConversation conversation) {
		// The chat falls back in order: stored contact name, then the name from its messages, then
		// the raw contact id when both are empty.
		String name = Global.getContactDisplayName(conversation.getContactId());
		if (TextUtils.isEmpty(name)) {
			name = conversation.getContactUser();
		}
		return TextUtils.isEmpty(name) ? conversation.getContactId() : name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the header: with one header, position 0 is the notice row and position
		// 3 is mConversations index 2.
		if (position < mListView.getHeaderViewsCount()) {
			CCPAppManager.doSystemNoticeAction(getActivity());
			return;
		}
		IMConversation conversation = mConversations.get(position - mListView.getHeaderViewsCount());
		CCPAppManager.startIMessageActivity(getActivity(), conversation.getId(), conversation.getContactId(), null,
				getName(conversation));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mListView.getHeaderViewsCount()) {
			// Returning false leaves the header's long press unconsumed and shows no delete
			// dialog.
			return false;
		}
		final IMConversation conversation = mConversations.get(position - mListView.getHeaderViewsCount());
		new CCPAlertBuilder(getActivity())
				.setMessage(getString(R.string.communication_delete_confirm, getName(conversation)))
				.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The deletion is requested with this fragment as the callback, so its
						// answer arrives through onUpdateUI or onError.
						ContactService.getInstance().deleteIMessageByThread(CommunicationUI.this, conversation.getId());
					}
				}).setNegativeButton(R.string.dialog_cancel_button, null).create().show();
		// Returning true consumes the long press, so the item click does not fire as well.
		return true;
	}

	@Override
	protected void onTabFragmentClick() {
		// mListView is null until onActivityCreated, and a tab tap can come before that.
		if (mListView != null) {
			ListViewTools.requestListViewToTop(mListView);
		}
	}

	@Override
	protected void onReleaseTabUI() {
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only conversations are counted; the ListView wraps this adapter and adds the header
			// row itself.
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every field below is set again for each
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.communication_item, parent, false);
			}
			// This position is already past the header, since the wrapping adapter subtracts it
			// before calling here.
			IMConversation conversation = mConversations.get(position);
			((TextView) convertView.findViewById(R.id.communication_name)).setText(getName(conversation));
			// Voice, image and file messages show their kind.
			String snippet = conversation.getRecentMessage();
			// Voice (3) and image (4) replace the text with a label, file (2) puts a label before
			// the text, and other types show the text unchanged.
			if (conversation.getType() == 3) {
				snippet = getString(R.string.notification_msg_voice);
			} else if (conversation.getType() == 4) {
				snippet = getString(R.string.notification_msg_image);
			} else if (conversation.getType() == 2) {
				snippet = getString(R.string.notification_msg_file) + " " + snippet;
			}
			((TextView) convertView.findViewById(R.id.communication_snippet)).setText(snippet);
			((TextView) convertView.findViewById(R.id.communication_date)).setText(
					DateUtil.getDateString(conversation.getDateCreated(), 0));
			// The badge's visibility is set for every row because a recycled row keeps the
			// previous row's state.
			setUnread((TextView) convertView.findViewById(R.id.communication_unread), conversation.getUnreadCount());
			return convertView;
		}
	}
}
