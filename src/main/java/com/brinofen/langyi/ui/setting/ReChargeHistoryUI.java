/*
 * Lists recharge records in pages of ten, loaded through ContactService and shown in an XListView
 * with load-more on and pull refresh off. initViews sends the first request for 0–9 using the
 * field defaults. Each load-more then moves the window forward by ten and requests again. Replies
 * arrive in onUpdateUI, which accepts only request key 301002, appends the entries to arrayList
 * and refreshes the adapter. Failures go to handleSomeException, which moves the window back, and
 * arrayList, the adapter and both indices are shared by all these callbacks.
 */
package com.brinofen.langyi.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.pay.ReChargeHistoryInfos;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ReChargeHistoryUI extends CASActivity {
    /**
     * Backing list for the adapter. It grows as pages arrive and is emptied and released in
     * onDestroy.
     */
    private ArrayList<ReChargeHistoryInfos.ReChargeHistoryInfo> arrayList;

    private XListView xListView;
    private ChargeHistoryAdapter historyAdapter;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        String reqKey = doc.getRequestKey();
        // Replies with any other key are ignored; only key 301002 is treated as a
        // ReChargeHistoryInfos.
        if (reqKey == null || !reqKey.equals("301002")) {
            return;
        }
        ReChargeHistoryInfos chargeHistoryInfos = (ReChargeHistoryInfos) doc;
        ArrayList<ReChargeHistoryInfos.ReChargeHistoryInfo> arrs = chargeHistoryInfos
                .getEntryList();
        // A missing or empty page adds nothing, but the footer is still stopped below.
        if (arrs != null && arrs.size() > 0) {
            for (ReChargeHistoryInfos.ReChargeHistoryInfo info : arrs) {
                arrayList.add(info);
            }
        }
        // The spinners are stopped and the list redraws whether or not any entry was added.
        onLoad();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recharge_history_ui;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (arrayList != null) {
            arrayList.clear();
            arrayList = null;
        }
    }

    /**
     * Shows a fixed message and stops the footer on any error. The paging window steps back, so
     * the next load-more asks for the same entries.
     */
    @Override
    public void handleSomeException() {
        Log4Util.e("onerror");
        // Example: after one load-more the window is 10–19; a failure brings it back to 0–9, so
        // the next load-more asks for 10–19 again.
        idx_begin = idx_begin - 10;
        idx_end = idx_end - 10;
        ToastUtil
                .showMessage("\u5f53\u524d\u6ca1\u6709\u66f4\u591a\u5145\u503c\u8bb0\u5f55");
        onLoad();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.recharge_history));
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                backDismiss();
                return true;
            }
        });
        initViews();
        // These repeat the field defaults; initViews above has already sent the first request with
        // 0 and 9.
        idx_begin = 0;
        idx_end = 9;
    }

    private XListView.IXListViewListener listener = new XListView.IXListViewListener() {

        // Left empty because initViews turns pull refresh off.
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            getData();
        }
    };
    /**
     * Inclusive window of record indices, sent as strings to doSearchCharge. Both ends always move
     * together by ten, so every request covers ten entries.
     */
    private int idx_begin = 0;
    private int idx_end = 9;

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    private void initViews() {
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(listener);
        arrayList = new ArrayList<ReChargeHistoryInfos.ReChargeHistoryInfo>();
        historyAdapter = new ChargeHistoryAdapter();
        xListView.setAdapter(historyAdapter);
        // First page request; its reply comes back through onUpdateUI.
        ContactService.getInstance().doSearchCharge(this,
                idx_begin + "", idx_end + "");
    }

    private void getData() {
        // The window moves before the request is sent, so 0–9 becomes 10–19.
        idx_begin = idx_begin + 10;
        idx_end = idx_end + 10;
        ContactService.getInstance().doSearchCharge(this,
                idx_begin + "", idx_end + "");
    }

    private class ChargeHistoryAdapter extends BaseAdapter {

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
            // A new row view is inflated for every position, and convertView is not reused.
            View view = View.inflate(ReChargeHistoryUI.this,
                    R.layout.recharge_history_item, null);
            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            ReChargeHistoryInfos.ReChargeHistoryInfo chargeHistoryInfo = arrayList.get(position);
            tv_money.setText(chargeHistoryInfo.getFee());
            tv_time.setText(chargeHistoryInfo.getTime());
            // Type "0" gets one fixed label. Every other value, null included, gets the second
            // label.
            if ("0".equals(chargeHistoryInfo.getType())) {
                tv_type.setText("\u8ba1\u65f6");
            } else {
                tv_type.setText("\u5305\u6708");
            }
            return view;
        }
    }
}
