package com.brinofen.langyi.ui.plugin.applet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.ui.CapabilityMembers;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.group.ContactsListArchAdapter;
import com.brinofen.langyi.ui.group.GroupInfoUI;
import com.brinofen.langyi.utils.Global;

import java.util.List;

/**
 * The member grid of the group screen (GroupInfoUI): one tile per member, then the invite tile,
 * which opens the member picker, and the remove tile, which switches to edit mode where a tap on
 * another member removes them.
 */
public class ContactListExpandPreference extends Preference implements AdapterView.OnItemClickListener {

	private final ContactsListArchAdapter mAdapter;

	private IPreferenceScreen mScreen;

	public ContactListExpandPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ContactsListArchAdapter(context);
	}

	/**
	 * The screen holding this row; it is redrawn when the members change.
	 */
	public void setExpandArch(IPreferenceScreen screen, String anchorKey) {
		mScreen = screen;
	}

	public ContactListExpandPreference setCanInvite(boolean canInvite) {
		mAdapter.setInvite(canInvite);
		return this;
	}

	public ContactListExpandPreference setRemovable(boolean removable) {
		mAdapter.setRemove(removable);
		return this;
	}

	public void setChattingMembers(String groupId, List<IMMember> members) {
		mAdapter.setMemberList(members);
		if (mScreen != null) {
			mScreen.notifyDataSetChanged();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		GridView grid = new GridView(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Every row of tiles is shown: the list row does not scroll the grid.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		grid.setNumColumns(4);
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		GridView grid = (GridView) view;
		if (grid.getAdapter() != mAdapter) {
			grid.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.isEditMode()) {
			IMMember member = (IMMember) mAdapter.getItem(position);
			if (member != null && !member.getVoipAccount().equals(Global.clientInfo().getVoipAccount())) {
				((GroupInfoUI) getContext()).doRemoveMember(member.getVoipAccount());
				return;
			}
			// A tap on oneself or on an empty tile ends edit mode.
			mAdapter.setEditMode(false);
			mAdapter.notifyDataSetChanged();
		} else if (mAdapter.isInviteViewItem(position)) {
			((Activity) getContext()).startActivityForResult(new Intent(getContext(), CapabilityMembers.class),
					GroupInfoUI.REQUEST_CODE_CAPABILITY_MEMBER);
		} else if (mAdapter.isRemoveViewItem(position)) {
			mAdapter.setEditMode(true);
			mAdapter.notifyDataSetChanged();
		}
	}
}
