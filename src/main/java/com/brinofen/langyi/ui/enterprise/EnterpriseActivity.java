/*
 * Keeps departments and people in two lists that arrive separately as request results in
 * onUpdateUI. After either result the adapter is cleared and refilled from both lists, so
 * departments stay ahead of people whatever order the answers come in. load issues both requests
 * for mLevel, at start and again after each directory download broadcast. One adapter of plain
 * Objects holds both kinds, and getView and onItemClick branch on the item's type.
 */
package com.brinofen.langyi.ui.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.enterprise.Department;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the enterprise directory: the departments under "level" (0 = top) and then its
 * people, as stored (201021, 201025). A department opens its own level, a person their detail.
 * Refresh downloads the directory again (HSCoreService, ACTION_ENTERPRISE_INIT).
 */
public class EnterpriseActivity extends CASActivity implements AdapterView.OnItemClickListener {

	/**
	 * The department whose children are shown; 0 when the intent has no level extra.
	 */
	private int mLevel;

	private final List<Department> mDepartments = new ArrayList<Department>();

	private final List<Employee> mEmployees = new ArrayList<Employee>();

	private ArrayAdapter<Object> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLevel = getIntent().getIntExtra("level", 0);
		setActionBarTitle(R.string.enterprise_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.enterprise_refresh), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The progress dialog is closed when the ACTION_ENTERPRISE_INIT broadcast reaches
				// onReceiveBroadcast.
				showConnectionProgress(0, getString(R.string.enterprise_title));
				CCPAppManager.startEnterpriseInit(EnterpriseActivity.this);
				return true;
			}
		});
		mAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter fills text1 from toString; both texts are then overwritten
				// according to the item's type.
				View view = super.getView(position, convertView, parent);
				Object item = getItem(position);
				TextView name = (TextView) view.findViewById(android.R.id.text1);
				TextView desc = (TextView) view.findViewById(android.R.id.text2);
				if (item instanceof Department) {
					name.setText(((Department) item).getDepartmentName());
					desc.setText(R.string.enterprise_department);
				} else {
					name.setText(((Employee) item).getDisplayName());
					desc.setText(((Employee) item).getWorkPosition());
				}
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.simple_list);
		TextView tips = (TextView) findViewById(R.id.simple_list_tips);
		tips.setText(R.string.enterprise_empty);
		// The empty view shows the empty-directory tip while the adapter has no items.
		listView.setEmptyView(tips);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_INIT" });
		load();
	}

	private void load() {
		ContactService.getInstance().loadEnterpriseGroups(this, mLevel);
		ContactService.getInstance().loadEnterpriseContactsByDeptid(this, 0, mLevel);
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if ("com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction())) {
			closeConnectionProgress();
			// Any error_code other than "000000" shows the failure toast. The stored directory is
			// reloaded either way.
			if (!"000000".equals(intent.getStringExtra("error_code"))) {
				ToastUtil.showMessage(R.string.enterprise_load_failed);
			}
			load();
		}
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// Only the list named by the request key is replaced; the other keeps its last content.
		if ("201021".equals(document.getRequestKey())) {
			mDepartments.clear();
			mDepartments.addAll((List<Department>) document.getDataList());
		} else if ("201025".equals(document.getRequestKey())) {
			mEmployees.clear();
			mEmployees.addAll((List<Employee>) document.getDataList());
		}
		// Departments come first, then people. For example, 2 departments and 3 people put the
		// departments at positions 0–1 and the people at 2–4.
		mAdapter.clear();
		mAdapter.addAll(mDepartments);
		mAdapter.addAll(mEmployees);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = mAdapter.getItem(position);
		if (item instanceof Department) {
			CCPAppManager.doViewSubEnterprse(this, ((Department) item).getId());
		} else {
			CCPAppManager.doViewEnterpriseContactDetail(this, ((Employee) item).getId());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_simple_list;
	}
}
