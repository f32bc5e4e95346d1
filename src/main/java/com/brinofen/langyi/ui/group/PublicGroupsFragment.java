/*
 * newInstance stores the tab index in the arguments, and isMyGroups reads it on every call.
 * onActivityCreated sets up an adapter that shows "name(count)" over the notice and listens for
 * join and removal broadcasts. For the own-groups tab it also requests the joined groups once.
 * Each resume and each broadcast then runs reload(). All answers come back through onUpdateUI: a
 * server answer is saved to the database and triggers another reload, and a list answer replaces
 * the adapter's contents.
 */
package com.brinofen.langyi.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.BaseFragment;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.rtmx.R;

import java.util.List;

/**
 * Group list of GroupActivity. Index 0 lists the user's own groups as stored (201012), refreshed
 * from the server (201015); any other index lists the public groups (201010). A joined group opens
 * its chat, any other its detail screen.
 */
public class PublicGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ArrayAdapter<IMGroup> mAdapter;

	/**
	 * The index has to go into the arguments here, because isMyGroups reads it from
	 * getArguments(), which is null for a fragment built any other way.
	 */
	public static PublicGroupsFragment newInstance(int index) {
		PublicGroupsFragment fragment = new PublicGroupsFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean isMyGroups() {
		return getArguments().getInt("index") == 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_simple_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passing text1 lets the base getView bind each item's toString() there; the override
		// below then sets both lines itself.
		mAdapter = new ArrayAdapter<IMGroup>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Line one reads like "Friends(12)", from the name and member count. Line two is
				// the notice, and TextView shows a null notice as empty.
				IMGroup group = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(group.getName() + "(" + group.getCount() + ")");
				((TextView) view.findViewById(android.R.id.text2)).setText(group.getDeclared());
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.simple_list);
		TextView tips = (TextView) findViewById(R.id.simple_list_tips);
		tips.setText(R.string.group_list_empty);
		// The tips text takes the list's place while the adapter is empty, for example before the
		// first answer arrives.
		listView.setEmptyView(tips);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Either broadcast means a membership changed, so handleReceiver reloads whichever tab
		// this is.
		registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS",
				"com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP" });
		// Only the own-groups tab asks the server, once per creation; its 201015 answer is stored
		// and then reloaded in onUpdateUI.
		if (isMyGroups()) {
			ContactService.getInstance().doQueryPrivateGroups(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up groups that were joined or left on other screens.
		reload();
	}

	private void reload() {
		if (isMyGroups()) {
			// Both branches answer through onUpdateUI, with 201012 for the stored groups and
			// 201010 for the public ones.
			ContactService.getInstance().doLoadGroups(this, 1);
		} else {
			ContactService.getInstance().doQueryPublicGroups(this, "0");
		}
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		reload();
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key = document.getRequestKey();
		if ("201015".equals(key)) {
			// The server list is written to storage first, so the reload that follows reads it
			// back from there.
			SQLiteManager.getInstance().updateJoinIMGroupInfos((List<IMGroup>) document.getDataList());
			reload();
		} else if ("201012".equals(key) || "201010".equals(key)) {
			// Clear followed by addAll replaces the whole list, and ArrayAdapter notifies the
			// ListView of each change by default.
			mAdapter.clear();
			mAdapter.addAll((List<IMGroup>) document.getDataList());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IMGroup group = mAdapter.getItem(position);
		// In the own tab every row is taken to be a joined group, so it goes to the chat without a
		// database check. A public group opens the chat only when it is stored as joined.
		if (isMyGroups() || SQLiteManager.getInstance().isJoinGroup(group.getGroupId())) {
			CCPAppManager.doStartChatAction(getActivity(), group.getGroupId(), null, group.getName());
		} else {
			CCPAppManager.doViewForGroupDetail(getActivity(), group.getGroupId(), group.getName(), false);
		}
	}
}
