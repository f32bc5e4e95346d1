/*
 * The screen asks ContactService for the contacts with VoIP accounts as soon as it is created, and
 * the answer comes back through onUpdateUI under request key "101024". That answer fills mContacts
 * and, in the same order, the rows of a multiple-choice list. The OK menu item runs doSelected,
 * which relies on a checked row's position being the same index in mContacts. Where the joined
 * accounts go depends on whether a caller waits for a result and, if not, on the capability_type
 * extra.
 */
package com.brinofen.langyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.VoipAccountInfo;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts who have a VoIP account. Started for a result it returns them as "extra_members"
 * (comma-separated VoIP accounts); otherwise "capability_type" 1 opens a talk room and 2 a voice
 * room with them.
 */
public class CapabilityMembers extends CASActivity {

	private ListView mListView;

	/**
	 * Kept in the same order as the adapter rows, so row i always belongs to mContacts.get(i); the
	 * list has no header views to shift this.
	 */
	private final List<VoipAccountInfo> mContacts = new ArrayList<VoipAccountInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("capability_type", 0);
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult; the caller then gets the selection instead of a room.
		if (getCallingActivity() != null) {
			setActionBarTitle(R.string.capability_select_members);
		} else {
			// Only type 1 gets the talk-room title; 2, the default 0 and any other value get the
			// conference title.
			setActionBarTitle(type == 1 ? R.string.popu_new_intephone : R.string.popu_new_conference);
		}
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.app_ok), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				doSelected();
				return true;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);

		mListView = (ListView) findViewById(R.id.simple_list);
		// Multiple choice makes the list keep a checked flag per position, which doSelected reads
		// back.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		TextView tips = (TextView) findViewById(R.id.simple_list_tips);
		tips.setText(R.string.capability_list_empty);
		mListView.setEmptyView(tips);
		// The load answers later in onUpdateUI; until then the list is empty and the tips view
		// shows.
		ContactService.getInstance().loadCapabilityContacts(this);
	}

	private void doSelected() {
		StringBuilder members = new StringBuilder();
		// Positions never toggled read as false, so only rows the user checked add an account.
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		for (int i = 0; i < mContacts.size(); i++) {
			if (checked.get(i)) {
				// Commas go only between accounts: checked rows 0 and 2 with accounts 1001 and
				// 1003 give "1001,1003".
				if (members.length() > 0) {
					members.append(",");
				}
				members.append(mContacts.get(i).getVoipAccount());
			}
		}
		// With nothing checked the screen stays open so the user can pick again.
		if (members.length() == 0) {
			ToastUtil.showMessage(R.string.capability_none_selected);
			return;
		}
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra("extra_members", members.toString()));
		} else if (getIntent().getIntExtra("capability_type", 0) == 1) {
			CCPAppManager.doCreateTalkRoom(this, members.toString());
		} else {
			CCPAppManager.doCreateDefaultChatroomAction(this, members.toString());
		}
		finish();
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		if ("101024".equals(document.getRequestKey())) {
			mContacts.clear();
			// The old contents are cleared first, so a second answer replaces the list rather than
			// adding to it.
			mContacts.addAll((List<VoipAccountInfo>) document.getDataList());
			List<String> names = new ArrayList<String>();
			for (VoipAccountInfo info : mContacts) {
				String name = Global.getDisplayName(info.getMdn());
				// A row shows the display name, a space and the number; with no known name it
				// shows the number alone.
				names.add(TextUtils.isEmpty(name) ? info.getMdn() : name + " " + info.getMdn());
			}
			mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_simple_list;
	}
}
