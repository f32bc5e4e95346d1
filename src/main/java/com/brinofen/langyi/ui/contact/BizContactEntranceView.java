/*
 * Builds two clickable text rows from one shared layout and sends both clicks to a single handler.
 * The handler tells them apart by comparing the clicked view with the stored groups row, and any
 * other view opens the enterprise directory.
 */
package com.brinofen.langyi.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.rtmx.R;

/**
 * Header rows of the contacts list: my groups and the enterprise directory.
 */
public class BizContactEntranceView extends LinearLayout implements View.OnClickListener {

	private final View mGroupsView;

	public BizContactEntranceView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mGroupsView = addEntrance(this, context.getText(R.string.entrance_groups), this);
		addEntrance(this, context.getText(R.string.entrance_enterprise), this);
	}

	/**
	 * Adds one clickable row to parent and returns it.
	 */
	static TextView addEntrance(LinearLayout parent, CharSequence title, View.OnClickListener l) {
		// The row is inflated with attachToRoot false, so its layout params come from parent, and
		// is then added explicitly. ChatroomContactEntranceView reuses this helper for its rows.
		TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_entrance_item,
				parent, false);
		row.setText(title);
		row.setOnClickListener(l);
		parent.addView(row);
		return row;
	}

	@Override
	public void onClick(View v) {
		if (v == mGroupsView) {
			CCPAppManager.doGroupChatAction(getContext(), 0);
		} else {
			CCPAppManager.doViewEnterprise(getContext());
		}
	}
}
