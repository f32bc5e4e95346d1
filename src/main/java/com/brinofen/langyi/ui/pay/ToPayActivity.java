/*
 * Lists recharge choices. Row 0 is always a fixed entry for the app's recharge card, and rows 1
 * onward are packages from the 301004 reply. When the support_pays string is "0", the server is
 * not asked and only the fixed row shows. Tapping row 0 opens the card top-up screen, and tapping
 * a package passes its PayInfo to ChoosePayTypeActivity as the "PayInfo" extra.
 */
package com.brinofen.langyi.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.pay.PayDetailInfos;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.base.CCPImageButton;
import com.brinofen.rtmx.R;

import java.util.ArrayList;

public class ToPayActivity extends CASActivity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("充值");
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				finish();
				return false;
			}
		});

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		// An empty list still gives one row, because the adapter adds the fixed card entry.
		if ("0".equals(getResources().getString(R.string.support_pays))) {
			MyPayAdapter myPayAdapter = new MyPayAdapter(
					new ArrayList<PayDetailInfos.PayInfo>());
			mListView.setAdapter(myPayAdapter);

		} else {
			ContactService.getInstance().doGetReChargeable(ToPayActivity.this);
		}
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// Each reply replaces the adapter with a new one built over the received entry list.
		if (document.getRequestKey().equals("301004")) {
			if (document instanceof PayDetailInfos) {
				PayDetailInfos mPayDetailInfos = (PayDetailInfos) document;
				ArrayList<PayDetailInfos.PayInfo> entryList = mPayDetailInfos.getEntryList();
				MyPayAdapter myPayAdapter = new MyPayAdapter(entryList);
				mListView.setAdapter(myPayAdapter);
			}

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_topay;

	}

	/**
	 * Shifts package positions by one to make room for the fixed row: position n shows payList
	 * entry n-1, e.g. position 3 shows index 2.
	 */
	class MyPayAdapter extends BaseAdapter {
		ArrayList<PayDetailInfos.PayInfo> payList;

		public MyPayAdapter(ArrayList<PayDetailInfos.PayInfo> entryList) {
			payList = entryList;
		}

		@Override
		public int getCount() {
			// One more than the package count, for the fixed first row.
			return (payList.size() + 1) ;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 has no data object, so it returns null.
			return position == 0 ? null : payList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set padding, image and text each time to
			// clear what the row showed before.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.topay_choose_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.textview);

			CCPImageButton btn = (CCPImageButton) convertView
					.findViewById(R.id.button);

			if (position == 0) {
				tv.setText(getResources().getString(R.string.app_name)+"充值卡");
				btn.setText("",false);
				btn.setImageResource(R.drawable.launcher_m);
				btn.setPadding(12, 0, 12, 0);
			} else {
				btn.setPadding(0, 0, 0, 0);
				PayDetailInfos.PayInfo payInfo = payList.get(position - 1);
				tv.setText(payInfo.getDesc());
				// Package ids starting with "0" get one price background, and all others get the
				// other.
				if (payInfo.getPackageId().startsWith("0")) {
					btn.setImageResource(R.drawable.recharge_price_02,false);
				} else {
					btn.setImageResource(R.drawable.recharge_price_01,false);
				}
				btn.setText(payInfo.getAmount() + "元",false);
				
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.listview) {
			// Row 0 is handled without getItem, which returns null for it.
			if (position == 0) {

				CCPAppManager.doViewReChargeUI(ToPayActivity.this);
			} else {
				// The adapter maps this position to payList entry position-1; the PayInfo goes out
				// as a Serializable extra that ChoosePayTypeActivity.onCreate reads.
				PayDetailInfos.PayInfo item = (PayDetailInfos.PayInfo) parent.getAdapter().getItem(position);
				Intent i = new Intent(getApplicationContext(),
						ChoosePayTypeActivity.class);
				i.putExtra("PayInfo", item);
				startActivity(i);
			}
		}
	}
}
