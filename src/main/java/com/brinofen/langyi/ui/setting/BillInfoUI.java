/*
 * Lets the user pick a start and end time and pages through the bill records between them in a
 * load-more list. The query button sends the picked times with rows 0..9 to ContactService; each
 * load-more moves the window by ten and asks again with the same times. Documents with request key
 * 301003 reaching onUpdateUI append their entries to arrayList, which BillAdapter shows, and
 * handleSomeException moves the window back.
 */
package com.brinofen.langyi.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.BillInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;
import com.xia.ui.component.MyDateTimePickerDialog;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class BillInfoUI extends CASActivity {

	private TextView tvStart;
	private TextView tvEnd;

	private XListView xListView;
	private BillAdapter adapter;
	private String start;
	private String end;

	/**
	 * Row window sent with each bill request, ten rows wide: 0..9 at creation and after each
	 * query, then moved by ten per load-more.
	 */
	private int first;
	private int last;
	private ArrayList<BillInfo.BillInfoItem> arrayList;
	private long aend, astart;
	/**
	 * Query bounds as sent; set only by the query button and reused by every load-more.
	 */
	private long lEnd, lStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(this.getString(R.string.bill_info));
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				backDismiss();
				return true;
			}
		});
		initViews();
		first = 0;
		last = 9;
	}

	/**
	 * Any failed request is reported as having no more bill records. The pull-to-load spinner is
	 * stopped as well, and the window steps back so the next load-more asks for the same rows.
	 */
	@Override
	public void handleSomeException() {
		super.handleSomeException();
		first -= 10;
		last -= 10;
		ToastUtil.showMessage("当前无更多话单记录");
		onLoad();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();

	}

	/**
	 * Moves the window before sending, so after a query for 0..9 the first load-more asks for
	 * 10..19 and the next for 20..29, both with the same lStart and lEnd.
	 */
	private void getData() {
		first += 10;
		last += 10;
		ContactService.getInstance().doGetBill(this, "" + lStart, "" + lEnd,
				"" + first, "" + last);
	}

	/**
	 * Pull-refresh is turned off in initViews, so only onLoadMore does any work.
	 */
	private XListView.IXListViewListener listener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			getData();
		}
	};

	private void initViews() {
		tvStart = (TextView) findViewById(R.id.tv_start);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(listener);
		arrayList = new ArrayList<BillInfo.BillInfoItem>();
		adapter = new BillAdapter();
		xListView.setAdapter(adapter);
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		String key = document.getRequestKey();
		if (key != null && key.equals("301003")) {
			BillInfo historyInfos = (BillInfo) document;
			ArrayList<BillInfo.BillInfoItem> arrs = historyInfos.getEntryList();
			// Rows are appended, not replaced, so pages build up; a null or empty page adds
			// nothing but still stops the spinner.
			if (arrs != null && arrs.size() > 0) {
				for (BillInfo.BillInfoItem info : arrs) {
					arrayList.add(info);
				}
			}
			onLoad();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pads to at least two digits: 7 gives "07" and 12 gives "12"; larger values keep every digit,
	 * so a four-digit year stays four.
	 */
	private String getTime(int number) {
		return (number < 10) ? "0" + number : "" + number;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.bill_info_ui;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_start:
			new MyDateTimePickerDialog(BillInfoUI.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minute) {
							tvStart.setText(year + "年" + monthOfYear + "月"
									+ dayOfMonth + "日" + hourOfDay + "时"
									+ minute + "分");
							// Builds year, month, day, hour and minute into one digit string, each
							// part padded by getTime; month 3, day 9, hour 14 and minute 5 append
							// "03091405" after the year. The label above shows the same numbers
							// unpadded.
							start = getTime(year) + getTime(monthOfYear)
									+ getTime(dayOfMonth) + getTime(hourOfDay)
									+ getTime(minute);
							Log4Util.e(start);
						}
					}).show();
			break;
		case R.id.re_end:

			new MyDateTimePickerDialog(BillInfoUI.this,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minute) {
							tvEnd.setText(year + "年" + monthOfYear + "月"
									+ dayOfMonth + "日" + hourOfDay + "时"
									+ minute + "分");
							end = getTime(year) + getTime(monthOfYear)
									+ getTime(dayOfMonth) + getTime(hourOfDay)
									+ getTime(minute);
							Log4Util.e(end);
						}
					}).show();

			break;
		case R.id.bu_chaxun:
			// The labels are tested rather than start and end; each picker callback sets its label
			// and its string together.
			String textStart = tvStart.getText().toString().trim();
			String textEnd = tvEnd.getText().toString().trim();
			// Old rows are cleared before validation, so a rejected query also empties the list.
			if (arrayList != null && arrayList.size() > 0) {
				arrayList.clear();
				adapter.notifyDataSetChanged();
			}
			if (!TextUtil.isEmpty(textStart) && !TextUtil.isEmpty(textEnd)) {
				// Both parsed values are divided by 1000 before being sent.
				lStart = DateUtil.getSelfMills(start)/1000;
				lEnd = DateUtil.getSelfMills(end)/1000;
				// Equal times give 0, so they are rejected along with an end before the start.
				if (lEnd - lStart <= 0) {
					ToastUtil.showMessage("结束时间必须大于开始时间");
				} else {
					// A new query restarts at rows 0..9, so the next load-more continues from 10.
					first = 0;
					last = 9;
					ContactService.getInstance().doGetBill(this,
							"" + lStart, "" + lEnd, "" + first, "" + last);
				}
			} else {
				ToastUtil.showMessage("请先选择查询的时间范围");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Caches a row's four TextViews in the view's tag, so a recycled row skips findViewById.
	 */
	class HolderView {
		public TextView tvCallee;
		public TextView tvStartTime;
		public TextView tvduration;
		public TextView tvCost;
	}

	private class BillAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				convertView = View.inflate(BillInfoUI.this,
						R.layout.bill_info_item, null);
				holderView = new HolderView();
				convertView.setTag(holderView);
				holderView.tvCallee = (TextView) convertView
						.findViewById(R.id.tv_callee);
				holderView.tvStartTime = (TextView) convertView
						.findViewById(R.id.tv_starttime);
				holderView.tvduration = (TextView) convertView
						.findViewById(R.id.tv_duration);
				holderView.tvCost = (TextView) convertView
						.findViewById(R.id.tv_cost);

			}
			BillInfo.BillInfoItem billInfoItem = arrayList.get(position);
			holderView.tvCallee.setText(billInfoItem.getCallee());
			holderView.tvStartTime.setText(billInfoItem.getBegin());
			holderView.tvduration.setText(billInfoItem.getDuration());
			holderView.tvCost.setText(billInfoItem.getCost());
			return convertView;
		}

	}

}
